package app.util;

import android.net.Uri;

/**
 * Adds an uploaded image's byte size and pixel size to its URL as query parameters.
 */
public final class ImageUrlUtil {
    private ImageUrlUtil() {
    }

    public static String appendImageInfo(String url, String size, String width, String height) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("size", size)
                .appendQueryParameter("width", width)
                .appendQueryParameter("height", height)
                .build().toString();
    }
}
