/*
 * Default startup delegate. It keeps the application and its context when attached. On creation it
 * initialises the shared AppContext, installs a crash handler that is handed the previous default
 * handler, sets up guide config and gives WebView a per-process data directory. Every delegate the
 * factory returns extends this class, so every process runs this setup.
 */
package app.startup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torrator.qingyan.AMApplication;
import com.torrator.qingyan.AppCrashHandler;

import app.guide.GuideConfig;
import app.util.AppContext;

public class BaseAppDelegate implements AppDelegate {
    public AMApplication application;
    public Context context;

    @Override
    public void prepare() {

    }

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void attachApplication(AMApplication amApplication) {
        this.application = amApplication;
        this.context = amApplication.getApplicationContext();
    }

    public AMApplication getApplication() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // AppContext must be initialised first, because setWebViewDataSuffix reads the process
        // name through it.
        AppContext.getInstance().init(getApplication());
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        GuideConfig.init(getContext());
        setWebViewDataSuffix();
    }

    /**
     * From API 28, a process that uses WebView needs its own data directory suffix. The suffix is
     * the process name, and nothing is set when that name is null or empty.
     */
    public static void setWebViewDataSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String processName = ProcessUtils.getCurrentProcessName();
            if (!TextUtils.isEmpty(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
