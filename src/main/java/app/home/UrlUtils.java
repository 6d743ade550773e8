/*
 * URL helpers built on android.net.Uri and plain string searches. They take a file extension from
 * the last path segment and extract a host to compare with the configured base URL's host. They
 * also check for a web scheme and append query parameters.
 */
package app.home;

import android.net.Uri;
import android.text.TextUtils;

import app.util.AppConfig;

public abstract class UrlUtils {

    public static String getFileExtension(String urlStr) {
        if (urlStr == null || urlStr.length() <= 0) {
            return "";
        }

        int hashIndex = urlStr.lastIndexOf('#');
        if (hashIndex > 0) {
            urlStr = urlStr.substring(0, hashIndex);
        }

        int queryIndex = urlStr.lastIndexOf('?');
        if (queryIndex > 0) {
            urlStr = urlStr.substring(0, queryIndex);
        }

        int lastSlashIndex = urlStr.lastIndexOf('/');
        if (lastSlashIndex >= 0) {
            urlStr = urlStr.substring(lastSlashIndex + 1);
        }

        // A path ending in "/" leaves an empty segment and a name without a dot has no extension,
        // and both give "".
        if (!urlStr.isEmpty()) {
            int dotIndex = urlStr.lastIndexOf('.');
            if (dotIndex >= 0) {
                return urlStr.substring(dotIndex + 1);
            }
        }
        return "";
    }

    /** The host of a URL, or null when it has none. */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /** Whether a page lies on the app's own web host, the only pages given the native bridge. */
    public static boolean isOwnWebUrl(String url) {
        String host = getDomain(url);
        // The host comparison ignores case, and if the base URL has no host the other side is null
        // and the result is false.
        return host != null && host.equalsIgnoreCase(getDomain(AppConfig.getConfig().baseUrl));
    }

    public static Uri parseUri(String uri) {
        return Uri.parse(uri);
    }

    public static String getLastPathSegment(Uri uri) {
        return uri == null ? null : uri.getLastPathSegment();
    }

    /** Only web links (http or https) are opened. */
    public static boolean isAllowedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // Relative links have no scheme and are rejected.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static String appendParam(String url, String key, String value) {
        // appendQueryParameter encodes the key and value and joins them with "&" when a query
        // already exists.
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }
}
