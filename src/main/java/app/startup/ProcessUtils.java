/*
 * Finds the current process's name by matching its pid against ActivityManager's list of running
 * processes. A process counts as the main process when that name equals the package name.
 * getCurrentProcessName takes its context from AppContext, so AppContext must be initialised
 * first.
 */
package app.startup;

import android.app.ActivityManager;
import android.content.Context;

import logging.Logger2;
import app.util.AppContext;

import java.util.List;

public abstract class ProcessUtils {

    private static final String TAG = "ProcessUtils";

    public static String getCurrentProcessName() {
        return getProcessName(AppContext.getInstance().getContext());
    }

    public static String getProcessName(Context context) {
        // Returns null for a null context, a null process list or no matching pid, so callers must
        // handle null; isMainProcess then returns false.
        if (context == null)
            return null;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String currentProcessName = getProcessName(context);
        Logger2.debug(TAG, " currentProcessName:" + currentProcessName);
        // Exact, case-sensitive match against the package name, which names the main process.
        // Any other process, including the app's own sub-processes, is not main.
        return currentProcessName != null && currentProcessName.equals(context.getPackageName());
    }
}
