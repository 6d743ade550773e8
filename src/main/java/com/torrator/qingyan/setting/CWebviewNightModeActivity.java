/*
 * Shows a web page in a full-screen, black-themed activity built on AMWebview, and exposes the
 * activity to page script as a JavaScript bridge. Page script calls callNative with an event name
 * and a JSON parameter. Each accepted call is posted to NativeCallUtil on the UI thread and is
 * also matched against the event names handled here, which open other activities, copy text, save
 * videos, post EventBus events or finish the page. Native code answers the page through callJS,
 * which URL-encodes the data and evaluates a call into the page's bridge object. EventBus
 * registration follows onResume and onPause, and the file chooser, AI edit and storage-permission
 * flows keep state in fields between launch and callback.
 */
package com.torrator.qingyan.setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.bridge.NativeCallUtil;
import app.home.BigImagePreviewUtil;
import app.home.StringUtils;
import app.home.UrlUtils;
import app.popup.DarkModeAlertDialog;
import app.dialog.LoadingDialogManager;
import app.popup.UpgradeVipDialog;
import app.util.ActionSheet;
import app.util.Analytics;
import app.util.AppContext;
import app.util.ClickThrottle;
import app.util.DownloadUtil;
import app.util.AppConfig;
import app.util.MainHandler;
import app.util.MainThreadRunner;
import app.util.NotificationHelper;
import app.util.OpenVideoEvent;
import app.util.ReloadVideoEvent;
import app.util.SpecialAgents;
import app.util.ToastUtils;

import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.LandingPageActivity;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.aiimage.AIEditActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.FestivalActivity;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.home.AgentManagerDialogFragment;
import com.torrator.qingyan.login.LoginEvent;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.pay.ActivateMemberActivity;

import logging.Logger2;

import imageaction.ImageActionListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内打开web页面
 */
public class CWebviewNightModeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Joined directly to log text with no separator, so a message reads as this tag immediately
     * followed by the event name.
     */
    private static final String TAG = "zhangsan2024";
    /**
     * Wrapper view; its webView field and getWebView() give the platform WebView used for scripts,
     * history navigation and lifecycle calls.
     */
    AMWebview mWebView;
    /**
     * Read from the "isdelback" extra; when true, back closes the activity even if the page has
     * history.
     */
    private boolean isDelBack;
    /**
     * Set while a download toast has just been shown so that download requests arriving within the
     * next 200 ms add no second toast.
     */
    private boolean isToast;

    /**
     * Launches the system picker built by onShowFileChooser; its callback completes
     * filePathCallback.
     */
    private ActivityResultLauncher<Intent> mUpload;

    private WebView webView;

    /**
     * Started from the big-image preview's AI edit action; on RESULT_OK it closes the preview and
     * opens a chat with the returned text.
     */
    private ActivityResultLauncher<Intent> aiEditLauncher;

    /**
     * Anchor view passed to the big-image preview when it is shown.
     */
    private ImageView mPreView;

    /**
     * Preview created by the last parseAndLookBigImage call; read by the aiEditLauncher callback
     * so it can be dismissed after an edit.
     */
    private BigImagePreview photoView;
    /**
     * 选择文件回调对象
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * 选择文件回调的结果
     */
    private Uri[] results;

    private boolean mIsModeNight;

    /**
     * Holds the explanation dialog shown before the first storage permission request of a
     * save_video call.
     */
    private PermissionsDescriptionDialogFragment mPermissionsDescriptionDialogFragment;
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    public static final int DOWN_VIDEO_TO_ALBUM = 1003;
    /**
     * Shows a blocking "保存中" loading dialog when DownloadUtil reports onStart and dismisses it on
     * onStop.
     */
    private DownloadUtil.ProgressListener mOnDownloadVideoListener = new DownloadUtil.ProgressListener() {
        @Override
        public void onStart() {
            LoadingDialogManager.getInstance().showWithMessage(getFragmentManager(), "保存中");
        }

        @Override
        public void onStop() {
            LoadingDialogManager.getInstance().dismiss();
        }
    };
    /**
     * Kept from the last save_video request so downVideoToAlbum can save the same video after
     * permission is granted.
     */
    private String mVideoUrl = "";
    private String mDownloadVideoName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and to the layout
        // inflated below.
        setTheme(R.style.QingyingNightTheme);
        // These flags lay content out behind the status and navigation bars and hide both;
        // IMMERSIVE_STICKY lets them reappear briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().setStatusBarColor(getColor(R.color.qingying_black));
        getWindow().setNavigationBarColor(getColor(R.color.qingying_black));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwebview_mode_night);
        mWebView = findViewById(R.id.wv_cwebview_webview);
        mWebView.setFragmenManager(getSupportFragmentManager());
        // Both the wrapper and the inner WebView are painted black so neither shows a light
        // background before the page paints its own.
        mWebView.setBackgroundColor(getColor(R.color.qingying_black));
        mWebView.webView.setBackgroundColor(getColor(R.color.qingying_black));

        mWebView.applyDarkTheme();

        mPreView = findViewById(R.id.img_big_photo);

        // The same extra is read again in callNative to decide whether bridge calls are accepted.
        String url = getIntent().getStringExtra("url");

        mWebView.loadUrl(url);
        configWebView();
        // Re-registers the bridge whenever the wrapper recreates its WebView, so the page keeps
        // access to callNative.
        initWebViewListener();

        String title = getIntent().getStringExtra("title");
        TextView t = (TextView) findViewById(R.id.tv_cwebview_title);
        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            t.setText(title);
        }

        isDelBack = getIntent().getBooleanExtra("isdelback", false);

        ImageView ivBack = findViewById(R.id.iv_cwebview_back);
        ivBack.setImageResource(R.drawable.icon_webview_mode_night_back);
        // The back icon always finishes the activity, unlike onBackPressed, which walks the page
        // history first.
        ivBack.setOnClickListener(v -> {
            finish();
        });
        // Activity Result launchers must be registered before the activity is started, which is
        // why both are created in onCreate.
        aiEditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                BigImagePreview curPhotoView = this.photoView;
                // Null when no preview was opened; the preview is dismissed before the chat opens
                // on top of it.
                if (curPhotoView != null) {
                    curPhotoView.dismiss(true, true);
                }
                Intent intent = activityResult.getData();
                if (intent != null) {
                    String res = intent.getStringExtra("result_info");
                    BigImagePreviewUtil.INSTANCE.openChatWithInput(this, res);
                }
            }
        });

        // Each result is delivered to the pending WebView callback exactly once and the field is
        // then cleared, so the page can open the chooser again. On RESULT_OK with a data string
        // the page receives a one-element array; with no data string, or on cancel, it receives
        // null.
        mUpload = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // Reset first so a URI from an earlier pick is never delivered with a
                        // later result.
                        results = null;
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            String dataString = intent.getDataString();

                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(results);
                                filePathCallback = null;
                            }
                        } else if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                });


        // Routes HTML file inputs through mUpload instead of the WebView default.
        mWebView.webView.setWebChromeClient(new WebChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // A callback still pending from an earlier chooser is answered with null before
                // being replaced, so that earlier request does not stay open.
                if (CWebviewNightModeActivity.this.filePathCallback != null) {
                    CWebviewNightModeActivity.this.filePathCallback.onReceiveValue(null);
                }
                CWebviewNightModeActivity.this.filePathCallback = filePathCallback;

                // The intent is built from the page's file input parameters, such as its accepted
                // types.
                Intent intent = fileChooserParams.createIntent();
                try {
                    mUpload.launch(intent);
                } catch (Exception e) {
                    CWebviewNightModeActivity.this.filePathCallback = null;
                    // Returning false after a failed launch tells WebView the chooser was not
                    // shown; true means this activity will call the callback later.
                    return false;
                }
                return true;
            }
        });

        // Downloads are not performed here; the URL is copied to the clipboard and the user is
        // told to paste it into a browser.
        mWebView.webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) -> {

            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", url1));

            // Each download call schedules a reset 200 ms later, so a second download within 200
            // ms of the first shows no toast, while one after the reset shows it again.
            if (!isToast) {
                isToast = true;
                ToastUtils.showToastOnMain(CWebviewNightModeActivity.this, "链接已复制，去浏览器粘贴下载");
            }
            (new Handler()).postDelayed(() -> isToast = false, 200);
        });


        // The notification prompt below runs only when the "hideNotification" extra is false or
        // "req_noti_auth" is true. With neither extra set, the first defaults to true, the second
        // to false, and onCreate returns here; openWebviewWithTitle with req_noti_auth true
        // reaches the prompt.
        boolean showNotification = getIntent().getBooleanExtra("hideNotification", true)
                && !getIntent().getBooleanExtra("req_noti_auth", false);
        if (showNotification) {
            return;
        }
        // The positive button records an analytics click and passes this activity to
        // NotificationHelper.openNotificationSettings.
        checkNotificationPermission("show_notification_request_dialog", "通知权限未开启", "为及时获取视频生成速度，请开启通知权限", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("detail", "video_push_open_click");
                NotificationHelper.openNotificationSettings(CWebviewNightModeActivity.this);
            }
        });

    }

    @Override
    public void onDestroy() {
        // The web view is torn down before super.onDestroy while the activity is still valid.
        mWebView.destroyWebView();
        super.onDestroy();
    }

    /**
     * isdelback 为 true 时不让网页处理返回，直接关闭页面
     */
    @Override
    public void onBackPressed() {
        // Otherwise back moves through the WebView history, and with no history it falls through
        // to the default finish.
        if (!isDelBack && mWebView != null && mWebView.getWebView().canGoBack()) {
            mWebView.getWebView().goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    //configWebView 方法用于配置AMWebview组件，添加了一个JavaScript接口。
    private void configWebView() {
        // Only methods marked @JavascriptInterface, here callNative, are reachable from page
        // script through this name.
        mWebView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
    }

    /**
     * WebView 重建后重新注册 JS 接口
     */
    private void initWebViewListener() {
        mWebView.setOnWebViewReCreateListener(() -> configWebView());
    }

    /**
     * On API 29 and later this returns true without checking; below it, both read and write
     * storage must already be granted.
     */
    private boolean hasStoragePermission(Context context) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return EasyPermissions.hasPermissions(context, perms);
        }
        return true;
    }

    /**
     * When an invite code is set it is appended as a "code" query parameter; a URL that already
     * has a query gains "&code=…", one without gains "?code=…". The three flags are passed through
     * to LandingPageActivity as extras.
     */
    private void gotoLandActivity(String url, String backColor, boolean canBack, boolean hideBack) {
        if (!TextUtils.isEmpty(AppConfig.inviteCode)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("code", AppConfig.inviteCode);
            url = builder.build().toString();
        }
        Intent intent = new Intent(this, LandingPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("backColor", backColor);
        intent.putExtra("canBack", canBack);
        intent.putExtra("hideBack", hideBack);
        startActivity(intent);
    }

    //evaluateJavascript 方法用于执行JavaScript脚本。它接受一个事件名称和数据作为参数，事件名称为空时直接返回。
    private void evaluateJavascript(String event, String data) {
        // An empty event name makes no script call and records no analytics event.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Logger2.info(TAG + event + ": " + data);
        Analytics.getInstance().trackEvent("pf", "jsb", event, "");

        try {
            // URLEncoder writes spaces as '+', which are turned into %20; for example "b c"
            // becomes "b%20c". The encoded text has no quote characters, so it fits inside the
            // single-quoted literal below. If encoding throws, the raw data is used.
            data = URLEncoder.encode(data, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.error("zhangsan2024 failed to evaluateJavascript, because occur e:" + e);
        }
        // Both arguments are passed as string literals to calljs on the page's
        // ChatglmOpenNativeBridge object.
        String execute = "javascript:ChatglmOpenNativeBridge.calljs('" + event + "', '" + data + "')";
        Logger2.info(TAG + event + "callJs: " + execute);
        // The script's return value is ignored.
        mWebView.getWebView().evaluateJavascript(execute, value -> {
        });

    }

    //callNative 方法是一个JavaScript接口方法，用于处理来自JavaScript的事件请求。
    // 它接受事件名称和参数作为输入，根据事件类型的不同执行不同的操作，例如打开网页等。
    @JavascriptInterface
    public void callNative(String event, String param) {
        // Calls are accepted only when the URL this activity was opened with passes
        // UrlUtils.isOwnWebUrl; the check uses that start URL, not the page currently shown.
        if (!UrlUtils.isOwnWebUrl(getIntent().getStringExtra("url"))) {
            return;
        }
        if(TextUtils.isEmpty(event)) {
            Logger2.error("zhangsan2024 callNative called, event:" + event);
            return;
        }
        Logger2.info("zhangsan2024" + "jsCallNative: " + event);
        if (!TextUtils.isEmpty(param)) {
            Logger2.info("zhangsan2024" + "jsCallNative param: " + param);
        }
        // Every accepted event, including those matched below, is also handed to NativeCallUtil on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeCallUtil.handleNativeCall(event, param, CWebviewNightModeActivity.this, mWebView.getWebView());
            }
        });
        // The branches run on the thread that called the bridge; those that build UI post to the
        // main thread, while others such as finish and the clipboard write run directly.
        if(TextUtils.equals(event, "homepage_to_detail_bot")){
            navigateToIntelligentAgentDetails(event, param);
        } else if (event.equals("preview_image")) {
            // An empty parameter opens nothing, and the preview opens only after the login check
            // passes on the main thread.
            if (!TextUtils.isEmpty(param)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    if (BigImagePreviewUtil.INSTANCE.checkLoggedIn(CWebviewNightModeActivity.this)) {
                        parseAndLookBigImage(param);
                    }
                });
            }
        } else if(TextUtils.equals(event, "web_base_close")){
            // Both close events simply finish this page.
            finish();
        } else if(TextUtils.equals(event, "close_current_h5_page")){
            finish();
        } else if (TextUtils.equals(event, "open_new_web")) {
            // "url" is required, since getString throws without it and the request is logged and
            // dropped. backColor defaults to "", canback and isHideBack to false; for example
            // {"url":u,"canback":true} leads to gotoLandActivity(u, "", true, false).
            try {
                JSONObject jb = new JSONObject(param);
                String url = jb.getString("url");
                // 背景色
                String backColor = "";
                if (jb.has("backColor")) {
                    backColor = jb.getString("backColor");
                }
                boolean canBack = false;
                if (jb.has("canback")) {
                    canBack = jb.getBoolean("canback");
                }
                boolean isHideBack = false;
                if (jb.has("isHideBack")) {
                    isHideBack = jb.getBoolean("isHideBack");
                }

                // Final copies let the values be captured by the lambda below.
                final String bColor = backColor;
                final boolean cBack = canBack;
                final boolean fHideBack = isHideBack;
                runOnUiThread(() -> {

                    if (StringUtils.isEmptyFlag(url)) {
                        return;
                    }

                    // A request made while ClickThrottle reports a throttled click is dropped.
                    if (!ClickThrottle.isThrottled()) {
                        gotoLandActivity(url, bColor, cBack, fHideBack);
                    }

                });

            } catch (JSONException e) {
                Logger2.error(TAG + " failed to open new web, e:" + e);
            }
        } else if (event.equals("openWebviewWithTitle")) {
            // "url" is required; title is optional, and canback defaults to false. link_type,
            // night_mode, req_noti_auth and forceDarkAllowed default to "", false, false and true.
            try {
                JSONObject jb = new JSONObject(param);
                String url = jb.getString("url");
                String title = null;
                if (jb.has("title")) {
                    title = jb.getString("title");
                }
                boolean isdelback = false;
                if (jb.has("canback")) {
                    isdelback = jb.getBoolean("canback");
                }
                String linkType = jb.optString("link_type", "");
                boolean nightMode = jb.optBoolean("night_mode", false);
                boolean hideNotification = jb.optBoolean("req_noti_auth",false);
                boolean forceDarkAllowed = jb.optBoolean("forceDarkAllowed", true);

                final String fTitle = title;
                final boolean fDelback = isdelback;

                // The target is chosen in order: night_mode true opens this class, else link_type
                // "external_link" opens OriginWebViewActivity, else CWebviewActivity. night_mode
                // wins even if link_type is "external_link".
                runOnUiThread(() -> {
                    Activity activity = CWebviewNightModeActivity.this;
                    if (StringUtils.isEmptyFlag(url)) {
                        return;
                    }

                    if (ClickThrottle.isThrottled()) {
                        return;
                    }

                    if (activity == null) return;
                    // A finishing or destroyed activity starts nothing.
                    if (activity.isFinishing() || activity.isDestroyed()) return;

                    Intent intent;
                    if (nightMode) {
                        intent = new Intent(CWebviewNightModeActivity.this, CWebviewNightModeActivity.class);

                    } else if (TextUtils.equals(linkType, "external_link")) {
                        intent = new Intent(CWebviewNightModeActivity.this, OriginWebViewActivity.class);
                    } else {
                        intent = new Intent(CWebviewNightModeActivity.this, CWebviewActivity.class);
                    }

                    intent.putExtra("url", url);
                    intent.putExtra("title", fTitle);
                    // The flag is inverted: canback true becomes isdelback false, so back on the
                    // new page walks its history first, while canback absent or false makes back
                    // close it at once.
                    intent.putExtra("isdelback", !fDelback);
                    // The req_noti_auth value is forwarded under the same key; in this class, true
                    // makes onCreate show the notification prompt.
                    intent.putExtra("req_noti_auth", hideNotification);
                    intent.putExtra("forceDarkAllowed", forceDarkAllowed);
                    activity.startActivity(intent);
                });

            } catch (JSONException e) {

            }
        } else if (TextUtils.equals(event, "copy_to_clipboard")) {
            // "value" is required; a malformed or missing value is dropped with no message. The
            // toast uses the application context.
            try {
                JSONObject jb = new JSONObject(param);
                String value = jb.getString("value");
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Label", value));
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "复制成功");
            } catch (JSONException e) {

            }
        } else if (TextUtils.equals(event, "open_video_share_panel")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jb = new JSONObject(param);

                        // Missing keys become empty strings through optString, and the share
                        // parameters get a fixed status and an empty pds.
                        String video_id = jb.optString("video_id");
                        String cover_url = jb.optString("cover_url");
                        String video_url = jb.optString("video_url");

                        ShareParams shareParams = new ShareParams();
                        shareParams.setVideoUrl(video_url);
                        shareParams.setCoverUrl(cover_url);
                        shareParams.setAssistantId(video_id);
                        shareParams.setStatus("8");
                        shareParams.setPds("");
                        AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), shareParams);
                    } catch (Exception e) {
                        Logger2.error("zhangsan2024 failed to open to video share panel.");
                    }
                }
            });
        } else if (TextUtils.equals(event, "save_video")) {
            try {
                // A missing name gets a default of "video_" plus the current time in milliseconds
                // and ".mp4". On API 29 and later the save starts at once; below that, permission
                // is requested with DOWN_VIDEO_TO_ALBUM so downVideoToAlbum resumes the save after
                // it is granted.
                JSONObject videoJson = new JSONObject(param);
                mVideoUrl = videoJson.optString( "video_url");
                mDownloadVideoName = videoJson.optString("name", "");
                if (mDownloadVideoName.isEmpty()){
                    mDownloadVideoName = "video_" + System.currentTimeMillis()+".mp4";
                }
                if (hasStoragePermission(this)) {
                    DownloadUtil.saveVideoFromUrl(mVideoUrl, mDownloadVideoName, mOnDownloadVideoListener);
                } else {
                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // The explanation dialog is shown only when
                    // EasyPermissions.somePermissionDenied reports false for these permissions.
                    if (!EasyPermissions.somePermissionDenied(this, perms)) {
                        mPermissionsDescriptionDialogFragment = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                    }
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this,
                            DOWN_VIDEO_TO_ALBUM, perms)
                            .setRationale("请授权相册权限，以便将视频保存至相册")
                            .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build());
                }
            } catch (Exception e) {
                Logger2.error("zhangsan2024 failed to save video, e:" + e.getMessage());
            }
        } else if (TextUtils.equals(event, "close_and_reload_video")) {
            // Both "prompt" and "closeHistory" are required. The event is posted sticky, so a
            // subscriber that registers after this page finishes still receives it.
            try {
                JSONObject jb = new JSONObject(param);
                String prompt = jb.getString("prompt");
                String closeHistory = jb.getString("closeHistory");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().postSticky(
                                new ReloadVideoEvent("reload_video", prompt, closeHistory));
                        finish();
                    }
                });
            } catch (JSONException e) {

            }
        } else if (TextUtils.equals(event, "open_to_video_bot")) {

            // The whole parameter object is passed with a fixed assistant id, and this page
            // finishes once the agent activity is started.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject videoBotJson = new JSONObject(param);
                        AgentUtils.startAgentActivity(CWebviewNightModeActivity.this, "668d03b2e99d661ed3c32516", videoBotJson);
                        finish();
                    } catch (Exception e) {
                        Logger2.error("zhangsan2024 failed to open to video bot.");
                    }
                }
            });
        } else if (TextUtils.equals(event, "show_accelerate_dialog")) {
            // "source" is required; a missing key drops the request, while an empty value shows a
            // toast instead of opening the payment page.
            try {
                JSONObject jb = new JSONObject(param);
                String source = jb.getString("source");
                String from = jb.optString("from");
                if (!TextUtils.isEmpty(source)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> showVideoPayDialogFragment(source, from));
                } else {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "请透传支付来源");
                }
            } catch (JSONException e) {

            }
        } else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            // A missing jump_url gives an empty URI. A failure to start a viewer, such as no app
            // handling the intent, is caught and logged.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String jumpUrl = jsonObject.optString("jump_url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUrl = Uri.parse(jumpUrl);
                intent.setData(fileUrl);
                startActivity(intent);
            } catch (Exception e) {
                Logger2.error("zhangsan2024 failed to open to outer browser.");
            }
        } else if (TextUtils.equals(event, "chatglm_log")) {
            // Missing fields are passed as empty strings to Logger2.log.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String level = jsonObject.optString("level");
                String tag = jsonObject.optString("tag");
                String msg = jsonObject.optString("msg");
                Logger2.log(level, tag, msg);
            } catch (Exception e) {
                Logger2.errorWithThrowable("zhangsan2024", "failed to print chatglm_log.", e);
            }

        } else if (TextUtils.equals(event, "goto_spring_main_page")) {
            try {
                JSONObject jb = new JSONObject(param);
                String from = jb.optString("from", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FestivalActivity.startFestival(CWebviewNightModeActivity.this, from);
                    }
                });
            } catch (JSONException e) {
                Logger2.debug("zhangsan2024", " failed to go to spring main page");
            }
        } else if (TextUtils.equals(event, "web_base_open_full_screen_web")) {
            openFullScreenWeb(param);
        } else if (TextUtils.equals(event, "request_notification_permission")) {
            requestNotificationPermission(param);
        } else if(event.equals("guide_to_open_vip")) {
            runOnUiThread(this::guideToOpenVip);
        }
    }

    private void guideToOpenVip() {
        UpgradeVipDialog.Companion.show2(this, 2, com.torrator.qingyan.common.R.drawable.bg_upgrade_vip_qingying_night, true, R.string.vip_benefits_generate_video);
    }

    /**
     * The prompt text defaults to "请开启通知权限" when the parameter is missing, malformed or has no
     * "content". Unlike onCreate, no intent extra gates this prompt.
     */
    private void requestNotificationPermission(String param) {
        String content = "请开启通知权限";
        try {
            JSONObject jsonObject = new JSONObject(param);
            content = jsonObject.optString("content", "请开启通知权限");
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, " failed to requestNotificationPermission ", e);
        }
        checkNotificationPermission("show_notification_request_dialog", "通知权限未开启", content, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("detail", "video_push_open_click");
                NotificationHelper.openNotificationSettings(CWebviewNightModeActivity.this);
            }
        });
    }

    /**
     * An empty or missing url stops with a log entry. keyboardChange is added only when non-empty,
     * so the target sees the extra as absent otherwise. forceDarkAllowed defaults to true,
     * hideLoading and showDarkBg to false.
     */
    private void openFullScreenWeb(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.optString("url");
            if (TextUtils.isEmpty(url)) {
                Logger2.error(TAG + " failed to open h5 page.");
                return;
            }
            String params = jsonObject.optString("params");
            boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true);
            String keyboardChange = jsonObject.optString("keyboardChange");

            boolean hideLoading = jsonObject.optBoolean("hideLoading", false);

            boolean showDarkBg = jsonObject.optBoolean("showDarkBg", false);

            runOnUiThread(() -> {
                Intent intent = new Intent(CWebviewNightModeActivity.this, FullScreenWebViewContainerActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("params", params);
                intent.putExtra("forceDarkAllowed", forceDarkAllowed);
                if (!TextUtils.isEmpty(keyboardChange)) {
                    intent.putExtra("keyboardChange", keyboardChange);
                }
                intent.putExtra("hideLoading", hideLoading);
                intent.putExtra("showDarkBg", showDarkBg);
                startActivity(intent);
            });

        } catch (JSONException e) {
            Logger2.error(TAG + " failed to open h5 pag.");
        }
    }


    //showVideoPayDialogFragment 方法用于打开会员支付页面。
    // 它接受支付来源和来源作为参数，然后启动ActivateMemberActivity，将支付来源和来源传递给该活动
    private void showVideoPayDialogFragment(String source, String from) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        Intent intent = new Intent();
		intent.setClassName(this, ActivateMemberActivity.class.getName());
		intent.putExtra("param_pay_source", source);
        intent.putExtra("from", from);
        this.startActivity(intent);
    }


    /**
     * assistant_id defaults to "", and the full parameter object is passed on. This runs on the
     * bridge thread because callNative calls it directly.
     */
    private void navigateToIntelligentAgentDetails(String event, String param) {
        try {
            JSONObject videoBotJson = new JSONObject(param);
            String agentId = videoBotJson.optString("assistant_id", "");
            AgentUtils.startAgentActivity(this, agentId, videoBotJson);
        } catch (Exception e) {
            Logger2.error(TAG +" failed to deal event: + "+event +", e:"+e);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial of the save-video request gets this dialog, whose positive
        // button opens the app settings; an ordinary denial does nothing.
        if (requestCode == DOWN_VIDEO_TO_ALBUM && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new DarkModeAlertDialog(this).build()
                    .reset()
                    .setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将视频保存至相册")
                    .setNegativeButton("取消", R.color.phone_code_resend, null)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ActionSheet(CWebviewNightModeActivity.this).openAppSettings();
                        }
                    }).show();
        }
    }

    @AfterPermissionGranted(DOWN_VIDEO_TO_ALBUM)
    public void downVideoToAlbum() {
        // The check is repeated before saving the URL and name kept from the last save_video call.
        if (hasStoragePermission(CWebviewNightModeActivity.this)) {
            DownloadUtil.saveVideoFromUrl(mVideoUrl, mDownloadVideoName, mOnDownloadVideoListener);
        }
    }

    /**
     * 回调 JS 事件
     */
    public void callJS(String event, String data) {
        // The script call is handed to MainThreadRunner.post rather than run inline;
        // evaluateJavascript touches the WebView, which must be used from the UI thread.
        MainThreadRunner runner = new MainThreadRunner(() -> evaluateJavascript(event, data));
        runner.post();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        String loginEvent = event.getAction();
        if (TextUtils.isEmpty(loginEvent)) {
            finish();
            Logger2.info(TAG + " onLoginEvent called, but ");
            return;
        }
        Logger2.info(TAG + " onLoginEvent called, event:" + event);
        if (loginEvent.equals("internal_beta_go_login")) {
            // 无需额外处理
        } else if (TextUtils.equals(loginEvent, "internal_beta_apply_success")) {
            Intent result = new Intent();
            result.putExtra("INTERNAL_BETA_SUCCESS_KEY", "internal_beta_apply_success");
            setResult(RESULT_OK, result);
        }

        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOpenVideoEvent(OpenVideoEvent event) {
        String openVideoEvent = event.getName();
        if (TextUtils.isEmpty(openVideoEvent)) {
            return;
        }

        // Any event with a non-empty name is removed here, so it is handled at most once even when
        // it does not match below.
        EventBus.getDefault().removeStickyEvent(event);
        // Only "open_vip_sucess" from source "qingying" tells the page
        // {"goods":"qingying","status":"1"} through payResultStatus and then posts a sticky
        // "reload_video_paid" event.
        if (openVideoEvent.equals("open_vip_sucess") && TextUtils.equals(event.getSource(), "qingying")) {
            JSONObject jb = new JSONObject();
            try {
                jb.put("goods", "qingying");
                jb.put("status", "1");
            } catch (Exception e) {

            }
            callJS("payResultStatus", jb.toString());
            MainHandler mHandler = new MainHandler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(
                            new ReloadVideoEvent("reload_video_paid", "", ""));
                }
            });
        }

    }

    @Override
    public void onPause() {
        // Unregistering here pairs with register in onResume; EventBus throws if a subscriber is
        // registered twice.
        EventBus.getDefault().unregister(this);
        mWebView.getWebView().onPause();
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restore from saved state, for example after process recreation, closes the page
        // instead of rebuilding it.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        mWebView.getWebView().onResume();
        // The status bar is set to black again on each resume.
        getWindow().setStatusBarColor(Color.BLACK);
    }


    // 解析助手 ID 并展示大图预览
    private void parseAndLookBigImage(String param) {
        Analytics.getInstance().trackClick("chatbox", "img_click");
        // assistantId stays "" when the parameter cannot be parsed, and the preview is still built
        // from the raw parameter.
        String assistantId = "";

        try {

            JSONObject jsonObject = new JSONObject(param);
            assistantId = jsonObject.optString("assistantId", "");
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, "parseAndLookBigImage failed", e);
        }
        String finalAssistantId = assistantId;
        // The preview is kept in photoView so the AI edit result can dismiss it, and it is shown
        // only when creation returns non-null.
        photoView = BigImagePreviewUtil.INSTANCE.createPhotoPreview(
                CWebviewNightModeActivity.this, param, new ImageActionListener() {
                    @Override
                    public void onBuyVipClick() {
                        Intent intent = new Intent(
                                CWebviewNightModeActivity.this, ActivateMemberActivity.class);
                        intent.putExtra("from", "bigImage");
                        intent.putExtra("param_pay_source", "vip_app_image_big_picture");
                        startActivity(intent);
                    }

                    @Override
                    public void onClickAIEdit(String imageUri) {
                        Intent intent = new Intent(CWebviewNightModeActivity.this, AIEditActivity.class);
                        intent.putExtra("image_uri", imageUri);
                        intent.putExtra("from_ai_image", SpecialAgents.isSpecialAgent(finalAssistantId));
                        aiEditLauncher.launch(intent);
                    }

                    @Override
                    public void onClickGenerateVideo(String imageUrl, String assistantId) {
                        BigImagePreviewUtil.INSTANCE.openDrawChat(imageUrl, assistantId, CWebviewNightModeActivity.this);
                    }

                    @Override
                    public void onDismiss() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("ct","preview_image_close");
                        Analytics.getInstance().trackClickWithParams("detail",params);
                    }

                    @Override
                    public void onRecreateClick(String imageUrl) {
                        // Delegates to the interface's default behaviour.
                        ImageActionListener.super.onRecreateClick(imageUrl);
                    }

                    @Override
                    public void onShareClick(String imageUrl) {
                        AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), "", "16", "bigImage", imageUrl);
                    }
                });
		if(photoView!=null){
			photoView.show(mPreView);
		}
    }

}
