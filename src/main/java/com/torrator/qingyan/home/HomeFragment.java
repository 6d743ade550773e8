package com.torrator.qingyan.home;
import wechat.WxFilePicker;
import io.BottomTipDelegate;
import imageaction.ImageActionListener;
import pub.devrel.easypermissions.AfterPermissionGranted;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.InputStream;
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
import adapter.ChatAdapter;
import io.ChatLeftAdapter;
import io.ChatLeftUnreadSubscribeItem;
import io.SplashDelegate;
import app.core.ScreenshotObserver;
import app.home.StringUtils;
import kotlin.Unit;
import app.media.MediaSession;
import app.panel.PanelController;
import app.dialog.LoadingDialogManager;
import app.state.PageState;
import tts.TtsManager;
import app.upload2.UploadFileManager;
import app.util.ActionSheet;
import app.util.AppConfig;
import app.util.ClickThrottle;
import app.util.DownloadUtil;
import app.util.ToastUtils;
import app.home.UrlUtils;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import com.torrator.qingyan.bean.FeedbackDialogModel;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.SubscribleData;
import com.torrator.qingyan.core.widget.ucrop.UCrop;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.TreeItem;
import app.util.WindowUtils;
import app.util.ModelIdMatcher;
import app.util.Analytics;
import app.util.NotificationHelper;
import app.util.ActivityChecker;
import app.aitools.WelcomeBannerAdapter;
import java.util.Map;
import app.home.BigImagePreviewUtil;
import app.home.NetworkUtils;
import app.home.ScreenUtils;
import logging.Logger2;
import app.camera3.CameraMode;
import androidx.fragment.app.FragmentActivity;
import com.torrator.qingyan.CameraIntentFactory;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.CaptureQuestionOutputData;
import com.torrator.qingyan.bean.haipai.ImageToTextData;
import com.torrator.qingyan.network.datasource.ShareParams;
import app.home.ImagePathUtil;
import org.json.JSONArray;
import app.util.AppContext;
import app.util.CameraUtil;
import app.util.CollectionUtils;
import app.util.JsonUtils;
import android.Manifest;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.history.HistoryDialogFragment;
import com.torrator.qingyan.home.intelligentagent.ReferenceImageActivity;
import app.util.FileUtil;
import app.util.ApiUrls;
import app.util.BannerUtils;
import app.util.ConversationStatus;
import java.lang.reflect.Field;
import app.tagselect.BubblePopup;
import app.home.AiPanelHelper;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import android.view.MotionEvent;
import android.webkit.WebView;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatLoadingData;
import com.torrator.qingyan.bean.chatdata.ChatRecommendTextData;
import app.dialog.CustomDialog;
import androidx.core.app.ActivityOptionsCompat;
import java.math.BigDecimal;
import java.math.RoundingMode;
import fileoperate.FileOperateDependency;
import retrofit2.Call;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.bean.agent.AgentSubScribeItem;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import app.decor.SpacingItemDecoration;
import app.home.HomeBottomPopup;
import java.util.regex.Matcher;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import app.util.DarkModeUtils;
import java.text.DecimalFormat;
import app.popup.RoundedCornersTransformation2;
import app.popup.UpgradeVipDialog;
import app.component.HomeComponent;
import app.tts.TtsQueue;
import app.home.ChannelUtils;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatOpenVipData;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.bean.chatdata.ChatScribleData;
import com.torrator.qingyan.call.MainActivity;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;
import com.torrator.qingyan.home.chatnative.util.SafeLinearLayoutManager;
import androidx.activity.result.ActivityResultLauncher;
import app.chat.util.VerticalMarginDecoration;
import io.ChatLoadingAdapter;
import io.ChatRecommendAdapter;
import io.ChatRightItem;
import io.OpenVipAdapter;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import share.ShareCallback;
import state.StateHolder;
import state.StateObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.torrator.qingyan.aiimage.AIEditActivity;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.agent.AgentSubscribeResponse;
import com.torrator.qingyan.bean.agent.AgentTaskConfig;
import com.torrator.qingyan.call.k12.K12Activity;
import app.util.SpecialAgents;
import homeview.HomeViewHelper;
import java.net.URLEncoder;
import java.util.Iterator;
import tts.TtsStateListener;
import speech.TtsManagerFactory;
import agenttask.AgentTaskConfigCallback;
import agenttask.AgentTaskConfigManager;
import android.os.Looper;
import com.torrator.qingyan.setting.ConfirmDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AppCompatActivity;
import app.auth.LoginUtils;
import app.bridge.NativeCallUtil;
import com.torrator.qingyan.PhotoTypeHelper;
import com.torrator.qingyan.bean.AgentOpenSelectFileTypeBean;
import com.torrator.qingyan.core.widget.dialog.FestivalActivity;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;
import com.torrator.qingyan.memory.FirstMemoryDialog;
import com.torrator.qingyan.memory.MemoryManagerActivity;
import com.torrator.qingyan.VideoPlayActivity;
import controller.SessionController;
import app.util.AppInstallChecker;
import app.util.AppUtils;
import app.util.DialogFragmentUtils;
import app.util.HttpUtils;
import app.util.ListenerRegistry;
import app.util.MainThreadRunner;
import app.util.ShareUtil;
import video.VideoHelper;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.animation.AccelerateInterpolator;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.AMApplication;
import com.torrator.qingyan.bean.IntelligentAgentDataJsonParser;
import com.torrator.qingyan.bean.news.TagsData;
import helper.HomeHelper;
import io.ChatPanelDelegate;
import app.util.LocationHelper;
import app.util.VoiceCallStatus;
import android.graphics.Rect;
import android.view.Gravity;
import com.torrator.qingyan.network.AMServerKt;
import app.util.UploadHelper;
import callproxy.CallHelperProxy;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torrator.qingyan.bean.OnceCaptureOutputData;
import app.util.PopupManager;
import app.home.DeviceUtils;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.torrator.qingyan.network.ImproveSearchUtils;
import app.util.ThrottledClickListener;
import app.util.ViewExtensionsKt;
import app.upload2.AgentFileUpload;
import app.startup.MainAppDelegate;
import android.annotation.SuppressLint;
import com.torrator.qingyan.core.widget.photoview.preview.PreviewDialogFragment;
import com.torrator.qingyan.data.DataEvent;
import app.util.OpenVideoEvent;
import app.events.VoiceEvent;
import org.greenrobot.eventbus.ThreadMode;
import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.bean.share.AssistantShareData;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import java.net.URLDecoder;
import app.agenttask.ui.AgentTaskEditDialog;
import com.torrator.qingyan.LandingPageActivity;

/**
 * Base home screen fragment that holds the shared chat, input, media and share state for its
 * subclasses. The static methods below forward to instance members and do not null-check the
 * fragment they are given.
 * <p>
 * Abstract base for the home chat screen. It keeps the chat, input and media state, turns activity
 * results into native or web-detail actions, and exposes static bridges that read, write or
 * forward to a given instance.
 * <p>
 * currentMode decides how camera and picker results are routed. The result handlers clear it once
 * a mainchat_photo result is consumed.
 * <p>
 * Home chat screen that works alongside its web page. It keeps the input bar, the voice/text mode,
 * uploads, permissions and screenshot sharing in step with events sent to that page.
 * <p>
 * Base home screen that holds input, attachment, scene-prompt and photo-flow state shared by its
 * subclasses.
 * <p>
 * Abstract home page that hosts the chat web view and the native input bar, and bridges photo,
 * file, location, screenshot and TTS actions to the page through dispatchWebEvent.
 * <p>
 * Abstract chat page that inflates fragment_home, loads the chat web page with its parameters in
 * the URL hash, and wires the input bar, file upload, TTS and share views. Subclasses supply the
 * request URL, share mode and which bottom data to load.
 * <p>
 * Base home chat fragment. The permission request codes below must stay distinct, because
 * onPermissionsDenied picks its dialog by code alone.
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
    public ActivityResultLauncher<Intent> fileLauncher;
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
    /** 选中的智能体 */
    public SearchImg.Agent selectedAgent;
    public LinearLayout knowledgeLayout;
    public AiuRoleInfo aiuRoleInfo;
    public String conversationId;
    public WelcomeBannerAdapter chatAdapter;
    public ImageView knowledgeIcon;
    /** 智能体基本信息 */
    /**
     * 智能体信息
     */
    public IntelligentAgent intelligentAgent;
    public RecyclerView chatRecyclerView;
    public TextView knowledgeText;
    public NewsTags newsTags;
    public ImageView menuIcon;
    public LinearLayout chatLayout;
    public HomeBottomData.ChatData firstChatData;
    public boolean isNewsMode;
    //更多
    public View moreLayout;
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
    public BigImagePreview imagePreview;
    public ImageView modelIcon;
    /**
     * 清除文本图标
     */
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
 // 底部输入框
    public PromptSlotEditText secondInputEditText;
    public int inputMaxHeight;
    public String chatId;
    public VoiceCallFeedbackDialogFragment voiceCallFeedbackDialog;
    public BooleanPairListener jsBridgeReadyListener;
    public boolean isInputExpanded;
    public ActivityResultLauncher<Intent> cameraLauncher;
    public RelativeLayout inputContainer;
    public ActivityResultLauncher<Intent> galleryLauncher;
    public RelativeLayout cloudFileLayout;
    public SplashDelegate splashDelegate;
    public ActivityResultLauncher<Intent> documentLauncher;
    public RelativeLayout voiceLayout;
    public ActivityResultLauncher<Intent> photoLauncher;
    public LinearLayout bottomTipLayout;
    public String[] storagePermissions;
    public ActivityResultLauncher<Intent> videoLauncher;
    public ImageView keyboardIcon;
    public ActivityResultLauncher<Intent> albumLauncher;
    public boolean isVoiceMode;
    public boolean isRecording;
    public ActivityResultLauncher<Intent> settingsLauncher;
    public TextView voiceHintText;
    // 图片URI
    public Uri imageUri;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public boolean isCanceled;
    public UploadFileManager uploadFileManager;
    public TextView recordText;
    public String pendingImagePath;
    public boolean isUploading;
    public AgentFileUpload listState;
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
    public ActivityResultLauncher<Intent> loginLauncher;
    public ImageView featureIcon;
    public String inputText;
    public View guideView;
    public ActivityResultLauncher<Intent> agentLauncher;
    public LinearLayout sceneLayout;
    public LinearLayout agentLayout;
    public HomeBottomData homeBottomData;
    public ActivityResultLauncher<Intent> shareLauncher;
    public TextView sceneTitle;
    public PromptOptResponseData promptOptData;
    public HorizontalRecyclerView imageSceneRecycler;
    public PhotoRequestFragment photoRequestFragment;
    public TextView sceneDesc;
    public RelativeLayout agentHeader;
    public HorizontalRecyclerView fileSceneRecycler;
    public ActivityResultLauncher<Intent> previewLauncher;
 // 上下文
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
 // 模型简称： GLM-3/GLM-4/GLM-4-Alltools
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
    public String extraParams;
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
// 语音通话权限申请标识
    /**
     * 语音通话配置相关
     */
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
    public DownloadUtil.BatchListener downloadCallback;
    public boolean isDownloading;
    private static final String TAG = "HomeFragment ";
    public WelcomeBannerAdapter welcomeBannerAdapter;
    public boolean isPopupShown;
    public ActivityResultLauncher<Intent> chatLauncher;
    public PopupWindow popupWindow;
    public String pendingPrompt;
    public RelativeLayout contentLayout;
    public String improvedInputPrompt;
    public ChatAdapter chatAdapter2;
    public LinearLayout bottomLayout;
    public HomeBottomData.ChatData defaultChatData;
    public HorizontalRecyclerView suggestionList;
 // 头像
    public ImageView imageCloseView;
    public ChatRequestParam chatRequestParam;
    public TextView actionText;
    public boolean isEditing;
    public ImageView closeIcon;
    public ImageView actionIcon;
    public ImageView selectPhotoIcon;
    public ImageView closeButton;
    public int selectedIndex;
    public String currentTitle;
    /**
     * 记录当前消息
     */
    public String lastMessage;
    /**
     * aiu 长连接的 id
     */
    public String logId;
    public List messageList;
    public ArrayList selectedFiles;
    public AssistantTTSConfig assistantTtsConfig;
    public String sessionId;
    public String chatMode;
    public String conversationStatus2;
    public String lastPrompt;
    //大图预览
    public BigImagePreview photoPreviewHelper;
    public TtsManager ttsPlayer;
    public AnimalDialogFragment animalDialogFragment;
    public View aiUsageStatementView;
    public boolean isDialogShowing;
    public ChatLeftAdapter streamHandler;
    public boolean isStreaming;
    public boolean isWaitingReply;
    public boolean hasLocationPermission2;
    public View rootView;
    public TextView actionText2;
    public String lastDetailId;
    public String currentTitle2;
    public View blurView;
    public ActivityResultLauncher<Intent> imageEditLauncher;
    public ActivityResultLauncher<Intent> cropLauncher;
    public boolean isKeyboardShown;
    public String pendingQuery;
    public String pendingFilePath;
    public String messageId;
    public String parentId;
    public String imagePath;
    public String exportFilePath;
    public boolean isSubscribed;
    public CameraMode cameraMode;
    public boolean isHomeVisible;
    public double scrollOffset;
    public boolean isDeepThinking;
    public String pageName;
    public String sourceFrom;
    public String pageSource;
    /**
     * 是否有定位权限
     */
    public boolean hasLocationPermission;
    public VisibilityAwareLinearLayout bottomOpArea;
    public Runnable pendingRunnable;
    public View contentMaskView;
    public RelativeLayout titleLayout;
    public boolean agentSwitched;
    public LinearLayout sendLayout;
 // 清除按钮
    public ImageView sendButton;
    public TextView hintText;
    public int inputHeight;
    public View bottomDividerView;
    public String inputDraft;
    public ActivityResultLauncher<Intent> uploadFileLauncher;
    public RelativeLayout bottomRelativeLayout;
    public String[] permissions;
    public boolean isImageAttached;
    public ActivityResultLauncher<Intent> voiceCallLauncher;
    public TextView subtitleText;
    public String referenceKey;
    public String imageTitle;
    public RecyclerView recyclerFiles;
    public TextView hintText2;
 // 发送按钮
    public LinearLayout inputBarLayout;
    public String agentTitle;
    public boolean needScroll;
    public View resultView;
 // 正在长文输入
    public String currentMode;
    public LinearLayout hintContainer;
    public LinearLayout cardLayout;
    public HomeBottomData bottomData;
    public TextView loadingTextView;
    public RelativeLayout answerPanel;
    public int pageType;
    public String pageTag;
    public boolean isNewSession;
    public boolean isViewCreated;
    public String featureName;
    public String entrySource;
    public String sourceName;
    public String chatTitle;
    public String featureKey;
    public float touchDownY;
    public int clickCount;
    public String lastReceivedText;
    public boolean isCallMode;
    public String monitorSource;
    public String promptText;
    public boolean isFileUploading;
    public String sceneName;
    /** 场景参数 */
    public HashMap paramMap;
    public boolean firstMessageFlag;
    public String lastSentText;
    public CameraMode connectionCallback = CameraMode.CommonMode.INSTANCE;
    public boolean hasSentMessage;
    public boolean isBottomShown;
    public boolean isRefreshing;
    public boolean inputActive;
    public float scrollThreshold;
    public boolean isSessionReset;
    public String tagName;
    public String eventPrefix;
    public String chatPageTitle;
    public String firstRoute;
    public String chatModeCache;
    public boolean hasWelcomeData;
    public String currentChatMode;
    public Uri pickedUri;
    public boolean hasPendingRefresh;
    public ScreenshotObserver audioPlayer;
    public View layoutKnowledgeHint;
    public String conversationStatus;
    public PopupWindow guidePopupWindow;
 // tts按钮容器
    public ImageView avatarView;
    public LinearLayout llChatModeNetwork;
    public ImageView aiuRoleIcon;
    public LinearLayout llChatModeZero;
    public IntelligentAgent currentIntelligentAgent;
    public ImageView unfoldIcon;
    public ImageView textIcon;
    public TextView newsSubscribeView;
    public RelativeLayout layoutRoot;
    public TextView voiceTextView;
    public String selectedSceneName;
    public AMWebview webview;
 // 正在输入
    public RelativeLayout actionBarLayout;
    public ActivityResultLauncher<Intent> referenceImageLauncher;
 //底部输入区域
    public boolean isFileUploading2;
    /**
     * 文件上传管理
     */
    public UploadFileManager fileUploadManager;
    public TextView titleView;
    public AgentFileUpload uploadListState;
    public String referenceImageLabel;
    public boolean isInputLong;
    public ActivityResultLauncher<Intent> filePickerLauncher;
    public RelativeLayout topBarLayout;
    public boolean isActive;
    public String agentCode;
    public boolean isWebviewLoaded;
    /** 当前场景的提示词模板 */
    public String prompt;
    public double inputHeightRatio;
    public boolean isInputFocused2;
    public boolean hasShownGuide;
    public String callScene;
    public boolean networkFlag;
 //用于记录语音输入的逻辑
    public boolean isSessionOpen;
    public String sourceTag;
    public String entranceTag;
    public BubblePopup bubblePopup;
    public Uri screenshotUri;
    public boolean isScreenshotTipShown;
    public boolean isNetworkMode;
    public TextView agentSwitchView;
    public String scanResult;
    public String searchText;
    public String presetInfo;
    public String eduQuestionId;
    public String eduFromConversationId;
    /**
     * 连续创作模式回传失败，记录参数，用于重新触发调用
     */
    public ChatRequestParam backupRequestParam;
    public String selectedImageUrl;
    public List items;
    public String botFrom;
    public ActivityResultLauncher<Intent> historyLauncher;
    public ImageView backButton;
    public boolean locationHandled;
    public boolean isCameraMode;
    public String[] secondaryPermissions;
    public String detailFrom;
    public ActivityResultLauncher<Intent> callHelper;
    public LinearLayout starterLayout;
    public int chatMode2;
    public String currentModeParam;
    public int aiType;
    public boolean jsBridgeReady;
    public String chatTitle2;
    public String currentPrompt;
    public HashMap slotValues;
    public String currentModeExtra;
    public double ratio;
    public int maxFileCount = 1;
    public boolean hasSentContent;
    public boolean isKeyboardVisible;
    public boolean isPanelExpanded;
    public String fragmentTag;
    public String webPagePath;
    public String homePagePath;
    public String agentPagePath;
    public boolean callPanelOpen;
    public boolean isGoChatPage;
    public String defaultTitle;
    public String agentStatus;
    public String qingyingPrompt;
    public String promptPreset;
    public String draftText;
 // 上下文箭头
    public WelcomeBannerAdapter chatHelper;
    public PopupWindow popupWindow2;
    public AiuRoleInfo roleInfo;
    public ChatAdapter bottomTipAdapter;
    public boolean inputFocused;
    public List attachmentList;
    public int inputTabIndex;
 // 有图状态下的底部输入框
    public boolean isInputBusy;
    public RelativeLayout extraLayout;
    public ImageView iconView;
    public ImageView actionImage;
    public ActivityResultLauncher<Intent> bridgeHandler;
    public int minHeight;
    public int maxHeight;
    public String pageId;
    public boolean isLoginRequired;
    public boolean answerFinished;
    public boolean answerStopped;
    public String sourceType;
    public String chatSubtitle;
    /** 智能体订阅数据 */
    public List subscribeItems;
    /** 订阅状态 */
    public Boolean subscribed = Boolean.FALSE;
    public String inputHint2;
    public boolean usePlusModel;
    public String inputHint;
    public boolean photoAnswerFlag;
    public boolean isInputActive;
    public float lastTouchY;
    public String defaultTag;
    public String secondaryTag;
    public String extraTag;
    public String voiceTag;
    public String pendingText;
    public WelcomeBannerAdapter imageSceneAdapter;
    public View bottomPanelView;
    public ImageView ivNetworkIcon;
    public ImageView cloudTagIcon;
    public TextView tvNetworkTitle;
    public ImageView ivZeroIcon;
    public TextView generateButton;
    public RelativeLayout layoutVoice;
 //底部layout
    public LinearLayout bottomInputLayout;
    public ImageView bigPhotoView;
    /**
     * 文件数量图标
     */
    public TextView fileLimitTipView;
    public LinearLayout agentEntryLayout;
    public int cameraRequestCode;
    public boolean isLoaded;
    public HomeComponent homeComponent;
    public String homeKey;
    public String startTimeKey;
    public String homeUrlPrefix;
    public String eventKeyA;
    public String routeTag;
    public String agentUrlPrefix;
    public String agentKeyPrefix;
    public boolean isInputVoice;
    public FrameLayout titleFrame;
    public ChatLeftUnreadSubscribeItem subscribeItem;
    public VerticalMarginDecoration marginDecoration;
    public String lastSessionId;
    public SplashDelegate welcomeDelegate;
    public TextView titleLabel;
    public StateObserver stateObserver;
    public StateHolder stateHolder;
    public TextView disclaimerView;
    public long lastTimestamp;
    public ActivityResultLauncher<Intent> resultLauncher;
    public boolean pageVisible;
    public boolean firstLoad;
    public Thread taskRunner;
    public boolean voiceCallPending;
    public String voicePermissionTag;
    public String recordAudioTag;
    public String voiceCallTag;
    public String agentKeySuffix;
    public HomeViewHelper homeViewHelper;
    public View titleCenterLayout;
    public TextView tvZeroTitle;
    public HomeBottomData.ChatData bottomChatData;
    public HomeBottomData.ChatData backupChatData;
    public boolean hideChatModeIcons;
    public ImageView titleRightIcon;
    public int currentSelectPhotoState;
    public int photoMeasuredHeight;
 // 电话助手
 // 更多
    public View overlayView;
    public ActivityResultLauncher<Intent> bottomSheet;
    public int baseSize;
    public int extraSize;
    public boolean isPageActive;
    public String retryInput;
    public boolean isInputEnabled;
    public int chatType;
    public String pdfFileUrl;
    public String pdfFileName;
    public String pdfFileId;
    public boolean isInputFocused;
    public boolean wasInputFocused;
    public String tagCamera;
    public String tagAlbum;
    public String tagFile;
    public String tagPermission;
    public String tagAiEdit;
    public String tagShare;
    public String tagVoiceCall;
    public String tagStorage;
    public String tagLocation;
    public String tagSubscribe;
    public String cacheKeyPrefix;
    public String sessionKeyPrefix;
    public boolean cloudKnowledgeEnabled;
    public ImageView inputBackgroundIcon;
    public SessionController sessionController;
    public VideoHelper videoHelper;
 //用于记录语音通话的逻辑
    public TextView promptTitleView;
    public PromptSlotEditText slotEditText;
    public ActivityResultLauncher<Intent> inputPromptLauncher;
    public String[] locationPermissions;
    public AgentFileUpload agentFilePicker;
    public TextView subtitleText2;
    public int judgeMode;
    public boolean agentUrlVisible;
    public boolean hasPendingRequest;
    public String defaultPrompt;
    public boolean isBatchEditing;
    public String botType;
    public String botFrom2;
    public List downloadItems = new ArrayList<>();
    public boolean isCopyToEditBlocked;
    public String actionTag;
    public String defaultPictureUrl;
    public String eventKeyMainChatMode;
    public String currentRoutePath;
    public TextView titleDescView;
    public boolean nativeTtsEnabled;
    public boolean bottomDataReady;
    public LinearLayout ttsLayout;
    public ImageView titleAvatarView;
    public ImageView titleDefaultIcon;
    public LinearLayout newsLayout;
    public boolean autoStartRead;
    public boolean chatStarted;
    public ImageView cameraButton;
    public boolean keyboardShown;
    /**
     * Set to 1 when the photo panel starts its show animation and back to 0 when the hide
     * animation ends.
     */
    public int selectPhotoState;
    public int selectPhotoOffset;
    public ChatPanelDelegate chatPanelDelegate;
    public Uri photoUri;
    public boolean locationFailed;
    public boolean sendWithLocation;
    public TextView selectActionText;
    public TextView statusTextView;
    /**
     * Holds the latest TTS update until a callback reports it to the web page, which clears it.
     */
    public TTSData pendingTtsData;
    public int maxInputHeight;
    public int minInputHeight;
    public int inputMode;
    public String pageTitle;
    public boolean pageLoaded;
    public String pageKey;
    public String photoSource;
    public List videoUrls;
    public String pdfUrl;
    public String pdfTitle;
    public boolean firstResume;
    public String historyIds;
    public String dialogId;
    public boolean sendDisabled;
    public boolean voiceMode;
    public String voiceCallStatus;
    public String tabChat;
    public String tabAgent;
    public String tabDiscover;
    public String tabNews;
    public String tabMine;
    public String currentTabName;
    public String tabCreation;
    public String tabVideo;
    public String tabTools;
    public String lastTabName;
    public String agentTab;
    public String agentSquareTab;
    public String selectedTab;
    public HomeHelper homeHelper;
    public Uri cameraImageUri;
    public DownloadUtil.BatchListener videoDownloadListener;
    public TextView forumArrowView;
 // 标题
    public VisibilityAwareLinearLayout visibilityAwareLayout;
    public String pendingContent;
    public LinearLayout ttsButtonLayout;
    public LinearLayout backButtonLayout;
    public String botTitle;
    public boolean hasUnreadSubscription;
    public LinearLayout inputPanel;
    public ActivityResultLauncher<Intent> callPermissionsHelper;
    public TextView headerText;
    public boolean isInitialized;
    public boolean isAttached;
    public String routeWelcome;
    public String routeHistory;
    public String routeShare;
    public String routeSettings;
    public boolean hasInputFocus;
    public Uri oneToOneImageUri;
    public String lastRoute;
    public CallHelperProxy callHelperProxy;
    public PromptSlotEditText promptEditText;
    public float density;
    public String locationCache;
    public String fourthRoute;
    public String pdt;
    public long attachTime;
    public String hostName;
    public ActivityResultLauncher<Intent> simpleLauncher;
    public boolean hasPendingShare;
    public float scaleFactor;
    /**
     * The trailing space separates the tag from the message where the tag is concatenated into log
     * text, as in onFocusChange.
     */
    private static final String DETAIL_FRAMGENT_TAG = "HomeFragment ";
    public FrameLayout titleFrameLayout;
    public View viewTopShadow;
    public View myWorkLayout;
    public ImageView ttsVoiceTypeIcon;
    public boolean isNarrowScreen;
    public LinearLayout uploadErrorLayout;
    public String uploadImageUrl;
    public String voiceTypeName;
    public LinearLayout gradeSelectLayout;
    public TextView hintText3;
    public TextView shareCancelView;
    public int requestCodePhoto;
    public int requestCodeFile;
    public String promptHint;
    public String contentName;
    public String sourceParams;
    /**
     * 相机权限请求码
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    /**
     * 录音权限请求码
     */
    private static final int SPEECH_INPUT_PERMISSION_REQUEST_CODE = 1002;
    /**
     * 保存相册权限请求码
     */
    private static final int SAVE_PHOTO_CODE = 1004;
    /**
     * 存储权限请求码
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1003;
    /**
     * 相册权限请求码
     */
    private static final int OPEN_IMAGE_ALBUM_CODE = 1000;
    /**
     * 定位权限请求码
     */
    private static final int LOCATION_PERMISSION_CODE = 1005;
    /**
     * 相机视频权限请求码
     */
    private static final int CAMERA_VIDEO_PERMISSION_CODE = 1006;
    /**
     * 照片读取权限请求码
     */
    private static final int PHOTOS_PERMISSION_REQUEST_CODE = 1007;
    public ImageView avatarView2;
    public boolean fromChatPage;
    public ImageView callIcon;
    public String backgroundUrl;
    /**
     * 复制文本
     */
    public TextView wordCopy;
    /**
     * 编辑文本
     */
    public TextView wordEdit;
    public AgentFileUpload fileListState;
    public boolean isRegenerate;
    public ImageView previewAnchorView;
    public View line;
    public ActivityResultLauncher<Intent> aiEditLauncher;
    public int fragmentType;
    public String editingText;
    public boolean isLoadData;
    public AMWebview amWebview;
    public PromptSlotEditText promptSlotEditText;
    public boolean useWebSearch;
    public String eventKey;
    public String welcomeCache;
    public ArrayList chatItems;
    public RelativeLayout topLayout;
    public boolean isDeepMode;
    public View containerView;
    public ActivityResultLauncher<Intent> activityLauncher;
    public String url;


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
        paramMap = new HashMap<>();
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
                if (!TextUtils.isEmpty(HomeFragment.this.ttsMessageId)) {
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
        downloadCallback = new DownloadUtil.BatchListener() {
            @Override
            public void onBatchStart(int total) {
                // A detached fragment shows no dialog here. onBatchProgress and onItemDone have no such
                // check, so they still dismiss the dialog, update its text and toast.
                if (HomeFragment.this.getActivity() == null) {
                    return;
                }
                // A batch of more than one file shows a running counter that starts at "0/" +
                // total, for example 0/4, and adds a warning toast. A single file shows a plain
                // message with no counter.
                if (total > 1) {
                    LoadingDialogManager.getInstance().showWithMessage(HomeFragment.this.getActivity().getFragmentManager(), "\u5df2\u4e0b\u8f7d 0/" + total + " \u4e2a\u89c6\u9891");
                    ToastUtils.showToastAsync("\u4e0b\u8f7d\u65f6\u95f4\u53ef\u80fd\u8f83\u957f\uff0c\u8bf7\u52ff\u9000\u51faapp");
                } else {
                    LoadingDialogManager.getInstance().showWithMessage(HomeFragment.this.getActivity().getFragmentManager(), "\u4fdd\u5b58\u4e2d");
                }
            }

            @Override
            public void onBatchProgress(int total, int succeeded) {
                LoadingDialogManager.getInstance().dismiss();
                // Any nonzero success count gets the success toast, even a partial one such as 1
                // of 3. Only a count of 0 gets the failure toast.
                if (succeeded != 0) {
                    ToastUtils.showToastAsync("\u5df2\u6210\u529f\u4e0b\u8f7d" + succeeded
                            + "\u4e2a\u89c6\u9891\uff0c\u8bf7\u5728\u672c\u5730\u67e5\u770b");
                } else {
                    ToastUtils.showToastAsync("\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\u6216\u7a0d\u540e\u91cd\u8bd5");
                }
                // The JS callback fires only when every download succeeded. For example, 2 of 3
                // gives no call. An empty batch (total 0, succeeded 0) shows the failure toast and
                // still fires the callback, because 0 equals 0.
                if (succeeded == total) {
                    HomeFragment.this.callJs("downloadVideosFinish", "");
                }
            }

            @Override
            public void onItemDone(String path, int current, int total, Uri uri) {
                // Progress text is only updated for multi-file batches, matching onBatchStart. A single
                // file keeps its static message until onFinish.
                if (total > 1) {
                    LoadingDialogManager.getInstance().updateMessage("\u5df2\u4e0b\u8f7d " + current + "/" + total + " \u4e2a\u89c6\u9891");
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
        new ActionSheet(getActivity()).openAppSettings();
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
        if (!TextUtils.isEmpty(url) && !ClickThrottle.isThrottled()) {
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
        if (!TextUtils.isEmpty(url) && !ClickThrottle.isThrottled()) {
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
        new ActionSheet(getActivity()).openAppSettings();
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
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
        new ActionSheet(getActivity()).openAppSettings();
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
        new ActionSheet(getActivity()).openAppSettings();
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
                UploadFileManager manager = this.fileUploadManager;
                if (manager != null) {
                    manager.cancelAll();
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
        new ActionSheet(getActivity()).openAppSettings();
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
        new ActionSheet(getActivity()).openAppSettings();
    }

    public static TextView getPopupText(HomeFragment fragment) {
        return fragment.popupText;
    }

    public static void callResetTtsState(HomeFragment fragment) {
        fragment.resetTtsState();
    }

    private void onSendChatMessage(String message) {
        sendChatMessage(message, false, null);
    }

    /**
     * The confirm action runs only on a grant, but the pending items and state are cleared on
     * every result. The listener is therefore always told FALSE, granted or not.
     */
    private Unit onPermissionResult(Boolean granted) {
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
    
    public static boolean callIsInputEmpty(HomeFragment fragment) {
        return fragment.isInputEmpty();
    }
    
    /**
     * Only toggles the soft keyboard.
     */
    private void openGallery() {
        WindowUtils.toggleKeyboard(getActivity());
    }
    
    private void sendMessageInternal(String content, boolean isNewQuestion, boolean needRestart) {
        showGeneratingState(content, isNewQuestion, needRestart);
    }
    
    public static void setPendingFilePath(HomeFragment fragment, String value) {
        fragment.pendingFilePath = value;
    }
    
    public static boolean callHasSuggestions(HomeFragment fragment) {
        return fragment.hasSuggestions();
    }
    
    /**
     * Both arguments are ignored. Only the conversation id is sent with the finish event.
     */
    private void sendExportPdfFinish(String resultData, Uri uri) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", conversationId);
            dispatchWebEvent("export_pdf_finish",
                    jsonObject.toString());
        } catch (Exception e) {
            Logger2.e(TAG, "construct export pdf params error", e);
        }
    }
    
    private void resizeToolbar() {
        ViewGroup.LayoutParams layoutParams = actionText2.getLayoutParams();
        // 48 dp converted to pixels for the current density, for example 144 px at a density of
        // 3.0.
        layoutParams.height = ScreenUtils.dp2px(getActivity(), 48f);
        actionText2.setLayoutParams(layoutParams);
    }
    
    public static void setHomeBottomData(HomeFragment fragment, HomeBottomData data) {
        fragment.homeBottomData = data;
    }
    
    public static void callPlayTts(HomeFragment fragment, TTSData data) {
        fragment.playTts(data);
    }
    
    public static void emptyCallback(String value) {}
    
    private void hideContentView() {
        aiUsageStatementView.setVisibility(View.GONE);
        if (suggestionList != null) {
            suggestionList.setVisibility(View.GONE);
        }
    }
    
    public static void dispatchInputPromptResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleInputPromptResult(result);
    }
    
    public static void setPendingPrompt(HomeFragment fragment, String value) {
        fragment.pendingPrompt = value;
    }
    
    public static void callShowLoading(HomeFragment fragment) {
        fragment.showLoading();
    }
    
    private void shareExportedPdf(String resultData, Uri uri) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", conversationId);
            // The finish event is sent before the uri check, so the web page is notified even when
            // there is nothing to share.
            dispatchWebEvent("export_pdf_finish",
                    jsonObject.toString());
            if (uri == null) {
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type comes from exportFilePath, not from the uri. The read-permission flag
            // lets the chosen target open the uri.
            shareIntent.setType(DownloadUtil.getMimeType(exportFilePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser is only started while the fragment is attached to an activity.
            if (getActivity() != null) {
                startActivity(Intent.createChooser(shareIntent, "分享PDF"));
            }
        } catch (Exception e) {
            Logger2.e(TAG, "construct export pdf params error", e);
        }
    }
    
    private void showContentView() {
        aiUsageStatementView.setVisibility(View.VISIBLE);
    }
    
    public static void setPendingQuery(HomeFragment fragment, String value) {
        fragment.pendingQuery = value;
    }
    
    public static void callRefreshUserInfo(HomeFragment fragment) {
        fragment.refreshUserInfo();
    }
    
    private void sendBannerPrompt(HomeWelcomeData.BannerBean bean) {
        search(bean.getReal_prompt());
    }
    
    private void showEngineHint() {
        // The background-task hint takes precedence over the engine hints. With no match, the
        // current title is shown as the hint.
        if (TextUtils.equals("1", conversationStatus2)) {
            setInputHint("可以随时离开，任务会在后台执行");
        } else if (TextUtils.equals("engine_poster", chatMode)) {
            setInputHint("海报、长图等创意设计一键生成");
        } else if (TextUtils.equals("engine_ppt", chatMode)) {
            setInputHint("告诉我PPT的主题和内容");
        } else {
            setInputHint(currentTitle2);
        }
    }
    
    public static void setNewsMode(HomeFragment fragment, boolean value) {
        fragment.isNewsMode = value;
    }
    
    public static void callShowHistory(HomeFragment fragment) {
        fragment.showHistory();
    }
    
    private void sendBannerPromptAlt(HomeWelcomeData.BannerBean bean) {
        search(bean.getReal_prompt());
    }
    
    private void hideFloatingButton() {
        selectPhotoIcon.setVisibility(View.GONE);
    }
    
    public static void setStreaming(HomeFragment fragment, boolean value) {
        fragment.isStreaming = value;
    }
    
    public static void callHideLoading(HomeFragment fragment) {
        fragment.hideLoading();
    }
    
    private void toggleInternetConnect(View view) {
        // In deep-think mode network search can be switched on but not off. With an agent selected
        // it cannot be toggled in either direction.
        if (AppConfig.getInstance().isDeepThinkMode()) {
            if (AppConfig.getInstance().isNetworkSearchEnabled()) {
                ToastUtils.showToastAsync("沉思状态下无法关闭");
                return;
            }
        }
        if (selectedAgent != null) {
            ToastUtils.showToastAsync("@智能体时不支持联网");
            return;
        }
        // The setting is flipped first, so the button, the starter list, the analytics value and
        // the tab refresh below all see the new state.
        AppConfig.getInstance().setNetworkSearchEnabled(!AppConfig.getInstance().isNetworkSearchEnabled());
        updateInternetButton();
        if (homeBottomData != null) {
            HomeBottomData.StarerMode starterMode = homeBottomData.starter;
            if (starterMode != null) {
                updateStarterList(starterMode.list);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("ct", "main_chat_internetconnect_click");
        params.put("ctvl", "internetconnect");
        // Records the state after the toggle: "1" means network search was just enabled.
        params.put("ctnm", AppConfig.getInstance().isNetworkSearchEnabled() ? "1" : "0");
        Analytics.getInstance().trackClickWithParams("main_chat", params);
        EventBus.getDefault().post(new TreeItem("change_input_tab"));
        refreshInputTabs();
    }
    
    private void hideFloatingButtonInvisible() {
        selectPhotoIcon.setVisibility(View.INVISIBLE);
    }
    
    public static void setTtsPlaying(HomeFragment fragment, boolean value) {
        fragment.isTtsPlaying = value;
    }
    
    public static void callOpenCloudFile(HomeFragment fragment, CloudKnowledgeData.FilesBean bean) {
        fragment.openCloudFile(bean);
    }
    
    private void onGenerateClick(View view) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastOnMain(rootView.getContext(), "网络不可用");
            return;
        }
        // The throttle is checked after the network check, so an offline tap always shows the
        // toast.
        if (ClickThrottle.isThrottledShort()) {
            return;
        }
        // The button label doubles as the state. "停止生成" means a reply is being generated. If the
        // stream is already idle, only the analytics event is sent.
        if ("停止生成".equals(actionText.getText().toString())) {
            Map<String, String> params = new HashMap<>();
            params.put("ct", "manual_stop");
            Analytics.getInstance().trackClickWithParams("detail", params);
            if (chatDataUtil != null && !chatDataUtil.isStreamIdle()) {
                chatDataUtil.stopStreaming();
                showRegenerateButton();
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("ct", "retry");
            Analytics.getInstance().trackClickWithParams("detail", params);
            // The label and icon switch to the stop state before resending, so a second tap stops
            // the new request. The last message is resent as a non-new question with restart set.
            actionText.setText("停止生成");
            actionIcon.setImageResource(R.drawable.ic_chat_stop);
            hasLocationPermission2 = false;
            sendContent(lastMessage, false, true);
        }
    }
    
    private void openChatDetail(boolean isUnRead, final String replacedTitle, String logId,
                                String engine) {
        // Only unread entries are opened. A read entry returns here with no state change.
        if (!isUnRead) {
            return;
        }
        if (logId != null) {
            requestAgentTask(logId, replacedTitle);
        }
        hideWelcomeView();
        clearInput();
        // Only "engine_ppt" and "engine_poster" are kept as chat modes. Any other engine value,
        // including null, clears the mode to an empty string.
        this.chatMode = "engine_ppt".equals(engine) ? engine : "engine_poster".equals(engine) ? engine
                                                                                              : "";
        refreshInputMode();
        
        // A known model opens the native chat pager when the activity check returns false. Every
        // other case hands the detail to the web page and records it as the last opened detail.
        if (ModelIdMatcher.isKnownModel(assistantId) && !ActivityChecker.isReleased(getActivity())) {
            try {
                Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                intent.putExtra("bot_key", "history_record_to_bot_details");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", replacedTitle);
                jsonObject.put("assistant_id", assistantId);
                jsonObject.put("navigate_from", "native");
                intent.putExtra("bot_data", jsonObject.toString());
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("id", replacedTitle);
                // isUnRead is derived from whether the logId argument is non-null. log_id is taken
                // from the logId field, not from the argument.
                json.put("isUnRead", logId != null);
                json.put("log_id", this.logId);
            } catch (JSONException ignored) {
            }
            dispatchWebEvent("getDetailById", json.toString());
            lastDetailId = replacedTitle;
        }
    }
    
    public static void setSubscribed(HomeFragment fragment, boolean value) {
        fragment.isSubscribed = value;
    }
    
    public static void callRemoveCloudFile(HomeFragment fragment, CloudKnowledgeData.FilesBean bean) {
        fragment.removeCloudFile(bean);
    }
    
    private void openSubscription(SubscribleData.UnreadSubscriptionsBean item) {
        // Flags the home activity to start a new session before the subscription chat opens.
        if (getActivity() != null && getActivity() instanceof HomePagerActivity) {
            ((HomePagerActivity) getActivity()).newSessionPending = true;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("assistant_id", item.getAssistant_id());
            json.put("navigate_from", "native");
            json.put("subscribe_id", item.getSubscribe_id());
            json.put("subscribe_is_read", false);
            json.put("id", item.getConversation_id());
            
            Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
            intent.putExtra("bot_key", "history_record_to_bot_details");
            intent.putExtra("bot_data", json.toString());
            // The chat is launched through chatLauncher so that its result comes back to this
            // fragment.
            chatLauncher.launch(intent);
        } catch (JSONException e) {
        }
    }
    
    /**
     * Only toggles the soft keyboard.
     */
    private void openGalleryAlt() {
        WindowUtils.toggleKeyboard(getActivity());
    }
    
    public static void setCallActive(HomeFragment fragment, boolean value) {
        fragment.isCallActive = value;
    }
    
    public static void callSetSendEnabled(HomeFragment fragment, boolean enabled) {
        fragment.setSendEnabled(enabled);
    }
    
    private void refreshHome() {
        reloadData();
    }
    
    public static void openNotificationSettings(Context context, View view) {
        NotificationHelper.openNotificationSettings(context);
    }
    
    public static void setHasLocationPermission(HomeFragment fragment, boolean value) {
        fragment.hasLocationPermission = value;
    }
    
    public static void callUpdateInternetButton(HomeFragment fragment) {
        fragment.updateInternetButton();
    }
    
    private void scrollToBottom(View v) {
        // Once recommendations are cancelled, the view scrolls to the last item's top, but only
        // when there are at least two items. With a single item nothing scrolls.
        if (chatDataUtil.recommendCanceled) {
            if (chatAdapter2.getItemCount() > 1) {
                layoutManager.scrollToPosition(chatAdapter2.getItemCount() - 1);
            }
        } else {
            // The large negative offset scrolls the last item far past its top edge, and the
            // layout then clamps the scroll. A tall final reply therefore ends with its bottom in
            // view rather than its top.
            layoutManager.scrollToPositionWithOffset(chatAdapter2.getItemCount() - 1, -200000);
        }
        imageCloseView.setVisibility(View.GONE);
    }
    
    public static ActivityResultLauncher<Intent> getCropLauncher(HomeFragment fragment) {
        return fragment.cropLauncher;
    }
    
    public static void setWaitingReply(HomeFragment fragment, boolean value) {
        fragment.isWaitingReply = value;
    }
    
    public static void callUpdateSendButton(HomeFragment fragment) {
        fragment.updateSendButton();
    }
    
    private void reloadHome() {
        enterShareMode();
    }
    
    public static ChatLeftAdapter getStreamHandler(HomeFragment fragment) {
        return fragment.streamHandler;
    }
    
    public static void setExtraParams(HomeFragment fragment, String value) {
        fragment.extraParams = value;
    }
    
    public static void callUpdateInputState(HomeFragment fragment) {
        fragment.updateInputState();
    }
    
    private void updateViews() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        if (aiUsageStatementView != null) {
            aiUsageStatementView.setVisibility(View.VISIBLE);
        }
        if (suggestionList != null) {
            // For known models the suggestion row is shown only when there are suggestions. For
            // any other assistant it is always shown.
            if (ModelIdMatcher.isKnownModel(assistantId)) {
                suggestionList.setVisibility(hasSuggestions() ? View.VISIBLE : View.GONE);
            } else {
                suggestionList.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public static String getConversationStatus2(HomeFragment fragment) {
        return fragment.conversationStatus2;
    }
    
    public static void setScrollOffset(HomeFragment fragment, double value) {
        fragment.scrollOffset = value;
    }
    
    public static void callResetChatView(HomeFragment fragment) {
        fragment.resetChatView();
    }
    
    private void handleImageEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            
            if (photoPreviewHelper != null) {
                // The preview is closed before the result data is read, on every OK result.
                photoPreviewHelper.dismiss(true, true);
            }
            
            Intent data = result.getData();
            if (data != null) {
                String editedImagePath = data.getStringExtra("result_info");
                // The edited path goes to the web detail when it is showing. Otherwise it opens a
                // chat with the image as input, but only if the fragment still has a context.
                if (isWebDetailShowing()) {
                    dispatchWebEvent("imageEditCallback", editedImagePath);
                } else {
                    Context ctx = getContext();
                    if (ctx != null) {
                        BigImagePreviewUtil.INSTANCE.openChatWithInput(ctx, editedImagePath);
                    }
                }
            }
        }
    }
    
    public static AnimalDialogFragment getAnimalDialogFragment(HomeFragment fragment) {
        return fragment.animalDialogFragment;
    }
    
    public static void setInputExpanded(HomeFragment fragment, boolean value) {
        fragment.isInputExpanded = value;
    }
    
    public static void callShowNewChat(HomeFragment fragment) {
        fragment.showNewChat();
    }
    
    private void handleAgentHistoryResult(ActivityResult result) {
        JSONObject object = new JSONObject();
        try {
            if (result.getResultCode() == Activity.RESULT_OK) {
                object.put("isReturn", "0");
            } else {
                object.put("isReturn", "1");
            }
        } catch (Exception e) {
            Logger2.e(TAG, "CALL_JS_REFRESH_AGENT_HISTORY constuct json obj error", e);
        } finally {
            // The finally block makes sure the web page is always told to refresh, even if
            // building the JSON fails. In that case isReturn may be missing. It is the string "0"
            // for RESULT_OK and "1" for any other code.
            dispatchWebEvent("refresh_agent_history",
                    object.toString());
        }
    }
    
    public static WelcomeBannerAdapter getWelcomeBannerAdapter(HomeFragment fragment) {
        return fragment.welcomeBannerAdapter;
    }
    
    public static void setKeyboardHeight(HomeFragment fragment, int value) {
        fragment.keyboardHeight = value;
    }
    
    public static void callShowGuide(HomeFragment fragment) {
        fragment.showGuide();
    }
    
    private void handleCropResult(ActivityResult result) {
        // This relies on imageUri having been set before the crop was launched. While the web
        // detail is showing, the image goes to the page instead of being uploaded natively.
        if (result.getResultCode() == Activity.RESULT_OK && imageUri != null) {
            if (isWebDetailShowing()) {
                sendImageToWeb(imageUri);
            } else {
                uploadImage(imageUri, false);
            }
        }
    }
    
    public static boolean isStreamingOf(HomeFragment fragment) {
        return fragment.isStreaming;
    }
    
    public static void setTouchStartY(HomeFragment fragment, float value) {
        fragment.touchStartY = value;
    }
    
    public static void callScrollToLatest(HomeFragment fragment) {
        fragment.scrollToLatest();
    }
    
    private void handleVoiceCallResult(ActivityResult result) {
        // The prompt and call mode are reset before the result code is checked, so a cancelled
        // call also clears them.
        pendingPrompt = "";
        callMode = CallMode.Audio;
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        
        // The new session is scheduled 300 ms later on any OK result, even when no data comes
        // back.
        handler.postDelayed(new NewSessionRunnable(this), 300);
        
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        
        // A missing extra reads as 0. The duration event is still logged with "0", but no feedback
        // dialog is shown.
        long timestamp = data.getLongExtra("param_voice_call_timestamp", 0);
        String roomID = data.getStringExtra("param_voice_call_room_id");
        
        Map<String, String> params = new HashMap<>();
        params.put("ct", "feature_usage_duration");
        params.put("asid", getAssistantId());
        params.put("ctvl", "teacher");
        params.put("ctnm", timestamp + "");
        Analytics.getInstance().trackPfWithParams("time", params);
        if (timestamp == 0) {
            return;
        }
        voiceCallFeedbackDialog = VoiceCallFeedbackDialogFragment.showInParent(this, timestamp, roomID,
                "tag_voice_call_feedback_info");
    }
    
    public static boolean hasLocationPermissionOf(HomeFragment fragment) {
        return fragment.hasLocationPermission;
    }
    
    public static void setKeyboardShown(HomeFragment fragment, boolean value) {
        fragment.isKeyboardShown = value;
    }
    
    public static void callStopTts(HomeFragment fragment) {
        fragment.stopTts();
    }
    
    private void handleInputPromptResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        String status = data.getStringExtra("input_prompt_success_key");
        String prompt = data.getStringExtra("input_prompt_content");
        // getStringExtra returns null when the extra is absent, so a result without an improved
        // prompt clears the previous one.
        improvedInputPrompt = data.getStringExtra("improve_input_prompt_content");
        // The returned prompt fills the input whatever the status. It is only sent when the status
        // is "input_prompt_success".
        setInputText(prompt, false);
        if (TextUtils.equals(status, "input_prompt_success")) {
            applyPromptSelection(prompt, data);
            search(prompt);
        }
    }
    
    public static boolean isWaitingReplyOf(HomeFragment fragment) {
        return fragment.isWaitingReply;
    }
    
    public static void setDeepThinking(HomeFragment fragment, boolean value) {
        fragment.isDeepThinking = value;
    }
    
    public static void callUpdateDeepThinkButton(HomeFragment fragment) {
        fragment.updateDeepThinkButton();
    }
    
    private void handleNewsTagsResult(ActivityResult result) {
        // The resize mode is restored before the result code is checked, so it also applies when
        // the tag page is cancelled.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        // Tags are reloaded on every OK result that carries data. An unrecognised action key
        // reloads them without a toast.
        loadNewsTags(true, false);
        String key = data.getStringExtra("key_action_update_news_tags");
        if (TextUtils.equals(key, "action_update_news_tags_empty")) {
            ToastUtils.showToastOnMain(getContext(), "暂无订阅");
        } else if (TextUtils.equals(key, "action_update_news_tags_valid")) {
            ToastUtils.showToastOnMain(getContext(), "我将为您每日整理该领域最新资讯");
        }
    }
    
    public static boolean isHomeVisibleOf(HomeFragment fragment) {
        return fragment.isHomeVisible;
    }
    
    public static void setNewsTags(HomeFragment fragment, NewsTags tags) {
        fragment.newsTags = tags;
    }
    
    public static void callShowFilePreview(HomeFragment fragment, FilePreviewData data) {
        fragment.showFilePreview(data);
    }
    
    private void handleCropOutput(ActivityResult result) {
        if (result == null) {
            return;
        }
        Intent data = result.getData();
        // RESULT_OK reads the cropped image from the "output" extra. Code 99 reads it through
        // UCrop instead. Both paths overwrite imageUri before uploading.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (data != null) {
                imageUri = data.getParcelableExtra("output");
                uploadImage(imageUri, false);
            }
        } else if (result.getResultCode() == 99 && data != null) {
            // result code 99 also carries a cropped image
            imageUri = UCrop.getOutput(data);
            uploadImage(imageUri, false);
        }
    }
    
    public static boolean isDialogShowingOf(HomeFragment fragment) {
        return fragment.isDialogShowing;
    }
    
    public static void setTouchStartX(HomeFragment fragment, float value) {
        fragment.touchStartX = value;
    }
    
    public static void callShowFeedbackDialog(HomeFragment fragment, FeedbackDialogModel model) {
        fragment.showFeedbackDialog(model);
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
                            CaptureQuestionOutputData data = JsonUtils.fromJson(customResult,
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
    public static Unit callToUnitValue(HomeFragment fragment, Boolean value) {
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
                    if (ImagePathUtil.isNetworkUri(uri)) {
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
                if (ImagePathUtil.isImageUri(getActivity(), uri)) {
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

    public static ActivityResultLauncher<Intent> getImageEditLauncher(HomeFragment fragment) {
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
            DownloadUtil.downloadImageQuietly(url, (title, uri) -> openImageUri(title, uri));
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
        if (hasStoragePermission(activity)) {
            showBigImage(url);
        }
    }

    private void onCollectConfirmClick(String text, View view) {
        addCollect(text);
        Analytics.getInstance().trackClick("collect", "collect_pop_confirm");
    }

    @AfterPermissionGranted(1006)
    private void realOpenCustomCamera() {
        // With no context or no camera it returns before the launch, so isCameraPermissions is
        // never dispatched.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!CameraUtil.isCameraAvailable()) {
            ToastUtils.showToastAsync("该设备无摄像头，不能调起相机");
            return;
        }
        // The intent carries the current mode, titles and source. handleCameraResult clears
        // chatTitle and featureKey when the result returns.
        Intent intent = CameraIntentFactory.INSTANCE.createIntentForMode(context, assistantId, lastSentText, currentMode,
                entrySource, sourceName, featureName, connectionCallback, chatTitle, featureKey);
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
        WindowUtils.hideKeyboard(getActivity(), getActivity());
    }

    public static ShareLayout getShareLayout(HomeFragment fragment) {
        return fragment.shareLayout;
    }

    public static void callClearConversation(HomeFragment fragment) {
        fragment.clearConversation();
    }

    /**
     * This resets the click count, the chat list and its conversation, and marks the session as new
     * before the web layer is asked to add one. hasSentMessage is cleared last.
     */
    private void startNewSession() {
        clickCount = 0;
        isSessionReset = true;
        setInputHint(getSessionTitle());
        isNewSession = true;
        resetChatState();
        clearConversation();
        dispatchWebEvent("addNewSession", "");
        hasSentMessage = false;
    }

    private void showErrorAndContinue(Activity activity, String message, String source) {
        // Nothing happens for a destroyed activity, not even the toast.
        if (ActivityChecker.isReleased(activity)) {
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

    private void focusInputWithKeyboard() {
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
        Analytics.getInstance().trackPageEnter("detail", "pin_cancel_pop");
        // The negative button keeps the pin. Only the positive button sends cancelPinConfirm with
        // the original query.
        new CustomDialog(getActivity()).build().reset().setTitle("取消添加")
                .setMessage("是否将该指令从我的指令中移除？")
                .setNegativeButton("暂不取消", R.color.gray, new PinCancelClickListener(this))
                .setPositiveButton("确定", R.color.phone_code_resend, view -> onPinCancelConfirm(query, view)).show();
    }

    private void startVoiceInputTask() {
        new Thread(() -> onVoiceInputGranted()).start();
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
        EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
        agentDialog.setOnAgentManagerListener(new AgentManagerListener(this));
    }

    private void onDismissPermissionClick(View view) {
        dismissPermissionDialog();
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
        new ActionSheet(getActivity()).openAppSettings();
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

    public final void handleCancelCollection(String msg) {
        Logger2.info("HomeFragment cancelCollectionConfirm: " + msg);
        // An empty message, or JSON without log_id, dispatches nothing. Malformed JSON is only
        // logged.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String logId = jsonObject.optString("log_id");
            if (TextUtils.isEmpty(logId)) {
                Logger2.warn("HomeFragment  failed to router Bot details, because cancel_collection's log_id is empty.");
                return;
            }
            dispatchWebEvent("cancelCollectionConfirm", logId);
        } catch (JSONException e) {
            Logger2.warn("HomeFragment  failed to router Bot details, because cancel_collection's configParam is illegal, e:" + e.getMessage());
        }
    }

    public final void openReferenceImage(Uri uri) {
        Intent intent = new Intent(getActivity(), ReferenceImageActivity.class);
        intent.putExtra("image_uri", uri);
        // The label extra is added only when non-empty, so the activity sees no extra at all
        // rather than an empty string.
        if (!TextUtils.isEmpty(referenceImageLabel)) {
            intent.putExtra("reference_image_label", referenceImageLabel);
        }
        referenceImageLauncher.launch(intent);
    }

    public final void requestNotificationPermission(String msg) {
        String message = "请开启通知权限";
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        // A message that is not JSON, or has no "content" key, falls back to the default text.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            message = jsonObject.optString("content", "请开启通知权限");
        } catch (Exception e) {
            Logger2.error("HomeFragment ", " failed to requestNotificationPermission ", e);
        }
        final String message1 = message;
        // The permission dialog is built on the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.checkNotificationPermission("show_notification_request_dialog", "通知权限未开启", message1, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationHelper.openNotificationSettings(getActivity());
                    }
                });
            }
        });
    }

    public void showHistoryDialog(String conversationId) {
        if (getActivity() == null || getChildFragmentManager() == null) {
            return;
        }
        // Committing a fragment transaction after the state has been saved throws
        // IllegalStateException, so the dialog is skipped entirely in that case.
        if (isStateSaved()) {
            return;
        }
        inputEditText.clearFocus();
        WindowUtils.hideKeyboard(getActivity(), getActivity());
        FragmentManager fm = getChildFragmentManager();

        // Clear existing history dialog
        HistoryDialogFragment existingDialog = (HistoryDialogFragment) fm.findFragmentByTag("history");
        if (existingDialog != null) {
            existingDialog.dismiss();
            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction != null) {
                transaction.remove(existingDialog)
                        .commitNow();
            }
        }

        // Show new dialog
        HistoryDialogFragment historyDialog = HistoryDialogFragment.newInstance(conversationId, lastDetailId);
        // showNow commits synchronously, so the next call's findFragmentByTag("history") will see
        // this dialog. The dismiss listener is attached afterwards and opens the chat detail from
        // the values the dialog reports.
        historyDialog.showNow(fm, "history");
        historyDialog.setOnDismissListener((isBottom, limit, currentId, parentId) ->
                openChatDetail(isBottom, limit, currentId, parentId));
    }


    public final void updatePlaceholder() {
        // Deep research takes priority over zero mode. When the matching list is missing or empty,
        // currentTitle keeps its previous value and the hint is set to that again.
        if (AppConfig.getInstance().isDeepResearch()) {
            if (homeBottomData != null && homeBottomData.chat_placeholder != null && !CollectionUtils.isEmpty(homeBottomData.chat_placeholder.dr_list)) {
                currentTitle = (String) BannerUtils.randomSample(homeBottomData.chat_placeholder.dr_list, 1).get(0);
            }
        } else if (AppConfig.getInstance().isZeroMode()) {
            if (homeBottomData != null && homeBottomData.chat_placeholder != null && !CollectionUtils.isEmpty(homeBottomData.chat_placeholder.zero_list)) {
                currentTitle = (String) BannerUtils.randomSample(homeBottomData.chat_placeholder.zero_list, 1).get(0);
            }
        } else {
            if (homeBottomData != null && homeBottomData.chat_placeholder != null && !CollectionUtils.isEmpty(homeBottomData.chat_placeholder.list)) {
                currentTitle = (String) BannerUtils.randomSample(homeBottomData.chat_placeholder.list, 1).get(0);
            }
        }
        setInputHint(currentTitle);
    }


    public final void openVideoDetail(String param) {
        // optString returns "" for a missing key, so the isEmpty check covers both an absent and
        // an empty chat_id.
        try {
            JSONObject jsonObject = new JSONObject(param);
            String id = jsonObject.optString("chat_id");
            if (id.isEmpty()) {
                Logger2.warn("goto qy video detail failed id is empty");
                return;
            }
            boolean hideNotification = jsonObject.optBoolean("hideNotification", false);
            // The chat id and the constant 2 are substituted into the video detail URL template in
            // that order.
            String url = String.format(ApiUrls.getVideoDetailUrl(), id, 2);
            Intent intent = new Intent(getActivity(), CWebviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "视频详情");
            intent.putExtra("isdelback", false);
            intent.putExtra("hideNotification", hideNotification);

            Context context = getContext();
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            Logger2.error("HomeFragment ", "bridge generate_new_video parse error", e);
        }
    }

    public void initScreenshotObserver() {
        if (audioPlayer == null) {
            audioPlayer = ScreenshotObserver.getInstance();
        }
        audioPlayer.setListener(new ScreenshotObserver.ScreenshotListener() {
            @Override
            public void onScreenshot(Uri path, String source) {
                // Screenshots reported while this fragment is hidden, with no path, or after
                // detaching from the activity are dropped.
                if (!HomeFragment.this.isVisible()) {
                    return;
                }
                if (path == null) return;

                if (getActivity() == null) {
                    return;
                }

                Logger2.info("---  screenshot 新截图: path" + path.toString());

                // The two sources are checked independently. A screenshot whose encoding comes out
                // empty is logged and nothing is sent to the page.
                if (TextUtils.equals(source, "from_screenshot")) {
                    String base64 = FileUtil.uriToBase64(getActivity(), path);
                    if (TextUtils.isEmpty(base64)) {
                        Logger2.warn("---  screenshot bitmapToBase64: null");
                        return;
                    }
                    HomeFragment.setScreenshotUri(HomeFragment.this, path);
                    dispatchWebEvent("screenshot", base64);
                }

                if (TextUtils.equals(source, "from_bubble")) {
                    // The popup touches views, so it is posted to the UI thread.
                    getActivity().runOnUiThread(() -> {
                        showBubblePopup(path);
                    });
                }
            }

            @Override
            public void onBubbleChanged() {
                if (!HomeFragment.this.isVisible()) {
                    return;
                }
                String[] mPermissionsList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                // From Android 13 the storage pair is replaced by READ_MEDIA_IMAGES alone.
                if (CameraUtil.isAndroid13OrAbove()) {
                    mPermissionsList = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                }
                if (!EasyPermissions.hasPermissions(getContext(), mPermissionsList)) {
                    // The description dialog is shown only when EasyPermissions will not show its
                    // own rationale, so the user never sees both at once.
                    boolean shouldShow = EasyPermissions.somePermissionDenied(HomeFragment.this, mPermissionsList);
                    if (!shouldShow) {
                        String title = "开启照片访问权限";
                        String content = "开启后，您可快捷分享截屏";
                        permissionDialog = PermissionsDescriptionDialogFragment.showInParent(HomeFragment.this, title, content, "tag_share_screenshot_permission_info");
                    }
                    // 请求相册和存储权限
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(HomeFragment.this, 1007, mPermissionsList)
                            .setRationale("开启后，您可快捷分享截屏")
                            .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build());
                } else {
                    shareScreenshot();
                }

            }

            private void showBubblePopup(Uri path) {
                if (HomeFragment.getBubblePopup(HomeFragment.this) == null) {
                    HomeFragment.setBubblePopup(HomeFragment.this, new BubblePopup());
                }
                HomeFragment.getBubblePopup(HomeFragment.this).show(getActivity(), selectPhotoIcon, path, () -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ct", "pic_sug_pop");
                    map.put("pds", "对话页");
                    map.put("asid", assistantId);
                    Analytics.getInstance().trackPageView("chat", map);
                    return null;
                }, () -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ct", "pic_sug_click");
                    map.put("pds", "对话页");
                    map.put("asid", assistantId);
                    Analytics.getInstance().trackClickWithParams("chat", map);
                    // imageUri is set before branching, so both the direct-open and the upload
                    // path can read it.
                    imageUri = path;
                    if (canUploadImage()) {
                        HomeFragment.openImageDirectly(HomeFragment.this, path);
                    } else {
                        uploadImage(path, false);
                    }

                    return null;
                });
            }
        });
        audioPlayer.registerObserver();
    }

    public void updateAgentButtonVisibility() {
        // For the ai_drawing agent the photo button is always hidden, even before a session opens.
        // Without an open session the button is otherwise left as it is.
        if (TextUtils.equals(agentCode, "ai_drawing")) {
            selectPhotoIcon.setVisibility(View.GONE);
            return;
        }
        if (!isSessionOpen) {
            return;
        }
        // A long (expanded) input always hides the photo button, whatever shouldShowOptPanel
        // returns.
        if (isInputLong) {
            selectPhotoIcon.setVisibility(View.GONE);
        } else {
            selectPhotoIcon.setVisibility(shouldShowOptPanel() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Showing also requires isChatEnabled. Hiding is unconditional.
     */
    public void setKnowledgeHintVisible(boolean show) {
        if (show) {
            if(isChatEnabled()){
                layoutKnowledgeHint.setVisibility(View.VISIBLE);
            }
        } else {
            layoutKnowledgeHint.setVisibility(View.GONE);
        }
    }

    public final void openSelectPhoto() {
        // When the status is neither the photo nor the audio call request status, nothing happens.
        if (ConversationStatus.INSTANCE.isPhotoRequestStatus(conversationStatus)) {
            Logger2.debug("HomeFragment ", "openSelectPhoto: " + System.currentTimeMillis());
            checkChatStatus();
        } else if (ConversationStatus.INSTANCE.isAudioCallRequestStatus(conversationStatus)) {
            setVoiceInputEnabled(false);
        }
    }

    public void resetInputAndUploads() {
        isFileUploading2 = false;
        setInputViewsVisibility(View.GONE, 241);
        newsSubscribeView.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        aiuRoleIcon.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);

        // 清空所有输入和图片
        setInputText("", false);
        imageUrl = null;

        // 取消所有文件上传
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }

        isRecording = false;
        networkFlag = false;

        updateAgentButtonVisibility();

        // The stored mode is re-applied last, so all visibilities are recomputed from the input
        // that was just cleared.
        int currentMode = AppConfig.getInstance().getChatMode(getContext());
        updateChatMode(currentMode);
    }

    public void focusInputForGallery() {
        // Only acts in text mode. Clearing focus before requesting it makes the request a real
        // focus change even if the field already had focus. The gallery opens 150 ms later rather
        // than inline.
        if (chatMode2 == 0) {
            inputEditText.clearFocus();
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.postDelayed(() -> {
                openGalleryAlt();
            }, 150);
        }
    }

    public final void requestConversationStatus(SearchImg imgTemp) {
        // 向webView发送message，获取当前conversationStatus
        dispatchWebEvent("getConversationStatus", "");
        // 使用Handler在主线程中延时50ms后发送消息
        new Handler().postDelayed(new SearchImgSendTask(this, imgTemp), 50);
    }

    /**
     * Reads the framework's private mGlobal and mParams fields by reflection. Any failure (a
     * missing field, blocked access, a null list) is caught, logged and reported as false, so
     * callers cannot tell "no such window" apart from "could not check". It returns true as soon
     * as any window in this process has one of the three application window types.
     */
    public boolean hasOverlayWindow(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Field mGlobalField = wm.getClass().getDeclaredField("mGlobal");
            mGlobalField.setAccessible(true);
            Object mGlobal = mGlobalField.get(wm);
            //获取WindowManagerGlobal中mParams列表，存放的是当前所有窗口的LayoutParams
            Field mViewsField = mGlobal.getClass().getDeclaredField("mParams");
            mViewsField.setAccessible(true);
            ArrayList<WindowManager.LayoutParams> mViews = (ArrayList<WindowManager.LayoutParams>) mViewsField.get(mGlobal);

            for (WindowManager.LayoutParams paras : mViews
            ) {
                if (paras.type == WindowManager.LayoutParams.TYPE_APPLICATION
                        || paras.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                        || paras.type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("screenshot", "检查窗口失败", e);
        }
        return false;
    }

    public final void openCamera() {
        connectionCallback = CameraMode.CommonMode.INSTANCE;
        // lastSentText is given the assistant id here.
        lastSentText = assistantId;
        // Two model groups use the custom camera, each in its own mode. All other assistants use
        // system capture, and the returned uri is kept in imageUri for when the result comes back.
        if (ModelIdMatcher.isModel68062e(assistantId) || ModelIdMatcher.isModel6899a6(assistantId)) {
            currentMode = "mainchat_photo";
            CameraIntentFactory.INSTANCE.setMode("mode_purity");
            realOpenCustomCamera();
        } else if (ModelIdMatcher.isLegacyModel(assistantId)) {
            currentMode = "mainchat_photo";
            CameraIntentFactory.INSTANCE.setMode("mode_full");
            realOpenCustomCamera();
        } else {
            imageUri = CameraUtil.startCapture(getActivity(), fileLauncher);
        }
    }

    /**
     * Persists the mode first, then updates the views. Mode 1 is voice and mode 0 is text. Any
     * other value is stored but only the photo button is updated.
     */
    public void updateChatMode(int mode) {
        chatMode2 = mode;
        AppConfig.getInstance().setChatMode(getContext(), chatMode2);
        updateAgentButtonVisibility();
        if (mode == 1) {
            // 切换到语音模式
            voiceIcon.setVisibility(View.GONE);
            inputEditText.setVisibility(View.GONE);
            layoutRoot.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.GONE);
            llChatModeNetwork.setVisibility(View.GONE);
            llChatModeZero.setVisibility(View.GONE);
            if (selectedAgent != null && TextUtils.equals(modelName, "GLM-4")){
                actionBarLayout.setVisibility(View.VISIBLE);
            }else {
                actionBarLayout.setVisibility(View.GONE);
            }
            if (selectedAgent != null && TextUtils.equals(modelName, "GLM-4")) {
                // Agent names longer than 4 characters are cut and given an ellipsis; for example,
                // a 6-character name shows its first 4 followed by "...".
                int maxLen = 4;
                String name = selectedAgent.name;
                if (name.length() > maxLen) {
                    String newsTitleLimit = name.substring(0, maxLen);
                    voiceTextView.setText("按住与“" + newsTitleLimit + "...”说话");
                } else {
                    voiceTextView.setText("按住与“" + name + "”说话");
                }
                voiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                voiceTextView.setText("按住 说话");
                voiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            textIcon.setVisibility(View.VISIBLE);
            // In voice mode the send controls stay visible only while an image or a queued file is
            // waiting.
            if (StringUtils.isEmptyFlag(imageUrl) && fileUploadManager.isEmpty()){
                sendButton.setVisibility(View.GONE);
                sendLayout.setVisibility(View.GONE);
            }else {
                sendButton.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
            }
            hideSelectPhotoAnimated();
            initKnowledgeSearch();
        } else if (mode == 0) {
            // 切换到文字模式
            if (StringUtils.isEmptyFlag(inputEditText.getText().toString())) {
                voiceIcon.setVisibility(View.VISIBLE);
            } else {
                voiceIcon.setVisibility(View.GONE);
            }
            if (selectedAgent != null && TextUtils.equals(modelName, "GLM-4")){
                actionBarLayout.setVisibility(View.VISIBLE);
            }else {
                actionBarLayout.setVisibility(View.GONE);
            }
            textIcon.setVisibility(View.GONE);
            layoutRoot.setVisibility(View.GONE);
            // In text mode sending is enabled when there is typed text, an image or a queued file.
            // With none of these, the voice icon takes the send button's place.
            if (StringUtils.isEmptyFlag(inputEditText.getText().toString()) && StringUtils.isEmptyFlag(imageUrl) && fileUploadManager.isEmpty()) {
                sendButton.setVisibility(View.GONE);
                voiceIcon.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.GONE);
                setSendEnabled(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                setSendEnabled(true);
            }
        }
    }

    public final void updateLineCountUi() {
        final int lines = inputEditText.getLineCount();
        Logger2.debug("HomeFragment ", "current EditText line count: " + lines);
        // At three or more lines the unfold icon appears. The delete icon is hidden in both
        // branches.
        if (lines >= 3) {
            deleteIcon.setVisibility(View.GONE);
            unfoldIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
            unfoldIcon.setVisibility(View.GONE);
        }
    }

    public final boolean hasStoragePermission(Context context) {
        String[] mPermissionsList = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Storage permissions are checked only below API 29. From 29 on, this always returns true.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 29) {
            return EasyPermissions.hasPermissions(context, mPermissionsList);
        } else {
            return true;
        }
    }

    public void sendAiuContent(String title) {
        Logger2.info("HomeFragment sendAIUContent: " + title);
        // Marks the fragment inactive before handing the title, with special spaces removed, to
        // the page.
        isActive = false;
        dispatchWebEvent("showAIUSession", StringUtils.removeSpecialSpaces(title));
        Analytics.getInstance().trackClick("shuru", "aiu_send");
    }

    public void setBottomViewsShown(boolean shown) {
        // Both bottom views change together, and only after the view exists.
        if (inputBarLayout != null) {
            if (shown) {
                inputBarLayout.setVisibility(View.VISIBLE);
                aiUsageStatementView.setVisibility(View.VISIBLE);
            } else {
                inputBarLayout.setVisibility(View.GONE);
                aiUsageStatementView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when sending must be blocked; a toast names the reason. Nothing queued or no
     * manager gives false. Checks run in order: the isInputFocused2 flag (over-limit files), then
     * all uploads failed, then no upload has succeeded yet.
     */
    public final boolean checkUploadStatus() {
        if (fileUploadManager == null || fileUploadManager.isEmpty()) return false;

        if (isInputFocused2) {
            ToastUtils.showToastAsync("请先删除超限文件");
            return true;
        }
        if (fileUploadManager.allUploadsFailed()) {
            ToastUtils.showToastAsync("请先删除失败文件");
            return true;
        }
        if (!fileUploadManager.hasSuccessfulUpload()) {
            ToastUtils.showToastAsync("文件上传中，请稍后");
            return true;
        }
        return false;
    }

    public void onInputDismissed() {
        // Dropping the popup reference marks the expanded input as closed. Max lines returns to 6
        // and, in text mode, the hint or the current text is re-applied.
        popupWindow = null;
        blurView.setVisibility(View.GONE);
        inputEditText.setMaxLines(6);
        isInputLong = false;
        if (chatMode2 == 0) {
            inputEditText.clearFocus();
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                setInputHint(currentTitle);
            } else {
                setInputText(inputEditText.getText().toString(), false);
            }
        }
        if (isBottomViewShown()) {
            suggestionList.setVisibility(View.VISIBLE);
        }
        // The pending prompt is cleared on every dismissal.
        prompt = "";
        AiPanelHelper.hideAiPanels(rootView);
        if (shouldShowOptPanel()) {
            selectPhotoIcon.setVisibility(View.VISIBLE);
        }
    }

    public void sendBotContent(String title) {
        Logger2.info("HomeFragment sendBotContent: " + title);
        isActive = false;
        // Same order as sendAiuContent, but routed to the "showBot" event.
        dispatchWebEvent("showBot", StringUtils.removeSpecialSpaces(title));
        Analytics.getInstance().trackClick("shuru", "showBot_send");
    }

    public void onResetHook() {
    }

    public final void checkCameraPermission() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
        };
        // When the permission is missing, the description dialog is shown alongside the system
        // request. 1006 identifies this request in the permission result.
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            realOpenCustomCamera();
        } else {
            String title = getString(com.torrator.qingyan.call.R.string.request_camera_permission_title);
            String content = "请授权相机权限，以便使用" + featureName + "功能";
            permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, title, content, "tag_camera_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1006, permissions)
                    .setRationale(content)
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build());
        }
    }

    public final void updateSuggestionViews() {
        if (!isSearchEnabled()) {
            return;
        }
        // A selected scene hides both rows. With no scene selected, the file row is only ever made
        // visible here. When no files are queued it keeps whatever visibility it had before.
        if (!TextUtils.isEmpty(selectedSceneName)) {
            imageSceneRecycler.setVisibility(View.GONE);
            fileSceneRecycler.setVisibility(View.GONE);
        } else {
            imageSceneRecycler.setVisibility(View.VISIBLE);
            if (fileUploadManager != null && !fileUploadManager.isEmpty()) {
                fileSceneRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In photo-judgement mode with a pending scan result, the result goes to the page once and is
     * cleared, and nothing else is sent. The content argument is ignored on this path.
     */
    public void sendContent(String content) {
        boolean equals = TextUtils.equals("judgement_by_photo", currentMode);
        String chatModeValue = "";
        if (equals && !TextUtils.isEmpty(scanResult)) {
            dispatchWebEvent("scanImageToTextResult", scanResult);
            scanResult = "";
            return;
        }
        // isPhotoMode is set by an earlier send made in mainchat_photo. The next send therefore
        // clears the mode and its extra and param, so only one message carries the photo mode.
        if (isPhotoMode && TextUtils.equals(currentMode, "mainchat_photo")) {
            currentMode = "";
            currentModeExtra = "";
            currentModeParam = "";
        }
        // Each send starts with location unhandled. On the native path, onLocationFailed sets this
        // to true and then calls back into this method, which sets it false again.
        locationHandled = false;
        // The starter layout hides only for non-blank text. An attachment-only send leaves it
        // visible.
        if (!StringUtils.isBlankIgnoringNewlines(content)) {
            hasSentContent = true;
            starterLayout.setVisibility(View.GONE);
        }
        if (!isNativeChat()) {
            // Until the hosting HomePagerActivity is ready, the send is dropped without any toast.
            if (getActivity() != null && getActivity() instanceof HomePagerActivity
                    && !((HomePagerActivity) getActivity()).chatOpen) {
                return;
            }
            Logger2.info("HomeFragment onSearch: " + content);
            searchText = content;
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
                return;
            }
            // This rejects the send only when text, items, uploads and image are all absent. items
            // counts as present whenever it is non-null.
            if (TextUtils.isEmpty(searchText) && items == null && fileUploadManager.isEmpty() && selectedImageUrl == null) {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "发送内容不能为空");
                return;
            }
            // Text made only of whitespace is rejected even when attachments exist.
            if (!TextUtils.isEmpty(searchText) && TextUtils.isEmpty(searchText.trim())) {
                ToastUtils.showToastOnMain(rootView.getContext(), "发送内容不能为空");
                return;
            }
            if (!TextUtils.isEmpty(currentPrompt)) {
                if (currentPrompt.contains("{input}")) {
                    try {
                        // The replacement is literal, so "$" and "\" in content are kept as typed.
                        // If it fails, the catch falls back to prefixing the prompt.
                        searchText = currentPrompt.replace("{{input}}", content);
                    } catch (Exception e) {
                        searchText = currentPrompt + content;
                        Logger2.error("HomeFragment ",
                                String.format("failed to replaceAll {{input}} when invoke sendContent. currentPrompt:%s",
                                currentPrompt), e);
                    }
                } else {
                    searchText = currentPrompt + content;
                }
                // Slots are filled after the input is merged, so they apply to the whole combined
                // text.
                searchText = AiPanelHelper.fillTemplate(searchText, slotValues);
            }

            // The payload gets the text with special spaces removed, while searchText keeps the
            // unmodified text.
            String noSpecialEmptySpace = StringUtils.removeSpecialSpaces(searchText);
            ArrayList<String> images = new ArrayList<>();
            if (!StringUtils.isEmptyFlag(selectedImageUrl)) {
                images.add(selectedImageUrl);
                // In the HaiPai page, an image sent while the agent switch is hidden changes the
                // chat mode title to agentStatus. It also opens the call panel unless the
                // assistant matches that model id.
                if (isHaiPaiChatPagerActivity() && agentSwitchView.getVisibility() == View.GONE) {
                    if (!ModelIdMatcher.isModel6943de(assistantId)) {
                        callPanelOpen = true;
                    }
                    currentChatMode = agentStatus;
                    refreshChatModeTitle();
                }
            }
            ArrayList<SearchImg.PdfModel> list = new ArrayList<>();
            // items is copied rather than shared, so clearing it after dispatch leaves this list
            // intact.
            if (items != null && !items.isEmpty()) {
                list.addAll(items);
            }

            if (!fileUploadManager.isEmpty()) {
                for (UpFileBean bean : fileUploadManager.getItems()) {
                    // Only uploads in state 100 are sent. The rest are dropped and then cancelled
                    // after dispatch.
                    if (bean.uploadState == 100) {
                        SearchImg.PdfModel pdfModel = new SearchImg.PdfModel();
                        pdfModel.setFileName(bean.fileName);
                        pdfModel.setFileSize(bean.fileSize);
                        pdfModel.setFileUrl(bean.onlinePath);
                        pdfModel.setContentLength(bean.contentLength);
                        list.add(pdfModel);
                    }
                }
            }
            // 文件字数超过 120000 时，记录可读取的百分比
            if (list.size() == maxFileCount && list.get(0).getContentLength() > 0 && list.get(0).getContentLength() >= 120000) {
                float roundedNumber = ((120000f) / list.get(0).getContentLength()) * 100;
                // new BigDecimal(float) takes the exact binary value before rounding HALF_UP to
                // two places. floatValue may again not be an exact decimal.
                BigDecimal bigDecimal = new BigDecimal(roundedNumber).setScale(2, RoundingMode.HALF_UP);
                float decimal = bigDecimal.floatValue();
                Logger2.warn("---->roundedNumber =" + decimal + ", 字数：" + list.get(0).getContentLength());
                list.get(0).setMaxReadPercent(decimal);
            }

            SearchImg searchImg = buildSearchImg(noSpecialEmptySpace, images, list);
            // Later assignments win, so the precedence is file, then image, then voice or text.
            if (AppConfig.getConfig().getChatInputType(getContext()) == 1) {
                searchImg.ctvl = "voice";
            } else {
                searchImg.ctvl = "text";
            }
            if (!CollectionUtils.isEmpty(images)) {
                searchImg.ctvl = "image";
            }
            if (!CollectionUtils.isEmpty(list)) {
                searchImg.ctvl = "file";
            }
            // new_session carries isNetworkMode, which is reset to false after every dispatch made
            // with the bridge ready.
            searchImg.new_session = isNetworkMode;
            Log.d("HomeFragment ", "sendContent: " + isNetworkMode);
            // An explicit chatMode wins; otherwise the value is "zero" in zero mode, and empty
            // otherwise. With the chat mode feature off, chat_mode is always empty.
            if (AppConfig.getConfig().isChatModeEnabled()) {
                if (!TextUtils.isEmpty(chatMode)) {
                    chatModeValue = chatMode;
                } else if (AppConfig.getConfig().isZeroMode()) {
                    chatModeValue = "zero";
                }
                searchImg.chat_mode = chatModeValue;
            } else {
                searchImg.chat_mode = "";
            }
            searchImg.is_networking = AppConfig.getConfig().isNetworking();

            Logger2.debug("HomeFragment ", "webview: " + jsBridgeReady + webView.errorState);
            if (!TextUtils.isEmpty(eduQuestionId)) {
                searchImg.edu_question_id = eduQuestionId;
            }
            if (!TextUtils.isEmpty(eduFromConversationId)) {
                searchImg.edu_from_conversation_id = eduFromConversationId;
            }
            // edu_source is set only when no chatMode is present.
            if (!TextUtils.isEmpty(currentMode) && TextUtils.isEmpty(chatMode)) {
                searchImg.edu_source = currentMode;
            }

            if (TextUtils.equals(currentMode, "mainchat_photo")) {
                isPhotoMode = true;
            }

            searchImg.pds = fromSource;
            searchImg.pdt = monitorSource;

            // Without a ready bridge, nothing is sent. Only a click event is recorded, and an
            // errored page is reloaded. Items and uploads are still cleared below.
            if (jsBridgeReady) {
                Log.d("dev", "当前时间2: " + System.currentTimeMillis());
                Logger2.info("-----> call JS searchImg=" + JsonUtils.toJson(searchImg));
                beforeSendContent();
                if (isHaiPaiChatPagerActivity()) {
                    Logger2.info("----> 海派 callJS sendcontent = isKaiShiJieTi=" + callPanelOpen);
                    isGoChatPage = true;
                    if (TextUtils.equals(currentChatMode, defaultTitle)) {
                        currentChatMode = agentStatus;
                        refreshChatModeTitle();
                    }
                }
                firstMessageFlag = false;
                // The native sendSearchImg path is taken only when chatMode is set, no dialog is
                // needed and network mode is off. Every other case goes through the page event.
                if (!TextUtils.isEmpty(chatMode) && !AppConfig.getConfig().isNeedDialog()) {
                    if (isNetworkMode) {
                        dispatchWebEvent("searchImg", JsonUtils.toJson(searchImg));
                    } else {
                        sendSearchImg(searchImg);
                    }
                } else {
                    dispatchWebEvent("searchImg", JsonUtils.toJson(searchImg));
                }
                isNetworkMode = false;
            } else {
                if (webView.errorState) {
                    //重试加载
                    webView.getWebView().reload();
                }
                Analytics.getInstance().trackClick("shuru", "searchImg_js_not_ready");
            }
            // This runs on both branches, so attachments are discarded even when the bridge was
            // not ready.
            if (items != null) {
                items.clear();
            }
            if (null != fileUploadManager) {
                fileUploadManager.cancelAll();
            }
        } else {
            sendChatContent(content, false, false);
        }
    }

    /**
     * A fragment transaction would throw after state is saved, so this returns instead. Any dialog
     * already under the tag is dismissed and removed first, so at most one is shown.
     */
    public final void showNegativeFeedbackDialog(FeedbackDialogModel dialogModel) {

        if (getActivity() == null) {
            return;
        }
        if (dialogModel == null) {
            return;
        }
        if (isStateSaved()) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        NegativeFeedbackDialogNewFragment fragment = (NegativeFeedbackDialogNewFragment) fragmentManager.findFragmentByTag("NegativeFeedbackDialogNewFragment");
        if (fragment != null) {
            fragment.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.remove(fragment).commitNow();
            }
        }
        fragment = NegativeFeedbackDialogNewFragment.newInstance(dialogModel);
        // showNow commits synchronously, so findFragmentByTag sees this instance on the next call.
        fragment.showNow(fragmentManager, "NegativeFeedbackDialogNewFragment");
    }

    public final void resetInputState() {
        selectedImageUrl = "";
        updatePanelVisibility(View.GONE, 241);
        inputEditText.clearFocus();
        setInputText("", false);
        refreshSendButton();
    }

    public void initAtAgentViews() {
        actionBarLayout = rootView.findViewById(R.id.layout_at_agent);
        backButton = rootView.findViewById(R.id.iv_at_agent_avatar);
        subtitleText = rootView.findViewById(R.id.tv_at_agent_name);
        clearIcon = rootView.findViewById(R.id.iv_at_agent_close);
        hintText = rootView.findViewById(R.id.tvQuestionDesc);
        bottomRelativeLayout = rootView.findViewById(R.id.layoutQuestion);

    }

    /**
     * backupRequestParam survives only for deep mode. A pending recommendation call is cancelled
     * so its result does not land in the new turn.
     */
    public final void showGeneratingState(String content, boolean isResearchMode, boolean isDeepMode) {
        if (!isDeepMode) {
            backupRequestParam = null;
        }
        chatDataUtil.isFirstStream = true;
        chatDataUtil.bindViews(chatAdapter2, chatRecyclerView, bottomLayout, this);
        Call call = chatDataUtil.recommendCall;
        if (call != null) {
            call.cancel();
        }
        lastMessage = content;
        // Stacking from the end keeps the newest messages at the bottom of the list.
        layoutManager.setStackFromEnd(true);
        bottomLayout.setVisibility(View.VISIBLE);
        actionText.setText("停止生成");
        actionIcon.setImageResource(R.drawable.ic_chat_stop);
        suggestionList.setVisibility(View.GONE);

        // Unlike sendContent, these models carry no content length.
        List<SearchImg.PdfModel> pdfModels = new ArrayList<>();
        if (null != fileUploadManager && !fileUploadManager.isEmpty()) {
            for (UpFileBean bean : fileUploadManager.getItems()) {
                if (bean.uploadState == 100) {
                    SearchImg.PdfModel pdfModel = new SearchImg.PdfModel();
                    pdfModel.setFileName(bean.fileName);
                    pdfModel.setFileSize(bean.fileSize);
                    pdfModel.setFileUrl(bean.onlinePath);
                    pdfModels.add(pdfModel);
                }
            }
        }
        // Camera mode skips the cleanup and the local user message, but the stream below still
        // starts.
        if (!isCameraMode) {
            if (!CollectionUtils.isEmpty(chatAdapter2.getItems())) {
                // The loop walks backwards so remove(i) never shifts an index that has not been
                // visited yet.
                for (int i = chatAdapter2.getItems().size() - 1; i >= 0; i--) {
                    ChatData chatData = (ChatData) chatAdapter2.getItems().get(i);
                    if (chatData instanceof ChatRecommendTextData || chatData instanceof ChatLoadingData || chatData.isSplash) {
                        chatAdapter2.getItems().remove(i);
                    }
                }
            }
            sendChatMessage(content, isDeepMode, pdfModels);
        }
        prepareChatRequest(content, isResearchMode, isDeepMode, pdfModels);
        chatDataUtil.startStream(chatRequestParam);

        onMoonEvent(new TreeItem("conversation_send_sucess"));
    }

    public final void showNewsTagsListActivity() {
        if (getActivity() == null) {
            Logger2.warn("HomeFragment  failed to showNewsTagsListActivity, because Context is null.");
            return;
        }
        // With SOFT_INPUT_ADJUST_NOTHING, the window is not resized for the keyboard while the
        // list activity opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        Intent intent = new Intent(getActivity(), NewsTagListActivity.class);
        intent.putExtra("param_news_tags", newsTags);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_in_up, R.anim.slide_out_down);
        loginLauncher.launch(intent, options);
    }

    public final void onInputActive() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ct", "input_active");
        hashMap.put("extra", currentTitle2);
        Analytics.getInstance().trackClickWithParams("home", hashMap);
        setInputActive(true);
        // Focus is dropped and requested again before the gallery opens on a 2 ms delay.
        if (chatMode2 == 0) {
            inputEditText.clearFocus();
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.postDelayed(() -> openGallery(), 2);
        }

    }

    /**
     * When unlocked, onBottomDataLoaded("") is called on every path, including missing or
     * unparsable JSON.
     */
    public final void loadHomeBottomData() {
        if (isBottomDataLocked()) {
            return;
        }
        if (!TextUtils.isEmpty(AppConfig.getConfig().getHomeBottomJson())) {
            HomeBottomData data = JsonUtils.fromJson(AppConfig.getConfig().getHomeBottomJson(), HomeBottomData.class);
            if (data != null && data.starter != null) {
                homeBottomData = data;
                if (data.chat_placeholder != null && !CollectionUtils.isEmpty(data.chat_placeholder.list)) {
                    showChatPlaceholder();
                }
                Logger2.info("-----  底部start 充填数据");
                renderStarters(data.starter.list);
                bindBottomData(data);
                refreshBottomLayout();
                onBottomDataLoaded("");
            } else {
                onBottomDataLoaded("");
            }
        } else {
            onBottomDataLoaded("");
        }
    }

    /**
     * The failure is kept in config as well as on this fragment. The last message is then sent
     * again natively, or the page gets a location object instead.
     */
    public final void onLocationFailed() {
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "获取位置信息失败");
        isCameraMode = true;
        locationHandled = true;
        AppConfig.getConfig().setLocationFailed(true);
        if (isNativeChat()) {
            sendContent(lastMessage);
        } else {
            dispatchWebEvent("setLocation", JsonUtils.toJson(buildLocationObject()));
        }
    }

    // 未开启系统通知权限时，提示去设置
    public void showNotificationPermissionDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The dialog appears only while system notifications are disabled for the app.
        if (!NotificationHelper.isNotificationEnabled(context)) {
            CustomDialog deleteDialog = new CustomDialog(context);
            deleteDialog.build().setTitle("通知权限未开启").setMessage("暂未开启通知权限，收不到任务完成时的推送")
                    .setNegativeButton("关闭", R.color.phone_code_resend, null)
                    .setPositiveButton("去设置", R.color.phone_code_resend, v -> openNotificationSettings(context, v)).show();
        }
    }

    public void onMemoryCloseDialog() {
        dispatchWebEvent("memory_close_dialog", "");
    }

    /**
     * 初始化上传文件
     */
    public final void initUploadFileView() {
        fileOperateLayout = (FileOperateLayout) rootView.findViewById(R.id.ll_select_photo);
        fileOperateLayout.setOpenImageAlbum(historyLauncher);
        fileOperateLayout.setAssistantId(assistantId);
        fileOperateLayout.setUploadFileActivityResultLauncher(uploadFileLauncher);
        fileOperateLayout.setDependency(new FileOperateDependency() {
            @Override
            public boolean checkCanSelectFile() {
                // The selected image is cleared on every check, even when the file limit rejects
                // the selection.
                HomeFragment.this.selectedImageUrl = null;
                // With a maximum of 3, selection is allowed while 0–2 files are held and refused
                // at 3.
                if (fileUploadManager.getCount() < fileUploadManager.getMaxCount()) {
                    return true;
                }
                ToastUtils.showToastAsync("最多上传" + fileUploadManager.getMaxCount() + "个文件");
                return false;
            }

            @Override
            public void requestPermission(int requestCode, String rationale, String... permissions) {
                // Codes 1000 and 1001 keep their permissions in separate fields. Other codes still
                // request permissions but store nothing.
                if (requestCode == 1000) {
                    HomeFragment.this.permissions = permissions;
                } else if (requestCode == 1001) {
                    HomeFragment.this.secondaryPermissions = permissions;
                }
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(HomeFragment.this, requestCode, permissions)
                        .setRationale(rationale).setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());

            }

            @Override
            public void goWxSelectFile() {
                Logger2.info("--- 小程序 返回-- goWxSelectFile isFromHomeFragment = true");
                WxFilePicker.open(HomeFragment.this.getActivity());
                HomeFragment.resetConnection(HomeFragment.this);
            }

            @Override
            public void showCloudKnowledgeDialog() {
                HomeFragment.updateBottom(HomeFragment.this);
            }

            @Override
            public void realTakePhoto() {
                HomeFragment.updateDraft(HomeFragment.this);
            }

            @Override
            public void showRequestPermissionTips(String title, String desc, String tips) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(HomeFragment.this, title, desc, tips);
            }
        });
    }

    public void sendNewsContent(String prompt) {
        Logger2.info("HomeFragment sendNEWSContent: " + prompt);
        isActive = false;
        dispatchWebEvent("showNewsSession", StringUtils.removeSpecialSpaces(prompt));
        Analytics.getInstance().trackClick("shuru", "aiu_send");
    }

    public final void showDocDialog(String url, int bottom) {

        if (getActivity() == null) {
            return;
        }
        if (url == null) {
            return;
        }
        if (getChildFragmentManager() == null) {
            return;
        }
        if (isStateSaved()) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastOnMain(getActivity(), "网络不可用");
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        // Any existing doc dialog is dismissed and removed so that only one is shown.
        animalDialog = (AnimalDialogFragment) fragmentManager.findFragmentByTag("docData");
        if (animalDialog != null) {
            animalDialog.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.remove(animalDialog).commitNow();
            }
        }
        animalDialog = AnimalDialogFragment.newInstance(url, bottom);
        animalDialog.showNow(fragmentManager, "docData");
        // The listener is attached after showNow, so the page is told when this dialog closes.
        animalDialog.setOnDismissListener(new AnimalDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                HomeFragment.this.dispatchWebEvent("hiddeBottomDialog", "yes");
            }
        });
    }

    public final void initWebView() {
        // The bridge counts as not ready until the page signals it, and every reload resets it
        // again.
        jsBridgeReady = false;
        if (ModelIdMatcher.isCabiModel(assistantId)) {
            webView.setForceDarkAllow(false);
        }
        // The fragment itself is exposed to page scripts under the name ChatglmOpenJSBridge.
        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
        webView.setOnWebviewListener(new AMWebview.OnWebviewListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger2.info("jsmith102 onPageFinished called. url:" + url + ",mAiType: " + HomeFragment.this.aiType
                        + ", mPresetInfo:" + HomeFragment.this.presetInfo);
                // Startup time is reported only on the first load of the home page. Resetting
                // startTime to -1 stops any later report.
                if (HomeFragment.isFirstPageLoad(HomeFragment.this)) {
                    HomeFragment.setFirstPageLoad(HomeFragment.this, false);
                    // 首次加载完成时上报启动总耗时
                    if (HomeFragment.this.isHomePage() && MainAppDelegate.appStartTime > 0L) {
                        // The duration is in milliseconds from the recorded start to page finish.
                        long duration = System.currentTimeMillis() - MainAppDelegate.appStartTime;
                        MainAppDelegate.appStartTime = -1L;
                        Map<String, String> map = new HashMap<>();
                        map.put("md", "start");
                        map.put("ct", "total_starttime");
                        map.put("ctvl", url);
                        map.put("ctnm", "" + duration);
                        Analytics.getInstance().trackAction("pf", map);
                    }
                }
                HomeFragment.this.onWebPageFinished();
            }
        });
        webView.setOnReloadListener(new AMWebview.OnReloadListener() {
            @Override
            public void onReload() {
                HomeFragment.this.jsBridgeReady = false;
                Logger2.info("HomeFragment  onUrlReload called. mJsJsBridgeReady：" + HomeFragment.this.jsBridgeReady);
            }

            @Override
            public void onLoadError() {}

            @Override
            public void onSuccess() {}
        });
        webView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Logger2.info("HomeFragment WebView onTouchEvent");
                // A start Y of 0 means no gesture is in progress, since up and cancel reset it. A
                // downward drag past the threshold drops input focus.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 向下滑动超过阈值时收起输入框焦点
                    if (HomeFragment.getTouchStartY(HomeFragment.this) > 0.0F
                            && event.getY() - HomeFragment.getTouchStartY(HomeFragment.this) > AppConfig.scrollThreshold
                            && HomeFragment.this.inputEditText.hasFocus()) {
                        HomeFragment.this.inputEditText.clearFocus();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HomeFragment.setTouchStartY(HomeFragment.this, event.getY());
                    HomeFragment.setLastTouchY(HomeFragment.this, event.getY());
                    HomeFragment.resetConnection(HomeFragment.this);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    HomeFragment.setTouchStartY(HomeFragment.this, 0.0F);
                }
                // Returning false lets the WebView handle the touch as usual.
                return false;
            }
        });
    }

    /** 初始化底部推荐问题列表 */
    public final void initBottomTipList() {
        suggestionList = (HorizontalRecyclerView) rootView.findViewById(R.id.rv_bottom_tip);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        suggestionList.setLayoutManager(layoutManager);
        bottomTipAdapter = new ChatAdapter();
        BottomTipDelegate provider = new BottomTipDelegate(getActivity(), assistantId);
        provider.setListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void onBottomItemClick(HomeBottomData.BottomData bottomData) {
                HomeFragment.handleBottomItemClick(HomeFragment.this, bottomData);
            }

            @Override
            public void on4oClick(String text) {
                HomeFragment.setPendingPrompt(HomeFragment.this, text);
                HomeFragment.this.setPanelVisible(false);
            }

            @Override
            public void unPraiseOnclick(String s) {
            }

            @Override
            public void onEnterEdit(boolean enter) {
            }

            @Override
            public void onShareClick(int pos, boolean isAll) {
            }

            @Override
            public void onTextClick(String text) {
                // Texts starting with "4o" only close the panel. Everything else is sent as a
                // search.
                if (text.startsWith("4o")) {
                    HomeFragment.this.setPanelVisible(false);
                } else {
                    HomeFragment.this.search(text);
                }
            }

            @Override
            public void onTTsPlay(String content, String from) {
            }

            @Override
            public void onItemClickToMemory() {
                HomeFragment.this.onMemoryCloseDialog();
            }
        });
        bottomTipAdapter.register(HomeBottomData.BottomData.class, provider);
        suggestionList.setAdapter(bottomTipAdapter);
        // Item spacing of 12dp and 8dp, converted to pixels for the current screen.
        suggestionList.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(getActivity(), 12.0F), ScreenUtils.dp2px(getActivity(), 8.0F)));
        // The list is always built, even when hidden, so data that arrives later can still be
        // bound.
        if (isBottomViewShown()) {
            suggestionList.setVisibility(View.VISIBLE);
        } else {
            suggestionList.setVisibility(View.GONE);
        }
    }

    /** 发送内容到聊天：套用场景提示词后，打开智能体页面或直接发送 */
    public final void sendContent(String text, boolean sendFlag, boolean isRetry) {
        // Every send needs a connection and chatDataUtil. Otherwise the network toast at the end
        // is shown.
        if (NetworkUtils.isNetworkConnected(getActivity()) && chatDataUtil != null) {
            // Empty text is allowed only for a retry or when a file or image goes with it.
            if (TextUtils.isEmpty(text) && !isRetry && fileUploadManager.isEmpty() && TextUtils.isEmpty(imageUrl)) {
                ToastUtils.showToast(AppContext.getInstance().getContext(), "发送内容不能为空！");
                return;
            }
            // Whitespace-only text is refused even when files or an image are attached.
            if (!TextUtils.isEmpty(text) && TextUtils.isEmpty(text.trim())) {
                ToastUtils.showToast(rootView.getContext(), "发送内容不能为空");
                return;
            }
            String content;
            if (!TextUtils.isEmpty(prompt)) {
                String merged;
                if (prompt.contains("{input}")) {
                    try {
                        // The check looks for "{input}", but only "{{input}}" placeholders are
                        // replaced. quoteReplacement keeps "$" and "\" in the user's text literal,
                        // so "Translate: {{input}}" with "hi $1" becomes "Translate: hi $1"
                        // instead of a group reference.
                        merged = prompt.replaceAll("\\{\\{input\\}\\}", Matcher.quoteReplacement(text));
                    } catch (Exception e) {
                        // If the replacement throws, the text is appended to the raw template so
                        // the message is still sent.
                        merged = prompt + text;
                        Logger2.error("HomeFragment ",
                                String.format("failed to replaceAll {{input}} when invoke sendNativeContent. currentPrompt:%s",
                                        prompt), e);
                    }
                } else {
                    merged = prompt + text;
                }
                // Scene parameters are filled in after the input is merged, so they apply to the
                // template and the user text together.
                content = AiPanelHelper.fillTemplate(merged, paramMap);
            } else {
                content = text;
            }
            if (shouldOpenAssistantPage()) {
                if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(text.trim())) {
                    ToastUtils.showToast(rootView.getContext(), "发送内容不能为空");
                    return;
                }
                // Users without plusUnlocked and below member level 2 have the plus model
                // deselected before the assistant page opens.
                if (!AppConfig.getInstance().plusUnlocked && AppConfig.getInstance().getMemberLevel() != 2) {
                    AppConfig.getInstance().setPlusModelSelected(false);
                }
                JSONObject object = new JSONObject();
                try {
                    // The same fixed assistant id is passed to openAgentPage and reported as asid
                    // in analytics below.
                    object.put("assistant_id", "65940acff94777010aa6b796");
                    object.put("navigate_from", "native");
                    object.put("send_prompt", content);
                    object.put("send_imgur", imageUrl);
                    List list = new ArrayList<>();
                    List attachments = attachmentList;
                    if (attachments != null && !attachments.isEmpty()) {
                        list.addAll(attachmentList);
                    }
                    // attachmentList entries come first, then the uploaded files, all in one
                    // send_file array.
                    if (!fileUploadManager.isEmpty()) {
                        // 只带上已上传完成的文件
                        for (UpFileBean bean : fileUploadManager.getItems()) {
                            if (bean.uploadState == 100) {
                                SearchImg.PdfModel model = new SearchImg.PdfModel();
                                model.setFileName(bean.fileName);
                                model.setFileSize(bean.fileSize);
                                model.setFileUrl(bean.onlinePath);
                                list.add(model);
                            }
                        }
                    }
                    // Blocks sending while any upload is pending. For example, with two files of
                    // which only one has uploadState 100, the list holds one model but
                    // isAllUploaded is false, so the send is refused.
                    if (!fileUploadManager.isEmpty() && (list.isEmpty() || !fileUploadManager.isAllUploaded())) {
                        ToastUtils.showToastAsync("请等待文件上传完毕");
                        return;
                    }
                    if (!list.isEmpty()) {
                        object.put("send_file", JsonUtils.toJson(list));
                    }
                    SearchImg.Agent agent = selectedAgent;
                    if (agent != null) {
                        object.put("at_agent", JsonUtils.toJson(agent));
                    }
                } catch (Exception e) {
                }
                AgentUtils.startAgentActivity(getActivity(), "65940acff94777010aa6b796", object);
                extraLayout.setVisibility(View.GONE);
                voiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                voiceTextView.setText("按住说话");
                onMoonEvent(new TreeItem("conversation_send_sucess"));
                // Cleared after the hand-off so the next send does not carry the same @agent.
                selectedAgent = null;
                return;
            }
            usePlusModel = AppConfig.getInstance().isPlusModelSelected();
            // Clears the answer state before a new request so the old stopped or finished flags do
            // not carry over.
            answerStopped = false;
            answerFinished = false;
            Map map = new HashMap<>();
            map.put("ct", "search_start");
            if (usePlusModel) {
                map.put("ctvl", "index_glm4_plus");
            } else {
                map.put("ctvl", "index_glm4");
            }
            map.put("ctid", "index_glm4");
            map.put("extra", "toptab_chat");
            map.put("pds", "index_glm4");
            map.put("asid", "65940acff94777010aa6b796");
            Analytics.getInstance().trackPageView("detail", map);
            // The same entitlement rule as above: the plus model is refused here, and nothing is
            // sent.
            if (usePlusModel && !AppConfig.getInstance().plusUnlocked && AppConfig.getInstance().getMemberLevel() != 2) {
                ToastUtils.showToast(getActivity(), "限免机会用尽，需点击右上角新建对话");
                // On a retry the regenerate control is restored so the user can try again. It uses
                // the same text and icon as showRegenerateButton.
                if (isRetry) {
                    actionText.setText("重新生成");
                    actionIcon.setImageResource(R.drawable.ic_chat_stop_refresh);
                }
                return;
            }
            // Repeats the empty-input checks against the merged content, because a scene prompt
            // can make content non-empty while the typed text stays blank.
            if (NetworkUtils.isNetworkConnected(getActivity()) && chatDataUtil != null) {
                if (TextUtils.isEmpty(content) && !isRetry && fileUploadManager.isEmpty() && TextUtils.isEmpty(imageUrl)) {
                    ToastUtils.showToast(AppContext.getInstance().getContext(), "发送内容不能为空！");
                    return;
                }
                if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(text.trim())) {
                    ToastUtils.showToast(rootView.getContext(), "发送内容不能为空");
                    return;
                }
                ChatDataUtil util = chatDataUtil;
                // When chat data has not loaded yet, the send waits for it. The lambda captures
                // the merged content, so the prompt is not applied a second time.
                if (util != null && !util.isLoaded()) {
                    // 数据未就绪时延后发送
                    HomeFragment fragment = this;
                    String finalContent = content;
                    chatDataUtil.doOnLoaded(() -> fragment.doSendContent(finalContent, sendFlag, isRetry));
                } else {
                    sendToChat(content, sendFlag, isRetry);
                }
                // The upload queue is cleared straight after the send is scheduled or made, even
                // when the send was deferred.
                UploadFileManager manager = fileUploadManager;
                if (manager != null) {
                    manager.cancelAll();
                }
                return;
            }
            ToastUtils.showToast(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }
        ToastUtils.showToast(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
    }

    /** 分享图片到社交媒体 */
    public final void shareImage(Uri imageUri, String imageUrl) {
        ShareParams params = new ShareParams();
        params.setXiaohsText("我从示例分享一张图给你，快来看看！ #示例 " + ShareUtil.disclaimerSuffix);
        params.setWeiboText("我从示例分享一张图给你，快来看看！ #示例# @示例" + ShareUtil.disclaimerSuffix);
        params.setStatus("19");
        params.setPds("对话页");
        params.setScreenshotUri(imageUri);
        // The imageUrl parameter, not the field, becomes the QR code.
        params.setQrCode(imageUrl);
        // An empty assistant id is shared when no agent info is loaded.
        params.setAssistantId(intelligentAgent != null ? intelligentAgent.getAssistant_id() : "");
        AgentManagerDialogFragment.showShareFragment(getChildFragmentManager(), params);
    }

    /** 从H5复制文本到输入框 */
    public void copyTextFromH5(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns "" when real_prompt is missing. Only malformed JSON reaches the
            // catch.
            String text = jsonObject.optString("real_prompt");
            text = StringUtils.replaceSpacesWithMarkers(text);
            TreeItem openPageEvent = new TreeItem("copy_from_h5", text);
            onMoonEvent(openPageEvent);
        } catch (JSONException e) {
            Logger2.error("HomeFragment  failed to copy text from h5 to EditText");
        }
    }

    /** 更新场景提示文案 */
    public final void updateScenePrompts(HomeBottomData homeBottomData) {
        // 隐藏场景提示
        if (isSceneHidden() && !TextUtils.isEmpty(chatMode)) {
            imageSceneRecycler.setVisibility(View.GONE);
            fileSceneRecycler.setVisibility(View.GONE);
            return;
        }

        if (homeBottomData != null && homeBottomData.scene_prompt != null &&
                !CollectionUtils.isEmpty(homeBottomData.scene_prompt.list)) {
            // Rows are only made visible, never hidden, here. If several entries share a scene,
            // the last one's prompts win.
            for (HomeBottomData.ScenePromptData scenePromptData : homeBottomData.scene_prompt.list) {
                if (scenePromptData != null) {
                    if (TextUtils.equals("image", scenePromptData.scene)) {
                        imageSceneRecycler.setVisibility(View.VISIBLE);
                        chatHelper.setBanners(scenePromptData.prompts, true);
                    } else if (TextUtils.equals("file", scenePromptData.scene)) {
                        fileSceneRecycler.setVisibility(View.VISIBLE);
                        chatAdapter.setBanners(scenePromptData.prompts, false);
                    }
                }
            }
        }
    }

    /** 发送预设内容 */
    public void sendPresetContent(String prompt) {
        Logger2.info("HomeFragment sendPresetContent: " + prompt);
        // Sending a preset marks the fragment inactive before the web view is told to show it.
        isActive = false;
        // The parameter is reassigned, so only the cleaned prompt reaches the web view.
        prompt = StringUtils.removeSpecialSpaces(prompt);
        dispatchWebEvent("showPresetSession", prompt);
        Analytics.getInstance().trackClick("shuru", "preset_send");
    }

    /** 处理工具栏点击事件 */
    public final void handleToolbarClick() {
        // Tab 0 opens the photo picker, and hides the keyboard only while input is busy and
        // chatMode2 is not 1. Tab 1 hides the keyboard while input is busy, or the photo panel
        // when it is not. Other indexes do nothing.
        if (inputTabIndex == 0) {
            if (chatMode2 != 1 && isInputBusy) {
                WindowUtils.hideKeyboard(getActivity(), getActivity());
            }
            showSelectPhotoAnimated();
            HashMap<String, String> map = new HashMap<>();
            map.put("ct", "chat_cloud_storage_pop");
            map.put("ctvl", "" + AppConfig.getInstance().getMemberLevel());
            Analytics.getInstance().trackPageView("cloud", map);
        } else if (inputTabIndex == 1 && isInputBusy) {
            WindowUtils.hideKeyboard(
                    getActivity(),
                    getActivity());
            inputEditText.clearFocus();
        } else if (inputTabIndex == 1 && !isInputBusy) {
            hideSelectPhotoAnimated();
        }
    }

    /** 判断是否需要显示选项面板 */
    public boolean shouldShowOptPanel() {
        // Shown only for unlisted assistant ids whose loaded agent allows it. A null
        // intelligentAgent hides it.
        boolean visible = ModelIdMatcher.isUnlisted(assistantId);
        if (visible) {
            visible = intelligentAgent != null && intelligentAgent.couldShowOptPanel();
        }
        return visible;
    }

    /** 加载智能体底部推荐数据 */
    public final void loadAssistantBottomData() {
        AMServer.getAssistantBottomData(assistantId, new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                HomeBottomData homeBottomData = (HomeBottomData) result;
                onBottomDataLoaded(homeBottomData);
            }

            public void onBottomDataLoaded(HomeBottomData homeBottomData) {
                if (homeBottomData != null) {
                    HomeFragment.setBottomData(HomeFragment.this, homeBottomData);
                    // The tip list is replaced only when starter items exist. An empty or missing
                    // list keeps the current tips.
                    if (homeBottomData.starter != null && !CollectionUtils.isEmpty(homeBottomData.starter.list)) {
                        HomeFragment.this.bottomTipAdapter.setItems(homeBottomData.starter.list);
                        HomeFragment.this.bottomTipAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                // Returns when the fragment has no context, because getString needs an attached
                // fragment and would throw otherwise.
                if (HomeFragment.this.getContext() == null) {
                    return;
                }
                HomeFragment.this.currentTitle2 = HomeFragment.this.getString(R.string.input_hint_text);
            }
        });
    }

    /** 终止生成时修改按钮状态 */
    public void showRegenerateButton() {
        actionText.setText("重新生成");
        actionIcon.setImageResource(R.drawable.ic_chat_stop_refresh);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /** 处理底部推荐项的点击 */
    public final void handleBottomData(HomeBottomData.BottomData bottomData) {
        // Set before the null check, so even a null click marks the input as focused.
        inputFocused = true;
        if (bottomData == null) return;

        monitorSource = bottomData.getModule();

        // The module checks up to one_to_one are independent ifs, so each runs on its own match.
        // The chain starting at "photo" picks at most one branch.
        if (TextUtils.equals("homework_explanation", bottomData.getModule())) {
            openHomeworkExplanation();
        }

        if (TextUtils.equals("crontab", bottomData.getModule())) {
            // A user who is not logged in is sent to login, and the rest of this method is
            // skipped.
            if (!AppConfig.getInstance().isLoggedIn()) {
                LoginActivity.gotoLoginActivity(getActivity());
                return;
            }
            if (subscribed) {
                if (getContext() != null) {
                    AgentSubScribeItem agentSubScribeItem = null;
                    // Only the first subscription item is shown. With no items, onSubscribeClick gets
                    // null.
                    if (subscribeItems != null && !subscribeItems.isEmpty()) {
                        agentSubScribeItem = (AgentSubScribeItem) subscribeItems.get(0);
                    }
                    onSubscribeClick(agentSubScribeItem);
                }
            } else {
                queryAgentSubscription(Boolean.TRUE);
            }
        }

        if (TextUtils.equals(bottomData.getModule(), "composition_requirement")) {
            showCompositionRequirement();
        }

        if (TextUtils.equals("photo_answer", bottomData.getModule())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ct", "拍解答");
            map.put("ctvl", "pie_teach_process_click");
            if (TextUtils.equals("photo_question", currentMode)) {
                map.put("pds", "拍照解题");
            }
            if (TextUtils.equals("photo_mistake", currentMode)) {
                map.put("pds", "错题解析");
            }
            map.put("asid", assistantId);
            Analytics.getInstance().trackClickWithParams("", map);
            photoAnswerFlag = true;
            connectionCallback = CameraMode.CaptureOneQuestionMode.INSTANCE;
            lastSentText = "solving_by_photo";
            CameraIntentFactory.INSTANCE.setMode("mode_purity");
            chatTitle = "";
            chatSubtitle = "";
            startPhotoFlow();
        }
        if (TextUtils.equals("photo_answer_again", bottomData.getModule())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ct", "再拍一题");
            map.put("ctvl", "pie_teach_process_click");
            if (TextUtils.equals("photo_question", currentMode)) {
                map.put("pds", "拍照解题");
            }
            if (TextUtils.equals("photo_mistake", currentMode)) {
                map.put("pds", "错题解析");
            }
            map.put("asid", assistantId);
            Analytics.getInstance().trackClickWithParams("", map);
            isInputActive = true;
            connectionCallback = CameraMode.CaptureOneQuestionMode.INSTANCE;
            lastSentText = "solving_by_photo";
            // Reuses the mode of the previous answer. When lastReceivedText is null, the mode
            // already in CameraIntentFactory stays.
            String mode = lastReceivedText;
            if (mode != null) {
                CameraIntentFactory.INSTANCE.setMode(mode);
            }
            chatTitle = "";
            chatSubtitle = "";
            startPhotoFlow();
        }
        if (TextUtils.equals("add_error_notebook", bottomData.getModule())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ct", "加错题本");
            map.put("ctvl", "pie_teach_process_click");
            if (TextUtils.equals("photo_question", currentMode)) {
                map.put("pds", "拍照解题");
            }
            if (TextUtils.equals("photo_mistake", currentMode)) {
                map.put("pds", "错题解析");
            }
            map.put("asid", assistantId);
            Analytics.getInstance().trackClickWithParams("", map);
            dispatchWebEvent("addEducErrorBook", "");
        }
        if (TextUtils.equals("one_to_one", bottomData.getModule())) {
            startOneToOneK12();
        }

        if (TextUtils.equals("photo", bottomData.getModule())) {
            fileOperateLayout.openCamera();
        } else if (TextUtils.equals("solving_by_photo", bottomData.getModule())) {
            currentMode = "mainchat_photo";
            inputHint = "解答题目";
            sourceType = "single";
            sourceName = "url";
            isPhotoMode = false;
            connectionCallback = CameraMode.CaptureOneQuestionMode.INSTANCE;
            lastSentText = "solving_by_photo";
            CameraIntentFactory.INSTANCE.setMode("mode_question_multi");
            chatTitle = "";
            chatSubtitle = "";
            startPhotoFlow();
        } else if (TextUtils.equals("judgement_by_photo", bottomData.getModule())) {
            inputHint = "作业批改";
            currentMode = "judgement_by_photo";
            sourceType = "single";
            sourceName = "url";
            connectionCallback = CameraMode.CaptureOneQuestionMode.INSTANCE;
            lastSentText = "solving_by_photo";
            CameraIntentFactory.INSTANCE.setMode("mode_judgement");
            chatTitle = "";
            chatSubtitle = "";
            startPhotoFlow();
        } else
            if (TextUtils.equals(bottomData.getModule(), "write") || TextUtils.equals(bottomData.getModule(), "translate")) {
                // Old scene parameters are cleared before the new panel binds its own options.
                paramMap.clear();
                applyBottomData(bottomData);
                AiPanelHelper.hideAiPanels(rootView);
                AiPanelHelper.bindAiPanel(bottomData, paramMap, rootView, getActivity(),
                        inputEditText, new AiPanelHelper.PanelCallback() {
                            @Override
                            public void onOptionSelected(HomeBottomData.SceneData.ParamsBean.OptionsBean item) {
                                HomeBottomPopup.bindOption(this, item);
                            }

                            @Override
                            public void onSceneChanged(HomeBottomData.SceneData sceneData) {
                                if (sceneData != null) {
                                    if (!TextUtils.isEmpty(sceneData.getPlaceholder())) {
                                        HomeFragment.this.setInputHint(sceneData.getPlaceholder());
                                    }
                                    // A scene without a prompt sets prompt to whatever getPrompt
                                    // returns, which replaces the previous template.
                                    HomeFragment.this.prompt = sceneData.getPrompt();
                                } else {
                                    HomeFragment.this.setInputHint(bottomData.getPlaceholder());
                                }
                            }

                            @Override
                            public void onShow(PopupWindow window) {
                                HomeFragment.setPopupWindow(HomeFragment.this, window);
                            }

                            @Override
                            public void onClose() {
                                if (HomeFragment.getPopupWindow(HomeFragment.this) != null) {
                                    HomeFragment.setPopupWindow(HomeFragment.this, null);
                                } else {
                                    HomeFragment.this.dismissPopup();
                                }
                            }
                        });
            } else if (bottomData.getLink_type() == 0) {
                // link_type 0 either fills the prompt into the input for editing or sends it at
                // once as a search.
                if (bottomData.input_require) {
                    prepareInputPrompt();
                    fillPrompt(bottomData.getPrompt(), false);
                } else {
                    search(bottomData.getPrompt());
                }
            }
    }

    /** 判断是否启用聊天功能 */
    public boolean isChatEnabled() {
        // False for beta and delta model ids. All other ids are enabled.
        return !ModelIdMatcher.isBetaModel(assistantId) && !ModelIdMatcher.isDeltaModel(assistantId);
    }

    /** 初始化场景推荐列表 */
    public final void initSceneRecyclers() {
        // Each RecyclerView gets its own LayoutManager, because one instance cannot be attached to
        // two views.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        imageSceneRecycler.setLayoutManager(manager);
        // chatHelper and chatAdapter are created here. This must run before updateScenePrompts,
        // which calls setBanners on them.
        chatHelper = new WelcomeBannerAdapter();
        chatHelper.setOnItemClickListener(data -> sendBannerPrompt(data));
        imageSceneRecycler.setAdapter(chatHelper);
        imageSceneRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(getActivity(), 0.0F), ScreenUtils.dp2px(getActivity(), 8.0F)));
        LinearLayoutManager secondManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        fileSceneRecycler.setLayoutManager(secondManager);
        chatAdapter = new WelcomeBannerAdapter();
        chatAdapter.setOnItemClickListener(data -> sendBannerPromptAlt(data));
        fileSceneRecycler.setAdapter(chatAdapter);
        fileSceneRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(getActivity(), 0.0F), ScreenUtils.dp2px(getActivity(), 8.0F)));
    }

    public final void attachCloudFile(CloudKnowledgeData.FilesBean item) {
        // A cloud file and a picked image are mutually exclusive. This path hides the image row
        // (chatLayout), and the image paths cancel all file uploads.
        if (!isAiToolsAssistant() && TextUtils.isEmpty(chatMode)) {
            setInputHint("输入你的问题或需求");
        }
        bottomInputLayout.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.GONE);
        hideSelectPhotoAnimated();
        sendLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        // A null or empty url or type falls back to "". onlinePath, uri and fileType are therefore
        // never null.
        String url = TextUtils.isEmpty(item.getUrl()) ? "" : item.getUrl();
        String ext = TextUtils.isEmpty(item.getType()) ? "" : item.getType();


        UpFileBean cloudFile = new UpFileBean();
        cloudFile.onlinePath = url;
        cloudFile.uri = Uri.parse(url);
        // size is reported in KB
        cloudFile.fileSize = item.getSize() * 1024L;
        cloudFile.fileName = (item.getName() + "." + ext);
        cloudFile.fileIcon = item.getIcon();
        cloudFile.cloudFileTag = true;
        cloudFile.fileType = ext;
        cloudFile.uploadState = 100;
        cloudFile.contentLength = item.getContent_length();

        fileUploadManager.addUploadedItem(cloudFile);

        answerPanel.setVisibility(View.VISIBLE);
        refreshBottomPanel();
        suggestionList.setVisibility(View.GONE);
    }

    public final void applyBottomData(final HomeBottomData.BottomData data) {
        this.popupWindow = null;
        // Chat mode 0 shows the send button and removes the photo icon from layout. Other modes
        // only make the icon invisible, so it keeps its space.
        if (chatMode2 == 0) {
            setSendButtonShown(true);
            selectPhotoIcon.setVisibility(View.GONE);
        } else {
            selectPhotoIcon.setVisibility(View.INVISIBLE);
        }
        // The input starts at 3 lines, matching isInputLong being set true.
        this.inputEditText.setMaxLines(3);
        setInputHint(data.getPlaceholder());
        refreshChatModeViews();
        this.isInputLong = true;
        this.prompt = data.getPrompt();
        // Earlier parameters are dropped so they do not carry over to the new prompt.
        this.paramMap.clear();
        suggestionList.setVisibility(View.GONE);
        if (isSelectPhotoEnabled()) {
            this.blurView.setVisibility(View.VISIBLE);
        } else {
            this.blurView.setVisibility(View.GONE);
        }
    }

    public final void dismissPermissionDialog() {
        // Clearing the field makes a second call a no-op.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    public final void hideImproveLayout(View view) {
        RelativeLayout layoutImprove = rootView.findViewById(R.id.layout_improve);
        // Keeps a reference to the improve layout in contentLayout as well as hiding it.
        this.contentLayout = layoutImprove;
        layoutImprove.setVisibility(View.GONE);
    }

    public final void showUploadedImagePreview(CloudKnowledgeData.FilesBean item) {
        if (!isAiToolsAssistant() && TextUtils.isEmpty(chatMode)) {
            setInputHint("输入你的问题或需求");
        }
        HashMap params = new HashMap();
        params.put("ct", "file_uploaded_pop");
        params.put("asid", this.assistantId);
        params.put("ctvl", "图片");
        params.put("pds", this.inputFocused ? "输入框" : "底部导航栏");
        hideSelectPhotoAnimated();
        updateInputLayout(View.VISIBLE, 175);
        imageUrl = item.getUrl();
        // Starting an image preview cancels every file upload, since a file and an image are not
        // sent together.
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        sendButton.setEnabled(true);
        sendLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        answerPanel.setVisibility(View.VISIBLE);
        refreshBottomPanel();
        layoutVoice.setVisibility(View.GONE);
        cloudTagIcon.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(item.getUrl()).transform(new MultiTransformation(new CenterCrop(),
                        new RoundedCornersTransformation2(ScreenUtils.dp2px(getActivity(), 8.0F), 0, Color.parseColor("#33000000"), 1.0F)))
                .into(closeButton);
        suggestionList.setVisibility(View.GONE);
    }

    public final void showVipUpgradeDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            // Posted to the UI thread so this can be called from any thread. A detached fragment
            // shows nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isNight = DarkModeUtils.isNightModeActive(getActivity());
                    int bgResId = com.torrator.qingyan.common.R.drawable.bg_upgrade_vip_qingying;
                    if (isNight) {
                        bgResId = com.torrator.qingyan.common.R.drawable.bg_upgrade_vip_qingying_night;
                    }
                    UpgradeVipDialog.Companion.show2(getActivity(), 2, bgResId, isNight, R.string.vip_benefits_generate_video);
                }
            });
        }
    }

    /**
     * Runs after a grant for request 1000. Permissions are checked again so the confirmation
     * appears only when all of them are held.
     */
    @AfterPermissionGranted(1000)
    public void OpenImageAlbum() {
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            showFaceInfoConfirm();
        }
    }

    public final void handleTtsAction(String json) {
        if (TextUtils.isEmpty(json)) {
            Logger2.error("HomeFragment  failed to onTTSAction, because occur exception: param is empty.");
            ToastUtils.showToastOnMain(getContext(), "播报失败，请重试");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String text = jsonObject.getString("text");
            if (TextUtils.isEmpty(text)) {
                Logger2.error("HomeFragment  failed to onTTSAction, because occur exception: text is empty.");
                ToastUtils.showToastOnMain(getContext(), "播报失败，请重试");
                return;
            }
            // getString throws JSONException when "text" or "id" is absent. That case reaches the
            // catch below and shows the same failure toast as an empty value.
            String id = jsonObject.getString("id");
            if (TextUtils.isEmpty(id)) {
                Logger2.error("HomeFragment  failed to onTTSAction, because occur exception: id is empty.");
                ToastUtils.showToastOnMain(getContext(), "播报失败，请重试");
                return;
            }
            // The stored TTSData is replaced only when the id changes. With an unchanged id the
            // earlier object, including its earlier text, is what gets played.
            if (ttsData == null || !TextUtils.equals(id, ttsData.getId())) {
                ttsData = new TTSData(id, text);
            }
            isLoadingMore = false;
            // On the byd channel the text is queued by id rather than played at once. The
            // TTSData above is still updated either way.
            if (ChannelUtils.isByd(AppContext.getInstance().getContext())) {
                TtsQueue.enqueue(id, text);
            } else {
                VoiceCallTtsData voiceData = new VoiceCallTtsData("finish", ttsData.getContent(),
                        ttsData.getId(), 3, "", "");
                ttsData.setVoiceCallTtsData(voiceData);
                ttsPlayer.play(ttsData, false);
            }
        } catch (JSONException e) {
            ToastUtils.showToastOnMain(getContext(), "播报失败，请重试");
            Logger2.error("HomeFragment  failed to onTTSAction, because occur exception:" + e.getMessage());
        }
    }

    public void setupInputListeners() {
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Logger2.debug("HomeFragment Edit onEditorAction code: "
                        + (keyEvent == null ? "" : Integer.valueOf(keyEvent.getKeyCode())) +
                        ", action: " + actionId + ", " + 0);
                // Returning false leaves every editor action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    TextUtils.isEmpty(textView.getText().toString());
                }
                return false;
            }
        });
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                Logger2.debug("HomeFragment Edit onKey code: " + keyCode + ", action: " + keyEvent.getAction() + ", 0");
                // Returns false so key events are only logged, never consumed.
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Logger2.debug("HomeFragment afterTextChanged: " + chatMode2);
                // While not recording, pending state is cleared. While recording, a non-empty
                // input hides the voice button and voice layout, and an empty input shows the
                // voice button and hides send.
                if (!HomeFragment.isRecordingState(HomeFragment.this))  {
                    HomeFragment.clearPendingState(HomeFragment.this);
                } else if (inputEditText.getText().length() > 0) {
                    HomeFragment.getVoiceButton(HomeFragment.this).setVisibility(View.GONE);
                    if (inputEditText.getVisibility() == View.GONE) {
                        setSendButtonShown(true);
                    }
                    HomeFragment.getVoiceLayout(HomeFragment.this).setVisibility(View.GONE);
                } else {
                    HomeFragment.getVoiceButton(HomeFragment.this).setVisibility(View.VISIBLE);
                    setSendButtonShown(false);
                }
                // Cap the input at 20,000 characters
                if (inputEditText.getText().length() > 20000) {
                    String inputStr = inputEditText.getText().toString().substring(0, 20000);
                    setInputText(inputStr, false);
                    ToastUtils.showToastOnMain(rootView.getContext(), "最多可以输入2万字");
                    inputEditText.setSelection(inputEditText.getText().length());
                }
                afterInputChanged(editable);
                // The post-edit refresh is skipped while an image is attached.
                if (TextUtils.isEmpty(imageUrl)) {
                    HomeFragment.refreshAfterCallback(HomeFragment.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Logger2.debug("HomeFragment beforeTextChanged: " + count + "after: " + after + ", "
                        + inputEditText.getText().length() + ", s:" + charSequence);
                inputEditText.getText().length();
                // The line limit is reapplied before every edit: 3 lines while isInputLong is set,
                // 6 otherwise.
                if (isInputLong) {
                    inputEditText.setMaxLines(3);
                } else {
                    inputEditText.setMaxLines(6);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        this.keyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the keyboard area drops focus from both inputs. Returning false lets
                // the touch still reach other handlers.
                HomeFragment.this.inputEditText.clearFocus();
                HomeFragment.this.secondInputEditText.clearFocus();
                HomeFragment.resetConnection(HomeFragment.this);
                return false;
            }
        });
        this.keyboardLayout.logTag = "HomeFragment " + this.keyboardLayout.logTag;
        setupKeyboardLayout();
        layoutRoot.setOnTouchListener(new VoiceTouchListener(this));
    }

    public final void updateFileUploadState(boolean isAdded) {
        if (isAdded) {
            if (scrollRatio > 0.0) {
                // DecimalFormat "#.##%" scales by 100 and keeps up to two decimals. For example, a
                // scrollRatio of 0.1234 renders as "12.34%" inside the limit tip.
                String fileNumberTip = getResources().getString(R.string.upload_file_limit_tip);
                DecimalFormat df = new DecimalFormat("#.##%");
                String fileNumberTipNew = String.format(fileNumberTip, df.format(scrollRatio));
                fileLimitTipView.setText(fileNumberTipNew);
                fileLimitTipView.setVisibility(View.VISIBLE);
                fileSceneRecycler.setVisibility(View.GONE);
            }
        } else {
            fileLimitTipView.setText("");
            fileLimitTipView.setVisibility(View.GONE);
            if (fileUploadManager.isEmpty()) {
                bottomInputLayout.setVisibility(View.GONE);
            } else {
                if (chatAdapter.getItemCount() == 0) {
                    fileSceneRecycler.setVisibility(View.GONE);
                } else {
                    if (fileUploadManager.allUploadsFailed()) {
                        fileSceneRecycler.setVisibility(View.GONE);
                    } else {
                        if (fileUploadManager.hasSuccessfulUpload()) {
                            fileSceneRecycler.setVisibility(View.VISIBLE);
                            chatAdapter.setLocked(false);
                            fileSceneRecycler.setAlpha(1f);
                        } else {
                            fileSceneRecycler.setVisibility(View.VISIBLE);
                            chatAdapter.setLocked(true);
                            fileSceneRecycler.setAlpha(0.5f);
                        }

                    }

                }
            }
        }
        refreshBottomPanel();
        updateSendButtonState();
    }

    public void onHomeVisible() {}

    public void onHomeHidden() {}

    public final void initChatModeViews() {
        llChatModeNetwork = rootView.findViewById(R.id.ll_chatmode_network);
        ivNetworkIcon = rootView.findViewById(R.id.iv_network_icon);
        tvNetworkTitle = rootView.findViewById(R.id.tv_network_title);

        llChatModeZero = rootView.findViewById(R.id.ll_chatmode_zero);
        ivZeroIcon = rootView.findViewById(R.id.iv_zero_icon);
        tvZeroTitle  =  rootView.findViewById(R.id.tv_zero_title);
        updateChatModeButtons();
        llChatModeNetwork.setOnClickListener(this::toggleInternetConnect);
        llChatModeZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login and no mode changes.
                if (!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                } else {
                    // With an agent selected the click only shows a toast. Neither mode flag
                    // changes.
                    if (selectedAgent != null) {
                        ToastUtils.showToastAsync("@智能体时不支持推理");
                    } else {
                        // Network mode is switched off whenever zero mode is toggled, in either
                        // direction.
                        AppConfig.getInstance().setNetworkModeOn(false);
                        Map<String, String> params = new HashMap<>();
                        // The "ctnm" value is taken before the toggle below, so it reports the
                        // zero-mode state prior to this click.
                        params.put("ct", "main_chat_zero_click");
                        params.put("ctvl", "zero");
                        params.put(
                                "ctnm",
                                AppConfig.getInstance().isZeroModeOn() ? "1" : "0");
                        Analytics.getInstance().trackClickWithParams("main_chat", params);
                        AppConfig.getInstance().setZeroModeOn(!AppConfig.getInstance().isZeroModeOn());
                        HomeFragment.refreshZeroMode(HomeFragment.this);
                    }
                }
            }
        });

    }

    public void setInputHint(String hint) {
        // When the default hint applies, the given hint is ignored. Both input views always get
        // the same hint.
        if (shouldUseDefaultHint()) {
            this.inputEditText.setHint("有什么问题 随时问我");
            this.actionText2.setHint("有什么问题 随时问我");
            return;
        }
        this.inputEditText.setHint(hint);
        this.actionText2.setHint(hint);
    }

    public final void gotoActivateMember(String paySource, String bgImgUrl) {
        // An empty pay source or a detached fragment starts nothing. The background image url
        // travels in the "from" extra.
        if (!TextUtils.isEmpty(paySource) && getActivity() != null) {
            Activity activity = getActivity();
            Intent intent = new Intent();
            intent.setClassName(activity, ActivateMemberActivity.class.getName());
            intent.putExtra("param_pay_source", paySource);
            intent.putExtra("from", bgImgUrl);
            activity.startActivity(intent);
        }
    }

    public final void showPickedImage(String path) {
        imageUri = Uri.parse(path);
        Glide.with(getActivity()).load(imageUri).transform(new MultiTransformation(new CenterCrop(),
                        new RoundedCornersTransformation2(ScreenUtils.dp2px(getActivity(), 8.0F), 0, Color.parseColor("#33000000"), 1.0F)))
                .into(closeButton);
        imageUrl = path;
        chatLayout.setVisibility(View.VISIBLE);
        bottomInputLayout.setVisibility(View.GONE);
        // Picking a local image cancels file uploads and hides the file row, mirroring
        // attachCloudFile.
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        cloudTagIcon.setVisibility(View.GONE);
        sendLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        // Input and image scenes are unlocked and the send button fully enabled for the new image.
        if (chatDataUtil != null) {
            chatDataUtil.inputLocked = false;
        }
        layoutVoice.setVisibility(View.GONE);
        sendButton.setAlpha(1.0F);
        sendButton.setEnabled(true);
        chatHelper.setLocked(false);
        imageSceneRecycler.setAlpha(1.0F);
        if (isAiToolsAssistant() && !TextUtils.isEmpty(imageTitle)) {
            hintText.setText(imageTitle);
        }
        answerPanel.setVisibility(View.VISIBLE);
        refreshBottomPanel();
        // AI-tools assistants are told through the web callback that an input image is now
        // visible.
        if (isAiToolsAssistant()) {
            callWebCallback("inputImageChangeCallback", "visible");
        }
    }

    public void initKnowledgeSearch() {
        if (!TextUtils.isEmpty(chatMode)) {
            layoutKnowledgeHint.setVisibility(View.GONE);
            refreshKnowledgeMode();
        }
        PptModelHelper.setupModeSelector(this, hasWelcomeData, assistantId, rootView, new PptModelHelper.ChatModeState() {
            @Override
            public boolean hasUnfinishedChat() {
                return HomeFragment.isInitializedState(HomeFragment.this);
            }

            @Override
            public String getEngine() {
                return chatMode;
            }

            // A chat already in progress is restarted before the engine views refresh, so it does
            // not continue under the old engine.
            @Override
            public void setEngine(String engine) {
                chatMode = engine;
                if (HomeFragment.isInitializedState(HomeFragment.this)) {
                    HomeFragment.restartChat(HomeFragment.this);
                }
                HomeFragment.updateEngineViews(HomeFragment.this);
                // The knowledge hint is hidden once an engine is set. It is shown again only for a
                // non-Cabi model with chat enabled; otherwise its visibility is left as it was.
                if (!TextUtils.isEmpty(chatMode)) {
                    layoutKnowledgeHint.setVisibility(View.GONE);
                } else if (!ModelIdMatcher.isCabiModel(assistantId) && isChatEnabled()) {
                    layoutKnowledgeHint.setVisibility(View.VISIBLE);
                }
                HomeFragment.finishRecording(HomeFragment.this);
            }
        });
    }

    public final void loadChatHistory(boolean isRefreshing) {
        // Does nothing while detached from an activity or before chatDataUtil exists.
        if (chatDataUtil == null || getActivity() == null) {
            return;
        }

        chatDataUtil.bindViews(chatAdapter2, chatRecyclerView, bottomLayout, this);

        // Views are bound above before any of these loads. A history chat that is refreshing, or
        // has no title, gets the fallback welcome instead of its history.
        if (isHistoryChat()) {
            if (isRefreshing || TextUtils.isEmpty(chatTitle2)) {
                showFallbackWelcome();
            } else {
                chatDataUtil.loadHistory(chatId, chatTitle2);
            }
        } else if (!TextUtils.isEmpty(AppConfig.getInstance().getUserToken())) {
            loadWelcomeData();
            // A logged-in user reloads welcome data on every call but fetches welcome info only
            // when not refreshing. A logged-out user always fetches it.
            if (!isRefreshing) {
                fetchWelcomeInfo();
            }
        } else {
            fetchWelcomeInfo();
        }
    }

    public void openCommunity() {
        Activity activity = getActivity();
        // Returns without tracking or navigating when the activity is not usable.
        if (ActivityChecker.isReleased(activity)) {
            return;
        }

        Analytics.getInstance().trackClick("community", "community_entrance");
        Intent intent = new Intent(activity, AgentCommunityActivity.class);
        // The forum url is formatted with the current assistant id, the same id sent as
        // "agent_id".
        intent.putExtra("url", String.format(ApiUrls.getForumPostsUrl(), getAssistantId()));
        intent.putExtra("agent_id", getAssistantId());
        intent.putExtra("forceDarkAllowed", true);
        activity.startActivity(intent);
    }

    public void onHomeReady() {}

    public void initChatViews() {
        chatDataUtil = ChatDataUtil.getOrCreate(getActivity());
        chatDataUtil.setTtsPlayer(ttsPlayer);
        RelativeLayout refreshLayout = rootView.findViewById(R.id.refreshLayout);
        bottomLayout = rootView.findViewById(R.id.ll_chat_stop);
        actionText = rootView.findViewById(R.id.tv_chat_stop);
        actionIcon = rootView.findViewById(R.id.iv_chat_stop);
        bottomLayout.setOnClickListener(view -> {
            onGenerateClick(view);
        });
        refreshLayout.setVisibility(View.VISIBLE);
        chatRecyclerView = rootView.findViewById(R.id.recyclerView);
        shareLayout = rootView.findViewById(R.id.ll_share_bottom);
        imageCloseView = rootView.findViewById(R.id.iv_chat_scroll_bottom);
        // Stacking from the end keeps a short conversation pinned to the bottom of the list, the
        // way a chat reads. The scroll listener below switches this off for its auto-jump and
        // turns it back on once scrolling rests at the bottom.
        layoutManager = new SafeLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        int topSpacing = ScreenUtils.dp2px(getActivity(), 10.0F);
        // Both branches pass the same activity as context. Only the bottom gap differs: 36 dp
        // under ChatPagerActivity, 1 dp anywhere else.
        int bottomSpacing = ScreenUtils.dp2px(
                getActivity() != null && getActivity() instanceof ChatPagerActivity
                        ? getActivity() : getActivity(), getActivity() != null && getActivity() instanceof ChatPagerActivity ? 36.0F : 1.0F);
        marginDecoration = new VerticalMarginDecoration(topSpacing, bottomSpacing);
        chatRecyclerView.addItemDecoration(marginDecoration);
        ((SimpleItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        chatAdapter2 = new ChatAdapter();
        streamHandler = new ChatLeftAdapter(getActivity(), layoutManager);
        streamHandler.setListener(new ChatLeftAdapter.ChatLeftListener() {

            @Override
            public void onTTsPlay(String text, String messageId) {
                TTSData tTSData = new TTSData(text, messageId);
                tTSData.setVoiceCallTtsData(new VoiceCallTtsData("finish", messageId, text, 3, "", ""));
                ttsPlayer.play(tTSData, false);
            }

            @Override
            public void onTextClick(String content) {
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
                if (isSelected) {
                    chatDataUtil.recommendCanceled = true;
                    // Share status "1" is sent when share mode starts. Every exit path in the
                    // share panel sends "0".
                    EventBus.getDefault().post(new TreeItem("current_share_status", "1"));
                    inputBarLayout.setVisibility(View.GONE);
                    enterShareMode();
                    bottomLayout.setVisibility(View.GONE);
                    Handler h = HomeFragment.getHandler(HomeFragment.this);
                    // Here the share layout appears 150 ms after share mode starts. The right-item
                    // handler shows it at once.
                    h.postDelayed(this::showShareLayout, 150L);
                }
                // Set on both select and deselect, so isPaused always mirrors the latest share
                // checkbox state.
                chatDataUtil.isPaused = isSelected;
                // The position must index a ChatLeftData in the current list. This handler has no
                // bounds or type check, unlike the right-item handler.
                ChatData item = (ChatLeftData) chatAdapter2.getItems().get(position);
                HomeFragment.setShareChatId(HomeFragment.this, item.chatId);
                HomeFragment.refreshChatList(HomeFragment.this);
                HomeFragment.updateShareButtons(HomeFragment.this);
                chatAdapter2.notifyDataSetChanged();
            }

            @Override
            public void unPraiseOnclick(String chatId) {
                FeedbackDialogModel feedbackDialogModel = new FeedbackDialogModel();
                feedbackDialogModel.id = chatId;
                HomeFragment.showFeedback(HomeFragment.this, feedbackDialogModel);
            }

            private void showShareLayout() {
                HomeFragment.getShareLayout(HomeFragment.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemClickToMemory() {
            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {
            }

            @Override
            public void on4oClick(String chatId) {
            }

            @Override
            public void onEnterEdit(boolean isIn) {
            }
        });
        ChatRightItem chatRightItem = new ChatRightItem(getActivity(), chatAdapter2);
        chatRightItem.setListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void onTextClick(String text) {
                onMoonEvent(new TreeItem("copy_from_h5", text, 0));
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
                if (isSelected) {
                    chatDataUtil.recommendCanceled = true;
                    EventBus.getDefault().post(new TreeItem("current_share_status", "1"));
                    enterShareMode();
                    bottomLayout.setVisibility(View.GONE);
                    HomeFragment.getShareLayout(HomeFragment.this).setVisibility(View.VISIBLE);
                }
                HomeFragment.refreshChatList(HomeFragment.this);
                chatDataUtil.isPaused = isSelected;
                int size = chatAdapter2.getItems().size();
                // An out-of-range position leaves the share chat id unchanged, but the list is
                // still refreshed and the buttons updated.
                if (position >= 0 && position < size) {
                    ChatData item = (ChatRightData) chatAdapter2.getItems().get(position);
                    HomeFragment.setShareChatId(HomeFragment.this, item.chatId);
                }
                HomeFragment.updateShareButtons(HomeFragment.this);
                chatAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onTTsPlay(String text, String messageId) {
            }

            @Override
            public void unPraiseOnclick(String chatId) {
            }

            @Override
            public void onItemClickToMemory() {
            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {
            }

            @Override
            public void on4oClick(String chatId) {
            }

            @Override
            public void onEnterEdit(boolean isIn) {
            }
        });
        ChatRecommendAdapter recommendAdapter = new ChatRecommendAdapter(getActivity());
        recommendAdapter.setTextClickListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void onTextClick(String suggestion) {
                chatAdapter2.notifyDataSetChanged();
                search(suggestion);
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
            }

            @Override
            public void onTTsPlay(String text, String messageId) {
            }

            @Override
            public void unPraiseOnclick(String chatId) {
            }

            @Override
            public void onItemClickToMemory() {
            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {
            }

            @Override
            public void on4oClick(String chatId) {
            }

            @Override
            public void onEnterEdit(boolean isIn) {
            }
        });
        chatAdapter2.register(ChatLeftData.class, streamHandler);
        chatAdapter2.register(ChatRightData.class, chatRightItem);
        chatAdapter2.register(ChatLoadingData.class, new ChatLoadingAdapter());
        chatAdapter2.register(ChatRecommendTextData.class, recommendAdapter);
        chatAdapter2.register(ChatOpenVipData.class, new OpenVipAdapter(getActivity()));
        subscribeItem = new ChatLeftUnreadSubscribeItem(getActivity());
        chatAdapter2.register(ChatScribleData.class, subscribeItem);
        subscribeItem.setListener(item -> {
            openSubscription(item);
        });
        welcomeDelegate = new SplashDelegate(getActivity(), () -> {
            onWelcomeRefresh();
        });
        welcomeDelegate.setListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void onTextClick(String content) {
                if (content.startsWith("4o")) {
                    setActionVisible(false);
                }
            }

            @Override
            public void onShareClick(int position, boolean isSelected) {
            }

            @Override
            public void onTTsPlay(String text, String messageId) {
            }

            @Override
            public void unPraiseOnclick(String chatId) {
            }

            @Override
            public void onEnterEdit(boolean isEdit) {
                // chatDataUtil is checked because the welcome item can report edit state before it
                // is assigned.
                if (chatDataUtil != null) {
                    Log.d("HomeFragment ", "onEnterEdit: 刷新" + isEdit);
                    chatDataUtil.setEditMode(isEdit);
                }
            }

            @Override
            public void on4oClick(String text) {
                HomeFragment.setScrollLocked(HomeFragment.this, false);
            }

            @Override
            public void onItemClickToMemory() {
            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {
            }
        });
        chatAdapter2.register(HomeWelcomeData.class, welcomeDelegate);
        chatRecyclerView.setAdapter(chatAdapter2);
        chatRecyclerView.getItemAnimator().setChangeDuration(0L);
        // With no item animator, the frequent notifyDataSetChanged calls during streaming and
        // share selection redraw rows without change animations.
        chatRecyclerView.setItemAnimator(null);

        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger2.print("HomeFragment mChatRecycleview onTouchEvent");
                // Any touch on the list closes an open text selection
                SelectTextHelper.Companion companion = SelectTextHelper.Companion;
                if (companion.getCurrent() != null) {
                    companion.getCurrent().dismiss();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A start Y of 0 means no gesture is being tracked, since UP and CANCEL reset
                    // it to 0. A drag of more than 10 px downward from the touch point drops input
                    // focus. A press at exactly y = 0 is treated as untracked.
                    if (HomeFragment.getTouchStartY(HomeFragment.this) > 0.0F
                            && event.getY() - HomeFragment.getTouchStartY(HomeFragment.this) > 10.0F
                            && inputEditText.hasFocus()) {
                        inputEditText.clearFocus();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HomeFragment.setTouchStartY(HomeFragment.this, event.getY());
                    HomeFragment.setFontScale(HomeFragment.this, event.getY());
                    HomeFragment.resetConnection(HomeFragment.this);
                    inputEditText.clearFocus();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    HomeFragment.setTouchStartY(HomeFragment.this, 0.0F);
                    inputEditText.clearFocus();
                    if (HomeFragment.getWelcomeDelegate(HomeFragment.this) != null) {
                        HomeFragment.getWelcomeDelegate(HomeFragment.this).resetEdit();
                    }
                }
                // Returning false leaves the event to the list, so normal scrolling and item
                // clicks still work after this listener runs.
                return false;
            }
        });
        imageCloseView.setOnClickListener(view -> {
            scrollToBottom(view);
        });
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Bumps scrollState, which is 0 before the first jump, so the streaming auto-jump
            // cannot fire again. With stacking from the end off, the -5 offset puts the last
            // item's top 5 px above the list's top edge.
            private void scrollToLastItem(LinearLayoutManager manager) {
                chatDataUtil.scrollState++;
                manager.setStackFromEnd(false);
                manager.scrollToPositionWithOffset(chatAdapter2.getItemCount() - 1, -5);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView != null) {
                    LinearLayoutManager layoutManager2 = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 0 is the idle state. Once the list rests at the very bottom with stacking
                    // off, stacking is restored and scrollState goes back to 0, which re-arms the
                    // single auto-jump.
                    if (newState == 0) {
                        if (!(layoutManager2 == null || recyclerView.canScrollVertically(1) || layoutManager2.getStackFromEnd())) {
                            layoutManager2.setStackFromEnd(true);
                            chatDataUtil.scrollState = 0;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    boolean canScrollVer = recyclerView.canScrollVertically(1);
                    Logger2.debug("HomeFragment ", "onScrolled: " + canScrollVer);
                    LinearLayoutManager layoutManager2 = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager2 != null) {
                        // At the bottom, the button stays visible only while scrollState is 1, and
                        // only when hosted in ChatPagerActivity. Any other state hides it.
                        if (!canScrollVer) {
                            if (chatDataUtil.scrollState == 1) {
                                if (getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                                    imageCloseView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imageCloseView.setVisibility(View.GONE);
                            }
                        } else if (!HomeFragment.isScrollButtonSuppressed(HomeFragment.this) && chatDataUtil.isStreamIdle() && getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                            imageCloseView.setVisibility(View.VISIBLE);
                        }
                    }
                    // With fewer than two items there is nothing to jump between, so the anchor
                    // and the auto-jump are skipped.
                    if (layoutManager2 != null && chatAdapter2.getItemCount() >= 2) {
                        int lastItemPos = layoutManager2.findLastCompletelyVisibleItemPosition();
                        Logger2.debug("HomeFragment ", "onScrolled: " + lastItemPos);
                        // Negative dy means the user dragged back toward earlier messages during
                        // streaming. scrollState 2 blocks the auto-jump, which requires 0, until
                        // an idle stop at the bottom.
                        if (dy < 0 && chatDataUtil.isStreaming) {
                            chatDataUtil.scrollState = 2;
                            if (getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                                imageCloseView.setVisibility(View.VISIBLE);
                            }
                        }
                        // No item fully visible while streaming: jump to the last item once
                        if (lastItemPos == -1 && HomeFragment.getScrollAnchor(HomeFragment.this) <= chatAdapter2.getItemCount() - 1 && chatDataUtil.isStreaming && chatDataUtil.scrollState == 0) {
                            if (getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                                imageCloseView.setVisibility(View.VISIBLE);
                            }
                            // Posted rather than run directly, so the jump happens after the
                            // current scroll pass. scrollToLastItem moves scrollState off 0, so
                            // this fires only once until an idle stop at the bottom resets it.
                            recyclerView.post(() -> scrollToLastItem(layoutManager2));
                        }
                        // The anchor holds the last fully visible position. -1 is never stored, so
                        // it keeps the previous value while a tall item fills the screen.
                        if (lastItemPos != -1) {
                            HomeFragment.setScrollAnchor(HomeFragment.this, lastItemPos);
                        }
                    }
                }
            }
        });
        // History loads last, so every item type, listener and scroll rule above is in place
        // before rows arrive.
        loadChatHistory(false);
    }

    /**
     * Does nothing until the view exists and both layouts are bound. With no agent, only the input
     * bar is shown and the mask is left as it was. A disabled agent needs disclaimerView bound.
     */
    public void updateAgentBar() {
        if (!isDetached() && getView() != null && inputBarLayout != null && contentMaskView != null) {
            if (intelligentAgent == null) {
                inputBarLayout.setVisibility(View.VISIBLE);
            } else if (intelligentAgent.isAgentDisabled()) {
                contentMaskView.setVisibility(View.VISIBLE);
                disclaimerView.setText(intelligentAgent.getAgentDisableContent());
                inputBarLayout.setVisibility(View.GONE);
            } else {
                contentMaskView.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Can be called when nothing is playing: a null player or null data is simply skipped.
     */
    public void releaseTtsResources() {
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
        if (ttsData != null) {
            ttsData = null;
        }
    }

    public final void startVoiceCall(boolean externalMode) {
        // Playback is stopped before the call screen opens, and the permission tag is set before
        // launching, so the permission result can be matched to the voice call.
        releaseTtsResources();
        voicePermissionTag = "permission_request_record_audio_voice_call";
        inputEditText.clearFocus();
        // Hide the soft keyboard before leaving for the call screen
        ViewCompat.getWindowInsetsController(inputEditText).hide(WindowInsetsCompat.Type.ime());
        // callMode must be set; its enum name is what is passed to the call screen.
        MainActivity.launchCall(getActivity(), callMode.name(), pendingPrompt, externalMode, callHelper);
    }

    public final void initSharePanel() {
        shareLayout.setDepend(new ShareCallback() {

            @Override
            public void onSelectAll(boolean isChecked) {
                // Select-all rebuilds both collections from scratch. Right items are skipped when
                // errored or sensitive; left items are skipped only when errored. With an empty
                // list, checking leaves both collections as they were.
                if (isChecked) {
                    if (chatAdapter2.getItemCount() > 0) {
                        chatDataUtil.pendingLinks.clear();
                        chatDataUtil.expandedUrls.clear();
                        for (int i = 0; i < chatAdapter2.getItemCount(); i++) {
                            if (chatAdapter2.getItems().get(i) instanceof ChatRightData) {
                                ChatRightData item = (ChatRightData) chatAdapter2.getItems().get(i);
                                if (!item.isError && !item.isSensitive) {
                                    chatDataUtil.pendingLinks.add(item);
                                    chatDataUtil.expandedUrls.add(item.chatId);
                                }
                            }
                            if (chatAdapter2.getItems().get(i) instanceof ChatLeftData) {
                                ChatLeftData item2 = (ChatLeftData) chatAdapter2.getItems().get(i);
                                if (!item2.isError) {
                                    chatDataUtil.expandedUrls.add(item2.chatId);
                                    chatDataUtil.pendingLinks.add(item2);
                                }
                            }
                        }
                    }
                } else {
                    chatDataUtil.pendingLinks.clear();
                    chatDataUtil.expandedUrls.clear();
                }
                // Share actions are enabled only while at least one chat id is selected.
                HomeFragment.getShareLayout(HomeFragment.this).setShareItemsEnabled(!CollectionUtils.isEmpty(chatDataUtil.expandedUrls));
                chatAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onShareResult(String type, String shareResult) {
                // A null type ends share mode without opening anything.
                if (type == null) {
                    EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
                    exitShareMode();
                } else if (type.equals("share_type_save_img")) {
                    // A null result is passed on as an empty string.
                    if (shareResult == null) {
                        shareResult = "";
                    }
                    AgentManagerDialogFragment agentManagerDialogFragment = AgentManagerDialogFragment.showShareFragment(HomeFragment.this, "", "6", getAgentCode(), shareResult);
                    // The listener is attached only if the dialog was created and the activity is
                    // still alive. All three outcomes end share mode the same way.
                    if (agentManagerDialogFragment != null && !getActivity().isFinishing()) {
                        agentManagerDialogFragment.setOnAgentManagerListener(new AgentManagerDialogFragment.ShareActionListener() {

                            @Override
                            public void onImageToChat(String text) {
                                EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
                                exitShareMode();
                            }

                            @Override
                            public void onImageToMoments(String text) {
                                EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
                                exitShareMode();
                            }

                            @Override
                            public void onImageSaveToPhoto(String text) {
                                EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
                                exitShareMode();
                            }

                            @Override
                            public void onEditAgent(String agentId) {
                            }

                            @Override
                            public void onDeleteAgent(String agentId, String agentName) {
                            }

                            @Override
                            public void onCreateShortcut(String agentId, String logoUrl, String agentName) {
                            }

                            @Override
                            public void onShareSuccess() {
                            }

                            @Override
                            public void onAddToHomePageSuc(String agentId) {
                            }

                            @Override
                            public void onRemovedFromHomePageSuc(String agentId) {
                            }
                        });
                    }
                }
            }

            @Override
            public String title() {
                // ShareLayout hands this to ShareHelper.shareMiniProgram as the agent id.
                return HomeFragment.this.getAssistantId();
            }
        });
    }

    public void setContentVisible(boolean visible) {
        // Must run first. It can make both mode chips VISIBLE, and the branches below then decide
        // their final visibility.
        updateChatModeViews();
        if (visible || isCallEnabled()) {
            inputEditText.setVisibility(View.VISIBLE);
            // Posted so resizeToolbar runs after the visibility change has been laid out.
            actionText2.post(() -> resizeToolbar());

            // INVISIBLE rather than GONE, so the view keeps its space in the layout.
            actionText2.setVisibility(View.INVISIBLE);
            // The mode chips appear only when calls are enabled, no chat mode is chosen yet and
            // there is no welcome data. This runs after updateChatModeViews, so it overrides
            // whatever visibility that method set.
            if (isCallEnabled() && TextUtils.isEmpty(chatMode) && !hasWelcomeData) {
                llChatModeNetwork.setVisibility(View.VISIBLE);
                llChatModeZero.setVisibility(View.VISIBLE);
            } else {
                llChatModeNetwork.setVisibility(View.GONE);
                llChatModeZero.setVisibility(View.GONE);
            }
        } else {
            inputEditText.setVisibility(View.GONE);
            actionText2.setVisibility(View.VISIBLE);
            llChatModeNetwork.setVisibility(View.GONE);
            llChatModeZero.setVisibility(View.GONE);
        }
    }

    public void handleSpaceStateChange(String range, boolean disableSpaceInput) {
    }

    public final void enterAiEditPage(String jsParam) {
        Context context = getContext();
        // Returns silently when detached. Bad JSON is logged and nothing is launched.
        if (context == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsParam);
            String imageUrl = jsonObject.optString("imageUrl", "");
            String editType = jsonObject.optString("editType", "");
            // Reads the id from the JSON, not from the assistantId field.
            String assistantId = jsonObject.optString("assistantId", "");
            Intent intent = new Intent(context, AIEditActivity.class);
            // The image extra is added only for a non-empty URL.
            if (!imageUrl.isEmpty()) {
                intent.putExtra("image_uri", imageUrl);
            }
            boolean fromAiImage = SpecialAgents.isSpecialAgent(assistantId);
            intent.putExtra("from_ai_image", fromAiImage);
            aiEditLauncher.launch(intent);
        } catch (Exception e) {
            Logger2.error("HomeFragment ", "parse enterAIEditPage params error", e);
        }
    }

    public final void updateBottomTips(ArrayList<HomeBottomData.BottomData> bottomDatas) {
        // Does nothing for an empty or null list, or when the adapter does not exist yet.
        if (!CollectionUtils.isEmpty(bottomDatas) && bottomTipAdapter != null) {
            if (AppConfig.getInstance().isPhotoDisabled()) {
                ArrayList<HomeBottomData.BottomData> startFilterList = new ArrayList<>();
                for (HomeBottomData.BottomData data : bottomDatas) {
                    // With photos disabled, "photo" entries are dropped into a new list and the
                    // caller's list is left unchanged. For example, [text, photo, file] becomes
                    // [text, file].
                    if (TextUtils.equals("photo", data.getModule())) {
                        continue;
                    }
                    startFilterList.add(data);
                }
                bottomTipAdapter.setItems(startFilterList);
            } else {
                bottomTipAdapter.setItems(bottomDatas);
            }
            bottomTipAdapter.notifyDataSetChanged();
        }
    }

    public final void focusInput() {
        // Must come first. A view that is not focusable in touch mode cannot take focus from
        // requestFocus while the device is in touch mode.
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
    }

    public void gotoLogin() {
        LoginActivity.gotoLoginActivity(getActivity());
    }

    public final void checkChatStatus() {
        if (AppConfig.getInstance().isLoggedIn()) {
            startVoiceCall(false);
        } else {
            // A user who is not logged in may still chat if the server reports a free chance. A
            // negative answer or any request failure sends the user to login.
            AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                @Override
                public void success(LoginData data) {
                    if (data.has_chance) {
                        startLoggedInChat(HomeFragment.this, false);
                    } else {
                        LoginActivity.gotoLoginActivity(getActivity());
                    }
                }

                @Override
                public void failed(int code, String msg) {
                    LoginActivity.gotoLoginActivity(getActivity());
                }
            });
        }
    }

    // 创建并关联TtsManager
    public TtsManager createTtsManager() {
        return TtsManagerFactory.INSTANCE.create(ttsConfig, assistantId);
    }

    public final void updateContentState(String inputText) {
        if (inputTabIndex != 0) {
            return;
        }
        // The content row hides only when text, image and files are all empty. Any one of them
        // keeps it visible.
        if (TextUtils.isEmpty(inputText) && TextUtils.isEmpty(imageUrl) && fileUploadManager.isEmpty()) {
            setContentVisible(false);
        } else {
            setContentVisible(true);
        }
    }

    public void onSubscribeClick(AgentSubScribeItem aItem) {
        AgentTaskConfigManager manager = AgentTaskConfigManager.INSTANCE;
        AgentTaskConfig config = manager.getConfig();
        // Uses the cached config when there is one. Otherwise the dialog appears only after the
        // fetch succeeds, and on failure only a toast is shown.
        if (config == null) {
            manager.fetchConfig(new AgentTaskConfigCallback() {
                @Override
                public void onConfigLoaded(AgentTaskConfig data) {
                    showAgentTaskDialog(aItem, data);
                }

                @Override
                public void onFailed() {
                    ToastUtils.showToastAsync("订阅信息获取失败");
                }
            });
        } else {
            showAgentTaskDialog(aItem, config);
        }
    }

    /**
     * 初始化通话
     */
    public final void startK12VoiceCall(boolean appQualityFlag) {
        resetVoicePanel();
        // Marks the pending permission request as the voice-call audio one before the call screen
        // is launched.
        voicePermissionTag = "permission_request_record_audio_voice_call";
        inputEditText.clearFocus();
        ViewCompat.getWindowInsetsController(inputEditText).hide(WindowInsetsCompat.Type.ime());
        K12Activity.launch(getActivity(), callMode.name(),
                appQualityFlag, null, null, null, callHelper);
    }

    public final void registerTtsListener() {
        // Replaces any earlier manager, so each call registers a fresh listener on a new instance.
        ttsPlayer = createTtsManager();
        ttsPlayer.registerTTSStateListener(new TtsStateListener() {
            @Override
            public void onStateResult(TTSData data) {
                // Order per event: report it, play it, then forward it to the stream handler if
                // one exists.
                callReportTtsEvent(HomeFragment.this, data);
                playTtsData(HomeFragment.this, data);
                if (getStreamHandler(HomeFragment.this) != null) {
                    getStreamHandler(HomeFragment.this).refreshTtsIcon(data);
                }
            }
        });
    }

    public void setInputText(String text, boolean showKeyboard) {
        if (!text.isEmpty() && inputTabIndex == 1) {
            setInputMode(0);
        }
        inputEditText.setText(text);

        if (!TextUtils.isEmpty(text)) {
            inputEditText.setSelection(inputEditText.getText().length());
        }
        updateContentState(text);
        resetInputState2();
        if (showKeyboard) {
            inputEditText.requestFocus();
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    // toggleSoftInput toggles the keyboard, and only when the input method is
                    // active.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public final void reportTtsEvent(TTSData data) {
        if (data == null) {
            return;
        }
        if (!isShareable()) {
            return;
        }
        String ttsBtnState = "audio";
        boolean isClick = true;
        // State mapping: start playing, pause and resume are reported as clicks ("audio",
        // "audio_pause", "audio_continue"). Completed and failed are reported as page-enter
        // ("audio_done", "audio_fail"). Any other state is also reported as page-enter, with the
        // default "audio".
        if (!data.isStartPlaying()) {
            if (data.isPause()) {
                ttsBtnState = "audio_pause";
            } else if (data.isResume()) {
                ttsBtnState = "audio_continue";
            } else {
                isClick = false;
                if (data.isCompleted()) {
                    ttsBtnState = "audio_done";
                } else if (data.isFailed()) {
                    ttsBtnState = "audio_fail";
                }
            }
        }
        if (isClick) {
            Analytics.getInstance().trackClick("detail", ttsBtnState);
        } else {
            Analytics.getInstance().trackPageEnter("detail", ttsBtnState);
        }
    }

    public final void checkChatStatusForVoice(boolean updateRolePreference) {
        if (AppConfig.getInstance().isLoggedIn()) {
            // Logged-in users go straight to the call. Otherwise the server decides, as in
            // checkChatStatus, and updateRolePreference is passed through unchanged.
            startVoiceCallDirect(updateRolePreference);
        } else {
            AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                @Override
                public void success(LoginData data) {
                    if (data.has_chance) {
                        loginAndStartCall(HomeFragment.this, updateRolePreference);
                    } else {
                        LoginActivity.gotoLoginActivity(getActivity());
                    }
                }

                @Override
                public void failed(int code, String msg) {
                    LoginActivity.gotoLoginActivity(getActivity());
                }
            });
        }
    }

    public final void bindTitleViews() {
        titleCenterLayout = rootView.findViewById(R.id.layout_title_center);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_title_center_left_avatar);
        aiuRoleIcon = (ImageView) rootView.findViewById(R.id.iv_title_center_right_info);
        titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView = titleTextView;
        titleDescView = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleAvatarView = avatarView;
        titleDefaultIcon = (ImageView) rootView.findViewById(R.id.iv_title_default_icon);
        selectActionText = (TextView) rootView.findViewById(R.id.tv_img_edit);
    }

    public void resetContent() {
        // Order matters: flags first, then the voice panel, the session, the input bar and finally
        // the popups.
        isLoginRequired = true;
        hasWelcomeData = false;
        bottomRelativeLayout.setVisibility(View.GONE);
        resetVoicePanel();
        resetSession();
        showInputBar();
        dismissPopups();
    }

    public void updateInputTextColor() {
        // Dark mode is read from the app context. The color is left unchanged while the fragment
        // is detached.
        if (DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())) {
            if (getContext() != null) {
                inputEditText.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            if (getContext() != null) {
                inputEditText.setTextColor(getResources().getColor(R.color.engine_text));
            }
        }
    }

    public final void updateShareLayout() {
        // Share is enabled only when there are pending items and all of them are counted as
        // completed. For example, 3 pending with 3 completed enables it, while 3 pending with 2
        // completed does not.
        boolean isEnable = !CollectionUtils.isEmpty(chatDataUtil.pendingLinks) && chatDataUtil.pendingLinks.size() == chatDataUtil.countNonErrorRightAndLeft();
        // The share entry is hidden when nothing is expanded.
        boolean hideShare = CollectionUtils.isEmpty(chatDataUtil.expandedUrls);
        shareLayout.updateState(isEnable, hideShare);
    }

    public void requestVoiceCheck(boolean autoSelectRole) {
        checkChatStatusForVoice(autoSelectRole);
    }

    public void onTitleHidden() {

    }

    public final void notifyTTSState(TTSData data) {
        if (getActivity() == null) {
            return;
        }
        Logger2.info("devtrace notifyTTSState called. current thread:" + Thread.currentThread().getName() + ",data:" + data);
        // Events that arrive while detached, or that are null, are dropped.
        if (data == null) {
            return;
        }
        if (ttsData != null) {
            Logger2.debug("devtracemTTSData id:" + ttsData.getId() + ", state:" + ttsData.getState());
        }
        Logger2.debug("devtrace id:" + data.getId() + ", state:" + data.getState());
        // 只处理当前正在播放的那条数据
        if (ttsData != null && !TextUtils.equals(data.getId(), ttsData.getId())) {
            Logger2.info("devtrace mTTSData's id:" + ttsData.getId() + ", data id:" + data.getId());
            return;
        }
        if (ttsData != null && ttsData.isContinuePlaying(data)) {
            // Continuation events for the current item are ignored, so the view does not redraw.
            Logger2.info("devtrace , isContinuePlaying true");
            return;
        }
        if (ttsData != null && ttsData.isContinueFailed(data)) {
            Logger2.info("devtrace , isContinueFailed true");
            return;
        }
        // Keeps a clone as the current state, while the view is updated from the incoming object.
        ttsData = data.clone();
        updateTtsView(data);
    }

    // 处理键盘弹出和隐藏
    public void handleKeyboardState(int state) {
        // -3 means the keyboard is shown and -2 means it is hidden. Any other state is ignored.
        if (state == -3) {
            // 键盘弹出
            Logger2.debug("HomeFragment onKeyBoardStateChange 111: " + state + ", height: " + rootView.getHeight()
                    + ", mCurrentSelectPhotoState:" + currentSelectPhotoState);
            isInputBusy = true;
            AppConfig.getInstance().isKeyboardShowing = true;
            if (currentSelectPhotoState == 1) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fileOperateLayout.getLayoutParams();
                // While the photo panel is open (state 1), a negative margin equal to its measured
                // height pushes it below the keyboard. The hide branch puts the margin back to 0.
                layoutParams.bottomMargin = -photoMeasuredHeight;
                fileOperateLayout.setLayoutParams(layoutParams);
            }
            // Posted so the content is hidden after the keyboard layout pass.
            blurView.post(() -> hideContentView());
        } else if (state == -2) {// 键盘隐藏
            Logger2.debug("HomeFragment onKeyBoardStateChange 222: " + state + ", height: " + rootView.getHeight() + " , thread:"
                    + Thread.currentThread().getName() + ", mCurrentSelectPhotoState:" + currentSelectPhotoState);
            isInputBusy = false;
            AppConfig.getInstance().isKeyboardShowing = false;
            // Returns early once the flags are cleared, so with an agent enabled the photo margin
            // and content views are not restored here.
            if (isAgentEnabled()) {
                return;
            }
            if (!isInputEnabled && inputBarLayout.getVisibility() == View.GONE) {
                showInputBar();
            }
            if (currentSelectPhotoState == 1) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fileOperateLayout.getLayoutParams();
                layoutParams.bottomMargin = ScreenUtils.dp2px(getActivity(), 0.0F);
                fileOperateLayout.setLayoutParams(layoutParams);
            }
            if (!ModelIdMatcher.isBetaModel(intelligentAgent != null ? intelligentAgent.getAssistant_id() : "")) {
                // Special models skip restoring the content view. The post defers it until after
                // layout.
                blurView.post(() -> showContentView());
            }
            if (chatDataUtil != null && chatDataUtil.recommendCanceled) {
                // Runs after showInputBar above, so a cancelled recommendation keeps the input bar
                // hidden even if it was just shown.
                inputBarLayout.setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            refreshRecommendVisibility();
        }
    }

    public final void updateSelectedChat(String currentCardId) {
        // 如果适配器里面有数据
        if (chatAdapter2.getItemCount() > 0) {
            // Works as a toggle. An id already expanded removes every pending item with that
            // chatId and then the id itself. An id not yet expanded is added once for each adapter
            // item with a matching chatId.
            if (chatDataUtil.expandedUrls.contains(currentCardId)) {
                // 如果重复则移除
                Iterator<ChatData> iterator = chatDataUtil.pendingLinks.iterator();
                while (iterator.hasNext()) {
                    ChatData status = iterator.next();
                    String id = status.chatId;
                    if (id != null && id.equals(currentCardId)) {
                        iterator.remove();
                    }
                }
                chatDataUtil.expandedUrls.remove(currentCardId);
            } else {
                // 遍历适配器，添加匹配的内容
                for (int postition = 0; postition < chatAdapter2.getItems().size(); ++postition) {
                    Object obj = chatAdapter2.getItems().get(postition);
                    if (obj instanceof ChatData) {
                        ChatData item = (ChatData) obj;
                        if (TextUtils.equals(currentCardId, item.chatId)) {
                            chatDataUtil.expandedUrls.add(currentCardId);
                            chatDataUtil.pendingLinks.add(item);
                        }
                    }
                }
            }
        }
    }

    public final void callJs(String eventName, String params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Logger2.debug("HomeFragment " + eventName + " --- " + params);
        Analytics.getInstance().trackEvent("pf", "jsb", eventName, sessionId); // 埋点
        try {
            // URLEncoder does form encoding, which turns spaces into '+', so '+' is rewritten to
            // %20. For example, "a b" becomes "a%20b". Encoding also turns quotes into %27, so
            // params cannot end the single-quoted JS string. If encoding throws, the raw params
            // are used.
            params = URLEncoder.encode(params, "UTF-8");
            params = params.replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.info("HomeFragment  failed to evaluateJavascript, because occur e:" + e);
        }
        // Only params is encoded. eventName goes into the script as it is.
        String callText = "javascript:ChatglmOpenNativeBridge.calljs('" + eventName + "', '" + params + "')";
        Logger2.debug("HomeFragment " + eventName + "callJs: " + callText);
        webView.getWebView().evaluateJavascript(callText, value -> {
            logMessage(value);
        });
    }

    public void initExtraViews() {}

    public void onExtraStateChanged() {}

    public void setupKeyboardListener() {
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChange(int state, int keyboardHeight) {
                Logger2.debug("HomeFragment onKeyBoardStateChange: " + state + ", height: " + rootView.getHeight());
                boolean isShowing = getBottomPanel(HomeFragment.this) != null && getBottomPanel(HomeFragment.this).isShowing();
                // Keyboard changes are handled only when the title is hidden and there is no voice
                // call, open bottom panel or internet mode.
                if (titleText.getVisibility() == View.GONE && !isVoiceCallActive(HomeFragment.this) && !isShowing
                        && !isInternetEnabled(HomeFragment.this)) {
                    handleKeyboardState(state);
                }
            }
        });
    }

    public void onSubscribeResponse(AgentSubscribeResponse response) {
        // Replaces the whole list with the response's list.
        subscribeItems = response.getSubscribeList();
    }

    // 保存pdf文件
    public final void savePdfFromJson(String argsJson) {
        try {
            JSONObject thisArgs = new JSONObject(argsJson);
            pdfFileUrl = thisArgs.optString("fileUrl");
            pdfFileId = thisArgs.optString("id");
            pdfFileName = thisArgs.optString("fileName", "");
            // Falls back to "pdf_" followed by the current time in milliseconds, plus ".pdf", when
            // no name is given.
            if (pdfFileName.isEmpty()) {
                pdfFileName = "pdf_" + System.currentTimeMillis() + ".pdf";
            }
            if (hasStoragePermission(getActivity())) {
                DownloadUtil.downloadPdf(pdfFileUrl, pdfFileName, pdfFileId,
                        (fileName, contentUri) -> shareExportedPdf(fileName, contentUri));
            } else {
                String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"};
                String rationale = "请授权相册权限，以便将图片保存至相册";
                boolean hasPermissions = EasyPermissions.somePermissionDenied(this, permissions);
                // The description dialog is shown only when no listed permission has been denied
                // before. The system request with code 1004 is made either way.
                if (!hasPermissions) {
                    // 需要权限描述的场景
                    // 弹窗提示
                    String title = "媒体权限使用说明";
                    String tag = "tag_write_storage_permission_info";
                    permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, title, rationale, tag);
                }
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1004, permissions)
                        .setRationale(rationale)
                        .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                        .build());
            }
        } catch (Exception e) {
            Logger2.info("HomeFragment  failed to save pdf, e:" + e.getMessage());
        }
    }

    public boolean isSpecialAssistant() {
        return TextUtils.equals("65a232c082ff90a2ad2f15e2", getAssistantId());
    }

    public void refreshExtraViews() {}

    public final void updateChatModeViews() {
        // Does nothing while the fragment is detached, since resources and the activity are needed
        // below.
        if (getContext() != null && isAdded()) {
            HomeBottomData bottomData = homeBottomData;
            if (bottomData != null) {
                HomeBottomData.ChatMode chat_mode = bottomData.chat_mode;
                if (chat_mode != null && !CollectionUtils.isEmpty(chat_mode.list)) {
                    for (HomeBottomData.ChatData data : homeBottomData.chat_mode.list) {
                        if (data == null) {
                            continue;
                        }
                        // If several entries share a mode, the last one wins for bottomChatData or
                        // backupChatData and for the title.
                        if (TextUtils.equals("networking", data.getMode())) {
                            llChatModeNetwork.setVisibility(View.VISIBLE);
                            bottomChatData = data;
                            tvNetworkTitle.setText(data.getName());
                            continue;
                        }
                        if (TextUtils.equals("zero", data.getMode())) {
                            llChatModeZero.setVisibility(View.VISIBLE);
                            backupChatData = data;
                            tvZeroTitle.setText(data.getName());
                        }
                    }
                    // 联网模式选中状态
                    if (AppConfig.getInstance().isNetworkModeOn()) {
                        if (DarkModeUtils.isNightModeActive(getActivity())) {
                            llChatModeNetwork.setBackgroundResource(R.drawable.shape_chatmode_select_dark_bg);
                        } else {
                            llChatModeNetwork.setBackgroundResource(R.drawable.shape_chatmode_select_bg);
                        }
                        tvNetworkTitle.setTextColor(getResources().getColor(R.color.phone_code_resend));
                        ivNetworkIcon.setImageResource(R.drawable.icon_net_select);
                    } else {
                        if (DarkModeUtils.isNightModeActive(getActivity())) {
                            llChatModeNetwork.setBackgroundResource(R.drawable.shape_chatmode_unselect_dark_bg);
                        } else {
                            llChatModeNetwork.setBackgroundResource(R.drawable.shape_chatmode_unselect_bg);
                        }
                        tvNetworkTitle.setTextColor(getResources().getColor(R.color.chatmode_text));
                        ivNetworkIcon.setImageResource(R.drawable.icon_net_default);
                    }
                    // zero 模式选中状态
                    if (AppConfig.getInstance().isZeroModeOn() && AppConfig.getInstance().isLoggedIn()) {
                        tvZeroTitle.setTextColor(getResources().getColor(R.color.phone_code_resend));
                        if (DarkModeUtils.isNightModeActive(getActivity())) {
                            llChatModeZero.setBackgroundResource(R.drawable.shape_chatmode_select_dark_bg);
                        } else {
                            llChatModeZero.setBackgroundResource(R.drawable.shape_chatmode_select_bg);
                        }
                        ivZeroIcon.setImageResource(R.drawable.icon_zero_select);
                    } else {
                        if (DarkModeUtils.isNightModeActive(getActivity())) {
                            llChatModeZero.setBackgroundResource(R.drawable.shape_chatmode_unselect_dark_bg);
                        } else {
                            llChatModeZero.setBackgroundResource(R.drawable.shape_chatmode_unselect_bg);
                        }
                        tvZeroTitle.setTextColor(getResources().getColor(R.color.chatmode_text));
                        ivZeroIcon.setImageResource(R.drawable.icon_zero_default);
                    }
                }
            }
            // The photo icon is dimmed to 0.2 only when photos are disabled and calls are enabled.
            // Otherwise it is fully opaque.
            if (AppConfig.getInstance().isPhotoDisabled() && isCallEnabled()) {
                selectPhotoIcon.setAlpha(0.2F);
            } else {
                selectPhotoIcon.setAlpha(1.0F);
            }
            HomeBottomData starterData = homeBottomData;
            if (starterData != null) {
                HomeBottomData.StarerMode starter = starterData.starter;
                if (starter != null) {
                    updateBottomTips(starter.list);
                }
            }
            // Bottom style 1 hides both mode chips, whatever the loop above set.
            if (AppConfig.getInstance().getBottomStyle(getContext()) == 1) {
                llChatModeZero.setVisibility(View.GONE);
                llChatModeNetwork.setVisibility(View.GONE);
            }
            // Hides only the icons. The chips and titles stay as set above.
            if (hideChatModeIcons) {
                ivNetworkIcon.setVisibility(View.GONE);
                ivZeroIcon.setVisibility(View.GONE);
            }
            onChatModeViewsUpdated();
        }
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    /**
     * Any previous decoration is removed first, so repeated calls replace the margins instead of
     * stacking them. chatRecyclerView must already be set.
     */
    public void applyListMargin(int bottomMarginPx) {
        if (marginDecoration != null) {
            chatRecyclerView.removeItemDecoration(marginDecoration);
        }
        // Only the bottom margin varies. The top is fixed at 10dp, for example 30px on a screen
        // with a density of 3.0.
        int topMarginPx = ScreenUtils.dp2px(getActivity(), 10.0f);
        marginDecoration = new VerticalMarginDecoration(topMarginPx, bottomMarginPx);
        chatRecyclerView.addItemDecoration(marginDecoration);
    }

    /**
     * 去掉 id 中 "assistant_" 前缀。
     */
    public String stripAssistantPrefix(String id) {
        // Null and empty ids are returned unchanged.
        if (TextUtils.isEmpty(id)) {
            return id;
        }
        // Only one leading prefix is removed, so "assistant_abc" becomes "abc" and
        // "assistant_assistant_x" becomes "assistant_x".
        if (id.startsWith("assistant_")) {
            return id.substring("assistant_".length());
        }
        return id;
    }

    public final boolean isPhotoQuestion() {
        return TextUtils.equals(pageId, "photo_question");
    }

    public void showCancelCollectDialog(String collectId) {
        // The page event is logged when the dialog opens, before the user picks a button.
        Analytics.getInstance().trackPageEnter("collect", "collect_pop");
        new CustomDialog(getActivity())
                .build()
                .reset()
                .setTitle(R.string.cancel_collect_dialog_title)
                .setMessage(R.string.cancel_collect_dialog_content)
                .setNegativeButton(R.string.cancel_collect_dialog_btn_cancel, R.color.gray,
                        HomeFragment::onCollectPopCancel)
                .setPositiveButton(R.string.cancel_collect_dialog_btn_confirm, R.color.phone_code_resend,
                        v -> onCollectPopConfirm(collectId, v))
                .show();
    }

    public final void requestConversationStatus() {
        String payload = "";
        // The hint appears 200 ms after the event is sent, whether or not a reply has arrived.
        dispatchWebEvent("getConversationStatus", payload);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::showEngineHint, 200L);
    }



    public void pushConfig() {
        SearchImg searchImg = new SearchImg();
        // The explicit chatMode wins, then "zero" in zero mode, otherwise an empty string. With
        // chat mode off, an empty string is always sent.
        if (AppConfig.getInstance().isChatModeOn()) {
            String chatModePayload;
            if (!TextUtils.isEmpty(chatMode)) {
                chatModePayload = chatMode;
            } else if (AppConfig.getInstance().isZeroMode()) {
                chatModePayload = "zero";
            } else {
                chatModePayload = "";
            }
            searchImg.chat_mode = chatModePayload;
        } else {
            searchImg.chat_mode = "";
        }
        // This is true only when networking is both switched on and available.
        searchImg.is_networking = AppConfig.getInstance().isNetworkingOn() && AppConfig.getInstance().isNetworkingAvailable();
        dispatchWebEvent("updateConfig", JsonUtils.toJson(searchImg));
    }

    public void checkFaceInformation() {
        // The dialog shows only if all three checks pass. Any failed check calls skipFaceConfirm
        // and returns.
        if (!AppConfig.getInstance().isFaceInfoEnabled()) {
            skipFaceConfirm();
            return;
        }
        // Without an agent, an empty id is checked.
        String assistantId = intelligentAgent != null ? intelligentAgent.getAssistant_id() : "";
        if (!ModelIdMatcher.isDeltaModel(assistantId)) {
            skipFaceConfirm();
            return;
        }
        if (!ChannelUtils.isOppo(AppContext.getInstance().getContext())) {
            skipFaceConfirm();
            return;
        }
        // rootView must already be set here.
        ConfirmDialog confirmDialog = new ConfirmDialog(rootView.getContext(), getActivity())
                .setTitle(getString(R.string.face_information_use_confirm_title))
                .setDescription(getString(R.string.face_information_use_confirm_desc))
                .setOkText(getString(R.string.face_information_use_confirm_ok));
        confirmDialog.setOnClickListener(new ConfirmDialog.Listener() {
            @Override
            public void onOkClick() {
                AppConfig.getInstance().setFaceInfoAgreed(false);
                updateDraft(HomeFragment.this);
            }

            // Cancel only closes the dialog and leaves the draft untouched.
            @Override
            public void onCancelClick() {

            }
        });
        confirmDialog.show();
    }


    public boolean isSpecialAgent() {
        // The match is exact against the prefixed code, so an id passed through
        // stripAssistantPrefix will not match.
        return "assistant_65940acff94777010aa6b796".equals(agentCode);
    }

    public void onStateChanged(String type) {
    }

    public void onPostResume() {
    }

    // JS 桥入口：每个调用先交给通用分发，再按 action 做页面相关处理
    @JavascriptInterface
    public void callNative(final String action, final String param) {
        Logger2.logDebug("HomeFragment ", "jsBridgeParma... " + action + "..." + sessionId + param);
        Analytics.getInstance().trackEvent("pf", "jsb", action, botType);
        Logger2.logInfo("HomeFragment jsCallNative: " + action);
        if (!TextUtils.isEmpty(param)) {
            Logger2.logInfo("HomeFragment jsCallNative param: " + param);
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (getActivity() == null) {
            Logger2.logError("HomeFragment  failed to handle callNative:" + action + ", because context is null.");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

                NativeCallUtil.dispatchNativeCall(action, param, appCompatActivity, webView.getWebView(), new ShareUtil.ShareListener() {
                    @Override
                    public void onReady() {
                        ListenerRegistry.addListener(this);
                    }

                    private void handleShareCancel() {
                        enterShareMode();
                        // 通知H5端取消分享
                        dispatchWebEvent("cancelAppShare", "cancelAppShare");
                    }

                    @Override
                    public void onShareSuccess() {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {

                            handleShareCancel();

                        }, 500);

                    }

                    @Override
                    public void onCancel() {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {

                            showShareFailedToast();

                        }, 500);

                    }

                    @Override
                    public void onError(String step, String msg) {

                    }

                    private void showShareFailedToast() {
                        ToastUtils.showToastAsync("分享失败");
                    }


                });
            }
        });




        if (action.equals("isEduCanGoBack")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isHaiPaiChatPagerActivity()) {
                            JSONObject jsonObject = new JSONObject(param);
                            boolean canGoBack = jsonObject.optBoolean("canGoBack");
                            if(canGoBack){
                                ((HaiPaiChatPagerActivity)getActivity()).finish();
                            }else{
                                String topic_page = jsonObject.optString("topic_page");
                                callPanelOpen = false;
                                setFirstFlag(HomeFragment.this,true);
                                lastDetailId = "";
                                setPendingImageUri(HomeFragment.this,null);
                                currentMode = "";
                                refreshInputBar();
                                currentChatMode = defaultTitle;
                                if (!TextUtils.isEmpty(topic_page)) {
                                    currentChatMode = topic_page;
                                } else {
                                    resetTopicPage(HomeFragment.this);
                                }
                                refreshInputBar();
                                refreshTitleBar();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } else if (action.equals("hai_pai_h5_go_chat_page")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isGoChatPage = true;
                    currentChatMode = chatPageTitle;
                    refreshTitleBar();
                }

            });

        } else if (TextUtils.equals(action, "input_bar_state")) {
            getActivity().runOnUiThread(() -> toggleInputVisibility(param));

        } else if (action.equals("showDocWithAnimalDialog")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        String url = jsonObject.optString("url");
                        int isFull = jsonObject.optInt("is_full", 0);//0 半模态， 1：全屏
                        showDocWithAnimalDialog(HomeFragment.this, url, isFull);
                    } catch (JSONException ex) {

                    }
                }
            });
        } else if (action.equals("isInstallApp")) {
            try {
                JSONObject paramJSONObject = new JSONObject(param);
                String type = paramJSONObject.optString("type");
                JSONObject json = new JSONObject();
                json.put("type", type);

                if (TextUtils.equals("xiaohs", type)) {
                    boolean appInstalled =
                            AppInstallChecker.isXiaohongshuInstalled(
                                    AppContext.getInstance().getContext());
                    if (!appInstalled) {
                        json.put("value", "0");
                    } else {
                        json.put("value", "1");
                    }
                    dispatchWebEvent(action, json.toString());
                } else if (TextUtils.equals("weibo", type)) {
                    boolean appInstalled =
                            AppInstallChecker.isWeiboInstalled(
                                    AppContext.getInstance().getContext());
                    if (!appInstalled) {
                        json.put("value", "0");
                    } else {
                        json.put("value", "1");
                    }
                    dispatchWebEvent(action, json.toString());
                } else if (TextUtils.equals("wechat", type)) {
                    boolean appInstalled =
                            AppInstallChecker.isWeChatInstalled(
                                    AppContext.getInstance().getContext());
                    if (!appInstalled) {
                        json.put("value", "0");
                    } else {
                        json.put("value", "1");
                    }
                    dispatchWebEvent(action, json.toString());
                }
            } catch (JSONException ex) {

            }
        } else if (action.equals("button-triggered-selection")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        int left = jsonObject.optInt("left");
                        int top = jsonObject.optInt("top");
                        int right = jsonObject.optInt("right");
                        int bottom = jsonObject.optInt("bottom");
                        getActivity();
                    } catch (Exception e) {

                    }
                }
            });
        } else if (action.equals("updateUserInfo")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginUtils.fetchUserInfo();
                }
            });

        } else if (action.equals("conversation_send_sucess")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    onMoonEvent(new TreeItem("conversation_send_sucess"));
                }
            });
        } else if (action.equals("conversation_end")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishRecording(HomeFragment.this);
                    if (getAnimalDialog(HomeFragment.this) != null) { // 收到conversation_end截断本轮交互
                        getAnimalDialog(HomeFragment.this).notifyJs(action);
                    }
                }
            });
        } else if (TextUtils.equals(action, "export_pdf")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exportPdf(HomeFragment.this, param);
                }
            });
        } else if (TextUtils.equals(action, "open_new_chat_page")) {
            openHistoryBot(param);
        } else if (TextUtils.equals(action, "open_4o")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    open4o(false);
                }
            });

        } else if (TextUtils.equals(action, "editLljResources")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editLljResources();
                }
            });

        } else if (TextUtils.equals(action, "switchQYBatchOperateState")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject paramDatas = new JSONObject(param);
                        String isEditState = paramDatas.optString("isEditState", "0");
                        isBatchEditing = "1".equals(isEditState);
                    } catch (JSONException e) {
                        Logger2.logWarn("HomeFragment ", " faile to switchQYBatchOperateState");
                    }
                }
            });

        } else if (TextUtils.equals(action, "showImageEditPage")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    if (!BigImagePreviewUtil.INSTANCE.checkLoggedIn(activity)) {
                        return;
                    }
                    showImageEditPage(HomeFragment.this, param);
                }

            });
        } else if (TextUtils.equals(action, "goto_spring_main_page")) {
            try {
                JSONObject paramDatas = new JSONObject(param);
                String from = paramDatas.optString("from", "");
                Activity activity = getActivity();
                if (activity == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FestivalActivity.startFestival(activity, from);
                    }
                });

            } catch (JSONException e) {
                Logger2.logWarn("HomeFragment ", " faile to go to spring main page");
            }
        } else if (TextUtils.equals(action, "canUseQingYing")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (TextUtils.equals(action, "show_llj_mask")) {
            setLljMask(param, true);
        } else if (TextUtils.equals(action, "remove_llj_mask")) {
            setLljMask(param, false);
        } else if (TextUtils.equals(action, "show_status_bar_mask")) {
            isFileUploading = true;
            try {
                JSONObject paramDatas = new JSONObject(param);
                String color = paramDatas.getString("color");
                if (TextUtils.isEmpty(color)) {
                    color = "#7F000000"; // 默认色值黑色,透明度127
                }

                String maskColor = color;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputBarLayout.setVisibility(View.GONE);
                        aiUsageStatementView.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(maskColor)) {
                            String color_light_stop50 = "#78797E";
                            String color_dark_stop50 = "#07080D";
                            String colorHex = color_light_stop50;
                            if (DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())) {
                                colorHex = color_dark_stop50;
                            }
                            getActivity().getWindow().setStatusBarColor(Color.parseColor(colorHex));
                            getStatusBarMask(HomeFragment.this).setBackgroundColor(
                                    Color.parseColor(colorHex));
                        } else {
                            getActivity().getWindow().setStatusBarColor(Color.parseColor(maskColor));
                            getStatusBarMask(HomeFragment.this).setBackgroundColor(
                                    Color.parseColor(maskColor));
                        }
                        getStatusBarMask(HomeFragment.this).setVisibility(View.VISIBLE);
                        suggestionList.setVisibility(View.GONE);
                    }
                });

            } catch (JSONException ex) {
                Logger2.logError("HomeFragment  failed to show status bar mask.");
            }
        } else if (TextUtils.equals(action, "remove_status_bar_mask")) {
            isFileUploading = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getStatusBarMask(HomeFragment.this).setVisibility(View.GONE);
                    if (isHaiPaiChatPagerActivity()) {
                        // 恢复状态栏的颜色
                        WindowUtils.setStatusBarColor(getActivity(), R.color.transparent);
                    } else {
                        WindowUtils.setStatusBarColor(getActivity(), R.color.chat_statusbar_color);
                    }

                    if (!isAgentEnabled()) {
                        inputBarLayout.setVisibility(View.VISIBLE);
                        aiUsageStatementView.setVisibility(View.VISIBLE);
                        if (isSearchOn(HomeFragment.this)) {
                            suggestionList.setVisibility(View.VISIBLE);
                        }
                    }


                }
            });

        } else if (action.equals("show_accelerate_dialog")) {
            try {
                JSONObject ob = new JSONObject(param);
                String source = ob.getString("source");
                String from = ob.optString("from");
                if (TextUtils.isEmpty(source)) {
                    ToastUtils.showToastOnMain(getActivity(), "请透传支付来源");
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> sendQuestion(source, from));
                }
            } catch (JSONException e) {
            }

        } else if (action.equals("web_base_vibrate")) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
        } else if (TextUtils.equals(action, "save_image")) {//保存图片
            try {
                JSONObject jsonObject = new JSONObject(param);
                String imageUrl = jsonObject.optString("imageUrl");
                DownloadUtil.downloadImage(imageUrl, new DownloadUtil.ImageCallback() {
                    @Override
                    public void onResult(String data, Uri uri) {
                        dispatchWebEvent("appImageResult", data);
                    }
                });
            } catch (JSONException e) {
                dispatchWebEvent("appImageResult", "0");
            }
        } else if (action.equals("conversation_output_over")) {
            if (isHistoryOpen) {
                isHistoryOpen = false;
                EventBus.getDefault().post(new HistoryEvent("need_load_new_session"));
            }

        } else if (TextUtils.equals(action, "jsBridgeReady")) {

            Log.d("devlog","当前时间3: "  + System.currentTimeMillis()); // 输出毫秒级时间戳

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jsBridgeReady = true;
                    onEmptyHook();
                    loadWebPage();
                    reloadPromptApps();

                    if (getJsBridgeReadyListener(HomeFragment.this) != null) {
                        getJsBridgeReadyListener(HomeFragment.this).onJsBridgeReady(jsBridgeReady, true);
                    }
                }
            });
        } else if (TextUtils.equals(action, "stream_tts_play")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(param)) {
                        Logger2.logError("HomeFragment  failed to handle stream_tts_play");
                        return;
                    }
                    Logger2.logError("tts_stream stream_tts_play receive voice input: " + param);
                    VoiceCallTtsData livePlayObject = JsonUtils.fromJson(param, VoiceCallTtsData.class);
                    if (livePlayObject == null) {
                        return;
                    }

                    // BYD 渠道改走队列播放
                    if (ChannelUtils.isByd(AppContext.getInstance().getContext())) {
                        TtsQueue.enqueue(livePlayObject.getLogId(), livePlayObject.getPlayResult());
                        return;
                    }
                    if (livePlayObject.isNormalPlay()) {
                        stopAudioPlayback();//停止其他音频播放
                    }
                    TTSData ttsPlayObject = new TTSData(livePlayObject.getLogId(), livePlayObject.getPlayResult());
                    ttsPlayObject.setVoiceCallTtsData(livePlayObject);
                    ttsPlayer.play(ttsPlayObject, false);
                }
            });
        } else if (TextUtils.equals(action, "hide_news_subscription")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getNewsSubscriptionView(HomeFragment.this).setVisibility(View.GONE);
                }
            });

        }else if (TextUtils.equals(action, "pageDataReady")) {

        } else if (TextUtils.equals(action, "collection_to_detail")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(param)) {
                        return;
                    }
                    openCollectionDetail(param);
                }
            });
        } else if (TextUtils.equals(action, "cancel_collection")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(param)) {
                        return;
                    }
                    cancelCollection(param);
                }
            });
        } else if (TextUtils.equals(action, "tts_action")) {//tts交互
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleTtsAction(param);
                }
            });
        } else if (action.equals("detail_trample")) {//显示反馈弹框
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(param)) {
                        try {
                            JSONObject jsonValue = new JSONObject(param);
                            String id = jsonValue.optString("id");
                            if (TextUtils.isEmpty(id)) {
                                Logger2.logError("HomeFragment  failed to show feedback dialog.");
                                return;
                            }
                            FeedbackDialogModel model = new FeedbackDialogModel();
                            if (isDialogIdValid()) {
                                String from = currentMode;
                                if (ModelIdMatcher.isModel68062e(assistantId)) {
                                    from = currentChatMode;
                                }
                                model.from = from;
                            }
                            model.id = id;
                            model.assistantId = assistantId;
                            showFeedback(HomeFragment.this, model);
                        } catch (JSONException e) {
                            Logger2.logError("HomeFragment  failed to show feedback dialog.");
                        }
                    }
                }
            });
        } else if (action.equals("go_to_report")) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Analytics.getInstance().trackClick("gerenye", "go_to_report");
                    Intent intent = new Intent(rootView.getContext(), CWebviewActivity.class);
                    intent.putExtra("url", ApiUrls.getReportUrl());
                    intent.putExtra("title", getResources().getString(R.string.go_to_report));
                    startActivity(intent);
                }
            });

        } else if (action.equals("user_not_login")) {
            if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络异常，请检查网络");
            } else {
                showLoginPage();
            }
        } else if (action.equals("conversation_fail")) { // 大模型接口回调失败
            if (!TextUtils.isEmpty(param)) {
                handler.removeCallbacks(delayedRunnable);
                try {
                    JSONObject ob = new JSONObject(param);
                    String failReason = ob.getString("reason");
                    if (!TextUtils.isEmpty(failReason)) {
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), failReason);
                    }
                } catch (JSONException e) {
                }
            }

        } else if (action.equals("conversation_copy_to_edit")) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            if (!TextUtils.isEmpty(param) && !isCopyToEditBlocked) {
                try {
                    JSONObject ob = new JSONObject(param);
                    String contentText = ob.getString("text");
                    String btnSource = ob.getString("scene");  // 0为头部编辑 1为底部编辑
                    String renderType = ob.optString("type");
                    if (!TextUtils.isEmpty(contentText)) {
                        final String cleanText = StringUtils.replaceSpacesWithMarkers(contentText);
                        // scene 为 "0" 时取 0，其余都取 1
                        final int sceneInt;
                        if (TextUtils.equals(btnSource, "0")) {
                            sceneInt = 0;
                        } else {
                            sceneInt = 1;
                        }


                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onMoonEvent(new TreeItem("copy_from_h5", cleanText, sceneInt, renderType));
                            }
                        });
                    }

                    imageTitle = null;
                    referenceKey = null;
                    if (isReferenceEnabled()) {
                        referenceKey = ob.getString("reference_key");
                        imageTitle = ob.getString("reference_label");
                    }

                    String imgUrl = ob.getString("img_url");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCopiedImage(HomeFragment.this, imgUrl);
                            }
                        });

                    }
                } catch (JSONException e) {

                }
            } else {
                ToastUtils.showToastOnMain(getActivity(), "输入优化中，请稍等～");
            }

        } else if (action.equals("is_sensitive_msg")) {
            if (!TextUtils.isEmpty(param)) {
                try {
                    JSONObject ob = new JSONObject(param);
                    boolean isSensitive = ob.optBoolean("value");
                    String sessionIdJsb = ob.optString("sessionId");
                    if (isSensitive && TextUtils.equals(sessionIdJsb, sessionId)) {
                        inputBarLayout.setVisibility(View.GONE);
                    } else {
                        inputBarLayout.post(() -> startDefaultLoad());
                    }
                } catch (JSONException e) {
                }
            }
        } else if (action.equals("preview_image")) {
            if (!TextUtils.isEmpty(param)) {
                new Handler(Looper.getMainLooper()).post(() -> openCameraIfGranted(param));
            }

        } else if (action.equals("upload_image_retry")) { //图片上传重试
            if (imageUri != null) {
                new Handler(Looper.getMainLooper()).post(() -> retryLastImage());
            }
        } else if (action.equals("conversation_status")) {
            try {
                JSONObject ob = new JSONObject(param);
                conversationStatus2 = ob.getString("status");
            } catch (JSONException e) {
            }
        } else if (action.equals("copy_to_clipboard")) {
            Activity activity = getActivity();
            if (ActivityChecker.isReleased(activity)) return;
            try {
                JSONObject paramDatas = new JSONObject(param);
                String value = paramDatas.optString("value");
                String toastText = paramDatas.optString("toastText");
                String source = paramDatas.optString("source");
                ClipboardManager clipboardManager = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", value);
                clipboardManager.setPrimaryClip(clipData);
                activity.runOnUiThread(() -> showErrorAndContinue(activity, toastText, source));

            } catch (JSONException e) {
            }
        } else if (action.equals("reloadPromptApp")) {

        } else if (action.equals("cancelPin")) {
            try {
                JSONObject ob = new JSONObject(param);
                String qaId = ob.getString("log_id");
                getActivity().runOnUiThread(() -> showPinCancelDialog(qaId));
            } catch (JSONException e) {
            }

        } else if (action.equals("current_share_status")) {
            try {
                JSONObject ob = new JSONObject(param);
                String status = ob.optString("value");
                getActivity().runOnUiThread(() -> handleShowResult(status));
            } catch (JSONException e) {
            }
        } else if (TextUtils.equals(action, "glms_content_share_miniprogram")) {

            shareChatToMiniApp(param);
        } else if (TextUtils.equals(action, "show_captured_image_view")) {
            try {
                JSONObject paramDatas = new JSONObject(param);
                String imageUrl = paramDatas.optString("imageUrl");
                if (TextUtils.isEmpty(imageUrl)) {
                    ToastUtils.showToastAsync("分享失败");
                    return;
                }
                String xiaohongshu = paramDatas.optString("xiaohs");
                String weibo = paramDatas.optString("weibo");
                String more = paramDatas.optString("more");
                ShareParams params = new ShareParams();
                params.setImageUr(imageUrl);
                params.setXiaohsText(xiaohongshu);
                params.setMoreText(more);
                params.setWeiboText(weibo);
                params.setStatus("6");
                params.setPds("对话页");
                getActivity().runOnUiThread(() -> showShareDialog(params));
            } catch (JSONException e) {
                ToastUtils.showToastAsync("分享失败");
            }
        } else if (TextUtils.equals(action, "add_new_session_danger")) {//新建对话
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startNewSession();
                }
            });

        } else if (action.equals("openNewsPaperDetail")) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                List<String> data = new ArrayList<>();
                String abstractData = jsonObject.getString("abstract");
                String article = jsonObject.getString("article");
                data.add(abstractData);
                data.add(article);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openDataHelperDetail(new ArrayList<>(data));
                    }
                });
            } catch (JSONException e) {
            }

        } else if (action.equals("get_token")) {//把当前的token值发回H5
            JSONObject json = new JSONObject();
            try {
                json.put("chatglm_refresh_token", AppConfig.getInstance().getRefreshToken(getActivity()));
                json.put("chatglm_token", AppConfig.getInstance().getToken(getActivity()));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (UrlUtils.isOwnWebUrl(webView.getWebView().getUrl())) sendTokenToWeb(json);
                    }
                });

            } catch (JSONException exc) {

            }
        } else if (action.equals("showAllNews")) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                new Handler(Looper.getMainLooper()).post(() -> openAllNews(jsonObject));
            } catch (JSONException e) {

            }
        } else if (action.equals("filePreview")) {//文件预览
            try {
                FilePreviewData livePlayObject = JsonUtils.fromJson(param, FilePreviewData.class);
                if (livePlayObject == null || TextUtils.isEmpty(livePlayObject.url)) {
                    return;
                }
                Logger2.logDebug("HomeFragment ", "docurl: " + livePlayObject.toString());
                new Handler(Looper.getMainLooper()).post(() -> openFilePreview(livePlayObject));
            } catch (Exception e) {

            }
        } else if (action.equals("open_new_web")) { // 打开web页面
            try {

                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.getString("url");
                String backColor = "";
                if (jsonObject.has("backColor"))
                    backColor = jsonObject.getString("backColor");
                boolean canback = false;
                if (jsonObject.has("canback"))
                    canback = jsonObject.getBoolean("canback");
                boolean isHideBack = false;
                if (jsonObject.has("isHideBack"))
                    isHideBack = jsonObject.getBoolean("isHideBack");
                final String finalBackColor = backColor;
                final boolean finalCanback = canback;
                final boolean finalHideBack = isHideBack;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openNewWeb(url, finalBackColor, finalCanback, finalHideBack);
                    }
                });
            } catch (JSONException e) {

            }
        } else if (action.equals("openWebviewWithTitle")) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.getString("url");
                String title = jsonObject.has("title") ? jsonObject.getString("title") : null;
                boolean canback = jsonObject.has("canback") ? jsonObject.getBoolean("canback") : false;

                // 获取字段值，如果不存在则设置为默认值
                String link_type = jsonObject.optString("link_type", "");
                boolean night_mode = jsonObject.optBoolean("night_mode", false);
                boolean req_noti_auth = jsonObject.optBoolean("req_noti_auth", false);
                boolean is_share = jsonObject.optBoolean("is_share", false);

                boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed",true);// 强制暗黑模式配置，默认开启

                Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(() -> openWebPage(url, activity, night_mode,link_type, title, canback, req_noti_auth, is_share, forceDarkAllowed));
            } catch (JSONException e) {
            }
        } else if (TextUtils.equals(action, "chatglm_log")) {// 打印webview的日志信息
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        String level = jsonObject.optString("level");
                        String tag = jsonObject.optString("tag");
                        String msg = jsonObject.optString("msg");
                        Logger2.logWithLevel(level,tag,msg);
                    } catch (Exception e) {
                        Logger2.logException("HomeFragment ", "failed to print chatglm_log.", e);
                    }
                }
            });

        } else if (TextUtils.equals(action, "web_base_open_with_browser")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        String jumpH5Url = jsonObject.optString("jump_url");
                        if(getContext() == null) return;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(jumpH5Url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger2.logError("HomeFragment  failed to open to outer browser.");
                    }
                }
            });
        } else if (TextUtils.equals(action, "switch_question")) {//切换找同类题
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        String text = jsonObject.optString("text");
                        String photo_type = jsonObject.optString("photo_type", "");
                        if (!photo_type.isEmpty()) {
                            PhotoTypeHelper photoTypeHelper = PhotoTypeHelper.INSTANCE;
                            if (photoTypeHelper.isJudgementOrExplain(photo_type)) {
                                setLastReceivedText(HomeFragment.this,"mode_judgement");
                            } else if (photoTypeHelper.isSingleOrMulti(photo_type)) {
                                setLastReceivedText(HomeFragment.this,"mode_question");
                            }

                        }
                        int isQuestion = jsonObject.optInt("is_question", 0);// 是否显示找同类题入口
                        setIsHomeVisible(HomeFragment.this, (isQuestion == 1));
                        if (isHomeVisibleState(HomeFragment.this) && !ModelIdMatcher.isKnownModel(assistantId)) {
                            suggestionList.setVisibility(View.GONE);
                        }
                        applyQuestionSetting(AppConfig.getInstance().getQuestionSetting(getContext()));
                        if (!TextUtils.isEmpty(text)) {
                            bottomRelativeLayout.setVisibility(View.VISIBLE);
                            hintText.setText(text);
                            refreshQuestionBar(HomeFragment.this);
                        } else {
                            bottomRelativeLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logger2.logException("HomeFragment ", " failed to parse switch question.", e);
                    }
                }
            });

        } else if (TextUtils.equals(action, "open_video_share_panel")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        String assistant_id = jsonObject.optString("video_id");
                        String cover_url = jsonObject.optString("cover_url");
                        String video_url = jsonObject.optString("video_url");

                        ShareParams params = new ShareParams();
                        params.setVideoUrl(video_url);
                        params.setCoverUrl(cover_url);
                        params.setAssistantId(assistant_id);
                        params.setStatus("8");
                        params.setPds("");
                        AgentManagerDialogFragment.showShareFragment(getChildFragmentManager(), params);
                    } catch (Exception e) {
                        Logger2.logError("HomeFragment  failed to open to video share panel.");
                    }
                }
            });

        } else if (TextUtils.equals(action, "save_video")) { // 保存视频到相册
            try {
                JSONObject jsonObject = new JSONObject(param);
                String videoUrl = jsonObject.optString("video_url");
                String videoName = jsonObject.optString("name", "");
                if (videoName.isEmpty()) {
                    videoName = "video_" + System.currentTimeMillis() + ".mp4"; // 添加时间戳确保唯一性
                }

                downloadItems.clear();
                downloadItems.add(new Pair<>(videoUrl, videoName));

                if (hasStoragePermission(getActivity())) {
                    DownloadUtil.downloadBatch(downloadItems, downloadCallback);
                } else {
                    String[] perms = {
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    };

                    if (!EasyPermissions.somePermissionDenied(this, perms)) {
                        permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                    }

                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1003, perms).setRationale("请授权相册权限，以便将视频保存至相册").setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
                }
            } catch (Exception e) {
                Logger2.logError("HomeFragment  failed to save video, e:" + e.getMessage());
            }

        } else if (TextUtils.equals(action, "save_video_list")) { // 批量保存视频到相册
            try {
                JSONObject jsonObject = new JSONObject(param);
                JSONArray jsonArray = jsonObject.getJSONArray("video_list");

                downloadItems.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String videoUrl = item.optString("video_url");
                    String videoName = item.optString("name");
                    if (videoName.isEmpty()) {
                        videoName = "video_" + i + System.currentTimeMillis() + ".mp4"; // 添加序号和时间戳确保唯一性
                    }
                    downloadItems.add(new Pair<>(videoUrl, videoName));
                }

                if (hasStoragePermission(getActivity())) {
                    DownloadUtil.downloadBatch(downloadItems, downloadCallback);
                } else {
                    String[] perms = {
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    };

                    if (!EasyPermissions.somePermissionDenied(this, perms)) {
                        permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                    }

                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1003, perms).setRationale("请授权相册权限，以便将视频保存至相册").setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
                }
            } catch (Exception e) {
                Logger2.logError("HomeFragment  failed to save video, e:" + e.getMessage());
            }

        } else if (TextUtils.equals(action, "open_to_video_bot")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        AgentUtils.startAgentActivity(getActivity(), "668d03b2e99d661ed3c32516", jsonObject);
                    } catch (Exception e) {
                        Logger2.logError("HomeFragment  failed to open to video bot.");
                    }
                }
            });
        } else if (action.equals("homepage_to_detail_bot")) {//H5 进入智能体对话页
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        String jumpUrl = jsonObject.optString("assistant_id", "");
                        AgentUtils.startAgentActivity(getActivity(), jumpUrl, jsonObject);
                    } catch (Exception e) {

                    }
                }
            });
        } else if (TextUtils.equals(action, "llj_video_fullscreen")) { // 视频全屏
            try {
                JSONObject jsonObject = new JSONObject(param);
                String videoUrl = jsonObject.optString("video_url");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopAudioPlayback();
                        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                        intent.putExtra("param_video_url", videoUrl);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Logger2.logError("HomeFragment  failed to save video, e:" + e.getMessage());
            }

        } else if (TextUtils.equals(action, "voice_available")) {
            onHomeReady();

        } else if (TextUtils.equals(action, "upload_image_pick")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onHomeHidden();
                }
            });

        } else if (TextUtils.equals(action, "get_qingying_prompt")) {
            if (TextUtils.isEmpty(qingyingPrompt)) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchWebEvent("set_qingying_prompt", qingyingPrompt);
                    qingyingPrompt = "";
                }
            });
        } else if (action.equals("welcome_history_post_id")) {
            try {
                JSONObject ob = new JSONObject(param);
                lastDetailId = ob.getString("sessionId");
            } catch (JSONException e) {
            }
        } else if (action.equals("web_base_open_full_screen_web")) { //打开h5全屏页面
            try {
                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    String params = jsonObject.optString("params");
                    // 强制暗黑模式配置，默认开启
                    boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed",true);
                    // 隐藏loading配置，默认不隐藏
                    boolean hideLoading = jsonObject.optBoolean("hideLoading",false);
                    // 显示黑色背景配置，默认不开启
                    boolean showDarkBg = jsonObject.optBoolean("showDarkBg",false);
                    boolean isClose  = jsonObject.optBoolean("isClose", false);
                    String hasKeyboard  = jsonObject.optString("keyboardChange");
                    // 是否清空全屏Web前面打开的页面，默认不开启
                    boolean clearTop = jsonObject.optBoolean("clear_top",false);

                    getActivity().runOnUiThread(
                            () -> openFullScreenWebView(url, params, forceDarkAllowed, hideLoading, showDarkBg,isClose,hasKeyboard,clearTop)
                    );
                } else {
                    Logger2.logError("HomeFragment  failed to open h5 page.");
                }
            } catch (JSONException e) {
                Logger2.logError("HomeFragment  failed to open h5 pag.");
            }
        } else if (action.equals("openAgentCommunityFullWebPage")) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String url = jsonObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    String botName = jsonObject.optString("params");
                    boolean forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed",true);// 强制暗黑模式配置
                    getActivity().runOnUiThread(
                            () -> openAgentCommunity(url, botName, forceDarkAllowed)
                    );
                } else {
                    Logger2.logError("HomeFragment  failed to open h5 page.");
                }
            } catch (JSONException e) {
                Logger2.logError("HomeFragment  failed to open h5 pag.");
            }
        } else if (action.equals("changeSwitchModel")) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                boolean isDialogue = jsonObject.getBoolean("isDialogue");
                if (isDialogue) {
                    ToastUtils.showToastOnMain(getActivity(), "当前对话生成中");
                    AppConfig.getInstance().setModelName(getActivity(), AppConfig.getInstance().getModelName(getActivity()).equals("GLM-4") ? "GLM-3" : "GLM-4");
                } else {
                    // 切换AI语言模型时，网页要重新加载
                    jsBridgeReady = false;
                    modelName = AppConfig.getInstance().getModelName(getContext());
                    String urlWithParams = TextUtils.equals("GLM-3", modelName) ? ApiUrls.getDetailUrl() : ApiUrls.getGDetailUrl() + "/alltools";
                    botFrom2 = "toptab_chat";
                    urlWithParams = urlWithParams + "#" + "botFrom=" + botFrom2 + "&";
                    Logger2.logDebug("HomeFragment ", "currentUL: " + urlWithParams);
                    final String finalUrlWithParams = urlWithParams;
                    new Handler(Looper.getMainLooper()).post(() -> loadWebUrl(finalUrlWithParams));
                }
            } catch (JSONException e) {

            }

        } else if (action.equals("openPayGoods")) {
            String from = null;
            try {
                JSONObject jsonObject = new JSONObject(param);
                from = jsonObject.optString("from", "");
            } catch (JSONException e) {

            }
            ActivateMemberActivity.launch(getActivity(), from);
        } else if (action.equals("guide_to_open_vip")) { // 引导开通会员
            showVipUpgradeDialog();
        } else if (TextUtils.equals(action, "request_notification_permission")) { // 请求系统通知权限
            requestNotificationPermission(param);
        } else if (action.equals("generate_new_video")) {
            onVideoGenerated(param);
        } else if (action.equals("drawPhotoUpload")) { // 上传图片
            final HomeFragment finalPresent = this;
            new MainThreadRunner(() -> {
                finalPresent.onDrawPhotoUpload();
            }).post();

        } else if (action.equals("drawShadingText")) { // 修改文字
            final HomeFragment finalPresent = this;
            new MainThreadRunner(() -> {
                finalPresent.updatePlaceholderFromJson(param);
            }).post();
        } else if (action.equals("activityPicBackfill")) { // 修改上传图片
            final HomeFragment finalPresent = this;
            new MainThreadRunner(() -> {
                finalPresent.onActivityPicBackfill(param);
            }).post();
        } else if (TextUtils.equals(action, "conversation_plus_deplete")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppConfig.getInstance().freeTrialAvailable = false;
                    ToastUtils.showToastOnMain(getActivity(), "限免机会用尽，需点击右上角新建对话");
                }
            });

        } else if (action.equals("get_location")) {
            final HomeFragment finalPresent = this;
            new MainThreadRunner(() -> {
                finalPresent.requestLocation();
            }).post();
        } else if (action.equals("setPlusModelCount")) {
            new MainThreadRunner(() -> {
                parsePlusModelCount(param);
            }).post();
        } else if (action.equals("openSelectFile")) {
            List<String> filesSuffixList = new ArrayList<>();
            try {
                AgentOpenSelectFileTypeBean data = JsonUtils.fromJson(param, AgentOpenSelectFileTypeBean.class);
                filesSuffixList = data.getList();
            } catch (Exception exception) {
                Logger2.logInfo("---> 智能体H5上传文件 Exception:" + exception.getMessage());
            }
            agentFilePicker.openFileSelector("fromTagAgentSelectFile", 0, filesSuffixList, false);
        } else if (TextUtils.equals(action, "web_base_close")) {
            if (getActivity() != null && getActivity() instanceof ChatPagerActivity) {
                Logger2.logInfo("---> jsb web_base_close 关闭当前Activity");
                getActivity().finish();
            }

        } else if (TextUtils.equals(action, "hide_toolbar_show_searchbox")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentChatMode = chatModeCache;
                    refreshTitleBar();
                    inputHint = "";
                    callPanelOpen = true;
                    toggleBottomLogin(true);

                    if (isSearchOn(HomeFragment.this)) {
                        suggestionList.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (TextUtils.equals(action, "open_custom_camera")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(param)) {
                            JSONObject jsonObject = new JSONObject(param);
                            String eduSource = jsonObject.optString("edu_source");
                            setScanType(HomeFragment.this, jsonObject.optString("scanType", "single")); //single,double
                            setScanResultType(HomeFragment.this, jsonObject.optString("scanResultType", ""));
                            setLastSessionId(HomeFragment.this, jsonObject.optString("camera_title", ""));
                            setTempSessionId(HomeFragment.this, jsonObject.optString("camera_center_message", ""));
                            if (TextUtils.equals("photo_question", eduSource)) {
                                inputHint = "帮我讲解一下这道题";
                                promptTitleView.setText("拍照解题");
                                setDraftText(HomeFragment.this,"拍照解题");
                                setScrolledToEnd(HomeFragment.this, true);
                                currentMode = eduSource;
                                setLastReceivedText(HomeFragment.this,"mode_question");
                                CameraIntentFactory.INSTANCE.setMode("mode_question");
                            } else if (TextUtils.equals("photo_mistake", eduSource)) {
                                inputHint = "帮我检查下做答内容";
                                promptTitleView.setText("错题解析");
                                setDraftText(HomeFragment.this,"错题解析");
                                setScrolledToEnd(HomeFragment.this, true);
                                currentMode = eduSource;
                                CameraIntentFactory.INSTANCE.setMode("mode_question");
                            } else if (TextUtils.equals("judgement", eduSource)) {
                                inputHint = "帮我批改下列题目";
                                promptTitleView.setText("作业批改");
                                setDraftText(HomeFragment.this,"作业批改");
                                setScrolledToEnd(HomeFragment.this, true);
                                currentMode = eduSource;
                                setLastReceivedText(HomeFragment.this,"mode_judgement");
                                CameraIntentFactory.INSTANCE.setMode("mode_judgement");

                            } else if (TextUtils.equals("reTakePhoto", eduSource)) {
                                //拍照场景里的重新拍照
                                setScrolledToEnd(HomeFragment.this, true);
                                setNetworkOn(HomeFragment.this,true);
                                if (getLastMode(HomeFragment.this) != null) {
                                    CameraIntentFactory.INSTANCE.setMode(getLastMode(HomeFragment.this));
                                }
                            } else if (TextUtils.equals(eduSource, "english_write_req")) { // 英语作文要求-OCR
                                setDraftText(HomeFragment.this,"英语作文");
                                currentMode = eduSource;
                                CameraIntentFactory.INSTANCE.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "english_write_content")) { // 英语作文内容-OCR
                                setDraftText(HomeFragment.this,"英语作文");
                                currentMode = eduSource;
                                CameraIntentFactory.INSTANCE.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "english_read_req")) { // 英语阅读要求-OCR
                                setDraftText(HomeFragment.this,"拓展阅读");
                                currentMode = eduSource;
                                CameraIntentFactory.INSTANCE.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "chinese_write_req")) { // 中文作文要求-OCR
                                setDraftText(HomeFragment.this,"作文要求");
                                currentMode = eduSource;
                                CameraIntentFactory.INSTANCE.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "chinese_write_content")) { // 中文作文内容-OCR
                                setDraftText(HomeFragment.this,"作文内容");
                                currentMode = eduSource;
                                CameraIntentFactory.INSTANCE.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "chinese_read_req")) { // 中文阅读要求-OCR
                                setDraftText(HomeFragment.this,"文章内容");
                                currentMode = eduSource;
                                CameraIntentFactory.INSTANCE.setMode("mode_ocr_text");
                            }

                            setFirstFlag(HomeFragment.this,false);
                            if (TextUtils.equals(eduSource, "mainchat_photo")) { //主chat拍照
                                currentMode = eduSource;
                                inputHint = "解答题目";
                                setDraftText(HomeFragment.this,"主chat拍照解题");
                                setFirstFlag(HomeFragment.this,true);
                                setTyping(HomeFragment.this,false);
                                CameraIntentFactory.INSTANCE.setMode("mode_question");
                            }

                        }
                    } catch (JSONException e) {
                        currentMode = "";
                    }
                    setConnectionCallback(HomeFragment.this,CameraMode.CaptureOneQuestionMode.INSTANCE);
                    setCameraAssistantId(HomeFragment.this,assistantId);
                    openCustomCamera(HomeFragment.this);
                }
            });
        } else if (TextUtils.equals(action, "single_question_explanation")) {// 拍照题目切同类题逻辑
            Activity activity = getActivity();
            if (ActivityChecker.isReleased(activity)) {
                Logger2.logWarn("HomeFragment ", "failed to single_question_explanation, activity is null.");
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ActivityChecker.isReleased(activity)) {
                        Logger2.logWarn("HomeFragment ", "failed to single_question_explanation, activity is null.");
                        return;
                    }

                    try {
                        if (!TextUtils.isEmpty(param)) {
                            String url = new JSONObject(param).optString("url");
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            setPendingImageUri(HomeFragment.this,Uri.parse(url));
                            reloadChat(HomeFragment.this);
                        }
                    } catch (Exception e) {
                    }

                }
            });
        } else if (TextUtils.equals(action, "open_ai_teacher")) {
            String text = null;
            if (ModelIdMatcher.isKnownModel(assistantId))
                text = defaultPrompt;
            K12Activity.launch(
                    getActivity(),
                    CallMode.Audio.name(),
                    false,
                    null,
                    assistantId,
                    text,
                    callHelper);

        } else if (TextUtils.equals(action, "currentPage")) {
            if (TextUtils.equals("photo_mistake", currentMode)) {
                dispatchWebEvent(action, "photo_mistake");
            } else if (TextUtils.equals("photo_question", currentMode)) {
                dispatchWebEvent(action, "photo_question");
            } else if (isChatPagerActivity()) {
                if(((ChatPagerActivity) getActivity()).botHaiPaiSimilar) {
                    dispatchWebEvent(action, "related_question");
                }
            } else {
                dispatchWebEvent(action, "");
            }
        } else if (TextUtils.equals(action, "memory_show_first_dialog")) {   // web 弹框通知
            if (TextUtils.isEmpty(param)) {
                Logger2.logInfo("--- jsb memory_show_first_dialog  param = null ");
                return;
            }
            try {
                JSONObject object = new JSONObject(param);
                String msgId = object.optString("history_id");
                String memoryId = object.optString("memory_id");
                if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(memoryId)) {
                    Logger2.logInfo("--- jsb memory_show_first_dialog  history_id / memoryId = null ");
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    private void closeTemporarily() {
                        dispatchWebEvent("memory_close_temporarily", "");
                    }

                    @Override
                    public void run() {
                        if (ActivityChecker.isReleased(getActivity())) return; // 检查Activity状态
                        FirstMemoryDialog memoryDialog = FirstMemoryDialog.Companion.newInstance(msgId, memoryId)
                                .setCallback(() -> closeTemporarily());
                        DialogFragmentUtils.showDialogSafely(getChildFragmentManager(), memoryDialog, "FirstMemoryDialog");
                    }
                });
            } catch (Exception ex) {
                Logger2.logError("--- memory_show_first_dialog:error: " + ex.getMessage());
            }
        } else if (TextUtils.equals(action, "memory_go_feekback")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(param)) {
                        return;
                    }
                    try {
                        JSONObject jsonValue = new JSONObject(param);
                        String id = jsonValue.optString("id");
                        String historyId = jsonValue.optString("history_id");
                        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(historyId)) {
                            Logger2.logError("HomeFragment  failed to show feedback dialog.");
                            return;
                        }
                        FeedbackDialogModel model = new FeedbackDialogModel();
                        model.id = id;
                        model.historyId = historyId;
                        model.from = "memory";
                        showFeedback(HomeFragment.this, model);
                    } catch (JSONException e) {
                        Logger2.logError("HomeFragment  failed to show feedback dialog.");
                    }
                }
            });

        } else if (TextUtils.equals(action, "memory_go_manage")) { // 跳转记忆管理页面
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), MemoryManagerActivity.class);
                    startActivity(intent);

                }
            });
        } else if (TextUtils.equals(action, "share_screenshot")) { // 应用内截屏分享
            if (TextUtils.isEmpty(param)) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(param);
                        String shareUrl = object.optString("qrCode");
                        if (getScreenshotBitmap(HomeFragment.this) == null || TextUtils.isEmpty(shareUrl)) {
                            Logger2.logError("---  screenshot bitmap: null");
                            return;
                        }
                        shareScreenshot(HomeFragment.this, getScreenshotBitmap(HomeFragment.this), shareUrl);
                        setScreenshotBitmap(HomeFragment.this,null);
                    } catch (JSONException ex) {
                        Logger2.logError("---  screenshot jsb share_screenshot JSONException=" + ex.getMessage());
                    }
                }
            });
        } else if (TextUtils.equals(action, "updateDigitalHumanInfo")) { // 更新数字人信息
            final HomeFragment finalPresent = this;
            new MainThreadRunner(() -> {
                finalPresent.updateDigitalHumanInfo(param);
            }).post();
        }

    }

    /**
     * Runs when permission request 1001 is granted; permissions are checked again so the camera
     * never opens without them.
     */
    @AfterPermissionGranted(1001)
    public void capturePhotoImage() {
        if (EasyPermissions.hasPermissions(getActivity(), cameraPermissions)) {
            takePhoto();
        }
    }

    @Override
    public void onAgentChanged(String agentJson) {
        super.onAgentChanged(agentJson);
        onAgentDataUpdated(agentJson);
    }

    /**
     * The confirmation dialog appears only when all three checks pass: the confirm flag is still
     * set, the assistant id matches, and the channel check is true. Otherwise the album opens
     * directly.
     */
    public void showFaceInfoConfirm() {
        if (!AppConfig.getInstance().isFaceInfoConfirmRequired()) {
            CameraUtil.openPhotoAlbum(albumLauncher);
            return;
        }
        IntelligentAgent agent = intelligentAgent;
        // A missing agent is checked as an empty id.
        if (!ModelIdMatcher.isBetaModel(agent != null ? agent.getAssistant_id() : "")) {
            CameraUtil.openPhotoAlbum(albumLauncher);
            return;
        }
        if (!ChannelUtils.isOppo(AppContext.getInstance().getContext())) {
            CameraUtil.openPhotoAlbum(albumLauncher);
            return;
        }
        new ConfirmDialog(rootView.getContext(), getActivity())
                .setTitle(getString(R.string.face_information_use_confirm_title))
                .setDescription(getString(R.string.face_information_use_confirm_desc))
                .setOkText(getString(R.string.face_information_use_confirm_ok))
                .setOnClickListener(new ConfirmDialog.Listener() {
                    @Override
                    public void onOkClick() {
                        // Clearing the flag before opening the album means the dialog is not shown
                        // again; cancelling leaves the flag set so it asks next time.
                        AppConfig.getInstance().setFaceInfoConfirmRequired(false);
                        CameraUtil.openPhotoAlbum(HomeFragment.this.albumLauncher);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }).show();
    }

    public boolean isSelectPhotoEnabled() {
        return false;
    }

    public void onBottomHidden() {
    }

    public void requestSelectPhoto() {
        if (isShareable()) {
            // The status is recorded before branching so the voice-call check below and later
            // permission callbacks see the photo request.
            conversationStatus = "conversation_status_request_photo";
            ConversationStatus status = ConversationStatus.INSTANCE;
            if (status.isPhotoRequestStatus("conversation_status_request_photo")) {
                openPhotoPicker();
            } else if (status.isAudioCallRequestStatus(conversationStatus)) {
                startVoiceCall(false);
            }
        } else {
            View view = fileOperateLayout;
            if (view != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                Logger2.logTagged("HomeFragment ",
                        "setSelectPhotoShow: " + System.currentTimeMillis() + ",  mSelectPhoto.bottomMargin="
                        + layoutParams.bottomMargin);
                // A negative bottom margin leaves the panel off screen, so it is reset to 0 before
                // the picker is shown.
                if (layoutParams.bottomMargin < 0) {
                    layoutParams.bottomMargin = 0;
                    fileOperateLayout.setLayoutParams(layoutParams);
                }
            }
            conversationStatus = "conversation_status_request_photo";
            showPhotoSelect();
        }
    }

    public void setPhotoSource(String photoSource) {
        this.photoSource = photoSource;
    }

    @AfterPermissionGranted(1007)
    public void doShareScreenshot() {
        // Sharing runs 200 ms later on the root view's queue instead of directly inside the
        // permission callback.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeFragment.this.shareScreenshot();
            }
        }, 200L);
    }

    @AfterPermissionGranted(1004)
    public void downPDFToStorage() {
        if (hasStoragePermission(getActivity())) {
            HomeFragment fragment = this;
            // As when the permission was already held, the saved file is then shared.
            DownloadUtil.downloadPdf(pdfFileUrl, pdfFileName, pdfFileId, (path, uri) -> fragment.shareExportedPdf(path, uri));
        }
    }

    @AfterPermissionGranted(1003)
    public void downVideoToAlbum() {
        if (hasStoragePermission(getActivity())) {
            DownloadUtil.downloadBatch(downloadItems, downloadCallback);
        }
    }

    public void requestHomeBottomData(String currentVersion) {
        AMServer.getHomeBottomData(currentVersion, new AMRetrofitCallback() {
            public void handleBottomData(HomeBottomData data) {
                // Bottom data is applied only when the server returns a version different from the
                // one sent. Equal versions leave the current bar and saved data unchanged.
                if (data != null && !TextUtils.equals(data.version, currentVersion)) {
                    HomeFragment.setBottomData(HomeFragment.this, data);
                    // The new data is saved before the views are rebuilt, so the stored copy
                    // matches what is shown.
                    AppConfig.getInstance().saveHomeBottomData(JsonUtils.toJson(data));
                    HomeBottomData.StarerMode starter = data.starter;
                    if (starter != null) {
                        HomeFragment.updateStarterList(HomeFragment.this, starter.list);
                    }
                    HomeFragment.updateBottomView(HomeFragment.this, data);
                    HomeFragment.refreshAgentState(HomeFragment.this);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                // getString needs an attached context and throws when the fragment is detached, so
                // a late failure after leaving the page is ignored.
                if (HomeFragment.this.getContext() == null) {
                    return;
                }
                HomeFragment fragment = HomeFragment.this;
                fragment.inputHint = fragment.getString(R.string.input_hint_text);
            }

            @Override
            public void success(Object result) {
                handleBottomData((HomeBottomData) result);
            }
        });
    }

    // Screenshot sharing is skipped while a dialog covers the page.
    public final boolean isScreenshotBlocked() {
        // Any child DialogFragment blocks the screenshot first; the activity-level dialog check
        // runs only when none is found.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof DialogFragment) {
                return true;
            }
        }
        Logger2.log("--- screenshot DialogFragment show =  false");
        boolean dialogShowing = isDialogShowing(getActivity());
        Logger2.log("--- screenshot Dialog show =  " + dialogShowing);
        return dialogShowing;
    }

    public void onStatusChanged(String status) {
    }

    public final void hideSelectPhotoAnimated() {
        // Only a visible panel is animated down.
        if (fileOperateLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator moveDown = ObjectAnimator.ofFloat(fileOperateLayout, "translationY", new float[]{selectPhotoOffset});
            moveDown.setDuration(100L);
            moveDown.start();
            moveDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The translation is reset after hiding so the next show animation starts from
                    // a known position.
                    HomeFragment.this.fileOperateLayout.setTranslationY(0.0F);
                    HomeFragment.this.fileOperateLayout.setVisibility(View.GONE);
                    HomeFragment.setSelectPhotoState(HomeFragment.this, 0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    public final void notifyStreamTtsCallback(TTSData ttsData) {
        JSONObject param = new JSONObject();
        try {
            // The state is sent as a string and the platform is always "js" on the streaming path.
            param.put("id", ttsData.getId());
            param.put("state", "" + ttsData.getState());
            param.put("platform", "js");
            param.put("type", ttsData.getVoiceCallTtsData().getType());
            Logger2.log("devuser callJS streamTtsCallback called. param: " + param.toString());
            dispatchWebEvent("streamTtsCallback", param.toString());
        } catch (JSONException e) {
            Logger2.logError("HomeFragment  failed to updateTTSViewInGLM4H5, because occur exception:" + e.getMessage());
        }
        // Cleared even when building the JSON fails, so a stale update is not reported again.
        pendingTtsData = null;
    }

    public void requestNewsTags(boolean isAutoStartRead, boolean isRead) {
        // Stored before the request so the flag is already set when the response arrives.
        autoStartRead = isAutoStartRead;
        AMServer.getNewsTag(new AMRetrofitCallback() {
            public void handleNewsTags(NewsTags tags) {
                HomeFragment.getNewsTagsView(HomeFragment.this).setVisibility(View.VISIBLE);
                // An empty server list is replaced with the default tags, so the tag row is never
                // shown empty.
                if (tags.isTagListEmpty()) {
                    tags.setTagList(TagsData.Companion.generateDefaultNewsTags());
                }
                HomeFragment.setNewsTags(HomeFragment.this, tags);
                HomeFragment.getNewsLoadingLayout(HomeFragment.this).setVisibility(View.GONE);
                if (isRead) {
                    HomeFragment.callShowNewsTagsListActivity(HomeFragment.this);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                // On failure the default tags are used with an empty second list, and the tag page
                // still opens when requested, matching the success path.
                HomeFragment.setNewsTags(HomeFragment.this,
                        new NewsTags(TagsData.Companion.generateDefaultNewsTags(), new ArrayList()));
                HomeFragment.getNewsLoadingLayout(HomeFragment.this).setVisibility(View.GONE);
                HomeFragment.getNewsTagsView(HomeFragment.this).setVisibility(View.VISIBLE);
                if (isRead) {
                    HomeFragment.callShowNewsTagsListActivity(HomeFragment.this);
                }
            }

            @Override
            public void success(Object result) {
                handleNewsTags((NewsTags) result);
            }
        });
    }

    /**
     * True for either of the two agent tab names.
     */
    public boolean isAgentTabSelected() {
        return TextUtils.equals(selectedTab, agentSquareTab) || TextUtils.equals(selectedTab, agentTab);
    }

    public final void applyInputPrompt(String prompt, Intent intent) {
        setInputPrompt(prompt, false);
        // Without an explicit selection the cursor goes one before the end of the prompt; for
        // "hello" that is index 4.
        int selection = intent.getIntExtra("input_prompt_selection", prompt.length() - 1);
        // Selections of 20000 or more are clamped to 19999.
        inputEditText.setSelection(selection >= 20000 ? 19999 : selection);
    }

    public final void showSelectPhotoAnimated() {
        // Runs only when the panel is gone; a visible panel is not animated
        // again.
        if (fileOperateLayout.getVisibility() == View.GONE) {
            fileOperateLayout.setVisibility(View.VISIBLE);
            inputEditText.clearFocus();
            selectPhotoState = 1;
            // Slides up from selectPhotoOffset to 0 over 100 ms.
            ObjectAnimator moveUp = ObjectAnimator.ofFloat(fileOperateLayout, "translationY", new float[]{selectPhotoOffset, 0.0F});
            moveUp.setDuration(100L);
            moveUp.start();
            moveUp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    HomeFragment.this.fileOperateLayout.setTranslationY(0.0F);
                    HomeFragment.setSelectPhotoShow(HomeFragment.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    public final void notifyTtsResult(TTSData ttsData) {
        // Only this model name uses the tts_callBack event, whose platform value reflects
        // nativeTtsEnabled. Every other model goes through the streaming callback. Both paths
        // clear pendingTtsData.
        if (TextUtils.equals(modelName, "GLM-3")) {
            JSONObject param = new JSONObject();
            try {
                param.put("id", ttsData.getId());
                param.put("state", "" + ttsData.getState());
                param.put("platform", nativeTtsEnabled ? "native" : "js");
                Logger2.log("HomeFragment  tts_callBack:" + param.toString());
                Logger2.log("devuser callJS tts_callBack called. param: " + param.toString());
                dispatchWebEvent("tts_callBack", param.toString());
            } catch (JSONException e) {
                Logger2.logError("HomeFragment  failed to notifyTTSResult, because occur exception:" + e.getMessage());
            }
            pendingTtsData = null;
            return;
        }
        notifyStreamTtsCallback(ttsData);
    }

    public final void openFromBubble() {
        // Ignored unless the fragment is attached and visible.
        if (getContext() != null && isVisible()) {
            ScreenshotObserver observer = screenshotObserver;
            if (observer != null) {
                observer.startWithPermission("from_bubble");
            }
        }
    }

    public boolean isDialogIdValid() {
        return ModelIdMatcher.isKnownModel(dialogId);
    }

    public void parseHomePagerParams(String json) {
        try {
            JSONObject messageObj = new JSONObject(json);
            Log.d("HomeFragment ", "tester" + messageObj.toString());
            Log.d("HomeFragment ", "tester" + messageObj.has("chat_mode"));
            // Missing keys fall back to empty strings, except monitor_source, which defaults to
            // "agent".
            pageKey = messageObj.optString("key", "");
            botFrom = messageObj.optString("botFrom", "");
            fromSource = messageObj.optString("from_source", "");
            monitorSource = messageObj.optString("monitor_source", "agent");
            // Only the two engine modes are accepted; any other chat_mode leaves the previous
            // chatMode in place.
            if (messageObj.has("chat_mode")) {
                String mode = messageObj.optString("chat_mode");
                if (TextUtils.equals(mode, "engine_poster") || TextUtils.equals(mode, "engine_ppt")) {
                    chatMode = mode;
                }
            }
            // historyIds is overwritten only when the key is present, so an earlier value survives
            // messages without it.
            if (messageObj.has("history_ids")) {
                historyIds = messageObj.optString("history_ids", "");
            }
            Logger2.logTaggedInfo("HomeFragment ",
                    "fromSource:" + fromSource + ", monitorSource:" + monitorSource + ", eduSourceHaiPai:"
                    + messageObj.optString("edu_source", "agent"));
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so on malformed JSON none of the
            // fields change.
            Logger2.logError("HomeFragment  failed to onHandleHomePagerToBot. e:" + e);
        }
        Logger2.log("devuser2025 onUpdateStatisticData called, pds:" + pageKey + ", botFrom:" + botFrom);
        // The page is loaded even after a parse failure, using whatever values the fields already
        // hold.
        loadWebPage();
    }

    public void hideSendButton() {
        sendButton.animate().alpha(0.0F).scaleX(0.0F).scaleY(0.0F).setDuration(150L)
                .setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                // After fading out, alpha and scale go back to 1 so the view is full size the next
                // time it is made visible.
                HomeFragment.this.sendButton.setVisibility(View.GONE);
                HomeFragment.getSendButtonLayout(HomeFragment.this).setVisibility(View.GONE);
                HomeFragment.this.sendButton.setAlpha(1.0F);
                HomeFragment.this.sendButton.setScaleX(1.0F);
                HomeFragment.this.sendButton.setScaleY(1.0F);
                HomeFragment.this.refreshBottomLayout();
                HomeFragment fragment = HomeFragment.this;
                // The voice button comes back only when inputMode is 0.
                if (fragment.inputMode == 0) {
                    HomeFragment.getVoiceButton(fragment).setVisibility(View.VISIBLE);
                }
            }
        }).start();
    }

    public final void updateTtsData(TTSData ttsData) {
        // A null update hides the TTS layout and keeps the previous pendingTtsData.
        if (ttsData == null) {
            ttsLayout.setVisibility(View.GONE);
            return;
        }
        pendingTtsData = ttsData.clone();
        // A completed update is not kept, since there is nothing left to report.
        if (ttsData.isCompleted()) {
            pendingTtsData = null;
        }
    }

    public final void getLocation() {
        // Without location permission nothing is requested and no callback fires.
        if (EasyPermissions.hasPermissions(getActivity(), locationPermissions)) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService("location");
            new LocationHelper(locationManager).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    if (location != null) {
                        Logger2.logTagged("HomeFragment ", "onLocationReceived: 经纬度获取");
                        // The coordinates are stored globally before the waiting check, so later
                        // requests can use them even when nothing was waiting.
                        AppConfig.getInstance().setLocationRequesting(false);
                        AppConfig.getInstance().latitude = location.getLatitude();
                        AppConfig.getInstance().longitude = location.getLongitude();
                        // Only a send that was waiting for a location is resumed. Shareable pages
                        // resend lastMessage with the location attached; others push a setLocation
                        // event to the web page.
                        if (HomeFragment.isWaitingLocation(HomeFragment.this)) {
                            HomeFragment.setWaitingLocation(HomeFragment.this, false);
                            if (HomeFragment.this.isShareable()) {
                                HomeFragment fragment = HomeFragment.this;
                                fragment.sendWithLocation = true;
                                fragment.search(fragment.lastMessage);
                            } else {
                                HomeFragment fragment = HomeFragment.this;
                                fragment.dispatchWebEvent("setLocation", JsonUtils.toJson(HomeFragment.getLocationObject(fragment)));
                            }
                        }
                    } else {
                        // A null location is handled the same way as an error, except that
                        // locationFailed is not set.
                        HomeFragment.onLocationUnavailable(HomeFragment.this);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Logger2.logTagged("Location", "Location failed: " + errorMessage);
                    HomeFragment fragment = HomeFragment.this;
                    // The flag is set before the shared handler runs, so the handler can tell an
                    // error apart from a null location.
                    fragment.locationFailed = true;
                    HomeFragment.onLocationUnavailable(fragment);
                }
            });
        }
    }

    public void shareScreenshot() {
        // Every condition must hold: an attached activity, an observer, screenshots enabled, and
        // no dialog covering the page.
        if (getActivity() != null && screenshotObserver != null && !isScreenshotDisabled() && !isScreenshotBlocked()) {
            screenshotObserver.startWithPermission("from_screenshot");
        }
    }

    public boolean hasPromptText() {
        return !TextUtils.isEmpty(promptText);
    }

    public void updateTitleView(String json) {
        try {
            JSONObject messageObj = new JSONObject(json);
            String title = messageObj.optString("title", "");
            // When the title is empty, the name is shown instead.
            String displayTitle = TextUtils.isEmpty(title) ? messageObj.optString("name", "") : title;
            titleTextView.setText(displayTitle);
            // With forum_enabled, the avatar, title and description all open the community page
            // and the title gets a forward icon that follows dark mode. Otherwise the listeners
            // are cleared so a previous agent's handler does not remain.
            if (messageObj.optBoolean("forum_enabled", false)) {
                int forwardResId = R.drawable.icon_title_forward;
                if (DarkModeUtils.isNightModeActive(AMApplication.getInstance())) {
                    forwardResId = R.drawable.icon_title_forward_dark;
                }
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, forwardResId, 0);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeFragment.this.openCommunity();
                    }
                };
                titleAvatarView.setOnClickListener(listener);
                titleTextView.setOnClickListener(listener);
                titleDescView.setOnClickListener(listener);
            } else {
                titleAvatarView.setOnClickListener(null);
                titleTextView.setOnClickListener(null);
                titleDescView.setOnClickListener(null);
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            String avatar = messageObj.optString("avatar", "");
            // The default icon is replaced by the avatar view even when the avatar URL is empty;
            // Glide then shows the error drawable.
            titleDefaultIcon.setVisibility(View.GONE);
            titleAvatarView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(avatar).placeholder(R.drawable.icon_title_avatar_default).error(R.drawable.icon_title_avatar_fail_default).apply(RequestOptions.circleCropTransform()).into(titleAvatarView);
            Drawable useImgeditDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_upload_img_edit);
            // Clip mode hides the file entry and uses the crop label; the other mode shows the
            // file entry and the select label with an edit icon.
            if (isClipMode()) {
                selectActionText.setText("裁剪");
                selectPhotoIcon.setImageResource(R.drawable.icon_upload_image_ai);
                selectActionText.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
                fileOperateLayout.hideFileEntry();
                fileOperateLayout.onShow();
                fileOperateLayout.onHide();
            } else {
                selectActionText.setText("圈选");
                selectPhotoIcon.setImageResource(R.drawable.ic_show_photo_select);
                fileOperateLayout.showFileEntry();
                fileOperateLayout.onReset();
                fileOperateLayout.onRelease();
                selectActionText.setCompoundDrawablesWithIntrinsicBounds(useImgeditDrawable, (Drawable) null, (Drawable) null, (Drawable) null);
            }
        } catch (JSONException e) {
            Logger2.logError("HomeFragment  failed to onUpdateTitleView. e:" + e);
        }
        // The bottom layout is refreshed even when the JSON could not be parsed.
        refreshBottomLayout();
    }

    public final void updateSendButtonState() {
        // With attachments, sending is enabled only when sendDisabled is false, nothing is still
        // uploading, and every file has finished uploading. Any other state dims the button to
        // 0.4.
        if (fileUploadManager.getCount() > 0) {
            if (sendDisabled) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4F);
            } else if (!fileUploadManager.noneQueued()) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4F);
            } else if (fileUploadManager.isAllUploaded()) {
                sendButton.setEnabled(true);
                sendButton.setAlpha(1.0F);
            } else {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4F);
            }
        } else if (inputEditText.getText() != null && inputEditText.getText().length() >= 1) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(1.0F);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.4F);
            hideSendButtonIfShown();
        }
    }

    public final void switchInputTab() {
        // Input state is reset and panels are closed before the change event is posted, so
        // listeners see the cleared input; the subclass hook runs last.
        resetInputState();
        hideInputPanels();
        EventBus.getDefault().post(new TreeItem("change_input_tab"));
        onInputTabChanged();
    }

    @AfterPermissionGranted(1002)
    public void handleRecordAudio() {
        // Starts the call only when the record-audio permission was requested for a voice call.
        if (VoiceCallStatus.INSTANCE.isVoiceCallPermissionRequest(voiceCallStatus)) {
            startVoiceCall(false);
        }
    }

    public String getAssistantId() {
        IntelligentAgent agent = intelligentAgent;
        String id;
        // A missing agent is treated as an empty id.
        if (agent == null) {
            id = "";
        } else {
            id = agent.getAssistant_id();
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The GLM-4 home page falls back to its built-in assistant.
        return TextUtils.equals(pageKey, "index_glm4") ? "65940acff94777010aa6b796" : id;
    }

    public boolean isAgentEnabled() {
        return false;
    }

    public void onAgentDataUpdated(String agentJson) {
        // An empty payload skips parsing but still refreshes the page.
        if (!TextUtils.isEmpty(agentJson)) {
            // The agent must be parsed first: parseHomePagerParams loads the web page, and
            // updateTitleView reads isClipMode, both after the agent is set.
            intelligentAgent = IntelligentAgentDataJsonParser.INSTANCE.parseIntelligentAgentData(agentJson);
            parseHomePagerParams(agentJson);
            updateTitleView(agentJson);
        }
        refreshPage(true, false);
    }

    public void showSendButton() {
        // Grows and fades in from 0 to full over 150 ms with a shared accelerate interpolator;
        // visibility is not changed here.
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(sendButton, "alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(sendButton, "scaleX", new float[]{0.0F, 1.0F});
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(sendButton, "scaleY", new float[]{0.0F, 1.0F});
        alphaIn.setDuration(150L);
        scaleXIn.setDuration(150L);
        scaleYIn.setDuration(150L);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        alphaIn.setInterpolator(interpolator);
        scaleXIn.setInterpolator(interpolator);
        scaleYIn.setInterpolator(interpolator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaIn, scaleXIn, scaleYIn);
        animatorSet.start();
    }

    /**
     * Cancels pending uploads and locks the send button, chatHelper and scene list until one of
     * the upload callbacks runs. Returns early with a toast when the Uri gives no file path.
     */
    public void uploadImage(final Uri uri_, boolean isEditMode) {
        String iUri = ImagePathUtil.getPathFromUri(getActivity(), uri_);
        if (TextUtils.isEmpty(iUri)) {
            ToastUtils.showToastOnMain(getActivity(), "找不到原图片");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ct", "file_uploaded_pop");
        map.put("asid", this.assistantId);
        map.put("ctvl", "图片");
        map.put("pds", this.inputFocused ? "输入框" : "底部导航栏");
        inputFocused = false;
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        if (!isImageEditMode() && TextUtils.isEmpty(chatMode)) {
            setInputHint("输入你的问题或需求");
        }

        hideSelectPhotoView();
        layoutVoice.setVisibility(View.VISIBLE);
        updateInputLayout(View.VISIBLE, 175);
        uploadErrorLayout.setVisibility(View.GONE);
        answerPanel.setVisibility(View.GONE);
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.4f);
        chatHelper.setLocked(true);
        imageSceneRecycler.setAlpha(0.5f);
        Glide.with(getActivity())
                .load(uri_)
                .transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCornersTransformation2(ScreenUtils.dp2px(getActivity(), 8), 0, Color.parseColor("#33000000"), 1)))
                .into(closeButton);
        suggestionList.setVisibility(View.GONE);
        // The stream size is read before the upload starts, and the compress-and-upload step is
        // given that length.
        final long fileLen = ImagePathUtil.getStreamSize(getActivity().getContentResolver(), uri_);
        isFileUploading2 = true;
        UploadHelper.compressAndUploadChatImage(getActivity(), fileLen, uri_,
                new UploadHelper.UploadCallback() {
                    @Override
                    public void onSuccess(String url, long costMs) {
                        // The send button is made visible again before the early return, so
                        // deleting the image during the upload still leaves it shown.
                        getSendButtonLayout(HomeFragment.this).setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                        if (chatLayout.getVisibility() == View.GONE) {
                            return; // 图片已删除，忽略上传结果
                        }
                        if (chatDataUtil != null) {
                            chatDataUtil.isFirstStream = false;
                        }
                        Logger2.info("HomeFragment 图片上传成" + url);
                        getUploadingLayout(HomeFragment.this).setVisibility(View.GONE);
                        // In K12 mode only the first uploaded image is kept for the one-to-one
                        // session. Later uploads do not replace it.
                        if (isK12Mode() && getOneToOneImageUri(HomeFragment.this) == null) {
                            setOneToOneImageUri(HomeFragment.this, uri_);
                        }
                        imageUrl = url;
                        if (fileUploadManager != null) {
                            fileUploadManager.cancelAll();
                        }
                        sendButton.setAlpha(1f);
                        sendButton.setEnabled(true);
                        getChatHelper(HomeFragment.this).setLocked(false);
                        getImageSceneRecycler(HomeFragment.this).setAlpha(1f);
                        if (isImageEditMode() && !TextUtils.isEmpty(getPresetText(HomeFragment.this))) {
                            getInputHintView(HomeFragment.this).setText(getPresetText(HomeFragment.this));
                        }
                        getUploadedImageLayout(HomeFragment.this).setVisibility(View.VISIBLE);
                        updateSendButton(HomeFragment.this);
                        setRecording(HomeFragment.this, false);

                        // When chatMode2 is 1, the input is not focused automatically. Otherwise
                        // the keyboard is toggled only while the input method manager reports
                        // itself active.
                        if (isImageEditMode() && chatMode2 != 1) {
                            setInputActive(true);
                            inputEditText.requestFocus();
                            Activity activity = getActivity();
                            if (activity != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null && imm.isActive()) {
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode) {
                        Logger2.info("HomeFragment 图片上传失败" + message);
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToastAsync(message);
                        }
                        getUploadingLayout(HomeFragment.this).setVisibility(View.GONE);
                        getRetryLayout(HomeFragment.this).setVisibility(View.VISIBLE);
                        // After a failure the retry layout takes the send button's place. The chat
                        // helper and scene list stay locked until a retry succeeds.
                        sendButton.setEnabled(true);
                        sendButton.setAlpha(1f);
                        getSendButtonLayout(HomeFragment.this).setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                        setRecording(HomeFragment.this, false);
                        getChatHelper(HomeFragment.this).setLocked(true);
                        getImageSceneRecycler(HomeFragment.this).setAlpha(0.5f);
                        // 401 means the token was rejected. A refresh is started, and the failed
                        // upload is not retried here.
                        if (errorCode == 401) {
                            LoginUtils.refreshToken(null);
                        }
                    }
                }, true, getAssistantId());
    }


    @AfterPermissionGranted(100)
    public void initVoiceRecord() {
        voicePermissionTag = "permission_request_record_audio_voice_input";
        Analytics.getInstance().trackClick("yuyin", "voice");
        // The network is checked before permissions, so no permission prompt appears while
        // offline.
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }
        String[] params = {Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(getActivity(), params)) {
            startVoiceInput();
        } else {
            // Ask for one permission
            String[] perms = {Manifest.permission.RECORD_AUDIO};
            // The description dialog is shown only when EasyPermissions reports no earlier denial.
            // The system request is made either way.
            if (!EasyPermissions.somePermissionDenied(this, perms)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, "麦克风权限使用说明",
                        "请授权麦克风权限，以便使用语音功能", "tag_audio_permission_info");
            }
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1002, perms)
                    .setRationale("请授权麦克风权限，以便使用语音功能")
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
            Analytics.getInstance().trackPageEnter("yuyin", "voice_guide");
        }
    }


    /**
     * Order matters. super runs first, then agent and model info are updated (skipped for
     * "xiaozhi" bots and the "GLM-4" model). After that the initial JSON sets chatMode, which the
     * prompt handling reads.
     */
    @Override
    public void onPageDataReceived(String data) {
        super.onPageDataReceived(data);
        if (!TextUtils.equals(botType, "xiaozhi")) {
            onAgentDataUpdated(data);
        }
        if (!TextUtils.equals("GLM-4", modelName)) {
            updateModelInfo(data);
        }
        handleInitialJson(data);
        handlePromptEnterInput(false, true);

        requestHistoryIds();
    }

    /**
     * Does nothing when logged out, and no callback runs in that case. The Boolean is unboxed, so
     * it must not be null. It gates both the failure toast and the subscribe dialog on success.
     */
    public void queryAgentSubscription(Boolean showErrorToast) {
        if (!AppConfig.getInstance().isLogin()) {
            return;
        }
        AMServerKt.queryAgentTask(getAssistantId()).enqueue(new AMRetrofitCallback() {
            public void onSubscribeResponse(AgentSubscribeResponse agentSubscribeResponse) {
                // Any successful response marks the agent as subscribed, even when the item list
                // is empty.
                subscribed = Boolean.TRUE;
                HomeFragment.this.onSubscribeResponse(agentSubscribeResponse);

                // getContext() is checked because the response can arrive after the fragment is
                // detached. The dialog gets the first item, or null when there are no items.
                if (showErrorToast && getContext() != null) {
                    AgentSubScribeItem item = null;
                    if (subscribeItems != null && !subscribeItems.isEmpty()) {
                        item = (AgentSubScribeItem) subscribeItems.get(0);
                    }
                    onSubscribeClick(item);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (showErrorToast) {
                    ToastUtils.showToastAsync("订阅信息获取失败");
                }
                Logger2.warn("HomeFragment ", "query agent task failed msg" + msg + "code:" + code);
            }

            @Override
            public void success(Object response) {
                onSubscribeResponse((AgentSubscribeResponse) response);
            }
        });
    }

    public final boolean isKeyboardShowing() {
        // Needs an attached Activity, because getActivity() is used without a null check.
        View contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();
        // 被遮挡高度超过屏幕 15% 视为软键盘弹出
        boolean showing = screenHeight - r.bottom > screenHeight * 0.15;
        Logger2.info("--- screenshot isKeyboardShowing = " + showing);
        return showing;
    }

    /**
     * currentMode picks the "pds" value. Any other mode sends the event without it.
     * oneToOneImageUri may be null, and the launch goes ahead either way.
     */
    public final void startOneToOneK12() {
        Map<String, Object> map = new HashMap<>();
        map.put("ct", "1对1讲题");
        map.put("ctvl", "pie_teach_process_click");
        if (TextUtils.equals("photo_question", currentMode)) {
            map.put("pds", "拍照解题");
        }
        if (TextUtils.equals("photo_mistake", currentMode)) {
            map.put("pds", "错题解析");
        }
        map.put("asid", this.assistantId);
        Analytics.getInstance().trackClickWithParams("", map);

        Logger2.info("--- oneToOneK12ImgUri = " + (oneToOneImageUri == null));
        K12Activity.launch(getActivity(), CallMode.Audio.name(), false, oneToOneImageUri, null, null, callHelper);
    }


    /**
     * Reverses setShareVisible. Returns without changes when the fragment has no view.
     */
    public void setShareGone() {
        if (getView() == null) {
            Logger2.error("HomeFragment  failed to setShareGone, e: view is null.");
            return;
        }
        onShareHidden();
        if (AppConfig.getInstance().getAgentEntryMode() == 2 && isAgentPage()) {
            agentEntryLayout.setVisibility(View.VISIBLE);
        }
        setActionBarVisible(true);
        // Hidden for delta models. With no agent, an empty id is checked.
        aiUsageStatementView.setVisibility(ModelIdMatcher.isDeltaModel(intelligentAgent != null ? intelligentAgent.getAssistant_id() : "") ? View.GONE : View.VISIBLE);
        moreLayout.setVisibility(isSessionOpen ? View.VISIBLE : View.GONE);
        loadingTextView.setVisibility(View.GONE);
        backButtonLayout.setVisibility(View.VISIBLE);
        ttsButtonLayout.setVisibility(ttsData != null ? View.VISIBLE : View.GONE);
        cardLayout.setVisibility(View.GONE);


        headerText.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(forumArrowView.getText().toString()) && !isAgentPage()) {
            forumArrowView.setVisibility(View.VISIBLE);
        }
        avatarView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        // Restores the title saved by setShareVisible, or uses "ChatGLM" when none was saved.
        titleText.setText(TextUtils.isEmpty(botTitle) ? "ChatGLM" : botTitle);
        if (isBottomViewShown()) {
            // While input is busy or long, the suggestion list keeps its current visibility.
            if (!isInputBusy && !isInputLong) {
                if (TextUtils.isEmpty(imageUrl) && fileUploadManager.isEmpty() && selectedAgent == null) {
                    suggestionList.setVisibility(View.VISIBLE);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }
            }
        } else {
            suggestionList.setVisibility(View.GONE);
        }

        if (isK12Mode()) {
            refreshPromptTitle();
        }

    }

    public boolean isShareable() {
        return AppConfig.getInstance().isShareImmediate() && isAgentPage();
    }

    /**
     * An empty or null code falls back to "zpqy".
     */
    public String getAgentCode() {
        return TextUtils.isEmpty(agentCode) ? "zpqy" : agentCode;
    }

    /**
     * The checks run in order and the first match wins. With welcome data, a primary model always
     * shows the bottom view and an unknown model never does. Only after that do the
     * ChatPagerActivity flag and the route/title matches apply.
     */
    public final boolean isBottomViewShown() {
        if (hasWelcomeData && ModelIdMatcher.isPrimaryModel(assistantId)) {
            return true;
        }
        if (hasWelcomeData && !ModelIdMatcher.isKnownModel(assistantId)) {
            return false;
        }
        if (isChatPagerActivity()) {
            ChatPagerActivity activity = (ChatPagerActivity) getActivity();
            Logger2.info("--->isShowBottomView  botHaiPaiSimilar=" + activity.botHaiPaiSimilar);
            if (activity.botHaiPaiSimilar) {
                return true;
            }
        }
        if (TextUtils.equals(currentChatMode, firstRoute)) {
            return false;
        }
        if (ModelIdMatcher.isModel68062e(assistantId) && (TextUtils.equals(currentChatMode, defaultTitle) || TextUtils.equals(currentChatMode, chatPageTitle))) {
            return false;
        }

        // Fallback: shown only on an agent page or with the call panel open, and only when no
        // chatMode (ppt/poster) is set.
        return (isAgentPage() || callPanelOpen) && TextUtils.isEmpty(chatMode);
    }


    /**
     * 申请相册权限
     */
    public final void requestAlbumPermission() {
        String permissionInfoTitle;
        String tag;
        if (CameraUtil.isAndroid13OrAbove()) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            permissionInfoTitle = "相册权限使用说明";
            tag = "tag_album_permission_info";
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionInfoTitle = "媒体权限使用说明";
            tag = "tag_write_storage_permission_info";
        }
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            CameraUtil.openPhotoAlbum(historyLauncher);
        } else {
            if (!EasyPermissions.somePermissionDenied(this, permissions)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, permissionInfoTitle,
                        "请授权相册权限，以便上传图片", tag);
            }
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1000, permissions)
                    .setRationale("请授权相册权限，以便上传图片")
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
        }
    }

    /**
     * Hides all header and input controls for sharing. setShareGone undoes this.
     */
    public void setShareVisible() {
        onShareShown();

        setActionBarVisible(false);
        aiUsageStatementView.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.VISIBLE);
        backButtonLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);

        agentEntryLayout.setVisibility(View.GONE);
        // The current title must be captured before it is replaced by the share title below,
        // otherwise setShareGone cannot restore it.
        botTitle = titleText.getText().toString();

        headerText.setVisibility(View.GONE);
        forumArrowView.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        if (isK12Mode()) {
            promptTitleView.setVisibility(View.GONE);
        }
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(com.torrator.qingyan.R.string.share_title));

        // The TTS buttons and input bar hide immediately when instant sharing is enabled, and
        // after 150 ms otherwise.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ttsButtonLayout.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.GONE);
            }
        }, isShareable() ? 0L : 150L);
        hideSelectPhotoView();
        suggestionList.setVisibility(View.GONE);
    }

    public void requestVoiceCall() {
        conversationStatus = "conversation_status_request_record_audio_voice_call";
        startVoiceCall(false);
    }

    /**
     * Parses the page's initial payload. Invalid JSON is logged and leaves chatMode unchanged,
     * because the constructor throws before any field is set. intelligentAgent must be non-null,
     * since only JSONException is caught.
     */
    public final void handleInitialJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String preInputData = jsonObject.optString("preInputData", "");
            String conversationID = jsonObject.optString("conversation_id", "");
            String greetPrompt = jsonObject.optString("greet_prompt", "");
            chatMode = jsonObject.optString("current_pptmode", "");
            // chat_mode overrides current_pptmode only for "engine_ppt" and "engine_poster". Other
            // values are ignored.
            if (jsonObject.has("chat_mode")) {
                String mode = jsonObject.optString("chat_mode", "");
                if ("engine_ppt".equals(mode) || "engine_poster".equals(mode)) {
                    chatMode = mode;
                }
            }
            Boolean hasBubble = intelligentAgent.getSubscribe_is_read();
            // Only an explicit false sets the unread flag. Null or true leaves it unchanged, so it
            // is never cleared here.
            if (null != hasBubble) {
                if (!hasBubble) {
                    hasUnreadSubscription = true;
                }
            }

            // At most one event is dispatched: preInputData (only in image edit mode), otherwise
            // conversation_id, otherwise greet_prompt.
            if (!preInputData.isEmpty() && isImageEditMode()) {
                dispatchWebEvent("imageEditCallback", preInputData);
            } else if (!TextUtils.isEmpty(conversationID)) {
                onHistoryEvent(new HistoryEvent("session_open", conversationID));
            } else if (!TextUtils.isEmpty(greetPrompt)) {
                dispatchWebEvent("greeting", greetPrompt);
            }
        } catch (JSONException e) {
            Logger2.warn("HomeFragment ", " failed to judgeSendAIEditInfo. e:" + e);
        }
    }

    /**
     * Entering vision mode works only when it is not already on. It closes the visible image and
     * chat panels by simulating their close clicks, cancels pending uploads, and turns search mode
     * on. Leaving clears only the vision flag, and search mode stays as it is.
     */
    public final void applyModeSwitch(boolean vision) {
        if (vision) {
            if (!AppConfig.getInstance().isVisionMode()) {
                if (actionBarLayout.getVisibility() == View.VISIBLE) {
                    clearIcon.performClick();
                }
                if (chatLayout.getVisibility() == View.VISIBLE) {
                    closeIcon.performClick();
                }
                if (bottomInputLayout.getVisibility() == View.VISIBLE) {
                    if (fileUploadManager != null) {
                        fileUploadManager.cancelAll();
                    }
                    bottomInputLayout.setVisibility(View.GONE);
                }
                AppConfig.getInstance().setVisionMode(true);
                AppConfig.getInstance().setSearchMode(true);
                // Resetting the guide flag makes it eligible to show again after switching into
                // vision mode.
                AppConfig.getInstance().setGuideShown(false);
            }
        } else {
            AppConfig.getInstance().setVisionMode(false);
        }
    }


    public void resetInputState2() {
        switchInputMode(0);
        inputEditText.clearFocus();
        inputEditText.setGravity(Gravity.LEFT);
    }

    /**
     * "GLM-3" uses the detail URL. Every other model uses the G detail URL plus a path segment.
     * Example: with chatId empty the result ends in "/alltools", and with chatId "abc" it ends in
     * "/abc".
     */
    public String getRequestUrl() {
        return "GLM-3".equals(modelName) ? ApiUrls.getDetailUrl() :
                ApiUrls.getGDetailUrl() + "/" + (TextUtils.isEmpty(chatId) ? "alltools" : chatId);
    }

    /**
     * Turning search off also turns vision mode off. Turning it on leaves vision mode untouched.
     */
    public final void toggleSearchMode(boolean vision) {
        if (vision) {
            if (actionBarLayout.getVisibility() == View.VISIBLE) {
                clearIcon.performClick();
            }
            AppConfig.getInstance().setSearchMode(true);
        } else {
            applyModeSwitch(false);
            AppConfig.getInstance().setSearchMode(false);
        }
    }


    /**
     * Suggestions show only with no image, no pending files, no selected agent and the bottom view
     * shown. Long input always hides them along with the floating button.
     */
    public final void refreshRecommendVisibility() {
        if (!isInputLong) {
            if (TextUtils.isEmpty(imageUrl)) {
                UploadFileManager manager = this.fileUploadManager;
                if ((manager == null || manager.isEmpty()) && selectedAgent == null) {
                    if (isBottomViewShown()) {
                        suggestionList.setVisibility(View.VISIBLE);
                        return;
                    }
                    suggestionList.setVisibility(View.GONE);
                    return;
                }
            }
            suggestionList.setVisibility(View.GONE);
        } else {
            suggestionList.setVisibility(View.GONE);
            if (chatMode2 == 0) {
                // Posted to the view's queue, so it runs after the current UI work. chatMode2 0
                // uses the plain hide, and any other value uses the invisible variant.
                selectPhotoIcon.post(() -> hideFloatingButton());
            } else {
                selectPhotoIcon.post(() -> hideFloatingButtonInvisible());
            }
        }
    }

    public boolean isCurrentTabMatched() {
        return TextUtils.equals(currentChatMode, chatPageTitle);
    }
    public boolean isRouteMatched() {
        // True when currentChatMode equals any of the four cached route strings. TextUtils.equals
        // treats two nulls as equal, so a null currentChatMode matches whenever any of the four is
        // also null.
        return TextUtils.equals(currentChatMode, chatModeCache) || TextUtils.equals(currentChatMode, firstRoute)
                || TextUtils.equals(currentChatMode, locationCache) || TextUtils.equals(currentChatMode, fourthRoute);
    }

    /**
     * Builds the bot-details payload from a history record and opens ChatPagerActivity. Missing
     * fields fall back to the defaults given here. Malformed JSON is only logged, and no page is
     * opened.
     */
    public final void openHistoryBot(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String assistantId = jsonObject.optString("assistant_id", "");
            String conversationId = jsonObject.optString("conversation_id", "");

            final JSONObject params = new JSONObject();
            params.put("assistant_id", assistantId);
            params.put("id", conversationId);
            params.put("bot_key", "history_record_to_bot_details");
            params.put("from_chat_page", true);
            params.put("botFrom", "agent_history");
            params.put("avatar", jsonObject.optString("avatar", ""));
            params.put("enabled", jsonObject.optBoolean("enabled", true));
            params.put("name", jsonObject.optString("name", ""));
            params.put("sharable", jsonObject.optBoolean("sharable", true));
            params.put("show_msg", jsonObject.optString("show_msg", ""));
            params.put("show_status", jsonObject.optString("show_status", ""));
            params.put("user_nickname", jsonObject.optString("user_nickname", ""));
            params.put("model_version", jsonObject.optString("model_version", ""));
            // optString without a fallback yields an empty string when "bot" is absent, not null.
            params.put("key", jsonObject.optString("bot"));
            final Activity activity = getActivity();
            // The launch is skipped when the fragment has no activity or the activity is
            // finishing. It is posted to the UI thread because this method may run off it.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(activity, ChatPagerActivity.class);
                        i.putExtra("bot_key", "history_record_to_bot_details");
                        i.putExtra("bot_data", params.toString());
                        getChatPageLauncher(HomeFragment.this).launch(i);
                    }
                });
            }

        } catch (JSONException e) {
            Logger2.d("HomeFragment ", " faile to parse open new chat page");
        }
    }

    public final void onBoxIconClick() {
        // The click is reported before the login check, so it is counted even when the user is
        // redirected to login.
        Map<String, String> eventData = new HashMap<>();
        eventData.put("ct", "box_icon");
        eventData.put("pdt", pdt);
        eventData.put("asid", assistantId);
        Analytics.getInstance().trackClickWithParams("chat", eventData);
        // When not logged in, the server is asked whether chat chances remain. Only an explicit
        // has_chance == false sends the user to login.
        if (!AppConfig.getInstance().isLoggedIn()) {
            // 未登录时先向服务端确认是否还有对话机会
            AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                @Override
                public void failed(int code, String message) {
                    // A failed status request does not block the user; chat opens as if a chance
                    // remained.
                    HomeFragment.proceedToChat(HomeFragment.this);
                }

                @Override
                public void success(LoginData data) {
                    if (!data.has_chance) {
                        LoginActivity.gotoLoginActivity(HomeFragment.this.getActivity());
                    } else {
                        HomeFragment.proceedToChat(HomeFragment.this);
                    }
                }
            });
        } else {
            openChat();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Wall-clock time in milliseconds at which the fragment was attached.
        attachTime = System.currentTimeMillis();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_send_btn) {
            onMemoryCloseDialog();
            String text = inputEditText.getText().toString();
            Analytics.getInstance().trackClick("shuru", "keyboard_send");
            search(text);
        } else if (v.getId() == R.id.ll_back_btn) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("ct", "backto_homepage");
            eventData.put("pds", pageId);
            Analytics.getInstance().trackClickWithParams("detail", eventData);
            bottomRelativeLayout.setVisibility(View.GONE);
            hasWelcomeData = false;
            EventBus.getDefault().post(new TreeItem("goto_community_pager"));
            resetChatPage("", false);
            inputEditText.clearFocus();
            hideSelectPhotoAnimated();
            if (getActivity() instanceof HomePagerActivity) {
                dispatchWebEvent("backHomeAndClearHistory", "");
                // Web history is cleared and home state reset only when hosted in
                // HomePagerActivity.
                resetHomeState();
            }
        } else if (v.getId() == R.id.iv_del) {
            if (fileUploadManager != null) {
                fileUploadManager.cancelAll();
            }
            // 清空图片
            imageUrl = null;
            inputEditText.setText("");
            setInputViewsVisibility(View.GONE, 241);
        } else if (v.getId() == R.id.et_search) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.findFocus();
        } else if (v.getId() == R.id.iv_unfold) {
            // Opening the full-screen editor is refused while isCopyToEditBlocked is set.
            if (isCopyToEditBlocked) {
                ToastUtils.showToastOnMain(getActivity(), "输入优化中，请稍等～");
                return;
            }
            Analytics.getInstance().trackClick("shuru", "word_edit");
            Intent intent = new Intent(getActivity(), InputPromptActivity.class);
            intent.putExtra("input_prompt_content", inputEditText.getText().toString());
            // The caret position travels with the text so the editor can place the cursor at the
            // same offset.
            intent.putExtra("input_prompt_selection", inputEditText.getSelectionEnd());
            ActivityOptionsCompat transition = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_in_up, R.anim.slide_out_down);
            inputPromptLauncher.launch(intent, transition);
        } else if (v.getId() == R.id.iv_voice) {
            onMemoryCloseDialog();
            AppUtils.vibrate(AppContext.getInstance().getContext());
            // Switching input mode is refused while a file upload is in progress.
            if (isFileUploading2) {
                ToastUtils.showToastOnMain(getActivity(), "文件上传中，请稍等～");
                return;
            }
            enterEditMode();
            refreshRecommendVisibility();
            initKnowledgeSearch();
            EventBus.getDefault().post(new TreeItem("change_input_tab"));
        } else if (v.getId() == R.id.iv_text) {
            onMemoryCloseDialog();
            AppUtils.vibrate(AppContext.getInstance().getContext());
            resetInputState2();
            refreshRecommendVisibility();
            EventBus.getDefault().post(new TreeItem("change_input_tab"));
        } else if (v.getId() == R.id.iv_select_photo) {
            onMemoryCloseDialog();
            // Attachments are refused only when deep thinking is enabled and the page is in
            // thinking mode.
            if (AppConfig.getInstance().isDeepThinkOn() && isThinkingMode()) {
                ToastUtils.showToastAsync("沉思模式不支持上传附件");
                return;
            }
            AppUtils.vibrate(AppContext.getInstance().getContext());
            toggleSelectPhoto();
        } else if (v.getId() == R.id.iv_voice_call) {
            Analytics.getInstance().trackClick("detail", "voice_call_click");
            if (popupWindow2 != null && popupWindow2.isShowing()) {
                isLoaded = true;
            }
            if (isShareable()) {
                // An active stream is stopped before the voice call is toggled, so the two do not
                // run at once.
                if (!chatDataUtil.isStreamIdle()) {
                    chatDataUtil.stopStreaming();
                }
                toggleVoiceCall(false);
            } else {
                AppUtils.vibrate(AppContext.getInstance().getContext());
                requestVoiceCall();
            }
        } else if (v.getId() == R.id.tv_share_cancle) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("ct", "share_cancel");
            eventData.put("pds", "index_glm4");
            Analytics.getInstance().trackClickWithParams("chat", eventData);
            dispatchWebEvent("cancelAppShare", "cancelAppShare");
            EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
            // The Handler is bound to the current thread's looper, the UI thread for a click.
            // reloadHome runs 200 ms after the cancel events above have been sent.
            new android.os.Handler().postDelayed(this::reloadHome, 200);
        }
    }

    /**
     * Send-button rule: it is shown when there is text and chatMode2 is 0. Otherwise it depends on
     * whether an image URL or pending file uploads remain. Must be called after onCreate, since
     * fileUploadManager is used here without a null check.
     */
    public final void updateInputViews() {
        if (inputEditText.getText().length() > 0 && chatMode2 == 0) {
            if (sendButton.getVisibility() == View.GONE) {
                sendButton.setVisibility(View.VISIBLE);
                showScreenshotButton();
            }
            sendLayout.setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);
            voiceIcon.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(imageUrl) && fileUploadManager.isEmpty()) {
                if (sendButton.getVisibility() == View.VISIBLE) {
                    hideScreenshotButton();
                } else {
                    hideSendButton();
                    if (chatMode2 == 0) {
                        voiceIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                if (chatMode2 == 0) {
                    voiceIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        // The suggestion list is only touched when input is neither busy nor long and the bottom
        // view is shown. It is visible only with no image, no pending files and no selected agent.
        if (!isInputBusy && !isInputLong) {
            if (isBottomViewShown()) {
                if (TextUtils.isEmpty(imageUrl) && (fileUploadManager != null && fileUploadManager.isEmpty()) && selectedAgent == null) {
                    suggestionList.setVisibility(View.VISIBLE);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Any call, including one that makes the views visible, cancels all pending file uploads. In
     * image-input mode the web side is also told the input was hidden.
     */
    public void setInputViewsVisibility(int visibility, int height) {
        chatLayout.setVisibility(visibility);
        bottomInputLayout.setVisibility(visibility);
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        if (isImageInputMode()) {
            dispatchWebEvent("inputImageChangeCallback", "hide");
        }
    }


    /**
     * Every ActivityResultLauncher is registered here because AndroidX only allows registration
     * before the fragment is started. Moving any of these calls into a click handler or later
     * lifecycle callback throws IllegalStateException.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed first so that fields such as assistantId are set before any
        // callback below can read them.
        parseArgument();
        photoRequestFragment = PhotoRequestFragment.Companion.findOrAddFragment(this);
        photoRequestFragment.setCallback(new PhotoRequestFragment.Callback() {
            @Override
            public void onUriResult(Uri uri) {
                imageUri = uri;
                // In image-input mode the picked image goes to handleImageInput. Otherwise it is
                // uploaded as a normal attachment. imageUri is recorded either way.
                if (isImageInputMode()) {
                    handleImageInput(HomeFragment.this, uri);
                } else {
                    uploadImage(uri, false);
                }
            }

            @Override
            public String getAgentId() { return assistantId; }

            @Override
            public void onCaptureResult(OnceCaptureOutputData info, String url) {
                try {
                    List<OnceCaptureOutputData> infos = new ArrayList<>();
                    infos.add(info);
                    // The single capture result is wrapped in a one-element list, because the
                    // payload type carries a list of captures.
                    String data = JsonUtils.toJson(new CaptureQuestionOutputData("", true, url, assistantId, infos, "", ""));
                    dispatchWebEvent("searchPhoto", data);
                    // Only the "mainchat_photo" mode is cleared after a capture. Any other mode is
                    // left as it was.
                    if (TextUtils.equals(currentMode, "mainchat_photo")) {
                        currentMode = "";
                    }
                    HomeFragment.resetConnection(HomeFragment.this);
                } catch (Exception e) {
                    Logger2.e("HomeFragment ", "construct search photo failed", e);
                }
            }
        });
        chatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onChatResult(this, result));
        aiEditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onBridgeResult(this, result));
        callHelper = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCallResult(this, result));
        inputPromptLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onInputPromptResult(this, result));
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> dispatchNewsTagsResult(this, result));
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(this, result));
        albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAlbumResult(this, result));
        // By onCreate the fragment is attached, so getActivity() returns the host activity here.
        // updateInputViews relies on this manager being non-null from this point on.
        fileUploadManager = new UploadFileManager(getActivity());
        uploadFileLauncher = fileUploadManager.registerPicker(this);
        agentFilePicker = new AgentFileUpload(this);
        agentFilePicker.init();
        simpleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSimpleResult(result));
        currentTitle2 = getString(R.string.input_hint_text);

        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(this, result));
        historyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(this, result));
        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFileResult(this, result));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // All adjustments here apply to tablets only; phones go straight to the super call.
        if (DeviceUtils.isPad(getContext())) {
            try {
                if (keyboardLayout != null) {
                    // 重新计算屏幕宽度的80%
                    int screenWidth = ScreenUtils.getScreenWidth(getContext());
                    // 检查是否需要重新应用布局参数
                    ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
                    if (params != null) {
                        // The keyboard layout takes 80% of the current screen width, e.g. 2000 px
                        // becomes 1600 px. Gravity is centred only for FrameLayout or LinearLayout
                        // params; other types keep their gravity.
                        int newWidth = (int) (screenWidth * 0.8);
                        params.width = newWidth;

                        // 确保根据当前的布局参数类型设置居中显示
                        if (params instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                        } else if (params instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                        }

                        keyboardLayout.setLayoutParams(params);
                        Logger2.log("HomeFragment Tablet mode onConfigurationChanged: llRoot width set to 80% of screen: " + newWidth);
                    }
                }
            } catch (Exception e) {
                Logger2.e("HomeFragment ", "Failed to set tablet layout width on configuration changed", e);
            }

            // 确保内容布局也正确适应
            if (contentLayout != null) {
                // updateViews is deferred 300 ms so it runs after the new width above has been
                // requested.
                contentLayout.postDelayed(this::updateViews, 300);
            }

            // 隐藏键盘和弹窗
            hideSelectPhotoAnimated();
            WindowUtils.hideKeyboard(getActivity(), getActivity());
            // Assumes the view has been created; inputEditText is dereferenced without a null
            // check.
            inputEditText.clearFocus();
            PopupManager.dismissAll();
        }
        // The base class handles the configuration change after the tablet adjustments are
        // applied.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(
            @NonNull
            LayoutInflater layoutInflater, @Nullable
    ViewGroup viewGroup, @Nullable
    Bundle savedInstanceState) {

        Log.d(DETAIL_FRAMGENT_TAG,"聊天页面onCreateView: ");
        Analytics.getInstance().trackPf("home","onCreateView");
        Bundle arguments = getArguments();
        String detailUrl = ApiUrls.getDetailUrl();

		if (arguments != null) {

            modelName = arguments.getString("model_version","GLM-4");
            // chatId and assistantId both read the "model_id" argument but with different
            // defaults. chatId falls back to "alltools" and assistantId to an empty string.
            // Without arguments, neither is assigned here, and detailUrl keeps
            // ApiUrls.getDetailUrl() instead of getRequestUrl().
            chatId = arguments.getString("model_id","alltools");
            assistantId = arguments.getString("model_id","");
            chatTitle2 = arguments.getString("conversation_id","");
            sourceParams = arguments.getString("sourceParams","");
            detailUrl = this.getRequestUrl();
		}



        // The time the view was created is kept for later duration measurements.
        this.attachTime = System.currentTimeMillis();
        rootView = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        webView = (AMWebview) rootView.findViewById(R.id.wv_main_amwebview);
        webView.setFragmenManager(getParentFragmentManager());
        webView.setWebTypeName("chat");
        initWebViewListeners();

        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        titleFrameLayout = (FrameLayout) rootView.findViewById(R.id.fl_title);
        bottomOpArea = (VisibilityAwareLinearLayout) rootView.findViewById(R.id.layout_bottom_op_area);
        viewTopShadow = rootView.findViewById(R.id.viewTopShadow);

        resultView = rootView.findViewById(R.id.view_title);
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title area asks the web page to remove its status bar mask.
                dispatchWebEvent("removeStatusBarMask", "");
            }
        });
        int ttsType0 = AppConfig.getInstance().getTtsType(AppContext.getInstance().getContext());
        // For assistants that use a fixed TTS type, the stored setting is ignored. The type
        // becomes 2 when the TTS switch is on and 3 when it is off; every other assistant uses the
        // configured value.
        int ttsType = ModelIdMatcher.isCabiModel(assistantId) ? (AppConfig.getInstance().isTtsSwitchOn() ? 2 : 3) : ttsType0;

        // Parameters are passed after "#", and every pair ends with "&", so the URL always ends in
        // "&". For example, detailUrl + "#botFrom=a&pds=b&ttsType=2&". A null botFrom or agentCode
        // is written as the text "null" through string concatenation.
        String jsbridgeURL = detailUrl + "#botFrom=" + botFrom + "&pds=" + agentCode + "&ttsType="+ ttsType + "&";
        if (!TextUtils.isEmpty(contentName)) {
            jsbridgeURL += "ctnm=" + contentName + "&";
        }
        if (!TextUtils.isEmpty(extraParams)) {
            jsbridgeURL += "extraParams=" + extraParams + "&";
        }

        // Chat type 5 marks the page as a voice chat for the web side.
        if (chatType == 5) {
            jsbridgeURL += "lljChatType=voice&";
        }

        if (!TextUtils.isEmpty(sourceParams)) {
            jsbridgeURL += "sourceParams=" + sourceParams + "&";
        }

        Logger2.info(DETAIL_FRAMGENT_TAG, "currentUL: " + jsbridgeURL + ", \nmodelVersion:" + modelName);
        registerTtsListener();
        this.initLayoutState();

        // A shareable page never loads the chat URL; the WebView stays hidden and the share views
        // are set up instead.
        if (this.isShareable()) {
            this.initShareViews();
            this.initShareLayout();
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(jsbridgeURL);
        }

        this.initUploadFileView();

        inputBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputbar);
        sendButton = (ImageView) rootView.findViewById(R.id.tv_send_btn);
        sendButton.setOnClickListener(this);
        sendLayout = (LinearLayout) rootView.findViewById(R.id.rl_send);
        selectPhotoIcon = (ImageView) rootView.findViewById(R.id.iv_select_photo);
        selectPhotoIcon.setOnClickListener(this);
        selectPhotoIcon.setVisibility(View.GONE);
        gradeSelectLayout = (LinearLayout) rootView.findViewById(R.id.ll_grade_select);
        promptTitleView = (TextView) rootView.findViewById(R.id.tv_title_hai_pai_jie_ti);
        deleteIcon = (ImageView)rootView.findViewById(R.id.iv_del);
        deleteIcon.setOnClickListener(this);
        moreLayout = rootView.findViewById(R.id.layout_more);

        ViewExtensionsKt.expandTouchArea(moreLayout, 14f, 14f, 6f, 14f);

        this.bottomPanelView = rootView.findViewById(R.id.ll_tts_voice_type);
        this.myWorkLayout = rootView.findViewById(R.id.ll_my_work);
        this.ttsVoiceTypeIcon = (ImageView) rootView.findViewById(R.id.iv_tts_voice_type);

        rootView.findViewById(R.id.ll_ttsbtn).setOnClickListener(this);
        this.ttsButtonLayout = (LinearLayout)rootView.findViewById(R.id.ll_ttsbtn) ;
        ttsLayout = (LinearLayout) rootView.findViewById(R.id.ll_ttsbtn);
        lottieView = (LottieAnimationView) rootView.findViewById(R.id.iv_tts);

        backButtonLayout = (LinearLayout) rootView.findViewById(R.id.ll_back_btn);
        backButtonLayout.setOnClickListener(this);
        inputBackgroundIcon = (ImageView) rootView.findViewById(R.id.iv_input_layout);
        inputBackgroundIcon.setImageResource(R.drawable.icon_input_bg_new);

        inputEditText = (PromptSlotEditText) rootView.findViewById(R.id.et_search);
        secondInputEditText = (PromptSlotEditText) rootView.findViewById(R.id.etInput);
        actionText2 = (TextView) rootView.findViewById(R.id.et_search_hint);
        actionText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppConfig.getInstance().isLoggedIn()) {
                    AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                        @Override
                        public void success(LoginData response) {
                            if (!response.has_chance) {
                                LoginActivity.gotoLoginActivity(HomeFragment.this.getActivity());
                            } else {
                                HomeFragment.handleSearchHintClick(HomeFragment.this);
                            }
                        }

                        @Override
                        public void failed(int code, String message) {
                            // A failed chat-status request still lets the click through, just like
                            // a logged-in user. Only a successful answer without has_chance sends
                            // the user to login.
                            HomeFragment.handleSearchHintClick(HomeFragment.this);
                        }
                    });
                } else {
                    HomeFragment.handleSearchHintClick(HomeFragment.this);
                }
            }

        });

        inputEditText.setOnFocusChangeListener(this);
        secondInputEditText.setOnFocusChangeListener(this);
        // Phones in landscape get a fixed-width input bar of landscapeInputWidthDp. Tablets keep
        // their own sizing, which is applied to keyboardLayout below.
        if(!DeviceUtils.isPad(getActivity())&&ScreenUtils.isLandscape(getActivity())){

            LinearLayout newLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputbat_sublayout);

            ScreenUtils.setViewWidth(getActivity(), newLayout, ScreenUtils.dp2px(rootView.getContext(), ScreenUtils.PHONE_CHAT_MAX_WIDTH),true);
            Logger2.info("HomeFragment Landscape input width: " + newLayout.getWidth());
        }

        layoutRoot = (RelativeLayout) rootView.findViewById(R.id.layout_voice_text);
        voiceTextView = (TextView) rootView.findViewById(R.id.tv_voice_text);
        unfoldIcon = (ImageView) rootView.findViewById(R.id.iv_unfold);
        unfoldIcon.setOnClickListener(this);
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
        textIcon = (ImageView) rootView.findViewById(R.id.iv_text);

        initChatModeViews();

        if(!DeviceUtils.isPad(getActivity())&&ScreenUtils.isLandscape(getActivity())){
            ScreenUtils.setViewWidth(getActivity(), fileOperateLayout, ScreenUtils.dp2px(rootView.getContext(), ScreenUtils.PHONE_CHAT_MAX_WIDTH),true);
            Logger2.info("HomeFragment Landscape photo width: " + fileOperateLayout.getWidth());
        }
        voiceIcon.setOnClickListener(this);
        textIcon.setOnClickListener(this);

        keyboardLayout = (KeyboardLayout) rootView.findViewById(R.id.ll_homeframent);
        
        if (DeviceUtils.isPad(getContext())) {
            try {
                if (keyboardLayout != null) {
                    int widthToSet ;
                    widthToSet = ScreenUtils.getScreenWidth(getContext());
                    ViewGroup.LayoutParams layoutParams = keyboardLayout.getLayoutParams();
                    // On tablets the root keyboard layout is set to 80% of the screen width, for
                    // example 1600px becomes 1280px. Gravity is only set for FrameLayout or
                    // LinearLayout params; any other parent type gets the width alone. An
                    // exception here is logged and the layout keeps its inflated size.
                    if (layoutParams != null) {
                        // 设置为屏幕宽度的80%
                        layoutParams.width = (int) (widthToSet * 0.8);
                        // 设置居中对齐
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                        }
                        
                        keyboardLayout.setLayoutParams(layoutParams);
                        Logger2.info("HomeFragment Tablet mode: llRoot width set to 80% of screen: " + layoutParams.width);
                    }
                }
            } catch (Exception e) {
                Logger2.error("HomeFragment ", "Failed to set tablet layout width", e);
            }
        }
        bigPhotoView = (ImageView) rootView.findViewById(R.id.img_big_photo);
        headerText = (TextView) rootView.findViewById(R.id.tv_title);
        forumArrowView = (TextView) rootView.findViewById(R.id.tv_forum_arrow);
        layoutKnowledgeHint = rootView.findViewById(R.id.layout_knowledge_hint);
        titleText = (TextView) rootView.findViewById(R.id.tv_sub_title);
        this.loadingTextView = (TextView) rootView.findViewById(R.id.share_title);
        this.setupInputListeners();
        shareCancelView = (TextView) rootView.findViewById(R.id.tv_share_cancle);
        newsSubscribeView = (TextView) rootView.findViewById(R.id.tv_news_subscribe);
        newsSubscribeView.setOnClickListener(new ThrottledClickListener(new ThrottledClickListener.ClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("detail","news_mysubscribe");
                // Both the subscribe button and the floating tag card open news tags with the same
                // arguments; only the reported click name differs.
                loadNewsTags(true, true );
            }
        }));
        shareCancelView.setOnClickListener(this);

        // The handler runs on the main looper. delayedRunnable only shows the "still generating"
        // toast when it is posted.
        handler = new Handler(Looper.getMainLooper());
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // 执行延迟后的操作
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "正在生成中，请稍后重试");
            }
        };

        // A recreated WebView starts without the current input state, so it is pushed to it again.
        webView.setOnWebViewReCreateListener(() -> refreshInputState());

        // fileOperateLayout is dereferenced here and at the landscape width step above, so it must
        // already be set by then. Measuring with UNSPECIFIED gives its natural height before any
        // layout pass, and that height is cached in photoMeasuredHeight.
        this.fileOperateLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.photoMeasuredHeight = this.fileOperateLayout.getMeasuredHeight();
        cardLayout = (LinearLayout)rootView.findViewById(R.id.btn_float_news_tags);
        cardLayout.setOnClickListener(new ThrottledClickListener(new ThrottledClickListener.ClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("detail","news_subscribe");
                loadNewsTags(true, true);
            }
        }));
        blurView = rootView.findViewById(R.id.ll_blurview);
        blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a popup present, a tap only clears the popup reference and leaves the blur
                // visible. A later tap with no popup hides the blur and drops input focus.
                if(HomeFragment.getPopupWindow(HomeFragment.this)==null){
                    blurView.setVisibility(View.GONE);
                    inputEditText.clearFocus();
                }else {
                    HomeFragment.setPopupWindow(HomeFragment.this, null);
                }

            }
        });

        hideImproveLayout(rootView);

        initTitleBar();

        inputPanel = (LinearLayout) rootView.findViewById(R.id.rl_img_upload);
        bottomInputLayout = (LinearLayout) rootView.findViewById(R.id.rl_file_upload);
        chatLayout = inputPanel;
        starterLayout = (LinearLayout) rootView.findViewById(R.id.ll_starter);

        imageSceneRecycler = (HorizontalRecyclerView) rootView.findViewById(R.id.rl_image_scenes);
        fileSceneRecycler = (HorizontalRecyclerView) rootView.findViewById(R.id.rl_file_scenes);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_img_upload);
        answerPanel = (RelativeLayout) rootView.findViewById(R.id.rl_img_edit);
        hintText2 = (TextView) rootView.findViewById(R.id.tv_img_edit);
        cloudTagIcon = (ImageView) rootView.findViewById(R.id.iv_img_cloud_tag);
        closeButton.setOnClickListener(view -> onImageEditClick(view));
        closeIcon = (ImageView) rootView.findViewById(R.id.iv_upload_del);
        layoutVoice = (RelativeLayout) rootView.findViewById(R.id.rl_upload_progress);
        uploadErrorLayout = (LinearLayout) rootView.findViewById(R.id.rl_upload_error);
        closeIcon.setOnClickListener(view -> onImageDeleteClick(view));
        uploadErrorLayout.setOnClickListener(view -> retryImage(view));

        agentEntryLayout = (LinearLayout) rootView.findViewById(R.id.ll_prompt_change);

        initAtAgentViews();
        int fontSizeLevel = AppConfig.getInstance().getFontScale(getContext());		setFontSizeLevel(fontSizeLevel);
        this.aiUsageStatementView = rootView.findViewById(R.id.layout_ai_usage_statement);

        // 耗时打点
        if (isShareable() && isDialogIdValid() && MainAppDelegate.appStartTime > 0L) {
            Map<String, String> eventMap = new HashMap<>();
                eventMap.put("md", "start");
                eventMap.put("ct", "na_total_starttime");
                eventMap.put("ctnm", String.valueOf(System.currentTimeMillis() - MainAppDelegate.appStartTime));
                Analytics.getInstance().trackAction("pf", eventMap);
        }

        initBottomTipRecycler();

        this.initSceneRecyclers();
        Log.d(DETAIL_FRAMGENT_TAG,"pds: " + this.agentCode);

        if (this.isBottomDataNeeded()) {
            this.loadBottomData();
        }
        if (this.isAssistantBottomNeeded()) {
            this.loadAssistantBottomData();
        }
        // The screen counts as narrow below 374dp converted to pixels. At density 2.75 the
        // threshold is 1028.5px, so a 1080px-wide screen is not narrow.
        this.isNarrowScreen = ScreenUtils.getScreenWidth(AppContext.getInstance().getContext()) < ScreenUtils.dp2px(AppContext.getInstance().getContext(), 374f);
        this.fileLimitTipView=(TextView)rootView.findViewById(R.id.tv_upload_file_limit_tip);

        this.recyclerFiles=(RecyclerView)rootView.findViewById(R.id.rv_up_file);
        // The upload list is told at bind time whether a prompt text is present.
        this.fileUploadManager.bindRecyclerView(this.recyclerFiles,this.hasPromptText());
        this.fileUploadManager.setListener(new UploadFileManager.UploadListener() {
            @Override
            public void onBusyChanged(boolean bp) {
                Map<String,String> parms=  new HashMap<>();
                parms.put("ct","file_uploaded_pop");
                parms.put("asid",assistantId);
                parms.put("ctvl","文件");
                parms.put("pds","输入框");
                HomeFragment.clearPendingState(HomeFragment.this);
                // A non-empty file list shows the file list and file scenes and marks uploading.
                // An empty list hides both and clears the flag.
                if (bp) {
                    HomeFragment.getRecyclerFiles(HomeFragment.this).setVisibility(View.VISIBLE);
                    HomeFragment.getFileSceneRecycler(HomeFragment.this).setVisibility(View.VISIBLE);
                    HomeFragment.setFileUploading(HomeFragment.this, true);
                } else {
                    HomeFragment.getRecyclerFiles(HomeFragment.this).setVisibility(View.GONE);
                    HomeFragment.getFileSceneRecycler(HomeFragment.this).setVisibility(View.GONE);
                    HomeFragment.setFileUploading(HomeFragment.this, false);
                }
            }

            @Override
            public void onAllFailed() {
                HomeFragment.getFileSceneRecycler(HomeFragment.this).setVisibility(View.GONE);
                // Sending is blocked and the button dimmed to 40% while an upload starts. Nothing
                // shown in this file turns it back on.
                HomeFragment.this.sendButton.setEnabled(false);
                HomeFragment.this.sendButton.setAlpha(0.4f);

            }

            @Override
            public void onUploadComplete(String biType, String acType, long ctVl) {
            }

            @Override
            public void onItemClick(UpFileBean upFileBean) {
                WindowUtils.hideKeyboard(getActivity(),getActivity());
                // Only a file whose uploadState is 100 opens a preview. Tapping any other file
                // just hides the keyboard.
                if(upFileBean!=null&&upFileBean.uploadState==100){
                    FilePreviewData filePreviewData= new FilePreviewData();
                    filePreviewData.url=upFileBean.onlinePath;
                    filePreviewData.fileName=upFileBean.fileName;
                    filePreviewData.fileType=upFileBean.fileType;
                    HomeFragment.showFilePreview(HomeFragment.this, filePreviewData);
                }
            }

            @Override
            public void onProgress(boolean isAllFileUploadDone, double scrollOffset) {
                 HomeFragment.setScrollOffset(HomeFragment.this, scrollOffset);
                 HomeFragment.setHomeVisible(HomeFragment.this, isAllFileUploadDone);
                 // isFileUploading takes the same value as the all-done flag reported by the
                 // upload manager.
                 HomeFragment.setFileUploading(HomeFragment.this, isAllFileUploadDone);
            }

            @Override
            public void onDataChanged() {
                HomeFragment.stopPresenter(HomeFragment.this);
            }
        });

        this.agentFilePicker.setCallback(new AgentFileUpload.Callback() {
            @Override
            public void onUploadFailure(String source,UpFileBean upFileBean,String msg) {
                Logger2.info("---> doItemUploadFailure:" + msg);
                // Only uploads started from "fromTagAgentSelectFile" show the failure toast and
                // close the loading dialog. Failures from other sources are only logged.
                if(TextUtils.equals(source, "fromTagAgentSelectFile")){
                    ToastUtils.showToastAsync("文件上传失败，请稍后重试");
                    LoadingDialogManager.getInstance().dismiss();
                }
            }

            @Override
            public void onUploadSuccess(String source,UpFileBean upFileBean) {
                Logger2.info("---> doItemUploadSuccess:" + upFileBean.toString());
                if(TextUtils.equals(source, "fromTagAgentSelectFile")){
                    try {
                        // The uploaded file's name, size, type, online path and content length are
                        // handed to the web page as a JSON string through the "selectFileResult"
                        // event.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fileName", upFileBean.fileName);
                        jsonObject.put("fileSize", upFileBean.fileSize);
                        jsonObject.put("fileType", upFileBean.fileType);
                        jsonObject.put("fileUrl", upFileBean.onlinePath);
                        jsonObject.put("contentLength", upFileBean.contentLength);
                        dispatchWebEvent("selectFileResult", jsonObject.toString());
                    } catch (Exception e) {
                        Logger2.warn("---> doItemUploadSuccess() Exception:" + e.getMessage());
                    }
                    // The dismiss sits after the catch, so the loading dialog closes even if
                    // building the JSON result throws.
                    LoadingDialogManager.getInstance().dismiss();
                }
            }

            @Override
            public void onStartUpload(String source, List bq) {
                Logger2.info("---> doStartUpLoadFile");
                if(TextUtils.equals(source, "fromTagAgentSelectFile")){
                    // This needs the fragment to still be attached. getActivity() returning null
                    // here would throw.
                    LoadingDialogManager.getInstance().showWithMessage(HomeFragment.this.getActivity().getFragmentManager(), "正在上传中");
                }
            }
        });
        this.finishViewSetup();

        // Only legacy-model assistants listen for the timbre-change broadcast. Any other assistant
        // never registers networkReceiver, and onDestroyView skips unregistering it by the same
        // test.
        if (ModelIdMatcher.isLegacyModel(assistantId)) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(audioReceiver, new IntentFilter("com.torrator.qingyan.call.ACTION_TIMBRE_CHANGE"));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The inner WebView is destroyed before super.onDestroy(). The TTS player is released only
        // if one was created.
        webView.getWebView().destroy();

        if (this.ttsPlayer != null) {
            this.ttsPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImproveSearchUtils.dispose();
        // The JS bridge listener is dropped and any pending recommendation call is cancelled, so
        // no callback reaches this fragment after its view is gone.
        this.jsBridgeReadyListener = null;
        if (this.chatDataUtil != null) {
            Call call = this.chatDataUtil.recommendCall;
            if (call != null) {
                call.cancel();
            }
        }
        // The receiver is unregistered under the same legacy-model check used when registering it
        // in onCreateView. The two calls only pair up if assistantId does not change between view
        // creation and view destruction.
        if (ModelIdMatcher.isLegacyModel(assistantId)) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(audioReceiver);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Logger2.info(DETAIL_FRAMGENT_TAG + "InputEdit FocusChange: " + hasFocus);
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            onMemoryCloseDialog();
            if (aiUsageStatementView != null) {
                aiUsageStatementView.setVisibility(View.GONE);
            }
        } else {
            if (imm != null) {
                Logger2.info(DETAIL_FRAMGENT_TAG + "InputEdit FocusChange, hide keyboard ");
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                clearInputText("");
            }
        }
    }

    /**
     * Ignores events with an empty type and events that arrive while the fragment has no view,
     * since every branch below touches views or the web page.
     */
    public void onHistoryEvent(HistoryEvent globalHistoryEvent) {
        final String event = globalHistoryEvent.getAction();
        if (TextUtils.isEmpty(event)) {
            return ;
        }
        if(getView() == null){
            return;
        }
        //接收到删除会话广播
        if (event.equals("session_delete")) {
            final String sessionId = globalHistoryEvent.getHistoryConfig();
            if (!TextUtils.isEmpty(sessionId)){
                dispatchWebEvent("delSession",sessionId);
            }
        } else if (event.equals("session_open")) {
            //从history页面打开开启会话
            loadWebPage();
            //开启了会话界面
            isSessionOpen = true;
            aiType = 0;
            // 点击历史界面，直接打开会话
            final String sessionId = globalHistoryEvent.getHistoryConfig();
            // The field is set before the steps below, so anything they read sees the opened
            // session's id rather than the previous one.
            this.sessionId = sessionId;
            enterShareMode();
            bigPhotoView.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
            updateTtsData(ttsData);
            setInputHint(getSessionTitle());
            if (!TextUtils.isEmpty(sessionId)) {
                Log.d("HomeFragment ", "onHandleGlobalHistoryEntry: 2");
                // With org.json, putting a null value removes the key, so "log_id" is left out
                // while logId is null.
                final JSONObject params = new JSONObject();
                try {
                    params.put("id", sessionId);
                    params.put("isUnRead", hasUnreadSubscription);
                    params.put("log_id", logId);
                } catch (JSONException exception) {
                }

                dispatchWebEvent("getDetailById", params.toString());
            }
            // 重置内存数据
            resetChatState();
            // The native chat list shows the opened conversation, as the web page does on getDetailById.
            if (chatDataUtil != null && !TextUtils.isEmpty(sessionId)) {
                chatDataUtil.loadHistory(getAssistantId(), sessionId);
            }
        } else if (event.equals("session_new")) {
            // Drops the saved continuous-creation request so a new session never retries a call
            // from the old one.
            backupRequestParam = null;
            clearSessionState();
            // Focus is cleared and requested again, and the keyboard is hidden 200 ms later, so
            // the input ends up focused without the keyboard showing.
            if (chatMode2 == 0) {
                setInputFocusable(true);
                inputEditText.clearFocus();
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();
                inputEditText.postDelayed(this::hideKeyboard, 200L);
            }
        }
    }

    public void onMoonEvent(DataEvent moonEvent) {
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVideoEvent(OpenVideoEvent openVideoEvent) {
        String action = openVideoEvent.getName();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Runs before the action is checked, so every event with a non-empty action is handled
        // here only once.
        EventBus.getDefault().removeStickyEvent(openVideoEvent);
        if (action.equals("open_vip_sucess")) {
            String vipType = openVideoEvent.getSource();
            onOpenVipSuccess(vipType);
            // Each VIP type sends a different result to the web page: "qingying" gets a JSON body
            // with status "1", the default branch gets an empty string, and "4o" gets nothing.
            if (TextUtils.equals(vipType, "qingying")) {
                JSONObject params = new JSONObject();
                try {
                    params.put("goods", "qingying");
                    params.put("status", "1");
                } catch (Exception exception) {
                }
                dispatchWebEvent("payResultStatus", params.toString());
            } else if (TextUtils.equals(vipType, "4o")) {
                Analytics.getInstance().trackPf("VIP", "vip_4o_final_pay");
                // Returning here also skips removing the open-VIP prompts below.
                if (callIcon == null) {
                    return;
                }
                DialogFragment feedbackDialog = voiceCallFeedbackDialog;
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                }
                // The mode is set before startCall so the call starts as video.
                callMode = CallMode.Video;
                startCall(false);
            } else {
                AppConfig.getInstance().vipOpened = true;
                dispatchWebEvent("payResultStatus", "");
                PreviewDialogFragment previewDialog = BigImagePreview.getPreviewDialog(getActivity(), false);
                if (previewDialog != null) {
                    previewDialog.hideBuyVipIcon();
                }
            }
            // Runs for every VIP type that reaches this point. The list is always redrawn, even if
            // no prompt was removed.
            ChatAdapter adapter = chatAdapter2;
            if (adapter != null) {
                // 开通会员后移除列表中的开通会员提示
                Iterator iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() instanceof ChatOpenVipData) {
                        iterator.remove();
                    }
                }
                chatAdapter2.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        Logger2.info("tester2024" + this + " , onPause called.");
        dispatchWebEvent("visibilityState", "hidden");
        // Only on Huawei devices, and only when the lookup on the input returns something.
        if (DeviceUtils.isHuawei() && ViewCompat.getWindowInsetsController(inputEditText) != null) {
            ViewCompat.getWindowInsetsController(inputEditText).hide(WindowInsetsCompat.Type.ime());
        }

        // Undoes the listener added in onResume, so keyboard layout callbacks stop while the page
        // is hidden.
        removeGlobalLayoutListener();
        stopAllPlayback();

        if (audioPlayer != null) {
            audioPlayer.unregisterObserver();
        }
        // The parent onPause runs last, after the page has been told it is hidden and playback has
        // stopped.
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // These are separate ifs, but because the codes differ, at most one dialog is shown per
        // call.
        if (requestCode == SPEECH_INPUT_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).build().reset().setTitle("麦克风权限未开启")
                    .setMessage("请授权麦克风权限，以便使用语音功能").setNegativeButton("取消", R.color.phone_code_resend, this::onSendClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onOpenAppsClick).show();
        }
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).build().reset().setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便拍照上传").setNegativeButton("取消", R.color.phone_code_resend, this::onCloseClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onCameraSettingsClick).show();

        }
        if (requestCode == CAMERA_VIDEO_PERMISSION_CODE) {
            new CustomDialog(getActivity()).build().reset().setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便使用" + featureName + "功能").setNegativeButton("取消", R.color.phone_code_resend, this::onVideoCameraCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeFragment.beforeOpenSettings(HomeFragment.this);
                            ActionSheet mActionSheet = new ActionSheet(HomeFragment.this.getActivity());
                            mActionSheet.openAppSettings();
                        }
                    }).show();
        }
        if (requestCode == OPEN_IMAGE_ALBUM_CODE) {
            Logger2.debug("---> mCustomerDialog OPEN_IMAGE_ALBUM");
            new CustomDialog(getActivity()).build().reset().setTitle("相册权限未开启")
                    .setMessage("请授权相册权限，以便上传图片").setNegativeButton("取消", R.color.phone_code_resend, this::onAlbumCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onAlbumSettingsClick).show();
        }
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).build().reset().setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将视频保存至相册").setNegativeButton("取消", R.color.phone_code_resend, this::onStorageCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onStorageSettingsClick).show();
        }
        if (requestCode == PHOTOS_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).build().reset().setTitle("开启照片访问权限")
                    .setMessage("开启后，您可快捷分享截屏").setNegativeButton("取消", R.color.phone_code_resend, this::onPhotoCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onPhotoSettingsClick).show();
        }
        if (requestCode == SAVE_PHOTO_CODE) {
            new CustomDialog(getActivity()).build().reset().setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将图片保存至相册").setNegativeButton("取消", R.color.phone_code_resend, this::onSaveCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onSaveSettingsClick).show();
        }
        // A location denial is reported and counted every time, then the dialog is shown. For
        // example, a stored count of 2 becomes 3.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            //上报定位异常。
            final Map<String, String> details = new HashMap<>();
            details.put("ct", "location_auth");
            details.put("ctid", "no");
            // 行为日志上传
            Analytics.getInstance().trackClickWithParams("initpage", details);
            getLocationFailed();
            Analytics.getInstance().trackError("location", "getlocation_deny");
            int denyTime = AppConfig.getInstance().getLocationDenyCount()+1;
            AppConfig.getInstance().setLocationDenyCount(denyTime);
            new CustomDialog(getActivity()).build().reset().setTitle("开启定位权限").setMessage("该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务")
                    .setNegativeButton("关闭", R.color.phone_code_resend, this::onLocationCancelClick)
                    .setPositiveButton("去设置", R.color.phone_code_resend, this::onLocationSettingsClick).show();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        updatePermissionState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // The parent onResume runs first, and the page is told it is visible before the listener
        // and upload state are set again.
        super.onResume();
        dispatchWebEvent("visibilityState", "visible");

        Logger2.info("tester2024" + this + " , onResume called.");

        addLayoutListener();

        Logger2.info("--->上传文件管理器 home assistant_id =" + assistantId + ",  getAgentId()=" + getAssistantId());

        // Both upload objects get the assistantId field, not getAssistantId(). The log line above
        // prints both values so a mismatch can be seen.
        fileUploadManager.setAssistantId(assistantId);

        agentFilePicker.setAssistantId(assistantId);
        refreshOnResume();
    }

    /**
     * 检验定位权限
     */
    @AfterPermissionGranted(1005)
    @SuppressLint("MissingPermission")
    public void onSuccessLocation() {
        // 已经获取到权限
        hasLocationPermission = true;
        getLocation();
    }

    public String getSessionTitle(){
        return defaultTitle;
    }

    public final void startVoiceInput() {
        // The flags are set and playback is stopped before the event is posted, so handlers of the
        // event see voice input as open and not stopped.
        AppConfig.getInstance().voiceInputOpened = true;
        AppConfig.getInstance().voiceInputStopped = false;
        ttsPlayer.stop();
        exitVoiceInput();
        EventBus.getDefault().post(new VoiceEvent("open_start_voice_input_view", botType));
    }

    /**
     * 重置聊天界面至 Welcome 界面
     */
    public final void showWelcomeState() {
        // A custom chat page title keeps its own hint. Only a page without one gets the default
        // hint.
        if (TextUtils.isEmpty(chatPageTitle)) {
            setInputHint("输入你的问题或需求");
        }
        bottomInputLayout.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.GONE);
        hideSelectPhotoAnimated();
        suggestionList.setVisibility(View.GONE);
        // 重置底层发送按钮
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.4f);
        sendButton.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.VISIBLE);
        recyclerFiles.setVisibility(View.VISIBLE);
        // The file scene list is hidden when chatAdapter has no items. Otherwise its state follows
        // the input focus flag.
        if (chatAdapter.getItemCount() == 0) {
            fileSceneRecycler.setVisibility(View.GONE);
        } else {
            updateFileUploadState(isInputFocused2);
        }
        updateLayoutState();

    }

    // 解析入参
    public final void parseArgument () {
        final Bundle bundle = getArguments();
        // Without arguments, every field below keeps its previous value.
        if (bundle == null) {
            return;
        }
        // These two have no default, so they are null when the key is missing. The keys read after
        // them fall back to "" or 0.
        botFrom2 = bundle.getString("model_bot_from");
        agentCode = bundle.getString("model_pds");
        fromChatPage = bundle.getBoolean("from_chat_page", false);
        contentName = bundle.getString("ctnm","");

        extraParams = bundle.getString("extraParams","");

        chatType = bundle.getInt("lljChatType",0);
        backgroundUrl = bundle.getString("background","");
        //解析tts参数
        ttsConfig = (AssistantTTSConfig) bundle.getParcelable("tts_config");
    }

    /**
     * 根据新旧文字和插入模式，生成合并后的字符串。
     *
     * @param oldText 旧字符串
     * @param newText 新字符串
     * @param mode    插入模式
     * @return 合并后的字符串
     */
    public final String mergeText(String oldText, String newText, String mode) {
        // oldText must not be null in "append" mode. In any other mode oldText is ignored and
        // newText is returned alone.
        StringBuilder mergedText = new StringBuilder();

        if ("append".equals(mode)) {
            // The leading comma is dropped only when there is no old text. For example, "" with
            // ",abc" gives "abc", while "x" with ",abc" gives "x,abc".
            boolean appendEmptyLine = oldText.isEmpty() && newText != null && !newText.isEmpty() && newText.charAt(0) == ',';

            if (appendEmptyLine) {
                newText = newText.substring(1);
            }
            mergedText.append(oldText).append(newText);
        } else {
            mergedText.append(newText);
        }

        return mergedText.toString();
    }

    /**
     * 切换语音输入模式或文本输入模式。
     *
     * @param enable 是否启用语音输入模式
     */
    public final void setVoiceInputMode(boolean enable) {
        if (enable) {
            // 启用语音输入模式
            if (actionBarLayout.getVisibility() == View.VISIBLE) {
                clearIcon.performClick();
            }
            // The keyboard flag is turned off before voice mode is turned on.
            AppConfig.getInstance().setShowKeyboard(false);
            AppConfig.getInstance().setVoiceMode(true);
        } else {
            // 禁用语音输入模式
            AppConfig.getInstance().setVoiceMode(false);
        }
    }

    public void setInputEnabled(boolean enabled) {
        isInputEnabled = enabled;
    }

    /**
     * 服务于键盘弹起的监听
     */
    public final void addLayoutListener() {
        // The listener is added only while the field is null, so each call registers at most one
        // listener until the field is reset.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    HomeFragment.onKeyboardLayoutChanged(HomeFragment.this);
                }

            };
            inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public boolean isChatPagerActivity() {
        return getActivity() != null && getActivity() instanceof ChatPagerActivity;
    }

    /**
     * 打开大图预览
     */
    public final void previewImage(String imageUrl) {
        // The click is tracked even when there is no activity and no preview opens.
        Analytics.getInstance().trackClick("chatbox", "img_click");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        BigImagePreview preview = BigImagePreviewUtil.INSTANCE.createPhotoPreview(activity, imageUrl, new ImageActionListener() {
            @Override
            public void onBuyVipClick() {
                Intent intent = new Intent(HomeFragment.this.getActivity(), ActivateMemberActivity.class);
                intent.putExtra("from", "bigImage");
                intent.putExtra("param_pay_source", "vip_app_image_big_picture");
                HomeFragment.this.startActivity(intent);
            }

            @Override
            public void onClickAIEdit(String imageUri) {
                Intent intent = new Intent(HomeFragment.this.getContext(), AIEditActivity.class);
                intent.putExtra("image_uri", imageUri);
                intent.putExtra("from_ai_image", HomeFragment.this.isFromAiImage());
                // The launcher is obtained through the fragment on each click.
                HomeFragment.getAiEditLauncher(HomeFragment.this).launch(intent);
            }

            @Override
            public void onClickGenerateVideo(String imageUri, String extra) {
                Context context = HomeFragment.this.getContext();
                if (context != null) {
                    BigImagePreviewUtil.INSTANCE.openDrawChat(imageUri, extra, context);
                }
            }

            @Override
            public void onDismiss() {
                Map<String, String> details = new HashMap<>();
                details.put("ct", "preview_image_close");
                Analytics.getInstance().trackClickWithParams("detail", details);
            }

            @Override
            public void onRecreateClick(String prompt) {
                HomeFragment.this.recreateImage(prompt, true);
            }

            @Override
            public void onShareClick(String imageUri) {
                HashMap<String, String> details = new HashMap<>();
                details.put("ct", "share_btn_click");
                details.put("pds", "大图页");
                HomeFragment fragment = HomeFragment.this;
                details.put("asid", fragment.resolveAssistantId(fragment.getCurrentAgentId()));
                Analytics.getInstance().trackClickWithParams("chat", details);
                HomeFragment shareFragment = HomeFragment.this;
                // The assistant id is resolved from the current agent at the moment of the click,
                // not when the preview opened.
                AgentManagerDialogFragment.showShareFragment(shareFragment, shareFragment.resolveAssistantId(shareFragment.getCurrentAgentId()), "16",
                        "大图页", imageUri);
            }
        });
        // Stored even when null, which replaces any previous preview.
        photoPreviewHelper = preview;
        if (preview != null) {
            preview.show(previewAnchorView);
        }
    }

    public void enterEditMode() {
        // The current text is saved before the switch to mode 1, so it is recorded before any
        // change the mode switch makes.
        editingText = inputEditText.getText().toString();
        switchInputMode(1);
    }

    public void resendLastMessage() {
        // Set before sending so the send path can tell this is a regenerate.
        isRegenerate = true;
        sendMessage(lastMessage);
    }

    public boolean isHaiPaiChatPagerActivity() {
        return getActivity() != null && getActivity() instanceof HaiPaiChatPagerActivity;
    }


    public void handlePromptEnterInput(boolean useStreamMode, boolean useEduChat){
        Log.d("HomeFragment ", "promptEnterInput: " + chatMode);

        if (intelligentAgent == null)
            return;

        resetState();
        final String realPrompt = intelligentAgent.getReal_prompt();
        final String sendPrompt = intelligentAgent.getSend_prompt();
        final String sendImgPrompt = intelligentAgent.getQuestion_prompt();
        isNetworkMode = intelligentAgent.is_new();
        imageUrl = intelligentAgent.getSend_imgur();
        currentMode = intelligentAgent.getEdu_source();
        botFrom = intelligentAgent.getJudgement_by_photo_data();
        monitorSource = intelligentAgent.getMonitor_source();

        String topic_page = intelligentAgent.getTopic_page();
        if (!TextUtils.isEmpty(topic_page)) {
            currentChatMode = topic_page;
        }
        if (getActivity() instanceof HaiPaiChatPagerActivity) {
            onHaiPaiEntered();
        }
        isPhotoMode = false;
        eduQuestionId = intelligentAgent.getEdu_question_id();
        eduFromConversationId = intelligentAgent.getEdu_from_conversation_id();
        //pdf文件

        if (!TextUtils.isEmpty(intelligentAgent.getSend_file())) {
            items = JsonUtils.fromJsonList(intelligentAgent.getSend_file(), SearchImg.PdfModel.class);
            Logger2.debug("", "" + items.toString());
        }
        //海派是否隐藏底部输入
        final String hideBottomInput = intelligentAgent.getHai_pai_hide_bottom_input();
        Logger2.debug("", "" + hideBottomInput);
        if (TextUtils.equals(hideBottomInput, "1")) {
            setBottomInputVisible(false);
        }
        if (useStreamMode&&!TextUtils.isEmpty(realPrompt)){
            TreeItem event = new TreeItem("copy_from_h5", realPrompt,1);
            onMoonEvent(event);
        }

        if (useEduChat) {
            if (!TextUtils.isEmpty(sendImgPrompt)) {
                final String jsFuncName = "searchPhoto";
                dispatchWebEvent(jsFuncName, sendImgPrompt);
                if (TextUtils.equals(currentMode, "mainchat_photo")) {
                    currentMode = "";
                }
            } else if (!TextUtils.isEmpty(sendPrompt) || !TextUtils.isEmpty(imageUrl) || items != null || !fileUploadManager.isEmpty()) {
                search(sendPrompt);
                sendQuery("", false);
                setStatusBarHeight(AppConfig.getInstance().getStatusBarHeight(getContext()));
            } else {
                try {
                    if (!TextUtils.isEmpty(extraParams)) {
                        JSONObject jsonObject = new JSONObject(URLDecoder.decode(extraParams, "UTF-8"));
                        if (jsonObject.has("fromAISpecialEffect")) {
                            dispatchWebEvent("searchAiSpecialEffect", extraParams);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // webView加载失败时重新加载
            if (webView.errorState) {
                Analytics.getInstance().trackPf("home", "home_error_reload");
                webView.getWebView().reload();
            }
            final boolean isHtmlImg = !TextUtils.isEmpty(intelligentAgent.getReal_prompt_img());
            final String imgUrl = intelligentAgent.getReal_prompt_img();
            if (isHtmlImg && !TextUtils.isEmpty(imgUrl)) {
                showImagePreview(imgUrl);
            }
        }
    }

    /**
     * 加载本地缓存的欢迎数据
     */
    public final void loadWelcomeData() {
        try {
            Log.d("HomeFragment ", "setWelcomeData: time " + (System.currentTimeMillis() - attachTime));
            String welcomeData = AppConfig.getInstance().getWelcomeJson();
            HomeWelcomeData homeWelcomeData = JsonUtils.fromJson(welcomeData, HomeWelcomeData.class);

            List<ChatData> items = new ArrayList<ChatData>();

            homeWelcomeData.isSplash = true;
            items.add(homeWelcomeData);

            chatAdapter2.setItems(items);
            chatAdapter2.notifyDataSetChanged();
            Log.d("HomeFragment ", "setWelcomeData: time " + (System.currentTimeMillis() - attachTime));

        } catch (Exception e) {
            // If parsing fails, show a fallback welcome message
            AppConfig.getInstance().setWelcomeJson("");
            showFallbackWelcome();
        }

    }


    public void setOnJsBridgeReadyListener(JSBridgeReadyListener jsBridgeReadyListener) {
        this.jsBridgeReadyListener = jsBridgeReadyListener;
        notifyJsBridgeReady();
    }

    public final ChatRequestParam.LocationObject buildLocationObject() {
        ChatRequestParam.LocationObject location = new ChatRequestParam.LocationObject();
        final String[] perm = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        boolean permissionMissing = AppConfig.getInstance().isLocationEnabled() && !EasyPermissions.hasPermissions(getActivity(), perm);
        if (permissionMissing) {
            if (AppConfig.getInstance().getLocationRequestCount() <= 3) {
                if (hasLocationPermission2) {
                    location.setUser_location_status(isInputFocused ? 2 : 1);
                } else {
                    location.setUser_location_status(0);
                }
            } else {
                location.setUser_location_status(1);
            }
        } else {
            location.setUser_location_status(isInputFocused ? 2 : 0);
        }
        if (AppConfig.getInstance().latitude != -1.0 && AppConfig.getInstance().longitude != -1.0) {
            location.setLatitude(AppConfig.getInstance().latitude);
            location.setLongitude(AppConfig.getInstance().longitude);
            location.setIs_set_location(true);
        } else {
            location.setIs_set_location(false);
        }
        return location;
    }


    /**
     * 已读消息
     *
     * @param agentId 智能体id
     */
    public void requestAgentTask(String agentId, String groupId) {
        AppConfig.getInstance().agentTaskRead = true;
        if (agentId == null) {
            return;
        }

        AMServerKt.readAgentTask(agentId, groupId).enqueue(new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int code, String msg) {
                Logger2.error("read agent task msg failed msg: " + msg + ", code: " + code);
            }

            @Override
            public void success(Object response) {
                Logger2.info("read agent task msg success");
            }
        });
    }


    public final void showFallbackWelcome() {
        List<ChatData> items = new ArrayList<ChatData>();
        ChatData chatLeftData = new ChatLeftData();
        ArrayList<ChatLeftData> dataList = new ArrayList<ChatLeftData>();
        ChatTextData temp1 = new ChatTextData();
        temp1.subTitle = AppConfig.getInstance().getDefaultWelcomeText();
        dataList.add(temp1);
        temp1.isOnLongClickEnable = true;
        chatLeftData.data = dataList;
        chatLeftData.isSplash = true;
        items.add(chatLeftData);

        chatAdapter2.setItems(items);
        chatAdapter2.notifyDataSetChanged();
    }


    public void onContentReset() {

    }

    public final SearchImg buildSearchImg(String promptText, ArrayList fileList, ArrayList pdfModelList) {
        SearchImg searchImg;
        if (TextUtils.equals(modelName, "") && selectedAgent != null) {
            searchImg = new SearchImg(promptText, fileList, pdfModelList, selectedAgent);
        } else {
            searchImg = new SearchImg(promptText, fileList, pdfModelList);
        }
        PromptOptResponseData tempOptComposeData = promptOptData;
        if (tempOptComposeData != null) {
            searchImg.setOptimization_id(tempOptComposeData.getOptimization_id());
        }
        if (isNativeChat() && !TextUtils.isEmpty(referenceKey)) {
            searchImg.referenceKey = referenceKey;
        }
        return searchImg;
    }

    public final void sendChatMessage(String promptText, boolean isRetry, List referenceData) {
        if (chatDataUtil.isSensitive) {
            // 发送消息之前清除上次的缓存数据
            chatAdapter2.getItems().clear();
            chatDataUtil.currentData = null;
        }
        if (!isRetry) {
            chatDataUtil.appendRightData(promptText, imageUrl, referenceData);
        } else {
            int itemCount = chatAdapter2.getItemCount() - 1;
            if (itemCount > 0) {
                final Object item = chatAdapter2.getItems().get(itemCount);
                final Object dataItemBefore = chatAdapter2.getItems().get(itemCount - 1);
                if (dataItemBefore != null && (dataItemBefore instanceof ChatRightData)) {
                    ((ChatRightData) dataItemBefore).isError = false;
                }
                if (backupRequestParam != null && itemCount > 1 && !CollectionUtils.isEmpty(backupRequestParam.getMessages()) && backupRequestParam
                    .getMessages().get(0).getContent().size() > 1) {
                    Object dataItemBeforeLast = chatAdapter2.getItems()
                        .get(itemCount - 2);
                    if (dataItemBeforeLast != null && (dataItemBeforeLast instanceof ChatRightData)) {
                        ((ChatRightData) dataItemBeforeLast).isError = false;
                    }
                }
                if (item != null && (item instanceof ChatData) && ((ChatData) item).isError) {
                    chatAdapter2.getItems().remove(itemCount);
                }
            } else {
                chatDataUtil.appendRightData(promptText, imageUrl, referenceData);
            }
        }
        chatDataUtil.appendLoadingItem(false);

    }

    public final void shareChatToMiniApp(final String params) {
        if (TextUtils.isEmpty(params)) {
            Logger2.error("HomeFragment " +
                    " failed to shareChatContentsToMiniApp, occur a exception, e: param is empty");
            ToastUtils.showToastOnMain(
                    AppContext.getInstance().getContext(),
                    "");
            return;
        }
        final String agentId = getAssistantId();
        if (TextUtils.isEmpty(agentId)) {
            Logger2.error("HomeFragment " +
                    " failed to shareChatContentsToMiniApp, occur a exception, e: agentId is empty");
            ToastUtils.showToastOnMain(
                    AppContext.getInstance().getContext(),
                    "");
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            JSONArray ids = json.optJSONArray("ids");
            JSONObject extra = json.optJSONObject("extra");
            if (ids == null) {
                ToastUtils.showToastOnMain(
                        AppContext.getInstance().getContext(),
                        "");
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(),"");
                        AssistantDataSource.INSTANCE.getAgentContentShare(agentId, ids, extra, new AMRetrofitCallback<AssistantShareData>() {
                            @Override
                            public void success(AssistantShareData response) {
                                LoadingDialogManager.getInstance().dismiss();
                                if (response == null) {
                                    ToastUtils.showToastOnMain(
                                            AppContext.getInstance().getContext(),
                                            "");
                                    return;
                                }
                                String shareUrl = response.getShortUrl();
                                if (TextUtils.isEmpty(shareUrl)) {
                                    ToastUtils.showToastOnMain(
                                            AppContext.getInstance().getContext(),
                                            "");
                                    return;
                                }

                                String desc = response.getDescription();
                                shareUrl = shareUrl.startsWith("http") ? shareUrl : String.format("", AppConfig.getInstance().shareHost, shareUrl);
                                String thumb = response.getShareLogo();
                                String mediaType = response.getMedia_type();
                                String path = response.getPath();
                                if (!TextUtils.equals(mediaType, "miniprogram")) {
                                    ToastUtils.showToastOnMain(
                                            AppContext.getInstance().getContext(),
                                            "");
                                    return;
                                }
                                String coverUrl = response.getCover_url();
                                if (!TextUtils.isEmpty(coverUrl)) {
                                    thumb = coverUrl;
                                }
                                ShareUtil shareUtil = ShareUtil.getInstance(getActivity());
                                int iconResId = R.drawable.share_chat_content_icon;
                                shareUtil.shareMiniProgram(
                                        getActivity(),
                                        shareUrl,
                                        path,
                                        "",
                                        desc,
                                        thumb,
                                        iconResId,
                                        new ShareUtil.ShareListener() {
                                            @Override
                                            public void onError(String errorCode, String errorMessage) {

                                            }

                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onReady() {
                                            }


                                            @Override
                                            public void onShareSuccess() {
                                                // 延迟执行分享成功后的操作
                                                new Handler(Looper.getMainLooper()).postDelayed(() -> cancelShare(), 500);
                                            }

                                            private void cancelShare() {
                                                Activity activity = getActivity();
                                                if (activity != null && !activity.isFinishing()) {
                                                    enterShareMode();
                                                    dispatchWebEvent("cancelAppShare", "cancelAppShare");
                                                }
                                                EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
                                            }
                                        });
                            }

                            @Override
                            public void failed(int errorCode, String errorMsg) {
                                LoadingDialogManager.getInstance().dismiss();
                                Logger2.error("HomeFragment " +
                                        " failed to shareChatContentsToMiniApp, occur a exception, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                                ToastUtils.showToastOnMain(
                                        AppContext.getInstance().getContext(),
                                        "");
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            Logger2.error("HomeFragment " +
                    " failed to shareChatContentsToMiniApp, occur a exception, e:" + e);
            ToastUtils.showToastOnMain(
                    AppContext.getInstance().getContext(),
                    "");
        }

    }

    public void dispatchWebEvent(final String type, final String param) {
        new MainThreadRunner(() -> sendWebEvent(type, param)).post();
    }

    // 获取当前页面的 viewHeight
    public int getViewHeight() {

        Logger2.info("HomeFragment getViewHeight: " + rootView.getHeight() + ", " + rootView.findViewById(R.id.ll_homeframent).getHeight());

        return rootView.findViewById(R.id.ll_homeframent).getHeight();
    }

    public final void prepareChatRequest(final String promptText, final boolean isSecondChat, final boolean useCachedRequest, List referenceData) {
        if (backupRequestParam != null && useCachedRequest) {
            chatRequestParam = backupRequestParam;
        } else {
            ArrayList<SearchImg.PdfModel> fileList = new ArrayList<>();
            if (referenceData != null) {
                fileList.addAll(referenceData);
            }
            ArrayList<String> imageContent = new ArrayList<>();
            if (!TextUtils.isEmpty(imageUrl)) {
                imageContent.add(imageUrl);
            }
            backupRequestParam = chatDataUtil.buildChatRequest(promptText, imageContent, fileList, selectedAgent, isSecondChat, useWebSearch);
            chatRequestParam = backupRequestParam;
        }
    }


    public void showAiuRoleInfoDialog() {
        if (getActivity() == null || aiuRoleIcon == null || aiuRoleInfo == null) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null || isStateSaved()) {
            return;
        }
        inputEditText.clearFocus();
        ViewCompat.getWindowInsetsController(inputEditText).hide(WindowInsetsCompat.Type.ime());
        // 先移除之前的Fragment
        AiuRoleInfoDialogFragment previous = (AiuRoleInfoDialogFragment)
                fragmentManager.findFragmentByTag("aiuRoleInfoDialogFragment");
        if (previous != null) {
            previous.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.remove(previous).commitNow();
            }
        }
        AiuRoleInfoDialogFragment aiuRoleInfoDialogFragment = AiuRoleInfoDialogFragment.newInstance(aiuRoleInfo);
        aiuRoleInfoDialogFragment.setOnDismissListener(new AiuRoleInfoDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        aiuRoleInfoDialogFragment.showNow(fragmentManager, "aiuRoleInfoDialogFragment");
    }

    public void requestHistoryIds() {
        if (!TextUtils.isEmpty(historyIds)) {
            final String function = "getHistoryIds";
            dispatchWebEvent(function, historyIds);
        }
    }


    public final void fetchWelcomeInfo() {
        AMServer.getWelcomeInfo(new AMRetrofitCallback<HomeWelcomeData>() {
            @Override
            public void success(HomeWelcomeData item) {
                try {
                    String json = JsonUtils.toJson(item);
                    AppConfig.getInstance().setWelcomeJson(json);
                    if (chatDataUtil != null && !chatDataUtil.isStreaming) {
                        resetScene(HomeFragment.this);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (chatAdapter2 != null && chatAdapter2.getItemCount() <= 0) {
                    stopTts(HomeFragment.this);
                }
            }
        });
    }


    public final void removeGlobalLayoutListener() {
        if (layoutListener != null) {
            inputEditText.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }


    public final void showNewsDialog(String data) {
        if (getActivity() == null || StringUtils.isEmptyFlag(data) || getChildFragmentManager() == null ||
            isStateSaved()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        // 先移除之前的Fragment
        AllNewsDialogFragment previous = (AllNewsDialogFragment)
            fragmentManager.findFragmentByTag("newsdata");
        if (previous != null) {
            previous.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.remove(previous).commitNow();
            }
        }
        AllNewsDialogFragment newsDialogFragment = AllNewsDialogFragment.newInstance(data);
        newsDialogFragment.showNow(fragmentManager, "newsdata");
    }


    public void loadWebPage() {
        Map<String, String> params = new HashMap<>();
        params.put("", botType);
        if (!TextUtils.isEmpty(agentCode)) {
            params.put("", agentCode);
        }
        if (jsBridgeReady) {
            params.put("jsbReady", "true");
        }
        if (!TextUtils.isEmpty(botFrom2)) {
            params.put("", botFrom2);
        }
        int theme = AppConfig.getInstance().getThemeMode(AppContext.getInstance().getContext());
        if (ModelIdMatcher.isCabiModel(getAssistantId())) {
            theme = AppConfig.getInstance().isDarkMode() ? 2 : 3;
            params.put("dark", "0");
        }
        params.put("", theme + "");
        if (!TextUtils.isEmpty(contentName)) {
            params.put("", contentName);
        }
        if (!TextUtils.isEmpty(extraParams)) {
            params.put("extraParams", extraParams);
        }

        webView.callJsByHash(params);
    }


    public void openLandingPage(Uri value) {
        if (isNativeChat()) {
            UCrop.of(value, ImagePathUtil.createCropFile(getActivity())).withIsSupportOriginUnUsed(false).start(cameraLauncher, getActivity());
        } else {
            UCrop.of(value, ImagePathUtil.createCropFile(getActivity())).start(cameraLauncher, getActivity());
        }
    }

    /**
     * JS bridge 就绪回调
     */
    public interface JSBridgeReadyListener extends BooleanPairListener {
        void onJsBridgeReady(boolean observerJsBridgeReady, boolean load);
    }

    public final void notifyJsBridgeReady() {
        if (jsBridgeReadyListener != null) {
            jsBridgeReadyListener.onJsBridgeReady(jsBridgeReady, false);
        }
    }

    public void onInputTextChanged(Editable editable) {
        if (!isNativeChat()) return;

        if (editable != null) {
            if (editable.toString().isEmpty()) {
                if (!isFirstLoad) {
                    dispatchWebEvent("inputTextChange", "hide");
                }
                isFirstLoad = true;
            } else {
                if (isFirstLoad) {
                    dispatchWebEvent("inputTextChange", "visible");
                }
                isFirstLoad = false;
            }
        } else {
            if (!isFirstLoad) {
                dispatchWebEvent("inputTextChange", "hide");
            }
            isFirstLoad = true;
        }
    }

    public void showAgentTaskDialog(AgentSubScribeItem item, AgentTaskConfig taskConfig) {
        Context context = getContext();
        if (context == null) return;
        AgentTaskEditDialog dialog = new AgentTaskEditDialog(context, getAssistantId(), taskConfig, item,
                result -> {
                    onAgentTaskDialogResult(this, result);
                    return kotlin.Unit.INSTANCE;
                }, hasAgentTask());
        dialog.show();
    }

    public final void updateInputLayout(int visibility, int flags) {
        chatLayout.setVisibility(visibility);
        bottomInputLayout.setVisibility(View.GONE);
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        cloudTagIcon.setVisibility(View.GONE);
        if (isNativeChat()) {
            dispatchWebEvent("inputImageChangeCallback", "visible");
        }
    }

    // Drops the recommendation items and a trailing loading placeholder from the chat list
    public final void clearAttachmentsAndLoading() {
        // This assignment overwrites the chatItems field with the recommendation items, so after
        // the call the field holds that list rather than the chat history.
        if (!CollectionUtils.isEmpty(chatItems = chatDataUtil.getRecommendItems())) {
            this.chatAdapter2.getItems().removeAll(chatItems);
        }

        // The adapter must hold at least one item when this runs: with zero items the index is
        // getItemCount() - 1 = -1. Only a last item that is a ChatLoadingData is removed; a
        // loading item elsewhere stays.
        Object lastItem = this.chatAdapter2.getItems().get(this.chatAdapter2.getItemCount() - 1);
        if (lastItem != null && lastItem instanceof ChatLoadingData) {
            this.chatAdapter2.getItems().remove(lastItem);
        }
    }

    public final void showCloudKnowledgeDialog2() {
        boolean isLogin = AppConfig.getInstance().isLogin();
        if (!isLogin) {
            LoginActivity.gotoLoginActivity(getActivity());
            return;
        }
        if (getActivity() == null || getChildFragmentManager() == null) return;
        // showNow commits at once, and committing after onSaveInstanceState throws, so a saved
        // state ends the call here.
        if (isStateSaved()) return;
        FragmentManager fm = getChildFragmentManager();
        DialogFragment cloudKnowledgeDialogFragment = (CloudKnowledgeDialogFragment) fm.findFragmentByTag("clouds");
        // Any earlier dialog under the "clouds" tag is dismissed and removed before the new one is
        // shown, so at most one is registered under that tag.
        if (cloudKnowledgeDialogFragment != null) {
            cloudKnowledgeDialogFragment.dismiss();
            FragmentTransaction ft = fm.beginTransaction();
            if (ft != null) {
                ft.remove(cloudKnowledgeDialogFragment).commitNow();
            }
        }
        CloudKnowledgeDialogFragment fragment = CloudKnowledgeDialogFragment.newInstance();
        fragment.showNow(fm, "clouds");
        // The listener is attached after showNow. Submissions come from user action after the
        // dialog is shown, so none are missed.
        fragment.setOnDismissListener(new CloudKnowledgeDialogFragment.OnSubmitListener() {
            @Override
            public void onSubmit(CloudKnowledgeData.FilesBean data) {
                // Pending image fields are cleared on every submit, including a null one.
                // Image-type files go to removeFileBean and every other type to addFileBean.
                imageUrl = null;
                imageUri = null;
                if (data != null) {
                    if (ImagePathUtil.isImageType(data.getType())) {
                        HomeFragment.removeFileBean(HomeFragment.this, data);
                    } else {
                        HomeFragment.addFileBean(HomeFragment.this, data);
                    }
                }
                ChatDataUtil util = HomeFragment.this.chatDataUtil;
                if (util != null) {
                    util.isFirstStream = false;
                }
            }
        });
    }

    public void onEmptyHook() {
    }

    public final void openLandingPage(String url, String bgColor, boolean canBack, boolean isHomeUi) {
        // A non-empty inviteCode is appended as a "code" query parameter, so a url ending in ?a=1
        // becomes ?a=1&code=<inviteCode>. appendQueryParameter encodes the value.
        if (!TextUtils.isEmpty(AppConfig.inviteCode)) {
            final Uri.Builder uri = Uri.parse(url).buildUpon();
            uri.appendQueryParameter("code", AppConfig.inviteCode);
            url = uri.build().toString();
        }

        Intent intent = new Intent(getActivity(), LandingPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("backColor", bgColor);
        intent.putExtra("canBack", canBack);
        intent.putExtra("hideBack", isHomeUi);
        getActivity().startActivity(intent);
    }

    public void requestLocationPermission()
    {
        locationPermissions = new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        };

        if (!EasyPermissions.hasPermissions(getActivity(), locationPermissions)) {

            //最多弹窗3次
            int showCount = AppConfig.getInstance().getLocationPromptCount();
            // Prompts while the stored count is 3 or less, so counts 0 to 3 all prompt. The count
            // is only read here. Above 3 the system dialog is skipped and onLocationFailed is
            // reported.
            if (showCount <= 3) {
                hasLocationPermission = true ;
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this,"位置权限使用说明","该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务","tag_location_permission_info");
                // The result comes back under request code 1005. The description dialog is shown
                // in the parent at the same time as the system request.
                PermissionRequest.Builder permissionRequestBuilder = new PermissionRequest.Builder(this, 1005, locationPermissions);
                PermissionRequest permissionRequest = permissionRequestBuilder.setRationale("该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务")
                        .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                        .build();
                EasyPermissions.requestPermissions(permissionRequest);
                return;
            }
            onLocationFailed();

        } else {
            hasLocationPermission = true;
            getLocation();
        }
    }

    public final void showDocPreview(FilePreviewData data) {
        if (getActivity() == null) return;
        // A null url returns without a message, while an empty url or a non-PDF type shows a toast
        // below. The type check ignores case, so "PDF" and "pdf" both pass.
        if (data == null || data.url == null) return;
        if (getChildFragmentManager() == null || isStateSaved()) return;
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastOnMain(getActivity(), "网络不可用");
            return;
        }
        if (TextUtils.isEmpty(data.url) || !data.fileType.equalsIgnoreCase("pdf")) {
            ToastUtils.showToastOnMain(getActivity(), "仅支持PDF预览");
            return;
        }
        String tag = "docData";
        FragmentManager fm = this.getChildFragmentManager();
        DialogFragment dialogFragment = (DocReaderDialogFragment) fm.findFragmentByTag(tag);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction != null) {
                transaction.remove(dialogFragment).commitNow();
            }
        }
        // The highlight variant, which also takes the page, is used only when data.data is
        // non-empty.
        DocReaderDialogFragment fragment = TextUtils.isEmpty(data.data) ?
                DocReaderDialogFragment.newInstance(data.url, data.fileName, data.fileType) :
                DocReaderDialogFragment.newInstanceWithHighlight(data.url, data.fileName, data.fileType, data.page, data.data);

        fragment.showNow(fm, tag);
    }

    public void onMoonEvent(TreeItem event)
    {
        String eventTag = event.getName();

        Logger2.log("HomeFragment  onMoonEvent called, MessageEvent:" + eventTag);

        // Events with an empty name, or arriving while the fragment has no view, are ignored. The
        // view fields used below need a view.
        if (TextUtils.isEmpty(eventTag)) {
            return;
        }

        if (getView() == null) {
            return;
        }

        // This branch has no return, so control continues into the chain below; no later tag
        // equals "navigate_to_4o", so nothing else runs. A count of 2 passes true to
        // openVoiceCall, and any description other than "video" gives CallMode.Audio.
        boolean nav_to_4o = TextUtils.equals(eventTag, "navigate_to_4o");

        if (nav_to_4o) {
            callMode = TextUtils.equals(event.getDescription(), "video") ? CallMode.Video : CallMode.Audio;
            openVoiceCall((event.getCount() == 2));
        }

        if (TextUtils.equals(eventTag, "backHomeAndClearHistory")) {
            bottomRelativeLayout.setVisibility(View.GONE);

            hasWelcomeData = false;

            stopTts();
            dispatchWebEvent("backHomeAndClearHistory", "");
            return;
        }
        if (TextUtils.equals(eventTag, "open_4o")) {
            openVoiceCall(false);
        } else if (eventTag.equals("conversation_send_sucess")) {

            // Event names are matched exactly as spelled by their senders, including
            // "conversation_send_sucess", "add_new_seesion" and "cancle_share"; changing the
            // spelling on one side alone stops the event from matching.
            EventBus.getDefault().postSticky(new TreeItem("add_new_seesion"));
            onBottomHidden();
            if (getActivity() != null && getActivity() instanceof HomePagerActivity) {
                ((HomePagerActivity) getActivity()).newSessionPending = true;
            }

            // isActive marks an open voice input. Pending delayed work is cancelled and the voice
            // view is closed before the flag is reset, so no voice result lands in the new
            // session.
            if (isActive) {
                handler.removeCallbacks(delayedRunnable);
                EventBus.getDefault().post(new VoiceEvent("clear_voice_input_result"));
                EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
                WindowUtils.setNavigationBarColor(getActivity(), getResources().getColor(R.color.bottom_background));
                isActive = false;
            }
            // imageUrl is reset to "" here but to null in the cloud-knowledge callback; code
            // reading it must treat both as "no image".
            imageUrl = "";
            referenceKey=null;
            imageTitle=null;
            eduQuestionId="";
            eduFromConversationId="";
            if(fileUploadManager!=null){
                fileUploadManager.cancelAll();
            }

            setInputViewsVisibility(View.GONE, 241);
            inputEditText.clearFocus();
            setInputText("", false);

            hideSelectPhotoAnimated();
            refreshInputState();
            cloudKnowledgeEnabled = true;
            isInitialized = true;
            if (isChatPagerActivity()) {
                if (((ChatPagerActivity) getActivity()).botHaiPaiSimilar) {
                    Logger2.log("----历史侧边栏： 海派 相似题 ");
                    showSimilarQuestions(true);
                    loadBottomData();
                    suggestionList.setVisibility(View.VISIBLE);
                }
            }
            // The pending tab switch is consumed once: the flag is cleared before switching, so a
            // later send does not switch again.
            if (AppConfig.getInstance().isPendingTabSwitch() && isInputTabSwitchable()) {
                AppConfig.getInstance().setPendingTabSwitch(false);
                switchInputTab();
            }
            refreshBottomState();
        } else if (eventTag.equals("copy_from_h5")) {
            if (chatMode2 == 1) {
                selectInputTab(0);
            }

            if (intelligentAgent != null && !intelligentAgent.isAgentDisabled()) {
                String title = event.getDescription();
                String txt = event.getUrl();
                // The selection is set to the merged length before the text is set. Focus is
                // requested 50 ms later, and only when the merged text is non-empty.
                String mergeText = mergeText(inputEditText.getText().toString(), title, txt);
                inputEditText.setSelectionFromOut(mergeText.length());
                setInputText(mergeText, false);
                if (!TextUtils.isEmpty(mergeText)) {
                    inputEditText.postDelayed(() -> focusInput(), 50);
                }
            }
        } else if (eventTag.equals("search_from_voice_input")) {
            HomeFragment.this.isActive = true;
            String inputStr = event.getDescription();
            // Voice searches always run with deep and network modes off. Logged-out users search
            // only when the server reports has_chance; a refusal or a failed request opens login.
            HomeFragment.this.isDeepMode = false;
            HomeFragment.this.isNetworkMode = false;
            boolean isLogin = AppConfig.getInstance().isLogin();
            if (isLogin) {
                search(inputStr);
            } else {
                AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                    @Override
                    public void success(LoginData loginData) {
                        boolean hasChance = loginData.has_chance;
                        if (hasChance) {
                            search(inputStr);
                        } else {
                            LoginActivity.gotoLoginActivity(getActivity());
                        }
                    }

                    @Override
                    public void failed(int errCode, String errMsg) {
                        LoginActivity.gotoLoginActivity(getActivity());
                    }
                });
            }
        } else if (eventTag.equals("webview_reload")) {
            String sharePrompt = event.getDescription();
            if (!TextUtils.isEmpty(sharePrompt)) {
                dispatchWebEvent("cancelPinConfirm", sharePrompt);
            }
        }else if (eventTag.equals("sendPrompt")) {
            String sharePrompt = event.getDescription();
            if (!TextUtils.isEmpty(sharePrompt)) {
                search(sharePrompt);

            }
        } else if (eventTag.equals("clear_input_string")) {
            setInputText( "", false);
            // Share mode is detected by the title text equalling the share_title string.
            if(titleText.getText().equals(getString(R.string.share_title))){

                //说明是分享中
                dispatchWebEvent("cancelAppShare", "cancelAppShare");
                enterShareMode();
                EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
            }
            hideSelectPhotoAnimated();
        } else if (eventTag.equals("stop_tts")) {
            stopTts();
        } else if (eventTag.equals("enter_voice_model")) {
            enterEditMode();
        } else if (eventTag.equals("enter_text_model")) {
            resetInputState2();
        } else if (eventTag.equals("show_bottom_photo")) {
            toggleSelectPhoto();
        } else if (eventTag.equals("enter_voice_panel")) {
            new Handler().postDelayed(() -> postPromptTask(), 200);
        } else if (eventTag.equals("enter_voice_call_panel")) {
            requestVoiceCall();
        } else if (eventTag.equals("back_press")) {
            // A visible loading text means sharing is in progress; back then only cancels the
            // share and does not finish or navigate.
            if (loadingTextView.getVisibility() == View.VISIBLE) {
                //说明是分享中
                dispatchWebEvent("cancelAppShare", "cancelAppShare");
                enterShareMode();
                return;
            }
            if (isAgentTabSelected()) {
                getActivity().finish();
            } else {
                dispatchWebEvent("isEduHomePage", "");
            }
        } else if (eventTag.equals("on_back_pressed")) {
            // Uploads are cancelled and chat state reset before choosing among share cancel,
            // closing voice input or going to the community pager.
            imageUrl = "";
            if(fileUploadManager!=null){
                fileUploadManager.cancelAll();
            }
            resetChatState();
            if (loadingTextView.getVisibility() == View.VISIBLE) {
                //说明是分享中
                dispatchWebEvent("cancelAppShare", "cancelAppShare");
                enterShareMode();
                EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
            } else if (isInputEnabled) {
                EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
            } else {
                EventBus.getDefault().post(new TreeItem("goto_community_pager"));
            }
        } else if(eventTag.equals("change_glm_model")){
            //模型切换成功
            dispatchWebEvent(detailFrom, "");
        }else if (TextUtils.equals(eventTag, "change_tts_play_type")) {
            // Changing the TTS play type reloads the web page so the new type takes effect there.
            HomeFragment.this.loadWebPage();
        }
        else if (eventTag.equals("cancle_share")) {

            //说明是分享中
            dispatchWebEvent("cancelAppShare", "cancelAppShare");
            // The input panel closes 200 ms after the share cancel is dispatched.
            new Handler().postDelayed(() -> closeInputPanel(), 200);
            EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
        } else if (eventTag.equals("clear_focus")) {
            inputEditText.clearFocus();
            WindowUtils.hideKeyboard(getActivity(), getActivity());
        } else if (eventTag.equals("set_input_text")) {
            selectInputTab( 0);
            if (!TextUtils.isEmpty(event.getDescription())) {
                setInputText( event.getDescription(), false);
                inputEditText.setSelection(event.getDescription().length());
                requestInputFocus();
                WindowUtils.toggleKeyboard(getActivity());
            }
        } else if (eventTag.equals("set_input_image")) {

            selectInputTab( 0);
            if (!TextUtils.isEmpty(event.getDescription())) {
                HomeFragment.this.uploadImage(UrlUtils.parseUri(event.getDescription()), false);
            }
        }
        else if (eventTag.equals("change_input_tab")) {
            selectInputTab(AppConfig.getInstance().getChatMode(getContext()));
        }else if (eventTag.equals("refresh_data")) {
           Log.d("HomeFragment ", "onMoonEvent:请求数据 ");
            //重新获取欢迎页的数据
            fetchWelcomeInfo();

        } else if (eventTag.equals("set_wx_mini_file")){
            Logger2.log("---> homeFragment 微信小程序文件: "+event.getDescription());
            try{
                if (event.getDescription() ==null || TextUtils.isEmpty(event.getDescription())){
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                // The JSON carries only uriStr, so each bean's uri is rebuilt from it before
                // handing the list to the upload manager. Any parse error is caught and shown as
                // the same toast as empty input.
                List<UpFileBean>  upFileBeans = JsonUtils.fromJsonList(event.getDescription(), UpFileBean.class);
                for (UpFileBean upFileBean : upFileBeans) {
                    upFileBean.uri = Uri.parse(upFileBean.uriStr);
                }
                fileUploadManager.addFiles(upFileBeans);
            }catch (Exception e){
                Logger2.log("--- 微信小程序 Gson 转化失败:"+e.getMessage());
                ToastUtils.showToastAsync("请选择文件");
            }

        }  else if (eventTag.equals("set_wx_conversation_file")){
            Logger2.log("---> homeFragment 微信会话文件: "+event.getDescription());
            try {
                if (event.getDescription() ==null || TextUtils.isEmpty(event.getDescription())){
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                Uri uri = Uri.parse(event.getDescription());
                fileUploadManager.addUri(uri);
            }catch (Exception e){
                Logger2.log("--- 微信会话文件 Uri.parse:"+e.getMessage());
                ToastUtils.showToastAsync("请选择文件");
            }

        } else if(eventTag.equals("set_activity_fission")){
            if (event.getDescription() ==null || TextUtils.isEmpty(event.getDescription())){
                return;
            }
            try{
                // The prompt is required. Missing chat_net, chat_zero or chat_dr flags default to
                // false with optBoolean. The text and modes are applied before prepareSend and the
                // click, so the send uses them.
                JSONObject jsonObject = new JSONObject(event.getDescription());
                String prompt = jsonObject.optString("prompt");
                if (TextUtils.isEmpty(prompt)) {
                    return;
                }
                Logger2.log("--- homefragment 裂变活动 prompt:"+prompt);
                selectInputTab(0);
                setInputText(prompt, false);
                if (aiUsageStatementView.getVisibility() != View.VISIBLE) {

                    aiUsageStatementView.setVisibility(View.VISIBLE);
                }
                boolean chat_net = jsonObject.optBoolean("chat_net");
                toggleSearchMode(chat_net);
                setVoiceInputMode(jsonObject.optBoolean("chat_zero"));
                applyModeSwitch(jsonObject.optBoolean("chat_dr"));
                prepareSend();
                // Sends through the same path as a user tap on the send button.
                sendButton.performClick();

            }catch (Exception e){
                Logger2.log("--- 裂变活动 发送任务"+e.getMessage());
            }

        }
    }

    public Bitmap screenshotBitmap;
    public String lastCameraMode;
    public int scrollAnchor;

    public void addCollect(String collectParam) {
        handleCancelCollection(collectParam);
    }

    public void cancelCollection(String param) {
        showCancelCollectDialog(param);
    }

    private void onCollectPopConfirm(String collectId, View view) {
        onCollectConfirmClick(collectId, view);
    }

    public static void onCollectPopCancel(View view) {
        onCollectCancelClick(view);
    }

    public static void addFileBean(HomeFragment fragment, CloudKnowledgeData.FilesBean bean) {
        fragment.attachCloudFile(bean);
    }

    public static void removeFileBean(HomeFragment fragment, CloudKnowledgeData.FilesBean bean) {
        fragment.showUploadedImagePreview(bean);
    }

    public void addImageFile(CloudKnowledgeData.FilesBean bean) {
        showUploadedImagePreview(bean);
    }

    public void applyConfig(String config) {
        dispatchWebEvent("updateConfig", config);
    }

    public void applyPromptSelection(String prompt, Intent data) {
        applyInputPrompt(prompt, data);
    }

    public void setInputPrompt(String prompt, boolean send) {
        setInputText(prompt, send);
    }

    public void attachImage(Uri uri) {
        imageUri = uri;
        showPickedImage(uri.toString());
    }

    /**
     * The permission-settings page is about to open: the pending permission request no longer
     * waits for a result here.
     */
    public static void beforeOpenSettings(HomeFragment fragment) {
        fragment.voicePermissionTag = "";
    }

    public void beforeSendContent() {
        hideKeyboard();
        hideSelectPhotoAnimated();
    }

    public static void finishRecording(HomeFragment fragment) {
        fragment.isRecording = false;
        fragment.isInputVoice = false;
    }

    public void finishViewSetup() {
        updateViews();
    }

    public String getAgentId() {
        return getAssistantId();
    }

    public String getCurrentAgentId() {
        return intelligentAgent != null ? intelligentAgent.getAssistant_id() : assistantId;
    }

    public static ActivityResultLauncher<Intent> getAiEditLauncher(HomeFragment fragment) {
        return fragment.aiEditLauncher;
    }

    public static AnimalDialogFragment getAnimalDialog(HomeFragment fragment) {
        return fragment.animalDialog;
    }

    public static PopupWindow getBottomPanel(HomeFragment fragment) {
        return fragment.popupWindow;
    }

    public static BubblePopup getBubblePopup(HomeFragment fragment) {
        return fragment.bubblePopup;
    }

    public static void setBubblePopup(HomeFragment fragment, BubblePopup popup) {
        fragment.bubblePopup = popup;
    }

    public static WelcomeBannerAdapter getChatHelper(HomeFragment fragment) {
        return fragment.chatHelper;
    }

    public static ActivityResultLauncher<Intent> getChatPageLauncher(HomeFragment fragment) {
        return fragment.chatLauncher;
    }

    public static RelativeLayout getImageEditLayout(HomeFragment fragment) {
        return fragment.answerPanel;
    }

    public static TextView getInputHintView(HomeFragment fragment) {
        return fragment.hintText;
    }

    public static String getPresetText(HomeFragment fragment) {
        return fragment.imageTitle;
    }

    public static String getLastMode(HomeFragment fragment) {
        return fragment.lastCameraMode;
    }

    public static View getNewsLoadingLayout(HomeFragment fragment) {
        return fragment.blurView;
    }

    public static View getNewsTagsView(HomeFragment fragment) {
        return fragment.cardLayout;
    }

    public static TextView getNewsSubscriptionView(HomeFragment fragment) {
        return fragment.newsSubscribeView;
    }

    public static Uri getOneToOneImageUri(HomeFragment fragment) {
        return fragment.oneToOneImageUri;
    }

    public static void setOneToOneImageUri(HomeFragment fragment, Uri uri) {
        fragment.oneToOneImageUri = uri;
    }

    public static PopupWindow getPopupWindow(HomeFragment fragment) {
        return fragment.popupWindow;
    }

    public static RecyclerView getRecyclerFiles(HomeFragment fragment) {
        return fragment.recyclerFiles;
    }

    public static LinearLayout getRetryLayout(HomeFragment fragment) {
        return fragment.uploadErrorLayout;
    }

    public static Bitmap getScreenshotBitmap(HomeFragment fragment) {
        return fragment.screenshotBitmap;
    }

    public static void setScreenshotBitmap(HomeFragment fragment, Bitmap bitmap) {
        fragment.screenshotBitmap = bitmap;
    }

    public static int getScrollAnchor(HomeFragment fragment) {
        return fragment.scrollAnchor;
    }

    public static void setScrollAnchor(HomeFragment fragment, int position) {
        fragment.scrollAnchor = position;
    }

    public static LinearLayout getSendButtonLayout(HomeFragment fragment) {
        return fragment.sendLayout;
    }

    public static View getStatusBarMask(HomeFragment fragment) {
        return fragment.resultView;
    }

    public static float getTouchStartY(HomeFragment fragment) {
        return fragment.touchStartY;
    }

    public static ImageView getUploadedImageLayout(HomeFragment fragment) {
        return fragment.closeIcon;
    }

    public static RelativeLayout getUploadingLayout(HomeFragment fragment) {
        return fragment.layoutVoice;
    }

    public static ImageView getVoiceButton(HomeFragment fragment) {
        return fragment.voiceIcon;
    }

    public static RelativeLayout getVoiceLayout(HomeFragment fragment) {
        return fragment.layoutRoot;
    }

    public static SplashDelegate getWelcomeDelegate(HomeFragment fragment) {
        return fragment.welcomeDelegate;
    }

    public void callWebCallback(String name, String value) {
        dispatchWebEvent(name, value);
    }

    public static void callReportTtsEvent(HomeFragment fragment, TTSData data) {
        fragment.reportTtsEvent(data);
    }

    public boolean networkOn;
    public boolean isScrollLocked;

    public void clearAllFiles() {
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        imageUrl = null;
        imageUri = null;
        bottomInputLayout.setVisibility(View.GONE);
        chatLayout.setVisibility(View.GONE);
    }

    public void clearConversation() {
        if (chatAdapter2 != null) {
            chatAdapter2.setItems(new ArrayList());
            chatAdapter2.notifyDataSetChanged();
        }
    }

    public void clearInput() {
        setInputText("", false);
    }

    public void clearInputText(String text) {
        setInputText(text, false);
    }

    public static void clearPendingState(HomeFragment fragment) {
        fragment.pendingQuery = null;
    }

    public void clearSessionState() {
        resetChatState();
        sessionId = "";
        isSessionOpen = false;
        setInputHint(getSessionTitle());
    }

    public void dismissPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    public void dismissPopups() {
        dismissPopup();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void dispatchEvent(String name, String value) {
        dispatchWebEvent(name, value);
    }

    public void doSendContent(String content, boolean sendFlag, boolean isRetry) {
        sendToChat(content, sendFlag, isRetry);
    }

    public void sendToChat(String content, boolean sendFlag, boolean isRetry) {
        sendMessageInternal(content, sendFlag, isRetry);
    }

    public void editLljResources() {
    }

    public void enterShareMode() {
        setShareVisible();
    }

    public void exitShareMode() {
        setShareGone();
    }

    public void exitVoiceInput() {
        isVoiceInput = false;
    }

    public static void exportPdf(HomeFragment fragment, String param) {
        fragment.savePdfFromJson(param);
    }

    public void fillPrompt(String prompt, boolean send) {
        setInputText(prompt, send);
    }

    public static void handleBottomItemClick(HomeFragment fragment, HomeBottomData.BottomData bottomData) {
        fragment.handleBottomData(bottomData);
    }

    public static void handleImageInput(HomeFragment fragment, Uri uri) {
        fragment.attachImage(uri);
    }

    public void handleJsonMessage(String message) {
        processMessage(message);
    }

    public void processMessage(String message) {
        dispatchWebEvent("sendMessage", message);
    }

    public void handlePendingAction() {
        if (pendingState != null && pendingState) {
            onConfirmed();
        }
    }

    public void handlePickerResult(ActivityResult result) {
        handlePickedImageResult(result);
    }

    public static void handleSearchHintClick(HomeFragment fragment) {
        fragment.focusInput();
    }

    public void handleShowResult(String status) {
        updateShareMode(status);
    }

    public void handleUri(Uri uri) {
        uploadImage(uri, false);
    }

    public boolean hasAgentTask() {
        return !CollectionUtils.isEmpty(subscribeItems);
    }

    public boolean hasSuggestions() {
        return suggestionList != null && suggestionList.getAdapter() != null && suggestionList.getAdapter().getItemCount() > 0;
    }

    public void hideInputPanels() {
        hideSelectPhotoAnimated();
        hideKeyboard();
    }

    public void hideLoading() {
        LoadingDialogManager.getInstance().dismiss();
    }

    public void showLoading() {
        if (getActivity() != null) {
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), "");
        }
    }

    public void hideScreenshotButton() {
        hideSendButton();
    }

    public void hideSelectPhotoView() {
        hideSelectPhotoAnimated();
    }

    public void hideSendButtonIfShown() {
        if (sendButton.getVisibility() == View.VISIBLE) {
            hideSendButton();
        }
    }

    public void hideWelcomeView() {
        if (welcomeDelegate != null) {
            welcomeDelegate.resetEdit();
        }
        starterLayout.setVisibility(View.GONE);
    }

    public void initBottomTipRecycler() {
        initBottomTipList();
    }

    public void initLayoutState() {
        initChatViews();
    }

    public void initShareViews() {
        initSharePanel();
    }

    public void initShareLayout() {
        updateShareLayout();
    }

    public void initTitleBar() {
        bindTitleViews();
    }

    public void initWebViewListeners() {
        initWebView();
    }

    public boolean isAgentPage() {
        return intelligentAgent != null;
    }

    public boolean isAiToolsAssistant() {
        return false;
    }

    public boolean isImageEditMode() {
        return isAiToolsAssistant();
    }

    public boolean isImageInputMode() {
        return isAiToolsAssistant();
    }

    public boolean isK12Mode() {
        return isHaiPaiChatPagerActivity();
    }

    public boolean isClipMode() {
        return false;
    }

    public boolean isNativeChat() {
        return AppConfig.getInstance().isNative();
    }

    public boolean isAssistantBottomNeeded() {
        return false;
    }

    public boolean isBottomDataNeeded() {
        return true;
    }

    public boolean isBottomDataLocked() {
        return hasWelcomeData;
    }

    public boolean isCallEnabled() {
        return isChatEnabled();
    }

    public boolean isDialogShowing(FragmentActivity activity) {
        if (activity == null) {
            return false;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFirstPageLoad(HomeFragment fragment) {
        return fragment.isFirstShow;
    }

    public static void setFirstPageLoad(HomeFragment fragment, boolean value) {
        fragment.isFirstShow = value;
    }

    public boolean isFromAiImage() {
        return false;
    }

    public boolean isHistoryChat() {
        return !TextUtils.isEmpty(sessionId);
    }

    public boolean isHomePage() {
        return getActivity() instanceof HomePagerActivity;
    }

    public static boolean isHomeVisibleState(HomeFragment fragment) {
        return fragment.isHomeVisible;
    }

    public static void setIsHomeVisible(HomeFragment fragment, boolean visible) {
        fragment.isHomeVisible = visible;
    }

    public static void setHomeVisible(HomeFragment fragment, boolean visible) {
        fragment.isHomeVisible = visible;
    }

    public static boolean isInitializedState(HomeFragment fragment) {
        return fragment.hasSentMessage;
    }

    public boolean isInputEmpty() {
        return TextUtils.isEmpty(inputEditText.getText());
    }

    public boolean isInputReady() {
        return inputEditText != null && inputEditText.isEnabled();
    }

    public boolean isInputTabSwitchable() {
        return !isAgentPage();
    }

    public static boolean isInternetEnabled(HomeFragment fragment) {
        return fragment.networkOn;
    }

    public static void setNetworkOn(HomeFragment fragment, boolean on) {
        fragment.networkOn = on;
    }

    public static boolean isRecordingState(HomeFragment fragment) {
        return fragment.isRecording;
    }

    public static void setRecording(HomeFragment fragment, boolean recording) {
        fragment.isRecording = recording;
    }

    public boolean isReferenceEnabled() {
        return false;
    }

    public boolean isSceneHidden() {
        return false;
    }

    public boolean isScreenshotDisabled() {
        return false;
    }

    public static boolean isScrollButtonSuppressed(HomeFragment fragment) {
        return fragment.isScrollLocked;
    }

    public static void setScrollLocked(HomeFragment fragment, boolean locked) {
        fragment.isScrollLocked = locked;
    }

    public boolean isSearchEnabled() {
        return AppConfig.getInstance().isNetworkSearchEnabled();
    }

    public static boolean isSearchOn(HomeFragment fragment) {
        return fragment.isSearchEnabled();
    }

    public boolean isThinkingMode() {
        return isDeepThinking;
    }

    public static boolean isVoiceCallActive(HomeFragment fragment) {
        return fragment.isCallActive;
    }

    public static boolean isWaitingLocation(HomeFragment fragment) {
        return fragment.isLocationRequested;
    }

    public static void setWaitingLocation(HomeFragment fragment, boolean waiting) {
        fragment.isLocationRequested = waiting;
    }

    public boolean isWebDetailShowing() {
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    public void loadBottomData() {
        loadHomeBottomData();
    }

    public void loadNewsTags(boolean show, boolean openList) {
        requestNewsTags(show, openList);
    }

    public void loadStartPage() {
        loadWebPage();
    }

    public void logMessage(String message) {
        Logger2.debug("HomeFragment ", "callJs result: " + message);
    }

    public static void loginAndStartCall(HomeFragment fragment, boolean updateRolePreference) {
        fragment.startVoiceCallDirect(updateRolePreference);
    }

    public void onActivityPicBackfill(String param) {
        dispatchWebEvent("activityPicBackfill", param);
    }

    public static void onAgentTaskDialogResult(HomeFragment fragment, Boolean success) {
        if (success != null && success) {
            fragment.queryAgentSubscription(Boolean.FALSE);
        }
    }

    public static void onChatResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleAgentHistoryResult(result);
    }

    public static void onBridgeResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleImageEditResult(result);
    }

    public static void onCallResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleVoiceCallResult(result);
    }

    public static void onInputPromptResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleInputPromptResult(result);
    }

    public static void onCameraResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleCameraResult(result);
    }

    public static void onAlbumResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleGalleryImageResult(result);
    }

    public void onSimpleResult(ActivityResult result) {
        ignoreResult(result);
    }

    public static void onGalleryResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleGalleryImageResult(result);
    }

    public static void onHistoryResult(HomeFragment fragment, ActivityResult result) {
        fragment.handleAgentHistoryResult(result);
    }

    public static void onFileResult(HomeFragment fragment, ActivityResult result) {
        if (fragment.fileUploadManager != null) {
            fragment.fileUploadManager.onActivityResult(result);
        }
    }

    public void onBottomDataLoaded(String data) {
    }

    public void onChatModeViewsUpdated() {
    }

    public void onConfirmed() {
    }

    public void onDrawPhotoUpload() {
        openSelectPhoto();
    }

    public void onHaiPaiEntered() {
    }

    public void onImageUriSelected(Uri uri) {
        handleUri(uri);
    }

    public String scanType;
    public String scanResultType;
    public String tempSessionId;
    public boolean scrolledToEnd;
    public boolean isTyping;
    public Uri pendingImageUri;
    public String shareChatId;

    public static void onKeyboardLayoutChanged(HomeFragment fragment) {
        setKeyboardShown(fragment, fragment.isKeyboardShowing());
    }

    public static void onLocationUnavailable(HomeFragment fragment) {
        fragment.onLocationFailed();
    }

    public void onInputTabChanged() {
    }

    public void onOpenVipSuccess(String vipType) {
    }

    public void onPdfSaved(String path, Uri uri) {
        sendExportPdfFinish(path, uri);
    }

    public void onPendingStateChanged(Boolean state) {
    }

    public void onSessionChanged(String session) {
        sessionId = session;
    }

    public void onShareHidden() {
    }

    public void onShareShown() {
    }

    public void onVideoGenerated(String param) {
        dispatchWebEvent("generateVideo", param);
    }

    public void onWebPageFinished() {
    }

    public void onWelcomeRefresh() {
        loadWelcomeData();
    }

    public void open4o(boolean fromVoice) {
        startVoiceCall(fromVoice);
    }

    public void openAllNews(JSONObject jsonObject) {
        showNewsDialog(jsonObject.toString());
    }

    public void openCameraIfGranted(String param) {
        checkCameraPermission();
    }

    public void openChat() {
        reloadHome();
    }

    public void openCloudFile(CloudKnowledgeData.FilesBean bean) {
        attachCloudFile(bean);
    }

    public void removeCloudFile(CloudKnowledgeData.FilesBean bean) {
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        bottomInputLayout.setVisibility(View.GONE);
    }

    public void openCollectionDetail(String param) {
        openHistoryBot(param);
    }

    public static void openCustomCamera(HomeFragment fragment) {
        fragment.realOpenCustomCamera();
    }

    public void openFilePreview(FilePreviewData data) {
        showDocPreview(data);
    }

    public void previewFile(FilePreviewData data) {
        showDocPreview(data);
    }

    public void showFilePreview(FilePreviewData data) {
        showDocPreview(data);
    }

    public static void showFilePreview(HomeFragment fragment, FilePreviewData data) {
        fragment.showDocPreview(data);
    }

    public void openFullScreenWebView(String url, String params, boolean forceDarkAllowed, boolean hideLoading, boolean showDarkBg,
            boolean isClose, String keyboardChange, boolean clearTop) {
        openFullScreenWeb(url, params, forceDarkAllowed, hideLoading, showDarkBg, isClose, keyboardChange, clearTop);
    }

    public void openHomeworkExplanation() {
        startPhotoFlow();
    }

    public static void openImageDirectly(HomeFragment fragment, Uri uri) {
        fragment.handleUri(uri);
    }

    public void openNewWeb(String url, String backColor, boolean canBack, boolean hideBack) {
        openWebActivity(url, getActivity(), false, "", "", canBack, false, false, true);
    }

    public void openWebPage(String url, String title, boolean nightMode, boolean canGoBack) {
        openWebActivity(url, getActivity(), nightMode, "", title, canGoBack, false, false, true);
    }

    public void openWebPage(String url, Activity activity, boolean nightMode, String linkType, String title, boolean keepBack,
            boolean requestNotiAuth, boolean isShare, boolean forceDarkAllowed) {
        openWebActivity(url, activity, nightMode, linkType, title, keepBack, requestNotiAuth, isShare, forceDarkAllowed);
    }

    public void openPhotoPicker() {
        requestAlbumPermission();
    }

    public void openVoiceCall(boolean externalMode) {
        startVoiceCall(externalMode);
    }

    public void parsePlusModelCount(String param) {
        updatePlusModelCount(param);
    }

    public void playTts(TTSData data) {
        notifyTtsResult(data);
    }

    public void speakTts(TTSData data) {
        notifyTtsResult(data);
    }

    public static void playTtsData(HomeFragment fragment, TTSData data) {
        fragment.updateTtsData(data);
    }

    public void postPromptTask() {
        focusInput();
    }

    public void prepareInputPrompt() {
        hideSelectPhotoAnimated();
    }

    public void prepareSend() {
        hideKeyboard();
    }

    public static void proceedToChat(HomeFragment fragment) {
        fragment.reloadHome();
    }

    public void recreateImage(String prompt, boolean fromPreview) {
        search(prompt);
    }

    public static void refreshAfterCallback(HomeFragment fragment) {
        fragment.refreshRecommendVisibility();
    }

    public static void refreshAgentState(HomeFragment fragment) {
        fragment.updateAgentButtonVisibility();
    }

    public void refreshBottomLayout() {
        refreshRecommendVisibility();
    }

    public void refreshBottomPanel() {
        refreshRecommendVisibility();
    }

    public void refreshBottomState() {
        updateAgentButtonVisibility();
    }

    public static void refreshChatList(HomeFragment fragment) {
        if (fragment.chatDataUtil != null) {
            fragment.chatDataUtil.refreshAdapter();
        }
    }

    public void refreshChatModeTitle() {
        showEngineHint();
    }

    public void refreshChatModeViews() {
        updateChatModeViews();
    }

    public void refreshHistory() {
        requestHistoryIds();
    }

    public void refreshSessionList() {
        EventBus.getDefault().post(new HistoryEvent("need_load_new_session"));
    }

    public void refreshInputBar() {
        updateInputViews();
    }

    public void refreshInputMode() {
        updateInputViews();
    }

    public void refreshInputTabs() {
        updateInputViews();
    }

    public void refreshKnowledgeMode() {
        setKnowledgeHintVisible(isChatEnabled());
    }

    public void refreshOnResume() {
        updateInputTextColor();
    }

    public void refreshPage() {
    }

    public void refreshPage(boolean reload, boolean clearHistory) {
        refreshPage();
    }

    public void refreshTitleBar() {
    }

    public void refreshPromptTitle() {
        promptTitleView.setVisibility(TextUtils.isEmpty(currentChatMode) ? View.GONE : View.VISIBLE);
        promptTitleView.setText(currentChatMode);
    }

    public static void refreshQuestionBar(HomeFragment fragment) {
        fragment.updateSuggestionViews();
    }

    public void refreshSendButton() {
        updateSendButtonState();
    }

    public void refreshSession() {
        reloadSession();
    }

    public void reloadSession() {
        startNewSession();
    }

    public void refreshUserInfo() {
        sendToken(new JSONObject());
    }

    public static void refreshZeroMode(HomeFragment fragment) {
        fragment.updateChatModeViews();
    }

    public static void reloadChat(HomeFragment fragment) {
        fragment.reloadHome();
    }

    public void reloadData() {
        loadHomeBottomData();
    }

    public void reloadPromptApps() {
        loadWelcomeData();
    }

    public void renderStarters(ArrayList<HomeBottomData.BottomData> starters) {
        updateStarterList(starters);
    }

    public void requestInputFocus() {
        focusInput();
    }

    public void requestLocation() {
        requestLocationPermission();
    }

    public void resetChatPage(String title, boolean keepInput) {
        resetChatState();
        if (!keepInput) {
            clearInput();
        }
    }

    public void resetChatState() {
        if (chatDataUtil != null) {
            chatDataUtil.resetState();
        }
    }

    public void resetChatView() {
        clearConversation();
    }

    public static void resetConnection(HomeFragment fragment) {
        fragment.hideKeyboard();
    }

    public void resetHomeState() {
        resetChatState();
        hasWelcomeData = false;
    }

    public static void resetScene(HomeFragment fragment) {
        fragment.loadWelcomeData();
    }

    public void resetSession() {
        sessionId = "";
        isSessionOpen = false;
    }

    public void resetState() {
        resetInputState();
    }

    public static void resetTopicPage(HomeFragment fragment) {
        fragment.currentChatMode = fragment.defaultTitle;
    }

    public void resetTtsState() {
        isTtsPlaying = false;
        ttsMessageId = "";
    }

    public void resetVoicePanel() {
        isRecording = false;
        layoutRoot.setVisibility(View.GONE);
    }

    public static void restartChat(HomeFragment fragment) {
        fragment.startNewSession();
    }

    public void retryImage(View view) {
        reuploadImage();
    }

    public void retryLastImage() {
        reuploadImage();
    }

    public void scrollToLatest() {
        if (chatDataUtil != null) {
            chatDataUtil.scrollToBottom();
        }
    }

    public void search(String text) {
        sendContent(text);
    }

    public void selectInputTab(int tab) {
        setInputTab(tab);
    }

    public void setInputTab(int tab) {
        setInputMode(tab);
    }

    public void setInputMode(int mode) {
        inputTabIndex = mode;
        chatMode2 = mode;
        updateChatMode(mode);
    }

    public void sendAgentText(String text) {
        sendBotContent(text);
    }

    public void sendChatContent(String content, boolean sendFlag, boolean isRetry) {
        sendContent(content, sendFlag, isRetry);
    }

    public void sendImageToWeb(Uri uri) {
        dispatchWebEvent("imageEditCallback", uri.toString());
    }

    public void sendMessage(String message) {
        search(message);
    }

    public void sendQuery(String query, boolean send) {
        setInputText(query, send);
    }

    public void sendQuestion(String source, String from) {
        gotoActivateMember(source, from);
    }

    public void sendSearchImg(SearchImg searchImg) {
        dispatchWebEvent("searchImg", JsonUtils.toJson(searchImg));
    }

    public void sendTokenToWeb(JSONObject json) {
        sendToken(json);
    }

    public void sendWebEvent(String type, String param) {
        callJs(type, param);
    }

    public String draftScene;
    public String lastReceivedMode;
    public String digitalHumanInfo;

    public void setActionVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setBottomData(HomeFragment fragment, HomeBottomData data) {
        setHomeBottomData(fragment, data);
    }

    public void setBottomInputVisible(boolean visible) {
        inputBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setCameraAssistantId(HomeFragment fragment, String assistantId) {
        fragment.lastSentText = assistantId;
    }

    public static void setScreenshotUri(HomeFragment fragment, Uri uri) {
        fragment.screenshotUri = uri;
        try {
            InputStream in = fragment.requireContext().getContentResolver().openInputStream(uri);
            if (in != null) {
                fragment.screenshotBitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            Logger2.error("HomeFragment ", "failed to read the screenshot", e);
        }
    }

    public void setDisplayMode(boolean photoMode) {
        isPhotoMode = photoMode;
    }

    public static void setDraftText(HomeFragment fragment, String text) {
        fragment.draftText = text;
    }

    public static void setFileUploading(HomeFragment fragment, boolean uploading) {
        fragment.isFileUploading = uploading;
    }

    public static void setFirstFlag(HomeFragment fragment, boolean first) {
        fragment.firstMessageFlag = first;
    }

    public static void setFontScale(HomeFragment fragment, float touchY) {
        fragment.touchStartY = touchY;
    }

    public static void setLastTouchY(HomeFragment fragment, float touchY) {
        fragment.lastTouchY = touchY;
    }

    public void setFontSizeLevel(int level) {
        if (webView != null) {
            dispatchWebEvent("setFontSize", String.valueOf(level));
        }
    }

    public void setInputActive(boolean active) {
        inputActive = active;
        isInputActive = active;
    }

    public void setInputFocusable(boolean focusable) {
        inputEditText.setFocusable(focusable);
        inputEditText.setFocusableInTouchMode(focusable);
    }

    public void setInputPlaceholder(String placeholder) {
        setInputHint(placeholder);
    }

    public static void setLastReceivedText(HomeFragment fragment, String mode) {
        fragment.lastReceivedMode = mode;
    }

    public static void setLastSessionId(HomeFragment fragment, String id) {
        fragment.lastSessionId = id;
    }

    public static void setTempSessionId(HomeFragment fragment, String id) {
        fragment.tempSessionId = id;
    }

    public static void setScanResultType(HomeFragment fragment, String type) {
        fragment.scanResultType = type;
    }

    public static void setScanType(HomeFragment fragment, String type) {
        fragment.scanType = type;
    }

    public static void setScrolledToEnd(HomeFragment fragment, boolean end) {
        fragment.scrolledToEnd = end;
    }

    public static void setTyping(HomeFragment fragment, boolean typing) {
        fragment.isTyping = typing;
    }

    public static void setPendingImageUri(HomeFragment fragment, Uri uri) {
        fragment.pendingImageUri = uri;
    }

    public static void setShareChatId(HomeFragment fragment, String chatId) {
        fragment.shareChatId = chatId;
        fragment.updateSelectedChat(chatId);
    }

    public static void setSelectPhotoShow(HomeFragment fragment) {
        fragment.selectPhotoState = 1;
    }

    public static void setSelectPhotoState(HomeFragment fragment, int state) {
        fragment.selectPhotoState = state;
    }

    public void setLljMask(String value, boolean isShow) {
    }

    public void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void setPanelVisible(boolean visible) {
        if (visible) {
            showSelectPhotoAnimated();
        } else {
            hideSelectPhotoAnimated();
        }
    }

    public void setSendButtonShown(boolean shown) {
        if (shown) {
            showSendButton();
        } else {
            hideSendButton();
        }
    }

    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        sendButton.setAlpha(enabled ? 1.0F : 0.4F);
    }

    public void setStatusBarHeight(int height) {
        ViewGroup.LayoutParams params = resultView.getLayoutParams();
        if (params != null) {
            params.height = height;
            resultView.setLayoutParams(params);
        }
    }

    public void setVoiceInputEnabled(boolean enabled) {
        voiceIcon.setEnabled(enabled);
        voiceIcon.setAlpha(enabled ? 1.0F : 0.4F);
    }

    public void setupKeyboardLayout() {
        setupKeyboardListener();
    }

    public boolean shouldOpenAssistantPage() {
        return false;
    }

    public boolean shouldUseDefaultHint() {
        return false;
    }

    public void showBigImage(String url) {
        previewImage(url);
    }

    public void showCameraTip() {
        setInputHint(currentChatMode);
    }

    public void showChatPlaceholder() {
        if (homeBottomData != null && homeBottomData.chat_placeholder != null
                && !CollectionUtils.isEmpty(homeBottomData.chat_placeholder.list)) {
            setInputHint(String.valueOf(homeBottomData.chat_placeholder.list.get(0)));
        }
    }

    public void showCompositionRequirement() {
        dispatchWebEvent("compositionRequirement", "");
    }

    public static void showCopiedImage(HomeFragment fragment, String imgUrl) {
        fragment.showPickedImage(imgUrl);
    }

    public static void showDocWithAnimalDialog(HomeFragment fragment, String url, int isFull) {
        fragment.showDocDialog(url, isFull);
    }

    public static void showFeedback(HomeFragment fragment, FeedbackDialogModel model) {
        fragment.showNegativeFeedbackDialog(model);
    }

    public void showFeedbackDialog(FeedbackDialogModel model) {
        showNegativeFeedbackDialog(model);
    }

    public void showFileList(ArrayList list) {
        recyclerFiles.setVisibility(CollectionUtils.isEmpty(list) ? View.GONE : View.VISIBLE);
    }

    public void showGuide() {
        isGuideShown = true;
    }

    public void showHistory() {
        showHistoryDialog(conversationId);
    }

    public static void showImageEditPage(HomeFragment fragment, String param) {
        fragment.enterAiEditPage(param);
    }

    public void showImagePreview(String imgUrl) {
        previewImage(imgUrl);
    }

    public void showInputBar() {
        inputBarLayout.setVisibility(View.VISIBLE);
    }

    public void showLoginPage() {
        gotoLogin();
    }

    public void showNewChat() {
        startNewSession();
    }

    public void showPhotoSelect() {
        showSelectPhotoAnimated();
    }

    public void showPinCancelDialog(String qaId) {
        showCancelPinDialog(qaId);
    }

    public void showScreenshotButton() {
        showSendButton();
    }

    public void showSimilarQuestions(boolean show) {
        suggestionList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void skipFaceConfirm() {
        realOpenCustomCamera();
    }

    public void startCall(boolean externalMode) {
        startVoiceCall(externalMode);
    }

    public static void startLoggedInChat(HomeFragment fragment, boolean externalMode) {
        fragment.startVoiceCall(externalMode);
    }

    public void startPhotoFlow() {
        checkCameraPermission();
    }

    public void startVoiceCallDirect(boolean updateRolePreference) {
        startVoiceCall(false);
    }

    public void stopAllPlayback() {
        stopTts();
        stopAudioPlayback();
    }

    public void stopAudioPlayback() {
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
    }

    public static void stopPresenter(HomeFragment fragment) {
        fragment.updateShareLayout();
    }

    public void stopTts() {
        releaseTtsResources();
    }

    public static void stopTts(HomeFragment fragment) {
        fragment.stopTts();
    }

    public void switchInputMode(int mode) {
        setInputMode(mode);
    }

    public void takePhoto() {
        openCamera();
    }

    public Unit toUnitValue(Boolean value) {
        return onPermissionResult(value);
    }

    public void toggleBottomLogin(boolean show) {
        setBottomViewsShown(show);
    }

    public void toggleInputVisibility(String param) {
        setBottomInputVisible(!TextUtils.equals(param, "hide"));
    }

    public void toggleSelectPhoto() {
        if (fileOperateLayout.getVisibility() == View.VISIBLE) {
            hideSelectPhotoAnimated();
        } else {
            showSelectPhotoAnimated();
        }
    }

    public void toggleVoiceCall(boolean externalMode) {
        startVoiceCall(externalMode);
    }

    public static void updateBottom(HomeFragment fragment) {
        fragment.showCloudKnowledgeDialog2();
    }

    public void updateBottomState(boolean enabled) {
        setBottomViewsShown(enabled);
    }

    public static void updateBottomView(HomeFragment fragment, HomeBottomData data) {
        fragment.bindBottomData(data);
    }

    public void bindBottomData(HomeBottomData data) {
        if (data != null && data.starter != null) {
            updateBottomTips(data.starter.list);
        }
    }

    public void updateChatModeButtons() {
        updateChatModeViews();
    }

    public void updateDeepThinkButton() {
        updateChatModeViews();
    }

    public void updateDigitalHumanInfo(String info) {
        digitalHumanInfo = info;
    }

    public static void updateDraft(HomeFragment fragment) {
        fragment.realOpenCustomCamera();
    }

    public static void updateEngineViews(HomeFragment fragment) {
        fragment.showEngineHint();
    }

    public void updateImageArea() {
        updateInputViews();
    }

    public void updateImageLayout(int visibility, int flags) {
        updateInputLayout(visibility, flags);
    }

    public void updatePanelVisibility(int visibility, int flags) {
        updateInputLayout(visibility, flags);
    }

    public void updateInputState() {
        updateInputViews();
    }

    public void updateInternetButton() {
        updateChatModeViews();
    }

    public void updateLayoutState() {
        refreshRecommendVisibility();
    }

    public void updateModelInfo(String data) {
        onAgentDataUpdated(data);
    }

    public void updatePermissionState() {
        hasLocationPermission = hasLocationPermissionOf(this);
    }

    public void updatePlaceholderFromJson(String json) {
        applyPlaceholder(json);
    }

    public void updateSendButton() {
        updateSendButtonState();
    }

    public static void updateSendButton(HomeFragment fragment) {
        fragment.updateSendButtonState();
    }

    public static void updateShareButtons(HomeFragment fragment) {
        fragment.updateShareLayout();
    }

    public void updateStarterList(ArrayList<HomeBottomData.BottomData> list) {
        updateBottomTips(list);
    }

    public static void updateStarterList(HomeFragment fragment, ArrayList<HomeBottomData.BottomData> list) {
        fragment.updateBottomTips(list);
    }

    public void updateTtsView(TTSData data) {
        updateTtsData(data);
    }

    public static void shareScreenshot(HomeFragment fragment, Bitmap bitmap, String qrCode) {
        fragment.shareImage(fragment.screenshotUri, qrCode);
    }

    public void applyQuestionSetting(int setting) {
        if (setting == 0) {
            suggestionList.setVisibility(View.GONE);
        }
    }

    public boolean canUploadImage() {
        return fileUploadManager == null || fileUploadManager.isEmpty();
    }

    public void setActionBarVisible(boolean visible) {
        titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String resolveAssistantId(String id) {
        return stripAssistantPrefix(id);
    }

    public ChatRequestParam.LocationObject getLocationObject() {
        return buildLocationObject();
    }

    public static ChatRequestParam.LocationObject getLocationObject(HomeFragment fragment) {
        return fragment.getLocationObject();
    }

    public void getLocationFailed() {
        onLocationFailed();
    }

    private void onSendClick(View view) {
        dismissPermissionDialog();
    }

    private void onCloseClick(View view) {
        dismissPermissionDialog();
    }

    private void onCameraSettingsClick(View view) {
        openPermissionSettingsPage();
    }

    private void onVideoCameraCancelClick(View view) {
        dismissPermissionDialog();
    }

    private void onAlbumCancelClick(View view) {
        dismissPermissionDialog();
    }

    private void onAlbumSettingsClick(View view) {
        openPermissionSettingsPage();
    }

    private void onStorageCancelClick(View view) {
        dismissPermissionDialog();
    }

    private void onStorageSettingsClick(View view) {
        openPermissionSettingsPage();
    }

    private void onPhotoCancelClick(View view) {
        dismissPermissionDialog();
    }

    private void onPhotoSettingsClick(View view) {
        openPermissionSettingsPage();
    }

    private void onSaveCancelClick(View view) {
        dismissPermissionDialog();
    }

    private void onSaveSettingsClick(View view) {
        openPermissionSettingsPage();
    }

    private void onLocationCancelClick(View view) {
        dismissPermissionDialog();
    }

    private void onLocationSettingsClick(View view) {
        openPermissionSettingsPage();
    }

    private void openPermissionSettingsPage() {
        beforeOpenSettings(this);
        new ActionSheet(getActivity()).openAppSettings();
    }

    public void afterInputChanged(Editable editable) {
        onInputTextChanged(editable);
    }

    public void applyGuideSetting(int sessionSource) {
    }

    public boolean isTeachChatPage() {
        return isHaiPaiChatPagerActivity();
    }

    public boolean isZhiQiMode() {
        return ModelIdMatcher.isDeltaModel(assistantId);
    }

    public void prepareChatPage() {
        resetChatState();
    }

    public void loadChatContent() {
        loadStartPage();
    }

    public void prepareNewSession() {
        startNewSession();
    }

    public void clearHistoryState() {
        clearSessionState();
    }

    public void refreshChatContent() {
        loadStartPage();
    }

    public void onBackClicked() {
    }

    public void onExternalInput(String data) {
    }

    public void onHandleGlobalHistoryEntry(String data) {
    }

    public void onPresetEntry(String data) {
    }

    public void onTextToTextEntry(String data) {
    }

    public void openHistoryListPage(String agentCode) {
        showHistoryDialog(agentCode);
    }

    public void resetInputTextColor() {
        updateInputTextColor();
    }

    public void resetTitleAvatar() {
    }

    public void setInputBarVisible(boolean visible) {
        setBottomInputVisible(visible);
    }

    public void showShareDialog(boolean share) {
        if (share) {
            enterShareMode();
        } else {
            exitShareMode();
        }
    }

    public static boolean isVoiceTouchBlocked(HomeFragment fragment) {
        if (fragment.fileUploadManager != null && !fragment.fileUploadManager.noneQueued()) {
            ToastUtils.showToastAsync("文件上传中，请稍后");
            return true;
        }
        return false;
    }

    public static void setSpeechRate(HomeFragment fragment, float touchY) {
        fragment.touchDownY = touchY;
    }

    public static boolean isSlideStateLocked(HomeFragment fragment) {
        return fragment.isTtsPlaying;
    }

    public void handleGlobalHistoryEntry(String data) {
    }

    public void onHandleCollectionToDetail(String param) {
    }

    public void onHandlePageLoaded(String param) {
    }

    public void onHandleSessionReset(String param) {
    }

    public void refreshHeader(String agentCode) {
    }

    public void resetHeaderViews() {
    }

    public void callJsSwitchAgentChat() {
    }

    public void updateChatModeView() {
    }

    public void onEnglishWriteRequirements() {
    }

    public void updateSessionInfo(String title) {
        sessionTitle = title;
    }

    public void updateAgentViews() {
        updateAgentBar();
    }

    public void refreshAiuRoleInfo() {
        if (aiuRoleInfo == null || getActivity() == null) {
            return;
        }
        Glide.with(this).load(aiuRoleInfo.avatarLink).into(avatarView);
    }

    public void setBottomPadding(int bottom) {
        chatRecyclerView.setPadding(chatRecyclerView.getPaddingLeft(), chatRecyclerView.getPaddingTop(),
                chatRecyclerView.getPaddingRight(), bottom);
    }

    public void sendPendingQuery() {
        String query = TextUtils.isEmpty(pendingQuery) ? lastMessage : pendingQuery;
        pendingQuery = null;
        search(query);
    }
}
