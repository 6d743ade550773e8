/*
 * Wraps a web view in a custom LinearLayout and runs one loading flow across an inflated layout:
 * the web view, a Lottie loading animation inside a progress layout, and a network error view.
 * loadUrl parses the address, adds a channel parameter, an optional session token and
 * dark/landscape hash values, then loads it. The inner client and the chrome client record start,
 * finish, error, interception and progress events in shared fields such as errorState, pageLoaded,
 * progress and loadFailed. onPageProgress reads those fields to choose between the error view and
 * the page, and to pick which reload-listener callback to fire. The error view's retry goes
 * through reload, and a lost render process makes the client rebuild the web view in place and
 * reload the last URL.
 */
package com.torrator.qingyan.core.webview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.apmplus.hybrid.webview.HybridMonitorManager;
import com.torrator.qingyan.core.widget.webview.GLMWebView;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppInstallChecker;
import app.util.CookieUtils;
import app.util.DarkModeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger2;

import app.home.ChannelUtils;
import app.home.DeviceUtils;
import app.home.NetworkUtils;
import app.home.ScreenUtils;
import app.home.UrlHelper;
import app.home.UrlUtils;

import app.webcache.WebCache;

import org.json.JSONException;
import org.json.JSONObject;

public class AMWebview extends LinearLayout {
    /**
     * Sent as the "extra" analytics value in onPageFinished when no error state is recorded.
     */
    public final String emptyPlaceholder = "";
    // 使用ConstraintLayout进行UI布局
    public ConstraintLayout container;
    /**
     * Created lazily by initWebView and reused when the web view is rebuilt, so a recreated web
     * view keeps the same client and its shared state.
     */
    public AMWebViewClient webViewClient;
    // 内嵌的WebView
    public GLMWebView webView;
    // 网络错误时的视图
    public NetworkErrorView networkErrorView;
    // 是否已回调过加载进度
    public boolean progressed;
    /**
     * Set by the first onPageFinished after a load and reset by loadUrl and reload; while true,
     * later finish callbacks are ignored and onPageProgress treats any progress value as complete.
     */
    public boolean pageLoaded;
    // 当前URL,网页检测通过后设置
    public URL currentUrl;
    // 发生错误时的错误码/消息
    public int errorCode;
    /**
     * Together with errorCode, holds whichever of onReceivedError or onReceivedHttpError ran last;
     * page-finish analytics report them only while errorState is true.
     */
    public String errorDesc;
    /**
     * Kept for the error analytics in onPageProgress and never cleared here, so after a new load
     * it can still describe an earlier failure.
     */
    public WebResourceError receivedError;
    public WebResourceResponse httpError;

    // webview是否发生了错误
    public boolean errorState = false;
    // 是否禁止复制分享功能，默认禁止。
    public boolean onlyCopy = true;
    /**
     * Force dark is applied only when this is true and the SDK is at least Q and below TIRAMISU;
     * setForceDarkAllow changes it at runtime.
     */
    public boolean forceDarkAllowed = true;
    /**
     * Last progress value from the chrome client, 0 to 100; onReceivedError resets it to 0, and
     * onLoadResource compares it against 100.
     */
    public long progress;
    /**
     * Counts every request seen by shouldInterceptRequest; cacheUrlNum counts the subset sent to
     * the web cache, and onPageFinished logs both and resets them.
     */
    public long totalUrlNum;
    public long cacheUrlNum;
    public RelativeLayout progressBarLayout;
    public LottieAnimationView loadingView;

    public ProgressBar progressBar;
    /**
     * True only after a file-not-found or bad-URL error; passed to the error view's setDefaultText
     * to choose the text it shows.
     */
    public boolean loadFailed;
    public FragmentManager fragmentManager;
    public String errorPrimaryText;
    public String errorSecondaryText;
    // 记录传入的URL
    public String rawUrl;
    /**
     * The constructor context, used for network checks, memory info, cache settings and launching
     * external intents.
     */
    public Context hostContext;
    // 初始化时间
    public long pageStartTime;
    // 重新加载状态的回调
    public OnReloadListener reloadListener;
    public OnWebViewReCreateListener reCreateListener;
    public OnWebviewListener webviewListener;
    /**
     * Chooses the analytics branch in reload and onPageProgress, and limits the web cache to chat
     * types.
     */
    public String webType;

    /**
     * Raw map of the last pairs passed to callJsByHash, replayed on configuration change and
     * cleared by loadUrl.
     */
    public Map hashParams;

    /**
     * The code-only constructor skips attribute parsing, so onlyCopy keeps its default of true.
     */
    public AMWebview(Context context) {
        super(context);
        init(context);
    }

    public AMWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // parseAttributes must run before init, because init pushes onlyCopy into the inner web
        // view.
        parseAttributes(context, attrs);
        init(context);
    }

    public AMWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
        init(context);
    }

    /**
     * 重新加载当前页面
     */
    private void reload() {
        // Offline, nothing happens and the error view stays on screen.
        if (!NetworkUtils.isNetworkConnected(hostContext)) {
            return;
        }
        // Clears the cache so the retry fetches resources again instead of reusing failed ones.
        this.webView.clearCache(true);
        startLoadingAnimation();
        // Retry analytics: chat and doc types get their own events, other non-empty types are
        // tracked under their own name, and an empty type sends nothing.
        Map<String, String> params = new HashMap<>();
        params.put("", "chatbox_reload");
        params.put("",  currentUrl.getPath());
        params.put("ctid",  currentUrl.getHost());
        if (!TextUtils.isEmpty(webType) && webType.equals("chat")) {
            Analytics.getInstance().trackPageView("chatbox", params);
        } else if (!TextUtils.isEmpty(webType) && webType.equals("doc")) {
            Map<String, String> viewParams = new HashMap<>();
            viewParams.put("", "preview_file_reload");
            params.put("",  currentUrl.getPath());
            params.put("ctid",  currentUrl.getHost());
            Analytics.getInstance().trackClickWithParams("detail", viewParams);
            this.webView.clearCache(true);
        } else if (!TextUtils.isEmpty(webType)) {
            Analytics.getInstance().trackPageView(webType, params);
        }

        // Resets the start time, so the page-finish duration is measured from the retry rather
        // than from the first load.
        pageStartTime = System.currentTimeMillis();
        if (reloadListener != null) {
            reloadListener.onReload();
        }
        this.webView.reload();
        // pageLoaded must be false, or onPageFinished would skip all its handling for the reloaded
        // page.
        pageLoaded = false;
        // errorState stays true until onLoadResource clears it, which it does for each resource
        // loaded while progress is below 100.
        errorState = true;
    }

    /**
     * Sends a synthetic down-move-up gesture from (5,5) to (8,5) over 20 ms. If that throws, it
     * sends a plain down-up at (1,1). If that also throws, it only invalidates and re-lays out the
     * view. Each obtained MotionEvent is recycled after it is dispatched.
     */
    private void simulateTouch(WebView view) {
        try {
            // 通过模拟触摸事件来激活WebView
            long downTime = System.currentTimeMillis();

            // All three events share downTime as the gesture start, and their event times are
            // offset by 0, 10 and 20 ms.
            MotionEvent downEvent = MotionEvent.obtain(
                    downTime, downTime, MotionEvent.ACTION_DOWN, 5, 5, 0);
            MotionEvent moveEvent = MotionEvent.obtain(
                    downTime, downTime + 10, MotionEvent.ACTION_MOVE, 8, 5, 0);
            MotionEvent upEvent = MotionEvent.obtain(
                    downTime, downTime + 20, MotionEvent.ACTION_UP, 8, 5, 0);

            boolean downResult = view.dispatchTouchEvent(downEvent);
            boolean moveResult = view.dispatchTouchEvent(moveEvent);
            boolean upResult = view.dispatchTouchEvent(upEvent);

            downEvent.recycle();
            moveEvent.recycle();
            upEvent.recycle();

            Logger2.logTagged("", "" + downResult + "" + moveResult + "" + upResult);

        } catch (Exception e) {
            Logger2.logException("", "模拟WebView触摸事件失败", e);

            // 备用方案：尝试更简单的触摸模拟
            try {
                long downTime = System.currentTimeMillis();
                MotionEvent simpleDownEvent = MotionEvent.obtain(
                        downTime, downTime, MotionEvent.ACTION_DOWN, 1.0f, 1.0f, 0);
                MotionEvent simpleUpEvent = MotionEvent.obtain(
                        downTime, downTime + 5, MotionEvent.ACTION_UP, 1.0f, 1.0f, 0);

                view.dispatchTouchEvent(simpleDownEvent);
                view.dispatchTouchEvent(simpleUpEvent);

                simpleDownEvent.recycle();
                simpleUpEvent.recycle();

                Logger2.logTagged("", "");

            } catch (Exception e2) {
                Logger2.logException("", "备用触摸方案也失败，使用最终方案", e2);

                // 最后的兜底方案：尝试只做布局刷新
                try {
                    view.invalidate();
                    view.requestLayout();
                    view.forceLayout();

                    Logger2.logTagged("", "");

                } catch (Exception e3) {
                    Logger2.logException("", "所有激活方案都失败了", e3);
                }
            }
        }
    }

    /**
     * Stops the animation and hides the whole progress layout; called from onPageFinished and from
     * onPageProgress once loading counts as done.
     */
    public void hideLoading() {
        loadingView.cancelAnimation();
        progressBarLayout.setVisibility(GONE);
    }

    public void parseAttributes(Context context, AttributeSet attrs) {
        // Reads is_only_copy with a default of true; the TypedArray is recycled in finally even
        // when the read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AMWebview, 0, 0);
        try {
            this.onlyCopy = a.getBoolean(R.styleable.AMWebview_is_only_copy, true);
        } catch (Exception e) {
            Logger2.logException("", "failed to TypedArray getBoolean AMWebview_is_only_copy.", e);
        } finally {
            a.recycle();
        }
    }

    public void init(Context context) {
        long start = System.currentTimeMillis();
        // Inflates with attachToRoot true, so the findViewById calls below resolve the children of
        // this view.
        Logger2.log("");
        Analytics.getInstance().trackPf("", "");

        // 加载自定义View的布局
        LayoutInflater.from(context).inflate(R.layout.view_amwebview, this, true);
        hostContext = context;
        // 初始化WebView
        this.webView = findViewById(R.id.wv_amwebview_webview);
        this.container = findViewById(R.id.clContainer);
        // onlyCopy is the XML attribute value when parseAttributes ran, otherwise the field
        // default.
        this.webView.setOnlyCopy(onlyCopy);
        this.networkErrorView = findViewById(R.id.v_amwebview_network_error);

        progressBarLayout = findViewById(R.id.progress_bar_ll);
        progressBar = findViewById(R.id.progress_bar);
        loadingView = findViewById(R.id.iv_ing);
        // The animation starts at construction, before any URL is loaded, and runs until
        // hideLoading.
        startLoadingAnimation();

        // 设置错误状态视图的重试点击事件
        networkErrorView.setOnRefreshListener(new NetworkErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Must come after the view lookups, because initWebView configures the web view field set
        // above.
        initWebView();
        this.totalUrlNum = 0;
        this.cacheUrlNum = 0;

        long timeCost = System.currentTimeMillis() - start;
        Logger2.logInfo("", "Initialization took " + timeCost + "");
        Map<String, String> params = new HashMap<>();
        params.put("", "");
        params.put("", "web_time_init");
        params.put("", "" + timeCost);
    }

    /**
     * Called from init and again after a render-process rebuild; an existing client is reused
     * rather than replaced.
     */
    public final void initWebView() {
        Logger2.log("AMWebview initWebView, webViewClient is Null: " + (this.webViewClient == null));
        if (this.webViewClient == null) {
            this.webViewClient = new AMWebViewClient();
        }
        webView.setWebViewClient(this.webViewClient);

        // GLM黑夜模式下需要为黑色背景
        if (DarkModeUtils.isNightModeActive(getContext())) {
            webView.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            webView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        WebSettings webSettings = this.webView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 启用DOM Storage API
        webSettings.setDomStorageEnabled(true);
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // On TIRAMISU and later, and below Q, no force-dark setting is applied here.
        if (forceDarkAllowed) {
            // 兼容老版本的强制暗黑模式逻辑
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
            }
        }

        // Compatibility mode lets some insecure subresources load on HTTPS pages, following
        // WebView's own rules for that mode.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 设置用户代理字符串
        String platform = DeviceUtils.isPad(AppContext.getInstance().getContext()) ? "" : "phone";
        String defaultUA = webSettings.getUserAgentString();
        String appVersionName =Analytics.getInstance().appVersionName;
        // Appends platform, app version, device id, request id, device model, site and device type
        // to the default user agent, so the server can identify the app and device.
        String newUA = defaultUA
                + " Platform/ChatGLM_Android; AppVersion/" + appVersionName + ";DeviceId/" + Analytics.androidId + ";RefreshId/"+ Analytics.getInstance().requestId +";DeviceModel/" + Analytics.getInstance().deviceModel + ";X-App-Site/zhiqi;X-Device-Type/" + platform;
        Logger2.log("janedoe2025 UA:" + newUA);
        webSettings.setUserAgentString(newUA);
        // Chosen once at setup: offline at that moment means cache first, and the mode is not
        // updated when connectivity changes later.
        webSettings.setCacheMode(NetworkUtils.isNetworkConnected(hostContext) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 确保启用了本地存储
        webSettings.setDomStorageEnabled(true);

        // 设置WebChromeClient以处理视频封面和加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Returns a newly created 10×10 ARGB_8888 bitmap in place of the default video
                // poster; a new bitmap starts fully transparent.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Routes every progress tick into onPageProgress, which drives the error view and
                // the listener callbacks.
                onPageProgress(view, newProgress);
            }
        });
    }

    /**
     * Needs both API Q or higher and night mode; encoded as dark=1 or dark=0 in the URL hash and
     * in callJsByHash.
     */
    public final boolean isDarkModeEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DarkModeUtils.isNightModeActive(getContext());
    }

    /**
     * 是否为对话类的Web类型
     */
    public boolean isChatWebType() {
        // Only these three types may serve requests from the web cache in shouldInterceptRequest.
        return "homebot".equals(webType) || "homecommunity".equals(webType) || "chat".equals(webType);
    }

    public void injectVolcanoParams() {
        // Builds a JSON object from AppConfig's ssid and device id and evaluates a script
        // containing its text, with no result callback; a JSON error is only logged.
        // onPageFinished calls it once the page exists.
        JSONObject js = new JSONObject();
        try {
            js.put("_s_ssid", AppConfig.ssid);
            js.put("_s_byte_id", AppConfig.deviceId);
            String jsStr = "" + js + "');";
            webView.evaluateJavascript(jsStr, null);
        } catch (JSONException e) {
            Logger2.logException("", "saveVolcanoParamsToLocalStorage construct json error", e);
        }
    }

    /**
     * 设置加载失败时错误页显示的两行文字
     */
    public void setExtraParams(String errorPrimaryText, String errorSecondaryText) {
        // The texts are read later in onPageProgress, so set them before loading to affect the
        // first error page.
        this.errorPrimaryText = errorPrimaryText;
        this.errorSecondaryText = errorSecondaryText;
    }

    public void applyDarkTheme() {
        // Uses fixed black backgrounds whatever the current night mode, and switches the error
        // view to its dark style.
        webView.setBackgroundColor(getContext().getColor(R.color.qingying_black));
        networkErrorView.setBackgroundColor(getContext().getColor(R.color.qingying_black));
        networkErrorView.setBlackBackground();
    }

    public void hideNetworkError() {
        networkErrorView.setVisibility(GONE);
    }

    public void simulateTouchOn(AMWebview finalWebView) {
        // Acts on the web view of the AMWebview passed in, which may not be this one; posting runs
        // the gesture on the UI thread after pending work.
        if (finalWebView != null && finalWebView.getWebView() != null) {
            WebView currentWebView = finalWebView.getWebView();
            currentWebView.post(() -> simulateTouch(currentWebView));
        }
    }

    public final void startLoadingAnimation() {
        // Reloads the animation asset on every call and loops it forever from the start.
        loadingView.clearAnimation();
        loadingView.setAnimation("logo_loading.json");
        loadingView.setRepeatMode(LottieDrawable.RESTART);
        loadingView.setRepeatCount(LottieDrawable.INFINITE);
        loadingView.playAnimation();
    }

    /**
     * Runs on every progress tick, so while errorState is true the error view is shown and error
     * analytics are sent again on each tick.
     */
    public void onPageProgress(WebView view, int newProgress) {
        HybridMonitorManager.getInstance().onProgressChanged(view, newProgress);
        this.progress = newProgress;
        progressed = true;
        if (errorState) {
            networkErrorView.setVisibility(VISIBLE);

            Map<String, String> params = new HashMap<>();
            params.put("", "");
            if (currentUrl != null) {
                params.put("",  currentUrl.getPath());
                params.put("ctid",  currentUrl.getHost());
            }
            if (this.receivedError != null) {
                // Uses the stored error objects, which can be from an earlier load because nothing
                // here clears them.
                params.put("extra", "onReceivedError: " + this.receivedError.getErrorCode() + this.receivedError.getDescription());
            }
            if (this.httpError != null) {
                params.put("erdt", "onReceivedHttpError: " + this.httpError.getStatusCode() + ", " + this.httpError.getReasonPhrase());
            }
            if (!TextUtils.isEmpty(webType) && webType.equals("doc")) {
                Map<String, String> viewParams = new HashMap<>();
                viewParams.put("", "preview_file_error");
                if (currentUrl != null) {
                    params.put("",  currentUrl.getPath());
                    params.put("ctid",  currentUrl.getHost());
                }
                Analytics.getInstance().trackPageView("detail", viewParams);
            } else {
                Analytics.getInstance().trackPageView("", params);
            }
        }

        // Example: at 45 with pageLoaded false, the progress layout shows. At 90 or more, or once
        // pageLoaded is true, the load counts as done, so onSuccess or onLoadError can fire on
        // several ticks, such as 90 and 100.
        if (newProgress < 90 && !pageLoaded) {
            progressBarLayout.setVisibility(VISIBLE);
        } else {
            // The error text is set before the visibility decision, so it is current whenever the
            // error view is shown.
            networkErrorView.setDefaultText(loadFailed, errorPrimaryText, errorSecondaryText);
            if (!errorState) {
                networkErrorView.setVisibility(GONE);

                if (reloadListener != null) {
                    reloadListener.onSuccess();
                }

            } else {

                if (reloadListener != null) {
                    reloadListener.onLoadError();
                }
            }

            // 隐藏加载动画
            hideLoading();
            this.progressBarLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns null after destroyWebView, and a new instance after a render-process rebuild, so do
     * not cache the returned reference.
     */
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * 加载页面
     */
    public void loadUrl(String url) {
        // Reset before the empty check, so even a rejected URL clears the loaded flag.
        pageLoaded = false;
        if (TextUtils.isEmpty(url)) {
            Logger2.logError("AMWebview  failed to loadUrl, because url is empty.");
            return;
        }

        if (forceDarkAllowed) {
            // 兼容老版本的强制暗黑模式逻辑
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Follows the current night mode on every load, so a theme change takes effect on
                // the next loadUrl.
                webView.getSettings().setForceDark(DarkModeUtils.isNightModeActive(getContext()) ?
                        WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
            }
        }
        if (this.hashParams != null) {
            // Stops a new page from inheriting hash pairs that callJsByHash stored for the
            // previous page.
            this.hashParams.clear();
        }
        // Starts each load with a clean error flag; only errors from this load can set it again.
        this.errorState = false;

        this.rawUrl = url;
        try {
            // A parse failure is logged and leaves currentUrl unchanged; the load is abandoned
            // only when currentUrl is still null.
            currentUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger2.logError("" + rawUrl);
        }
        if (currentUrl == null) {
            Analytics.getInstance().trackPfWithValue("", "illegalUrlError", url);
            return;
        }

        // Built from the raw string, so any fragment in it is moved behind the added dark and
        // landscape values.
        StringBuilder finalUrl = buildUrlWithParams(url);

        Logger2.log("" + url);
        if (AppInstallChecker.isDebuggable()) {
            // Remote debugging of page content is enabled only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        String loadUrl = finalUrl.toString();
        // The monitor is told about the final URL before the load starts.
        HybridMonitorManager.getInstance().onLoadUrl(webView, loadUrl);
        webView.loadUrl(loadUrl);
        // 初始化时间
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing null replays the stored pairs with fresh dark and landscape values, so the page
        // sees rotation or theme changes without reloading.
        this.callJsByHash(null);
    }

    /**
     * 设置是否允许强制黑夜模式
     *
     * @param allow : 是否允许
     */
    public void setForceDarkAllow(boolean allow) {
        // Applies at once; outside SDK Q to below TIRAMISU only the flag changes, which later
        // loadUrl calls read.
        this.forceDarkAllowed = allow;
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (allow) {
                webSettings.setForceDark(DarkModeUtils.isNightModeActive(getContext()) ?
                        WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
            } else {
                webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }
    }

    public void setFragmenManager(FragmentManager fragmenManager) {
        this.fragmentManager = fragmenManager;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }

    public void setOnWebViewReCreateListener(OnWebViewReCreateListener listener) {
        this.reCreateListener = listener;
    }

    public void setOnWebviewListener(OnWebviewListener listener) {
        this.webviewListener = listener;
    }

    public void setOnlyCopy(boolean onlyCopy) {
        this.onlyCopy = onlyCopy;
        // Null-checked because the web view is null after destroyWebView.
        if (webView != null) {
            webView.setOnlyCopy(onlyCopy);
        }
    }

    public void setWebTypeName(String webType) {
        this.webType = webType;
    }


    public final StringBuilder buildUrlWithParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return new StringBuilder("");
        }
        // Only the first '#' splits the URL; later '#' characters stay inside the hash.
        int hashIndex = url.indexOf("#");
        String hash = "";
        if (hashIndex != -1) {
            hash = url.substring(hashIndex + 1);
            url = url.substring(0, hashIndex);
        }

        StringBuilder finalUrl = new StringBuilder(url);
        if (!url.contains("?")) {
            finalUrl.append("?");
        } else {
            finalUrl.append("&");
        }
        finalUrl.append("");
        finalUrl.append("=");
        finalUrl.append(ChannelUtils.getChannel(this.getContext()));


        if (UrlUtils.isOwnWebUrl(url)) {
            finalUrl.append("&");
            finalUrl.append("");
            finalUrl.append("=");
            finalUrl.append(AppConfig.getConfig().getSessionToken(this.getContext()));
        }

        // 拼接hash前，先拼接黑夜模式
        finalUrl.append("#dark=");
        finalUrl.append(isDarkModeEnabled() ? "1" : "0");
        if (this.getContext() instanceof Activity
                && ScreenUtils.isLandscape((Activity) getContext())) {
            finalUrl.append("&landscape=1");
        }

        // 拼接hash
        if (!TextUtils.isEmpty(hash)) {
            if (!finalUrl.toString().contains("#")) {
                finalUrl.append("#");
            } else {
                finalUrl.append("&");
            }
            finalUrl.append(hash);
        }
        return finalUrl;
    }

    // 转义反斜杠和单引号，避免破坏JS字符串
    private static String escapeJsString(String value) {
        // Backslashes are escaped before quotes so the added backslashes are not doubled: it's
        // becomes it\'s and a\b becomes a\\b. A null passes through, and StringBuilder then
        // appends it as null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void callJsByHash(Map hashParams) {
        // Example: pairs {tab=chat} in dark landscape produce window.location.hash =
        // '#tab=chat&dark=1&landscape=1';. HashMap order means several pairs can come out in any
        // order.
        StringBuilder hashContent = new StringBuilder("window.location.hash = ");
        hashContent.append("'#");

        // A non-null argument replaces the stored pairs, copied into a map this view owns; null
        // reuses whatever is stored.
        if (hashParams != null) {
            if (this.hashParams == null) {
                this.hashParams = new HashMap();
            }
            // Clearing before putAll makes keys missing from the new map disappear, rather than
            // being merged with the old ones.
            this.hashParams.clear();
            this.hashParams.putAll(hashParams);
        }

        if (this.hashParams != null) {
            Set<Map.Entry<String, String>> hashEntrySet = this.hashParams.entrySet();
            for (Map.Entry<String, String> hashEntry : hashEntrySet) {
                String key = hashEntry.getKey();
                String value = hashEntry.getValue();
                hashContent.append(escapeJsString(key));
                hashContent.append("=");
                hashContent.append(escapeJsString(value));
                hashContent.append("&");
            }
        }

        hashContent.append("dark=");
        hashContent.append(isDarkModeEnabled() ? "1" : "0");


        // 拼接hash
        if (this.getContext() instanceof Activity
                && ScreenUtils.isLandscape((Activity) getContext())) {
            hashContent.append("&landscape=1");
        }

        hashContent.append("';");
        String hashStr = hashContent.toString();
        Logger2.log("" + webType
                + " janedoe2023 callJsByHash called." + " hashContent:" + hashStr);
        // Checked only after building the string, so a call after destroyWebView does nothing
        // except log.
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(hashStr, null);
    }

    public void destroyWebView() {
        // 销毁WebView
        if (this.webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * An inner class, so every callback reads and writes the enclosing view's state fields
     * directly.
     */
    public class AMWebViewClient extends WebViewClient {

        /**
         * A 404 for a path with one of these extensions does not set the error state.
         */
        public final List imageExtensions = Arrays.asList("jpg", "png", "gif", "", "ico", "jpeg");

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Logs and tracks the time from loadUrl or reload to the start of the page.
            Logger2.logTagged("",
                    "" + url + "" + (System.currentTimeMillis() - pageStartTime));
            Analytics.getInstance().trackPfWithValue("", "onPageStarted", ""+(System.currentTimeMillis() - pageStartTime));

            if (hostContext != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) hostContext.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);

                // 可用内存和总内存（以字节为单位）
                long availMem = memoryInfo.availMem;
                long totalMem = memoryInfo.totalMem;
                // Memory is reported in MiB: a totalMem of 4294967296 bytes is sent as 4096, along
                // with Wi-Fi connection state and signal level.
                Analytics.getInstance().trackPfWithValue("", "mobileInfo", "TotalMemory: " + totalMem/(1024*1024) + ", Available Memory: " + availMem/(1024*1024) + "network:" + NetworkUtils.isWifiConnected(getContext()) + "signal:" + NetworkUtils.getWifiSignalLevel(getContext()));
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            long start = System.currentTimeMillis();
            // Only the first finish per load is handled; later ones wait until loadUrl or reload
            // clears pageLoaded.
            if (pageLoaded) {
                return;
            }
            pageLoaded = true;
            hideLoading();

            // 本地存储
            injectVolcanoParams();
            progressBarLayout.setVisibility(GONE);
            Analytics.getInstance().trackPf("", "onPageFinished");
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(url);
            Logger2.log("" + url + "。。。mTotalUrlNum" + totalUrlNum +"mCacheUrlNum" +cacheUrlNum);
            // Counters are reset per page, so the next page's log counts only its own requests.
            totalUrlNum = 0;
            cacheUrlNum = 0;
            Logger2.log("Cookie present: " + !TextUtils.isEmpty(cookies));
            if (webviewListener != null) {
                webviewListener.onPageFinished(view, url);
            }
            // Measured from pageStartTime, which loadUrl and reload set.
            long duration = System.currentTimeMillis() - pageStartTime;
            // 整理统计数据
            Map<String, String> params = new HashMap<>();
            params.put("", "");
            params.put("", "web_time_sf");
            if (currentUrl != null) {
                params.put("",  currentUrl.getPath());
                params.put("ctid",  currentUrl.getHost());
            }
            params.put("", duration+"");
            // The error code is sent only while errorState is true; otherwise "0" is sent.
            params.put("erdt", errorState ? (errorCode+"") : "0");
            params.put("extra", errorState ? errorDesc: emptyPlaceholder);
            Logger2.logTagged("", "" + params);
            Analytics.getInstance().trackAction("", params);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger2.log("" + url);
            if (progress < 100) {
                errorState = false;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Analytics.getInstance().trackErrorWithExtra("", "onReceivedError", error.getErrorCode(), "" + error.getDescription(), request.getUrl().toString());
            Logger2.logError("AMWebview  onReceivedError called. request url:" + request.getUrl());
            Logger2.logError("AMWebview  onReceivedError called.  code: " + error.getErrorCode() + ", msg: " + error.getDescription());
            receivedError = error;
            errorCode = error.getErrorCode();
            errorDesc = "" + error.getDescription();
            // Errors on ignored URLs and net::ERR_CACHE_MISS are recorded but do not raise
            // errorState or clear the cache.
            if (!UrlHelper.isIgnoredUrl(request.getUrl().toString())
                    && !errorDesc.equals("net::ERR_CACHE_MISS")) {
                errorState = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
            }
            // Setting progress to 0 lets onLoadResource clear errorState again if more resources
            // arrive.
            progress = 0;
            // The last error wins: a file-not-found or bad-URL error sets loadFailed, and any
            // other code clears it.
            switch (error.getErrorCode()) {
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                case WebViewClient.ERROR_BAD_URL:
                    loadFailed = true;
                    break;
                default:
                    loadFailed = false;
                    break;
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Analytics.getInstance().trackErrorWithExtra("", "onReceivedHttpError",
                    errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
            Logger2.logError("AMWebview  onReceivedHttpError called. url: " + request.getUrl());
            Logger2.logError("AMWebview  onReceivedHttpError called. code: " + errorResponse.getStatusCode() + ", msg: " + errorResponse.getReasonPhrase());
            httpError = errorResponse;
            errorCode = errorResponse.getStatusCode();
            errorDesc = "" + errorResponse.getReasonPhrase();
            boolean showErr = true;
            // Example: a 404 on /img/logo.PNG yields extension png after lowercasing, so the image
            // failure does not flag the page.
            if (errorResponse.getStatusCode() == 404
                    && request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().getPath())) {
                String path = request.getUrl().getPath();
                String ext = MimeTypeMap.getFileExtensionFromUrl(path);
                if (!TextUtils.isEmpty(ext)) {
                    ext = ext.toLowerCase();
                    if (imageExtensions.contains(ext)) {
                        showErr = false;
                    }
                }
                Logger2.log("onReceivedHttpError ext: " + ext + ", showErr: " + showErr);
            }
            // Ignored URLs never set the error state, whatever their status code.
            if (request.getUrl() != null && (UrlHelper.isIgnoredUrl(request.getUrl().toString())
                    || TextUtils.equals(webType, ""))) {
                showErr = false;
            }
            if (showErr) {
                errorState = true;
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 当遇到SSL错误时，取消加载，不信任无效证书
            Logger2.log("" + view.getUrl() + ", " + error.toString());
            // Every SSL error is cancelled with no path to proceed, so that load gets no content.
            handler.cancel();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            Logger2.log("AMWebview onRenderProcessGone process gone");
            // Only the current web view is rebuilt; any other view falls back to default handling.
            // Returning true tells the system the app handled the loss.
            if (view == webView && webView != null) {
                Analytics.getInstance().trackPf("", "webview_terminate_reload");
                // The parent and layout params are captured before removal so the replacement can
                // take the same slot.
                ViewGroup parentContainer = (ViewGroup) webView.getParent();
                ViewGroup.LayoutParams lp = webView.getLayoutParams();
                parentContainer.removeView(webView);
                // The URL is read before destroy, because the old instance cannot be queried after
                // it is destroyed.
                String lastUrl = webView.getUrl();
                webView.stopLoading();
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
                webView = null;
                //重新建立WebView
                String accessToken = AppConfig.getConfig().getAccessToken(AppContext.getInstance().getContext());
                String refreshToken = AppConfig.getConfig().getRefreshToken(AppContext.getInstance().getContext());
                // Cookies are synced only when both tokens are present, so an authenticated page
                // can reload signed in.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                    CookieUtils.syncCookies(accessToken, refreshToken);
                }
                webView = new GLMWebView(getRootView().getContext());
                webView.setId(R.id.wv_amwebview_webview);
                webView.setOnlyCopy(onlyCopy);

                // Inserted at index 0 with the original params, so it is drawn beneath sibling
                // overlays just as the inflated web view was.
                parentContainer.addView(webView, 0, lp);
                initWebView();

                networkErrorView.setVisibility(GONE);

                //重新加载webview
                webView.loadUrl(lastUrl);
                errorState = false;
                if (reCreateListener != null) {
                    // Lets holders of the old web view reference switch to the new instance.
                    reCreateListener.onReCreated();
                }

                Logger2.log("AMWebview onRenderProcessGone reload");
                return true;
            }
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this off the UI thread, once per request, which is why the counters
            // grow here.
            totalUrlNum++;
            WebResourceResponse result = null;
            // Cached responses are used only for cacheable requests on chat types with the cache
            // enabled and a known page, keyed by the current page path.
            if (UrlHelper.isCacheableRequest(request)
                    && currentUrl != null
                    && AppConfig.getConfig().isWebCacheEnabled(hostContext)
                    && isChatWebType()) {
                cacheUrlNum++;
                result = WebCache.INSTANCE.loadResponse(view.getContext(), request, currentUrl.getPath());
                Logger2.logTagged("", "" + request.getUrl());
            } else {
                Logger2.logTagged("", "" + request.getUrl());
            }
            // A cache miss falls back to the default behavior, which lets the network serve the
            // request.
            if (result == null) {
                result = super.shouldInterceptRequest(view, request);
            }
            return result;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // 获取URL字符串
            String url = request.getUrl().toString();
            Logger2.log("AMWebview shouldOverrideUrlLoading: " + url);

            // 检查URL协议，以http://或https://开头的链接，正常加载（返回false）
            if (!url.isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {

                }
                return true;
            }
            // 检查URL协议
            if (TextUtils.isEmpty(url)) {
                return true;
            }

            if (!url.startsWith("")) {
                return true;
            }

            try {
                // Remaining URLs that pass the prefix check are offered to the system as an
                // ACTION_VIEW intent; failures are printed and true keeps them out of the web
                // view.
                hostContext.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }
    /**
     * onReload fires before a retry; onSuccess and onLoadError come from onPageProgress once
     * loading counts as done, and can repeat within one load.
     */
    public interface OnReloadListener {
        void onReload();
        void onSuccess();
        void onLoadError();
    }
    /**
     * Fires after the render-process rebuild has attached and started loading the new web view.
     */
    public interface OnWebViewReCreateListener {
        void onReCreated();
    }

    /**
     * Called once per load, after the view's own finish handling and before the timing analytics.
     */
    public interface OnWebviewListener {
        void onPageFinished(WebView view, String url);
    }
}
