/*
 * Stand-in for JMLink, JPush's deep-link SDK (cn.jiguang.jmlinksdk.api.JMLinkAPI); no registry
 * serves it, and its link server can't be had. Only the members the app calls. routerV2 resolves
 * the opened link itself: its query parameters become paramMap, and the registered callback gets
 * the result at once. Without a link (no deferred link is known here) the callback gets null.
 */
package cn.jiguang.jmlinksdk.api;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class JMLinkAPI {
    private static final JMLinkAPI INSTANCE = new JMLinkAPI();

    private Context context;
    private boolean debugMode;
    private JMLinkResponse response;

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void register(JMLinkResponse response) {
        this.response = response;
    }

    public void routerV2(Uri uri) {
        JMLinkResponse callback = response;
        if (callback == null) {
            return;
        }
        if (uri == null) {
            callback.response(null);
            return;
        }
        JMLinkResponseObj obj = new JMLinkResponseObj();
        obj.uri = uri;
        Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        obj.paramMap = params;
        callback.response(obj);
    }
}
