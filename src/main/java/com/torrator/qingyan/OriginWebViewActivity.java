package com.torrator.qingyan;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.qingyan.home.AgentManagerDialogFragment;

import logging.Logger2;
import app.home.NetworkUtils;
import scheme.SchemeHandler;
import app.util.Analytics;
import app.util.DarkModeUtils;
import app.util.AppInstallChecker;
import app.util.NotificationHelper;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

public class OriginWebViewActivity extends BaseActivity {

    private static final String TAG = "OriginWebViewActivity";
    public WebView webView;
    public ImageView imgBigPhoto;
    /**
     * Set from the "req_noti_auth" extra; when true, onCreate asks for notification permission.
     */
    public boolean is_push_auth;
    /**
     * Set from the "isdelback" extra; when true, the back icon becomes ic_back_del and back closes
     * the screen at once instead of stepping back through web history.
     */
    public boolean is_delback;
    /**
     * Stays true when there is no Intent or no "forceDarkAllowed" extra; when false,
     * applyDarkModeOptions pins dark status-bar icons and turns force-dark off.
     */
    public boolean forceDarkAllowed = true;
    public ImageView ivBack;

    public static boolean isCustomScheme(String url) {
        return isNonHttpUrl(url);
    }

    public static boolean isNonHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate; a failure is only logged, so the page still opens.
        try {
            WindowUtils.hideNavigationBar(getWindow());
        } catch (Exception e) {
            Logger2.e(TAG, "onCreate called, e:", e);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_webview);
        // Must run before applyDarkModeOptions, configWebView and the back-icon choice below,
        // since all three read the flags it sets.
        readIntentFlags();
        applyDarkModeOptions();
        WindowUtils.setStatusBarColor(this, R.color.background);
        webView = findViewById(R.id.origin_webview);
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        imgBigPhoto = findViewById(R.id.img_big_photo);
        // May be null when the extra is absent; the share listener below captures this same value.
        final String url = getIntent().getStringExtra("url");
        configWebView();
        // Loaded only after configWebView, so the custom client, JavaScript and storage settings
        // apply to the first page.
        webView.loadUrl(url);//加载url
        initWebViewListener();//添加监听
        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(this));

        String title = getIntent().getStringExtra("title");
        TextView titleTV = findViewById(R.id.tv_cwebview_title);
        // An empty or missing title keeps whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        requestNotificationPermission();
        ivBack = findViewById(R.id.iv_origin_webview_back);
        if (is_delback) {
            ivBack.setImageResource(R.drawable.ic_back_del);
        } else {
            ivBack.setImageResource(R.drawable.ic_back);
        }
        LinearLayout llBack = findViewById(R.id.ll_origin_cwebview_back);
        // The back row goes through onBackPressed, so it follows the same history rule as the
        // system back key.
        llBack.setOnClickListener(v -> {
            onBackPressed();
        });
        LinearLayout llShare = findViewById(R.id.ll_cwebview_share);
        llShare.setOnClickListener(v->{
            Map<String, String> trackParams = new HashMap<>();
            trackParams.put("ct", "share_btn_click");
            trackParams.put("extra", url);
            trackParams.put("pds", "三方网页");

            Analytics.getInstance().trackClickWithParams("glms", trackParams);
            AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), "", "17","三方网页", url);
        });
        // Defaults to false, so the share button is hidden unless the caller asks for it.
        boolean isShare = getIntent().getBooleanExtra("is_share",false);
        if(isShare){
            llShare.setVisibility(View.VISIBLE);
        }else{
            llShare.setVisibility(View.GONE);
        }
    }

    public final void readIntentFlags() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        is_delback = intent.getBooleanExtra("isdelback", false);
        is_push_auth = intent.getBooleanExtra("req_noti_auth", false);
        forceDarkAllowed = intent.getBooleanExtra("forceDarkAllowed", true);
    }

    /**
     * Does nothing unless the Intent set req_noti_auth. Otherwise it passes BaseActivity's check a
     * title, a message, no first listener, and a listener that opens the system notification
     * settings.
     */
    public final void requestNotificationPermission() {
        if (!is_push_auth) {
            return;
        }
        checkNotificationPermissionEveryOne("通知权限未开启","请开启通知权限", null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationHelper.openNotificationSettings(OriginWebViewActivity.this);
                    }
                });
    }

    /**
     * Runs only when forceDarkAllowed is false: it forces dark status-bar icons, then on Android
     * 10 and later stops the system from darkening the window.
     */
    public final void applyDarkModeOptions() {
        if (forceDarkAllowed) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Mask and value are the same flag, so only the light-status-bar bit is changed.
            getWindow().getInsetsController()
                    .setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            // setSystemUiVisibility replaces the whole flag set, leaving only the light-status-bar
            // bit.
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // setForceDarkAllowed exists only from API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        getWindow().getDecorView().setForceDarkAllowed(false);
    }

    public final void configWebView() {
        WebViewClient webClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Logger2.d(TAG, " onReceivedError errorCode:" + errorCode + ", description:" + description + ",failingUrl: " + failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                Logger2.d(TAG, " onReceivedHttpError errorResponse:" + webResourceResponse);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The base implementation cancels the request, so a page with a certificate error
                // is not shown; this override only adds a log line.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                Logger2.d(TAG, " onReceivedSslError error:" + sslError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself.
                if (isCustomScheme(url)) {
                    if (url.startsWith("weixin://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {}
                        return true;
                    }
                    // Other custom schemes are left to SchemeHandler; its result decides whether
                    // the WebView still tries to load the link.
                    return SchemeHandler.getInstance().handleScheme(OriginWebViewActivity.this, url);
                }
                // http(s), null and empty URLs reach here and load inside the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Logger2.d(TAG, " onReceivedError error:" + webResourceError);
            }
        };
        webView.setWebViewClient(webClient);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //只给Q-T
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            settings.setForceDark(forceDarkAllowed && DarkModeUtils.isNightModeActive(this)
                    ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
        // Lets an https page load some http subresources instead of blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        NetworkUtils.isNetworkConnected(this);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here callNative, to scripts in the
        // loaded page under this name.
        webView.addJavascriptInterface(this, "ChatglmOpenJSBridge");
        // Remote debugging of page content is turned on only in debuggable builds.
        if (AppInstallChecker.isDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public final void initWebViewListener() {
    }

    @JavascriptInterface
    public void callNative(String type, String data) {
    }

    /**
     * For example, with isdelback false and two pages in history, the first press goes back one
     * page, and a later press with no history left closes the activity; with isdelback true, the
     * first press closes it.
     */
    @Override
    public void onBackPressed() {
        if (!is_delback) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity, and in onResume it is resumed after it.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the activity is recreated from saved state, it closes itself instead of rebuilding
        // the page.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // Frees the WebView before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //不要执行任何代码
        super.onConfigurationChanged(newConfig);
    }
}
