/*
 * Base Retrofit callback that unwraps the AMResponseData envelope and reduces each outcome to
 * success(result) or failed(code, message, errorJson). Both Retrofit entry points post their work
 * to the main thread via MainThreadRunner. onResponse uses the parsed body when present, otherwise
 * parses status, message and result out of the error body; it also triggers a token refresh on
 * HTTP 401 and reports host, path, HTTP code and outcome to Analytics. Subclasses implement the
 * two-argument failed and override the three-argument one only if they need the error JSON.
 */
package com.torrator.qingyan.network;

import android.net.Uri;
import android.text.TextUtils;

import com.torrator.qingyan.network.gsonconvert.ApiException;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.JsonUtils;
import app.util.MainThreadRunner;
import app.util.TokenRefresher;
import app.util.ToastUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 用于处理公司的通用数据包裹数据.
 */
public abstract class AMRetrofitCallback<T> implements Callback<AMResponseData<T>> {
    public abstract void success(T result);

    public abstract void failed(int errorcode, String errordetail);

    /**
     * The default drops the error JSON; every failure path in this class calls this overload
     * first.
     */
    public void failed(int errorcode, String errordetail, String errResJson) {
        failed(errorcode, errordetail);
    }

    @Override
    public void onFailure(Call<AMResponseData<T>> call, Throwable e) {
        new MainThreadRunner(() -> {
            // Transport failures always report -999 with the exception message and empty JSON; of
            // the type checks below only a socket timeout adds a toast.
            failed(-999, e.getMessage(), "");
            Logger2.log("devlog2025 onFailure called. e:" + e + ", msg:" + e.getMessage());
            if (e instanceof HttpException) {

            } else if (e instanceof IOException) {
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.showToastAsync("网络请求超时");
                }
            } else if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                if (apiException.isTokenExpried()) {
                }
            }
        }).post();
    }

    /**
     * Returns "" when parsing yields null; Uri.getPath itself can return null, which is passed on.
     */
    public static String getUrlPath(String url) {
        String path = "";
        Uri uri = Uri.parse(url);
        if (uri != null) {
            path = uri.getPath();
        }
        return path;
    }

    @Override
    public void onResponse(Call<AMResponseData<T>> call, Response<AMResponseData<T>> response) {

        new MainThreadRunner(() -> {
            AMResponseData<T> rsp = null;
            try {
                rsp = response.body();
            } catch (Exception e) {
                success((T) response);
            }

            String urlString = call.request().url().toString();

            // Analytics keys: ct is fixed, ctid and ctvl are host and path, extra the HTTP code,
            // erdt the outcome ("0", "-1" or the error-body status). A malformed URL only leaves
            // out ctid and ctvl.
            Map<String, String> parmasMap = new HashMap<>();
            parmasMap.put("ct", "net_time_sf");
            try {
                parmasMap.put("ctid", new URL(urlString).getHost());
                parmasMap.put("ctvl", new URL(urlString).getPath());
            } catch (Exception e) {
            }

            int code = response.code();
            parmasMap.put("extra", code + "");

            // 判断返回码状态，如果是401时，刷新token
            if (code == 401) {
                // The refresh does not stop processing; the same response still goes on to success
                // or failed.
                TokenRefresher.getInstance().refreshToken(null);
            }
            if (rsp != null) {
                // Either test is enough: status 7 with message "success" counts as success, and so
                // does status 0 with any message.
                if ("success".equals(rsp.message) || rsp.status == 0) {
                    parmasMap.put("erdt", "0");
                    success(rsp.result);
                } else {
                    String resultJson = "";
                    // result is re-serialized so failed receives it as JSON; a null result gives
                    // "".
                    if (rsp.result != null) {
                        resultJson = JsonUtils.toJson(rsp.result);
                    }
                    failed(rsp.status, rsp.message, resultJson);
                    // 上传错误
                    if (!TextUtils.isEmpty(urlString)) {
                        Analytics.getInstance().trackErrorWithCode("network", getUrlPath(urlString), rsp.status, rsp.message);
                    }
                    parmasMap.put("erdt", "-1");
                }
            } else {
                try {
                    ResponseBody errResBody = response.errorBody();
                    // These early returns skip trackPfWithParams, so such responses send no
                    // network event.
                    if (errResBody == null) {
                        failed(-999, "获取数据为空", "");
                        parmasMap.put("erdt", "-1");
                        return;
                    }
                    String errResString = errResBody.string();
                    if (TextUtils.isEmpty(errResString)) {
                        failed(-999, "获取数据为空", "");
                        parmasMap.put("erdt", "-1");
                        return;
                    }

                    // Missing fields default to 0 and "", and an object-valued result comes back
                    // as its JSON text; e.g. {"status":10011,"message":"x"} gives failed(10011,
                    // "x", "").
                    JSONObject errResJson = new JSONObject(errResString);
                    int status = errResJson.optInt("status");

                    String message = errResJson.optString("message");
                    String result = errResJson.optString("result");
                    failed(status, message, result);
                    parmasMap.put("erdt", status + "");
                } catch (Exception e) {
                    // Malformed JSON ends here with erdt unset, but the event is still tracked.
                    failed(-999, "获取数据为空", "");
                }
            }

            Analytics.getInstance().trackPfWithParams("network", parmasMap);

        }).post();

    }

    /**
     * Stores the token through AppConfig with the application context.
     */
    public static void saveAccessToken(String access_token) {
        AppConfig.getInstance().setAccessToken(AppContext.getInstance().getContext(), access_token);
    }
}
