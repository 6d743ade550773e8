/*
 * Wraps a Handler bound to the main looper, so runnables posted from any thread run on the main
 * thread.
 */
package app.util

import android.os.Handler
import android.os.Looper

class MainHandler {
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable): Boolean {
        return handler.post(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean {
        return handler.postDelayed(runnable, delayMillis)
    }

    fun removeRunnable(runnable: Runnable) {
        // Removes only pending posts of this exact Runnable instance, so callers must keep the
        // object they posted.
        handler.removeCallbacks(runnable)
    }
}
