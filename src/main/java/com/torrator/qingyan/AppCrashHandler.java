/*
 * Decides what becomes of an uncaught exception: a fixed set of exceptions is swallowed and
 * reported only as an analytics event, and every other exception goes to the handler given at
 * construction. isIgnorableException picks the set and uncaughtException applies it. In a
 * debuggable build nothing is swallowed.
 */
package com.torrator.qingyan;

import android.content.Context;
import android.text.TextUtils;

import logging.Logger2;
import app.util.Analytics;
import app.util.AppContext;
import app.util.AppInstallChecker;

import java.util.concurrent.TimeoutException;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Receives every exception not judged ignorable; when it is null, such an exception is only
     * logged here.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    public AppCrashHandler(Thread.UncaughtExceptionHandler defaultHandler){
        this.defaultHandler = defaultHandler;
    }
    /**
     * The checks run in order: a debuggable build or a null argument gives false, then a
     * TimeoutException on the thread named FinalizerWatchdogDaemon gives true, then the
     * exception's simple class name is compared to a fixed list.
     */
    public final boolean isIgnorableException(final Thread thread, final Throwable ex) {
        if (AppInstallChecker.isDebuggable()) {
            return false;
        }
        if (ex == null || thread == null) {
            return false;
        }
        if (thread.getName().equals("FinalizerWatchdogDaemon") && ex instanceof TimeoutException) {
            return true;
        }
        // Matching is by simple name rather than by type, so a class with one of these names from
        // any package counts.
        String exceptionName = ex.getClass().getSimpleName();
        return TextUtils.equals(exceptionName, "CannotDeliverBroadcastException") ||
                TextUtils.equals(exceptionName, "RemoteServiceException$CannotDeliverBroadcastException") ||
                TextUtils.equals(exceptionName, "DeadSystemException") ||
                TextUtils.equals(exceptionName, "DeadSystemRuntimeException") ||
                TextUtils.equals(exceptionName, "RemoteServiceException");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger2.log("ChatGLMUncaughtExceptionHandler, uncaughtException called. e:" + e.getMessage());
        // An ignorable exception stops here and is not passed on. An event is tracked only when an
        // application context exists.
        if (isIgnorableException(thread, e)) {
            Context context = AppContext.getInstance().getContext();
            if (context == null) {
                Logger2.log("ChatGLMUncaughtExceptionHandler failed triggerRebirth, because context is null.");
                return;
            }
            Analytics.getInstance().trackPf("uncaught_exception", "uncaught_exception_handler");
        } else {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, e);
            }
        }
    }
}
