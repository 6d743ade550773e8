/*
 * Decodes a URL-encoded deep-link string, parses it into a URI, collects its query parameters and
 * asks SchemeCallFactory for an action to run on the given activity. A single shared instance is
 * reached through getInstance.
 */
package scheme;

import android.app.Activity;
import android.net.Uri;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

public final class SchemeHandler {
    private static final String TAG = "SchemeHandlerManager";
    /**
     * Opaque URIs such as mailto:x yield an empty map. When a name repeats, getQueryParameter
     * returns its first value, so each name maps to one string.
     */
    public static Map parseQueryParams(Uri uri) {
        if(!uri.isHierarchical()) {
            return Collections.emptyMap();
        }
        Map<String, String> queryParams = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            queryParams.put(name, uri.getQueryParameter(name));
        }
        return queryParams;
    }

    /**
     * Returns true on every path, including when no call matches and when decoding or execution
     * fails; those cases are only logged.
     */
    public boolean handleScheme(Activity activity, String encodeScheme) {
        Logger2.info(TAG, String.format("handleScheme called, %s", encodeScheme));
        try {
            Uri uri = Uri.parse(URLDecoder.decode(encodeScheme, "UTF-8"));
            SchemeCall appCall = SchemeCallFactory.create(uri.getScheme(), uri.getHost(), uri.getPath(), parseQueryParams(uri));
            if(appCall == null) {
                Logger2.warn(TAG, "failed to handleScheme, call is null.");
                return true;
            }
            appCall.execute(activity);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, String.format("failed to handleScheme when decode %s", encodeScheme), e);
        }
        return true;
    }

    public static SchemeHandler getInstance() {
        return Holder.getInstance();
    }

    public static abstract class Holder {
        public static final SchemeHandler instance = new SchemeHandler();

        public static SchemeHandler getInstance() {
            return instance;
        }
    }
}
