/*
 * Runs one Task on the Android main thread, calling it at once when already there and otherwise
 * posting it to a Handler bound to the main looper.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {

    public Handler mainHandler;
    public Task callback;

    public MainThreadRunner(Task callback) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    private void runTask() {
        callback.execute();
    }

    public void post() {
        // The callback field is public and can be changed or nulled after construction, so it is
        // checked on every post.
        if (callback == null) {
            throw new IllegalStateException("must inject ICallback.");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.execute();
        } else {
            mainHandler.post(this::runTask);
        }
    }

    public interface Task {
        void execute();
    }
}
