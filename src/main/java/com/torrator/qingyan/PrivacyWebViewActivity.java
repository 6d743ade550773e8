/*
 * Shows a web page from the Intent's "url" extra with a title bar and a back button, as a plain
 * Activity. onCreate reads the Intent flags first, so applyDarkModeOptions, configWebView and the
 * back icon all see them, then it configures and loads the WebView. The WebViewClient logs load
 * errors and hands every non-http(s) link to SchemeHandler. Back steps through web history unless
 * isdelback is set, and pause, resume and destroy are forwarded to the WebView.
 */
package com.torrator.qingyan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsetsController;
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

import logging.Logger2;
import app.home.NetworkUtils;
import scheme.SchemeHandler;
import app.util.DarkModeUtils;
import app.util.AppInstallChecker;
import app.util.WindowUtils;

public class PrivacyWebViewActivity extends Activity {

    /**
     * Looked up in onCreate; the lifecycle methods below use it without a null check, so they rely
     * on onCreate having run.
     */
    public WebView webView;
    /**
     * Set from the "isdelback" extra; when true, the back icon is ic_back_del and back closes the
     * screen instead of stepping back through web history.
     */
    public boolean is_delback;
    /**
     * Stays true when there is no Intent or no "forceDarkAllowed" extra; when false,
     * applyDarkModeOptions keeps dark status-bar icons and turns force-dark off.
     */
    public boolean forceDarkAllowed = true;

    public ImageView backButton;

    public static boolean isCustomScheme(String url) {
        return isNonHttpUrl(url);
    }

    public static boolean isNonHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failure to hide the navigation bar is only logged, so the page still opens.
        try {
            WindowUtils.hideNavigationBar(getWindow());
        } catch (Exception e) {
            Log.e("PrivacyWebViewActivity", "onCreate called, e:", e);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privicy_webview);
        // Must run before applyDarkModeOptions, configWebView and the back-icon choice, which all
        // read the flags it sets.
        readIntentFlags();
        applyDarkModeOptions();
        WindowUtils.setStatusBarColor(this, R.color.background);
        webView = findViewById(R.id.origin_webview);
        final String url = getIntent().getStringExtra("url");
        configWebView();
        // Loaded after configWebView, so the client and settings cover the first page; url is null
        // if the extra is absent.
        webView.loadUrl(url);//加载url
        afterLoadUrl();
        WindowUtils.setLightStatusBarEnabled(getWindow(), !DarkModeUtils.isNightModeActive(this));

        String title = getIntent().getStringExtra("title");
        TextView titleTV = findViewById(R.id.tv_cwebview_title);
        // A missing or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }

        backButton = findViewById(R.id.iv_origin_webview_back);
        if (is_delback) {
            backButton.setImageResource(R.drawable.ic_back_del);
        } else {
            backButton.setImageResource(R.drawable.ic_back);
        }
        LinearLayout llBack = findViewById(R.id.ll_origin_cwebview_back);
        // The back row shares onBackPressed, so it follows the same history rule as the system
        // back key.
        llBack.setOnClickListener(this::onBackClicked);
    }

    public final void afterLoadUrl() {
    }

    public final void readIntentFlags() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        is_delback = intent.getBooleanExtra("isdelback", false);
        forceDarkAllowed = intent.getBooleanExtra("forceDarkAllowed", true);
    }

    /**
     * Acts only when forceDarkAllowed is false: it sets dark status-bar icons first, then on
     * Android 10 and later turns off system force-dark for the window.
     */
    public final void applyDarkModeOptions() {
        if (forceDarkAllowed) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Mask and value are the same flag, so only that bit changes.
            getWindow().getInsetsController()
                    .setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            // Replaces all system UI flags with just the light-status-bar bit.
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
                Logger2.d("PrivacyWebViewActivity", " onReceivedError errorCode:" + errorCode + ", description:" + description + ",failingUrl: " + failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                Logger2.d("PrivacyWebViewActivity", " onReceivedHttpError errorResponse:" + webResourceResponse);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The base implementation cancels the request, so pages with certificate errors do
                // not load; this override only logs.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                Logger2.d("PrivacyWebViewActivity", " onReceivedSslError error:" + sslError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every non-empty, non-http(s) URL goes to SchemeHandler, whose result tells the
                // WebView whether to skip loading it; no scheme gets a special case here.
                if (isCustomScheme(url)) {
                    return SchemeHandler.getInstance().handleScheme(PrivacyWebViewActivity.this, url);
                }
                // http(s), null and empty URLs load inside the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Logger2.d("PrivacyWebViewActivity", " onReceivedError error:" + webResourceError);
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
        // Allows some http subresources on https pages rather than blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        NetworkUtils.isNetworkConnected(this);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // Web content debugging is enabled only in debuggable builds.
        if (AppInstallChecker.isDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }


    private void onBackClicked(View view) {
        this.onBackPressed();
    }

    /**
     * For example, with isdelback false and pages in history, a press goes back one page; with no
     * history, or with isdelback true, the activity closes.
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
        // Recreation from saved state closes the screen instead of rebuilding the page.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //不要执行任何代码
        super.onConfigurationChanged(newConfig);
    }
}
