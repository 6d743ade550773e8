/*
 * Runs tasks on the main thread: post lazily creates a Handler on the main Looper and queues each
 * task wrapped in RunnableRef.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;

public abstract class MainThreadPoster {
    public static final class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }

    // Holds the task only softly, so a pending post does not keep it alive.
    public static final class RunnableRef implements Runnable {
        public final SoftReference ref;

        public RunnableRef(Runnable runnable) {
            this.ref = new SoftReference(runnable);
        }

        @Override
        public final void run() {
            // If the collector clears the reference before the main thread gets here, the task is
            // skipped silently.
            Runnable runnable = (Runnable) this.ref.get();
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public static volatile MainHandler mainHandler;

    public static void post(Runnable runnable) {
        // This null check is unsynchronized, so racing first callers may each create a handler.
        if (mainHandler == null) {
            mainHandler = new MainHandler();
        }
        mainHandler.post(new RunnableRef(runnable));
    }
}
