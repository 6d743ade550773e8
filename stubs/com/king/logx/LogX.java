/*
 * Stand-in for the LogX logging library (com.king.logx.LogX); no registry serves it. Only the
 * members the app calls, written to android.util.Log.
 */
package com.king.logx;

import android.util.Log;

public class LogX {
    private static final String TAG = "LogX";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
