/*
 * Stand-in for the Xiaohongshu share SDK's file helper (com.xingin.xhssharesdk.XhsShareSdkTools);
 * only the member the app calls.
 */
package com.xingin.xhssharesdk;

import java.io.File;

public class XhsShareSdkTools {
    /** Deletes the file; a folder loses its content first when recursive is set. */
    public static boolean deleteFile(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child, true);
                }
            }
        }
        return file.delete();
    }
}
