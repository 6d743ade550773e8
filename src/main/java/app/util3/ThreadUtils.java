/*
 * Runs work either on one shared background thread or on the main thread. The executor and the
 * main-thread Handler are both created on first use, under a single lock.
 */
package app.util3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程调度帮助类
 */
public abstract class ThreadUtils
{
    public static Handler mainHandler;
    /**
     * A single thread, so background tasks run one at a time in the order they were submitted.
     */
    public static ExecutorService backgroundExecutor;

    public static final Object lock = new Object();

    public static ExecutorService getBackgroundExecutor()
    {
        synchronized (lock)
        {
            if (backgroundExecutor == null)
                backgroundExecutor = Executors.newSingleThreadExecutor();
            return backgroundExecutor;
        }
    }

    public static Handler getMainHandler()
    {
        synchronized (lock)
        {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            return mainHandler;
        }
    }

    public static void runOnBackground(Runnable action)
    {
        getBackgroundExecutor().execute(action);
    }

    /**
     * Runs the action at once when already on the main thread; otherwise it posts the action to
     * the main looper to run later.
     */
    public static void runOnMain(Runnable action)
    {
        //在主线程，则立即执行
        if (!isMainThread())
        {
            getMainHandler().post(action);
        }
        else
        {
            action.run();
        }
    }

    public static boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
