/*
 * Hosts one web page in an AMWebview and acts as the native end of its JavaScript bridge. The page
 * calls callNative with an event name and JSON, internalCallNative routes the event, and replies
 * go back through callJS and evaluateJavascript under event names the page listens for. Launch
 * extras read in parseArguments set back-button behaviour, loading and dark styling, and keyboard
 * resizing. Most handlers start native flows: album or camera pick with UCrop cropping and upload,
 * multi-file upload, a custom education camera, voice call, voice selection, streaming TTS, PDF
 * and video saving, and sharing. These flows share mutable fields (uploadScene, isPhotoUpload,
 * assistantId, eduSource, pendingImageUri), so each request sets them before its launcher result
 * arrives, and permission requests finish through EasyPermissions.
 */
package com.torrator.qingyan;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrator.qingyan.aiimage.AIEditActivity;
import com.torrator.qingyan.bean.CaptureQuestionOutputData;
import com.torrator.qingyan.bean.FilePreviewData;
import com.torrator.qingyan.bean.OnceCaptureOutputData;
import com.torrator.qingyan.bean.OneQuestionOutputData;
import com.torrator.qingyan.bean.haipai.ImageToTextData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.tts.TimbreInfoFrom;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.ucrop.UCrop;
import com.torrator.qingyan.core.widget.ucrop.UcropRatioTypeDataSource;
import com.torrator.qingyan.home.AgentManagerActions;
import com.torrator.qingyan.home.AgentManagerDialogFragment;
import com.torrator.qingyan.home.DocReaderDialogFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.ConfirmDialog;
import com.torrator.qingyan.setting.UserInfoSetActivity;
import com.torrator.qingyan.setting.timbre.TimbreSettingsActivity;
import com.torrator.qingyan.upload.UploadProgressDialog;
import com.torrator.qingyan.VideoPlayActivity;

import app.auth.LoginUtils;
import app.bridge.NativeCallUtil;
import app.camera3.CameraMode;
import app.dialog.CustomDialog;
import dialog.BottomDialog;
import imageaction.ImageActionListener;
import logging.Logger2;
import app.dialog.LoadingDialogManager;
import app.popup.UpgradeVipDialog;
import speech.TtsManagerFactory;
import app.home.BigImagePreviewUtil;
import app.home.ChannelUtils;
import app.home.ImagePathUtil;
import app.home.NetworkUtils;
import app.home.StringUtils;
import app.home.UrlUtils;
import tts.TtsManager;
import tts.TtsStateListener;
import app.upload2.UploadOrchestrator;

import app.util.ActionSheet;
import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppInstallChecker;
import app.util.AppUtils;
import app.util.CameraUtil;
import app.util.ClickThrottle;
import app.util.CollectionUtils;
import app.util.CopyLinkDialog;
import app.util.DarkModeUtils;
import app.util.DownloadUtil;
import app.util.HttpUtils;
import app.util.ImageUtils;
import app.util.JsonUtils;
import app.util.MainHandler;
import app.util.MainThreadRunner;
import app.util.ModelIdMatcher;
import app.util.NotificationHelper;
import app.util.OpenVideoEvent;
import app.util.ReloadVideoEvent;
import app.util.SpecialAgents;
import app.util.ToastUtils;
import app.util.UploadHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import kotlinx.coroutines.Job;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullScreenWebViewContainerActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks  {
    private static final String TAG = "FullScreenWebViewContainerActivity";

    private static final int REQUEST_WRITE_STORAGE_PERMISSIONS = 1000;

    private static final int REQUEST_CAMERA_PERMISSIONS = 1001;

    private static final int REQUEST_VOICE_CAMERA_PERMISSIONS = 1002;

    private static final int REQUEST_DOWNLOAD_VIDEO_PERMISSIONS = 1003;

    private static final int REQUEST_DOWNLOAD_PDF_PERMISSIONS = 1004;

    /**
     * Page address from the launch extra "url". It is logged and loaded once in initView.
     */
    private String url;
    private AMWebview webView;
    private View backView;
    private View landingRootView;
    /**
     * Raw JSON text from the launch extra "params". It is handed to the page only after the page
     * reports jsBridgeReady, and nothing is sent if it is not valid JSON.
     */
    private String params;
    /**
     * Defaults to true when the extra is absent. It is applied to the web view only on Android 10
     * and above, and only when jsBridgeReady arrives.
     */
    private boolean forceDarkAllowed = true;
    /**
     * When true, the web view's loading indicator is hidden and a load error does not reveal the
     * back button.
     */
    private boolean hideLoading = false;
    // 是否显示深色背景
    private boolean showDarkBg = false;

    //代表是否直接退出当前页面
    private boolean isClose;

    /**
     * Agent id shared by several flows. photo_upload, upload_image_pick, open_custom_camera and
     * stream_tts_play set it; the uploads, the custom camera intent, sendImageQuestion and
     * createTtsPlayer read it, so the latest request wins.
     */
    private String assistantId;

    /**
     * Preview opened by preview_image. It is kept so that a successful AI-edit result can close it
     * in onPreviewResult.
     */
    private BigImagePreview imagePreviewer;

    /**
     * Anchor view handed to the previewer's show call.
     */
    private ImageView bigPhotoView;

    //是否是图片上传功能
    private boolean isPhotoUpload = false;

    // 是否监听软键盘的变动改变
    private boolean keyboardChange = false;

    // 相册所需权限
    private String[] pendingPermissions;

    // 上传场景
    private int uploadScene = 0;

    /**
     * Explanation dialog shown next to a system permission prompt. Every permission result and
     * every settings or cancel button clears it through dismissPermissionInfoDialog.
     */
    private PermissionsDescriptionDialogFragment permissionDialog;
    /**
     * Last soft-keyboard height seen by the layout listener, starting at 0, so repeated layout
     * passes with an unchanged height do no work.
     */
    private final int[] keyboardHeightHolder = new int[]{0};

    /**
     * Copy of the TTS item now playing. notifyTtsState compares incoming state updates against it,
     * and stopTts clears it.
     */
    private TTSData currentTtsData;

    /**
     * Image waiting for the crop page. The camera capture or the album pick sets it, onEditResult
     * or handleSelectedImage consumes it, and it is set to null when an image is rejected.
     */
    private Uri pendingImageUri;
    /**
     * Bottom sheet for choosing camera or album. It is inflated on first use and reused
     * afterwards.
     */
    private BottomDialog imagePickDialog;

    /**
     * Permission set checked by capturePhotoImage after request 1001 is granted. takePhoto resets
     * it before each request.
     */
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Shared by the album picker and by UCrop. onCropResult tells them apart by result code:
     * RESULT_OK for a picked image, 99 for a cropped one.
     */
    private ActivityResultLauncher<Intent> cropLauncher;
    /**
     * Receives the system camera result. The file Uri the photo was written to is already in
     * pendingImageUri, returned by CameraUtil.startCapture.
     */
    private ActivityResultLauncher<Intent> captureLauncher;
    /**
     * Opens AIEditActivity from the image previewer; its result goes to onPreviewResult.
     */
    private ActivityResultLauncher<Intent> aiEditLauncher;
    /**
     * Receives the multi-select media picker result for upload_img_video.
     */
    private ActivityResultLauncher<Intent> multiPickLauncher;
    /**
     * Created lazily on the first stream_tts_play and kept afterwards. The assistantId it was
     * built with stays fixed for its lifetime.
     */
    private TtsManager ttsPlayer;

    /**
     * Kept in fields so that downVideoToAlbum can repeat the same download after the storage
     * permission is granted.
     */
    private String videoUrl = "";
    private String videoFileName = "";

    /**
     * PDF request kept for downPDFToStorage and sharePdf across a permission round trip. pdfId is
     * echoed back to the page in export_pdf_finish.
     */
    private String pdfUrl = "";
    private String pdfFileName = "";
    private String pdfId = "";

    /**
     * Shows a blocking "saving" dialog on the platform fragment manager while DownloadUtil saves a
     * video, and dismisses it when the save stops.
     */
    private final DownloadUtil.ProgressListener downloadListener = new DownloadUtil.ProgressListener() {
        @Override
        public void onStart() {
            LoadingDialogManager.getInstance().show(getFragmentManager(), "保存中");
        }

        @Override
        public void onStop() {
            LoadingDialogManager.getInstance().dismiss();
        }
    };

    /**
     * Running multi-upload job. It is cancelled from the progress dialog and reset to null when
     * the whole batch finishes.
     */
    private Job uploadTask;
    private UploadProgressDialog uploadProgressDialog;
    /**
     * Upload limits read by onMultiPicked and startUpload. handleUploadConfig overwrites them, so
     * each call defaults to the previous call's values. 500 MB is 524,288,000 bytes.
     */
    private int maxFileNum = 10;
    private int maxFileSizeMb = 500;

    /**
     * Feature name inserted into the camera permission texts. openCustomCamera sets it for some
     * edu sources and leaves it unchanged for others.
     */
    private String cameraFunctionName = "请授权相机权限，以便拍照上传";

    /**
     * Receives the custom camera result, handled by onCameraResult.
     */
    private ActivityResultLauncher<Intent> customCameraLauncher;

    // 教育场景来源
    private String eduSource = "";
    // 区分入口的来源标识
    private String monitorSource = "";

    /**
     * process_type from open_custom_camera. scanImageToText sends the image URL to the page for
     * "0" and opens a chat otherwise, then resets this field.
     */
    private String processType;

    private String student_name;

    /**
     * Set to "single" and "url" when open_custom_camera omits them; both are forwarded to the
     * camera intent factory.
     */
    private String scanType;

    private String scanResultType;

    // 语音通话相关
    private String callType;            // 通话类型 音频/视频
    private String videoSceneId;        // 视频场景id
    /**
     * Chosen from callType in enterVoiceCall4o: Video only for "video", Audio for anything else,
     * including an empty value.
     */
    private CallMode callMode = CallMode.Audio; // 默认为纯语音。
    /**
     * Its result goes to onVoiceCallResult, which opens a feedback dialog when the call returns a
     * log timestamp.
     */
    private ActivityResultLauncher<Intent> voiceCallLauncher;

    /**
     * Returns a TimbreItem, which is serialized and sent to the page as onVoiceSelected.
     */
    private ActivityResultLauncher<Intent> timbreLauncher;

    // 相机页面标题与中间提示文案
    private String cameraTitle;
    /**
     * Camera title and centre text passed to the camera intent. onCameraResult clears both,
     * whatever the result.
     */
    private String cameraCenterMessage;

    /**
     * Applies the night theme before setContentView so the inflated layout uses it. It then
     * registers the launchers, draws a transparent status bar with light icons over a full-screen
     * layout, and reads the extras before initView loads the page. Every registerForActivityResult
     * call happens here, before the activity starts, as AndroidX requires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果是夜间模式，需要设置为夜间模式的主题
        if (DarkModeUtils.isNightModeActive(this)) {
            setTheme(R.style.NightTheme);
        }

        setContentView(R.layout.activity_full_screen_webview_container);

        landingRootView = findViewById(R.id.ll_landing_rootview);

        // Must run during onCreate, because AndroidX rejects registerForActivityResult once the
        // activity has reached STARTED.
        registerLaunchers();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);

        // Must come before initView, which loads url and reads keyboardChange, hideLoading and
        // showDarkBg.
        parseArguments();

        initView();
        initListener();
    }

    /**
     * Registers with EventBus only while visible. Because onOpenVideoEvent is sticky, an event
     * posted while the page was paused is delivered as soon as this runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters before the base pause so no event arrives while paused, and stops TTS so audio
     * does not go on in the background.
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        stopTts();
        super.onPause();
    }

    /**
     * Loads the page, wires the back button and the optional keyboard resizing, then applies the
     * loading and dark flags. configWebView runs before loadUrl so the bridge object is already
     * attached when the page loads.
     */
    private void initView() {
        bigPhotoView = findViewById(R.id.img_big_photo);
        webView = findViewById(R.id.layout_webview);
        configWebView();
        Logger2.info(
                "FullScreenWebViewContainerActivity before loadUrl, url:" + url + ",  params:" + params + ", mForceDarkAllowed:" + forceDarkAllowed);
        webView.loadUrl(url);
        // The back button only finishes the activity. configWebView's reload listener shows it
        // after a load error.
        backView = findViewById(R.id.rl_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Active only when the extra keyboardChange equals "1". The web view height is then set by
        // hand so the page stays above the soft keyboard.
        if (keyboardChange) {
            View contentView = findViewById(android.R.id.content);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    // 获取窗口可见区域的尺寸
                    contentView.getWindowVisibleDisplayFrame(rect);

                    // 屏幕的高度
                    int screenHeight = contentView.getHeight();
                    // 键盘弹起的高度 = 屏幕底部减去可见区域的底部
                    int keypadHeight = screenHeight - rect.bottom;
                    // Example: a content height of 2400 with a visible bottom of 1400 gives 1000,
                    // above the 15% threshold of 360, so the web view is set to 1400. A difference
                    // of 100 is neither above 360 nor 0, so the height is left unchanged.
                    if (keypadHeight == keyboardHeightHolder[0]) {
                        return;
                    }
                    keyboardHeightHolder[0] = keypadHeight;

                    // 判断键盘是否弹出
                    if (keypadHeight > screenHeight * 0.15) {
                        webView.getWebView().getLayoutParams().height = screenHeight - keypadHeight;
                        webView.getWebView().requestLayout();
                        Logger2.warn(TAG, "onGlobalLayout called, 软键盘弹起, screenHeight:" + screenHeight + ", keypadHeight:" + keypadHeight);
                    } else if (keypadHeight == 0) {
                        // A zero difference means the keyboard has closed, so full height is
                        // restored.
                        webView.getWebView().getLayoutParams().height = screenHeight;
                        webView.getWebView().requestLayout();
                        Logger2.warn(TAG, "onGlobalLayout called, 软键盘收回, screenHeight:" + screenHeight + ", keypadHeight:" + keypadHeight);
                    }
                }
            });
        }

        // Both flags act on the AMWebview wrapper after loadUrl has been called.
        if (hideLoading) {
            webView.hideLoading();
        }
        if (showDarkBg) {
            webView.applyDarkTheme();
        }
    }

    /**
     * Reads the launch extras with defaults: forceDarkAllowed true, the other booleans false.
     * keyboardChange is read as a string and counts only when it is exactly "1". A missing intent
     * shows a toast and finishes the activity.
     */
    private void parseArguments() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToastOnMain(getApplicationContext(), "系统错误，请稍后再试！");
            finish();
            return;
        }
        url = intent.getStringExtra("url");
        params = intent.getStringExtra("params");
        forceDarkAllowed = intent.getBooleanExtra("forceDarkAllowed", true);
        hideLoading = intent.getBooleanExtra("hideLoading", false);
        showDarkBg = intent.getBooleanExtra("showDarkBg", false);
        isClose = intent.getBooleanExtra("isClose", false);
        keyboardChange = TextUtils.equals("1", intent.getStringExtra("keyboardChange"));
    }

    /**
     * Registers the four image-flow launchers. Like registerLaunchers, it is called from onCreate,
     * which keeps registration before the activity starts.
     */
    private void initListener() {
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCropResult(result));
        captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));
        aiEditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPreviewResult(result));
        multiPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onMultiPickResult(result));
    }

    /**
     * Answers jsBridgeReady with webBaseOpenFullScreenWeb. The payload is {"params": parsed
     * params}, or {} when params is empty. Example: params {"a":1} sends {"params":{"a":1}}. If
     * params is not valid JSON, the exception is logged and nothing is sent.
     */
    private void onH5ParamsCallback() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(params)) {
                jsonObject.put("params", new JSONObject(params));
            }
            callJS("webBaseOpenFullScreenWeb", jsonObject.toString());
            Logger2.info(TAG + " onH5ParamsCallback:" + jsonObject.toString());
        } catch (JSONException e) {
            Logger2.error(TAG + " failed to onH5ParamsCallback, e:" + e);
        }
    }

    /**
     * Steps back through the page's history first. With isClose set, or with no history left, back
     * closes the activity instead.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.getWebView() != null && !isClose && webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
    }

    /**
     * Each request code shows its own dialog with a button that opens app settings. The
     * video-download code shows its dialog only when a permission is permanently denied; the other
     * codes show theirs on any denial.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        if (requestCode == REQUEST_WRITE_STORAGE_PERMISSIONS) {
            new CustomDialog(this).build().reset().setTitle("相册权限未开启")
                    .setMessage("请授权相册权限，以便上传图片")
                    .setNegativeButton("取消", R.color.phone_code_resend, v -> dismissPermissionInfoDialog())
                    .setPositiveButton("去打开", R.color.phone_code_resend, v -> {
                        dismissPermissionInfoDialog();
                        new ActionSheet(FullScreenWebViewContainerActivity.this).openAppSettings();
                    })
                    .show();
        } else if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            new CustomDialog(this).build().reset().setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便拍照上传")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onPermissionCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onPermissionSettingsClick)
                    .show();
        } else if (requestCode == REQUEST_VOICE_CAMERA_PERMISSIONS) {
            new CustomDialog(this).build().reset().setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便使用" + cameraFunctionName + "功能")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onCameraPermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, v -> {
                        dismissPermissionInfoDialog();
                        new ActionSheet(FullScreenWebViewContainerActivity.this).openAppSettings();
                    })
                    .show();
        } else if (requestCode == REQUEST_DOWNLOAD_VIDEO_PERMISSIONS && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new CustomDialog(this).build().reset().setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将视频保存至相册")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onStoragePermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, v -> {
                        dismissPermissionInfoDialog();
                        new ActionSheet(FullScreenWebViewContainerActivity.this).openAppSettings();
                    })
                    .show();
        } else if (requestCode == REQUEST_DOWNLOAD_PDF_PERMISSIONS) {
            new CustomDialog(this).build().reset().setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将图片保存至相册")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onPhotoPermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onPhotoPermissionSettings)
                    .show();
        }
    }

    /**
     * Clears the explanation dialog first, then hands the result to EasyPermissions.
     * EasyPermissions calls onPermissionsGranted or onPermissionsDenied and, on a full grant, the
     * method annotated with the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dismissPermissionInfoDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Sticky subscriber on the main thread. The sticky event is removed only when it has a name,
     * so a nameless one stays pending. For the "open_vip_sucess" action with the expected source,
     * the page gets payResultStatus with status "1", and a ReloadVideoEvent is then posted for
     * other subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVideoEvent(OpenVideoEvent event) {
        String action = event.getName();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        if (action.equals("open_vip_sucess") && TextUtils.equals(event.getSource(), "qingying")) {
            JSONObject json = new JSONObject();
            try {
                json.put("goods", "qingying");
                json.put("status", "1");
            } catch (Exception e) {
            }
            callJS("payResultStatus", json.toString());
            new MainHandler().post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ReloadVideoEvent("reload_video_paid", "", ""));
                }
            });
        }
    }

    /**
     * Scene 3 is the camera scene; the bottom sheet substitutes it when the page sent no scene. It
     * turns on the face-confirmation gate, the 300 px short-side rule and the ratio-aware upload
     * in uploadImagePick.
     */
    private boolean isCameraScene() {
        return uploadScene == 3;
    }

    private void configWebView() {

        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
        webView.setOnlyCopy(false);
        webView.setOnReloadListener(new AMWebview.OnReloadListener() {
            @Override
            public void onReload() {
                backView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadError() {
                if (!hideLoading) {
                    backView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Every reply to the page goes through here. MainThreadRunner posts the work because WebView
     * calls must run on the UI thread, which lets callers use this from any thread.
     */
    private void callJS(String event, String jsonStr) {
        new MainThreadRunner(() -> evaluateJavascript(event, jsonStr)).post();
    }

    /**
     * Builds a javascript: URL that calls the page's native-bridge dispatcher with the event name
     * and the payload. An empty event name returns before anything is tracked.
     */
    private void evaluateJavascript(String event, String jsonStr) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Analytics.getInstance().trackEvent("pf", "jsb", event, "");
        // URL-encoding keeps quotes and line breaks in the JSON from breaking the single-quoted
        // script literal, and replacing + makes spaces arrive as %20. Example: {"a":"b c"} becomes
        // %7B%22a%22%3A%22b%20c%22%7D. If encoding throws, the raw text is used.
        try {
            // 参数编码后再拼接到脚本中
            jsonStr = URLEncoder.encode(jsonStr, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.error(TAG + " failed to evaluateJavascript, because occur e:" + e);
        }
        // The event name is inserted without encoding, so it must not contain a single quote.
        String script = "javascript:ChatglmOpenNativeBridge.calljs('" + event + "', '" + jsonStr + "')";
        Logger2.info(TAG + event + "callJs: " + script);
        // If the wrapper or its inner WebView is gone, the call is dropped after being tracked and
        // logged.
        if (webView == null) {
            return;
        }
        WebView view = webView.getWebView();
        if (view == null) {
            return;
        }
        view.evaluateJavascript(script, value -> {
        });
    }

    /**
     * Page scripts call this on a WebView background thread, not the UI thread. Empty events are
     * logged and dropped. Otherwise the current page URL is read on the UI thread, as WebView
     * requires, and the event is dispatched only if UrlUtils.isOwnWebUrl accepts that URL.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void callNative(String event, String jsonStr) {
        Logger2.info(TAG + " jsBridgeParma... " + event + "..." + jsonStr);

        Analytics.getInstance().trackEvent("pf", "jsb", event, "full_screen_webview_container");

        if (TextUtils.isEmpty(event)) {
            Logger2.error(TAG + " callNative called, event:" + event);
            return;
        }

        runOnUiThread(() -> {
            if (UrlUtils.isOwnWebUrl(webView.getWebView().getUrl())) {
                internalCallNative(event, jsonStr);
            }
        });
    }

    /**
     * Runs on the UI thread, posted from callNative, so runOnUiThread runs NativeCallUtil's
     * generic handler at once for every event. The chain below then handles the events this screen
     * owns. An event not in the chain reaches the final else and is logged, even if NativeCallUtil
     * handled it.
     */
    private void internalCallNative(String event, String jsonStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeCallUtil.handleNativeCall(event, jsonStr, FullScreenWebViewContainerActivity.this, webView.getWebView());
            }
        });

        if (TextUtils.equals(event, "photo_upload")) {
            handlePhotoUpload(jsonStr);
        } else if (TextUtils.equals(event, "photo_crop")) {
            handlePhotoCrop(jsonStr);
        } else if (TextUtils.equals(event, "web_base_close")) {
            finish();
        } else if (TextUtils.equals(event, "close_page_and_open_agent_detail")) {
            // All three use the same helper with different flags: this one finishes the page after
            // starting the agent screen, the next keeps the page, and the third reuses an existing
            // chat screen.
            navigateToAgent(event, jsonStr, true, false);
        } else if (TextUtils.equals(event, "homepage_to_detail_bot")) {
            navigateToAgent(event, jsonStr, false, false);
        } else if (TextUtils.equals(event, "navigate_to_agent_clear_top")) {
            navigateToAgent(event, jsonStr, false, true);
        } else if (event.equals("web_base_vibrate")) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
        } else if (TextUtils.equals(event, "jsBridgeReady")) {
            // 设置WebView的深色模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // jsBridgeReady is the handshake. Force-dark is applied and the launch params are
                // sent only after the page says its bridge is ready, so a page that never sends it
                // never receives webBaseOpenFullScreenWeb.
                webView.setForceDarkAllowed(forceDarkAllowed);
            }
            onH5ParamsCallback();
        } else if (TextUtils.equals(event, "open_new_web")) {
            openNewWebNoTitle(jsonStr);
        } else if (TextUtils.equals(event, "openWebviewWithTitle")) {
            openNewWebWithTitle(jsonStr);
        } else if (TextUtils.equals(event, "preview_image")) {
            previewImage(jsonStr);
        } else if (TextUtils.equals(event, "llj_video_fullscreen")) {
            openFullScreenVideo(jsonStr);
        } else if (TextUtils.equals(event, "upload_img_video")) {
            handleUploadConfig(jsonStr);
        } else if (TextUtils.equals(event, "filePreview")) {
            openFilePreview(jsonStr);
        } else if (TextUtils.equals(event, "save_image")) {
            saveImageFromUrl(jsonStr);
        } else if (TextUtils.equals(event, "open_album_share_panel")) {
            openAlbumSharePanel(jsonStr);
        }else if (TextUtils.equals(event, "open_to_video_bot")) {
            openVideoBot(jsonStr);
        } else if (event.equals("web_base_open_full_screen_web")) {
            openFullScreenWeb(jsonStr);
        } else if (event.equals("create_agent_dialog")) {
            CopyLinkDialog.showGuideDialog(this);
        } else if (event.equals("show_captured_image_view")) { // 拍照页面
            showCaptureShare(jsonStr);
        } else if (event.equals("go_update_user_info")) {
            Intent intent = new Intent(this, UserInfoSetActivity.class);
            startActivity(intent);
        } else if (event.equals("home_agent_status_change")) {
            // Only sets a flag on the AppConfig singleton; nothing is sent back to the page.
            AppConfig.getInstance().agentStatusChanged = true;
        } else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            // Opens jump_url with ACTION_VIEW. A missing key gives an empty Uri, and any failure
            // to start an activity is logged.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String url = jsonObject.optString("jump_url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger2.error(TAG + " failed to open to outer browser.");
            }
        } else if (TextUtils.equals(event, "chatglm_log")) {
            // Passes the page's level, tag and message strings to Logger2 unchanged.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String priority = jsonObject.optString("level");
                String tag = jsonObject.optString("tag");
                String msg = jsonObject.optString("msg");
                Logger2.log(priority, tag, msg);
            } catch (Exception e) {
                Logger2.exception(TAG, "failed to print chatglm_log.", e);
            }
        } else if (TextUtils.equals(event, "open_4o")) {
            // callType and videoSceneId are fields. If parsing fails, the call still starts, using
            // the values from an earlier request.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                callType = jsonObject.optString("type");
                videoSceneId = jsonObject.optString("video_scene_id");
            } catch (Exception e) {
                Logger2.exception(TAG, " failed to fetch url", e);
            }

            enterVoiceCall4o();
        } else if (TextUtils.equals(event, "enter_auto_glm")) {
            openAutoGlm(jsonStr);
        } else if (TextUtils.equals(event, "request_notification_permission")) {
            requestNotificationPermission(jsonStr);
        } else if (TextUtils.equals(event, "spring_activity_share")) {
            shareSpringActivity(jsonStr);
        } else if (TextUtils.equals(event, "copy_to_clipboard")) {
            copyToClipboard(jsonStr);
        } else if (event.equals("user_not_login")) {
            // Opens login only when the network is up; otherwise a toast says the network is
            // unavailable.
            if (NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                LoginActivity.gotoLoginActivity(this);
            } else {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络异常，请检查网络");
            }
        }else if (event.equals("upload_image_pick")) {
            showUploadImagePicker(jsonStr);
        } else if (TextUtils.equals(event, "show_accelerate_dialog")) {
            // 下拉页激活会员
            try {
                // getString throws when source is missing, and that exception is swallowed, so the
                // page gets no feedback. A present but empty source shows a toast instead.
                JSONObject json = new JSONObject(jsonStr);
                String payFrom = json.getString("source");
                String from = json.optString("from");
                if (!TextUtils.isEmpty(payFrom)) {
                    // Posted to the main looper, so the member activity starts on a later
                    // UI-thread turn.
                    new Handler(Looper.getMainLooper()).post(() -> delayShowVideoPay(payFrom, from));
                } else {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "请透传支付来源");
                }
            } catch (JSONException e) {
            }
        } else if (TextUtils.equals(event, "save_video")) {
            // The name defaults to video_ plus the current milliseconds plus .mp4 when absent.
            // Below Android 10 the storage permissions are requested first, and downVideoToAlbum
            // resumes the download on grant using the fields set here.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                videoUrl = jsonObject.optString("video_url");
                videoFileName = jsonObject.optString("name", "");

                // 如果文件名称为空，需要生成一个时间戳名称
                if (videoFileName.isEmpty()) {
                    videoFileName = "video_" + System.currentTimeMillis() + ".mp4";
                }

                if (hasStoragePermission(this)) {
                    //下载视频
                    DownloadUtil.saveVideoFromUrl(videoUrl, videoFileName, downloadListener);
                } else {
                    // 请求写入外部存储权限
                    String[] perms = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // On this path the explanation dialog is shown on every request;
                    // onRequestPermissionsResult clears it.
                    permissionDialog = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                    EasyPermissions.requestPermissions(
                            new PermissionRequest.Builder(this, REQUEST_DOWNLOAD_VIDEO_PERMISSIONS, perms)
                                    .setRationale("请授权相册权限，以便将视频保存至相册")
                                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                                    .build());
                }
            } catch (Exception e) {
                Logger2.error(TAG + " failed to save video, e:" + e.getMessage());
            }
        } else if (event.equals("guide_to_open_vip")) {
            //引导开会员
            guideToOpenVip();
        } else if (event.equals("isInstallApp")) {
            // Replies under the same event name with {"type":…,"value":"1" or "0"}. Only the two
            // type strings checked get a reply; any other type gets none.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String type = jsonObject.optString("type");
                JSONObject responseJsonObject = new JSONObject();
                responseJsonObject.put("type", type);
                if (TextUtils.equals("xiaohs", type)) {
                    // 处理小红书
                    boolean useApp = AppInstallChecker.isXiaohongshuInstalled(AppContext.getInstance().getContext());
                    responseJsonObject.put("value", useApp ? "1" : "0");
                    callJS(event, responseJsonObject.toString());
                } else if (TextUtils.equals("weibo", type)) {
                    // 处理微博
                    boolean useApp = AppInstallChecker.isWeiboInstalled(AppContext.getInstance().getContext());
                    responseJsonObject.put("value", useApp ? "1" : "0");
                    callJS(event, responseJsonObject.toString());
                }
            } catch (JSONException e) {
                Logger2.exception(TAG, "isInstallApp json error", e);
            }
        } else if (event.equals("openAgentCommunityFullWebPage")) {
            // An empty payload is ignored. Otherwise the URL, params, agent id and force-dark flag
            // go to AgentCommunityActivity.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            openNewAgentCommunityPage(jsonStr);
        } else if (event.equals("homepage_to_secondpage")) {
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            // The raw payload is forwarded as bot_data without being parsed.
            Intent intent = new Intent(this, ChatPagerActivity.class);
            intent.putExtra("bot_key", "flag_activity_fission");
            intent.putExtra("bot_data", jsonStr);
            startActivity(intent);
        } else if (event.equals("conversation_detail")) {
            // conversation_id and assistant_id are required: a missing one throws and the event is
            // silently ignored. log_id defaults to an empty string.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String conversationId = jsonObject.getString("conversation_id");
                String assistantId = jsonObject.getString("assistant_id");
                String logId = jsonObject.optString("log_id", "");
                Intent intent = buildConversationIntent(conversationId, assistantId, logId);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else if (TextUtils.equals(event, "export_pdf")) {
            savePdf(jsonStr);
        } else if (TextUtils.equals(event, "stream_tts_play")) {
            // An empty payload is logged and dropped. Each accepted request replaces
            // currentTtsData, so later state callbacks are matched against this item's id.
            if (TextUtils.isEmpty(jsonStr)) {
                Logger2.error(TAG + " failed to handle stream_tts_play");
                return;
            } else {
                Logger2.error("tts_stream stream_tts_play receive voice input: " + jsonStr);
            }
            VoiceCallTtsData voiceCallTtsData = JsonUtils.fromJson(jsonStr, VoiceCallTtsData.class);
            if (voiceCallTtsData == null) {
                return;
            }
            assistantId = voiceCallTtsData.getAssistant_id();
            // The player is created once, with the assistantId from the first request; later
            // requests reuse it.
            if (ttsPlayer == null) {
                initTtsPlayer();
            }
            TTSData ttsData = new TTSData(voiceCallTtsData.getLogId(), voiceCallTtsData.getPlayResult());
            ttsData.setVoiceCallTtsData(voiceCallTtsData);
            // Cloned, so the stored copy is a separate object from the one handed to the player.
            currentTtsData = ttsData.clone();
            ttsPlayer.play(ttsData, false);
        }else if (TextUtils.equals(event, "goto_select_voice_type")) {
            gotoSelectTimbre(jsonStr);
        } else if (TextUtils.equals(event, "open_custom_camera")) {
            openCustomCamera(jsonStr);
        } else {
            // Also reached by events that only NativeCallUtil handled above.
            Logger2.error(TAG + " internalCallNative else");
        }
    }

    /**
     * With clearTop, the payload goes to ChatPagerActivity with CLEAR_TOP and SINGLE_TOP so an
     * existing instance is brought forward. Otherwise, ids accepted by ModelIdMatcher.isKnownModel
     * open HaiPaiChatPagerActivity, and the rest go through AgentUtils. closePage finishes this
     * page even when the launch failed and was logged.
     */
    private void navigateToAgent(String event, String jsonStr, boolean closePage, boolean clearTop) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (clearTop) {
                Intent intent = new Intent(this, ChatPagerActivity.class);
                intent.putExtra("bot_key", "from_tool_center_to_bot");
                intent.putExtra("bot_data", jsonObject.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                String agentId = jsonObject.optString("assistant_id", "");
                if (ModelIdMatcher.isKnownModel(agentId)) {
                    Intent intent = new Intent(this, HaiPaiChatPagerActivity.class);
                    intent.putExtra("bot_key", "from_tool_center_to_bot");
                    intent.putExtra("bot_data", jsonObject.toString());
                    startActivity(intent);
                } else {
                    AgentUtils.startAgentActivity(this, agentId, jsonObject);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG + " failed to deal event: + " + event + ", e:" + e);
        }
        if (closePage) {
            finish();
        }
    }

    /**
     * 打开自定义相机
     *
     * <p>JS 传入的 JSON 中读取 {@code assistant_id}/{@code assistantId}（后者非空时优先）、
     * {@code scanType}、{@code edu_source}、{@code scanResultType}、{@code monitor_source}、
     * {@code process_type}、{@code student_name}、{@code camera_title}、{@code camera_center_message}。
     *
     * @param param JS 传入的 JSON 字符串，空时记录日志并返回
     */
    private void openCustomCamera(String param) {
        if (TextUtils.isEmpty(param)) {
            Logger2.warn(TAG, " failed to openCustomCamera, param is empty.");
            return;
        }
        // Every field is overwritten on each call and read later by realOpenCustomCamera and
        // onCameraResult. eduSource picks the permission wording and the camera mode: the subject
        // sources only rename the feature, the homework, answer-sheet and error-book sources only
        // set a CameraIntentFactory mode, and the last two sources do both. Unlisted sources leave
        // cameraFunctionName and the mode as they were.
        try {
            JSONObject jsonObject = new JSONObject(param);
            assistantId = jsonObject.optString("assistant_id", "");
            scanType = jsonObject.optString("scanType", "single");
            eduSource = jsonObject.optString("edu_source");

            scanResultType = jsonObject.optString("scanResultType", "url");

            monitorSource = jsonObject.optString("monitor_source", "");
            // The camelCase key wins when it is non-empty. Example:
            // {"assistant_id":"a","assistantId":"b"} yields b, while
            // {"assistant_id":"a","assistantId":""} yields a.
            String newAssistantId = jsonObject.optString("assistantId", "");
            if (!TextUtils.isEmpty(newAssistantId)) {
                assistantId = newAssistantId;
            }
            processType = jsonObject.optString("process_type", "");
            student_name = jsonObject.optString("student_name", "");

            cameraTitle = jsonObject.optString("camera_title", "");
            cameraCenterMessage = jsonObject.optString("camera_center_message", "");

            // 根据来源设置权限说明中的功能名称，并设置相机模式
            if (TextUtils.equals("photo_question", eduSource)) {
                // 拍照解题
                cameraFunctionName = "拍照解题";
            } else if (TextUtils.equals("photo_mistake", eduSource)) {
                // 错题解题
                cameraFunctionName = "错题解析";
            }else if (TextUtils.equals(eduSource, "english_write_req")) {
                // 英语作文
                cameraFunctionName = "英语作文";
            }else if (TextUtils.equals(eduSource, "english_write_content")) {
                // 英语作文
                cameraFunctionName = "英语作文";
            }else if (TextUtils.equals(eduSource, "english_read_req")) {
                //拓展阅读
                cameraFunctionName = "拓展阅读";
            }else if (TextUtils.equals(eduSource, "homework_judgement")){
                // 作业批改拍照多页
                CameraIntentFactory.INSTANCE.setMode("mode_homework_judgement");
            }else if (TextUtils.equals(eduSource, "homework_judgement_by_teacher")){
                // 代老师批改
                CameraIntentFactory.INSTANCE.setMode("mode_homework_judgement_by_teacher");
            }else if (TextUtils.equals(eduSource, "homework_judgement_add")){
                // 作业批改拍照多页增页
                CameraIntentFactory.INSTANCE.setMode("mode_homework_judgement_add");
            }else if (TextUtils.equals(eduSource, "answer_sheet")){
                //答题卡模式
                CameraIntentFactory.INSTANCE.setMode("mode_answer_sheet");
            }else if (TextUtils.equals(eduSource, "homework_errorbookQuestionInput")){
                //出题生成错题本多页模式
                CameraIntentFactory.INSTANCE.setMode("mode_wrong_question_book");
            } else if(TextUtils.equals(eduSource, "mainchat_photo")){
                // These two sources force a single-page scan with a URL result, whatever the page
                // sent.
                scanType = "single";
                scanResultType = "url";
                cameraFunctionName = "拍照解题";
                //拍照解题
                CameraIntentFactory.INSTANCE.setMode("mode_question_multi");
            }else if (TextUtils.equals(eduSource, "judgement_by_photo")){
                scanType = "single";
                scanResultType = "url";
                cameraFunctionName = "作业批改";
                CameraIntentFactory.INSTANCE.setMode("mode_judgement");
            }

            //根据参数设置权限说明弹框的文案
            checkCameraPermissionThenOpen();
        } catch (JSONException e) {
            Logger2.warn(TAG, " failed to openCustomCamera, e:" + e);
        }
    }


    /**
     * Works like save_video: the fields are stored so downPDFToStorage can run again after a
     * grant. When DownloadUtil finishes, sharePdf reports export_pdf_finish and opens the share
     * chooser.
     */
    private void savePdf(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            pdfUrl = jsonObject.optString("fileUrl");
            pdfId = jsonObject.optString("id");
            pdfFileName = jsonObject.optString("fileName", "");
            // 如果文件名称为空，需要生成一个时间戳名称
            if (pdfFileName.isEmpty()) {
                // The generated name has the form pdf_ followed by the current milliseconds and
                // .pdf.
                pdfFileName = "pdf_" + System.currentTimeMillis() + ".pdf";
            }
            if (hasStoragePermission(this)) {
                DownloadUtil.downloadPdf(pdfUrl, pdfFileName, pdfId, (name, uri) -> sharePdf(name, uri));
            } else {
                // 请求写入外部存储权限
                String[] perms = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // The explanation dialog is shown only when EasyPermissions.somePermissionDenied
                // reports false for these permissions. The system request is made either way.
                if (!EasyPermissions.somePermissionDenied(this, perms)) {
                    permissionDialog = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                }
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, REQUEST_DOWNLOAD_PDF_PERMISSIONS, perms)
                                .setRationale("请授权相册权限，以便将图片保存至相册")
                                .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                                .build());
            }
        } catch (Exception e) {
            Logger2.error(TAG + " failed to save pdf, e:" + e.getMessage());
        }
    }

    /**
     * Needs voiceCallLauncher from registerLaunchers. Passes the mode name ("Audio" or "Video")
     * and the scene id to the call screen. Exceptions from the launch are logged.
     */
    private void enterVoiceCall4o() {
        if (TextUtils.equals(callType, "video")) {
            callMode = CallMode.Video;
        } else {
            callMode = CallMode.Audio;
        }

        try {
            if (voiceCallLauncher == null) {
                Logger2.warn(TAG, "failed to enterVoiceCall4o, e:mVoiceCallActivityResultLauncher is null.");
                return;
            }

            // 如果 videoSceneId 传空，代表是纯语音通话
            String id = "";
            if (!TextUtils.isEmpty(videoSceneId)) {
                id = videoSceneId;
            }

            Logger2.info("-----> enterVoiceCall4o launch mSceneId = " + id);
            com.torrator.qingyan.call.MainActivity.launchCall(this, callMode.name(), id, false, voiceCallLauncher);
        } catch (Exception e) {
            Logger2.exception(TAG, "failed to enterVoiceCall4o, e:", e);
        }
    }

    /**
     * First tries an explicit component in another installed package. If starting it throws, for
     * instance because that package is absent, the page's url, or a built-in default when url is
     * empty, is opened in an external viewer. url is used only on that fallback path.
     */
    private void openAutoGlm(String jsonStr) {
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            url = jsonObject.optString("url");
        } catch (Exception e) {
            Logger2.exception(TAG, " failed to fetch url", e);
            url = "";
        }

        try {
            Intent intent = new Intent();
            // 构建目标组件
            ComponentName componentName = new ComponentName("com.zhipu.agent", "com.example.aiagent.login.splash.SplashActivity");
            intent.setComponent(componentName);
            intent.putExtra("channel", "chatglm");
            startActivity(intent);
        } catch (Exception e) {
            try {
                // 如果跳转不过去，跳转使用系统浏览器
                final String defaultUrl = "https://agent.example/?channel=chatglm";
                final Intent action = new Intent(Intent.ACTION_VIEW);
                action.setData(Uri.parse(TextUtils.isEmpty(url) ? defaultUrl : url));
                startActivity(action);
            } catch (Exception e1) {
                Logger2.exception(TAG, " failed to start system browser", e1);
            }
        }
    }

    /**
     * Packs the ids into bot_data JSON with navigate_from "native", under the bot_key that opens a
     * history record.
     */
    private Intent buildConversationIntent(String conversationId, String assistantId, String logId) throws JSONException {
        Intent intent = new Intent(this, ChatPagerActivity.class);
        intent.putExtra("bot_key", "history_record_to_bot_details");
        JSONObject params = new JSONObject();
        params.put("id", conversationId);
        params.put("assistant_id", assistantId);
        params.put("log_id", logId);
        params.put("navigate_from", "native");
        intent.putExtra("bot_data", params.toString());
        return intent;
    }

    /**
     * url is required: getString throws and the failure is logged. backColor, canback and
     * isHideBack are optional. Nothing opens when StringUtils.isEmptyFlag rejects the URL or
     * ClickThrottle reports a repeated tap.
     */
    private void openNewWebNoTitle(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String landingPageUrl = jsonObj.getString("url");
            String backColor = jsonObj.has("backColor") ? jsonObj.getString("backColor") : "";
            boolean canBack = jsonObj.has("canback") ? jsonObj.getBoolean("canback") : false;
            boolean isHideBack = false;
            if (jsonObj.has("isHideBack")) {
                isHideBack = jsonObj.getBoolean("isHideBack");
            }
            if (StringUtils.isEmptyFlag(landingPageUrl) || ClickThrottle.isThrottled()) {
                return;
            }
            gotoLandActivity(landingPageUrl, backColor, canBack, isHideBack);
        } catch (JSONException e) {
            Logger2.error(TAG + " failed to openNewWebNoTitle, e:" + e);
        }
    }

    /**
     * When an invite code is set, it is appended as a code query parameter; for example, a URL
     * with query a=1 gains &code= and the code. LandingPageActivity receives the URL, the colour
     * and both back flags.
     */
    private void gotoLandActivity(String landingPageUrl, String backColor, boolean canBack, boolean hideBack) {
        if (!TextUtils.isEmpty(AppConfig.inviteCode)) {
            Uri.Builder builder = Uri.parse(landingPageUrl).buildUpon();
            builder.appendQueryParameter("code", AppConfig.inviteCode);
            landingPageUrl = builder.build().toString();
        }
        Intent intent = new Intent(this, LandingPageActivity.class);
        intent.putExtra("url", landingPageUrl);
        intent.putExtra("backColor", backColor);
        intent.putExtra("canBack", canBack);
        intent.putExtra("hideBack", hideBack);
        startActivity(intent);
    }

    /**
     * Same checks as openNewWebNoTitle. A missing title is passed as null, and isdelback is the
     * inverse of canback, so canback false opens the page with isdelback true.
     */
    private void openNewWebWithTitle(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String landingPageUrl = jsonObj.getString("url");
            String title = jsonObj.has("title") ? jsonObj.getString("title") : null;
            boolean canBack = jsonObj.has("canback") ? jsonObj.getBoolean("canback") : false;
            if (StringUtils.isEmptyFlag(landingPageUrl) || ClickThrottle.isThrottled()) {
                return;
            }
            Intent intent = new Intent(this, CWebviewActivity.class);
            intent.putExtra("url", landingPageUrl);
            intent.putExtra("title", title);
            boolean clearCache = !canBack;
            intent.putExtra("isdelback", clearCache);
            startActivity(intent);
        } catch (JSONException e) {
            Logger2.error(TAG + " failed to openNewWebWithTitle, e:" + e);
        }
    }


    /**
     * An empty payload or an empty video_url is ignored; otherwise the URL goes to
     * VideoPlayActivity.
     */
    private void openFullScreenVideo(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String videoUrl = jsonObject.optString("video_url");
            if (TextUtils.isEmpty(videoUrl)) {
                return;
            }

            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("param_video_url", videoUrl);
            startActivity(intent);
        } catch (Exception e) {
            Logger2.error(TAG + " failed to handle llj_video_fullscreen, e:" + e.getMessage());
        }
    }


    /**
     * Records the scene and agent, and sets isPhotoUpload true to mark a direct photo upload.
     * gotoEditPage and uploadImg use that flag to tell this flow apart from the bottom-sheet flow
     * with the same scene. The album permission flow then starts.
     */
    private void handlePhotoUpload(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            uploadScene = jsonObject.optInt("scene", 0);
            assistantId = jsonObject.optString("assistantId");
            isPhotoUpload = true;
            uploadPhotoAlbum();
        } catch (Exception e) {
            Logger2.warn(TAG, "failed to parse param " + jsonStr + ",event:PHOTO_UPLOAD  e:" + e);
        }
    }

    /**
     * Crops an image the page already holds. A non-empty url is parsed and passed to gotoEditPage,
     * where a remote image has no local path and its size comes from the imageWidth and
     * imageHeight query parameters.
     */
    private void handlePhotoCrop(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            uploadScene = jsonObject.optInt("scene", 0);
            isPhotoUpload = false;
            String url = jsonObject.optString("url");
            if (!url.isEmpty()) {
                gotoEditPage(Uri.parse(url));
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "failed to parse param " + jsonStr + ",event:PHOTO_CROP  e:" + e);
        }
    }


    /**
     * An empty payload is ignored, and BigImagePreviewUtil.checkLoggedIn decides whether the
     * preview may open.
     */
    private void previewImage(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        if (BigImagePreviewUtil.INSTANCE.checkLoggedIn(this)) {
            parseAndLookBigImage(jsonStr);
        }
    }

    /**
     * assistantId from the payload (empty if absent or unparsable) decides, through SpecialAgents,
     * the from_ai_image flag given to the AI editor. The previewer's callbacks route share,
     * membership purchase, AI edit and video generation to other screens; AI-edit results return
     * through aiEditLauncher to onPreviewResult.
     */
    private void parseAndLookBigImage(String jsonStr) {
        Analytics.getInstance().trackClick("chatbox", "img_click");

        // 记录当前数字人id
        String assistanceId = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            assistanceId = jsonObject.optString("assistantId", "");
        } catch (Exception e) {
            Logger2.exception(TAG, "parseAndLookBigImage failed", e);
        }

        // 查看大图
        final String assistantId = assistanceId;
        imagePreviewer = BigImagePreviewUtil.INSTANCE.createPhotoPreview(this, jsonStr, new ImageActionListener() {
            @Override
            public void onRecreateClick(@Nullable String prompt) {
                // 再来一张
                ImageActionListener.super.onRecreateClick(prompt);
            }

            @Override
            public void onShareClick(@Nullable String imageUri) {
                // 分享
                AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(),"", "16", "bigImage", imageUri);

            }

            @Override
            public void onBuyVipClick() {
                Intent intent = new Intent(FullScreenWebViewContainerActivity.this, ActivateMemberActivity.class);
                intent.putExtra("from", "bigImage");
                intent.putExtra("param_pay_source", "vip_app_image_big_picture");
                startActivity(intent);
            }

            @Override
            public void onClickAIEdit(@Nullable String imageUri) {
                Intent intent = new Intent(FullScreenWebViewContainerActivity.this, AIEditActivity.class);
                intent.putExtra("image_uri", imageUri);
                intent.putExtra("from_ai_image", SpecialAgents.isSpecialAgent(assistantId));
                aiEditLauncher.launch(intent);

            }

            @Override
            public void onClickGenerateVideo(@Nullable String jsonData, @Nullable String prompt) {
                // 跳转图生视频聊天
                BigImagePreviewUtil.INSTANCE.openDrawChat(jsonData, prompt, FullScreenWebViewContainerActivity.this);
            }

            @Override
            public void onDismiss() {
                Map<String, String> params = new HashMap<>();
                params.put("ct", "preview_image_close");
                Analytics.getInstance().trackClickWithParams("detail", params);
            }

        });

        // createPhotoPreview may return null, in which case nothing is shown.
        if (imagePreviewer != null) {
            imagePreviewer.show(bigPhotoView);
        }
    }



    /**
     * Reads the file count and the single-file limit, clamps each to at least 1, stores them as
     * the new defaults and opens the multi-select picker with that count. Example:
     * {"multimedia_file_num":0,"single_file_limit":200} gives 1 file and 200 MB. An unparsable
     * payload keeps the previous values.
     */
    private void handleUploadConfig(String param) {
        // 默认值
        int multimediaFileNum = maxFileNum;
        int singleFileLimitMb = maxFileSizeMb;

        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                multimediaFileNum = json.optInt("multimedia_file_num", multimediaFileNum);
                singleFileLimitMb = json.optInt("single_file_limit", singleFileLimitMb);
                multimediaFileNum = Math.max(1, multimediaFileNum);
                singleFileLimitMb = Math.max(1, singleFileLimitMb);
            } catch (Exception e) {
                Logger2.exception(TAG, "handleUploadImgVideo parse param failed.", e);
            }
        }

        maxFileNum = multimediaFileNum;
        maxFileSizeMb = singleFileLimitMb;

        CameraUtil.pickMedia(multiPickLauncher, multimediaFileNum);
    }

    /**
     * Collects the single result Uri plus every ClipData item, skipping nulls and duplicates. A
     * cancel or an empty selection does nothing. Items beyond maxFileNum are dropped with a toast,
     * and the first ones are kept.
     */
    private void onMultiPicked(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        List<Uri> uris = new ArrayList<>();
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }

        if (uris.isEmpty()) {
            return;
        }

        if (uris.size() > maxFileNum) {
            ToastUtils.showToastAsync(String.format("最多支持%s张，超出部分已过滤", maxFileNum));
            uris = uris.subList(0, maxFileNum);
        }

        // Only video/ types are size-checked here. A single video over the limit cancels the whole
        // batch with a toast. Example: 500 MB is 524,288,000 bytes.
        long maxFileSizeBytes = maxFileSizeMb * 1024L * 1024L;
        for (Uri uri : uris) {
            String type = getContentResolver().getType(uri);
            if (type != null && type.startsWith("video/")) {
                // 获取视频大小
                long fileSize = ImagePathUtil.getStreamSize(getContentResolver(), uri);
                if (fileSize > maxFileSizeBytes) {
                    // 提示超过最大大小
                    ToastUtils.showToastOnMain(this, getString(R.string.upload_file_oversize, maxFileSizeMb));
                    return;
                }
            }
        }

        startUpload(uris);
    }

    /**
     * Shows a progress dialog sized to the batch and starts UploadOrchestrator. Each finished file
     * is reported to the page as upload_img_video_callback, and the final callback closes the
     * dialog, clears the job and shows the tally. Cancel in the dialog cancels the job.
     */
    private void startUpload(List<Uri> uris) {
        int total = uris.size();
        long singleFileMaxSize = maxFileSizeMb * 1024L * 1024L;

        UploadProgressDialog dialog = new UploadProgressDialog();
        dialog.setTotalCount(total);
        dialog.setOnCancelClickListener(() -> releaseUploadTask());
        dialog.show(getSupportFragmentManager(), "upload_img_video_progress");
        uploadProgressDialog = dialog;

        uploadTask = UploadOrchestrator.launchUploads(this, this, uris, singleFileMaxSize, new UploadOrchestrator.UploadCallback() {
            @Override
            public void onUploadResult(String url, String type, String thumbUrl, String fileName, long fileSize) {
                notifyUploadItemCallback(url, type, thumbUrl, fileName, fileSize);
            }

            @Override
            public void onItemFinished(int currentIndex, int total) {
                // currentIndex is shown as the uploaded count.
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.setUploadedCount(currentIndex);
                }
            }

            @Override
            public void onProgress(int successCount, int failCount) {
                // 全部结束，关闭进度对话框并提示结果
                if (uploadProgressDialog != null) {
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state.
                    uploadProgressDialog.dismissAllowingStateLoss();
                    uploadProgressDialog = null;
                }
                uploadTask = null;
                showUploadResult(successCount, failCount);
            }
        });
    }

    /**
     * All succeeded gives the success toast. Any mix gives the partial toast with both counts.
     * Failures alone give the partial toast with 0 successes, and 0 with 0 shows nothing. Example:
     * 3 succeeded and 1 failed gives partial(3, 1).
     */
    private void showUploadResult(int successCount, int failCount) {
        if (failCount <= 0 && successCount > 0) {
            ToastUtils.showToastOnMain(this, getString(R.string.upload_result_all_success));
        } else if (successCount > 0) {
            ToastUtils.showToastOnMain(this, getString(R.string.upload_result_partial, successCount, failCount));
        } else if (failCount > 0) {
            ToastUtils.showToastOnMain(this, getString(R.string.upload_result_partial, 0, failCount));
        }
    }

    /**
     * Cancels the job through UploadOrchestrator and drops both references.
     */
    private void releaseUploadTask() {
        UploadOrchestrator.cancelJob(uploadTask);
        uploadTask = null;
        uploadProgressDialog = null;
    }

    /**
     * One message per uploaded file, carrying its URL, type, thumbnail, name and size in bytes.
     */
    private void notifyUploadItemCallback(String url, String type, String thumbUrl, String fileName, long fileSize) {
        try {
            JSONObject json = new JSONObject();
            json.put("multimedia_file_url", url);
            json.put("type", type);
            json.put("thumb_url", thumbUrl);
            json.put("file_name", fileName);
            json.put("file_size", fileSize);
            callJS("upload_img_video_callback", json.toString());
        } catch (JSONException e) {
            Logger2.exception(TAG, "notifyH5UploadImgVideoItem json error", e);
        }
    }

    // 弹起分享面板
    private void openAlbumSharePanel(String param) {
        // Passes the page's payload to the share panel unchanged, with status "7".
        AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), param, "7", "三方网页");
    }


    /**
     * url is required. params, agent_id and forceDarkAllowed (default true) are optional and
     * become extras for AgentCommunityActivity, started on the UI thread.
     */
    private void openNewAgentCommunityPage(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String targetUrl = jsonObj.optString("url");
            if (TextUtils.isEmpty(targetUrl)) {
                Logger2.error(TAG + " failed to open h5 page.");
                return;
            }
            String paramsJson = jsonObj.optString("params");
            String agentId = jsonObj.optString("agent_id");
            // 获取 forceDarkAllowed 参数，默认值为 true
            boolean isForceDarkAllowed = jsonObj.optBoolean("forceDarkAllowed", true);
            // 使用 runOnUiThread 方法确保跳转页面操作在主线程执行
            runOnUiThread(() -> openAgentCommunity(targetUrl, agentId, paramsJson, isForceDarkAllowed));
        } catch (JSONException e) {
            Logger2.error(TAG + " failed to open h5 pag.");
        }
    }

    private void openAgentCommunity(String targetUrl, String agentId, String paramsJson, boolean isForceDarkAllowed) {
        Intent intent = new Intent(this, AgentCommunityActivity.class);
        intent.putExtra("url", targetUrl);
        intent.putExtra("agent_id", agentId);
        intent.putExtra("params", paramsJson);
        intent.putExtra("forceDarkAllowed", isForceDarkAllowed);
        startActivity(intent);
    }


    /**
     * EasyPermissions runs this after request 1001 (REQUEST_CAMERA_PERMISSIONS) is fully granted;
     * it checks again before opening the camera.
     */
    @AfterPermissionGranted(1001)
    public void capturePhotoImage(){

        if (EasyPermissions.hasPermissions(this, cameraPermissions)) {
            openFaceCamera();
        }
    }

    /**
     * Opens the camera at once when the permission is held. Otherwise it shows the explanation
     * dialog and requests the permission, and capturePhotoImage continues on grant.
     */
    private void takePhoto() {
        cameraPermissions = new String[]{Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, cameraPermissions)) {
            openFaceCamera();
        } else {
            permissionDialog = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), "相机权限使用说明", "请授权相机权限，以便拍照上传", "tag_camera_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CAMERA_PERMISSIONS, cameraPermissions)
                    .setRationale("请授权相机权限，以便拍照上传")
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build());
        }
    }

    /**
     * Wires the sheet's camera, album and cancel rows. Each handler also dismisses the sheet.
     */
    private void bindImagePickButtons(View view) {
        view.findViewById(R.id.tv_dialog_photo).setOnClickListener(this::onTakePhotoClick);
        view.findViewById(R.id.tv_dialog_album).setOnClickListener(this::onAlbumClick);
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(this::onImagePickCancelClick);
    }

    /**
     * Opens the share panel for the spring activity and returns early if the panel could not be
     * shown. Saving or sharing the image is reported back through sendSpringShareResult.
     */
    private void showShareDialog(String status, String imgUrl) {
        AgentManagerDialogFragment fragment = AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), "", status, "spring", imgUrl);
        if (fragment == null) {
            return;
        }
        fragment.setOnAgentManagerListener(new AgentManagerDialogFragment.ShareActionListener() {

            @Override
            public void onImageSaveToPhoto(@Nullable String statusType) {
                sendSpringShareResult(status);
            }

            @Override
            public void onImageToChat(@Nullable String statusType) {
                sendSpringShareResult(status);
            }

            @Override
            public void onImageToMoments(@Nullable String statusType) {
                sendSpringShareResult(status);
            }


            @Override
            public void onAddToHomePageSuc(String assistantId) {
                // 添加到首页成功
                AgentManagerActions.setAgentName(this, assistantId);
            }

            @Override
            public void onRemovedFromHomePageSuc(String assistantId) {
                // 删除首页成功
                AgentManagerActions.setAgentTag(this,assistantId);
            }

            @Override
            public void onEditAgent(String assistantId) {
                AgentManagerActions.setAgentIcon(this, assistantId);
            }

            @Override
            public void onDeleteAgent(String assistantId, String assistantName) {
                AgentManagerActions.setAgentStatus(this, assistantId, assistantName);
            }

            @Override
            public void onCreateShortcut(String assistantId, String assistantName, String iconUrl) {
                // 创建快捷方式
                AgentManagerActions.setAgentInfo(this,assistantId, assistantName, iconUrl);
            }

            @Override
            public void onShareSuccess() {
                AgentManagerActions.resetAgent(this);

            }
        });
    }

    /**
     * Sends {"state":"1"} only for status "11"; status "10" sends nothing.
     */
    private void sendSpringShareResult(String status) {
        if (TextUtils.equals(status, "11")) {
            JSONObject json = new JSONObject();
            try {
                json.put("state", "1");
                callJS("spring_activity_share_result", json.toString());
            } catch (JSONException e) {
            }
        }
    }




    /**
     * Runs after request 1000 is fully granted. pendingPermissions holds the set uploadPhotoAlbum
     * chose for this Android version.
     */
    @AfterPermissionGranted(1000)
    public void OpenImageAlbum(){
        if (EasyPermissions.hasPermissions(this, pendingPermissions)) {
            confirmFaceAndPickAlbum();
        }
    }

    /**
     * Opens the album directly unless face confirmation is enabled, the request is the camera
     * scene and the device check in ChannelUtils reports true. In that case a confirmation dialog
     * opens the album on OK, and cancel opens nothing. The picked image returns to onCropResult.
     */
    public void confirmFaceAndPickAlbum() {

        if (!AppConfig.getInstance().isFaceAuthEnabled()) {
            //人脸认证 开关控制=false 未开启，直接执行下一步操作
            CameraUtil.openPhotoAlbum(cropLauncher);
        } else {
            // 场景非法 直接执行下一步
            if (!isCameraScene()) {
                CameraUtil.openPhotoAlbum(cropLauncher);
                return;
            }
            // 非OP机型 直接执行下一步
            boolean bIsInOppo = ChannelUtils.isOppo(AppContext.getInstance().getContext());
            if (!bIsInOppo) {
                CameraUtil.openPhotoAlbum(cropLauncher);
                return;
            }
            //人脸认证 开关控制=true ,,弹框
            ConfirmDialog confirmDialog = new ConfirmDialog(landingRootView.getContext(), this).setTitle(getString(R.string.face_information_use_confirm_title)).setDescription(getString(R.string.face_information_use_confirm_desc)).setOkText(getString(R.string.face_information_use_confirm_ok));
            confirmDialog.setOnClickListener(new ConfirmDialog.Listener() {
                @Override
                public void onOkClick() {
                    // 点击确定，直接执行下一步
                    AppConfig.getInstance().setFaceAuthConfirmed(false);
                    CameraUtil.openPhotoAlbum(cropLauncher);
                }

                @Override
                public void onCancelClick() {
                }
            });
            confirmDialog.show();
        }
    }
    /**
     * 注册语音通话、自定义相机和音色选择的 ActivityResultLauncher。
     */
    private void registerLaunchers() {
        voiceCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onVoiceCallResult(result));
        customCameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));
        // Only a RESULT_OK result carrying a TimbreItem reaches the page; the item is serialized
        // with JsonUtils and sent as onVoiceSelected.
        timbreLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                Intent data = result.getData();
                if (data == null) {
                    return;
                }
                TimbreItem timbreItem = data.getParcelableExtra("param_timbre_item");
                if (timbreItem == null) {
                    return;
                }
                // 返回给jsb
                String json = JsonUtils.toJsonWithType(timbreItem, TimbreItem.class);
                callJS("onVoiceSelected", json);
            }

        });
    }

    /**
     * 语音通话 后续逻辑处理
     */
    private void onVoiceCallResult(ActivityResult result) {
        // Feedback opens only for RESULT_OK with a non-zero param_voice_call_timestamp. The room
        // id may be null.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent data = result.getData();
        if (data == null) {
            return;
        }

        long voiceCallLogTimeStamp = data.getLongExtra("param_voice_call_timestamp", 0);
        String voiceCallRoomId = data.getStringExtra("param_voice_call_room_id");

        if (voiceCallLogTimeStamp == 0) {
            return; // 未找到通话记录
        }

        // 打开通话反馈窗口
        VoiceCallFeedbackDialogFragment.showInManager(getSupportFragmentManager(), voiceCallLogTimeStamp, voiceCallRoomId, "tag_voice_call_feedback_info");

    }

    /**
     * 自定义相机 后续流程处理
     */
    private void onCameraResult(ActivityResult result) {
        // Title and message are cleared for every result, so the next open_custom_camera starts
        // fresh. A cancel tells the page eduCancelTakingPhoto with an empty payload and clears the
        // sources. Null data returns without clearing them.
        cameraTitle = "";
        cameraCenterMessage = "";
        if ( result== null) {
            eduSource = "";
            monitorSource = "";
            return;
        }

        int resultCode = result.getResultCode();
        if (resultCode != Activity.RESULT_OK) { // 返回了上一页，cancelTakingPhoto
            Logger2.info("--- 用户取消拍照 resultCode =" + resultCode);
            callJS("eduCancelTakingPhoto", "");
            eduSource = "";
            monitorSource = "";
            return;
        }

        Intent data = result.getData();
        if (data == null) {
            return;
        }

        // Three result shapes. A Uri is uploaded and then handled by scanImageToText. An
        // ImageToTextData extra goes to the page as scanImageToTextResult. Otherwise the
        // key_output_data JSON is routed by eduSource.
        Uri uri = data.getData();
        if (uri != null) {
            uploadPhotoImage(uri);
        } else {
            ImageToTextData imageToTextData = data.getParcelableExtra("value_image_to_text");
            if (imageToTextData== null) {
                Logger2.warn(TAG, "--- 拍照解题 照片 uri is null!");
                String outData = data.getStringExtra("key_output_data");
                if (!TextUtils.isEmpty(outData)) {
                    try {
                        // The multi-page sources pass the camera's JSON to the page unchanged, as
                        // searchPhoto.
                        if(TextUtils.equals(eduSource, "homework_judgement") || TextUtils.equals(eduSource, "homework_judgement_by_teacher") ||TextUtils.equals(eduSource, "homework_errorbookQuestionInput") || TextUtils.equals(eduSource, "answer_sheet") || TextUtils.equals(eduSource, "homework_judgement_add")){
                            callJS("searchPhoto", outData);
                        } else if (TextUtils.equals(eduSource, "mainchat_photo") || TextUtils.equals(eduSource, "judgement_by_photo")) {
                            // The two single-photo sources send the JSON into chat as a question
                            // prompt.
                            sendImageQuestion(outData, true);
                        } else {
                            // Any other source uses only the first question of the first page;
                            // empty lists send nothing.
                            CaptureQuestionOutputData captureQuestionOutputData = JsonUtils.fromJson(outData, CaptureQuestionOutputData.class);
                            List<OnceCaptureOutputData> onceCaptureOutputDataList = captureQuestionOutputData.getPageImgUrls();
                            if (!onceCaptureOutputDataList.isEmpty()) {
                                // 只取第一页的第一题
                                List<OneQuestionOutputData> oneQuestionOutputDataList = onceCaptureOutputDataList.get(0).getImgUrls();
                                if (!oneQuestionOutputDataList.isEmpty()) {
                                    scanImageToText(oneQuestionOutputDataList.get(0).getQuestionUrl());
                                }
                            }
                        }
                    }catch (Exception e){
                        Logger2.exception(TAG,"",e);
                    }
                }
            } else {
                // text and image_urls are added only when non-empty; edu_source is always
                // included.
                JSONObject jsonObject = new JSONObject();
                String text = imageToTextData.getText();
                List<String> image_urls = imageToTextData.getImage_urls();

                try {
                    if (!TextUtils.isEmpty(text)) {
                        jsonObject.put("text", text);
                    }
                    if (!CollectionUtils.isEmpty(image_urls)) {
                        jsonObject.put("image_urls", new JSONArray(image_urls));
                    }
                    jsonObject.put("edu_source", eduSource);
                    callJS("scanImageToTextResult", jsonObject.toString());
                } catch (JSONException e) {
                    Logger2.exception(TAG, "failed to scanImageToTextResult, ", e);
                }
            }
        }
    }

    /**
     * Uploads the captured photo behind a blocking dialog on the platform fragment manager. A
     * failure shows a retry toast. A success with a non-empty URL goes to scanImageToText, and an
     * empty URL is only logged. The last argument is a fixed id string given to the upload helper.
     */
    private void uploadPhotoImage(Uri uri) {
        if (ActivityChecker.isReleased(this)) {
            Logger2.warn(TAG, " failed to uploadPhotoImage, activity is released.");
            return;
        }
        LoadingDialogManager.getInstance().show(getFragmentManager(), "图片上传中...");
        UploadHelper.uploadFromUri(this, uri, new UploadHelper.UploadCallback() {
            @Override
            public void onFailure(String message, int code) {
                LoadingDialogManager.getInstance().dismiss();
                Logger2.warn(TAG, " failed to uploadPhotoImage, e:" + message);
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "请重新上传图片");
            }

            @Override
            public void onSuccess(String imageUrl, long size) {
                LoadingDialogManager.getInstance().dismiss();
                if (TextUtils.isEmpty(imageUrl)) {
                    Logger2.warn(TAG, " failed to uploadPhotoImage, e: url is empty.");
                    return;
                }
                Logger2.debug(TAG, "--- 照片 上传成功：" + imageUrl);
                scanImageToText(imageUrl);
            }
        }, "68062e0135f36153cfbf0d8b");
    }

    /**
     * isQuestion true puts the text in question_prompt with is_new false; false uses send_prompt
     * with is_new true. The JSON carries a fixed assistant_id, while the activity is started for
     * the assistantId field. Exceptions are swallowed.
     */
    private void sendImageQuestion(String prompt, boolean isQuestion) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("assistant_id", "65940acff94777010aa6b796");
            jsonObject.put("navigate_from", "native");
            if (isQuestion) {
                jsonObject.put("question_prompt", prompt);
                jsonObject.put("is_new", false);
            } else {
                jsonObject.put("send_prompt", prompt);
                jsonObject.put("is_new", true);
            }
            jsonObject.put("edu_source", eduSource);
            jsonObject.put("monitor_source", monitorSource);
            AgentUtils.startAgentActivity(this, assistantId, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * A scene of 0 becomes 3, the camera scene, so a bottom-sheet request without a scene follows
     * the camera-scene rules. A scene sent by the page is kept.
     */
    private void onTakePhotoClick(View view) {
        uploadScene = (uploadScene == 0) ? 3 : uploadScene;
        takePhoto();
        imagePickDialog.dismiss();
    }

    private void onAlbumClick(View view) {
        uploadScene = (uploadScene == 0) ? 3 : uploadScene;
        uploadPhotoAlbum();
        imagePickDialog.dismiss();
    }

    private void onImagePickCancelClick(View view) {
        imagePickDialog.dismiss();
    }

    /**
     * RESULT_OK is an album pick. Scene 1 goes through handleSelectedImage with the size check;
     * other scenes must pass ImagePathUtil.isImageUri before the crop page. Code 99 carries UCrop
     * output: scene 1 goes through handleSelectedImage without the minimum-size check, scene 3
     * uploads with the crop's ratio type through uploadImagePick, and other scenes upload with
     * uploadImg.
     */
    private void onCropResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }
            pendingImageUri = data.getData();
            if (uploadScene == 1) {
                handleSelectedImage(pendingImageUri, true);
            } else {
                // 检测是否可用
                if (ImagePathUtil.isImageUri(FullScreenWebViewContainerActivity.this, pendingImageUri)) {
                    gotoEditPage(pendingImageUri);
                } else {
                    pendingImageUri = null;
                    ToastUtils.showToastOnMain(FullScreenWebViewContainerActivity.this, "请选择图片");
                }
            }
        } else if (result.getResultCode() == 99) {
            if (data == null) {
                return;
            }
            Uri output = UCrop.getOutput(data);
            if (output == null) {
                return;
            }
            if (uploadScene == 1) {
                pendingImageUri = output;
                handleSelectedImage(pendingImageUri, false);
            } else if (uploadScene == 3) {
                int imageWidth = UCrop.getOutputImageWidth(data);
                int imageHeight = UCrop.getOutputImageHeight(data);
                String ratioType = UCrop.getOutputCropAspectRatioType(data);
                uploadImagePick(ratioType, imageWidth, imageHeight, output);
            } else {
                uploadImg(output);
            }
        }
    }

    /**
     * GIFs are rejected by path suffix. With useCropSizeWarning, a side under 512 is rejected. A
     * ratio above 2 in either direction sends the image to the crop page instead of uploading.
     * Example: 1200×500 gives 2.4, so it is cropped first; 600×400 gives 1.5 and is uploaded
     * directly.
     */
    private void handleSelectedImage(Uri uri, boolean useCropSizeWarning) {
        String path = ImagePathUtil.getPathFromUri(this, uri);
        int minLength = 512;

        if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
            // gif文件目前不支持裁剪和编辑
            ToastUtils.showToastOnMain(this, "不支持该格式文件，请尝试其他格式");
            pendingImageUri = null;
            return;
        }

        Pair sizePair = ImageUtils.readImageSize(path);
        int width = (Integer) sizePair.first;
        int height = (Integer) sizePair.second;
        if (useCropSizeWarning) {
            if (width < minLength || height < minLength) {
                ToastUtils.showToastResIdAsync(R.string.pic_too_small_tips);
                pendingImageUri = null;
                return;
            }
        }
        double ratioW = width * 1.0f / height;
        double ratioH = height * 1.0f / width;
        if (ratioW > 2 || ratioH > 2) {
            ToastUtils.showToastResIdAsync(R.string.pic_width_height_ratio_illegal);
            gotoEditPage(uri);
            pendingImageUri = null;
            return;
        }
        uploadImg(uri);
    }

    /**
     * After a successful capture, the photo saved at pendingImageUri goes to the crop page. A
     * cancelled capture leaves it unused.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && pendingImageUri != null) {
            gotoEditPage(pendingImageUri);
        }
    }

    /**
     * On RESULT_OK the previewer is closed, and result_info is handed to openChatWithInput.
     */
    private void onPreviewResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (imagePreviewer != null) {
                imagePreviewer.dismiss(true, true);
            }

            Intent data = result.getData();
            if (data != null) {
                String jsonData = data.getStringExtra("result_info");
                BigImagePreviewUtil.INSTANCE.openChatWithInput(this, jsonData);
            }
        }
    }

    /**
     * Passes the launcher result on to onMultiPicked.
     */
    private void onMultiPickResult(ActivityResult result) {
        onMultiPicked(result.getResultCode(), result.getData());
    }

    private void onPermissionCancelClick(View v) {
        dismissPermissionInfoDialog();
    }

    private void onPermissionSettingsClick(View v) {
        dismissPermissionInfoDialog();
        new ActionSheet(this).openAppSettings();
    }

    private void onCameraPermissionCancel(View v) {
        dismissPermissionInfoDialog();
    }

    private void onStoragePermissionCancel(View v) {
        dismissPermissionInfoDialog();
    }

    private void onPhotoPermissionCancel(View v) {
        dismissPermissionInfoDialog();
    }

    private void onPhotoPermissionSettings(View v) {
        dismissPermissionInfoDialog();
        new ActionSheet(this).openAppSettings();
    }

    /**
     * Dialog button replies to the page. Cancel sends status "0"; enable opens the notification
     * settings and then sends status "1".
     */
    private void onNotificationCancel(View v) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "0");
            callJS("onRequestNotificationCallback", json.toString());
        } catch (JSONException e) {
        }
    }

    private void onNotificationEnable(View v) {
        NotificationHelper.openNotificationSettings(this);
        JSONObject json = new JSONObject();
        try {
            json.put("status", "1");
            callJS("onRequestNotificationCallback", json.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Repeats the PDF download after request 1004 is granted, using the fields saved by savePdf.
     */
    @AfterPermissionGranted(REQUEST_DOWNLOAD_PDF_PERMISSIONS)
    public void downPDFToStorage() {
        if (hasStoragePermission(this)) {
            DownloadUtil.downloadPdf(pdfUrl, pdfFileName, pdfId, (name, uri) -> sharePdf(name, uri));
        }
    }

    //下载视频
    @AfterPermissionGranted(REQUEST_DOWNLOAD_VIDEO_PERMISSIONS)
    public void downVideoToAlbum() {
        // Repeats the video save after request 1003 is granted, using the fields saved by
        // save_video.
        if (hasStoragePermission(this)) {
            // 权限已经授予，下载视频
            DownloadUtil.saveVideoFromUrl(videoUrl, videoFileName, downloadListener);
        }
    }




    /**
     * Below Android 10 both storage permissions are needed. From Android 10 on this returns true,
     * so no request is ever made.
     */
    private boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 10 之前需要 READ_EXTERNAL_STORAGE 和 WRITE_EXTERNAL_STORAGE
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            return EasyPermissions.hasPermissions(context, perms);
        }
        return true;
    }

    private void notifyPdfExportFinish(String storagePath, Uri uri) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", pdfId);
            callJS("export_pdf_finish", json.toString());
        } catch (Exception e) {
            Logger2.exception(TAG, "construct export pdf params error", e);
        }
    }

    /**
     * Reports export_pdf_finish with pdfId first, even when no Uri came back. With a Uri it opens
     * a share chooser, typed from pdfUrl's MIME type, that grants the receiver read access, unless
     * the activity is already released.
     */
    private void sharePdf(String path, Uri uri) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", pdfId);
            callJS("export_pdf_finish", json.toString());
            if (uri == null) {
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(DownloadUtil.getMimeType(pdfUrl)); // 设置分享的文件类型
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri); // 系统分享
            // 授予接收方读取该 URI 的权限
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!ActivityChecker.isReleased(this)) {
                startActivity(Intent.createChooser(shareIntent, "分享PDF"));
            }
        } catch (Exception e) {
            Logger2.exception(TAG, "construct export pdf params error", e);
        }
    }

    /**
     * 打开文件预览
     */
    private void openFilePreview(String jsonStr) {
        // Payloads without a url are ignored, and a parse error returns quietly. The preview is
        // posted to the main looper.
        try {
            FilePreviewData filePreviewData = JsonUtils.fromJson(jsonStr, FilePreviewData.class);
            if (filePreviewData == null || TextUtils.isEmpty(filePreviewData.url)) {
                return;
            }
            Logger2.debug(TAG, "docurl: " + filePreviewData.toString());
            new Handler(Looper.getMainLooper()).post(() -> previewFileData(filePreviewData));
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Needs a network connection, and only URLs ending in pdf (in any case) open; anything else
     * gets a toast.
     */
    private void previewFileData(FilePreviewData filePreviewData) {
        if (filePreviewData == null || filePreviewData.url == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToastOnMain(this, "网络不可用");
            return;
        }
        if (!TextUtils.isEmpty(filePreviewData.url) && filePreviewData.url.toLowerCase().endsWith("pdf")) {
            openDocPreview(filePreviewData);
        } else {
            ToastUtils.showToastOnMain(this, "仅支持PDF预览");
        }
    }

    /**
     * 预览文件内容
     */
    private void openDocPreview(FilePreviewData data) {
        if (data == null || data.url == null) return;
        FragmentManager fm = getSupportFragmentManager();
        // 关闭上次预览避免两个弹窗同时显示
        DocReaderDialogFragment lastDialog = (DocReaderDialogFragment) fm.findFragmentByTag("docData");
        if (lastDialog != null) {
            lastDialog.dismiss();
            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction != null) {
                // commitNow removes the old fragment synchronously, so its tag is free before
                // showNow adds the new dialog under the same tag.
                transaction.remove(lastDialog).commitNow();
            }
        }
        // The highlight variant is used when data is non-empty, and receives its page number and
        // data.
        DocReaderDialogFragment docReaderDialog;
        if (TextUtils.isEmpty(data.data)) {
            docReaderDialog = DocReaderDialogFragment.newInstance(data.url, data.fileName, data.fileType);
        } else {
            docReaderDialog = DocReaderDialogFragment.newInstanceWithHighlight(data.url, data.fileName, data.fileType, data.page, data.data);
        }
        docReaderDialog.showNow(fm, "docData");
    }

    //先弹框--是否开启通知权限
    private void requestNotificationPermission(String param) {
        // content falls back to a fixed prompt when missing or unparsable. When
        // checkNotificationPermissionEveryOne returns true, status "1" is sent at once; otherwise
        // the reply comes from its dialog buttons.
        String content = "请开启通知权限";
        try {
            JSONObject jsonObj = new JSONObject(param);
            content = jsonObj.optString("content", "请开启通知权限");
        } catch (Exception e) {
            Logger2.exception(TAG, " failed to requestNotificationPermission ", e);
        }

        boolean enabled = checkNotificationPermissionEveryOne("通知权限未开启", content, this::onNotificationCancel, this::onNotificationEnable);

        if (enabled) {
            // 已经开通了通知权限
            JSONObject json = new JSONObject();
            try {
                json.put("status", "1");
                callJS("onRequestNotificationCallback", json.toString());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * type "0" opens the share panel with status "10" and type "1" with status "11", the only
     * status that reports results. Any other type shows a failure toast.
     */
    private void shareSpringActivity(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.optString("imgUrl");
            String type = jsonObject.optString("type");
            if (TextUtils.equals(type, "0")) {
                showShareDialog("10", url);
            } else if (TextUtils.equals(type, "1")) {
                showShareDialog("11", url);
            } else {
                AppContext appContext = AppContext.getInstance();
                ToastUtils.showToastOnMain(appContext.getContext(), "分享失败");
            }
        } catch (Exception e) {
            Logger2.exception(TAG, " failed to fetch url", e);
        }
    }

    /**
     * Copies value as plain text; toastText is shown only when non-empty.
     */
    private void copyToClipboard(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String value = jsonObject.optString("value");
            String toastText = jsonObject.optString("toastText");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", value);
            clipboard.setPrimaryClip(clip);
            if (!TextUtils.isEmpty(toastText)) {
                ToastUtils.showToastOnMain(this, toastText);
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG + " failed to copyToClipboard ", e);
        }
    }

    /**
     * GIFs are refused by path suffix. The crop writes a JPEG with a timestamped name into a
     * Pictures folder under the external cache, created if missing, with bottom controls hidden
     * and no grid. The result returns to onCropResult as code 99.
     */
    private void gotoEditPage(Uri originUri) {
        String path = ImagePathUtil.getPathFromUri(this, originUri);
        if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
            // gif文件目前不支持裁剪和编辑
            ToastUtils.showToastOnMain(this, "不支持该格式文件，请尝试其他格式");
            return;
        }

        try {
            // ucrop绑定
            File externalCacheDir = new File(getExternalCacheDir(), "Pictures");
            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdir();
            }
            File file = new File(externalCacheDir, System.currentTimeMillis() + "fullScreenCrop.jpg");
            Uri destination = Uri.fromFile(file);
            UCrop.Options options = new UCrop.Options();
            // 状态栏颜色
            options.setStatusBarColor(getResources().getColor(R.color.black));
            // 设置是否隐藏底部容器，默认显示
            options.setHideBottomControls(true);
            // 隐藏掉裁剪图片的边框
            options.setShowCropGrid(false);
            options.setCropFrameColor(Color.TRANSPARENT);
            // Scene 1, the camera scene, and scene 2 without isPhotoUpload get a rectangular crop
            // fitted to the image. Every other case gets a 1:1 crop with a circular dimmed layer.
            if ((uploadScene == 2 && !isPhotoUpload) || uploadScene == 1 || isCameraScene()) {
                options.setCircleDimmedLayer(false);
                // A null path means a remote image, so its size must come from the imageWidth and
                // imageHeight query parameters. A missing or non-numeric value is logged and no
                // crop opens.
                if (path == null) {
                    // 非本地图片，从链接参数读取宽高，限制短边最小300px
                    String imageWidthStr = originUri.getQueryParameter("imageWidth");
                    String imageHeightStr = originUri.getQueryParameter("imageHeight");
                    try {
                        int originImageWidth = Integer.parseInt(imageWidthStr);
                        int originImageHeight = Integer.parseInt(imageHeightStr);
                        if (isCameraScene()) {
                            // In the camera scene the shorter side must be at least 300; for
                            // example, 280×900 is refused.
                            int minLength = originImageWidth < originImageHeight ? originImageWidth : originImageHeight;
                            if (minLength < 300) {
                                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "图片上传失败，图片最短边不得小于300px");
                                return;
                            }
                        }
                        // supportOrigin is true when either ratio exceeds 2. Example: 300×900
                        // gives 3, so true; 800×600 gives false. The crop ratio is the image's own
                        // width and height, with ratio type "0".
                        boolean supportOrigin = !(originImageWidth * 1.0f / originImageHeight <= 2 && originImageHeight * 1.0f / originImageWidth <= 2);
                        UCrop.of(originUri, destination).withOptions(options).withAspectRatioType("0").withUCropwithOriginImageWidthAndHeight(originImageWidth, originImageHeight).withIsSupportOriginUnUsed(supportOrigin).withAspectRatio(originImageWidth, originImageHeight).start(cropLauncher, this);
                    } catch (Exception e) {
                        Logger2.exception(TAG, "internet image parse width or height error", e);
                    }
                } else {
                    Pair size = ImageUtils.readImageSize(path);
                    int originImageWidth = (Integer) size.first;
                    int originImageHeight = (Integer) size.second;
                    // ImageUtils.classifyImage gives the ratio type, and in the camera scene type
                    // "999" is refused with the same 300 px message. UcropRatioTypeDataSource
                    // turns the type into the crop ratio and says whether the original ratio is
                    // allowed.
                    String ratioType = ImageUtils.classifyImage(path);
                    if (isCameraScene() && TextUtils.equals(ratioType, "999")) {
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "图片上传失败，图片最短边不得小于300px");
                        return;
                    }
                    kotlin.Pair aspectRatio = UcropRatioTypeDataSource.INSTANCE.aspectRatioXY(ratioType, originImageWidth, originImageHeight);
                    float x = (Float) aspectRatio.getFirst();
                    float y = (Float) aspectRatio.getSecond();
                    boolean supportOrigin = UcropRatioTypeDataSource.INSTANCE.isSupportOriginUnUsed(ratioType);
                    UCrop.of(originUri, destination).withOptions(options).withAspectRatioType(ratioType).withUCropwithOriginImageWidthAndHeight(originImageWidth, originImageHeight).withIsSupportOriginUnUsed(supportOrigin).withAspectRatio(x, y).start(cropLauncher, this);
                }
            } else {
                options.setCircleDimmedLayer(true);
                UCrop.of(originUri, destination).withOptions(options).withAspectRatio(1, 1).start(cropLauncher, this);
            }
        } catch (Exception e) {
            // Any failure while setting up the crop uploads the original image uncropped.
            e.printStackTrace();
            uploadImg(originUri);
        }
    }

    /**
     * Does nothing when no dialog is showing, and clears the reference, so a second call is a
     * no-op.
     */
    private void dismissPermissionInfoDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Android 13 and above ask for READ_MEDIA_IMAGES; older versions ask for both storage
     * permissions. The set is stored in pendingPermissions for OpenImageAlbum, and when it is
     * already granted the flow goes straight to confirmFaceAndPickAlbum.
     */
    private void uploadPhotoAlbum() {
        String tag;
        String title;

        if (CameraUtil.isAndroid13OrAbove()) {
            // 适配高版本相册
            pendingPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            title = "相册权限使用说明";
            tag = "tag_album_permission_info";
        } else {
            pendingPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            title = "媒体权限使用说明";
            tag = "tag_write_storage_permission_info";
        }

        if (EasyPermissions.hasPermissions(this, pendingPermissions)) {
            confirmFaceAndPickAlbum();
        } else {
            permissionDialog = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), title, "请授权相册权限，以便上传图片", tag);
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_WRITE_STORAGE_PERMISSIONS, pendingPermissions)
                    .setRationale("请授权相册权限，以便上传图片")
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build());
        }
    }

    /**
     * Sets scene and agent for the bottom-sheet flow with isPhotoUpload false. A bad payload is
     * logged and the sheet still opens, keeping the previous scene and agent.
     */
    private void showUploadImagePicker(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            uploadScene = jsonObject.optInt("scene", 0);
            assistantId = jsonObject.optString("assistantId");
            isPhotoUpload = false;
        } catch (Exception e) {
            Logger2.exception(TAG, " failed to parse upload_image_pick", e);
        }

        if (imagePickDialog == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.custom_qingying_upload_image_bottom, null);
            bindImagePickButtons(content);
            imagePickDialog = new BottomDialog(content);
        }
        imagePickDialog.show();
    }

    /**
     * Opens the camera at once when granted. Otherwise it explains using cameraFunctionName and
     * requests with REQUEST_VOICE_CAMERA_PERMISSIONS, whose annotated method,
     * realOpenCustomCamera, runs again on grant.
     */
    private void checkCameraPermissionThenOpen() {
        if (EasyPermissions.hasPermissions(this, new String[]{android.Manifest.permission.CAMERA})) {
            realOpenCustomCamera();
        } else {
            String title = getString(com.torrator.qingyan.call.R.string.request_camera_permission_title);
            String message = "请授权相机权限，以便使用" + cameraFunctionName + "功能";

            permissionDialog = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), title, message, "tag_custom_camera_permission_info");

            EasyPermissions.requestPermissions(new PermissionRequest.Builder(
                    this,
                    REQUEST_VOICE_CAMERA_PERMISSIONS,
                    new String[]{android.Manifest.permission.CAMERA})
                    .setRationale(message)
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build());
        }
    }

    /**
     * 真正打开自定义相机
     */
    @AfterPermissionGranted(REQUEST_VOICE_CAMERA_PERMISSIONS)
    private void realOpenCustomCamera() {
        // Devices without a camera get a toast, and nothing is launched.
        if (!CameraUtil.isCameraAvailable()) {
            ToastUtils.showToastAsync("该设备无摄像头，不能调起相机");
            return;
        }

        // 根据入参，设置 intent 打开相机
        String id = TextUtils.isEmpty(assistantId) ? "65940acff94777010aa6b796" : assistantId;
        // Empty assistantId and monitorSource fall back to a fixed id. The homework, teacher,
        // answer-sheet and error-book modes pass assistantId as it is. The two single-photo
        // sources use the fixed id with source "solving_by_photo", and anything else gets the
        // plain intent with the fallback id. The result goes to onCameraResult.
        String source = !TextUtils.isEmpty(monitorSource) ? monitorSource : "65940acff94777010aa6b796";
        Intent customCameraIntent;
        if (TextUtils.equals(eduSource, "homework_judgement")){
            // 作业批改拍照多页
            customCameraIntent = CameraIntentFactory.INSTANCE.createIntentForMode(
                    this,
                    assistantId,
                    source,
                    eduSource,
                    scanType,
                    scanResultType,
                    cameraFunctionName,
                    CameraMode.CorrectHomeworkMultiPageMode.INSTANCE,
                    cameraTitle, cameraCenterMessage);
        }else if (TextUtils.equals(eduSource, "homework_judgement_by_teacher")){
            // 代老师批改
            customCameraIntent = CameraIntentFactory.INSTANCE.buildStudentNameIntent(
                    this,
                    assistantId,
                    source,
                    eduSource,
                    cameraFunctionName,
                    student_name, cameraTitle, cameraCenterMessage);
        } else if (TextUtils.equals(eduSource, "answer_sheet")){
            //答题卡多页模式
            customCameraIntent = CameraIntentFactory.INSTANCE.createIntentForMode(
                    this,
                    assistantId,
                    source,
                    eduSource,
                    scanType,
                    scanResultType,
                    cameraFunctionName,
                    CameraMode.CorrectAnswerSheetPageMode.INSTANCE, cameraTitle, cameraCenterMessage);
        }  else if (TextUtils.equals(eduSource, "homework_judgement_add")){
            //作业批改多页增页模式
            customCameraIntent = CameraIntentFactory.INSTANCE.createIntentForMode(
                    this,
                    assistantId,
                    source,
                    eduSource,
                    scanType,
                    scanResultType,
                    cameraFunctionName,
                    CameraMode.CorrectHomeworkMultiPageAddMode.INSTANCE, cameraTitle, cameraCenterMessage);
        }else if (TextUtils.equals(eduSource, "homework_errorbookQuestionInput")){
            //出题生成错题本多页模式
            customCameraIntent = CameraIntentFactory.INSTANCE.createIntentForMode(
                    this,
                    assistantId,
                    source,
                    eduSource,
                    scanType,
                    scanResultType,
                    cameraFunctionName,
                    CameraMode.WrongQuestionBookMultiPageMode.INSTANCE, cameraTitle, cameraCenterMessage);
        } else if(TextUtils.equals(eduSource, "mainchat_photo")){
            //拍照解题
            customCameraIntent = CameraIntentFactory.INSTANCE.createIntentForMode(
                    this,
                    "65940acff94777010aa6b796",
                    "solving_by_photo",
                    eduSource,
                    scanType,
                    scanResultType,
                    cameraFunctionName,
                    CameraMode.CommonMode.INSTANCE, cameraTitle, cameraCenterMessage);
        }else if (TextUtils.equals(eduSource, "judgement_by_photo")){
            //作业批改单页模式
            customCameraIntent = CameraIntentFactory.INSTANCE.createIntentForMode(
                    this,
                    "65940acff94777010aa6b796",
                    "solving_by_photo",
                    eduSource,
                    scanType,
                    scanResultType,
                    cameraFunctionName,
                    CameraMode.CommonMode.INSTANCE, cameraTitle, cameraCenterMessage);
        } else {
            customCameraIntent = CameraIntentFactory.INSTANCE.buildPurityIntent(
                    this,
                    id,
                    source,
                    eduSource,
                    cameraFunctionName,
                    cameraTitle, cameraCenterMessage);
        }

        customCameraLauncher.launch(customCameraIntent);
    }

    /**
     * model_voice_id and type from the page become the TimbreInfoFrom sent to
     * TimbreSettingsActivity; the choice returns through timbreLauncher.
     */
    private void gotoSelectTimbre(String param) {
        if (TextUtils.isEmpty(param)) {
            Logger2.warn(TAG, " failed to gotoSelectTimbre, param is empty.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            String id = jsonObject.optString("model_voice_id");
            String type = jsonObject.optString("type");

            Intent intent = buildTimbreIntent(id, type);
            timbreLauncher.launch(intent);
        } catch (JSONException e) {
            Logger2.exception(TAG, "failed to gotoSelectTimbre.", e);
        }
    }

    private Intent buildTimbreIntent(String agentId, String sceneType) {
        TimbreInfoFrom timbreInfoFrom = new TimbreInfoFrom("agent", agentId, sceneType);
        Intent intent = new Intent(this, TimbreSettingsActivity.class);
        intent.putExtra("param_timbre_info_from", timbreInfoFrom);
        return intent;
    }

    /**
     * Called after a camera-scene crop. It sends status start, then uploads with a width and
     * height taken from the ratio type's aspect pair and cast to int, while the success reply
     * reports the cropped image's own width and height. A 401 refreshes the login token, and
     * failures show a toast and send status fail.
     */
    private void uploadImagePick(
            String ratioType, int oldImageWidth, int oldImageHeight, Uri uri
    ) {
        // ucrop剪裁完成回调
        LoadingDialogManager.getInstance().show(getFragmentManager(), "图片上传中...");
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("status", "start");
            callJS("upload_image_pick_callback", callbackData.toString());
        } catch (JSONException e) {
        }
        kotlin.Pair aspectRatio = UcropRatioTypeDataSource.INSTANCE.aspectRatioXY(ratioType, oldImageWidth, oldImageHeight);
        float imageWidth = (Float) aspectRatio.getFirst();
        float imageHeight = (Float) aspectRatio.getSecond();
        // 给图片接口传图片的宽高
        UploadHelper.uploadQingyingImage(new UploadHelper.UploadCallback() {
            @Override
            public void onFailure(String e, int code) {
                Logger2.warn(TAG, "uploadImg onFailure error:" + e);
                if (code == 401) {
                    LoginUtils.refreshToken(null);
                }
                // The server message is shown when there is one; otherwise a generic retry text.
                if (!TextUtils.isEmpty(e)) {
                    ToastUtils.showToastAsync(e);
                } else {
                    ToastUtils.showToastAsync("上传失败，请稍后再试");
                }

                LoadingDialogManager.getInstance().dismiss();
                JSONObject callbackData = new JSONObject();
                try {
                    callbackData.put("status", "fail");
                    callJS("upload_image_pick_callback", callbackData.toString());
                } catch (JSONException e1) {
                }
            }

            @Override
            public void onSuccess(String content, long fileSize) {
                LoadingDialogManager.getInstance().dismiss();
                // 回调的数据给h5，content 形如 {"result":{"source_url":"...","source_id":"..."}}
                if (!TextUtils.isEmpty(content)) {
                    try {
                        // 解析content
                        JSONObject dataObj = new JSONObject(content);
                        JSONObject resultObj = dataObj.getJSONObject("result");
                        String sourceUrl = resultObj.optString("source_url");
                        String sourceId = resultObj.optString("source_id");
                        JSONObject callbackData = new JSONObject();
                        callbackData.put("status", "success");
                        callbackData.put("source_url", sourceUrl);
                        callbackData.put("source_id", sourceId);
                        callbackData.put("width", oldImageWidth);
                        callbackData.put("height", oldImageHeight);

                        callJS("upload_image_pick_callback", callbackData.toString());
                    } catch (JSONException e) {
                    }
                } else {
                    Logger2.warn(TAG, "uploadImg onFailure error: content is empty");
                    ToastUtils.showToastAsync("上传失败，请稍后再试");

                    JSONObject callbackData = new JSONObject();
                    try {
                        callbackData.put("status", "fail");
                        callJS("upload_image_pick_callback", callbackData.toString());
                    } catch (JSONException e1) {
                    }
                }

            }
        }, new File(uri.getPath()), uri.getPath(), (int) imageWidth, (int) imageHeight);
    }

    /**
     * Needs a resolvable local path. Scene 1 compresses and uploads without a loading dialog and
     * replies photoUploadCallback with {"url":…}. Other scenes upload behind a loading dialog,
     * tagged assistant_config_image for scene 2 and user_config_image otherwise. Scene 2 from the
     * bottom sheet replies upload_image_pick_callback with source_url; the rest reply
     * photoUploadCallback. A 401 refreshes the token.
     */
    public void uploadImg(Uri uri) {
        String imgPath = ImagePathUtil.getPathFromUri(this, uri);

        if (TextUtils.isEmpty(imgPath)) {
            ToastUtils.showToastOnMain(this, "找不到原图片");
            return;
        }

        long originFileSize = ImagePathUtil.getStreamSize(getContentResolver(), uri);
        if (uploadScene == 1) {
            // 压缩后上传
            UploadHelper.compressAndUploadChatImage(this, originFileSize, uri, new UploadHelper.UploadCallback() {
                @Override
                public void onFailure(String message, int code) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToastAsync(message);
                    }
                    Logger2.error(TAG + "图片上传失败" + message);

                    if (code == 401) {
                        LoginUtils.refreshToken(null);
                    }
                }

                @Override
                public void onSuccess(String json, long size) {
                    Logger2.info(TAG + "图片上传成" + json);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", json);
                        String params = jsonObject.toString();
                        callJS("photoUploadCallback", params);
                    } catch (JSONException e) {
                        Logger2.error(TAG + " failed to uploadImg, e:" + e.getMessage());
                    }
                }
            }, true, "65a232c082ff90a2ad2f15e2");
        } else {
            String biz_params = (uploadScene == 2) ? "assistant_config_image" : "user_config_image";
            LoadingDialogManager.getInstance().show(getFragmentManager(), "图片上传中...");
            UploadHelper.uploadCompressedImage(this, new UploadHelper.UploadCallback() {
                @Override
                public void onFailure(String message, int code) {
                    Logger2.error(TAG + "图片上传失败" + message);

                    LoadingDialogManager.getInstance().dismiss();

                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToastAsync(message);
                    }

                    if (code == 401) {
                        LoginUtils.refreshToken(null);
                    }
                }

                @Override
                public void onSuccess(String json, long size) {
                    Logger2.info(TAG + "图片上传成" + json);

                    LoadingDialogManager.getInstance().dismiss();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (uploadScene == 2 && !isPhotoUpload) {
                            jsonObject.put("source_url", json);
                            jsonObject.put("status", "success");
                            callJS("upload_image_pick_callback", jsonObject.toString());
                        } else {
                            jsonObject.put("url", json);
                            String params = jsonObject.toString();
                            callJS("photoUploadCallback", params);
                        }
                    } catch (JSONException e) {
                        Logger2.error(TAG + " failed to uploadImg, e:" + e.getMessage());
                    }
                }
            }, new File(uri.getPath()), uri.getPath(), biz_params, assistantId);
        }
    }

    /**
     * 图片上传成功后回传结果或打开图问对话
     */
    private void scanImageToText(String url) {
        // processType "0" sends {"url","edu_source"} to the page; "1" and any other value open a
        // chat with the image. openChatWithImage reads eduSource and monitorSource before they are
        // reset here, so the reset must stay after the branch.
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.equals(processType, "0")) {
                jsonObject.put("url", url);
                jsonObject.put("edu_source", eduSource);
                callJS("scanImageToTextResult", jsonObject.toString());
            } else if (TextUtils.equals(processType, "1")) {
                openChatWithImage(url, jsonObject);
            } else {
                openChatWithImage(url, jsonObject);
            }
            processType = "";
            eduSource = "";
            monitorSource = "";
        } catch (JSONException e) {
            Logger2.exception(TAG, "failed to scanImageToTextResult, ", e);
        }
    }

    /**
     * Sends the image as send_imgur, under a fixed assistant_id, to a new ChatPagerActivity.
     */
    private void openChatWithImage(String url, JSONObject jsonObject) throws JSONException {
        jsonObject.put("assistant_id", "65940acff94777010aa6b796");
        jsonObject.put("navigate_from", "native");
        jsonObject.put("send_imgur", url);
        jsonObject.put("edu_source", eduSource);
        jsonObject.put("monitor_source", monitorSource);

        Intent intent = new Intent(this, ChatPagerActivity.class);
        intent.putExtra("bot_key", "from_tool_center_to_bot");
        intent.putExtra("bot_data", jsonObject.toString());
        startActivity(intent);
    }

    private void delayShowVideoPay(String payFrom, String from) {
        showVideoPayDialogFragment(payFrom, from);
    }

    /**
     * An empty payFrom does nothing; otherwise ActivateMemberActivity is started by class name
     * with the pay source and from extras.
     */
    private void showVideoPayDialogFragment(String payFrom, String from) {
        if (TextUtils.isEmpty(payFrom)) {
            return;
        }

        Intent intentVip = new Intent();
        intentVip.setClassName(this, ActivateMemberActivity.class.getName());
        intentVip.putExtra("param_pay_source", payFrom);
        intentVip.putExtra("from", from);
        startActivity(intentVip);
    }

    //打开大会员引导弹框
    private void guideToOpenVip() {
        // Picks the night or day background to match the current mode before showing the upgrade
        // dialog.
        boolean isNight = DarkModeUtils.isNightModeActive(this);
        int resId = isNight ? com.torrator.qingyan.common.R.drawable.bg_upgrade_vip_qingying_night : com.torrator.qingyan.common.R.drawable.bg_upgrade_vip_qingying;
        UpgradeVipDialog.Companion.show2(this, 2, resId, isNight, R.string.vip_benefits_generate_video);
    }


    /**
     * Every player state is tracked for analytics first, then filtered and forwarded to the page.
     */
    private void initTtsPlayer() {
        ttsPlayer = createTtsPlayer();
        ttsPlayer.registerTTSStateListener(new TtsStateListener() {
            @Override
            public void onStateResult(TTSData ttsData) {
                reportTtsAnalytics(ttsData);
                notifyTtsState(ttsData);
            }
        });
    }

    /**
     * Called from onPause. Once currentTtsData is cleared, the next state update passes every
     * filter in notifyTtsState and is forwarded.
     */
    public void stopTts() {
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
        if (currentTtsData != null) {
            currentTtsData = null;
        }
    }


    /**
     * Drops updates after the activity is released, null updates, updates whose id differs from
     * currentTtsData, and those that isContinuePlaying or isContinueFailed flags against the
     * stored copy. Anything else replaces the stored copy and is forwarded. With no stored copy,
     * every update is forwarded.
     */
    private void notifyTtsState(TTSData ttsData) {
        if (ActivityChecker.isReleased(this)) {
            return;
        }
        Logger2.error("devuser notifyTTSState called. current thread:" + Thread.currentThread().getName()+",data:"+ttsData);

        if (ttsData == null) {
            return;
        }
        //更新播放状态
        if(currentTtsData != null){
            Logger2.info("devusermTTSData id:" + currentTtsData.getId() + ", state:" + currentTtsData.getState());
        }
        Logger2.info("devuser id:" + ttsData.getId() + ", state:" + ttsData.getState());

        if(currentTtsData != null && !TextUtils.equals(ttsData.getId(),currentTtsData.getId())){
            Logger2.error("devuser mTTSData's id:" + currentTtsData.getId()+", data id:"+ttsData.getId());
            return;
        }

        if(currentTtsData != null && currentTtsData.isContinuePlaying(ttsData)){
            Logger2.error("devuser , isContinuePlaying true");
            return;
        }

        if(currentTtsData != null && currentTtsData.isContinueFailed(ttsData)){
            Logger2.error("devuser , isContinueFailed true");
            return;
        }

        currentTtsData = ttsData.clone();
        callbackTtsStream(ttsData);
    }

    /**
     * Sends {id, state as text, platform "js", type} as streamTtsCallback; type comes from the
     * attached VoiceCallTtsData.
     */
    private void callbackTtsStream(TTSData ttsData) {
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("id", ttsData.getId());
            callbackData.put("state", ttsData.getState()+"");
            callbackData.put("platform", "js");
            callbackData.put("type", ttsData.getVoiceCallTtsData().getType());
            Logger2.info("devuser callJS streamTtsCallback called. param: " + callbackData.toString());
            callJS("streamTtsCallback", callbackData.toString());
        } catch (JSONException e) {
            Logger2.error(TAG + " failed to updateTTSViewInGLM4H5, because occur exception:" + e.getMessage());
        }
    }

    /**
     * Reads assistantId as it is when the player is created.
     */
    public TtsManager createTtsPlayer() {
        return TtsManagerFactory.INSTANCE.create(null, assistantId);
    }

    /**
     * Start, pause and resume are tracked as clicks named audio, audio_pause and audio_continue.
     * Completed, failed and any other state are tracked as page entries named audio_done,
     * audio_fail and audio.
     */
    private void reportTtsAnalytics(TTSData ttsData) {
        if (ttsData == null) {
            return;
        }

        String ct = "audio";
        boolean isEnter = true;
        if (!ttsData.isStartPlaying()) {
            if (ttsData.isPause()) {
                // 音频暂停
                ct = "audio_pause";
            } else if (ttsData.isResume()) {
                // 音频恢复播放
                ct = "audio_continue";
            } else {
                isEnter = false;
                if (ttsData.isCompleted()) {
                    // 音频播放完成
                    ct = "audio_done";
                } else if (ttsData.isFailed()) {
                    // 音频播放异常
                    ct = "audio_fail";
                }
            }
        }

        if (isEnter) {
            Analytics.getInstance().trackClick("detail", ct);
        } else {
            Analytics.getInstance().trackPageEnter("detail", ct);
        }
    }

    /**
     * Same gate as confirmFaceAndPickAlbum, but it starts the system camera.
     * CameraUtil.startCapture returns the output Uri, which is kept in pendingImageUri for
     * onEditResult.
     */
    private void openFaceCamera() {

        if (!AppConfig.getInstance().isFaceAuthEnabled()) {
            //人脸认证 开关控制=false 未开启，直接执行下一步操作
            pendingImageUri = CameraUtil.startCapture(FullScreenWebViewContainerActivity.this, captureLauncher);
        } else {
            // 场景非法 直接执行下一步
            if (!isCameraScene()) {
                pendingImageUri = CameraUtil.startCapture(FullScreenWebViewContainerActivity.this, captureLauncher);
                return;
            }
            // 非OP机型 直接执行下一步
            boolean bIsInOppo = ChannelUtils.isOppo(AppContext.getInstance().getContext());
            if (!bIsInOppo) {
                pendingImageUri = CameraUtil.startCapture(FullScreenWebViewContainerActivity.this, captureLauncher);
                return;
            }
            //人脸认证 开关控制=true ,,弹框
            ConfirmDialog confirmDialog = new ConfirmDialog(landingRootView.getContext(), this).setTitle(getString(R.string.face_information_use_confirm_title)).setDescription(getString(R.string.face_information_use_confirm_desc)).setOkText(getString(R.string.face_information_use_confirm_ok));
            confirmDialog.setOnClickListener(new ConfirmDialog.Listener() {
                @Override
                public void onOkClick() {
                    // 点击确定，直接执行下一步
                    AppConfig.getInstance().setFaceAuthConfirmed(false);
                    pendingImageUri = CameraUtil.startCapture(FullScreenWebViewContainerActivity.this, captureLauncher);
                }

                @Override
                public void onCancelClick() {
                }
            });
            confirmDialog.show();
        }
    }

    // 展示弹框
    private void showCaptureShare(String param) {
        // imageUrl and the three share texts go into ShareParams with status "21". Saving to the
        // photo library replies appImageResult with the plain string "1", not JSON.
        if (TextUtils.isEmpty(param)) {
            Logger2.error(TAG + " failed to open AgentManagerDialogFragment, param = null.");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(param);
            String imgUrl = jsonObj.optString("imageUrl");
            String xiaohs = jsonObj.optString("xiaohs");
            String weibo = jsonObj.optString("weibo");
            String more = jsonObj.optString("more");
            ShareParams shareParams = new ShareParams();
            shareParams.setImageUr(imgUrl);
            shareParams.setXiaohsText(xiaohs);
            shareParams.setMoreText(more);
            shareParams.setWeiboText(weibo);
            shareParams.setStatus("21");
            AgentManagerDialogFragment fragment = AgentManagerDialogFragment.showShareFragment(getSupportFragmentManager(), shareParams);
            if (fragment == null) {
                return;
            }
            fragment.setOnAgentManagerListener(new AgentManagerDialogFragment.ShareActionListener() {
                @Override
                public void onImageSaveToPhoto(@Nullable String statusType) {
                    callJS("appImageResult", "1");
                }

                @Override
                public void onImageToChat(@Nullable String statusType) {

                }

                @Override
                public void onImageToMoments(@Nullable String statusType) {

                }


                @Override
                public void onAddToHomePageSuc(String assistantId) {
                    // 添加到首页成功
                    AgentManagerActions.setAgentName(this,assistantId);
                }

                @Override
                public void onRemovedFromHomePageSuc(String assistantId) {
                    // 删除首页成功
                    AgentManagerActions.setAgentTag(this,assistantId);

                }

                @Override
                public void onEditAgent(String assistantId) {
                    AgentManagerActions.setAgentIcon(this, assistantId);
                }

                @Override
                public void onDeleteAgent(String assistantId, String assistantName) {
                    AgentManagerActions.setAgentStatus(this, assistantId, assistantName);
                }

                @Override
                public void onCreateShortcut(String assistantId, String assistantName, String iconUrl) {
                    // 创建快捷方式
                    AgentManagerActions.setAgentInfo(this, assistantId, assistantName, iconUrl);
                }

                @Override
                public void onShareSuccess() {
                    AgentManagerActions.resetAgent(this);
                }
            });
        } catch (JSONException e) {
            Logger2.error(TAG + " failed to open AgentManagerDialogFragment, param = null.");
        }
    }

    // 保存图片
    private void saveImageFromUrl(String param) {
        // DownloadUtil's status string is relayed to the page as appImageResult; a malformed
        // payload replies "0".
        try {
            JSONObject jsonObj = new JSONObject(param);
            String imageUrl = jsonObj.optString("imageUrl");
            DownloadUtil.downloadImage(imageUrl, new DownloadUtil.ImageCallback() {
                @Override
                public void onResult(String status, Uri uri) {
                    callJS("appImageResult", status);
                }
            });
        } catch (JSONException e) {
            callJS("appImageResult", "0");
        }

    }

    // 跳转到视频智能体
    private void openVideoBot(String jsonStr) {
        // Opens the agent screen for a fixed agent id with the page's JSON; parse or launch errors
        // are logged.
        Logger2.error(TAG +" openQingyingPage called.");
        try {
            AgentUtils.startAgentActivity(this, "668d03b2e99d661ed3c32516", new JSONObject(jsonStr));
        } catch (Exception e) {
            Logger2.error(TAG +" failed to open to video bot.");
        }
    }

    /**
     * 打开新的全屏网页
     */
    private void openFullScreenWeb(String param) {
        // Starts another instance of this activity with url, isClose and keyboardChange.
        // keyboardChange is passed only when non-empty, and only "1" turns resizing on. params,
        // forceDarkAllowed, hideLoading and showDarkBg are not passed, so the new page uses their
        // defaults.
        try {
            JSONObject jsonObj = new JSONObject(param);
            String url = jsonObj.optString("url");
            boolean isClose = jsonObj.optBoolean("isClose", false);
            String keyboardChange = jsonObj.optString("keyboardChange");
            if (TextUtils.isEmpty(url)) {
                Logger2.error(TAG + " failed to open h5 page, create agent failed.");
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
            Logger2.error(TAG + " failed to open h5 page, create agent failed.");
        }
    }


}
