/*
 * Stand-in for JPush's consent switch (cn.jiguang.api.utils.JCollectionAuth); no registry serves
 * the JPush Android SDK. Only the members the app calls. Without consent the push stand-in
 * (JCommonService) neither registers nor delivers.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static volatile boolean auth = true;
    private static volatile boolean autoWakeup = true;

    public static void setAuth(Context context, boolean granted) {
        auth = granted;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
        autoWakeup = enable;
    }
}
