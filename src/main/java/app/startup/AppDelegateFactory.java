/*
 * Picks the startup delegate for the current process. The main process, whose name equals the
 * package name, gets full setup. The restart process that ProcessPhoenix recognises gets restart
 * setup, and any other process gets only the base setup.
 */
package app.startup;

import android.content.Context;

import com.jakewharton.processphoenix.ProcessPhoenix;

public abstract class AppDelegateFactory {

    public static AppDelegate createAppDelegate(Context context) {
        if (ProcessUtils.isMainProcess(context)) {
            // 应用的主进程初始化
            return new MainAppDelegate();
        } else if (ProcessPhoenix.isPhoenixProcess(context)) {
            // 应用重启的进程
            return new RestartAppDelegate();
        }
        // 该进程与业务无关，使用默认基类进行初始化
        return new BaseAppDelegate();
    }

}
