/*
 * AMApplication hands app startup to an AppDelegate and keeps a process-wide stack of live
 * activities. attachBaseContext creates the delegate, so it must run before onCreate, which uses
 * the delegate without a null check. onCreate then attaches the application, publishes the static
 * instance, and calls the delegate's onCreate and prepare in that order. Each lifecycle step is
 * wrapped in AppAgent.onTrace calls, with true on entry and false on exit.
 */
package com.torrator.qingyan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bytedance.apm.agent.v2.InstructOperationSwitch;
import com.bytedance.apm.agent.v2.instrumentation.AppAgent;

import app.startup.AppDelegate;
import app.startup.AppDelegateFactory;

import java.util.Stack;

public class AMApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null before that point.
     */
    public static AMApplication instance;
    public final String logTag = "AMApplication ";
    /**
     * Created lazily by the first pushActivity and null until then; activities add themselves in
     * their onCreate and remove themselves in onDestroy.
     */
    public static Stack activityStack;
    public AppDelegate delegate;

    public AMApplication() {
        InstructOperationSwitch.sPageLoadSwitch = true;
        AppAgent.onTrace("<init>", true);
        AppAgent.onTrace("<init>", false);
    }

    public static AMApplication getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack();
        }
        activityStack.add(activity);
    }

    @Override
    public void attachBaseContext(Context base) {
        AppAgent.onTrace("attachBaseContext", true);
        delegate = AppDelegateFactory.createAppDelegate(base);
        super.attachBaseContext(base);
        delegate.attachBaseContext(base);
        AppAgent.onTrace("attachBaseContext", false);
    }

    public void exitApp() {
        if (activityStack != null) {
            // Each pass takes the newest activity, so activities finish in reverse order of
            // registration until the stack is empty.
            while (activityStack.size() > 0) {
                Activity activity = (Activity) activityStack.lastElement();
                activityStack.remove(activity);
                activity.finish();
            }
        }
        System.exit(0);
    }

    public void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        AppAgent.onTrace("onCreate", true);
        delegate.attachApplication(this);
        super.onCreate();
        instance = this;

        delegate.onCreate();
        delegate.prepare();
        AppAgent.onTrace("onCreate", false);
    }

}
