/*
 * Maps a parsed deep link to a SchemeCall by checking the scheme, then the host, then the type and
 * target query parameters; any mismatch is logged and yields null. Only scheme zhipuaizhiqi with
 * host qingyan, type native and target agent produces a call, which is an AgentCall.
 */
package scheme;

import android.text.TextUtils;

import java.util.Map;

import logging.Logger2;

public abstract class SchemeCallFactory {
    private static final String TAG = "SchemeHandlerCallFactory";
    public static SchemeCall create(String scheme, String host, String path, Map params) {
        if (TextUtils.equals("zhipuaizhiqi", scheme)) {
            return createTorratorCall(host, path, params);
        }
        Logger2.warn(TAG, String.format("failed to getCall, scheme:%s", scheme));
        return null;
    }

    public static SchemeCall createTorratorCall(String host, String path, Map params) {
        if (!TextUtils.equals(host, "qingyan")) {
            Logger2.warn(TAG, String.format("failed to getTorratorSchemeCall, host:%s", host));
            return null;
        }
        if (params == null || params.isEmpty()) {
            Logger2.warn(TAG, "failed to getTorratorSchemeCall, params is null or empty.");
            return null;
        }
        // The casts assume string values, which holds for maps built by
        // SchemeHandler.parseQueryParams.
        String type = (String) params.get("type");
        String target = (String) params.get("target");
        if (TextUtils.equals(type, "native") && TextUtils.equals(target, "agent")) {
            return new AgentCall(params);
        }
        Logger2.warn(TAG, String.format("failed to getTorratorSchemeCall, type:%s, target:%s", type, target));
        return null;
    }
}
