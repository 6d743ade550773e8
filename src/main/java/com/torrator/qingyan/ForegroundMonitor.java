/*
 * Tracks whether the app is in the foreground by counting started activities in the Application's
 * lifecycle callbacks. Each switch is reported to the listener passed in and then to every
 * listener in ListenerRegistry. registerForegroundCallbacks is called with the Application, and
 * its callbacks also wrap create, start and resume in ActivityAgent traces and force light status
 * bars on three login screens. Through the base class they record the resumed activity in
 * AppConfig. On each switch to the background they send how long the app stayed in the foreground,
 * labelled as a cold or hot start. The counters live in the anonymous callbacks object, and the
 * state in the static foregroundState.
 */
package com.torrator.qingyan;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;

import app.util.Analytics;
import app.util.AppConfig;
import java.util.HashMap;

import androidx.core.view.WindowCompat;

/**
 * Manages the foreground state of the application.
 */
public abstract class ForegroundMonitor {

    // 0: 前台，1: 后台
    public static int foregroundState;

    /**
     * The callbacks below write 0 here when the first activity starts and 1 when the last one
     * stops.
     */
    public static void setForegroundState(int foregroundState) {
        ForegroundMonitor.foregroundState = foregroundState;
    }

    /**
     * 注册 Application lifecycle 监听
     */
    public static void registerForegroundCallbacks(Application application, ForegroundState listener) {
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            // startCount counts activities between onStart and onStop, so it is 0 exactly when
            // none is started. createCount does the same for activities that are created but not
            // yet destroyed.
            public int startCount = 0;
            public int createCount = 0;
            // True until the first switch to the background has been reported, and set true again
            // whenever the created count rises from 0.
            public boolean coldLaunch = true;
            public long startTime = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The first activity created after all others were destroyed marks the next
                // foreground period as a cold start. For example, a count going 0 to 1 sets the
                // flag, but 1 to 2 does not.
                if (createCount++ == 0) {
                    coldLaunch = true;
                }
                ActivityAgent.onTrace(activity.getLocalClassName(), "onCreate", true);
                super.onActivityCreated(activity, savedInstanceState);
                String localName = activity.getClass().getSimpleName();
                // Matched by simple class name, so these screens are recognised whatever package
                // they come from.
                if ("GenLoginAuthActivity".equals(localName) || "CtLoginActivity".equals(localName) || "LoginAuthActivity".equals(localName)) {
                    WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(true);
                }
                ActivityAgent.onTrace(activity.getLocalClassName(), "onCreate", false);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createCount--;
                super.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityAgent.onTrace(activity.getLocalClassName(), "onResume", true);
                // The base class stores this activity as AppConfig's current activity between the
                // two onResume traces.
                super.onActivityResumed(activity);
                ActivityAgent.onTrace(activity.getLocalClassName(), "onResume", false);
                ActivityAgent.onTrace(activity.getLocalClassName(), "onWindowFocusChanged", true);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityAgent.onTrace(activity.getLocalClassName(), "onStart", true);
                // Only the 0 to 1 change counts as entering the foreground. Starting a second
                // activity while one is already started changes nothing but the count.
                if (startCount++ == 0) {
                    startTime = System.currentTimeMillis();
                    // The state is set before any listener runs, and the single listener is told
                    // before the registry's listeners.
                    setForegroundState(0);
                    listener.onForeground();
                    ListenerRegistry.notifyForeground();
                }
                ActivityAgent.onTrace(activity.getLocalClassName(), "onStart", false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement, so only the stop that brings the count back to 0 is a switch to
                // the background. For example, stopping one of two started activities leaves 1 and
                // reports nothing.
                if (--startCount == 0) {
                    setForegroundState(1);
                    listener.onBackground();
                    ListenerRegistry.notifyBackground();
                    // Duration is in milliseconds since the latest 0 to 1 start. For example, a
                    // start at 1000 and a stop at 6000 send "5000" as ctnm.
                    if (startTime != 0) {
                        long duration = System.currentTimeMillis() - startTime;
                        String actionName = coldLaunch ? "冷启" : "热启";
                        HashMap<String, String> params = new HashMap<>();
                        params.put("ct", "app_end");
                        params.put("ctnm", "" + duration);
                        params.put("extra", actionName);
                        Analytics.getInstance().trackPfWithParams("home", params);
                        // Later periods are labelled hot starts until every activity has been
                        // destroyed and a new one created.
                        coldLaunch = false;
                    }
                }
            }
        });
    }

    /**
     * 前后台切换通知
     */
    public interface ForegroundState {
        /**
         * Called when the started-activity count goes from 0 to 1.
         */
        void onForeground();

        /**
         * Called when the started-activity count falls back to 0.
         */
        void onBackground();
    }

    /**
     * 记录当前 Activity 的生命周期回调基类
     */
    public abstract static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Each resumed activity replaces the stored one, so it holds the most recently resumed
            // activity.
            AppConfig.getInstance().currentActivity = activity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
