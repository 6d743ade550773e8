package app.util;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;

import app.home.ChannelUtils;
import app.home.DeviceUtils;

import is.Interceptor;
import is.OkHttpClient;
import is.Request;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;

/**
 * Holds a single shared client; both interceptors run on every request it sends.
 */
public class HttpClientManager {
    public static HttpClientManager instance;
    public OkHttpClient client;
    public final HashMap extraHeaders = new HashMap();

    /**
     * Reads token, channel, version, device id and experiment groups on each request, so changes
     * apply without rebuilding the client. AppContext must be initialised before the first
     * request.
     */
    public static class AuthHeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) {
            Response response;
            Request request = chain.request();
            String authorization = "Bearer "
                    + SessionManager.getInstance().getToken(AppContext.getInstance().getContext());
            Request.Builder builder = request.h();
            builder.c("X-App-Site", "zhiqi");
            String channel = ChannelUtils.getChannel(AppContext.getInstance().getContext());
            builder.c("authorization", authorization);
            builder.c("X-App-Fr", channel);
            builder.c("X-App-Platform", "android");
            builder.c("X-App-Version", "" + AppVersionUtils.getVersion(AppContext.getInstance().getContext()));
            builder.c("x-device-id", AnalyticsReporter.androidId);
            builder.c("X-Exp-Groups", SessionManager.getInstance().getExpGroups());
            builder.c("X-Device-Type", DeviceUtils.isPad(AppContext.getInstance().getContext()) ? "pad" : "phone");

            response = chain.proceed(builder.b());
            return response;
        }
    }

    /**
     * Copies every common analytics parameter into a header. Null becomes empty, and line breaks
     * are removed because header values may not contain them.
     */
    public static class HeaderInterceptor2 implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) {
            Request request = chain.request();
            Map<String, String> commonParams = AnalyticsReporter.getInstance().getCommonParams();
            Request.Builder builder = request.h();
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value != null) {
                    // Header values must be ASCII, so values with Chinese characters are Base64-encoded
                    if (value.matches(".*[一-龥].*")) {
                        // Base64 flag 0 adds line breaks every 76 characters and a trailing
                        // newline, which the stripping below removes. getBytes uses UTF-8 on
                        // Android.
                        value = Base64.encodeToString(value.getBytes(), 0);
                    }
                } else {
                    value = "";
                }
                if (!TextUtils.isEmpty(value)) {
                    value = value.startsWith("\n") ? value.substring(1) : value;
                }
                builder.a(key, value.replaceAll("\n", ""));
            }
            return chain.proceed(builder.b());
        }
    }

    public static OkHttpClient getClient() {
        return getInstance().client;
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Interceptors run in the order added, so the auth headers are set before the analytics
     * headers.
     */
    public HttpClientManager() {
        OkHttpClient.Builder builder = new OkHttpClient().y();
        builder.a(new AuthHeaderInterceptor());
        builder.a(new HeaderInterceptor2());

        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the platform's default trusted certificate authorities.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagerArr = trustManagerFactory.getTrustManagers();
            // Only the first manager is checked; a non-X509 first manager ends in the exception
            // below.
            TrustManager trustManager = trustManagerArr[0];
            if (trustManager instanceof X509TrustManager) {
                X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagerArr, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
                builder.e(10, TimeUnit.MINUTES);
                builder.V(10, TimeUnit.MINUTES);
                builder.Y(30, TimeUnit.MINUTES);
            } else {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagerArr));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed SSL setup, so the client is never null.
        this.client = OkHttp3Instrumentation.build(builder);
    }
}
