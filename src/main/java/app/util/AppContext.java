/*
 * Keeps one process-wide instance, created through the nested holder class, that stores the
 * Application and its application context. Both getters return null until init runs, and each
 * later init call overwrites both fields.
 */
package app.util;

import android.app.Application;
import android.content.Context;

public final class AppContext {
    public Context context;
    public Application application;

    public abstract static class Holder {
        public static final AppContext INSTANCE = new AppContext();

        public static AppContext getInstance() {
            return INSTANCE;
        }
    }

    public static AppContext getInstance() {
        return Holder.getInstance();
    }

    public Application getApplication() {
        return this.application;
    }

    public Context getContext() {
        return this.context;
    }

    public void init(Application application) {
        this.application = application;
        this.context = application.getApplicationContext();
    }
}
