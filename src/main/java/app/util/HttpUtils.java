package app.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import logging.Logger2;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Plain HTTP calls on the app's shared client. The blocking calls return the response body, or ""
 * when the request fails.
 */
public final class HttpUtils {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkHttpClient plainClient;

    private HttpUtils() {
    }

    /** The shared client, which adds the app's auth and common headers. */
    public static OkHttpClient getClient() {
        return HttpClientManager.getClient();
    }

    private static synchronized OkHttpClient plainClient() {
        if (plainClient == null) {
            plainClient = new OkHttpClient();
        }
        return plainClient;
    }

    private static String execute(OkHttpClient client, Request request) {
        try (Response response = client.newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            Logger2.error("HttpUtils", "request failed: " + request.url() + ", " + e.getMessage());
            return "";
        }
    }

    private static void addHeaders(Request.Builder builder, Map<?, ?> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : headers.entrySet()) {
            builder.header(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    public static String httpGet(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        return execute(getClient(), builder.build());
    }

    public static void httpGetAsync(String url, Callback callback) {
        getClient().newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public static String httpPostJson(String url, Map<String, String> headers, JSONObject body) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(String.valueOf(body), JSON));
        addHeaders(builder, headers);
        return execute(getClient(), builder.build());
    }

    /** Posts the params as a form (application/x-www-form-urlencoded). */
    public static String httpPostForm(String url, Map<String, String> headers, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        addHeaders(builder, headers);
        return execute(getClient(), builder.build());
    }

    /** Posts the JSON without the app's headers. */
    public static String httpPostJsonNoHeaders(String url, JSONObject body) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(String.valueOf(body), JSON)).build();
        return execute(plainClient(), request);
    }

    public static boolean isHttpError(int code) {
        return code < 200 || code >= 300;
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
