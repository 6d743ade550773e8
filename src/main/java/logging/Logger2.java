package logging;

import android.util.Log;

/**
 * The app's log facade: every call goes to android.util.Log; one-argument calls use the default tag.
 */
public final class Logger2 {
    private static final String TAG = "qingyan";

    private Logger2() {
    }

    private static String str(Object msg) {
        return String.valueOf(msg);
    }

    /** Logs at the level named by its first letter (v, d, i, w, e), info when unknown. */
    public static void log(String level, String tag, String msg) {
        String l = level == null ? "" : level.trim().toLowerCase();
        if (l.startsWith("v")) {
            Log.v(tag, str(msg));
        } else if (l.startsWith("d")) {
            Log.d(tag, str(msg));
        } else if (l.startsWith("w")) {
            Log.w(tag, str(msg));
        } else if (l.startsWith("e")) {
            Log.e(tag, str(msg));
        } else {
            Log.i(tag, str(msg));
        }
    }

    public static void logWithLevel(String level, String tag, String msg) {
        log(level, tag, msg);
    }

    public static void printLog(String level, String tag, String msg) {
        log(level, tag, msg);
    }

    public static void print(String level, String tag, String msg) {
        log(level, tag, msg);
    }

    public static void info(String level, String tag, String msg) {
        log(level, tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, str(msg));
    }

    public static void print(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void logMessage(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void logContent(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void logDetail(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag, str(msg));
    }

    public static void logTaggedInfo(String tag, String msg) {
        Log.i(tag, str(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, str(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, str(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, str(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, str(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, str(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, str(msg));
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, str(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, str(msg));
    }

    public static void trace(String tag, String msg) {
        Log.d(tag, str(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, str(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, str(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, str(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, str(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, str(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, str(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, str(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, str(msg));
    }

    public static void logWarn(String msg) {
        Log.w(TAG, str(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, str(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, str(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, str(msg), tr);
    }

    public static void error(String msg) {
        Log.e(TAG, str(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, str(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, str(msg), tr);
    }

    public static void errorWithThrowable(String msg, Throwable tr) {
        Log.e(TAG, str(msg), tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, str(msg), tr);
    }

    public static void printError(String msg) {
        Log.e(TAG, str(msg));
    }

    public static void severe(String msg) {
        Log.e(TAG, str(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, str(msg));
    }

    public static void logError(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, "", (Throwable) msg);
        } else {
            Log.e(tag, str(msg));
        }
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, str(msg), tr);
    }

    public static void logErrorWithTag(String tag, String msg) {
        Log.e(tag, str(msg));
    }

    public static void exception(String msg, Throwable tr) {
        Log.e(TAG, str(msg), tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        Log.e(tag, str(msg), tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Log.e(tag, str(msg), tr);
    }
}
