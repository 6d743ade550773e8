/*
 * Answers device questions from build constants and the screen configuration: manufacturer checks,
 * a few exact manufacturer-and-model matches, and a tablet test whose positive answer is kept in a
 * static field.
 */
package app.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import logging.Logger2;
public abstract class DeviceUtils {

    public static boolean isXiaomi() {
        String manufacturer = android.os.Build.MANUFACTURER;
        Logger2.debug("DeviceUtils manufacturer:" + manufacturer);
        return "xiaomi".equalsIgnoreCase(manufacturer);
    }

    public static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.equalsIgnoreCase("HUAWEI");
    }

    public static boolean isHuaweiSpecialModel() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer matches ignoring case, but the model must equal one of the two strings
        // exactly, case included.
        return manufacturer != null && manufacturer.equalsIgnoreCase("HUAWEI") && (Build.MODEL.equals("ALN-AL00") || Build.MODEL.equals("BRA-AL00"));
    }

    /**
     * 是否是指定的oppo机型
     */
    public static boolean isOppoSpecialModel() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.equalsIgnoreCase("OPPO") && Build.MODEL.equals("PGFM10");
    }

    public static boolean tabletCache = false;

    public static boolean isPad(Context context) {
        // Only a true result is remembered; a false result is recomputed on every call, and once
        // true the field stays true until something assigns it.
        if (tabletCache) return true;
        // Either test is enough: a smallest width of 600dp or more, or a screen size class of
        // large or larger.
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                || (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        tabletCache = isTablet;
        return isTablet;
    }
}
