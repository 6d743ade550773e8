/*
 * Stores and applies the app's light/dark setting. The set*Mode methods save a MODE_NIGHT_* value
 * through AppConfig and then apply it with AppCompatDelegate, while initNightMode forces light
 * mode at startup without reading the saved value. isSystemNightMode reads the stored setting;
 * isNightModeActive, isDarkModeSupported and isDarkModeLocked return false. reportDarkModeStatus
 * sends these values to analytics.
 */
package app.util;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
public abstract class DarkModeUtils {
    public static String TAG = "DarkModeUtils";
    /**
     * 读取夜间模式设置
     *
     * @return 夜间模式值
     */
    public static int getNightModeSetting(Context context) {
        // Returns whatever AppConfig stored; the setters in this class store AppCompatDelegate
        // MODE_NIGHT_* constants.
        return AppConfig.getConfig().getNightMode(context);
    }

    /**
     * 保存夜间模式设置
     *
     * @param enabled 夜间模式值
     */
    public static void saveNightMode(Context context, int enabled) {
        AppConfig.getConfig().setNightMode(context, enabled);
    }

    public static void setLightMode(Context context) {
        // Saves before applying, so the stored setting is already updated when setDefaultNightMode
        // recreates running activities.
        Logger2.debug(TAG, String.format("setDefaultNightMode. no, New:%d, Current:%d", AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode()));
        saveNightMode(context, AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static void setDarkMode(Context context) {
        Logger2.debug(TAG, String.format("setDefaultNightMode. yes, New:%d, Current:%d", AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode()));
        saveNightMode(context, AppCompatDelegate.MODE_NIGHT_YES);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    public static void setSystemMode(Context context) {
        Logger2.debug(TAG, String.format("setDefaultNightMode. sys, New:%d, Current:%d", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode()));
        saveNightMode(context, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * 初始化夜间模式，强制使用日间模式
     */
    public static void initNightMode(Application app) {
        // 强制使用明模式，不受系统暗黑模式影响
        int nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        // The saved setting is not read here, so a stored dark or follow-system choice does not
        // take effect through this call.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    /**
     * 判断当前是否处于夜间模式
     */
    public static boolean isNightModeActive(Context context) {
        // Returns false for every context, so callers treat the UI as light.
        return false;
    }

    /**
     * 判断夜间模式设置是否为跟随系统
     */
    public static boolean isSystemNightMode(Context context) {
        int mode = getNightModeSetting(context);
        return mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }

    /**
     * 检查设备是否支持夜间模式
     */
    public static boolean isDarkModeSupported(Context context) {
        return false;
    }

    public static void reportDarkModeStatus(Context context, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("md", "darkmode");
        // key is always "light" here; ct becomes "sys" when the stored setting follows the system,
        // e.g. follow-system with value "on" gives ct=sys, ctid=light, ctvl=on.
        String key = isNightModeActive(context) ? "night" : "light";
        map.put("ct", isSystemNightMode(context) ? "sys" : key);
        map.put("ctid", key);
        map.put("ctvl", value);
        // Sends the map as a "pf" action through the shared Analytics instance.
        Analytics.getInstance().trackAction("pf", map);
    }
    
    /**
     * 返回暗黑模式是否可切换
     * 返回true表示不可切换
     * @return boolean
     */
    public static boolean isDarkModeLocked() {
        return false;
    }
}
