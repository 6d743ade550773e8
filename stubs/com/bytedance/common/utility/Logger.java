/*
 * Stand-in for ByteDance's log helper (com.bytedance.common.utility.Logger); no registry serves
 * it. Debug lines go to android.util.Log when its tag is loggable at DEBUG.
 */
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static boolean debug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
