/*
 * Treats a null or empty path as no file: deleteFile does nothing, fileExists returns false, and
 * the result of delete is discarded.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;

public abstract class FileUtils {

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File f = new File(path);
        return f.exists();
    }

}
