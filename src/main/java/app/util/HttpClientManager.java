/*
 * Provides one lazily created OkHttpClient for the app, built once inside getInstance with
 * double-checked locking on a volatile field. Every request passes two interceptors in order. The
 * first sets identity headers: bearer token, channel, version, device id, experiment groups and
 * device type. The second appends each analytics common parameter as a header. The constructor
 * sets up TLS from the platform's default trust store and long timeouts, then builds the client
 * through the APM instrumentation's build call.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;

import app.home.ChannelUtils;
import app.home.DeviceUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;

public class HttpClientManager {
    public static volatile HttpClientManager instance;
    public OkHttpClient client;
    public final HashMap extraHeaders = new HashMap();

    public static class AuthHeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Token, channel, version and device type are read through the context held by
            // AppContext, so init must run before the first request. header replaces any value the
            // request already had under each name.
            String authorization = "Bearer "
                    + AppConfig.getInstance().getToken(AppContext.getInstance().getContext());
            Request.Builder builder = request.newBuilder();
            builder.header("X-App-Site", "zhiqi");
            String channel = ChannelUtils.getChannel(AppContext.getInstance().getContext());
            builder.header("authorization", authorization);
            builder.header("X-App-Fr", channel);
            builder.header("X-App-Platform", "android");
            builder.header("X-App-Version", "" + AppVersionUtils.getVersionName(AppContext.getInstance().getContext()));
            builder.header("x-device-id", Analytics.androidId);
            builder.header("X-Exp-Groups", AppConfig.getInstance().getExpGroups());
            builder.header("X-Device-Type", DeviceUtils.isPad(AppContext.getInstance().getContext()) ? "pad" : "phone");

            return chain.proceed(builder.build());
        }
    }

    public static class CommonParamsHeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Map<String, String> commonParams = Analytics.getInstance().getCommonParams();
            Request.Builder builder = request.newBuilder();
            // Unlike the interceptor above, addHeader appends, so a key already present on the
            // request ends up with two values.
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value != null) {
                    // Header values must be ASCII, so values with Chinese characters are Base64-encoded
                    if (value.matches(".*[一-龥].*")) {
                        // Base64.DEFAULT adds line breaks every 76 characters and a trailing
                        // newline, which the stripping below removes. getBytes uses UTF-8 on
                        // Android.
                        value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
                    }
                } else {
                    // A null parameter becomes an empty header value rather than being skipped.
                    value = "";
                }
                if (!TextUtils.isEmpty(value)) {
                    value = value.startsWith("\n") ? value.substring(1) : value;
                }
                // OkHttp rejects newline characters in header values, so every remaining newline
                // is removed here, not just a leading one.
                builder.addHeader(key, value.replaceAll("\n", ""));
            }
            return chain.proceed(builder.build());
        }
    }

    public static OkHttpClient getClient() {
        return getInstance().client;
    }

    public static HttpClientManager getInstance() {
        // The check outside the lock skips locking once the client is built. The second check
        // inside stops two threads that both saw null from each building a client, and volatile
        // makes the finished instance visible to other threads.
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public HttpClientManager() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.addInterceptor(new AuthHeaderInterceptor());
        builder.addInterceptor(new CommonParamsHeaderInterceptor());

        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            TrustManager trustManager = trustManagers[0];
            if (trustManager instanceof X509TrustManager) {
                X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
                builder.connectTimeout(10, TimeUnit.MINUTES);
                builder.readTimeout(10, TimeUnit.MINUTES);
                builder.writeTimeout(30, TimeUnit.MINUTES);
            } else {
                // This throw, like any failure above, lands in the catches below, which only print
                // the trace. The client is then built with OkHttp's default socket factory and
                // default timeouts, because the timeouts are set only on the success path.
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.client = OkHttp3Instrumentation.build(builder);
    }
}
