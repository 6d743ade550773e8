package app.util;

import android.app.Activity;
import android.os.Build;
import android.os.Process;

import com.jakewharton.processphoenix.ProcessPhoenix;

import logging.Logger2;
/**
 * 安全重启 App 的工具类，使用 ProcessPhoenix 实现重启，多窗口模式下跳过。
 */
public abstract class AppRestarter {

    /**
     * 安全重启 App
     *
     * @param activity 当前 Activity
     */
    public static void restartApp(Activity activity) {

        if (activity == null) {
            Logger2.warn("SafeRebirthHelper", "restartApp: activity == null, skip");
            return;
        }

        // 不要在正在销毁的 Activity 上触发重启
        if (activity.isFinishing()) {
            Logger2.warn("SafeRebirthHelper", "restartApp: activity is finishing, skip");
            return;
        }

        // API 24+ 多窗口模式跳过（防止崩溃）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (activity.isInMultiWindowMode()) {
                Logger2.warn("SafeRebirthHelper", "restartApp: in multi-window mode, skip to prevent crash");
                return;
            }
        }

        try {
            Logger2.info("SafeRebirthHelper", "restartApp: trigger rebirth safely");
            ProcessPhoenix.triggerRebirth(activity); // 杀掉重来
        } catch (Exception e) {
            Logger2.error("SafeRebirthHelper", "restartApp: failed to trigger rebirth", e);

            // The fallback runs only when an application context is present. It kills its own pid
            // and then calls System.exit(0), and any Throwable here is only logged.
            try {
                if (activity.getApplicationContext() != null) {
                    Logger2.warn("SafeRebirthHelper", "restartApp: fallback - killing process manually");
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            } catch (Throwable t) {
                Logger2.error("SafeRebirthHelper", "restartApp: fallback failed", t);
            }
        }
    }
}
