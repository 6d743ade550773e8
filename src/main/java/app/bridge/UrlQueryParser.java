/*
 * Converts a URL query string into a JSONObject of string values; null or empty input gives an
 * empty object.
 */
package app.bridge;

import android.net.Uri;

import org.json.JSONObject;

public abstract class UrlQueryParser {

    public static JSONObject parseQueryString(String query) {
        JSONObject params = new JSONObject();
        if (query == null || query.isEmpty()) {
            return params;
        }
        try {
            // 使用完整URL解析参数
            Uri uri = Uri.parse("http://dummy.com/?" + query);
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                params.put(key, value != null ? value : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
