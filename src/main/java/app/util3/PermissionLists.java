/*
 * Runtime permission sets for audio or camera capture, chosen by API level. getPermissions uses
 * the Android 13 lists from API 33, the Android 12 lists for 31 and 32, and the legacy lists below
 * that. Within each pair, useCamera true gives the camera list and false the audio list. Each
 * camera list is its audio list plus CAMERA.
 */
package app.util3;

import android.Manifest;
import android.os.Build;

public abstract class PermissionLists {
    public static final String[] legacyAudioPermissions = new String[] {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] legacyCameraPermissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };


    public static final String[] android12AudioPermissions = new String[] {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] android12CameraPermissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] android13AudioPermissions = new String[] {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] android13CameraPermissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * For example, API 32 with useCamera false gives android12AudioPermissions. The array returned
     * is the shared static field itself, so callers must not change it.
     */
    public static String[] getPermissions(boolean useCamera) {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 33) {
            return getAndroid13Permissions(useCamera);
        }
        if (apiLevel >= 31) {
            return getAndroid12Permissions(useCamera);
        }
        return getLegacyPermissions(useCamera);
    }

    public static String[] getLegacyPermissions(boolean useCamera) {
        return useCamera ? legacyCameraPermissions : legacyAudioPermissions;
    }

    public static String[] getAndroid12Permissions(boolean useCamera) {
        return useCamera ? android12CameraPermissions : android12AudioPermissions;
    }

    public static String[] getAndroid13Permissions(boolean useCamera) {
        return useCamera ? android13CameraPermissions : android13AudioPermissions;
    }
}
