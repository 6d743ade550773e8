/*
 * Wraps a ResultCallback so each result is posted to the main looper and delivered there,
 * whichever thread calls onResult.
 */
package oaid;

import android.os.Handler;
import android.os.Looper;

public class MainThreadCallback implements ResultCallback {
    public ResultCallback callback;

    public MainThreadCallback(ResultCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onResult(final String id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(id);
            }
        });
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());
}
