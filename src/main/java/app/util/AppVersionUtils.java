package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version name, as the package manager reports it.
 */
public final class AppVersionUtils {
    private AppVersionUtils() {
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
