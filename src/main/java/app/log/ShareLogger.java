/*
 * Implements IShareLogger by passing each tag and message, plus the throwable for warnings and
 * errors, straight to android.util.Log at the matching priority.
 */
package app.log;

import android.util.Log;

import com.xingin.xhssharesdk.log.IShareLogger;

public final class ShareLogger implements IShareLogger {
    @Override
    public final void v(String tag , String msg) {
        Log.v(tag , msg);
    }

    @Override
    public final void i(String tag , String msg) {
        Log.i(tag , msg);
    }

    @Override
    public final void d(String tag , String msg) {
        Log.d(tag , msg);
    }

    @Override
    public final void w(String tag , String msg , Throwable throwable) {
        Log.w(tag , msg  , throwable);
    }

    @Override
    public final void e(String tag, String msg, Throwable throwable) {
        Log.e(tag , msg , throwable);
    }
}
