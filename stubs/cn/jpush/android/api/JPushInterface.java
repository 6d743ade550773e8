/*
 * Stand-in for JPush's client API (cn.jpush.android.api.JPushInterface); no registry serves the
 * JPush Android SDK. Only the members the app calls. The registration id is made once per install
 * and kept; pushes reach the app through cn.jpush.android.service.JCommonService.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.data.JPushCollectControl;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static volatile JPushCollectControl collectControl;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The id is only handed out once the user has consented; before that it is "". */
    public static String getRegistrationID(Context context) {
        if (!JCollectionAuth.getAuth(context)) {
            return "";
        }
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setBadgeNumber(Context context, int number) {
        prefs(context).edit().putInt("badge_number", number).apply();
    }

    /** 1 when the app may show notifications, 0 when not. */
    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static void setCollectControl(Context context, JPushCollectControl control) {
        collectControl = control;
    }
}
