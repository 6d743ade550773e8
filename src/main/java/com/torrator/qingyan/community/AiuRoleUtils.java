/*
 * Fetches one role's details over HTTP on a background thread and publishes the parsed AiuRoleInfo
 * on the default EventBus instead of returning it. Callers must subscribe for a ResultEvent tagged
 * aiu_role_detail_info. Nothing is posted when the response is empty, the message is not success,
 * or the result is empty.
 */
package com.torrator.qingyan.community;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrator.qingyan.data.ResultEvent;

import org.greenrobot.eventbus.EventBus;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppVersionUtils;
import app.util.HttpUtils;
import app.util.ThreadPool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AiuRoleUtils {
    /**
     * Built once when the class loads, from the baseUrl AppConfig holds at that moment.
     */
    public static final String GET_ROLEINFO = AppConfig.getInstance().baseUrl + "feed-api/aiu/info";

    public static void getRoleInfo(Context context, int roleId) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap hashMap = new HashMap();
                hashMap.put("authorization", "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()));
                hashMap.put("x-device-id", Analytics.androidId);
                // For roleId 42 the URL becomes GET_ROLEINFO followed by
                // "/42?platform=android&app_version=" and the app's version name.
                StringBuilder sb = new StringBuilder();
                sb.append(AiuRoleUtils.GET_ROLEINFO);
                sb.append("/");
                sb.append(roleId);
                sb.append("?platform=android&app_version=");
                sb.append(AppVersionUtils.getVersionName(context));
                String httpGet = HttpUtils.httpGet(sb.toString(), hashMap);
                if (!TextUtils.isEmpty(httpGet)) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpGet);
                        String message = jsonObject.getString("message");
                        // Only a message exactly equal to success leads to parsing; any other
                        // value is dropped silently.
                        if (!TextUtils.isEmpty(message) && message.equals("success")) {
                            String result = jsonObject.getString("result");
                            if (!TextUtils.isEmpty(result)) {
                                // A default Gson maps JSON keys directly to Java field names such
                                // as roleId and avatarLink.
                                AiuRoleInfo aiuRoleInfo = new Gson().fromJson(result, AiuRoleInfo.class);
                                if (aiuRoleInfo != null) {
                                    EventBus.getDefault().post(new ResultEvent("aiu_role_detail_info", aiuRoleInfo));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Invalid JSON or a missing message or result key lands here and is
                        // reported with code 0; no event is posted.
                        Analytics.getInstance().trackErrorWithCode("home", "getroleinfo_err", 0, e.getMessage());
                    }
                }
            }
        });
    }
}
