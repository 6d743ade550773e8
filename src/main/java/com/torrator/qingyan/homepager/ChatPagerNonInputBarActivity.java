/*
 * Shows an assistant's web page in a full-screen WebView and connects it to native features
 * through a JavaScript bridge. The assistant id is read from the "bot_data" JSON extra and picks
 * the page path. The page calls callNative, which forwards each action to the shared
 * NativeCallUtil dispatcher and then to the local dispatchNativeCall. That local dispatcher opens
 * the camera or a full-screen page, or shows or hides a status-bar mask. Camera parameters sent by
 * the page are kept in fields that the later camera result reads and then clears, so a request
 * must come before its result. Alongside this, loadAssistant fetches the assistant, merges it into
 * botData, and refreshAgentInfo redraws the title bar and rebuilds the agent model used by the
 * "more" menu.
 */
package com.torrator.qingyan.homepager;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.CameraIntentFactory;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.CaptureQuestionOutputData;
import com.torrator.qingyan.bean.IntelligentAgentDataJsonParser;
import com.torrator.qingyan.bean.OnceCaptureOutputData;
import com.torrator.qingyan.bean.OneQuestionOutputData;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.haipai.ImageToTextData;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.AssistantDataSource;

import app.bridge.NativeCallUtil;
import app.camera3.CameraMode;
import app.dialog.CustomDialog;
import logging.Logger2;
import pub.devrel.easypermissions.AfterPermissionGranted;
import app.home.ScreenUtils;
import app.util.ActionSheet;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CameraUtil;
import app.util.CollectionUtils;
import app.util.JsonUtils;
import app.util.ListenerRegistry;
import app.util.MainThreadRunner;
import app.util.ShareUtil;
import app.util.ShortcutCompat;
import app.util.ToastUtils;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EasyPermissions.PermissionCallbacks so that the permission results forwarded from
 * onRequestPermissionsResult come back to onPermissionsGranted and onPermissionsDenied here.
 */
public class ChatPagerNonInputBarActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    public TextView titleView;
    public View backButton;
    public View moreButton;
    public AMWebview webView;
    public PopupWindow morePopupWindow;
    /**
     * Set by parseIntent and again by loadAssistant from the "assistant_id" key of botData; an
     * empty value makes onCreate load the "alltools" page.
     */
    public String assistantId;
    public String eduSource;
    /**
     * Raw assistant JSON from the launching intent; loadAssistant and fillAssistantData replace it
     * with an enriched copy, and refreshAgentInfo parses it again.
     */
    public String botData;
    public ImageView titleAvatarView;
    /**
     * Defaults to "single" and is overwritten by each open_custom_camera request before it is
     * passed to the camera intent factory.
     */
    public String scanType = "single";
    public String scanResultType = "";
    /**
     * "0" sends the scanned image URL back to the page; any other value opens ChatPagerActivity
     * instead. handleScanResult resets it to empty after use.
     */
    public String processType;
    /**
     * When empty, realOpenCustomCamera substitutes a fixed id; camera cancellation and handled
     * scan results reset it to empty.
     */
    public String monitorSource = "";
    /**
     * Stays null until refreshAgentInfo runs with a non-empty botData; the "add to desktop" item
     * passes it to the shortcut builder.
     */
    public IntelligentAgent intelligentAgent;
    public String cameraTitle;
    public String cameraCenterMessage;
    /**
     * Copied from the "key" entry of botData by handleHomePagerToBot; after fillAssistantData it
     * has the form "assistant_" followed by the id.
     */
    public String agentKey;

    public View titleMaskView;

    /**
     * Inserted into the permission dialog texts and passed to every camera intent as the
     * permission hint.
     */
    public String cameraPermissionHint = "请授权相机权限，以便拍照上传";

    /**
     * Explanation dialog shown while the system camera prompt is open; dismissPermissionInfoDialog
     * clears it whatever the outcome.
     */
    public PermissionsDescriptionDialogFragment permissionInfoDialog;

    /**
     * Registered in onCreate because the Activity Result API requires launchers to be registered
     * before the activity reaches STARTED.
     */
    public ActivityResultLauncher<Intent> cameraLauncher;

    /**
     * The order matters: the launcher is registered before STARTED, parseIntent fills assistantId
     * before the URL is built, and initView binds webView before configWebView and loadUrl use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_pager_non_inputbar);
        setupFullscreenShow();
        registerCameraLauncher();
        parseIntent(getIntent());
        initView();
        initListener();
        // For example, assistantId "abc" gives getGDetailUrl() + "/abc", and an empty or null id
        // gives getGDetailUrl() + "/alltools".
        String url = new StringBuilder()
                .append(ApiUrls.getGDetailUrl())
                .append("/")
                .append(TextUtils.isEmpty(assistantId) ? "alltools" : assistantId)
                .toString();
        // The bridge object is registered before loadUrl, so the page's first scripts can already
        // reach callNative.
        configWebView();
        webView.loadUrl(url);
        loadAssistant();
    }

    public final void registerCameraLauncher() {
        // Every camera result comes back here, including cancellations; onCameraResult does the
        // handling.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onCameraResult(result);
        });
    }

    /**
     * Sorts a camera result into one of several paths: a null result or cancellation, an image
     * URI, raw output JSON, or an ImageToTextData parcel. Only the cancel and null paths clear
     * eduSource and monitorSource directly.
     */
    private void onCameraResult(ActivityResult data) {
        if (data == null) {
            eduSource = "";
            monitorSource = "";
            return;
        }
        int resultCode = data.getResultCode();
        // A result that is not OK is reported to the page as eduCancelTakingPhoto with an empty
        // parameter, so the page can leave its waiting state.
        if (resultCode != RESULT_OK) {
            Logger2.debug("--- 用户取消拍照 resultCode =" + resultCode);
            callJS("eduCancelTakingPhoto", "");
            eduSource = "";
            monitorSource = "";
            return;
        }
        // ActivityResult.getData() returns the result Intent. When that is null, the method
        // returns with the stored sources unchanged.
        Intent intent = data.getData();
        if (intent == null) {
            return;
        }
        // A content URI takes priority over every extra.
        Uri uri = intent.getData();
        if (uri != null) {
            handleCameraUri(uri);
            return;
        }
        // Without the parcel, the result falls back to the "key_output_data" JSON string; if that
        // is also empty, nothing is sent to the page.
        ImageToTextData result = intent.getParcelableExtra("value_image_to_text");
        if (result == null) {
            Logger2.warn("ChatPagerNonInputBarActivity", "--- 拍照解题 照片 uri is null!");
            String outputData = intent.getStringExtra("key_output_data");
            if (!TextUtils.isEmpty(outputData)) {
                try {
                    // The four multi-page sources forward the whole output JSON to the page as
                    // searchPhoto. Every other source uses only the first question of the first
                    // page, through handleScanResult.
                    if (TextUtils.equals(eduSource, "homework_judgement")
                            || TextUtils.equals(eduSource, "homework_errorbookQuestionInput")
                            || TextUtils.equals(eduSource, "answer_sheet")
                            || TextUtils.equals(eduSource, "question_group_homework"))
                    callJS("searchPhoto", outputData);
                    else {
                        // Any exception raised while parsing or walking the pages is logged by the
                        // catch below, and the result is dropped.
                        CaptureQuestionOutputData captureData = JsonUtils.fromJson(outputData, CaptureQuestionOutputData.class);
                        List<OnceCaptureOutputData> allPages = captureData.getPageImgUrls();
                        if (!allPages.isEmpty()) {
                            OnceCaptureOutputData firstPage = allPages.get(0);
                            List<OneQuestionOutputData> allQuestions = firstPage.getImgUrls();
                            if (!allQuestions.isEmpty()) {
                                handleScanResult(allQuestions.get(0).getQuestionUrl());
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger2.error("ChatPagerNonInputBarActivity", "", ex);
                }
            }
            return;
        }
        // Keys are added only when they have content. For example, text "x" with an empty URL list
        // gives {"text":"x","edu_source":…}, while edu_source is always present, even when empty.
        JSONObject jsonData = new JSONObject();
        String text = result.getText();
        List<String> strings = result.getImage_urls();
        try {
            if (!TextUtils.isEmpty(text)) jsonData.put("text", text);
            if (!CollectionUtils.isEmpty(strings)) jsonData.put("image_urls", new JSONArray(strings));
            jsonData.put("edu_source", eduSource);
            callJS("scanImageToTextResult", jsonData.toString());
        } catch (JSONException e) {
            Logger2.error("ChatPagerNonInputBarActivity", "failed to scanImageToTextResult, ", e);
        }
    }

    public final void handleCameraUri(Uri uri) {
    }

    /**
     * Routes one scanned question URL either back to the page or into a new chat screen, depending
     * on processType. The three camera fields are reset only when no JSONException interrupts the
     * routing.
     */
    public final void handleScanResult(String url) {
        JSONObject jsonData = new JSONObject();
        try {
            if (TextUtils.equals(processType, "0")) {
                jsonData.put("url", url);
                jsonData.put("edu_source", eduSource);
                callJS("scanImageToTextResult", jsonData.toString());
            } else {
                // jsonData is still empty here; openChatPager fills every key it needs.
                openChatPager(url, jsonData);
            }
            processType = "";
            eduSource = "";
            monitorSource = "";
        } catch (JSONException e) {
            Logger2.error("ChatPagerNonInputBarActivity", "failed to scanImageToTextResult, ", e);
        }
    }

    /**
     * The PopupWindow object is reused, but its content is inflated again on every call, so the
     * pin label and click listeners always start fresh.
     */
    public final void showMorePopup() {
        if (morePopupWindow == null) {
            morePopupWindow = new PopupWindow(this);
        }

        // 绑定其布局文件
        ViewGroup popupView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.menu_layout_chat_pager_non_inputbar, null);
        morePopupWindow.setContentView(popupView);

        // The immersive flags are applied to the popup content as well, so opening the popup keeps
        // the navigation bar hidden, as setupFullscreenShow does for the window.
        popupView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        Drawable drawable = getResources().getDrawable(R.drawable.more_popup_window_bg);
        morePopupWindow.setBackgroundDrawable(drawable);

        // 计算布局实际宽高，然后明确设置给弹窗
        popupView.measure(0, 0);
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();
        morePopupWindow.setWidth(popupWidth);
        morePopupWindow.setHeight(popupHeight);

        morePopupWindow.setElevation(50.0f);

        // 设置PopupWindow可获取焦点
        morePopupWindow.setFocusable(true);
        // 设置点击外部区域可关闭
        morePopupWindow.setOutsideTouchable(true);

        // Pinned launcher shortcuts need API 26 (Android O); on older systems the menu item is
        // hidden rather than left inert.
        boolean supportShortcut = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        LinearLayout intelligentAgentShortcut = (LinearLayout) popupView.findViewById(R.id.tv_intelligent_agent_shortcut);
        if (supportShortcut) {
            intelligentAgentShortcut.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Map<String, String> data = new HashMap<>();
                    data.put("ct", "pie_home_click");
                    data.put("ctvl", "更多-添加到桌面");
                    data.put("pds", agentKey);
                    data.put("asid", assistantId);
                    Analytics.getInstance().trackClickWithParams("", data);
                    // The dialog is shown before the shortcut request because the launcher does
                    // not tell the app whether the pin succeeded.
                    showShortcutDialog();
                    ShortcutCompat.createAgentShortcut(ChatPagerNonInputBarActivity.this, intelligentAgent);
                    morePopupWindow.dismiss();
                }
            });
        }  else {
            intelligentAgentShortcut.setVisibility(View.GONE);
        }

        setupPinButton(popupView);

        // Anchored to the top-right of the window, offset by 10dp and 72dp converted to pixels for
        // the current screen density.
        morePopupWindow.showAtLocation(moreButton, Gravity.TOP|Gravity.RIGHT,  ScreenUtils.dp2px(this, 10.0f),  ScreenUtils.dp2px(this, 72.0f));
    }

    /**
     * Sets the pin item's label and icon asynchronously from the assistant's is_top flag; if the
     * request fails, the layout's default text stays. It also records a page view for the item
     * each time the menu opens.
     */
    public final void setupPinButton(ViewGroup popupView) {
        TextView intelligentAgentPinnedToHome = (TextView) popupView.findViewById(R.id.tv_intelligent_agent_top);
        AMServer.getUnreadSubscribleList(assistantId, new AMRetrofitCallback() {
            @Override
            public void failed(int code, String hint) {
            }

            @Override
            public void success(Object data) {
                Bot bot = (Bot) data;
                if (bot != null ) {
                    if (bot.is_top()) {
                        intelligentAgentPinnedToHome.setText("从首页移除");
                        Drawable btnDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_homemenu_remove);
                        intelligentAgentPinnedToHome.setCompoundDrawablesWithIntrinsicBounds(btnDrawable,null,null,null);
                    } else {
                        intelligentAgentPinnedToHome.setText("固定到首页");
                        Drawable btnDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_homemenu_top);
                        intelligentAgentPinnedToHome.setCompoundDrawablesWithIntrinsicBounds(btnDrawable,null,null,null);
                    }
                }
            }
        });

        Map<String, String> data = new HashMap<>();
        data.put("ct", "pin_button_click");
        data.put("ctid", assistantId);
        data.put("ctvl", "glms");
        Analytics.getInstance().trackPageView("pin", data);
        intelligentAgentPinnedToHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Map<String, String> data = new HashMap<>();
                data.put("ct", "pin_button_click");
                data.put("ctid", assistantId);
                data.put("ctvl", "glms");
                Analytics.getInstance().trackClickWithParams("pin", data);
                // The flag is set before the login check, so it is recorded even when the user is
                // sent to login first.
                AppConfig.getInstance().pinButtonClicked = true;
                if (!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(ChatPagerNonInputBarActivity.this);
                    morePopupWindow.dismiss();
                    return;
                }
                // Pinning or unpinning is decided by comparing the current label with the exact
                // literal that the success callback sets. If the status request has not answered
                // yet, the layout's default text decides, so the two literals must stay identical.
                String text = intelligentAgentPinnedToHome.getText().toString();
                if (TextUtils.equals("固定到首页", text)) {
                    // The label is not updated after a successful call; the next showMorePopup
                    // rebuilds it from the server state.
                    AMServer.topAssistant(assistantId, new AMRetrofitCallback() {
                        @Override
                        public void failed(int code, String hint) {
                            morePopupWindow.dismiss();
                            ToastUtils.showToastAsync(hint);
                        }

                        @Override
                        public void success(Object data) {
                            morePopupWindow.dismiss();
                            ToastUtils.showToastAsync("已固定到首页");
                        }
                    });
                } else {
                    AMServer.cancelTopAssitant(assistantId, new AMRetrofitCallback() {
                        @Override
                        public void failed(int code, String hint) {
                            morePopupWindow.dismiss();
                            ToastUtils.showToastAsync(hint);
                        }

                        @Override
                        public void success(Object data) {
                            morePopupWindow.dismiss();
                            ToastUtils.showToastAsync("已从首页移除");
                        }
                    });
                }
            }
        });
    }
    /**
     * Both the AMWebview wrapper and its inner WebView are made transparent, so the activity
     * background shows through while the page loads.
     */
    public final void initView() {
        backButton = findViewById(R.id.ll_back_btn);
        moreButton = findViewById(R.id.layout_title_right);
        webView = findViewById(R.id.wv_webview);
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleView = findViewById(R.id.tv_title);
        titleAvatarView = findViewById(R.id.iv_title_center_left_avatar);
        titleMaskView = findViewById(R.id.view_title_mask);
    }

    public final void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup();
            }
        });
    }

    public final void configWebView() {
        WebView realWebView = webView.getWebView();
        realWebView.addJavascriptInterface(this, "ChatglmOpenJSBridge");

        webView.setOnWebviewListener(new AMWebview.OnWebviewListener() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.setOnReloadListener(new AMWebview.OnReloadListener() {
            @Override
            public void onReload() {

            }

            @Override
            public void onLoadError() {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Reads botData from the intent and takes assistantId from it. A missing or invalid extra
     * makes the JSON parse fail; the failure is logged and assistantId keeps its earlier value.
     */
    public final void parseIntent(Intent intent) {
        if (intent != null && intent.hasExtra("bot_data")) {
            botData = intent.getStringExtra("bot_data");
        }
        try {
            JSONObject jsonObject = new JSONObject(botData);
            assistantId = jsonObject.optString( "assistant_id", "");
        } catch (Exception e) {
            Logger2.error("ChatPagerNonInputBarActivity", " failed to parseIntent", e);
        }

        Logger2.info("ChatPagerNonInputBarActivity", " initIntent called, , {{botData}}:" +botData);
    }

    /**
     * Repeated calls have no effect, because the reference is cleared after the first dismiss.
     */
    public final void dismissPermissionInfoDialog() {
        if (permissionInfoDialog != null) {
            permissionInfoDialog.dismiss();
            permissionInfoDialog = null;
        }
    }

    public final void requestCameraPermission() {
        String[] cameraPermissions = new String[] {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, cameraPermissions)) {
            String permissionTitle = getString(com.torrator.qingyan.call.R.string.request_camera_permission_title);
            String permissionHint = "请授权相机权限，以便使用" + cameraPermissionHint + "功能";
            permissionInfoDialog = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), permissionTitle, permissionHint, "tag_custom_camera_permission_info");
            // Request code 1002 must match @AfterPermissionGranted(1002) on realOpenCustomCamera and
            // the check in onPermissionsDenied.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1002, cameraPermissions).setRationale(permissionHint).setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
        } else {
            realOpenCustomCamera();
        }
    }

    /**
     * EasyPermissions calls this method again once every permission for request 1002 is granted,
     * so it takes no arguments and reads the fields that openCustomCamera stored.
     */
    @AfterPermissionGranted(1002)
    private void realOpenCustomCamera() {
        if (!CameraUtil.isCameraAvailable()) {
            ToastUtils.showToastAsync("该设备无摄像头，不能调起相机");
            return;
        }

        // monitorSource is empty unless some other code sets it, so this fixed fallback id is
        // normally the one passed to the camera.
        String resolvedMonitorSource = TextUtils.isEmpty(monitorSource)
                ? "65940acff94777010aa6b796"
                : monitorSource;
        Intent intent;
        // Four eduSource values each select a dedicated multi-page CameraMode; every other value,
        // including empty, uses the plain capture intent from buildPurityIntent.
        if (TextUtils.equals(eduSource, "homework_judgement")) {
            intent = CameraIntentFactory.INSTANCE.createIntentForMode(this, assistantId,
                    resolvedMonitorSource, this.eduSource, this.scanType,
                    this.scanResultType, cameraPermissionHint,
                    CameraMode.CorrectHomeworkMultiPageMode.INSTANCE, cameraTitle, cameraCenterMessage);
        } else if (TextUtils.equals(eduSource, "answer_sheet")) {
            intent = CameraIntentFactory.INSTANCE.createIntentForMode(this, assistantId,
                    resolvedMonitorSource, this.eduSource, this.scanType,
                    this.scanResultType, cameraPermissionHint,
                    CameraMode.CorrectAnswerSheetPageMode.INSTANCE, cameraTitle, cameraCenterMessage);
        } else if (TextUtils.equals(eduSource, "homework_errorbookQuestionInput")) {
            intent = CameraIntentFactory.INSTANCE.createIntentForMode(this, assistantId,
                    resolvedMonitorSource, this.eduSource, this.scanType,
                    this.scanResultType, cameraPermissionHint,
                    CameraMode.WrongQuestionBookMultiPageMode.INSTANCE, cameraTitle, cameraCenterMessage);
        } else if (TextUtils.equals(eduSource, "question_group_homework")) {
            intent = CameraIntentFactory.INSTANCE.createIntentForMode(this, assistantId,
                    resolvedMonitorSource, this.eduSource, this.scanType,
                    this.scanResultType, cameraPermissionHint,
                    CameraMode.PhotoTakingTopicGroupAssignmentPageMode.INSTANCE, cameraTitle, cameraCenterMessage);
        } else {
            intent = CameraIntentFactory.INSTANCE.buildPurityIntent(this, assistantId,
                    resolvedMonitorSource, this.eduSource, this.cameraPermissionHint, this.cameraTitle, this.cameraCenterMessage);
        }

        // The result arrives in onCameraResult through the launcher registered in onCreate.
        cameraLauncher.launch(intent);
    }

    /**
     * Receives the value returned by each evaluated script and discards it.
     */
    public static void onJavascriptResult(String s) { }

    /**
     * Posts to the main thread, because WebView calls must run on its own thread and callers such
     * as camera and network callbacks may not be on it.
     */
    public final void callJS(String method, String param) {
        MainThreadRunner runner = new MainThreadRunner(() -> runJavascript(method, param));
        runner.post();
    }

    private void runJavascript(String method, String param) {
        evaluateJavascript(method, param);
    }

    /**
     * Builds and runs ChatglmOpenNativeBridge.calljs(method, payload), with the payload
     * URL-encoded; the method name is inserted unencoded. Nothing is sent if the method name is
     * empty or the WebView is not ready.
     */
    public final void evaluateJavascript(String webview, String args) {
        if (TextUtils.isEmpty(webview)) return;
        Analytics.getInstance().trackEvent("pf", "jsb", webview, "");
        try {
            // URLEncoder turns spaces into '+', so those are rewritten to %20. Single quotes
            // become %27, so the payload cannot end the quoted JavaScript string. For example,
            // {"a":"b c"} becomes %7B%22a%22%3A%22b%20c%22%7D. If encoding throws, the raw args
            // are used.
            args = URLEncoder.encode(args, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception ex) {
            Logger2.error("ChatPagerNonInputBarActivity failed to evaluateJavascript, because occur e:" + ex);
        }
        String execJs = "javascript:ChatglmOpenNativeBridge.calljs('" + webview + "', '" + args + "')";
        Logger2.debug("ChatPagerNonInputBarActivity" + webview + "callJs: " + execJs);
        AMWebview webView = this.webView;
        if (webView == null) return;
        WebView realWebView = webView.getWebView();
        if (realWebView == null) return;
        realWebView.evaluateJavascript(execJs, value -> onJavascriptResult(value));
    }

    /**
     * js回调native
     *
     * @param webview JS方法名称
     * @param args    JS传递的参数
     */
    @JavascriptInterface
    public void callNative(String webview, String args) {
        // Runs on the WebView's bridge thread rather than the UI thread, so the work below is
        // posted with runOnUiThread.
        Logger2.info("ChatPagerNonInputBarActivity", "jsBridgeParma... " + webview + ", " + args);
        Analytics.getInstance().trackEvent("pf", "jsb", webview, assistantId);
        Logger2.debug("ChatPagerNonInputBarActivity" + "jsCall" + "Native: " + webview);
        if (!TextUtils.isEmpty(args)) Logger2.debug("ChatPagerNonInputBarActivity" + "jsCall" + "Native param: " + args);
        if (TextUtils.isEmpty(webview)) return;
        final String action = webview;
        final String param = args;
        // Every non-empty action goes first to the shared NativeCallUtil dispatcher and then, as a
        // second posted task, to the local dispatchNativeCall; both run in that order on the UI
        // thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                NativeCallUtil.dispatchNativeCall(action , param, ChatPagerNonInputBarActivity.this, webView.getWebView(), new ShareUtil.ShareListener() {
                    @Override
                    public void onReady() {
                        // The share listener adds itself to ListenerRegistry when the share is
                        // ready; its other callbacks do nothing.
                        ListenerRegistry.addListener(this);
                    }

                    @Override
                    public void onShareSuccess() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String requestId, String message) {

                    }
                });
            }
        });

        this.runOnUiThread(new Runnable() {
            public void run() {
                dispatchNativeCall(action, param);
            }
        });
    }

    /**
     * Handles only the four actions this screen adds; any other action is ignored here.
     */
    public final void dispatchNativeCall(String action, String param) {
        if (TextUtils.equals(action, "open_custom_camera")) {
            openCustomCamera(param);
        } else if (TextUtils.equals(action, "web_base_open_full_screen_web")) {
            openFullScreenWeb(param);
        } else if (TextUtils.equals(action, "show_status_bar_mask")) {
            showStatusBarMask(param);
        }else if (TextUtils.equals(action, "remove_status_bar_mask")) {
            removeStatusBarMask(param);
        }
    }

    /**
     * The parameter is not read; the mask is hidden and the status bar goes back to transparent.
     */
    public final void removeStatusBarMask(String data) {
        titleMaskView.setVisibility(View.GONE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * "color" is required: getString throws when the key is missing, and the catch then leaves the
     * mask unchanged. An empty color falls back to "#7F000000", which is applied to both the
     * status bar and the mask view.
     */
    public final void showStatusBarMask(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String maskColors = jsonObject.getString("color");
            if (TextUtils.isEmpty(maskColors)) maskColors = "#7F000000";
            if (TextUtils.isEmpty(maskColors)) {
                getWindow().setStatusBarColor(Color.parseColor("#78797E"));
                titleMaskView.setBackgroundColor(Color.parseColor("#78797E"));
            } else {
                getWindow().setStatusBarColor(Color.parseColor(maskColors));
                titleMaskView.setBackgroundColor(Color.parseColor(maskColors));
            }
            titleMaskView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Logger2.error("ChatPagerNonInputBarActivity failed to show status bar mask.");
        }
    }

    /**
     * Stores the camera parameters in fields before asking for permission, because
     * realOpenCustomCamera may run later from the permission callback with no arguments. Missing
     * keys give scanType "single", scanResultType "url" and empty strings for the rest.
     */
    public final void openCustomCamera(String param) {
        if (TextUtils.isEmpty(param)) return;
        try {
            JSONObject jsonObject = new JSONObject(param);
            eduSource = jsonObject.optString("edu_source");
            scanType = jsonObject.optString("scanType", "single");
            scanResultType = jsonObject.optString("scanResultType", "url");
            processType = jsonObject.optString("process_type", "");
            cameraTitle = jsonObject.optString("camera_title", "");
            cameraCenterMessage = jsonObject.optString("camera_center_message", "");
            // This mode is set on the shared CameraIntentFactory, not carried in the intent.
            if (TextUtils.equals(eduSource, "question_group_homework")) {
                CameraIntentFactory.INSTANCE.setMode("mode_photo_taking_topic_group_assignment");
            }
            requestCameraPermission();
        } catch (JSONException ex) {
            Logger2.error("ChatPagerNonInputBarActivity", "failed to open_custom_camera", ex);
        }
    }

    /**
     * Opens FullScreenWebViewContainerActivity for the page-supplied "url"; an empty url or
     * invalid JSON is logged and nothing opens. isClose defaults to false, and keyboardChange is
     * passed only when non-empty.
     */
    public final void openFullScreenWeb(String param) {
        try {
            JSONObject data = new JSONObject(param);
            String url = data.optString("url");
            boolean isClose = data.optBoolean("isClose", false);
            String keyboardChange = data.optString("keyboardChange");
            if (TextUtils.isEmpty(url)) {
                Logger2.error("ChatPagerNonInputBarActivity failed to open h5 page, create agent failed.");
                return;
            }
            Intent intent = new Intent(this, FullScreenWebViewContainerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isClose", isClose);
            if (!TextUtils.isEmpty(keyboardChange)) {
                intent.putExtra("keyboardChange", keyboardChange);
            }
            startActivity(intent);
        } catch (JSONException e) {
            Logger2.error("ChatPagerNonInputBarActivity failed to open h5 page, create agent failed.");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Fetches the assistant by the id in botData and merges the response into that same JSON
     * before refreshing the title bar. When the request fails or returns null, the title is still
     * drawn from the unmerged botData. When botData cannot be parsed, no request is made and only
     * a toast is shown.
     */
    public void loadAssistant() {
        try {
            JSONObject botDataObject = new JSONObject(botData);
            assistantId = botDataObject.optString( "assistant_id", "");
            final String prompt = botDataObject.optString("preInputData", "");
            AssistantDataSource.INSTANCE.getAssistant(assistantId, new AMRetrofitCallback() {
                @Override
                public void failed(int code, String hint) {
                    refreshAgentInfo();
                    ToastUtils.showToastAsync(hint);
                }

                @Override
                public void success(Object data) {
                    onAssistantLoaded((Assistant) data);
                }

                public void onAssistantLoaded(Assistant data) {
                    if (data == null) {
                        refreshAgentInfo();
                        return;
                    }
                    String background = data.getBackground();
                    if (!TextUtils.isEmpty(background)) {
                        // Mode 2 is AppCompatDelegate.MODE_NIGHT_YES; night mode is forced
                        // whenever the assistant has a background.
                        getDelegate().setLocalNightMode(2);
                    }
                    try {
                        AssistantTTSConfig ttsConfig = data.ttsConfig();
                        if (ttsConfig != null) botDataObject.put("tts_config", JsonUtils.toJsonWithType(ttsConfig, AssistantTTSConfig.class));
                        botDataObject.put("forum_enabled", data.getForum_enabled());
                        botDataObject.put("background", background);
                        // botData is saved before fillAssistantData, so if that throws,
                        // refreshAgentInfo below still sees the TTS, forum and background fields.
                        botData = botDataObject.toString();
                        fillAssistantData(data, assistantId, botDataObject, prompt);
                    } catch (JSONException e) {
                        refreshAgentInfo();
                    }
                }
            });
        } catch (Exception e) {
            Logger2.error("ChatPagerNonInputBarActivity", "failed to gotoPage, ", e);
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "进入智能体失败！");
        }
    }

    /**
     * Only request 1002 is handled. The dialog either dismisses the explanation dialog or opens
     * the app settings; the camera does not open from here.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 1002) {
            new CustomDialog(this)
                    .build()
                    .reset()
                    .setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便使用" + cameraPermissionHint + "功能")
                    .setNegativeButton("取消", R.color.phone_code_resend, v -> onPermissionDialogCancel(v))
                    .setPositiveButton("去打开", R.color.phone_code_resend,
                    v -> {dismissPermissionInfoDialog();
                        ActionSheet actionSheet = new ActionSheet(this);
                        actionSheet.openAppSettings();
                    })
                    .show();
        }
    }

    private void onPermissionDialogCancel(View v) { dismissPermissionInfoDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dismissPermissionInfoDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Copies the assistant's display fields into botDataObject, saves the result as botData and
     * redraws through refreshAgentInfo. For example, id "42" gives key "assistant_42".
     */
    public final void fillAssistantData(Assistant data, String assistantId, JSONObject botDataObject, String prompt) throws JSONException {
        String key = "assistant_" + assistantId;
        String avatar = data.getAvatar();
        botDataObject.put("avatar", avatar);
        botDataObject.put("key", key);
        botDataObject.put("title", data.getName());
        botDataObject.put("name", data.getName());
        botDataObject.put("user_nickname", data.getUser_nickname());
        botDataObject.put("assistant_info", data.toJSON());
        botDataObject.put("description", data.getDescription());
        botDataObject.put("preInputData", prompt);
        botDataObject.put("forum_enabled", data.getForum_enabled());
        // botFrom and model_version are filled only when absent, so values passed in by the
        // launching screen take priority.
        if (!botDataObject.has("botFrom")) {
            botDataObject.put("botFrom", "index_glms");
        }

        if (!botDataObject.has("model_version")) {
            botDataObject.put("model_version", "GLM-4");
        }
        botData = botDataObject.toString();
        refreshAgentInfo();
    }

    /**
     * Does nothing while botData is empty. Otherwise it rebuilds the agent model, agentKey and the
     * title bar from the same string.
     */
    public final void refreshAgentInfo() {
        if (!TextUtils.isEmpty(botData)) {
            intelligentAgent = IntelligentAgentDataJsonParser.INSTANCE.parseIntelligentAgentData(botData);
            handleHomePagerToBot(botData);
            updateTitleView(botData);
        }
    }

    /**
     * Its only effect is setting agentKey, which becomes empty when the "key" entry is missing.
     */
    public final void handleHomePagerToBot(String param) {
        try {
            JSONObject data = new JSONObject(param);
            Log.d("ChatPagerNonInputBarActivity","lyl" + data.toString());
            Log.d("ChatPagerNonInputBarActivity","lyl" + data.has("chat_mode"));
            agentKey = data.optString("key", "");
        } catch (JSONException e) {
            Logger2.error( "ChatPagerNonInputBarActivity failed to onHandleHomePagerToBot. e:" + e);
        }
    }

    /**
     * The title is preferred over the name: title "" with name "Tutor" shows "Tutor". Glide shows
     * the default avatar while loading and the failure avatar if loading fails, cropped to a
     * circle.
     */
    public void updateTitleView(String param) {
        try {
            JSONObject data = new JSONObject(param);
            String title= data.optString("title", "");
            String name = TextUtils.isEmpty(title) ? data.optString( "name", "") : title;
            titleView.setText(name);
            String avatar = data.optString("avatar", "");
            Glide.with(ChatPagerNonInputBarActivity.this)
                    .load(avatar)
                    .placeholder(R.drawable.icon_title_avatar_default)
                    .error(R.drawable.icon_title_avatar_fail_default)
                    .apply(RequestOptions.circleCropTransform())
                    .into(titleAvatarView);
        } catch (JSONException e) {
            Logger2.error( "ChatPagerNonInputBarActivity failed to onUpdateTitleView. e:" + e);
        }
    }

    /**
     * Starts ChatPagerActivity with a fixed assistant id and the scanned image URL under
     * "send_imgur", tagged with the current eduSource and monitorSource.
     */
    public final void openChatPager(String url, JSONObject data) throws JSONException {
        data.put("assistant_id", "65940acff94777010aa6b796");
        data.put("navigate_from", "native");
        data.put("send_imgur", url);
        data.put("edu_source", eduSource);
        data.put("monitor_source", monitorSource);
        Intent intent = new Intent(this, ChatPagerActivity.class);
        intent.putExtra("bot_key", "from_tool_center_to_bot");
        intent.putExtra("bot_data", data.toString());
        startActivity(intent);
    }

    /**
     * FLAG_TRANSLUCENT_STATUS is added and then cleared, so only FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * remains. setStatusBarColor needs that state to take effect. LAYOUT_FULLSCREEN draws content
     * under the status bar, which is the area titleMaskView covers.
     */
    public final void setupFullscreenShow () {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Shown right after the shortcut request, whether or not it worked. The positive button opens
     * the app settings so the user can grant the shortcut permission, and both buttons close the
     * dialog if it is still showing.
     */
    public void showShortcutDialog() {
        CustomDialog dialog = new CustomDialog(this).build();
        dialog.setTitle("已尝试添加到桌面").setMessage("若添加失败，请开通添加桌面快捷方式权限后重试").setNegativeButton("取消", R.color.gray, new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }).setPositiveButton("去开通", R.color.phone_code_resend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheet(ChatPagerNonInputBarActivity.this).openAppSettings();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

}
