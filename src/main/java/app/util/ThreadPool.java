package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    public static volatile ThreadPool instance;
    public String name = "AMThreadPool";
    /**
     * The cached pool creates threads on demand and reuses idle ones, with no bound on concurrent
     * tasks.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return getInstance().executor;
    }

    /**
     * Created on first use. The second null check inside the lock stops two racing callers from
     * both creating an instance.
     */
    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

}
