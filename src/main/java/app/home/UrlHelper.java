package app.home;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;

import java.util.Arrays;
import java.util.List;

/**
 * Which web-view requests WebCache may answer (GET requests for static files), and which failed
 * URLs don't turn the page into its error state (the favicon).
 */
public abstract class UrlHelper {

    private static final List<String> CACHEABLE_EXTENSIONS = Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf");

    public static boolean isCacheableRequest(WebResourceRequest request) {
        if (request == null || request.getUrl() == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return false;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(request.getUrl().toString());
        return !TextUtils.isEmpty(ext) && CACHEABLE_EXTENSIONS.contains(ext.toLowerCase());
    }

    public static boolean isIgnoredUrl(String url) {
        return TextUtils.isEmpty(url) || url.contains("favicon.ico");
    }
}
