package com.torrator.qingyan.home;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatAdapter;
import io.ChatLeftAdapter;
import io.ChatLeftUnreadSubscribeItem;
import io.SplashDelegate;
import app.core.ScreenshotObserver;
import app.home.StringUtils;
import app.lang.UnitValue;
import app.launcher.ActivityLauncher;
import app.media.MediaSession;
import app.panel.PanelController;
import app.popup.LoadingDialogManager;
import app.state.PageState;
import app.tts.TtsManager;
import app.upload2.ListState;
import app.upload2.UploadFileManager;
import app.util.ActionSheet;
import app.util.AppConfig;
import app.util.ClickThrottle;
import app.util.DownloadUtil;
import app.util.TextCheck;
import app.util.ToastUtils;
import app.web.UrlUtils;
import app.web.WebBridge;

import com.airbnb.lottie.LottieAnimationView;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.bean.FilePreviewData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.PromptOptResponseData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.community.AiuRoleInfo;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.VisibilityAwareLinearLayout;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.component.ShareLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.CWebviewNightModeActivity;
import com.torrator.qingyan.view.HorizontalRecyclerView;
import com.torrator.qingyan.voice.KeyboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base home screen fragment that holds the shared chat, input, media and share state for its
 * subclasses. The static methods below forward to instance members and do not null-check the
 * fragment they are given.
 */
public abstract class HomeFragment extends BaseHomeFragment {

    /**
     * Callback with the conversation status and whether TTS is in use.
     */
    public interface BooleanPairListener {
        void onJsBridgeReady(boolean conversationStatus, boolean useTts);
    }
    public TextView titleTextView;
    public FrameLayout contentFrame;
    public PanelController topPanelController;
    public boolean isTtsActive;
    public Handler handler;
    public TextView subtitleTextView;
    public VisibilityAwareLinearLayout bottomContainer;
    public PanelController bottomPanelController;
    public ScreenshotObserver screenshotObserver;
    public Runnable delayedRunnable;
    public View dividerView;
    public View maskView;
    public ActivityLauncher fileLauncher;
    public View headerView;
    public View footerView;
    public ChatLeftAdapter chatLeftAdapter;
    public View emptyView;
    public String sessionTitle;
    public WebBridge webBridge;
    public String voiceCallId;
    public ImageView backIcon;
    public PopupWindow menuPopup;
    public PopupWindow tipPopup;
    public View loadingView;
    public boolean isPopupShowing;
    public TextView hintTextView;
    public String shareUrl;
    public LinearLayout inputLayout;
    public ImageView sendIcon;
    public String agentName;
    public LinearLayout suggestionLayout;
    public LottieAnimationView lottieView;
    public ImageView voiceIcon;
    public ImageView suggestionIcon;
    public LinearLayout toolbarLayout;
    public ImageView agentAvatar;
    public TextView suggestionText;
    public RelativeLayout titleBar;
    public SearchImg.Agent selectedAgent;
    public LinearLayout knowledgeLayout;
    public AiuRoleInfo aiuRoleInfo;
    public String conversationId;
    public ChatAdapter chatAdapter;
    public ImageView knowledgeIcon;
    public IntelligentAgent intelligentAgent;
    public RecyclerView chatRecyclerView;
    public TextView knowledgeText;
    public NewsTags newsTags;
    public ImageView menuIcon;
    public LinearLayout chatLayout;
    public HomeBottomData.ChatData firstChatData;
    public boolean isNewsMode;
    public LinearLayout moreLayout;
    public ChatDataUtil chatDataUtil;
    public HomeBottomData.ChatData currentChatData;
    public ImageView addIcon;
    public ShareLayout shareLayout;
    public boolean isShareMode;
    public HorizontalRecyclerView promptRecycler;
    public String shareTitle;
    public ImageView cameraIcon;
    public String imageUrl;
    public ChatAdapter promptAdapter;
    public ImageView albumIcon;
    public String imageName;
    public ImageView scrollBottomIcon;
    public String shareContent;
    public KeyboardLayout keyboardLayout;
    public TextView fileNameText;
    public LinearLayoutManager layoutManager;
    public String shareImage;
    public RelativeLayout rootLayout;
    public LinearLayout fileLayout;
    public ChatRequestParam requestParam;
    public TextView titleText;
    public RelativeLayout imageLayout;
    public ChatRequestParam lastRequestParam;
    public boolean isShareVisible;
    public LinearLayout imagePreviewLayout;
    public TextView modelNameText;
    public boolean isSharing;
    public FileOperateLayout fileOperateLayout;
    public ImageView imagePreview;
    public ImageView modelIcon;
    public ImageView clearIcon;
    public ImageView imageCloseIcon;
    public int keyboardHeight;
    public String imageQuery;
    public String modelId;
    public String voiceName;
    public List fileList;
    public ArrayList uploadFiles;
    public AssistantTTSConfig ttsConfig;
    public String modelType;
    public String voiceId;
    public String voiceStyle;
    public String promptId;
    public BigImagePreview bigImagePreview;
    public boolean isFirstLoad;
    public TtsManager ttsManager;
    public AnimalDialogFragment animalDialog;
    public ImageView deleteIcon;
    public View agentEntryView;
    public boolean isTtsPlaying;
    public AMWebview webView;
    public LinearLayout cloudLayout;
    public ChatLeftUnreadSubscribeItem unreadSubscribeItem;
    public PromptSlotEditText inputEditText;
    public int inputMinHeight;
    public PromptSlotEditText secondInputEditText;
    public int inputMaxHeight;
    public String chatId;
    public VoiceCallFeedbackDialogFragment voiceCallFeedbackDialog;
    public BooleanPairListener jsBridgeReadyListener;
    public boolean isInputExpanded;
    public ActivityLauncher cameraLauncher;
    public RelativeLayout inputContainer;
    public ActivityLauncher galleryLauncher;
    public RelativeLayout cloudFileLayout;
    public SplashDelegate splashDelegate;
    public ActivityLauncher documentLauncher;
    public RelativeLayout voiceLayout;
    public ActivityLauncher photoLauncher;
    public LinearLayout bottomTipLayout;
    public String[] storagePermissions;
    public ActivityLauncher videoLauncher;
    public ImageView keyboardIcon;
    public ActivityLauncher albumLauncher;
    public boolean isVoiceMode;
    public boolean isRecording;
    public ActivityLauncher settingsLauncher;
    public TextView voiceHintText;
    public Uri imageUri;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public boolean isCanceled;
    public UploadFileManager uploadFileManager;
    public TextView recordText;
    public String pendingImagePath;
    public boolean isUploading;
    public ListState listState;
    public ImageView cancelIcon;
    public String pendingImageName;
    public boolean isPaused;
    public RecyclerView fileRecycler;
    public View recordView;
    public ImageView photoIcon;
    public TextView popupText;
    public TextView fileLimitText;
    public ImageView micIcon;
    public String[] cameraPermissions;
    public TextView popupTitle;
    public LinearLayout featureLayout;
    public String[] audioPermissions;
    public String botId;
    public boolean isBotMode;
    public View dividerLine;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public String botName;
    public TextView featureText;
    public long lastClickTime;
    public String botAvatar;
    public ActivityLauncher loginLauncher;
    public ImageView featureIcon;
    public String inputText;
    public View guideView;
    public ActivityLauncher agentLauncher;
    public LinearLayout sceneLayout;
    public LinearLayout agentLayout;
    public HomeBottomData homeBottomData;
    public ActivityLauncher shareLauncher;
    public TextView sceneTitle;
    public PromptOptResponseData promptOptData;
    public HorizontalRecyclerView imageSceneRecycler;
    public PhotoRequestFragment photoRequestFragment;
    public TextView sceneDesc;
    public RelativeLayout agentHeader;
    public HorizontalRecyclerView fileSceneRecycler;
    public ActivityLauncher previewLauncher;
    public TTSData ttsData;
    /**
     * Input type ids: text is 0 and voice is 1. Both are fixed per instance in the constructor.
     */
    public final int inputTypeText;
    public final int inputTypeVoice;
    public String sourceId;
    public int pageIndex;
    public String pageUrl;
    public boolean canScroll;
    public boolean isFirstShow;
    public boolean isKeyboardShowing;
    public boolean autoScroll;
    public boolean hasResumed;
    public String lastQuery;
    public String sessionMode;
    public String agentType;
    public String agentSource;
    public String fromPage;
    public float touchStartX;
    public float touchStartY;
    public boolean isMoving;
    public String gradeName;
    public String subjectName;
    public boolean isVoiceInput;
    public List pendingItems;
    public Boolean pendingState;
    public boolean isAgentChanged;
    public boolean isHistoryOpen;
    public int retryCount;
    public String assistantName;
    public String assistantAvatar;
    public String assistantDesc;
    public String assistantId;
    public int assistantType;
    public String greetingText;
    public boolean isGreetingShown;
    public List historyList;
    public String historyId;
    public String historyTitle;
    public String historyType;
    public boolean isHistoryMode;
    public String fromSource;
    public String fromParams;
    public String entranceType;
    public String modelName;
    public String ttsMessageId;
    public String shareId;
    public boolean configFlag;
    public String questionId;
    public HashMap extraParams;
    public boolean showGuide;
    public boolean isGuideShown;
    public String defaultAssistantId;
    public PageState pageState;
    public boolean canSend;
    public final BroadcastReceiver audioReceiver;
    public String lastMessageId;
    public double scrollRatio;
    public boolean isScrolling;
    public int pageNumber;
    public boolean isLoadingMore;
    public boolean hasMore;
    public String permissionScene;
    public CallMode callMode;
    public boolean isCallActive;
    public boolean isCallPending;
    public boolean isFirstCall;
    public boolean isMuted;
    public float fontScale;
    public boolean isPageVisible;
    public final String searchKey;
    public final String deleteSessionKey;
    public final String detailKey;
    public final String addSessionKey;
    public final String searchImgKey;
    public final String conversationStatusKey;
    public final String cancelAppShareKey;
    public final String setTokenKey;
    public final String updateConfigKey;
    public final String cancelPinKey;
    public final String showPresetKey;
    public final String showAiuKey;
    public final String showNormalKey;
    public final String showNewsKey;
    public final String searchEffectKey;
    public final String historyRefreshKey;
    public String isDialogueKey;
    /**
     * This key and locationCallbackKey hold the same string, so a comparison against one also
     * matches the other.
     */
    public final String setLocationKey;
    public final String greetingKey;
    public final String inputImageChangeKey;
    public final String showBotKey;
    /**
     * Same value as setLocationKey above.
     */
    public final String locationCallbackKey;
    public boolean isDialogue;
    public boolean isLocationRequested;
    public Uri cameraUri;
    public boolean isPhotoMode;
    public String pageHomeKey;
    public String pageChatKey;
    public String pagePhotoKey;
    public String pagePhotoChatKey;
    public String similarQuestionKey;
    public String aiExplanationKey;
    public String historicalFiguresKey;
    public String geoAnalysisKey;
    public boolean isPageSwitching;
    public String currentPage;
    public MediaSession mediaSession;
    public Uri capturedUri;
    public DownloadUtil.DownloadCallback downloadCallback;
    public boolean isDownloading;

    /**
     * Sets defaults for every non-view field. Strings start empty rather than null, except the
     * fields set to null explicitly here.
     */
    public HomeFragment() {
        inputTypeText = 0;
        inputTypeVoice = 1;
        sourceId = "";
        pageIndex = 0;
        pageUrl = "";
        canScroll = true;
        isFirstShow = true;
        isKeyboardShowing = false;
        autoScroll = true;
        hasResumed = false;
        lastQuery = "";
        sessionMode = "single";
        agentType = "";
        agentSource = "";
        fromPage = "";
        touchStartX = 0.0F;
        touchStartY = 0.0F;
        isMoving = false;
        gradeName = "\u521d\u4e00";
        subjectName = "";
        isVoiceInput = false;
        // Same cleared state that onPermissionResult restores after a permission result.
        pendingItems = null;
        pendingState = Boolean.FALSE;
        isAgentChanged = false;
        isHistoryOpen = false;
        retryCount = 0;
        assistantName = "xiaozhi";
        assistantAvatar = "";
        assistantDesc = "";
        assistantId = "";
        assistantType = 0;
        greetingText = "";
        isGreetingShown = false;
        // The history list and extra params start non-null, while pendingItems starts null.
        historyList = new ArrayList<>();
        historyId = "";
        historyTitle = "";
        historyType = "";
        isHistoryMode = false;
        fromSource = "";
        fromParams = "";
        entranceType = "agent";
        modelName = "GLM-3";
        ttsMessageId = "";
        shareId = "";
        // The flag is read once, when the fragment is constructed. Later changes to the config are
        // not seen by this instance.
        configFlag = AppConfig.getInstance().isFlagEnabled();
        questionId = "";
        extraParams = new HashMap<>();
        showGuide = true;
        isGuideShown = false;
        defaultAssistantId = "65940acff94777010aa6b796";
        pageState = PageState.Idle.INSTANCE;
        canSend = true;
        // Releases the TTS player and resets its state when the broadcast arrives.
        audioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver acts only while a TTS message id is set. The player is released and
                // the field nulled so later code cannot reuse a released player. The state is
                // reset even when the player was already null.
                if (TextCheck.hasText(HomeFragment.this.ttsMessageId)) {
                    TtsManager player = HomeFragment.this.ttsManager;
                    if (player != null) {
                        player.release();
                        HomeFragment.this.ttsManager = null;
                    }
                    HomeFragment.callResetTtsState(HomeFragment.this);
                }
            }
        };
        lastMessageId = "";
        scrollRatio = 0.0;
        isScrolling = false;
        // Paging starts at page 1, with hasMore false until a load says otherwise.
        pageNumber = 1;
        isLoadingMore = false;
        hasMore = false;
        permissionScene = "permission_request_record_audio_voice_input";
        callMode = CallMode.Audio;
        isCallActive = false;
        isCallPending = false;
        isFirstCall = true;
        isMuted = false;
        fontScale = 0.0F;
        isPageVisible = true;
        searchKey = "search";
        deleteSessionKey = "delSession";
        detailKey = "getDetailById";
        addSessionKey = "addNewSession";
        searchImgKey = "searchImg";
        conversationStatusKey = "getConversationStatus";
        cancelAppShareKey = "cancelAppShare";
        setTokenKey = "setToken";
        updateConfigKey = "updateConfig";
        cancelPinKey = "cancelPinConfirm";
        showPresetKey = "showPresetSession";
        showAiuKey = "showAIUSession";
        showNormalKey = "showNormalSession";
        showNewsKey = "showNewsSession";
        searchEffectKey = "searchAiSpecialEffect";
        historyRefreshKey = "botHistroyRefresh";
        isDialogueKey = "getIsDialogue";
        setLocationKey = "setLocation";
        greetingKey = "greeting";
        inputImageChangeKey = "inputImageChangeCallback";
        showBotKey = "showBot";
        locationCallbackKey = "setLocation";
        isDialogue = false;
        isLocationRequested = false;
        cameraUri = null;
        isPhotoMode = false;
        pageHomeKey = "currentPageHome";
        pageChatKey = "currentPageChat";
        pagePhotoKey = "currentPagePhoto";
        pagePhotoChatKey = "currentPagePhotoChat";
        similarQuestionKey = "similar_question";
        aiExplanationKey = "ai_explanation";
        historicalFiguresKey = "dialogue_with_historical_figures";
        geoAnalysisKey = "geographical_area_analysis";
        isPageSwitching = false;
        // The current page starts as the same string held in pageHomeKey.
        currentPage = "currentPageHome";
        mediaSession = null;
        capturedUri = null;
        // Shows the loading dialog and toasts while videos are being downloaded.
        downloadCallback = new DownloadUtil.DownloadCallback() {
            @Override
            public void onStart(int total) {
                // A detached fragment shows no dialog here. onFinish and onProgress have no such
                // check, so they still dismiss the dialog, update its text and toast.
                if (HomeFragment.this.getActivity() == null) {
                    return;
                }
                // A batch of more than one file shows a running counter that starts at "0/" +
                // total, for example 0/4, and adds a warning toast. A single file shows a plain
                // message with no counter.
                if (total > 1) {
                    LoadingDialogManager.getInstance()
                            .show(HomeFragment.this.getActivity().getFragmentManager(),
                            "\u5df2\u4e0b\u8f7d 0/" + total + " \u4e2a\u89c6\u9891");
                    ToastUtils.showToast("\u4e0b\u8f7d\u65f6\u95f4\u53ef\u80fd\u8f83\u957f\uff0c\u8bf7\u52ff\u9000\u51faapp");
                } else {
                    LoadingDialogManager.getInstance().show(HomeFragment.this.getActivity().getFragmentManager(), "\u4fdd\u5b58\u4e2d");
                }
            }

            @Override
            public void onFinish(int total, int succeeded) {
                LoadingDialogManager.getInstance().dismiss();
                // Any nonzero success count gets the success toast, even a partial one such as 1
                // of 3. Only a count of 0 gets the failure toast.
                if (succeeded != 0) {
                    ToastUtils.showToast("\u5df2\u6210\u529f\u4e0b\u8f7d" + succeeded
                            + "\u4e2a\u89c6\u9891\uff0c\u8bf7\u5728\u672c\u5730\u67e5\u770b");
                } else {
                    ToastUtils.showToast("\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\u6216\u7a0d\u540e\u91cd\u8bd5");
                }
                // The JS callback fires only when every download succeeded. For example, 2 of 3
                // gives no call. An empty batch (total 0, succeeded 0) shows the failure toast and
                // still fires the callback, because 0 equals 0.
                if (succeeded == total) {
                    HomeFragment.this.callJs("downloadVideosFinish", "");
                }
            }

            @Override
            public void onProgress(String path, int current, int total, Uri uri) {
                // Progress text is only updated for multi-file batches, matching onStart. A single
                // file keeps its static message until onFinish.
                if (total > 1) {
                    LoadingDialogManager.getInstance().updateText("\u5df2\u4e0b\u8f7d " + current + "/" + total + " \u4e2a\u89c6\u9891");
                }
            }
        };
        isDownloading = false;
    }

    /**
     * Static accessors such as this one let code holding only a fragment reference read its fields
     * or call its private methods.
     */
    public static int getKeyboardHeight(HomeFragment fragment) {
        return fragment.keyboardHeight;
    }

    public static void callProcessMessage(HomeFragment fragment, String message) {
        fragment.processMessage(message);
    }

    private void onJsonMessage(JSONObject object) {
        handleJsonMessage(object.toString());
    }

    private void onMenuActionClick(View view) {
        dismissPopup();
        new ActionSheet(getActivity()).show();
    }

    public static String getPendingImageName(HomeFragment fragment) {
        return fragment.pendingImageName;
    }

    public static void callUpdateBottomState(HomeFragment fragment, boolean enabled) {
        fragment.updateBottomState(enabled);
    }

    private void onPreviewFile(FilePreviewData data) {
        previewFile(data);
    }

    private void onMenuCloseClick(View view) {
        dismissPopup();
    }

    public static RelativeLayout getCloudFileLayout(HomeFragment fragment) {
        return fragment.cloudFileLayout;
    }

    public static void callOnSessionChanged(HomeFragment fragment, String session) {
        fragment.onSessionChanged(session);
    }

    private void openWebPageIfAllowed(String url, String title, boolean nightMode, boolean canGoBack) {
        // An empty URL or a click inside the throttle window is dropped without any feedback.
        if (!StringUtils.isEmpty(url) && !ClickThrottle.isFastClick()) {
            openWebPage(url, title, nightMode, canGoBack);
        }
    }

    private void onMenuCancelClick(View view) {
        dismissPopup();
    }

    public static LinearLayout getFileLayout(HomeFragment fragment) {
        return fragment.fileLayout;
    }

    public static void callSetInputEnabled(HomeFragment fragment, boolean enabled) {
        fragment.setInputEnabled(enabled);
    }

    /**
     * Checks run in order: empty URL or a throttled click first, then a null activity, then a
     * finishing or destroyed activity, then the URL allow list. Any failed check returns without
     * starting anything or reporting back.
     */
    public static void openWebActivity(String url, Activity activity, boolean nightMode, String linkType, String title, boolean keepBack, boolean requestNotiAuth,
            boolean isShare, boolean forceDarkAllowed) {
        if (!StringUtils.isEmpty(url) && !ClickThrottle.isFastClick()) {
            if (activity == null) {
                return;
            }
            if (!activity.isFinishing() && !activity.isDestroyed() && UrlUtils.isAllowedUrl(url)) {
                Intent intent;
                // Night mode takes precedence over the link type. An external link opened in night
                // mode still goes to the night-mode page.
                if (nightMode) {
                    intent = new Intent(activity, CWebviewNightModeActivity.class);
                } else if (TextUtils.equals(linkType, "external_link")) {
                    intent = new Intent(activity, OriginWebViewActivity.class);
                } else {
                    intent = new Intent(activity, CWebviewActivity.class);
                }
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                // The extra is the inverse of keepBack, so passing true for keepBack stores false
                // under "isdelback".
                intent.putExtra("isdelback", !keepBack);
                intent.putExtra("req_noti_auth", requestNotiAuth);
                intent.putExtra("is_share", isShare);
                intent.putExtra("forceDarkAllowed", forceDarkAllowed);
                activity.startActivity(intent);
            }
        }
    }

    private void onTipActionClick(View view) {
        dismissPopup();
        new ActionSheet(getActivity()).show();
    }

    public static LinearLayout getImagePreviewLayout(HomeFragment fragment) {
        return fragment.imagePreviewLayout;
    }

    public static void callSetLoadingVisible(HomeFragment fragment, boolean visible) {
        fragment.setLoadingVisible(visible);
    }

    /**
     * Unlike the other launchers, this one does not check the activity before use. The
     * keyboardChange extra is left out entirely when the value is null or empty.
     */
    private void openFullScreenWeb(String url, String params, boolean forceDarkAllowed, boolean hideLoading, boolean showDarkBg, boolean isClose, String keyboardChange, boolean clearTop) {
        Intent intent = new Intent(getActivity(), FullScreenWebViewContainerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        intent.putExtra("forceDarkAllowed", forceDarkAllowed);
        intent.putExtra("hideLoading", hideLoading);
        intent.putExtra("showDarkBg", showDarkBg);
        intent.putExtra("isClose", isClose);
        if (!TextUtils.isEmpty(keyboardChange)) {
            intent.putExtra("keyboardChange", keyboardChange);
        }
        // With both flags, an existing instance of the target activity is brought to the top
        // instead of stacking a second copy.
        if (clearTop) {
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.addFlags(603979776);
        }
        getActivity().startActivity(intent);
    }

    private void onTipCloseClick(View view) {
        dismissPopup();
    }

    public static void dispatchPickerResult(HomeFragment fragment, ActivityResult result) {
        fragment.handlePickerResult(result);
    }

    public static RelativeLayout getImageLayout(HomeFragment fragment) {
        return fragment.imageLayout;
    }

    public static void callApplyConfig(HomeFragment fragment, String config) {
        fragment.applyConfig(config);
    }

    private void openAgentCommunity(String url, String params, boolean forceDarkAllowed) {
        Intent intent = new Intent(getActivity(), AgentCommunityActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("agent_id", getAgentId());
        intent.putExtra("params", params);
        intent.putExtra("forceDarkAllowed", forceDarkAllowed);
        getActivity().startActivity(intent);
    }

    private void onGuideActionClick(View view) {
        dismissPopup();
        new ActionSheet(getActivity()).show();
    }

    public static HorizontalRecyclerView getFileSceneRecycler(HomeFragment fragment) {
        return fragment.fileSceneRecycler;
    }

    public static void callReloadSession(HomeFragment fragment) {
        fragment.reloadSession();
    }

    /**
     * The URL is loaded before the chat and input state are reset, so the reset runs against the
     * page being loaded.
     */
    private void loadWebUrl(String url) {
        webView.loadUrl(url);
        resetChatState();
        updateInputState();
    }

    private void onGuideCloseClick(View view) {
        dismissPopup();
    }

    public static void dispatchCameraResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleCameraResult(result);
    }

    public static HorizontalRecyclerView getImageSceneRecycler(HomeFragment fragment) {
        return fragment.imageSceneRecycler;
    }

    public static ChatRequestParam.LocationObject callGetLocationObject(HomeFragment fragment) {
        return fragment.getLocationObject();
    }

    private void onRefreshHistory() {
        refreshHistory();
    }

    private void onShareActionClick(View view) {
        dismissPopup();
        new ActionSheet(getActivity()).show();
    }

    public static RecyclerView getFileRecycler(HomeFragment fragment) {
        return fragment.fileRecycler;
    }

    public static void callOnImageUriSelected(HomeFragment fragment, Uri uri) {
        fragment.onImageUriSelected(uri);
    }

    /**
     * Malformed JSON leaves the placeholder null, and null is still passed on. Valid JSON without
     * the key passes an empty string instead.
     */
    private void applyPlaceholder(String json) {
        String placeholder = null;
        try {
            placeholder = new JSONObject(json).optString("placeholderText", "");
        } catch (JSONException e) {}
        setInputPlaceholder(placeholder);
    }

    private void onShareCloseClick(View view) {
        dismissPopup();
    }

    public static Uri getCapturedUri(HomeFragment fragment) {
        return fragment.capturedUri;
    }

    public static void callHandlePendingAction(HomeFragment fragment) {
        fragment.handlePendingAction();
    }

    // Fills the input with the given text and, if present, the given image.
    private void applyPromptData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String text = object.optString("text", "");
            String image = object.optString("image", "");
            pendingImagePath = null;
            pendingImageName = null;
            setInputTab(0);
            setInputText(text, false);
            // With an image, the old upload list, image URI and query are cleared before the new
            // file is added, so it replaces any earlier image.
            if (!TextUtils.isEmpty(image)) {
                CloudKnowledgeData.FilesBean bean = new CloudKnowledgeData.FilesBean();
                bean.setUrl(image);
                imageQuery = null;
                UploadFileManager manager = this.uploadFileManager;
                if (manager != null) {
                    manager.clear();
                }
                imageUri = null;
                addImageFile(bean);
            } else {
                // Without an image the query becomes an empty string. The image branch sets it to
                // null, so code reading imageQuery can tell the two cases apart.
                updateImageLayout(8, 241);
                imageQuery = "";
                updateImageArea();
            }
        } catch (JSONException e) {}
    }

    private void onFileActionClick(View view) {
        dismissPopup();
        new ActionSheet(getActivity()).show();
    }

    public static SplashDelegate getSplashDelegate(HomeFragment fragment) {
        return fragment.splashDelegate;
    }

    public static void callBindBottomData(HomeFragment fragment, HomeBottomData data) {
        fragment.bindBottomData(data);
    }

    private void onRefreshSessionList() {
        refreshSessionList();
    }

    private void onFileCloseClick(View view) {
        dismissPopup();
    }

    public static PopupWindow getMenuPopup(HomeFragment fragment) {
        return fragment.menuPopup;
    }

    public static void callShowFileList(HomeFragment fragment, ArrayList list) {
        fragment.showFileList(list);
    }

    /**
     * This can only turn hasPlusModelCount off, never on. A missing key or false clears it.
     * Unparsable input leaves it unchanged, because the exception is swallowed before the
     * assignment.
     */
    public static void updatePlusModelCount(String json) {
        try {
            if (!new JSONObject(json).optBoolean("hasPlusModelCount", false)) {
                AppConfig.getInstance().hasPlusModelCount = false;
            }
        } catch (Exception e) {}
    }

    private void onAgentActionClick(View view) {
        dismissPopup();
        new ActionSheet(getActivity()).show();
    }

    public static TextView getPopupText(HomeFragment fragment) {
        return fragment.popupText;
    }

    public static void callResetTtsState(HomeFragment fragment) {
        fragment.resetTtsState();
    }

    private void onSendChatMessage(String message) {
        sendChatMessage(message);
    }

    /**
     * The confirm action runs only on a grant, but the pending items and state are cleared on
     * every result. The listener is therefore always told FALSE, granted or not.
     */
    private UnitValue onPermissionResult(Boolean granted) {
        if (granted) {
            onConfirmed();
        }
        // Assigns FALSE to pendingState and keeps the same value to pass to the listener below.
        Boolean cleared = pendingState = Boolean.FALSE;
        pendingItems = null;
        onPendingStateChanged(cleared);
        return null;
    }

    public static void setFromPage(HomeFragment fragment, String page) {
        fragment.fromPage = page;
    }
}
