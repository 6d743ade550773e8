/*
 * Builds the app's Retrofit instances on an OkHttpClient set up with HeaderInterceptor and
 * CommParamInterceptor, the platform's default TLS trust, 30-second timeouts and, outside
 * debuggable builds, direct connections only. getClient() lazily creates one shared Retrofit for
 * AppConfig's base URL and keeps it in a static field. getClient(String) builds a new Retrofit and
 * a new OkHttpClient on every call. Both use CustomGsonConverterFactory for bodies and the RxJava3
 * call adapter. CommParamInterceptor copies Analytics common parameters onto each request as
 * headers, encoding and stripping values so OkHttp accepts them.
 */
package com.torrator.qingyan.network;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;
import com.torrator.qingyan.network.gsonconvert.CustomGsonConverterFactory;
import com.torrator.qingyan.network.interceptor.HeaderInterceptor;

import app.util.AppConfig;
import app.util.Analytics;
import app.util.AppInstallChecker;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Interceptor;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.Logger2;

import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class RetrofitClient {

    private static final String TAG = "RetrofitClient";
    /**
     * Shared instance, null until the first getClient() call and not rebuilt afterwards, so a base
     * URL change in AppConfig after that call does not reach it.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = getOkHttpClient();

            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.getInstance().baseUrl)
                    .addConverterFactory(CustomGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())//Rxjava3
                    .client(client)//添加客户端
                    .build();
        }
        return retrofit;
    }

    /**
     * Returns a newly built client on each call, or null when any setup step throws; the exception
     * is logged by its message only.
     */
    public static OkHttpClient getOkHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Application interceptors run in the order they are added, so CommParamInterceptor
            // receives the request as HeaderInterceptor passed it on.
            builder.addInterceptor(new HeaderInterceptor());
            builder.addInterceptor(new CommParamInterceptor());

            // 使用系统默认的证书校验
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());

            // A null KeyStore makes the factory fall back to the platform's default CA store.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // sslSocketFactory needs the X509TrustManager alongside the socket factory, so
            // anything other than exactly one X509 manager aborts setup; the catch below turns
            // that into a null return.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered during the handshake.
            sslContext.init(null, trustManagers,
                    new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            //  设置超时
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);

            // In non-debuggable builds the client is pinned to NO_PROXY, so connections go direct
            // whatever the device proxy settings are; debuggable builds keep the default proxy
            // lookup.
            if (!AppInstallChecker.isDebuggable()) {
                builder.proxy(Proxy.NO_PROXY);
                builder.proxySelector(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }

                    // Left empty because the selector offers no alternative proxy to mark as
                    // failed.
                    @Override
                    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {

                    }
                });
            }

            // The client is finished through OkHttp3Instrumentation rather than builder.build().
            return OkHttp3Instrumentation.build(builder);
        } catch (Exception e) {
            Logger2.error("RetrofitClient failed to getOkHttpClient, occur a exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Not cached: each call builds a fresh OkHttpClient and Retrofit. A null or empty baseUrl
     * falls back to AppConfig's value.
     */
    public static Retrofit getClient(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = AppConfig.getInstance().baseUrl;
        }
        OkHttpClient client = getOkHttpClient();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())//Rxjava3
                .client(client)//添加客户端
                .build();
    }

    public static class CommParamInterceptor implements Interceptor {

        /**
         * The private constructor leaves creation to the enclosing RetrofitClient.
         */
        private CommParamInterceptor() {}

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Common params are read on every request, so an updated value shows up on the next
            // call.
            Map<String, String> commParamMap = Analytics.getInstance().getCommonParams();
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> map : commParamMap.entrySet()) {

                String key = map.getKey();
                // Values containing a character in U+4E00–U+9FA5 are Base64-encoded, because
                // OkHttp rejects non-ASCII header values.
                String value = map.getValue();
                // 判断是否为中文
                if (value != null && value.matches(".*[\\u4e00-\\u9fa5].*")) {
                    // Base64.DEFAULT wraps output every 76 characters and ends with a newline. For
                    // example, 20 such characters give 60 UTF-8 bytes and 80 Base64 characters
                    // split over two lines; the stripping below joins them into one 80-character
                    // value.
                    value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
                }
                if (value != null && value.length() > 0 && value.charAt(0) == '\n') {
                    value = value.substring(1);
                }
                // A null value becomes an empty string, so the header is still sent, just with no
                // content.
                if (value == null) {
                    value = "";
                }
                // OkHttp throws on newlines in header values, so every remaining line break is
                // removed.
                value = value.replaceAll("\n", "");
                if (!TextUtils.isEmpty(value)) {
                    // Carriage returns are removed as well, for the same reason.
                    value = value.replace("\n", "")
                            .replace("\r", "");
                }
                // addHeader appends rather than replaces, so a header of the same name set earlier
                // stays and gains a second value.
                builder.addHeader(key, value);
            }
            return chain.proceed(builder.build());
        }
    }
}
