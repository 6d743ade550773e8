package com.torrator.qingyan.home;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.camera3.CameraMode;
import com.torrator.qingyan.IntentBuilder;
import com.torrator.qingyan.OpenPageEvent;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.CaptureQuestionOutputData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.PromptOptResponseData;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.haipai.ImageToTextData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.core.widget.VisibilityAwareLinearLayout;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.component.ShareLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import dialog.CommonDialog;
import events.EventCenter;
import io.ChatLeftAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import launcher.ActivityLauncher;
import logging.Logger2;
import app.home.FileSizeFormatter;
import media.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.OnPermissionsGranted;
import result.UnitValue;
import state.PageState;
import app.upload2.ListState;
import app.upload2.UploadFileManager;
import app.util.ActionSheet;
import app.util.ActivityChecker;
import util.Analytics;
import util.AppContext;
import app.util.CameraUtil;
import app.util.CollectionUtils;
import util.ImageDownloader;
import app.util.ImageUtils2;
import app.util.JsonUtils;
import app.util.ModelIdMatcher;
import util.TaskRunner;
import app.util.ToastUtils;
import app.util.WindowUtils;

/**
 * currentMode decides how camera and picker results are routed. The result handlers clear it once
 * a mainchat_photo result is consumed.
 */
public abstract class HomeFragment extends BaseHomeFragment {
    public boolean isKeyboardShown;
    public Handler handler;
    public VisibilityAwareLinearLayout bottomOpArea;
    public Runnable pendingRunnable;
    public View contentMaskView;
    public String pendingQuery;
    public PopupWindow popupWindow;
    public RelativeLayout titleLayout;
    public IntelligentAgent intelligentAgent;
    public boolean agentSwitched;
    public LinearLayout sendLayout;
    public ShareLayout shareLayout;
    public HorizontalRecyclerView suggestionList;
    public ImageView sendButton;
    public TextView hintText;
    public int inputHeight;
    public String imageUrl;
    public String chatMode;
    public BigImagePreview photoPreviewHelper;
    public View bottomDividerView;
    public PromptSlotEditText inputEditText;
    public String inputDraft;
    public BooleanPairListener jsBridgeReadyListener;
    public boolean isInputExpanded;
    public ActivityLauncher loginLauncher;
    public RelativeLayout contentLayout;
    public ChatLeftAdapter chatLeftAdapter;
    public ActivityLauncher uploadFileLauncher;
    public RelativeLayout bottomRelativeLayout;
    public String[] permissions;
    public ActivityLauncher albumLauncher;
    public boolean isImageAttached;
    public boolean isFirstShow;
    public ActivityLauncher voiceCallLauncher;
    public TextView titleText;
    public Uri imageUri;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public boolean isRecording;
    public ListState listState;
    public TextView subtitleText;
    public String referenceKey;
    public boolean isSharing;
    public UploadFileManager uploadFileManager;
    public String imageTitle;
    public boolean isScrolling;
    public RecyclerView recyclerFiles;
    public TextView hintText2;
    public ImageView voiceIcon;
    public TextView actionText2;
    public LinearLayout inputBarLayout;
    public String agentTitle;
    public boolean needScroll;
    public View resultView;
    public String currentMode;
    public String pendingPrompt;
    public View blurView;
    public ActivityLauncher imageEditLauncher;
    public LinearLayout hintContainer;
    public LinearLayout cardLayout;
    public HomeBottomData bottomData;
    public TextView loadingTextView;
    public PromptOptResponseData promptOptData;
    public HorizontalRecyclerView imageSceneRecycler;
    public PhotoRequestFragment photoRequestFragment;
    public RelativeLayout answerPanel;
    public HorizontalRecyclerView fileSceneRecycler;
    public ActivityLauncher cameraLauncher;
    public final int pageType;
    public String pageUrl;
    public String pageTag;
    public boolean isNewSession;
    public boolean isViewCreated;
    public boolean isFirstLoad;
    public String featureName;
    public String entrySource;
    public String sourceName;
    public String chatTitle;
    public String featureKey;
    public float touchDownY;
    public int clickCount;
    public String lastReceivedText;
    public boolean isLoadingMore;
    public List fileList;
    public String chatId;
    public String conversationId;
    public boolean isCallMode;
    public String monitorSource;
    public String assistantId;
    public String promptText;
    public boolean isFileUploading;
    public String sceneName;
    public HashMap paramMap;
    public boolean firstMessageFlag;
    public String lastSentText;
    public CameraMode connectionCallback;
    public boolean hasSentMessage;
    public String sessionTitle;
    public double scrollRatio;
    public boolean isPaused;
    public boolean isEditing;
    public boolean isBottomShown;
    public boolean isVoiceMode;
    public boolean isRefreshing;
    public boolean inputActive;
    public float scrollThreshold;
    public boolean isSessionReset;
    public final String tagName;
    public final String pageName;
    public final String eventPrefix;
    public Uri capturedUri;
    public String shareUrl;
    public String chatPageTitle;
    public String firstRoute;
    public String chatModeCache;
    public boolean hasWelcomeData;
    public String currentChatMode;
    public PageState pageState;
    public Uri pickedUri;

    public interface BooleanPairListener {
        void onResult(boolean first, boolean second);
    }

    private void handleCameraResult(ActivityResult result) {
        // 清空标题等变量
        chatTitle = "";
        featureKey = "";
        int resultCode = result.getResultCode();
        // 如果用户主动取消
        if (resultCode != Activity.RESULT_OK) {
            currentMode = "";
            monitorSource = "agent";
            Logger2.info("--- 用户取消拍照 resultCode =" + resultCode + ", isCanJsbEduCancelTakingPhoto ="
                    + firstMessageFlag);
            dispatchWebEvent("eduCancelTakingPhoto", "");
            return;
        }
        // This is checked only after the cancel branch, so the cancel event still goes out without
        // an activity.
        if (getActivity() == null) {
            return;
        }
        Intent intent = result.getData();
        // An OK result with no intent changes nothing beyond the two fields cleared above.
        if (intent != null) {
            // 有图片数据时走的是自研相机，可能是从相册选的，也可能是拍照得到的
            Uri uri = intent.getData();
            if (uri != null) {
                Logger2.d("HomeFragment ", "--- 自研相机 照片：" + uri.toString());
                // For a home-page photo the conversation is reset before the image is uploaded, so
                // the upload lands in a fresh session with the welcome data and bottom area
                // hidden.
                if (TextUtils.equals(currentMode, "mainchat_photo")) {
                    // 重置对话
                    dispatchWebEvent("addNewSession", "");
                    hasWelcomeData = false;
                    setDisplayMode(true);
                    bottomRelativeLayout.setVisibility(View.GONE);
                }
                imageUri = uri;
                if (!TextUtils.isEmpty(currentMode)) {
                    // Each edu mode logs two events: a page-view show event and a "done" click on
                    // the box-select page. The assistant id is attached to both.
                    if (TextUtils.equals("photo_question", currentMode)) {
                        Map<String, String> data = new HashMap<>();
                        data.put("pds", "拍照解题");
                        data.put("ct", "pie_teach_process_show");
                        data.put("bt", "pv");
                        data.put("asid", assistantId);
                        Analytics.getInstance().trackClickWithParams("", data);

                        Map<String, String> data1 = new HashMap<>();
                        data1.put("ct", "pie_teach_process_click");
                        data1.put("ctvl", "框选页面完成");
                        data1.put("pds", "拍照解题");
                        data1.put("asid", assistantId);
                        Analytics.getInstance().trackClickWithParams("", data1);

                    } else if (TextUtils.equals("photo_mistake", currentMode)) {
                        Map<String, String> data2 = new HashMap<>();
                        data2.put("pds", "错题解析");
                        data2.put("ct", "pie_teach_process_show");
                        data2.put("asid", assistantId);
                        data2.put("bt", "pv");
                        Analytics.getInstance().trackClickWithParams("", data2);

                        Map<String, String> data3 = new HashMap<>();
                        data3.put("ct", "pie_teach_process_click");
                        data3.put("ctvl", "框选页面完成");
                        data3.put("pds", "错题解析");
                        data3.put("asid", assistantId);
                        Analytics.getInstance().trackClickWithParams("", data3);
                    } else if (TextUtils.equals("mainchat_photo", currentMode)) {
                        // 首页拍照返回的图片在下面直接上传
                    }
                }

                // currentMode is cleared only after the analytics above have read it, and before
                // uploadImage runs.
                if (TextUtils.equals("mainchat_photo", currentMode)) {
                    currentMode = "";
                }
                uploadImage(uri, false);
            } else {
                // A Uri means an image to upload. Without one the result is either scan-to-text
                // data in a parcelable extra, or a capture result as a JSON string under
                // key_output_data.
                ImageToTextData scanCustomResult = (ImageToTextData) intent.getParcelableExtra("value_image_to_text");
                if (scanCustomResult == null) {
                    // 拍题结果数据
                    String customResult = intent.getStringExtra("key_output_data");
                    if (TextUtils.isEmpty(customResult)) {
                        Logger2.d("HomeFragment ", "key_output_data is empty");
                    } else {
                        // Any exception from parsing or routing is logged and swallowed. The
                        // searchPhoto event, the currentMode reset and hideSelectPhotoAnimated are
                        // then all skipped.
                        try {
                            CaptureQuestionOutputData data = (CaptureQuestionOutputData) JsonUtils.fromJson(customResult,
                                    CaptureQuestionOutputData.class);
                            // 区分单题解答/单题讲解与框选拍照
                            if (!"single".equals(data.getPhotoType()) && !"single_explain".equals(data.getPhotoType())) {
                                currentChatMode = chatModeCache;
                                showCameraTip();
                            } else if (TextUtils.equals(currentMode, "mainchat_photo")) {
                                currentChatMode = chatPageTitle;
                            } else {
                                currentChatMode = firstRoute;
                                showCameraTip();
                            }
                            // The raw JSON string is forwarded as received, not the parsed object.
                            dispatchWebEvent("searchPhoto", customResult);
                            if (TextUtils.equals(currentMode, "mainchat_photo")) {
                                currentMode = "";
                            }
                            hideSelectPhotoAnimated();
                        } catch (Exception e) {
                            Logger2.e("HomeFragment ", "failed to parse custom camera output, ", e);
                        }
                    }
                } else {
                    // text and image_urls are added only when non-empty. edu_source is always
                    // written, but JSONObject.put drops the key when currentMode is null.
                    JSONObject jsonObject = new JSONObject();
                    String content = scanCustomResult.getText();
                    List<String> image_urls = scanCustomResult.getImage_urls();
                    try {
                        if (!TextUtils.isEmpty(content)) {
                            jsonObject.put("text", content);
                        }
                        if (!CollectionUtils.isEmpty(image_urls)) {
                            jsonObject.put("image_urls", new JSONArray(image_urls));
                        }
                        jsonObject.put("edu_source", currentMode);
                        dispatchWebEvent("scanImageToTextResult", jsonObject.toString());
                    } catch (JSONException e) {
                        Logger2.e("HomeFragment ", "failed to scanImageToTextResult, ", e);
                    }
                }
            }
        }
    }

    /**
     * These static forwarders reach fields and private methods through an explicit fragment
     * argument.
     */
    public static UnitValue callToUnitValue(HomeFragment fragment, Boolean value) {
        return fragment.toUnitValue(value);
    }

    public static String getPendingPrompt(HomeFragment fragment) {
        return fragment.pendingPrompt;
    }

    public static void setTouchDownY(HomeFragment fragment, float y) {
        fragment.touchDownY = y;
    }

    public static void callShowNewsTagsListActivity(HomeFragment fragment) {
        fragment.showNewsTagsListActivity();
    }

    // 该结果无需处理
    public static void ignoreResult(ActivityResult result) {}

    public static boolean getInputActive(HomeFragment fragment) {
        return fragment.inputActive;
    }

    public static void setCapturedUri(HomeFragment fragment, Uri uri) {
        fragment.capturedUri = uri;
    }

    public static void callShowDocDialog(HomeFragment fragment, String text, int code) {
        fragment.showDocDialog(text, code);
    }

    /**
     * 处理选择回来的图片数据
     */
    private void handlePickedImageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                // All three fields are overwritten from the intent, so a missing extra resets an
                // earlier reference key or label to null.
                imageUri = (Uri) intent.getParcelableExtra("image_uri");
                referenceKey = intent.getStringExtra("reference_image_key");
                imageTitle = intent.getStringExtra("reference_image_label");
                Uri uri = imageUri;
                if (uri != null) {
                    // A network Uri is not uploaded; its string becomes imageUrl directly. The
                    // label is shown only in image-edit mode and only when present.
                    if (FileSizeFormatter.isNetworkUri(uri)) {
                        imageUrl = imageUri.toString();
                        if (isImageEditMode() && !TextUtils.isEmpty(imageTitle)) {
                            hintText2.setText(imageTitle);
                        }
                    } else {
                        uploadImage(imageUri, false);
                    }
                } else {
                    // An OK result without image_uri only shows a toast; earlier values have
                    // already been replaced.
                    ToastUtils.showToastOnMain(getActivity(), "请选择图片");
                }
            }
        }
    }

    public static boolean getFirstLoad(HomeFragment fragment) {
        return fragment.isFirstLoad;
    }

    public static void setPageState(HomeFragment fragment, PageState state) {
        fragment.pageState = state;
    }

    public static void callShareImage(HomeFragment fragment, Uri uri, String text) {
        fragment.shareImage(uri, text);
    }

    /**
     * 处理相册选择的图片
     */
    private void handleGalleryImageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            // A non-OK result, a missing intent or an intent without data is ignored silently.
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                // A non-image Uri is rejected with a toast, and imageUri keeps its previous value.
                if (ImageUtils2.isImageUri(getActivity(), uri)) {
                    // With no chat mode the Uri goes to photoRequestFragment, and imageUri is not
                    // updated.
                    if (!TextUtils.isEmpty(chatMode)) {
                        imageUri = uri;
                        // In image-edit mode the image is attached without uploading.
                        if (isImageEditMode()) {
                            attachImage(uri);
                        } else {
                            uploadImage(uri, false);
                        }
                    } else {
                        photoRequestFragment.processImageUri(uri);
                    }
                } else {
                    ToastUtils.showToastOnMain(getActivity(), "请选择图片");
                }
            }
        }
    }

    public static ActivityLauncher getImageEditLauncher(HomeFragment fragment) {
        return fragment.imageEditLauncher;
    }

    public static void setInputHeight(HomeFragment fragment, int height) {
        fragment.inputHeight = height;
    }

    public static void callHandleToolbarClick(HomeFragment fragment) {
        fragment.handleToolbarClick();
    }

    private void refreshInputState() {
        initWebViewListeners();
    }

    public static void dispatchImageEditResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleImageEditResult(result);
    }

    public static Handler getHandler(HomeFragment fragment) {
        return fragment.handler;
    }

    public static void setSourceName(HomeFragment fragment, String name) {
        fragment.sourceName = name;
    }

    public static void callHandleBottomData(HomeFragment fragment, HomeBottomData.BottomData data) {
        fragment.handleBottomData(data);
    }

    private void forwardEvent(String name, String value) {
        dispatchEvent(name, value);
    }

    private void openImageUri(String title, Uri uri) {
        handleUri(uri);
    }

    public static void dispatchNewsTagsResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleNewsTagsResult(result);
    }

    public static RelativeLayout getTitleLayout(HomeFragment fragment) {
        return fragment.titleLayout;
    }

    public static void setEntrySource(HomeFragment fragment, String source) {
        fragment.entrySource = source;
    }

    public static void callSpeakTts(HomeFragment fragment, TTSData data) {
        fragment.speakTts(data);
    }

    private void hideBottomViews() {
        bottomOpArea.setVisibility(View.GONE);
        bottomDividerView.setVisibility(View.GONE);
        // The suggestion list is touched only while the bottom view counts as shown.
        if (isBottomViewShown()) {
            suggestionList.setVisibility(View.GONE);
        }
        inputBarLayout.setVisibility(View.GONE);
    }

    /**
     * With both an url and a Uri the image is edited or opened directly. With only an url it is
     * downloaded first and the local Uri is opened. With neither, the click does nothing.
     */
    private void onImageEditClick(View view) {
        // The null check uses this local copy. The analytics value reads the field again.
        String url = imageUrl;
        if (url != null && imageUri != null) {
            Map<String, String> map = new HashMap<>();
            map.put("ct", "input_img_edit");
            map.put("ctvl", imageUrl);
            Analytics.getInstance().trackClickWithParams("detail", map);
            if (isImageEditMode()) {
                attachImage(imageUri);
            } else {
                handleUri(imageUri);
            }
        } else if (url != null) {
            // 只有图片地址时先下载到本地再处理
            ImageDownloader.download(url, (title, uri) -> openImageUri(title, uri));
        }
    }

    public static void dispatchIgnoredResult(ActivityResult result) {
        ignoreResult(result);
    }

    public static boolean getInputExpanded(HomeFragment fragment) {
        return fragment.isInputExpanded;
    }

    public static void setPickedUri(HomeFragment fragment, Uri uri) {
        fragment.pickedUri = uri;
    }

    public static void callClearAllFiles(HomeFragment fragment) {
        fragment.clearAllFiles();
    }

    /**
     * query is a JSON object. A missing or false isShow hides the bottom views, and malformed JSON
     * leaves visibility unchanged.
     */
    private void handleBottomViewsVisibility(String query) {
        try {
            if (new JSONObject(query).optBoolean("isShow")) {
                // For Cabi and Delta models the input bar is never shown here. On hide it is left
                // as is, and the other views are hidden at once.
                if (!ModelIdMatcher.isCabiModel(assistantId) && !ModelIdMatcher.isDeltaModel(assistantId)) {
                    inputBarLayout.setVisibility(View.VISIBLE);
                }
                bottomOpArea.setVisibility(View.VISIBLE);
                bottomDividerView.setVisibility(View.VISIBLE);
                if (isBottomViewShown()) {
                    suggestionList.setVisibility(View.VISIBLE);
                }
            } else {
                // Focus is cleared and the keyboard hidden before the views go, so the layout does
                // not jump while the keyboard is still open.
                inputEditText.clearFocus();
                WindowUtils.hideKeyboard(getActivity(), getActivity());
                if (!ModelIdMatcher.isCabiModel(assistantId) && !ModelIdMatcher.isDeltaModel(assistantId)) {
                    // 等键盘收起后再隐藏底部区域
                    inputBarLayout.postDelayed(() -> hideBottomViews(), 50L);
                } else {
                    bottomOpArea.setVisibility(View.GONE);
                    bottomDividerView.setVisibility(View.GONE);
                    if (isBottomViewShown()) {
                        suggestionList.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {}
    }

    private void onImageDeleteClick(View view) {
        isImageAttached = false;
        // The event is logged before imageUrl is cleared, so it carries the url being removed.
        Map<String, String> map = new HashMap<>();
        map.put("ct", "input_img_delete");
        map.put("ctvl", imageUrl);
        Analytics.getInstance().trackClickWithParams("detail", map);
        imageTitle = null;
        referenceKey = null;
        setInputViewsVisibility(View.GONE, 241);
        // imageUrl becomes an empty string here, not null.
        imageUrl = "";
        updateInputViews();
    }

    public static LinearLayout getHintContainer(HomeFragment fragment) {
        return fragment.hintContainer;
    }

    public static void setPopupWindow(HomeFragment fragment, PopupWindow window) {
        fragment.popupWindow = window;
    }

    public static void callSendAgentText(HomeFragment fragment, String text) {
        fragment.sendAgentText(text);
    }

    private void forwardActivateMember(String text, String text2) {
        gotoActivateMember(text, text2);
    }

    private void onUploadImageClick(View view) {
        uploadImage(imageUri, false);
    }

    public static void dispatchCropResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleCropResult(result);
    }

    public static TextView getHintText(HomeFragment fragment) {
        return fragment.hintText;
    }

    public static void setConnectionCallback(HomeFragment fragment, CameraMode mode) {
        fragment.connectionCallback = mode;
    }

    public static void callSwitchInputTab(HomeFragment fragment) {
        fragment.switchInputTab();
    }

    private void startDefaultLoad() {
        loadStartPage();
    }

    public static void onCollectCancelClick(View view) {
        Analytics.getInstance().trackClick("collect", "collect_pop_cancel");
    }

    public static void dispatchGalleryResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleGalleryImageResult(result);
    }

    public static BooleanPairListener getJsBridgeReadyListener(HomeFragment fragment) {
        return fragment.jsBridgeReadyListener;
    }

    public static void setLastSentText(HomeFragment fragment, String text) {
        fragment.lastSentText = text;
    }

    private void openBigImageIfAllowed(String url) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Without the permission the preview is skipped silently.
        if (PermissionHelper.INSTANCE.hasPermission(activity)) {
            showBigImage(url);
        }
    }

    private void onCollectConfirmClick(String text, View view) {
        addCollect(text);
        Analytics.getInstance().trackClick("collect", "collect_pop_confirm");
    }

    @OnPermissionsGranted(1006)
    private void realOpenCustomCamera() {
        // With no context or no camera it returns before the launch, so isCameraPermissions is
        // never dispatched.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!CameraUtil.hasCamera()) {
            ToastUtils.showToast("该设备无摄像头，不能调起相机");
            return;
        }
        // The intent carries the current mode, titles and source. handleCameraResult clears
        // chatTitle and featureKey when the result returns.
        Intent intent = IntentBuilder.Companion.createIntentForMode(context, assistantId, lastSentText, currentMode,
                entrySource, sourceName, featureName, CameraMode.Default.INSTANCE, chatTitle, featureKey);
        cameraLauncher.launch(intent);
        // The web layer is notified only after the camera has been launched.
        dispatchWebEvent("isCameraPermissions", "");
    }

    public static LinearLayout getSendLayout(HomeFragment fragment) {
        return fragment.sendLayout;
    }

    public static void callStartNewSession(HomeFragment fragment) {
        fragment.startNewSession();
    }

    private void reuploadImage() {
        uploadImage(imageUri, true);
    }

    private void hideKeyboard() {
        WindowUtils.toggleKeyboard(getActivity());
    }

    public static void dispatchCameraResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleCameraResult(result);
    }

    public static ShareLayout getShareLayout(HomeFragment fragment) {
        return fragment.shareLayout;
    }

    public static void callClearConversation(HomeFragment fragment) {
        fragment.clearConversation();
    }

    /**
     * This resets the click count and marks the session as new before the web layer is asked to
     * add one. hasSentMessage is cleared last.
     */
    private void startNewSession() {
        clickCount = 0;
        isSessionReset = true;
        setInputHint(getSessionTitle());
        isNewSession = true;
        dispatchWebEvent("addNewSession", "");
        hasSentMessage = false;
    }

    private void showErrorAndContinue(Activity activity, String message, String source) {
        // Nothing happens for a destroyed activity, not even the toast.
        if (ActivityChecker.INSTANCE.isDestroyed(activity)) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            // The toast uses the application context, not the passed activity.
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), message);
        }
        // A "video" source only shows the message and stays out of share mode.
        if (TextUtils.equals(source, "video")) {
            return;
        }
        enterShareMode();
    }

    private void focusInput() {
        inputEditText.requestFocus();
        inputEditText.setFocusable(true);
        WindowUtils.toggleKeyboard(getActivity());
    }

    public static float getScrollThreshold(HomeFragment fragment) {
        return fragment.scrollThreshold;
    }

    public static boolean callIsInputReady(HomeFragment fragment) {
        return fragment.isInputReady();
    }

    private void onPinCancelConfirm(String query, View view) {
        Analytics.getInstance().trackClick("detail", "pin_cancel_yes");
        dispatchWebEvent("cancelPinConfirm", query);
    }

    private void onVoiceInputGranted() {
        startVoiceInput();
    }

    public static float getTouchDownY(HomeFragment fragment) {
        return fragment.touchDownY;
    }

    public static void callRefreshSession(HomeFragment fragment) {
        fragment.refreshSession();
    }

    private void showCancelPinDialog(String query) {
        Analytics.getInstance().trackShow("detail", "pin_cancel_pop");
        // The negative button keeps the pin. Only the positive button sends cancelPinConfirm with
        // the original query.
        new CommonDialog(getActivity()).create().withoutIcon().setTitle("取消添加")
                .setMessage("是否将该指令从我的指令中移除？")
                .setNegativeButton("暂不取消", R.color.gray, new KeepPinListener(this))
                .setPositiveButton("确定", R.color.phone_code_resend, view -> onPinCancelConfirm(query, view)).show();
    }

    private void startVoiceInputTask() {
        new TaskRunner(() -> onVoiceInputGranted()).start();
    }

    public static void dispatchCropOutput(HomeFragment fragment, ActivityResult result) {
        fragment.handleCropOutput(result);
    }

    public static View getContentMaskView(HomeFragment fragment) {
        return fragment.contentMaskView;
    }

    public static void callResetInputState(HomeFragment fragment) {
        fragment.resetInputState();
    }

    private void updateShareMode(String status) {
        // Only the exact string "1" exits share mode. Any other value, including null, enters it.
        if ("1".equals(status)) {
            exitShareMode();
        } else {
            enterShareMode();
        }
    }

    private void closeInputPanel() {
        enterShareMode();
    }

    public static void dispatchVoiceCallResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleVoiceCallResult(result);
    }

    public static ImageView getSendButton(HomeFragment fragment) {
        return fragment.sendButton;
    }

    public static void callOnInputActive(HomeFragment fragment) {
        fragment.onInputActive();
    }

    private void showShareDialog(ShareParams shareParams) {
        loadingTextView.setVisibility(View.GONE);
        // The assistant id falls back to an empty string when no agent is set.
        shareParams.setAssistantId(intelligentAgent != null ? intelligentAgent.getAssistant_id() : "");
        AgentManagerDialogFragment agentDialog = AgentManagerDialogFragment.showShareFragment(
                getChildFragmentManager(),
                shareParams);
        // If no dialog was shown, the web share is not cancelled and share mode is not entered.
        if (agentDialog == null) {
            return;
        }
        // The web share is cancelled, share mode is entered and status "0" is broadcast before the
        // listener is attached.
        dispatchWebEvent("cancelAppShare", "cancelAppShare");
        enterShareMode();
        EventCenter.getDefault().post(new OpenPageEvent("current_share_status", "0"));
        agentDialog.setOnAgentManagerListener(new AgentManagerListener(this));
    }

    private void onDismissPermissionClick(View view) {
        dismissPermissionDialog();
    }

    public static Uri getCapturedUri(HomeFragment fragment) {
        return fragment.capturedUri;
    }

    public static void callDismissPermissionDialog(HomeFragment fragment) {
        fragment.dismissPermissionDialog();
    }

    private void openDataHelperDetail(ArrayList<String> imageUrls) {
        Intent intent = new Intent(getActivity(), DataHelperDetailActivity.class);
        // The list is passed under the key "urls"; the detail activity reads it from there.
        intent.putStringArrayListExtra("urls", imageUrls);
        startActivity(intent);
    }

    private void onOpenAppsClick(View view) {
        dismissPermissionDialog();
        new ActionSheet(getActivity()).show();
    }

    public static PageState getPageState(HomeFragment fragment) {
        return fragment.pageState;
    }

    public static void callHandleTtsAction(HomeFragment fragment, String text) {
        fragment.handleTtsAction(text);
    }

    private void sendToken(JSONObject object) {
        // The token object is sent as its JSON string form.
        dispatchWebEvent("setToken", object.toString());
    }

    private void onPermissionCloseClick(View view) {
        dismissPermissionDialog();
    }
}
