/*
 * Small string helpers: emptiness tests, plus a pair of conversions between bracket characters and
 * two special space characters.
 */
package app.home;

import android.text.TextUtils;

public abstract class StringUtils {
    public static Boolean isEmptyFlag(String content) {
        return (content == null || content.equals("")) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static boolean isBlankIgnoringNewlines(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        // Only "\n" is removed, so " \n" or "\r\n" still counts as not blank.
        String removedNewlines = text.replace("\n", "");
        if (TextUtils.isEmpty(removedNewlines)) {
            return true;
        } else {
            return false;
        }
    }

    public static String removeSpecialSpaces(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            // 移除 U+00A0（不间断空格）和 U+2006（六分之一空格）
            return text.replace("\u00A0", "").replace("\u2006", "");
        }
    }

    public static String replaceSpacesWithMarkers(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Brackets become the two characters that removeSpecialSpaces strips, so "a[b]c" becomes
        // "a", U+00A0, "b", U+2006, "c", and removeSpecialSpaces then turns that into "abc".
        return text.replace("[", "\u00A0")
                .replace("]", "\u2006");
    }
}
