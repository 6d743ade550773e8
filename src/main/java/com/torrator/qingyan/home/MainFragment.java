/*
 * Runs the home screen: a list of agent cards under a banner, and an input bar that takes text,
 * voice, photos, cloud files and uploaded documents and turns them into a JSON payload for the
 * hosting HomePagerActivity to open a chat. onCreate registers every activity-result launcher,
 * onCreateView binds the views and wires listeners, and onResume/onPause add and remove a layout
 * listener on the input box. Most UI state lives in shared fields such as uploadedImageUrl,
 * photoUri, pptMode, inPromptMode, inputMode and uploadManager, and updaters like
 * updateInputControls, updateSendEnabled and setInputMode recompute the bar from them. Named
 * actions arrive in onMoonEvent as TreeItem objects; sendPromptText calls it with
 * "conversation_send_sucess" to reset the input after a send.
 */
package com.torrator.qingyan.home;

import app.auth.LoginUtils;
import app.home.AiPanelHelper;
import io.ChatLeftAdapter;
import io.MainAgentAdapter;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import pub.devrel.easypermissions.AfterPermissionGranted;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import adapter.ChatAdapter;

import agenttask.AgentTaskConfigManager;
import app.agenttask.ui.AgentTaskEditDialog;
import agenttask.AgentTaskConfigCallback;


import app.aitools.WelcomeBannerAdapter;
import app.aitools.WelcomeBannerAdapter2;

import app.tagselect.BubblePopup;

import app.camera3.CameraMode;

import app.chat.util.BannerNavigator;
import app.chat.util.MainAgentDiffCallback;
import app.chat.util.VerticalMarginDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrator.qingyan.CameraIntentFactory;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.CaptureQuestionOutputData;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.HomeMainData;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.MainItemAgentData;
import com.torrator.qingyan.bean.MainItemLogoData;
import com.torrator.qingyan.bean.OnceCaptureOutputData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.SubscribleData;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.agent.AgentSubScribeItem;
import com.torrator.qingyan.bean.agent.AgentSubscribeResponse;
import com.torrator.qingyan.bean.agent.AgentTaskConfig;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatScribleData;
import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.bean.chatdata.MainAgentData;
import com.torrator.qingyan.bean.chatdata.MainBannerData;
import com.torrator.qingyan.bean.chatdata.MainMoreData;
import com.torrator.qingyan.bean.haipai.ImageToTextData;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.MainActivity;
import com.torrator.qingyan.call.k12.K12Activity;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;
import com.torrator.qingyan.core.widget.ucrop.UCrop;
import com.torrator.qingyan.home.chatnative.util.SafeLinearLayoutManager;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.login.AuthenticationActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.AMServerKt;
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource;
import com.torrator.qingyan.network.mqtt.MqttManager;
import com.torrator.qingyan.setting.ConfirmDialog;
import com.torrator.qingyan.view.HorizontalRecyclerView;
import com.torrator.qingyan.voice.KeyboardLayout;

import kotlin.Unit;


import app.decor.SpacingItemDecoration;

import app.dialog.CustomDialog;

import fileoperate.FileOperateDependency;
import app.home.DeviceUtils;
import app.home.HomeDataCache;
import app.home.HomeLoadCallback;
import app.home.HomeDataLoader;
import app.home.ImagePathUtil;
import app.home.NetworkUtils;
import app.home.NotifyUtils;
import app.home.ScreenUtils;
import app.home.StringUtils;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import io.BottomTipDelegate;
import io.ChatLeftListeners;
import io.MainBannerDelegate;
import io.MainMoreDelegate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.dialog.LoadingDialogManager;
import app.popup.RoundedCornersTransformation2;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import app.core.ScreenshotObserver;


import androidx.core.app.ActivityOptionsCompat;
import app.upload2.UploadFileManager;

import app.util.ActionSheet;
import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.BannerUtils;
import app.util.CameraUtil;
import app.util.CollectionUtils;
import app.util.ConversationStatus;
import app.util.DarkModeUtils;
import app.util.DownloadUtil;
import app.util.JsonUtils;
import app.util.MainThreadRunner;
import app.util.ModelIdMatcher;
import app.util.NotificationHelper;
import app.util.ToastUtils;
import app.util.UploadHelper;
import app.home.UrlUtils;
import app.util.VoiceCallStatus;
import app.util.WindowUtils;

import app.events.VoiceEvent;

import wechat.WxFilePicker;

/**
 * 首页 fragment。
 */
public class MainFragment extends BaseHomeFragment {
    /**
     * Fixed assistant id attached to analytics, uploads, recent-history lookups, the camera intent
     * and every chat payload. The mutable assistantId field starts from this value; the
     * photo-solving modules in handleBottomItem switch it, and openCameraFlow puts it back.
     */
    private static final String KEY_ASSISTANT_ID = "65940acff94777010aa6b796";

    /**
     * 0 while the photo/file panel is hidden, 1 from the moment showPhotoPanelAnimated starts.
     * hidePhotoPanelAnimated only returns it to 0 when its 100 ms slide ends, and
     * onKeyboardStateChanged forces 0 on tablets because it hides the panel there outright.
     */
    public int photoPanelState;
    public View blurOverlayView;
    /**
     * Natural height of the photo panel, measured once in onCreateView. It is both the slide
     * distance of the two panel animations and the negative bottom margin that pushes the panel
     * below the screen while the keyboard is up.
     */
    public int photoPanelHeight;
    /**
     * Server bottom configuration: placeholders, starter tips, chat modes, scene prompts and guide
     * words. Filled from the AppConfig cache in restoreCachedHomeData or from the network in
     * loadHomeBottomData; the updaters that read it do nothing while it is null.
     */
    public HomeBottomData bottomData;
    /**
     * Mirrors the last keyboard state passed to onKeyboardStateChanged;
     * AppConfig.isKeyboardShowing is set alongside it so refreshGuideIfKeyboardShowing can read
     * the same state through AppConfig.
     */
    public boolean keyboardShowing;
    public HorizontalRecyclerView imageSceneRecycler;
    public ActivityResultLauncher<Intent> openAlbumLauncher;
    public HorizontalRecyclerView fileSceneRecycler;
    /**
     * Child helper that takes album picks outside PPT mode. It answers through the callback set in
     * onCreate, either with an image URI that goes to uploadPhotoAndShow or with a capture result
     * that is sent as a question.
     */
    public PhotoRequestFragment photoRequestFragment;
    public WelcomeBannerAdapter imageSceneAdapter;
    /**
     * Local image behind the current image attachment. Kept so the edit action can reopen cropping
     * without a download and the error layout can retry the same upload; the cloud dialog clears
     * it when a cloud file is picked.
     */
    public Uri photoUri;
    public WelcomeBannerAdapter fileSceneAdapter;
    /**
     * Filled by the file-operate layout's requestPermission callback for request code 1001;
     * albumPermissions is filled the same way for 1000, and OpenImageAlbum checks that set when
     * EasyPermissions calls it again after a grant.
     */
    public String[] cameraPermissions;
    public ActivityResultLauncher<Intent> mqttLauncher;
    public String[] albumPermissions;
    public VerticalMarginDecoration itemDecoration;
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Popup window that the AI panel reported through onShow. While it is set, the next panel
     * close or overlay tap only clears this reference instead of resetting the input, so
     * dismissing the popup does not also end prompt mode.
     */
    public PopupWindow bottomPopup;
    // 热区停留时长计算
    public long startTimeMillis;
    public Handler mainHandler;
    /**
     * Default hint shown when no engine or prompt mode supplies one. updateInputHint replaces it
     * with a random server placeholder, and a failed bottom-data request resets it to the string
     * resource.
     */
    public String inputHint;
    public WelcomeBannerAdapter2 improveAdapter;
    public RelativeLayout improveLayout;
    /**
     * Origin handed to the call screen; on4oClick sets it and onVoiceCallResult clears it whatever
     * the call result.
     */
    public String callSource;
    public RecyclerView improveRecycler;
    public HomeBottomData.ChatData networkChatMode;
    public String improvedInputPrompt;
    public HomeBottomData.ChatData zeroChatMode;
    public LinearLayout imgUploadLayout;
    public boolean isNarrowScreen;
    public RelativeLayout uploadProgressLayout;
    public ImageView toTopIcon;
    public LinearLayout uploadErrorLayout;
    /**
     * Latest list built by renderHomeMainData; refreshChatList diffs the adapter's current items
     * against it and then installs it as the adapter's list.
     */
    public ArrayList chatItems;
    public ImageView imgUploadPreview;
    /**
     * Engine chosen in the engine selector, for example "engine_ppt" or "engine_poster"; empty
     * means plain chat. A non-empty value hides both scene rows, sends album picks and camera
     * shots straight to upload, blanks edu_source in the payload and counts as a pending
     * attachment.
     */
    public String pptMode;
    public ImageView uploadDelIcon;
    public ActivityResultLauncher<Intent> photoLauncher;
    /**
     * Remote URL of the attached image once its upload succeeds, or the URL of a chosen cloud
     * image. Null and empty both mean no image, since every check goes through TextUtils.isEmpty.
     */
    public String uploadedImageUrl;
    public RelativeLayout imgEditLayout;
    public LinearLayout fileUploadLayout;
    public LinearLayout networkModeLayout;
    public RecyclerView upFileRecycler;
    public ImageView networkIconView;
    public TextView uploadFileLimitTip;
    public TextView networkTitleView;
    public LinearLayout zeroModeLayout;
    public ImageView zeroIcon;
    public TextView zeroTitle;
    public PromptSlotEditText inputEditText;
    public View rootView;
    public ImageView sendButton;
    // Agent 输入框view
    public LinearLayout inputBarLayout;
    /**
     * True from the start of uploadPhotoAndShow until its callback runs. While set, the voice
     * button refuses to switch modes and afterTextChanged skips updateInputControls and only
     * toggles the voice icon.
     */
    public boolean photoUploading;
    /**
     * JSON built from an image-to-text camera result; sendPromptText adds it as
     * judgement_by_photo_data to the next payload and then clears it.
     */
    public String judgementPhotoData;
    // Agent 置灰提示引导view
    public View agentDisabledView;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public TextView agentDisableText;
    public ImageView inputLayoutIcon;
    public ActivityResultLauncher<Intent> customCameraLauncher;
    public ImageView cloudTagIcon;
    /**
     * While non-null, the networking and zero-mode toggles show a toast instead of changing state.
     */
    public SearchImg.Agent mentionedAgent;
    public ChatAdapter chatAdapter;
    public ActivityResultLauncher<Intent> inputPromptLauncher;
    public RecyclerView chatRecycler;
    public ActivityResultLauncher<Intent> cropLauncher;
    public HorizontalRecyclerView bottomTipRecycler;
    public ActivityResultLauncher<Intent> uploadFileLauncher;
    public ImageView deleteIcon;
    public ChatAdapter bottomTipAdapter;
    public UploadFileManager uploadManager;
    public LinearLayout sendLayout;
    public LinearLayoutManager chatLayoutManager;
    public ActivityResultLauncher<Intent> voiceCallLauncher;
    public ImageView unfoldIcon;
    public String locationPrompt;
    public ImageView voiceIcon;
    public View usageStatementView;
    public ImageView textIcon;
    /**
     * Set by onLocationDenied before it sends the location prompt; every other send path clears it
     * first.
     */
    public boolean pendingSend;
    public String photoRequestStatus;
    public KeyboardLayout rootKeyboardLayout;
    public boolean locationDenied;
    public RelativeLayout voiceTextLayout;
    public TextView searchHintView;
    public TextView voiceText;
    /**
     * True while a write/translate bottom item's template is active. It caps the box at 3 lines,
     * keeps the bottom tips and photo icon hidden, and only resetInputUi turns it off.
     */
    public boolean inPromptMode;
    public FileOperateLayout photoOperateLayout;
    public ImageView selectPhotoIcon;
    /**
     * Agent whose disabled flag chooses between the input bar and the disabled tip. Null keeps the
     * bar visible; copy_from_h5 events are dropped while it is null or disabled.
     */
    public IntelligentAgent currentAgent;
    /**
     * Values stored in inputMode and persisted through AppConfig: 0 for typed text and 1 for the
     * hold-to-talk voice bar. Code that reads AppConfig.getInputMode compares against the same
     * numbers.
     */
    public final int modeDefault = 0;
    public final int modeVoice = 1;
    public int inputMode = modeDefault;
    public boolean fromVoiceInput = false;
    public String assistantId = KEY_ASSISTANT_ID;
    public CameraMode chatSourceType = CameraMode.CommonMode.INSTANCE;
    public float touchDownY = 0.0F;
    // 是否处于语音输入面板中
    public boolean inVoiceInputMode = false;
    /**
     * Last value reported by the upload manager's onProgress; updateFileLimitTip only shows the
     * limit tip when it is above zero, formatted with percentFormat.
     */
    public double uploadLimitMb = 0.0;
    public boolean fileOverLimit = false;
    public final String emptyText = "";
    public String defaultModel = "GLM-4";
    /**
     * Template of the active bottom item or scene; sendPromptText merges the typed text into it.
     * Empty means the text is sent as typed; resetInputUi and successful sends clear it.
     */
    public String currentPrompt = "";
    /**
     * Values picked in the AI panel; AiPanelHelper.fillTemplate fills them into the merged
     * template. Cleared whenever a prompt mode starts so choices from an earlier item do not leak
     * in.
     */
    public HashMap promptVariables = new HashMap<>();
    /**
     * Sent as "pdt" with box-icon analytics and as the source of the open-voice-input event.
     */
    public String productType = "xiaozhi";
    public String inputTextSnapshot = "";
    public float lastTouchY = 0.0F;
    /**
     * Where the hold-to-talk press went down; the glide distance is measured from it.
     */
    public float voiceTouchDownY = 0.0F;
    /**
     * Written from the subscription network callback after the cards are added, hence volatile.
     * The refresh_subscribleData action only refreshes cards in place once this is true; before
     * that it reloads the whole home list.
     */
    public volatile boolean subscribeLoaded = false;
    /**
     * Marks that the next image upload came from a bottom tip, so analytics report "底部导航栏" instead
     * of "输入框"; uploadPhotoAndShow resets it after reading it.
     */
    public boolean fromBottomNav = false;
    // 埋点页面来源
    public String fromSource = "input";
    // 记录来源模块
    public String monitorSource = "";
    /**
     * Camera parameters set by handleBottomItem for the photo-solving and judgement modules and
     * read by realOpenCustomCamera; eduSource also goes into the payload and the judgement JSON
     * and is cleared after a send or a cancelled shot.
     */
    public String photoModeName = "";
    public String eduSource = "";
    public String photoResultType = "";
    public String photoMode = "";
    public ScreenshotObserver bubbleHelper = null;
    public BubblePopup picSuggestion = null;
    /**
     * Tells handleRecordAudio which flow asked for the microphone. The two call starters switch it
     * to the voice-call key; initVoiceRecord switches it back to voice input.
     */
    public String audioPermissionKey = "permission_request_record_audio_voice_input";
    /**
     * Audio or Video; navigate_to_4o events choose it and onVoiceCallResult resets it to Audio
     * after every call.
     */
    public CallMode callMode = CallMode.Audio;
    public boolean callPending = false;
    /**
     * Percent pattern with at most two decimals: 0.1234 formats as "12.34%" and 1.5 as "150%".
     */
    public final DecimalFormat percentFormat = new DecimalFormat("#.##%");
    public float scrollOffset = 0.0F;
    public boolean goWxSelectFileFlag = false;
    /**
     * Shows a "保存中" loading dialog while a download runs and dismisses it when the download stops;
     * onStart does nothing once the fragment has no activity.
     */
    public final DownloadUtil.ProgressListener downloadCallback = new DownloadUtil.ProgressListener() {
        @Override
        public void onStart() {
            if (getActivity() == null) {
                return;
            }
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), "保存中");
        }

        @Override
        public void onStop() {
            LoadingDialogManager.getInstance().dismiss();
        }
    };

    /**
     * Negative-button handler of the microphone-denied dialog; like the five handlers below, it
     * only closes the explanation dialog opened before the request.
     */
    private void onAudioPermissionCancel(View v) {
        dismissPermissionDialog();
    }

    private void onCapturePermissionCancel(View v) {
        dismissPermissionDialog();
    }

    private void onAlbumPermissionCancel(View v) {
        dismissPermissionDialog();
    }

    private void onStoragePermissionCancel(View v) {
        dismissPermissionDialog();
    }

    private void onLocationPermissionCancel(View v) {
        dismissPermissionDialog();
    }

    private void onCameraPermissionCancel(View v) {
        dismissPermissionDialog();
    }

    /**
     * Result callback of the agent-task edit dialog. On true it checks whether notifications are
     * enabled and offers to open settings if not; it returns null because the Kotlin callback type
     * expects Unit.
     */
    private Unit handleNotificationResult(Boolean granted) {
        if (granted) {
            showNotificationPermissionTip();
        }
        return null;
    }

    // 隐藏免责提示
    private void hideUsageStatement() {
        // Posted when the keyboard rises; it also hides the bottom tips so the guide-word overlay
        // has the space.
        usageStatementView.setVisibility(View.GONE);
        View tipRecycler = bottomTipRecycler;
        if (tipRecycler != null) {
            tipRecycler.setVisibility(View.GONE);
        }
    }

    // 显示免责提示
    private void showUsageStatement() {
        usageStatementView.setVisibility(View.VISIBLE);
    }

    public static void clearHomeCache() {
        NotifyUtils.broadcastNotification();
    }

    private void hideSelectPhotoIcon() {
        selectPhotoIcon.setVisibility(View.GONE);
    }

    private void dimSelectPhotoIcon() {
        selectPhotoIcon.setVisibility(View.INVISIBLE);
    }

    private void showGuideDialog(NewGuideDialogFragment dialog) {
        // Runs 100 ms after showNewGuideIfNeeded. It skips a gone activity or an open sidebar, and
        // skips when state is saved because showing a dialog fragment after onSaveInstanceState
        // throws. The show-once flag was cleared before this call, so a skipped guide is not
        // queued again.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || HomePagerActivity.sidebarOpened) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (!fragmentManager.isStateSaved()) {
            dialog.show(fragmentManager, "guide_animal");
        }
    }

    private void showKeyboard() {
        WindowUtils.toggleKeyboard(getActivity());
    }

    // 跳转到应用内通知权限修改页
    public static void openNotificationSettings(Context context, View v) {
        NotificationHelper.openNotificationSettings(context);
    }

    private void onToTopClick(View v) {
        // Scrolls to the first row and hides the icon at once; the scroll listener would show it
        // again if the list stayed away from the top.
        chatRecycler.smoothScrollToPosition(0);
        toTopIcon.setVisibility(View.GONE);
    }

    private void onWelcomePromptClick(HomeWelcomeData.BannerBean item) {
        // Image-scene prompt taps send the banner's real prompt as a normal, non-question message;
        // the file-scene handler below does the same.
        sendPromptText(item.getReal_prompt(), false);
    }

    private void onRecommendPromptClick(HomeWelcomeData.BannerBean item) {
        sendPromptText(item.getReal_prompt(), false);
    }

    private void onNetworkModeClick(View v) {
        // While deep thinking is on, networking cannot be switched off; mentioning an agent blocks
        // the toggle either way. After flipping the flag the buttons and tips are redrawn, and
        // "ctnm" reports the new state as "1" or "0".
        if (AppConfig.getInstance().isDeepThinking() && AppConfig.getInstance().isNetworkingEnabled()) {
            ToastUtils.showToastAsync("沉思状态下无法关闭");
            return;
        }
        if (mentionedAgent != null) {
            ToastUtils.showToastAsync("@智能体时不支持联网");
            return;
        }
        // 联网开关切换
        AppConfig.getInstance().setNetworkingEnabled(!AppConfig.getInstance().isNetworkingEnabled());
        updateChatModeButtons();
        if (bottomData != null && bottomData.starter != null) {
            updateBottomTips(bottomData.starter.list);
        }
        Map map = new HashMap<>();
        map.put("ct", "main_chat_internetconnect_click");
        map.put("ctvl", "internetconnect");
        map.put("ctnm", AppConfig.getInstance().isNetworkingEnabled() ? "1" : "0");
        Analytics.getInstance().trackClickWithParams("main_chat", map);
    }

    // 横竖屏切换后恢复底部视图
    private void restoreBottomViews() {
        // Posted 300 ms after a tablet configuration change to bring the bottom area back to its
        // resting state: guide words and overlay hidden, usage note and tips shown.
        if (improveLayout != null) {
            improveLayout.setVisibility(View.GONE);
        }
        if (blurOverlayView != null) {
            blurOverlayView.setVisibility(View.GONE);
        }
        if (usageStatementView != null) {
            usageStatementView.setVisibility(View.VISIBLE);
        }
        if (bottomTipRecycler != null) {
            bottomTipRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void onVoiceCallResult(ActivityResult result) {
        // Clearing both fields before the result check means every call, cancelled or not, leaves
        // Audio and no source for the next one.
        callSource = "";
        callMode = CallMode.Audio;
        // callSource and callMode are reset before this check,
        // so a cancelled video call does not carry Video into the next call.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        // Only a successful call gets this far: a fresh session is posted after 300 ms, and the
        // feedback dialog below also needs a non-zero timestamp extra.
        mainHandler.postDelayed(new NewSessionRunnable(this), 300);
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        long timestamp = data.getLongExtra("param_voice_call_timestamp", 0);
        String roomId = data.getStringExtra("param_voice_call_room_id");
        if (timestamp == 0L) {
            // 没有时间戳，没有反馈按钮
            return;
        }
        VoiceCallFeedbackDialogFragment.showInParent(this, timestamp, roomId, "tag_voice_call_feedback_info");
    }

    private void onInputPromptResult(ActivityResult result) {
        // Result of the full-screen editor opened by the unfold icon. The returned text always
        // replaces the box; only when the success key is present is the cursor restored and the
        // text sent immediately. improvedInputPrompt is kept so sendInputText can report whether
        // the user changed the improved text.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            final String resultType = data.getStringExtra("input_prompt_success_key");
            String inputContent = data.getStringExtra("input_prompt_content");
            // 接收到返回的结果，更新文本编辑框和界面
            improvedInputPrompt = data.getStringExtra("improve_input_prompt_content");
            setInputText(inputContent);
            if (TextUtils.equals(resultType, "input_prompt_success")) {
                applyImprovedPrompt(inputContent, data);
                sendInputText(inputContent);
            }
        }
    }

    private void onPhotoCropResult(ActivityResult result) {
        // An OK result carries the cropped image in the "output" extra; a result code of 99 with
        // data also yields an image, read through UCrop.getOutput. Both paths store the URI in
        // photoUri so the edit action can crop again.
        if (result == null) return;
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (data != null) {
                // 裁剪成功，展示并上传
                photoUri = (Uri) data.getParcelableExtra("output");
                uploadPhotoAndShow(photoUri, false);
            }
        } else if (result.getResultCode() == 99 && data != null) {
            photoUri = UCrop.getOutput(data);
            uploadPhotoAndShow(photoUri, false);
        }
    }

    private void onImagePickResult(ActivityResult result) {
        // Non-image picks get a toast. In PPT mode the image uploads directly; otherwise it goes
        // to photoRequestFragment, whose callback in onCreate either uploads the URI or sends a
        // capture result.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                final Uri selectedImage = data.getData();
                if (ImagePathUtil.isImageUri(getActivity(), selectedImage)) {
                    if (!TextUtils.isEmpty(pptMode)) {
                        this.photoUri = selectedImage;
                        uploadPhotoAndShow(selectedImage, false);
                    } else {
                        // 首先添加到请求队列
                        photoRequestFragment.processImageUri(selectedImage);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "请选择图片");
                }
            }
        }
    }

    private void onMqttEvent(MqttManager.MqttEvent event) {
        // Only subscription and finished-conversation push types refresh the list, and only when
        // no subscription cache is set.
        if (event != null && (TextUtils.equals("assistant_subscription", event.bizType)
                || TextUtils.equals("conversation_finish", event.bizType))
                && !AppConfig.getInstance().hasSubscribeCache()) {
            // 有订阅任务完成时刷新列表
            refreshHomeData();
        }
    }

    private void onCameraRetryResult(ActivityResult result) {
        // Result of the system capture started by openCameraFlow in PPT mode; the image was
        // written to the photoUri prepared before launch, so only the result code is checked.
        if (result.getResultCode() == Activity.RESULT_OK && photoUri != null) {
            uploadPhotoAndShow(photoUri, false);
        }
    }

    private void onCameraResult(ActivityResult result) {
        // A cancelled shot clears eduSource and monitorSource so the next send is not attributed
        // to the camera flow.
        int resultCode = result.getResultCode();
        if (resultCode != Activity.RESULT_OK) {
            Logger2.info("--- 用户取消拍照 resultCode =" + resultCode);
            eduSource = "";
            monitorSource = "";
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // 处理自定义相机返回的结果
        Intent data = result.getData();
        // The custom camera answers in one of three ways: a plain image URI to upload, an
        // ImageToTextData parcel, or a key_output_data JSON string that is sent at once as a
        // question.
        if (data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                Logger2.trace("MainFragment ", "--- 拍照解题 照片：" + imageUri.toString());
                photoUri = imageUri;
                eduSource = "";
                uploadPhotoAndShow(imageUri, false);
            } else {
                ImageToTextData imageToText = (ImageToTextData) data.getParcelableExtra("value_image_to_text");
                Logger2.trace("camlog", "imageToText：" + imageToText);
                if (imageToText == null) {
                    String outputJSON = data.getStringExtra("key_output_data");
                    Logger2.trace("camlog", "output：" + outputJSON);
                    if (TextUtils.isEmpty(outputJSON)) {
                        Logger2.trace("MainFragment ", "key_output_data is empty");
                    } else {
                        sendPromptText(outputJSON, true);
                    }
                } else {
                    // 拍照结果整理为 JSON，随下次发送一起提交
                    JSONObject jsonObject = new JSONObject();
                    String text = imageToText.getText();
                    List<String> imageUrls = imageToText.getImage_urls();
                    try {
                        if (!TextUtils.isEmpty(text)) {
                            jsonObject.put("text", text);
                        }
                        if (!CollectionUtils.isEmpty(imageUrls)) {
                            jsonObject.put("image_urls", new JSONArray(imageUrls));
                        }
                        jsonObject.put("edu_source", eduSource);
                        judgementPhotoData = jsonObject.toString();
                    } catch (JSONException e) {
                        Logger2.error("MainFragment ", "failed to scanImageToTextResult, ", e);
                    }
                }
            }
        }
    }

    /**
     * EasyPermissions calls this again once request 1006 from checkCameraPermission is granted.
     * The intent carries the photo mode fields set beforehand by handleBottomItem or
     * openCameraFlow; the result goes to onCameraResult.
     */
    @AfterPermissionGranted(1006)
    private void realOpenCustomCamera() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!CameraUtil.isCameraAvailable()) {
            ToastUtils.showToastAsync("该设备无摄像头，不能调起相机");
            return;
        }
        Intent intent = CameraIntentFactory.INSTANCE.createIntentForMode(context,
                KEY_ASSISTANT_ID,
                assistantId,
                eduSource,
                photoResultType,
                photoMode,
                photoModeName,
                CameraMode.CommonMode.INSTANCE,
                "",
                "");
        customCameraLauncher.launch(intent);
    }

    private void onImageEditClick(View view) {
        // With a local image the crop editor opens directly. With only a remote URL, for example a
        // cloud image, the file is downloaded first and onCropUriReady starts the crop; with no
        // URL nothing happens.
        String imageUrl = uploadedImageUrl;
        if (imageUrl != null && photoUri != null) {
            // 本地图片 打开裁剪编辑
            Map map = new HashMap<>();
            map.put("ct", "input_img_edit");
            map.put("ctvl", uploadedImageUrl);
            Analytics.getInstance().trackClickWithParams("detail", map);
            startImageCrop(photoUri);
        } else if (imageUrl != null) {
            // 先下载文件再裁剪
            DownloadUtil.downloadImageQuietly(imageUrl, this::onCropUriReady);
        }
    }

    private void onImageDeleteClick(View view) {
        // Deleting the image hides both upload areas, which also cancels file uploads, then clears
        // the URL and lets updateInputControls hide the send button if nothing remains.
        Map map = new HashMap<>();
        map.put("ct", "input_img_delete");
        map.put("ctvl", uploadedImageUrl);
        Analytics.getInstance().trackClickWithParams("detail", map);
        hidePhotoPanels(View.GONE, 241);
        uploadedImageUrl = "";
        updateInputControls();
    }

    private void onUploadErrorClick(View view) {
        // Retries with the same local URI; the failure callback left the error layout tappable for
        // this.
        uploadPhotoAndShow(photoUri, false);
    }

    private void onBlurViewClick(View view) {
        // While a panel popup is recorded, the first tap only forgets it; the next tap hides the
        // overlay and drops focus, which also closes the keyboard through onFocusChange.
        if (bottomPopup == null) {
            blurOverlayView.setVisibility(View.GONE);
            inputEditText.clearFocus();
        } else {
            bottomPopup = null;
        }
    }

    private void onCropUriReady(String s, Uri uri) {
        startImageCrop(uri);
    }

    private void focusInputAndShowKeyboard() {
        // Posted 50 ms after copy_from_h5 fills the box, so focus and the keyboard come after the
        // new text and cursor are in place.
        inputEditText.requestFocus();
        inputEditText.setFocusable(true);
        WindowUtils.toggleKeyboard(getActivity());
    }

    public static void removeAssistantItem(String assistantId) {
        // Removes every cached agent entry with the given id, not just the first, and writes the
        // agent list back to HomeDataCache. A null cache or agent list leaves the cached agent
        // data as it was.
        HomeMainData mainData = HomeDataCache.get();
        if (mainData != null) {
            MainItemAgentData agentData = mainData.mainItemAgentData;
            if (agentData != null) {
                ArrayList<MainItemAgentData.AssistantItem> list = agentData.getList();
                if (!CollectionUtils.isEmpty(list)) {
                    Iterator<MainItemAgentData.AssistantItem> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        if (assistantId.equals(iterator.next().getAssistantId())) {
                            iterator.remove();
                        }
                    }
                }
            }
            HomeDataCache.saveAgent(mainData.mainItemAgentData);
        }
    }

    private void delayEnterVoicePanel() {
        openVoiceInput();
    }

    private void enterVoicePanel() {
        // Posted through MainThreadRunner after the 200 ms delay in onMoonEvent, so the voice
        // panel opens on the main thread once the event has been handled.
        new MainThreadRunner(this::delayEnterVoicePanel).post();
    }

    private void startAudioCall(boolean quietAnimation) {
        // Hides the keyboard before launching the call screen; the launcher reports back to
        // onVoiceCallResult, which resets callSource and callMode.
        audioPermissionKey = "permission_request_record_audio_voice_call";
        inputEditText.clearFocus();
        ViewCompat.getWindowInsetsController(inputEditText).hide(WindowInsetsCompat.Type.ime());
        MainActivity.launchCall(getActivity(), callMode.name(), callSource, quietAnimation, voiceCallLauncher);
    }

    public final void showImageUploadLayout(int visibility, int height) {
        // Showing the image area cancels all file uploads and hides the file area, and the file
        // picker's checkCanSelectFile clears uploadedImageUrl, so an image and files are never
        // attached together.
        imgUploadLayout.setVisibility(visibility);
        fileUploadLayout.setVisibility(View.GONE);
        if (uploadManager != null) {
            uploadManager.cancelAll();
        }
        cloudTagIcon.setVisibility(View.GONE);
        updateSceneVisibility();
    }

    private void startK12Call(boolean isVideo) {
        // Same preparation as startAudioCall but opens the K12 call screen; its result also lands
        // in onVoiceCallResult through voiceCallLauncher.
        audioPermissionKey = "permission_request_record_audio_voice_call";
        inputEditText.clearFocus();
        ViewCompat.getWindowInsetsController(inputEditText).hide(WindowInsetsCompat.Type.ime());
        K12Activity.launch(getActivity(), callMode.name(),
                isVideo, null, null, null, voiceCallLauncher);
    }

    public void setInVoiceInputMode(boolean inVoiceInputMode) {
        this.inVoiceInputMode = inVoiceInputMode;
    }

    private void checkAndStartAudioCall(boolean audioOnly) {
        // Logged-in users start the call right away. Guests ask the server for a remaining chance:
        // a chance starts the call, while no chance or a failed request opens login.
        if (!AppConfig.getInstance().isLoggedIn()) {
            AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                @Override
                public void failed(int errorCode, String errorMsg) {
                    LoginActivity.gotoLoginActivity(getActivity());
                }

                @Override
                public void success(LoginData data) {
                    if (data.has_chance) {
                        startAudioCall(audioOnly);
                    } else {
                        LoginActivity.gotoLoginActivity(getActivity());
                    }
                }
            });
        } else {
            startAudioCall(audioOnly);
        }
    }

    /**
     * 切换到语音输入模式。
     */
    public void enterVoiceInputMode() {
        // The typed text is copied before the switch because setInputMode(modeVoice) hides the
        // edit box.
        inputTextSnapshot = inputEditText.getText().toString();
        setInputMode(modeVoice);
    }

    /**
     * 请求进入语音通话。
     */
    public void requestAudioCall(boolean audioOnly) {
        // Every call request, whether from banners, tips, events or permission grants, funnels
        // through the login-or-chance check.
        checkAndStartAudioCall(audioOnly);
    }

    private void updateZeroModeStyle() {
        // The selected look needs zero mode and a logged-in user; a guest with zero mode set still
        // sees the unselected style. Each branch picks the dark or light background by night mode.
        if (AppConfig.getInstance().isZeroMode() && AppConfig.getInstance().isLoggedIn()) {
            zeroTitle.setTextColor(getResources().getColor(R.color.phone_code_resend));
            if (DarkModeUtils.isNightModeActive(getActivity())) {
                zeroModeLayout.setBackgroundResource(R.drawable.shape_chatmode_select_dark_bg);
            } else {
                zeroModeLayout.setBackgroundResource(R.drawable.shape_chatmode_select_bg);
            }
            zeroIcon.setImageResource(R.drawable.icon_zero_select);
        } else {
            if (DarkModeUtils.isNightModeActive(getActivity())) {
                zeroModeLayout.setBackgroundResource(R.drawable.shape_chatmode_unselect_dark_bg);
            } else {
                zeroModeLayout.setBackgroundResource(R.drawable.shape_chatmode_unselect_bg);
            }
            zeroTitle.setTextColor(getResources().getColor(R.color.chatmode_text));
            zeroIcon.setImageResource(R.drawable.icon_zero_default);
        }
    }

    public void loadHomeBottomData(String version) {
        // Applies the reply only when its version differs from the one passed in;
        // restoreCachedHomeData passes "", so any returned version other than "" is applied. The
        // reply is cached as JSON in AppConfig for restoreCachedHomeData on the next view
        // creation.
        AMServer.getHomeBottomData(version, new AMRetrofitCallback<HomeBottomData>() {
            @Override
            public void success(HomeBottomData data) {
                if (data != null && !TextUtils.equals(data.version, version)) {
                    bottomData = data;
                    AppConfig.getInstance().setHomeBottomData(JsonUtils.toJson(data));
                    HomeBottomData.ChatPlaceHolder chatPlaceholder = data.chat_placeholder;
                    if (chatPlaceholder != null && !CollectionUtils.isEmpty(BannerUtils.randomSample(chatPlaceholder.list, 1))) {
                        updateInputHint();
                    }
                    HomeBottomData.StarerMode starter = data.starter;
                    if (starter != null) {
                        updateBottomTips(starter.list);
                    }
                    updateScenePrompts(data);
                    updateChatModeButtons();
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                if (getContext() == null) {
                    return;
                }
                inputHint = getString(R.string.input_hint_text);
            }
        });
    }

    private void checkPhotoStatusAndRequest() {
        // ConversationStatus decides what the photo button does for this status key: open the box
        // panel, or start a voice call instead.
        photoRequestStatus = "conversation_status_request_photo";
        ConversationStatus conversationStatus = ConversationStatus.INSTANCE;
        if (conversationStatus.isPhotoRequestStatus("conversation_status_request_photo")) {
            openBoxIconPanel();
        } else if (conversationStatus.isAudioCallRequestStatus(photoRequestStatus)) {
            requestAudioCall(false);
        }
    }

    private void showPicSuggestionBubble() {
        // Registers a screenshot listener that only reacts to "from_bubble" sources while the
        // fragment is visible. The bubble is anchored to the photo icon; tapping it attaches the
        // screenshot like any picked image. onDestroyView clears the listener.
        if (getContext() != null && isVisible()) {
            if (bubbleHelper == null) {
                bubbleHelper = ScreenshotObserver.getInstance();
            }
            bubbleHelper.setListener(new ScreenshotObserver.ScreenshotListener() {
                @Override
                public void onScreenshot(Uri uri, String source) {
                    if (getActivity() != null && isVisible() && uri != null
                            && TextUtils.equals(source, "from_bubble")) {
                        getActivity().runOnUiThread(() -> showBubbleWithImage(uri));
                    }
                }

                private void showBubbleWithImage(Uri uri) {
                    if (picSuggestion == null) {
                        picSuggestion = new BubblePopup();
                    }
                    picSuggestion.show(getActivity(), selectPhotoIcon, uri, () -> {
                        // 埋点：气泡出现
                        HashMap appear = new HashMap<>();
                        appear.put("ct", "pic_sug_pop");
                        appear.put("pds", "对话页");
                        appear.put("asid", KEY_ASSISTANT_ID);
                        Analytics.getInstance().trackPageView("chat", appear);
                        return null;
                    }, () -> {
                        // 埋点：点击气泡
                        HashMap clickMap = new HashMap<>();
                        clickMap.put("ct", "pic_sug_click");
                        clickMap.put("pds", "对话页");
                        clickMap.put("asid", KEY_ASSISTANT_ID);
                        Analytics.getInstance().trackClickWithParams("chat", clickMap);
                        // 填充到输入框并上传/展示
                        photoUri = uri;
                        uploadPhotoAndShow(uri, false);
                        return null;
                    });
                }

                @Override
                public void onBubbleChanged() {
                }
            });
            bubbleHelper.startWithPermission("from_bubble");
        }
    }

    // 检测默认密码，提示用户修改
    public final void checkDefaultPassword() {
        // Shows the default-password prompt unless "change_pwd" is already marked as toasted in
        // the user's edu info, and reports the toast under that same key. The OK button opens the
        // authentication screen.
        UserInfo.EduExtInfo info = AppConfig.getInstance().getEduExtInfo();
        if (info != null && !info.isHasToasted("change_pwd")) {
            Analytics.getInstance().trackPageEnter("home", "password_popup");
            reportPasswordToast();
            new ConfirmDialog(rootView.getContext(), getActivity()).setTitle("密码安全提示")
                    .setDescription("检测到您仍在使用初始默认密码。为了保障账户安全，建议立即修改密码。（修改后需重新登录）")
                    .setCancelText("取消").setCancelTextColor(R.color.engine_text)
                    .setOkText("去修改").setOnClickListener(new ConfirmDialog.Listener() {
                @Override
                public void onCancelClick() {
                    Analytics.getInstance().trackClick("home", "password_popup_no");
                }

                @Override
                public void onOkClick() {
                    Analytics.getInstance().trackClick("home", "password_popup_yes");
                    Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                    startActivity(intent);
                }
            }).show();
        }
    }

    public final void queryAgentTask() {
        // Only the first subscription item is used, or null when the list is empty;
        // handleSubscribeItem then loads the task config and opens the edit dialog.
        AMServerKt.queryAgentTask(KEY_ASSISTANT_ID).enqueue(new AMRetrofitCallback<AgentSubscribeResponse>() {
            @Override
            public void success(AgentSubscribeResponse response) {
                List<AgentSubScribeItem> subscribeList = response.getSubscribeList();
                if (getContext() != null) {
                    AgentSubScribeItem item = subscribeList != null && !subscribeList.isEmpty() ? subscribeList.get(0)
                            : null;
                    handleSubscribeItem(item);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                ToastUtils.showToastAsync("订阅信息获取失败");
                Logger2.trace("MainFragment ", "query agent task failed msg: " + errorMsg + "code: " + errorCode);
            }
        });
    }

    public final void showCloudKnowledgeDialog() {
        // Guests go to login. A previous "clouds" dialog is dismissed and removed with commitNow
        // before showNow, so exactly one copy exists under that tag; the isStateSaved check avoids
        // the exception a fragment transaction throws after state is saved.
        if (!AppConfig.getInstance().isLoggedIn()) {
            LoginActivity.gotoLoginActivity(getActivity());
            return;
        }
        if (getActivity() != null && getChildFragmentManager() != null) {
            if (isStateSaved()) {
                return;
            }
            FragmentManager fm = getChildFragmentManager();
            DialogFragment prevDialog = (CloudKnowledgeDialogFragment) fm.findFragmentByTag("clouds");
            if (prevDialog != null) {
                prevDialog.dismiss();
                FragmentTransaction transaction = fm.beginTransaction();
                if (transaction != null) {
                    transaction.remove(prevDialog).commitNow();
                }
            }
            CloudKnowledgeDialogFragment dialog = CloudKnowledgeDialogFragment.newInstance();
            dialog.showNow(fm, "clouds");
            dialog.setOnDismissListener(new CloudKnowledgeDialogFragment.OnSubmitListener() {
                @Override
                public void onSubmit(CloudKnowledgeData.FilesBean bean) {
                    // Picking a cloud file drops any earlier local image, so edit and retry no
                    // longer point at the old photo; images and other files then go to separate
                    // attach methods.
                    uploadedImageUrl = null;
                    photoUri = null;
                    if (bean != null) {
                        if (ImagePathUtil.isImageType(bean.getType())) {
                            attachCloudImage(bean);
                        } else {
                            attachCloudFile(bean);
                        }
                    }
                }
            });
        }
    }

    public final void loadHomeMainData(boolean cache) {
        // Used when no cache exists, so any reply is rendered with the given cache flag. A failure
        // replaces the list with the single welcome message so the screen is not left empty.
        HomeDataLoader.loadHome(true, true, new HomeLoadCallback() {
            @Override
            public void onSuccess(HomeMainData data) {
                Log.d("MainFragment ", "列表数据onSuccess: ");
                if (data != null) {
                    LoadingDialogManager.getInstance().dismiss();
                    renderHomeMainData(data, cache);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d("MainFragment ", "列表数据onSuccess: 失败");
                LoadingDialogManager.getInstance().dismiss();
                showWelcomeMessage();
                Analytics.getInstance().trackPf("home", "get_bhomedata_error");
            }
        });
    }

    private void showDocReaderDialog(SearchImg.PdfModel modelData, String fileType) {
        // Needs a file URL, a child fragment manager, unsaved state and a network connection; only
        // "pdf" types open the reader, any other type gets a toast. The old "docData" dialog is
        // removed the same way as in showCloudKnowledgeDialog.
        if (getActivity() != null && modelData != null && modelData.getFileUrl() != null
                && getChildFragmentManager() != null && !isStateSaved()) {
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                ToastUtils.showToast(getActivity(), "网络不可用");
                return;
            }
            if (!TextUtils.isEmpty(modelData.getFileUrl()) && fileType.equalsIgnoreCase("pdf")) {
                // 显示文档预览弹窗，先移除之前的对话框
                FragmentManager fm = getChildFragmentManager();
                DialogFragment prevDialog = (DocReaderDialogFragment) fm.findFragmentByTag("docData");
                if (prevDialog != null) {
                    prevDialog.dismiss();
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (transaction != null) {
                        transaction.remove(prevDialog).commitNow();
                    }
                }
                DocReaderDialogFragment.newInstance(modelData.getFileUrl(), modelData.getFileName(), fileType)
                        .showNow(fm, "docData");
                return;
            }
            ToastUtils.showToast(getActivity(), "仅支持PDF预览");
        }
    }

    /**
     * 合并输入框文本，支持追加和替换两种模式。
     */
    public final String mergeInputText(String existingText, String copyOrAdd, String content) {
        // Examples: empty box, "append", ",abc" gives "abc"; box "hi", "append", ",abc" gives
        // "hi,abc"; any other mode with "xyz" returns "xyz" whatever the box held. The leading
        // comma is dropped only when the box is empty.
        StringBuilder result = new StringBuilder();

        if ("append".equals(copyOrAdd)) {
            String processedContent = content;

            // 输入框为空且 content 以逗号开头时，去除第一个逗号
            if (existingText.isEmpty() && content != null && !content.isEmpty() && content.charAt(0) == ',') {
                processedContent = content.substring(1);
            }

            result.append(existingText).append(processedContent);
        } else {
            // 替换模式：直接使用 content 内容
            result.append(content);
        }

        return result.toString();
    }

    private void showNewGuideIfNeeded() {
        // The flag is cleared before the dialog is built, so the guide is attempted at most once
        // even if showGuideDialog later skips it.
        if (AppConfig.getInstance().shouldShowNewGuide(AppContext.getInstance().getContext())) {
            AppConfig.getInstance().setShowNewGuide(AppContext.getInstance().getContext(), false);
            NewGuideDialogFragment dialog = NewGuideDialogFragment.newInstance();
            new Handler(Looper.getMainLooper()).postDelayed(() -> showGuideDialog(dialog), 100);
        }
    }

    public void updateSelectPhotoIcon() {
        // The icon stays hidden in prompt mode; everywhere else this makes it visible again.
        selectPhotoIcon.setImageResource(R.drawable.ic_show_photo_select);
        if (inPromptMode) {
            selectPhotoIcon.setVisibility(View.GONE);
        } else {
            selectPhotoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载未读订阅数据，追加到首页列表。
     */
    public void loadUnreadSubscriptions() {
        // Results are appended after the current list items. With recommended agents, each becomes
        // an "agent" card; otherwise homework, unread and forum items are merged in that order.
        AMServer.getUnreadSubscirbleList(new AMRetrofitCallback<SubscribleData>() {
            @Override
            public void success(SubscribleData data) {
                if (data != null && !CollectionUtils.isEmpty(data.getRecommended_agents())) {
                    for (SubscribleData.UnreadSubscriptionsBean agent : data.getRecommended_agents()) {
                        ChatScribleData chatScribleData = new ChatScribleData();
                        chatScribleData.setSubscriptionsBean(agent);
                        chatScribleData.setUnread_subscriptions(data.getUnread_subscriptions());
                        chatScribleData.setType("agent");
                        chatScribleData.setMore(false);
                        chatAdapter.getItems().add(chatScribleData);
                    }
                } else if (data != null && CollectionUtils.isEmpty(data.getRecommended_agents())) {
                    List subscriptionsBeans = new ArrayList<>();
                    List<SubscribleData.UnreadSubscriptionsBean> homeworkBeans = data.getHomework_messages();
                    if (!CollectionUtils.isEmpty(homeworkBeans)) {
                        subscriptionsBeans.addAll(homeworkBeans);
                    }
                    if (!CollectionUtils.isEmpty(data.getUnread_subscriptions())) {
                        subscriptionsBeans.addAll(data.getUnread_subscriptions());
                    }
                    if (data.getForum_message() != null) {
                        subscriptionsBeans.add(data.getForum_message());
                    }
                    // Example: 2 items give 2 cards; 5 items give cards for items 0 and 1 plus a
                    // third "more" card carrying the full list. Every card keeps the whole merged
                    // list so the more view can show it.
                    if (subscriptionsBeans.size() > 0) {
                        if (subscriptionsBeans.size() <= 3) {
                            // 不超过3个全部显示
                            for (SubscribleData.UnreadSubscriptionsBean bean : (List<SubscribleData.UnreadSubscriptionsBean>) subscriptionsBeans) {
                                ChatScribleData chatScribleData = new ChatScribleData();
                                chatScribleData.setSubscriptionsBean(bean);
                                chatScribleData.setUnread_subscriptions(subscriptionsBeans);
                                chatScribleData.setMore(false);
                                chatAdapter.getItems().add(chatScribleData);
                            }
                        } else {
                            for (int i = 0; i < subscriptionsBeans.size(); i++) {
                                if (i < 2) {
                                    ChatScribleData chatScribleData = new ChatScribleData();
                                    chatScribleData.setSubscriptionsBean((SubscribleData.UnreadSubscriptionsBean) subscriptionsBeans.get(i));
                                    chatScribleData.setUnread_subscriptions(subscriptionsBeans);
                                    chatScribleData.setMore(false);
                                    chatAdapter.getItems().add(chatScribleData);
                                } else if (i == 2) {
                                    // 超过3个只显示前两个，第三个为更多
                                    ChatScribleData chatScribleData = new ChatScribleData();
                                    chatScribleData.setUnread_subscriptions(subscriptionsBeans);
                                    chatScribleData.setMore(true);
                                    chatAdapter.getItems().add(chatScribleData);
                                }
                            }
                        }
                    }
                }
                // Set only after a successful reply; a failed request leaves subscribeLoaded false
                // so refresh_subscribleData keeps reloading the whole list.
                chatAdapter.notifyDataSetChanged();
                subscribeLoaded = true;
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
            }
        });
    }

    // 展示输入引导词与最近一次会话
    public final void showGuideWords() {
        // Guide words show only for an empty, idle bar: not in prompt mode, no text, no files, no
        // image URL, and both upload areas hidden. Scene guide words are chosen for the current
        // pptMode; in an engine mode the recent-history lookup is skipped.
        if (!supportsInputGuide()) {
            improveLayout.setVisibility(View.GONE);
            return;
        }
        if (!inPromptMode && TextUtils.isEmpty(inputEditText.getText().toString()) && uploadManager.isEmpty()
                && TextUtils.isEmpty(uploadedImageUrl) && fileUploadLayout.getVisibility() != View.VISIBLE
                && imgUploadLayout.getVisibility() != View.VISIBLE) {
            if (improveAdapter != null && bottomData != null) {
                HomeBottomData.GuardWord sceneGuideWord = bottomData.scene_guide_word;
                if (sceneGuideWord != null) {
                    improveAdapter.updateList(BannerUtils.selectBanners(sceneGuideWord.list, sceneGuideWord.show_num, pptMode));
                }
            }
            improveLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pptMode)) {
                return;
            }
            AMServer.getRecentHistory(KEY_ASSISTANT_ID, new AMRetrofitCallback<Bot>() {
                @Override
                public void success(Bot bot) {
                    if (improveAdapter != null && CollectionUtils.isEmpty(improveAdapter.getItems())) {
                        improveAdapter.getItems().clear();
                    }
                    if (bot != null && bottomData != null && bottomData.scene_guide_word != null
                            && !CollectionUtils.isEmpty(improveAdapter.getItems())
                            && !TextUtils.isEmpty(bot.getConversation_id()) && !TextUtils.isEmpty(bot.getPrompt())) {
                        // The most recent conversation becomes a guide item at the top: it is
                        // inserted when the first item has no conversation id, or replaces a
                        // history item already there, so at most one history row exists.
                        HomeWelcomeData.BannerBean bean = new HomeWelcomeData.BannerBean();
                        bean.setConversation_id(bot.getConversation_id());
                        bean.setTitle(bot.getPrompt());
                        if (!TextUtils.isEmpty(bot.getScene())) {
                            bean.setScene(bot.getScene());
                        }
                        // 首项不是历史会话时插入，否则替换
                        if (TextUtils.isEmpty(((HomeWelcomeData.BannerBean) improveAdapter.getItems().get(0)).getConversation_id())) {
                            improveAdapter.getItems().add(0, bean);
                        } else {
                            improveAdapter.getItems().set(0, bean);
                        }
                        improveAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void failed(int errorCode, String errorMsg) {
                }
            });
        }
    }

    public int getRootHeight() {
        // Height of the keyboard-aware root layout, looked up by id on each call.
        return rootView.findViewById(R.id.ll_homeframent).getHeight();
    }

    public void focusInputWithDelay() {
        // Only in text mode: focus is cleared and requested again, and the keyboard is opened 150
        // ms later so it comes after focus settles.
        if (inputMode == modeDefault) {
            inputEditText.clearFocus();
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            // 延迟弹出键盘
            inputEditText.postDelayed(this::showKeyboard, 150);
        }
    }

    public void startImageCrop(Uri uri) {
        // The crop output goes to a fresh file from ImagePathUtil, and the result returns through
        // cropLauncher to onPhotoCropResult.
        UCrop.of(uri, ImagePathUtil.createCropFile(getActivity())).start(cropLauncher, getActivity());
    }

    /**
     * 根据指定模式更新输入方式和相关控件状态。
     */
    public void setInputMode(int mode) {
        // The mode is persisted first because updateChatModeButtons and onKeyboardStateChanged
        // read it from AppConfig, not from this field.
        inputMode = mode;
        AppConfig.getInstance().setInputMode(getContext(), inputMode);
        updateSelectPhotoIcon();
        if (mode == modeVoice) {
            // 开启语音输入模式
            voiceIcon.setVisibility(View.GONE);
            inputEditText.setVisibility(View.GONE);
            voiceTextLayout.setVisibility(View.VISIBLE);
            searchHintView.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.GONE);
            voiceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            voiceText.setText("按住 说话");
            textIcon.setVisibility(View.VISIBLE);
            // In voice mode the send button only shows when an image URL or file is attached,
            // since there is no typed text to send.
            if (TextUtils.isEmpty(uploadedImageUrl) && uploadManager.isEmpty()) {
                sendButton.setVisibility(View.GONE);
                sendLayout.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
            }
            hidePhotoPanelAnimated();
            setupEngineSelector();
        } else if (mode == modeDefault) {
            // 开启文本输入模式
            textIcon.setVisibility(View.GONE);
            voiceTextLayout.setVisibility(View.GONE);
            // In text mode an empty bar with no attachment shows the voice icon instead of send;
            // any typed text hides the voice icon below regardless of attachments.
            if (TextUtils.isEmpty(inputEditText.getText().toString()) && TextUtils.isEmpty(uploadedImageUrl)
                    && uploadManager.isEmpty()) {
                sendButton.setVisibility(View.GONE);
                voiceIcon.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.GONE);
                setInputVisible(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                setInputVisible(true);
            }
            if (inputEditText.getText().length() > 0) {
                voiceIcon.setVisibility(View.GONE);
            } else {
                voiceIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public final boolean hasStoragePermission(Context context) {
        // Below API 29 both storage permissions are required; from API 29 on this always returns
        // true without checking.
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (Build.VERSION.SDK_INT < 29) {
            // Android 10 以下需要检查读写权限
            return EasyPermissions.hasPermissions(context, permissions);
        }
        return true;
    }

    public final void showNotificationPermissionTip() {
        // Only shows when notifications are disabled; the positive button opens the in-app
        // notification settings page.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!NotificationHelper.isNotificationEnabled(context)) {
            new CustomDialog(context).build().setTitle("通知权限未开启").setMessage("暂未开启通知权限，收不到任务完成时的推送")
                    .setNegativeButton("关闭", R.color.phone_code_resend, null)
                    .setPositiveButton("去设置", R.color.phone_code_resend, (View.OnClickListener) v -> openNotificationSettings(context, v))
                    .show();
        }
    }

    public final void resetInputUi() {
        // Leaves prompt mode: box back to 6 lines, the default hint restored or the current text
        // re-set so visibility is recomputed, tips shown, template cleared and AI panels hidden.
        bottomPopup = null;
        blurOverlayView.setVisibility(View.GONE);
        inputEditText.setMaxLines(6);
        inPromptMode = false;
        if (inputMode == modeDefault) {
            inputEditText.clearFocus();
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                setInputHint(inputHint);
            } else {
                setInputText(inputEditText.getText().toString());
            }
        }
        bottomTipRecycler.setVisibility(View.VISIBLE);
        currentPrompt = "";
        // 隐藏键盘
        AiPanelHelper.hideAiPanels(rootView);
        selectPhotoIcon.setVisibility(View.VISIBLE);
    }

    public final void applyImprovedPrompt(String inputContent, Intent intent) {
        // The cursor goes to the selection the editor returned, defaulting to one before the end:
        // "hello" with no extra gives 4. Values of 20,000 or more become 19,999 to stay inside the
        // 20,000-character box.
        setInputText(inputContent);
        // 设置光标，不超过输入上限
        int selectIndex = intent.getIntExtra("input_prompt_selection", inputContent.length() - 1);
        if (selectIndex >= 20000) {
            selectIndex = 19999;
        }
        inputEditText.setSelection(selectIndex);
    }

    public final void handleCloudPanelClick() {
        // On tablets the keyboard callback hides the panel whenever it fires, so this just
        // toggles: show (closing the keyboard first) or hide.
        if (DeviceUtils.isPad(getActivity())) {
            if (photoPanelState == 0) {
                // 选中照片面板从隐藏到展示，若键盘打开需要先隐藏键盘
                if (inputMode != modeVoice && keyboardShowing) {
                    WindowUtils.hideKeyboard(getActivity(), getActivity());
                }
                showPhotoPanelAnimated();
                HashMap data = new HashMap<>();
                data.put("ct", "chat_cloud_storage_pop");
                data.put("ctvl", "" + AppConfig.getInstance().getCloudStorageState());
                Analytics.getInstance().trackPageView("cloud", data);
            } else {
                // 选中照片面板从展开到隐藏
                WindowUtils.hideKeyboard(getActivity(), getActivity());
                inputEditText.clearFocus();
                hidePhotoPanelAnimated();
            }
            return;
        }
        // On phones with the panel open and the keyboard up, the first tap only closes the
        // keyboard and leaves the panel; a second tap with the keyboard down hides the panel.
        if (photoPanelState == 0) {
            if (inputMode != modeVoice && keyboardShowing) {
                // 键盘打开时没有动画效果，先隐藏键盘
                WindowUtils.hideKeyboard(getActivity(), getActivity());
            }
            showPhotoPanelAnimated();
            HashMap data = new HashMap<>();
            data.put("ct", "chat_cloud_storage_pop");
            data.put("ctvl", "" + AppConfig.getInstance().getCloudStorageState());
            Analytics.getInstance().trackPageView("cloud", data);
        } else if (photoPanelState == 1 && keyboardShowing) {
            WindowUtils.hideKeyboard(getActivity(), getActivity());
            inputEditText.clearFocus();
        } else if (photoPanelState == 1 && !keyboardShowing) {
            hidePhotoPanelAnimated();
        }
    }

    @AfterPermissionGranted(1000)
    public void OpenImageAlbum() {
        // EasyPermissions calls this again after request 1000 is granted; it opens the album only
        // if the stored album permissions are all held.
        if (EasyPermissions.hasPermissions(getActivity(), albumPermissions)) {
            CameraUtil.openPhotoAlbum(openAlbumLauncher);
        }
    }

    // 更新场景组件可见性
    public final void updateSceneVisibility() {
        // Engine modes hide both scene rows. Otherwise the image row shows, and the file row is
        // shown only if files exist; this method never hides the file row outside engine modes.
        if (!TextUtils.isEmpty(pptMode)) {
            imageSceneRecycler.setVisibility(View.GONE);
            fileSceneRecycler.setVisibility(View.GONE);
        } else {
            imageSceneRecycler.setVisibility(View.VISIBLE);
            if (uploadManager != null && !uploadManager.isEmpty()) {
                fileSceneRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    // 处理盒子图标点击
    public final void openBoxIconPanel() {
        // Box-icon taps are reported with productType and the assistant id before toggling the
        // panel.
        Map data = new HashMap<>();
        data.put("ct", "box_icon");
        data.put("pdt", productType);
        data.put("asid", KEY_ASSISTANT_ID);
        Analytics.getInstance().trackClickWithParams("chat", data);
        handleCloudPanelClick();
    }

    // 处理底部导航项点击
    public final void handleBottomItem(HomeBottomData.BottomData item) {
        if (item == null) {
            return;
        }
        // monitorSource is recorded for every module and goes into the payload as monitor_source
        // until the next send clears it.
        monitorSource = item.getModule();
        // This check is not part of the else-if chain below. After the K12 call starts, the method
        // returns without testing the branches that follow.
        if (TextUtils.equals("homework_explanation", item.getModule())) {
            startK12Call(false);
            return;
        }
        if (TextUtils.equals("crontab", item.getModule())) {
            if (!AppConfig.getInstance().isLoggedIn()) {
                LoginActivity.gotoLoginActivity(getActivity());
                return;
            }
            queryAgentTask();
        } else if (TextUtils.equals("learning_portfolio", item.getModule())) {
            // The link is joined to webBaseUrl with a leading slash dropped: "/portfolio/list" and
            // "portfolio/list" both become webBaseUrl + "portfolio/list".
            String link = item.getLink();
            String path = link.startsWith("/") ? link.substring(1) : link;
            String url = AppConfig.getInstance().webBaseUrl + path;
            Intent intent = new Intent(getContext(), FullScreenWebViewContainerActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (TextUtils.equals("photo", item.getModule())) {
            fromSource = "bottomnav";
            photoOperateLayout.openCamera();
        } else if (!TextUtils.equals(item.getModule(), "write") && !TextUtils.equals(item.getModule(), "translate")) {
            if (TextUtils.equals("solving_by_photo", item.getModule())) {
                photoModeName = "拍照解题";
                eduSource = "mainchat_photo";
                photoResultType = "single";
                photoMode = "url";
                chatSourceType = CameraMode.CaptureOneQuestionMode.INSTANCE;
                assistantId = "solving_by_photo";
                CameraIntentFactory.INSTANCE.setMode("mode_question_multi");
                checkCameraPermission();
            } else if (TextUtils.equals("judgement_by_photo", item.getModule())) {
                photoModeName = "作业批改";
                eduSource = "judgement_by_photo";
                photoResultType = "single";
                photoMode = "url";
                chatSourceType = CameraMode.CaptureOneQuestionMode.INSTANCE;
                assistantId = "solving_by_photo";
                CameraIntentFactory.INSTANCE.setMode("mode_judgement");
                checkCameraPermission();
            } else if (item.getLink_type() == 0) {
                if (item.input_require) {
                    focusInputWithDelay();
                    setInputText(item.getPrompt());
                } else {
                    sendPromptText(item.getPrompt(), false);
                }
            }
        } else {
            // Prompt mode: variables are cleared, the bar is set up with the item's template and
            // hint, and the AI panel is bound to write its choices into promptVariables for
            // sendPromptText.
            fromSource = "bottomnav";
            promptVariables.clear();
            enterPromptMode(item);
            AiPanelHelper.hideAiPanels(rootView);
            AiPanelHelper.bindAiPanel(item, promptVariables, rootView, getActivity(), inputEditText, new AiPanelHelper.PanelCallback() {
                @Override
                public void onClose() {
                    fromSource = "首页输入框";
                    if (bottomPopup != null) {
                        bottomPopup = null;
                    } else {
                        resetInputUi();
                    }
                }

                @Override
                public void onShow(PopupWindow window) {
                    bottomPopup = window;
                }

                @Override
                public void onOptionSelected(HomeBottomData.SceneData.ParamsBean.OptionsBean bean) {
                }

                @Override
                public void onSceneChanged(HomeBottomData.SceneData data) {
                    if (data != null) {
                        if (!TextUtils.isEmpty(data.getPlaceholder())) {
                            setInputHint(data.getPlaceholder());
                        }
                        currentPrompt = data.getPrompt();
                    } else {
                        setInputHint(item.getPlaceholder());
                    }
                }
            });
        }
    }

    /**
     * 注册首页列表各类型条目。
     */
    public final void initChatAdapters() {
        // Registers one delegate per row type: banner rows start a voice call, agent rows open or
        // pin agents, and the "more" row opens the agent center. Item animation is off for this
        // list.
        chatRecycler.setItemAnimator(null);
        MainBannerDelegate bannerDelegate = new MainBannerDelegate(getActivity());
        bannerDelegate.setOnItemClickListener(new MainBannerDelegate.OnBannerClickListener() {
            @Override
            public void onBannerClick() {
                checkAndStartAudioCall(false);
            }

            @Override
            public void onAnimationFinished() {
            }
        });
        MainAgentAdapter agentDelegate = new MainAgentAdapter(getActivity(), chatAdapter);
        agentDelegate.setOnItemClickListener(new MainAgentAdapter.OnItemClickListener() {
            @Override
            public void onEditCancel() {
            }

            @Override
            public void onAssistantIdSelected(String id) {
                removeAssistantItem(id);
                updateToTopVisibility(chatRecycler);
            }

            @Override
            public void onItemTopped(MainItemAgentData.AssistantItem item) {
                if (item == null) {
                    return;
                }
                if (!TextUtils.isEmpty(item.getBadge())) {
                    try {
                        AMServer.assistantRead(item.getAssistantId(), new AMRetrofitCallback<Object>() {
                            @Override
                            public void failed(int errorCode, String errorMsg) {
                            }

                            @Override
                            public void success(Object data) {
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                if (!TextUtils.equals("recommend", item.getCategory())) {
                    AppConfig.getInstance().hasClickedAgent = true;
                }
                HomeWelcomeData.BannerBean bean = new HomeWelcomeData.BannerBean();
                bean.setLink_type(4);
                bean.setLink(item.getAssistantId());
                bean.setNeed_login(item.isNeed_login());
                bean.setFromSource("main_agent");
                if (TextUtils.equals("greeting", item.getContentType())) {
                    bean.setGreetContent(item.getSendContent());
                } else if (TextUtils.equals("prompt", item.getContentType())) {
                    bean.setSendPrompt(item.getSendContent());
                }
                if (!TextUtils.isEmpty(item.getBadge())) {
                    bean.setUnRead(true);
                } else {
                    bean.setUnRead(false);
                }
                if (!TextUtils.isEmpty(item.getConversation_id()) && !ModelIdMatcher.isAlphaModel(item.getAssistantId())) {
                    bean.setConversation_id(item.getConversation_id());
                }
                if (ModelIdMatcher.isAlphaModel(item.getAssistantId())) {
                    checkAndStartAudioCall(false);
                } else {
                    BannerNavigator.navigate(bean, getActivity(), null);
                }
                reportTeacherToolClick(item);
            }

            public void onRefresh() {
                refreshHomeData();
            }

            public final void reportTeacherToolClick(MainItemAgentData.AssistantItem item) {
                if (item == null) {
                    return;
                }
                String agentId = item.getAssistantId();
                if (ModelIdMatcher.isModel698aaa(agentId)) {
                    Map map = new HashMap<>();
                    map.put("ct", "teacher_tool_cl");
                    map.put("asid", agentId);
                    Analytics.getInstance().trackClickWithParams("home", map);
                }
            }
        });
        chatAdapter.register(MainBannerData.class, bannerDelegate);
        chatAdapter.register(MainAgentData.class, agentDelegate);
        MainMoreDelegate moreDelegate = new MainMoreDelegate(getActivity());
        moreDelegate.setOnItemClickListener(new MainMoreDelegate.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                if (!ActivityChecker.isReleased(getActivity())) {
                    ((HomePagerActivity) getActivity()).openAgentCenter();
                }
            }
        });
        chatAdapter.register(MainMoreData.class, moreDelegate);
        chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Any scroll tells the agent delegate that swiping happened and re-checks whether
                // the to-top icon should show.
                if (agentDelegate != null) {
                    agentDelegate.setSwiping(true);
                }
                updateToTopVisibility(view);
            }
        });
        toTopIcon.setOnClickListener(this::onToTopClick);
    }

    public final void openVoiceInput() {
        // Marks voice input as started from the input bar, not from a call, and asks the voice
        // view to open for this productType.
        Log.d("MainFragment ", "onMoonEvent: 发出去语音消息");
        AppConfig.getInstance().voiceInputStarted = true;
        AppConfig.getInstance().voiceInputFromCall = false;
        EventBus.getDefault().post(new VoiceEvent("home_open_start_voice_input_view", productType));
    }

    // 进入底部导航的提示词输入模式
    public final void enterPromptMode(HomeBottomData.BottomData data) {
        // The photo icon is removed in text mode and kept as an invisible placeholder in voice
        // mode. The blur overlay only shows when input guides are supported.
        bottomPopup = null;
        if (inputMode == modeDefault) {
            setInputVisible(true);
            selectPhotoIcon.setVisibility(View.GONE);
        } else {
            selectPhotoIcon.setVisibility(View.INVISIBLE);
        }
        inputEditText.setMaxLines(3);
        setInputHint(data.getPlaceholder());
        focusInputWithDelay();
        inPromptMode = true;
        currentPrompt = data.getPrompt();
        promptVariables.clear();
        bottomTipRecycler.setVisibility(View.GONE);
        if (supportsInputGuide()) {
            blurOverlayView.setVisibility(View.VISIBLE);
        } else {
            blurOverlayView.setVisibility(View.GONE);
        }
    }

    public final void restoreCachedHomeData() {
        // A cached configuration with starter tips is applied at once; because supportsInputGuide
        // returns true here, a fresh copy is still requested afterwards. A missing cache or one
        // without starter data is fetched directly.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getHomeBottomData())) {
            HomeBottomData data = JsonUtils.fromJson(AppConfig.getInstance().getHomeBottomData(), HomeBottomData.class);
            if (data != null && data.starter != null) {
                bottomData = data;
                if (data.chat_placeholder != null && !CollectionUtils.isEmpty(data.chat_placeholder.list)) {
                    updateInputHint();
                }
                updateBottomTips(data.starter.list);
                updateScenePrompts(data);
                if (supportsInputGuide()) {
                    loadHomeBottomData("");
                }
                updateChatModeButtons();
            } else {
                loadHomeBottomData("");
            }
        } else {
            loadHomeBottomData("");
        }
    }

    private void showSubscribeTaskDialog(AgentSubScribeItem item, AgentTaskConfig config) {
        Context context = getContext();
        if (context != null) {
            new AgentTaskEditDialog(context, KEY_ASSISTANT_ID, config, item,
                    result -> handleNotificationResult(result), true).show();
        }
    }

    private void handleSubscribeItem(AgentSubScribeItem bean) {
        // Uses the cached task config when present; otherwise fetches it and opens the dialog from
        // the callback, or shows a toast on failure.
        AgentTaskConfigManager cache = AgentTaskConfigManager.INSTANCE;
        AgentTaskConfig config = cache.getConfig();

        if (config == null) {
            cache.fetchConfig(new AgentTaskConfigCallback() {
                @Override
                public void onConfigLoaded(AgentTaskConfig loadedConfig) {
                    showSubscribeTaskDialog(bean, loadedConfig);
                }

                @Override
                public void onFailed() {
                    ToastUtils.showToastAsync("订阅信息获取失败");
                }
            });
            return;
        }
        showSubscribeTaskDialog(bean, config);
    }

    // 初始化图片选择和拍照区域
    public final void initFileOperateLayout() {
        // The layout shares this fragment's album and upload launchers; its dependency lets it ask
        // this fragment for permissions, the camera flow, the cloud dialog and permission tips.
        photoOperateLayout = (FileOperateLayout) rootView.findViewById(R.id.ll_select_photo);
        photoOperateLayout.setOpenImageAlbum(openAlbumLauncher);
        photoOperateLayout.setAssistantId(KEY_ASSISTANT_ID);
        photoOperateLayout.setUploadFileActivityResultLauncher(uploadFileLauncher);
        photoOperateLayout.setDependency(new FileOperateDependency() {
            @Override
            public boolean checkCanSelectFile() {
                // Choosing files drops any attached image URL so the two attachment kinds stay
                // exclusive; the count check then limits files to the manager's maximum.
                uploadedImageUrl = null;
                if (uploadManager.getCount() < uploadManager.getMaxCount()) {
                    return true;
                }
                ToastUtils.showToastAsync("最多上传" + uploadManager.getMaxCount() + "个文件");
                return false;
            }

            @Override
            public void goWxSelectFile() {
                goWxSelectFileFlag = true;
                WxFilePicker.open(getActivity());
                hidePhotoPanelAnimated();
            }

            @Override
            public void realTakePhoto() {
                openCameraFlow();
            }

            @Override
            public void requestPermission(int requestCode, String rationale, String... perms) {
                // Request codes 1000 and 1001 remember the asked permissions so OpenImageAlbum and
                // the camera path can check the same set after a grant.
                if (requestCode == 1000) {
                    albumPermissions = perms;
                } else if (requestCode == 1001) {
                    cameraPermissions = perms;
                }
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(MainFragment.this, requestCode, perms).setRationale(rationale)
                        .setTheme(R.style.PermissionRationTheme_AlertDialog).build());
            }

            @Override
            public void showCloudKnowledgeDialog() {
                MainFragment.this.showCloudKnowledgeDialog();
            }

            @Override
            public void showRequestPermissionTips(String title, String details, String tag) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(MainFragment.this, title, details, tag);
            }
        });
    }

    public final void refreshHomeData() {
        // Unlike loadHomeMainData, a failure keeps the current list on screen, and a success
        // renders non-cached data and hides the to-top icon.
        HomeDataLoader.loadHome(true, true, new HomeLoadCallback() {
            @Override
            public void onSuccess(HomeMainData data) {
                Log.d("MainFragment ", "列表数据onSuccess: ");
                LoadingDialogManager.getInstance().dismiss();
                if (data != null) {
                    renderHomeMainData(data, false);
                    toTopIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d("MainFragment ", "列表数据onSuccess:失败 ");
                LoadingDialogManager.getInstance().dismiss();
                Analytics.getInstance().trackPf("home", "get_bhomedata_error");
            }
        });
    }

    public final void renderHomeMainData(HomeMainData data, boolean cache) {
        // Builds the rows in order: banner, a logo-only agent row, one row per non-null agent, and
        // a trailing "more" row. Example: logo data plus two agents gives 5 rows; no logo and two
        // agents gives 3, which later forces a full rebind in refreshChatList.
        chatItems = new ArrayList<>();
        if (data != null) {
            MainItemLogoData logoData = data.getMainItemLogoData();
            if (logoData != null) {
                MainBannerData bannerData = new MainBannerData();
                bannerData.setMainLogoData(logoData);
                bannerData.setCache(cache);
                chatItems.add(bannerData);
                MainAgentData logoAgentData = new MainAgentData();
                logoAgentData.setAssistantData(null);
                logoAgentData.setMainLogoData(logoData);
                logoAgentData.setCache(cache);
                chatItems.add(logoAgentData);
            }
            MainItemAgentData agentData = data.getMainItemAgentData();
            if (agentData != null && !CollectionUtils.isEmpty(agentData.getList())) {
                for (MainItemAgentData.AssistantItem item : agentData.getList()) {
                    if (item != null) {
                        MainAgentData itemData = new MainAgentData();
                        itemData.setAssistantData(item);
                        itemData.setMainLogoData(logoData);
                        itemData.setCache(cache);
                        chatItems.add(itemData);
                    }
                }
            }
        }
        MainMoreData moreData = new MainMoreData("1");
        moreData.setCache(cache);
        chatItems.add(moreData);
        // The first render, or a render into an empty adapter, replaces the list and rebinds
        // everything. Later renders go through the diff path in refreshChatList.
        if (!CollectionUtils.isEmpty(chatAdapter.getItems()) && !CollectionUtils.isEmpty(chatItems)) {
            refreshChatList();
        } else {
            chatAdapter.setItems(chatItems);
            chatAdapter.notifyDataSetChanged();
        }
    }

    // 初始化底部快捷入口
    public final void initBottomTips() {
        // Horizontal list of starter tips; each tip row is a BottomData bound by
        // BottomTipDelegate.
        bottomTipRecycler = (HorizontalRecyclerView) rootView.findViewById(R.id.rv_bottom_tip);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), 0, false);
        bottomTipRecycler.setLayoutManager(manager);
        bottomTipAdapter = new ChatAdapter();
        BottomTipDelegate tipDelegate = new BottomTipDelegate(getActivity(), KEY_ASSISTANT_ID);
        tipDelegate.setListener(new ChatLeftAdapter.ChatLeftListener() {
            @Override
            public void on4oClick(String source) {
                callSource = source;
                checkAndStartAudioCall(false);
            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {
                fromBottomNav = true;
                handleBottomItem(data);
            }

            @Override
            public void onEnterEdit(boolean enter) {
                ChatLeftListeners.dispatchEnterEdit(this, enter);
            }

            @Override
            public void onItemClickToMemory() {
                ChatLeftListeners.dispatchItemClickToMemory(this);
            }

            @Override
            public void onTextClick(String text) {
                // Tip text starting with "4o" asks for a voice call; any other text is sent as if
                // typed.
                if (text.startsWith("4o")) {
                    requestAudioCall(false);
                } else {
                    sendInputText(text);
                }
            }

            @Override
            public void onShareClick(int position, boolean share) {
            }

            @Override
            public void onTTsPlay(String text, String id) {
            }

            @Override
            public void unPraiseOnclick(String id) {
            }
        });
        bottomTipAdapter.register(HomeBottomData.BottomData.class, tipDelegate);
        bottomTipRecycler.setAdapter(bottomTipAdapter);
        bottomTipRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(getActivity(), 12.0F), ScreenUtils.dp2px(getActivity(), 8.0F)));
        bottomTipRecycler.setVisibility(View.VISIBLE);
    }

    public final void refreshChatList() {
        // Both lists must start with a MainBannerData for the header comparison. Otherwise the
        // list is replaced and rebound in full. renderHomeMainData adds a banner first only when
        // logo data is present.
        if (!(chatAdapter.getItems().get(0) instanceof MainBannerData) || !(chatItems.get(0) instanceof MainBannerData)) {
            chatAdapter.setItems(chatItems);
            chatAdapter.notifyDataSetChanged();
            return;
        }
        MainBannerData oldBanner = (MainBannerData) chatAdapter.getItems().get(0);
        MainBannerData newBanner = (MainBannerData) chatItems.get(0);
        // The banner background is compared before the diff, because the diff callback treats row
        // 0 as unchanged and the header would otherwise never redraw.
        boolean backgroundChanged = !TextUtils.equals(oldBanner.getMainLogoData().getBackground(), newBanner.getMainLogoData().getBackground());
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MainAgentDiffCallback(chatAdapter.getItems(), chatItems) {
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Position 0 always counts as unchanged, so the diff never rebinds the header;
                // refreshHeader redraws it with an "update_image" payload only when the background
                // differs.
                return oldItemPosition == 0 || super.areContentsTheSame(oldItemPosition, newItemPosition);
            }
        });
        Log.d("MainFragment ", "refreshData: " + chatItems.size());
        chatAdapter.setItems(chatItems);
        // The diff notifies the rows added, removed, moved and changed after the header, so the
        // list's count stays in step. The header at position 0 counts as unchanged here and is
        // handled separately by refreshHeader.
        diffResult.dispatchUpdatesTo(chatAdapter);
        refreshHeader(backgroundChanged);
    }

    public final void refreshGuideIfKeyboardShowing() {
        // Used when the engine changes, so guide words for the new engine appear if the keyboard
        // is already up.
        if (AppConfig.getInstance().isKeyboardShowing) {
            showGuideWords();
        }
    }

    public final void updateScenePrompts(HomeBottomData data) {
        // Only the "image" and "file" scenes are read; any other scene name is skipped, and each
        // matched row is made visible with its prompts.
        if (data != null) {
            HomeBottomData.ScenePrompt scenePrompt = data.scene_prompt;
            if (scenePrompt != null && !CollectionUtils.isEmpty(scenePrompt.list)) {
                for (HomeBottomData.ScenePromptData promptData : data.scene_prompt.list) {
                    if (promptData != null) {
                        if (TextUtils.equals("image", promptData.scene)) {
                            imageSceneRecycler.setVisibility(View.VISIBLE);
                            imageSceneAdapter.setBanners(promptData.prompts, true);
                            continue;
                        }
                        if (TextUtils.equals("file", promptData.scene)) {
                            fileSceneRecycler.setVisibility(View.VISIBLE);
                            fileSceneAdapter.setBanners(promptData.prompts, false);
                        }
                    }
                }
            }
        }
    }

    public final void refreshHeader(boolean changed) {
        // The "update_image" payload lets the banner row rebind just its image instead of the
        // whole row.
        if (changed) {
            Logger2.debug("MainFragment ", "刷新列表header" + changed);
            chatAdapter.notifyItemChanged(0, "update_image");
        }
    }

    public final void updateToTopVisibility(RecyclerView view) {
        // canScrollVertically(-1) is true when the list can still move up, meaning the first row
        // is not fully shown; the visibility checks avoid redundant setVisibility calls while
        // scrolling.
        if (view.canScrollVertically(-1)) {
            if (toTopIcon.getVisibility() != View.VISIBLE) {
                toTopIcon.setVisibility(View.VISIBLE);
            }
        } else if (toTopIcon.getVisibility() == View.VISIBLE) {
            toTopIcon.setVisibility(View.GONE);
        }
    }

    public final void initSceneRecyclers() {
        // Both scene rows are horizontal lists with 8 dp spacing whose taps send the banner's
        // prompt.
        LinearLayoutManager imageManager = new LinearLayoutManager(getActivity(), 0, false);
        imageSceneRecycler.setLayoutManager(imageManager);
        imageSceneAdapter = new WelcomeBannerAdapter();
        imageSceneAdapter.setOnItemClickListener(this::onWelcomePromptClick);
        imageSceneRecycler.setAdapter(imageSceneAdapter);
        imageSceneRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(getActivity(), 0.0F), ScreenUtils.dp2px(getActivity(), 8.0F)));
        LinearLayoutManager fileManager = new LinearLayoutManager(getActivity(), 0, false);
        fileSceneRecycler.setLayoutManager(fileManager);
        fileSceneAdapter = new WelcomeBannerAdapter();
        fileSceneAdapter.setOnItemClickListener(this::onRecommendPromptClick);
        fileSceneRecycler.setAdapter(fileSceneAdapter);
        fileSceneRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(getActivity(), 0.0F), ScreenUtils.dp2px(getActivity(), 8.0F)));
    }

    public void refreshSubscribeCards() {
        // Drops every subscription card and reloads them, but only for a logged-in user with a
        // subscription cache and a non-empty list.
        if (AppConfig.getInstance().hasSubscribeCache() && AppConfig.getInstance().isLoggedIn()
                && AppConfig.getInstance().hasSubscribeCache()) {
            List list = chatAdapter.getItems();
            if (!CollectionUtils.isEmpty(list)) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() instanceof ChatScribleData) {
                        iterator.remove();
                    }
                }
                loadUnreadSubscriptions();
            }
        }
    }

    /**
     * 展示选中的图片并上传。
     */
    public void uploadPhotoAndShow(Uri uri, boolean fromCamera) {
        Logger2.debug("MainFragment ", "图片的" + uri);
        // Images whose file path cannot be resolved are rejected before any UI changes. Otherwise
        // file uploads are cancelled, the preview shows with a progress overlay, and send and
        // scene prompts are locked until the upload finishes.
        if (TextUtils.isEmpty(ImagePathUtil.getPathFromUri(getActivity(), uri))) {
            ToastUtils.showToast(getActivity(), "找不到原图片");
            return;
        }
        if (uploadManager != null) {
            uploadManager.cancelAll();
        }
        hidePhotoPanelAnimated();
        uploadProgressLayout.setVisibility(View.VISIBLE);
        showImageUploadLayout(View.VISIBLE, 175);
        uploadErrorLayout.setVisibility(View.GONE);
        imgEditLayout.setVisibility(View.GONE);
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.4F);
        imageSceneAdapter.setLocked(true);
        imageSceneRecycler.setAlpha(0.5F);
        Glide.with(getActivity()).load(uri)
                .transform(new MultiTransformation(new CenterCrop(),
                new RoundedCornersTransformation2(ScreenUtils.dp2px(getActivity(), 8.0F), 0, Color.parseColor("#33000000"), 1.0F))).into(imgUploadPreview);
        bottomTipRecycler.setVisibility(View.GONE);
        long fileSize = ImagePathUtil.getStreamSize(getActivity().getContentResolver(), uri);
        photoUploading = true;
        HashMap map = new HashMap<>();
        map.put("ct", "file_uploaded_pop");
        map.put("asid", KEY_ASSISTANT_ID);
        map.put("ctvl", "图片");
        // The "pds" value records whether the image came from a bottom tip, and the flag is reset
        // here so later uploads default to the input box.
        map.put("pds", !fromBottomNav ? "输入框" : "底部导航栏");
        fromBottomNav = false;
        Analytics.getInstance().trackPageView("chat", map);
        UploadHelper.compressAndUploadChatImage(getActivity(), fileSize, uri, new UploadHelper.UploadCallback() {
            @Override
            public void onFailure(String errorMsg, int errorCode) {
                Logger2.log("MainFragment 图片上传失败" + errorMsg);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToastAsync(errorMsg);
                }
                uploadProgressLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.VISIBLE);
                sendButton.setEnabled(true);
                sendButton.setAlpha(1.0F);
                sendLayout.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                photoUploading = false;
                // On failure the error layout replaces the progress overlay and tapping it calls
                // onUploadErrorClick; scene prompts stay locked and the send controls are hidden.
                imageSceneAdapter.setLocked(true);
                imageSceneRecycler.setAlpha(0.5F);
                // A 401 starts a token refresh after the error UI is shown.
                if (errorCode == 401) {
                    LoginUtils.refreshToken(null);
                }
            }

            @Override
            public void onSuccess(String url, long contentLength) {
                sendLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                // If the image area was hidden meanwhile, for example by the delete icon, the
                // result is dropped and no URL is stored.
                if (imgUploadLayout.getVisibility() == View.GONE) {
                    return;
                }
                Logger2.log("MainFragment 图片上传成" + url);
                uploadProgressLayout.setVisibility(View.GONE);
                uploadedImageUrl = url;
                if (uploadManager != null) {
                    uploadManager.cancelAll();
                }
                sendButton.setAlpha(1.0F);
                sendButton.setEnabled(true);
                imageSceneAdapter.setLocked(false);
                imageSceneRecycler.setAlpha(1.0F);
                imgEditLayout.setVisibility(View.VISIBLE);
                updateSceneVisibility();
                photoUploading = false;
            }
        }, true, KEY_ASSISTANT_ID);
    }

    public final void initImproveRecycler(View view) {
        // Vertical list of guide words shown above the keyboard; any touch on it resets the input
        // UI.
        improveRecycler = (RecyclerView) view.findViewById(R.id.rv_improve);
        improveRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        improveRecycler.setItemAnimator(null);
        improveRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(getActivity(), 10.0F)));
        improveAdapter = new WelcomeBannerAdapter2();
        improveAdapter.setOnItemClickListener(new WelcomeBannerAdapter2.BannerClickListener() {
            @Override
            public void onClick(HomeWelcomeData.BannerBean bean) {
                if (bean == null) {
                    return;
                }
                // "dr" turns on deep thinking and networking and turns off zero mode; "zero" turns
                // on zero mode with the item's networking flag. Both need login.
                if (TextUtils.equals("dr", bean.getScene())) {
                    if (!AppConfig.getInstance().isLoggedIn()) {
                        LoginActivity.gotoLoginActivity(getActivity());
                        return;
                    }
                    AppConfig.getInstance().setDeepThinking(true);
                    AppConfig.getInstance().setNetworkingEnabled(true);
                    AppConfig.getInstance().setZeroMode(false);
                    updateChatModeButtons();
                }
                if (TextUtils.equals("zero", bean.getScene())) {
                    if (!AppConfig.getInstance().isLoggedIn()) {
                        LoginActivity.gotoLoginActivity(getActivity());
                        return;
                    }
                    AppConfig.getInstance().setNetworkingEnabled(bean.isIs_networking());
                    AppConfig.getInstance().setDeepThinking(false);
                    AppConfig.getInstance().setZeroMode(true);
                    updateChatModeButtons();
                }
                // An item with a conversation id opens that conversation directly; PPT and poster
                // scenes also pass their engine so the chat page can restore it.
                if (!TextUtils.isEmpty(bean.getConversation_id())) {
                    // 有历史会话时直接打开会话详情
                    inputEditText.clearFocus();
                    Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                    intent.putExtra("bot_key", "history_record_to_bot_details");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", bean.getConversation_id());
                        object.put("assistant_id", KEY_ASSISTANT_ID);
                        object.put("navigate_from", "native");
                        object.put("subscribe_id", "");
                        object.put("subscribe_is_read", false);
                        if ("engine_ppt".equals(bean.getScene()) || "engine_poster".equals(bean.getScene())) {
                            object.put("current_pptmode", bean.getScene());
                        }
                    } catch (JSONException e) {
                    }
                    intent.putExtra("bot_data", object.toString());
                    startActivity(intent);
                } else {
                    fromSource = "input_recommend";
                    sendPromptText(bean.getReal_prompt(), false);
                }
            }
        });
        improveRecycler.setAdapter(improveAdapter);
        improveRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputEditText.clearFocus();
                resetInputUi();
                return false;
            }
        });
    }

    public final void removeKeyboardListener() {
        // Paired with registerKeyboardListener: onPause removes the listener so layouts in the
        // background do not run updateUnfoldVisibility, and onResume adds it back.
        if (keyboardLayoutListener != null) {
            inputEditText.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
    }

    public final void openCameraFlow() {
        // Resets the chat source and assistant id that photo-solving modes may have changed. PPT
        // mode uses the system camera, storing the target URI for onCameraRetryResult; otherwise
        // the custom camera opens in full mode.
        chatSourceType = CameraMode.CommonMode.INSTANCE;
        assistantId = KEY_ASSISTANT_ID;
        if (!TextUtils.isEmpty(pptMode)) {
            photoUri = CameraUtil.startCapture(getActivity(), photoLauncher);
        } else {
            eduSource = "mainchat_photo";
            CameraIntentFactory.INSTANCE.setMode("mode_full");
            realOpenCustomCamera();
        }
    }

    public final void updateInputTextColor() {
        // Night mode is read from the application context, and the color is only set while the
        // fragment is attached, since getResources needs a context.
        if (DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())) {
            if (getContext() != null) {
                inputEditText.setTextColor(getResources().getColor(R.color.white));
            }
        } else if (getContext() != null) {
            inputEditText.setTextColor(getResources().getColor(R.color.engine_text));
        }
    }

    public final void reportPasswordToast() {
        // Reports the password toast under "change_pwd"; failures are only logged.
        ChatGLMAnalysisDataSource.INSTANCE.reportToastEvent("change_pwd", new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.trace("MainFragment ", "failed to reportToastEvent, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
            }

            @Override
            public void success(Object data) {
            }
        });
    }

    /**
     * 初始化输入框相关的监听器。
     */
    public void initInputListeners() {
        // Installs the editor, key and text listeners plus touch handlers for the root layout and
        // the hold-to-talk bar. The editor and key listeners only log and return false, so the
        // default handling still runs.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                Logger2.log("MainFragment Edit onEditorAction code: "
                        + (event == null ? "" : (Object) Integer.valueOf(event.getKeyCode())) + ", action: "
                        + actionId + ", " + 0);
                if (actionId == 3) {
                    TextUtils.isEmpty(view.getText().toString());
                }
                return false;
            }
        });
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Logger2.log("MainFragment Edit onKey code: " + keyCode + ", action: " + event.getAction() + ", 0");
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Logger2.log("MainFragment afterTextChanged: " + inputMode);
                // During an image upload the send controls are left alone; only the voice icon and
                // box visibility follow the text.
                if (!photoUploading) {
                    updateInputControls();
                } else if (inputEditText.getText().length() > 0) {
                    voiceIcon.setVisibility(View.GONE);
                    if (inputEditText.getVisibility() == View.GONE) {
                        setInputVisible(true);
                    }
                    improveLayout.setVisibility(View.GONE);
                } else {
                    voiceIcon.setVisibility(View.VISIBLE);
                    setInputVisible(false);
                }
                // 输入上限 2 万字
                if (inputEditText.getText().length() > 20000) {
                    // Example: pasting 20,005 characters keeps the first 20,000, shows a toast and
                    // moves the cursor to the end. setInputText fires this watcher again with
                    // 20,000 characters, which no longer passes the check.
                    String limited = inputEditText.getText().toString().substring(0, 20000);
                    setInputText(limited);
                    ToastUtils.showToast(rootView.getContext(), "最多可以输入2万字");
                    PromptSlotEditText editText = inputEditText;
                    editText.setSelection(editText.getText().length());
                }
                onInputTextChanged(editable);
                // With an image attached the send state set by the upload is kept; otherwise the
                // text and file state decide it.
                if (TextUtils.isEmpty(uploadedImageUrl)) {
                    updateSendEnabled();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                Logger2.log("MainFragment beforeTextChanged: " + count + "after: " + after + ", "
                        + inputEditText.getText().length() + ", s:" + sequence);
                inputEditText.getText().length();
                if (inPromptMode) {
                    inputEditText.setMaxLines(3);
                } else {
                    inputEditText.setMaxLines(6);
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        rootKeyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            // Tapping anywhere on the root drops focus and slides the photo panel away; returning
            // false lets the touch continue to child views.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                inputEditText.clearFocus();
                hidePhotoPanelAnimated();
                return false;
            }
        });
        rootKeyboardLayout.logTag = "MainFragment " + rootKeyboardLayout.logTag;
        // The hold-to-talk bar's touch handling lives in MainVoiceTouchListener, which gets this
        // fragment.
        voiceTextLayout.setOnTouchListener(new MainVoiceTouchListener(this));
    }

    public void sendInputText(String content) {
        // Typed and tapped sends clear the location and voice flags so the payload and reset are
        // not treated as voice input.
        pendingSend = false;
        fromVoiceInput = false;
        sendPromptText(content, false);
        if (!TextUtils.isEmpty(improvedInputPrompt)) {
            Map map = new HashMap<>();
            map.put("ct", "improve_input");
            // The improved text is reported as "unchange" when sent exactly as returned by the
            // editor, otherwise "change"; the field is then cleared so later sends report nothing.
            if (TextUtils.equals(content, improvedInputPrompt)) {
                map.put("extra", "unchange");
            } else {
                map.put("extra", "change");
            }
            improvedInputPrompt = null;
            Analytics.getInstance().trackClickWithParams("improve", map);
        }
    }

    public final void initChatModeViews() {
        networkModeLayout = (LinearLayout) rootView.findViewById(R.id.ll_chatmode_network);
        networkIconView = (ImageView) rootView.findViewById(R.id.iv_network_icon);
        networkTitleView = (TextView) rootView.findViewById(R.id.tv_network_title);
        zeroModeLayout = (LinearLayout) rootView.findViewById(R.id.ll_chatmode_zero);
        zeroIcon = (ImageView) rootView.findViewById(R.id.iv_zero_icon);
        zeroTitle = (TextView) rootView.findViewById(R.id.tv_zero_title);
        updateChatModeButtons();
        networkModeLayout.setOnClickListener(this::onNetworkModeClick);
        // Zero mode needs login, is blocked while an agent is mentioned, always clears deep
        // thinking, and redraws buttons and the hint for the new mode.
        zeroModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                    return;
                }
                if (mentionedAgent != null) {
                    ToastUtils.showToastAsync("@智能体时不支持推理");
                    return;
                }
                AppConfig.getInstance().setDeepThinking(false);
                AppConfig.getInstance().setZeroMode(!AppConfig.getInstance().isZeroMode());
                updateChatModeButtons();
                updateInputHint();
                Map map = new HashMap<>();
                map.put("ct", "main_chat_zero_click");
                map.put("ctvl", "zero");
                map.put("ctnm", AppConfig.getInstance().isZeroMode() ? "1" : "0");
                Analytics.getInstance().trackClickWithParams("main_chat", map);
            }
        });
    }

    public final void onLocationDenied() {
        // The location prompt is still sent after a denial, with pendingSend set and the denial
        // stored in AppConfig.
        ToastUtils.showToast(AppContext.getInstance().getContext(), "获取位置信息失败");
        locationDenied = true;
        pendingSend = true;
        AppConfig.getInstance().setLocationDenied(true);
        sendPromptText(locationPrompt, false);
    }

    // 配置 PPT/海报 等引擎模式选择
    public final void setupEngineSelector() {
        // Bridges the engine selector to pptMode: switching engines updates scene visibility, the
        // hint ("engine_poster" and "engine_ppt" have fixed hints, others restore the default) and
        // the guide words if the keyboard is up.
        PptModelHelper.setupModeSelector(this, false, KEY_ASSISTANT_ID, rootView, new PptModelHelper.ChatModeState() {
            @Override
            public boolean hasUnfinishedChat() {
                return false;
            }

            @Override
            public String getEngine() {
                return pptMode;
            }

            @Override
            public void setEngine(String mode) {
                pptMode = mode;
                updateSceneVisibility();
                if (TextUtils.equals("engine_poster", mode)) {
                    setInputHint("海报、长图等创意设计一键生成");
                } else if (TextUtils.equals("engine_ppt", mode)) {
                    setInputHint("告诉我PPT的主题和内容");
                } else {
                    setInputHint(inputHint);
                }
                refreshGuideIfKeyboardShowing();
            }
        });
    }

    /**
     * 组装发送参数并跳转到对话页。
     */
    public final void sendPromptText(String prompt, boolean isQuestion) {
        // Validation comes first: no network, nothing to send, or only whitespace each show a
        // toast and stop.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }
        // An empty prompt is still allowed when a file or an image is attached, so an attachment
        // can be sent alone. An empty image URL counts as no image.
        if (TextUtils.isEmpty(prompt) && uploadManager.isEmpty() && TextUtils.isEmpty(uploadedImageUrl)) {
            ToastUtils.showToast(AppContext.getInstance().getContext(), "发送内容不能为空！");
            return;
        }
        if (!TextUtils.isEmpty(prompt) && TextUtils.isEmpty(prompt.trim())) {
            ToastUtils.showToast(rootView.getContext(), "发送内容不能为空");
            return;
        }
        String finalPrompt;
        // Example: template "Translate: {{input}}" with "hello" gives "Translate: hello"; template
        // "Polish: " gives "Polish: hello". The check looks for "{input}", which "{{input}}"
        // contains, and the result then goes through fillTemplate with the panel variables.
        if (!TextUtils.isEmpty(currentPrompt)) {
            String merged;
            if (currentPrompt.contains("{input}")) {
                try {
                    // When currentPrompt contains "{input}", every "{{input}}" is replaced with
                    // the user's text. The replacement is literal, so "$" and "\" are kept as
                    // typed. If it fails, the catch falls back to appending the prompt after the
                    // template.
                    merged = currentPrompt.replace("{{input}}", prompt);
                } catch (Exception e) {
                    merged = currentPrompt + prompt;
                    Logger2.error("MainFragment ",
                            String.format("failed to replaceAll {{input}} when invoke sendNativeContent. currentPrompt:%s",
                            currentPrompt), e);
                }
            } else {
                merged = currentPrompt + prompt;
            }
            finalPrompt = AiPanelHelper.fillTemplate(merged, promptVariables);
        } else {
            finalPrompt = prompt;
        }
        if (supportsInputGuide()) {
            // With a template active, a blank user text is refused even if an attachment is
            // present: image attached, text "", template "Translate: " stops here.
            if (!TextUtils.isEmpty(finalPrompt) && TextUtils.isEmpty(prompt.trim())) {
                ToastUtils.showToast(rootView.getContext(), "发送内容不能为空");
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("assistant_id", KEY_ASSISTANT_ID);
                object.put("navigate_from", "native");
                // Question sends (camera capture JSON) go as question_prompt with is_new false;
                // normal sends go as send_prompt with is_new true.
                if (isQuestion) {
                    object.put("question_prompt", finalPrompt);
                    object.put("is_new", false);
                } else {
                    object.put("send_prompt", finalPrompt);
                    object.put("is_new", true);
                }
                object.put("send_imgur", uploadedImageUrl);
                object.put("from_source", fromSource);
                object.put("edu_source", !TextUtils.isEmpty(pptMode) ? "" : eduSource);
                if (!TextUtils.isEmpty(judgementPhotoData)) {
                    object.put("judgement_by_photo_data", judgementPhotoData);
                }
                object.put("monitor_source", monitorSource);
                if (!uploadManager.isEmpty()) {
                    List fileList = new ArrayList<>();
                    for (UpFileBean bean : uploadManager.getItems()) {
                        // Only files with uploadState 100, the value attachCloudFile sets for
                        // ready cloud files, are listed; others are left out of send_file.
                        if (bean.uploadState == 100) {
                            SearchImg.PdfModel model = new SearchImg.PdfModel();
                            model.setFileName(bean.fileName);
                            model.setFileSize(bean.fileSize);
                            model.setFileUrl(bean.onlinePath);
                            model.setContentLength(bean.contentLength);
                            fileList.add(model);
                        }
                    }
                    object.put("send_file", JsonUtils.toJson(fileList));
                }
                object.put("current_pptmode", pptMode);
            } catch (Exception e) {
            }
            String payload = object.toString();
            if (getActivity() instanceof HomePagerActivity) {
                // chatOpen drops a second send while a chat page is already being opened,
                // e.g. a double tap on send. The return also skips the input reset below, so the
                // text stays in the box.
                if (getActivity() != null && getActivity() instanceof HomePagerActivity
                        && ((HomePagerActivity) getActivity()).chatOpen) {
                    return;
                }
                HomePagerActivity activity = (HomePagerActivity) getActivity();
                // Logged-in users open the chat at once; guests wait for the chat-status reply and
                // either open the chat or go to login.
                if (AppConfig.getInstance().isLoggedIn()) {
                    activity.showChatFragment(payload);
                } else {
                    AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                        @Override
                        public void success(LoginData data) {
                            if (data.has_chance) {
                                activity.showChatFragment(payload);
                            } else {
                                LoginActivity.gotoLoginActivity(getActivity());
                            }
                        }

                        @Override
                        public void failed(int errorCode, String errorMsg) {
                        }
                    });
                }
            }
            // The reset below runs in the same call, before any chat-status reply arrives; it
            // clears attachments, text, engine and prompt mode through the
            // "conversation_send_sucess" action and resets the source fields.
            voiceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            voiceText.setText("按住说话");
            onMoonEvent(new TreeItem("conversation_send_sucess"));
            usageStatementView.setVisibility(View.VISIBLE);
            if (uploadManager != null) {
                uploadManager.cancelAll();
            }
            fromSource = "首页输入框";
            eduSource = "";
            monitorSource = "";
            judgementPhotoData = "";
        }
    }

    /**
     * 初始化聊天列表，加载首页数据。
     */
    public void configureChatRecycler() {
        // The list gets a 10 dp gap and a bottom margin of 36 dp inside ChatPagerActivity or 20 dp
        // elsewhere. Change animations are off so partial rebinds do not flash.
        chatRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        toTopIcon = (ImageView) rootView.findViewById(R.id.iv_to_top);
        toTopIcon.setVisibility(View.GONE);
        FragmentActivity activity = getActivity();
        SafeLinearLayoutManager manager = new SafeLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        chatLayoutManager = manager;
        chatRecycler.setLayoutManager(manager);

        int space = ScreenUtils.dp2px(getActivity(), 10.0F);
        int inputHeight;
        if (getActivity() != null && (getActivity() instanceof ChatPagerActivity)) {
            inputHeight = ScreenUtils.dp2px(getActivity(), 36.0F);
        } else {
            inputHeight = ScreenUtils.dp2px(getActivity(), 20.0F);
        }
        itemDecoration = new VerticalMarginDecoration(space, inputHeight);
        chatRecycler.addItemDecoration(itemDecoration);
        ((SimpleItemAnimator) chatRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        chatAdapter = new ChatAdapter();
        initChatAdapters();
        chatRecycler.setAdapter(chatAdapter);

        chatRecycler.setOnTouchListener(new View.OnTouchListener() {
            // Any touch closes the photo panel, clears focus and dismisses text selection.
            // touchDownY is only above 0 between a press and its release, so the drag check
            // ignores moves without a recorded press; returning false leaves scrolling to the
            // list.
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                Logger2.log("MainFragment mChatRecycleview onTouchEvent");
                hidePhotoPanelAnimated();
                inputEditText.clearFocus();
                if (SelectTextHelper.Companion.getCurrent() != null) {
                    SelectTextHelper.Companion.getCurrent().dismiss();
                }
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (touchDownY > 0) {
                        float moveDistance = e.getY() - touchDownY;
                        if (moveDistance > 10 && inputEditText.hasFocus()) {
                            inputEditText.clearFocus();
                        }
                    }
                } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownY = e.getY();
                    lastTouchY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchDownY = 0;
                    inputEditText.clearFocus();
                }
                return false;
            }
        });
        // Adapters and delegates are registered before data is loaded, so the first render has a
        // delegate for every row type.
        loadHomeChatData();
    }

    // 添加云存文件到输入区域
    private void attachCloudFile(CloudKnowledgeData.FilesBean cloudFile) {
        // Cloud files need no upload: the item is added already marked done, with the size
        // multiplied by 1024 (3 becomes 3072) and the name built as name + "." + type, e.g.
        // "report" and "pdf" give "report.pdf".
        fileUploadLayout.setVisibility(View.VISIBLE);
        imgUploadLayout.setVisibility(View.GONE);
        // 关闭选择图片区域
        hidePhotoPanelAnimated();
        sendLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        UpFileBean cloudData = new UpFileBean();
        cloudData.onlinePath = cloudFile.getUrl();
        cloudData.uri = Uri.parse(cloudFile.getUrl());
        cloudData.fileSize = cloudFile.getSize() * 1024L;
        cloudData.fileName = cloudFile.getName() + "." + cloudFile.getType();
        cloudData.fileIcon = cloudFile.getIcon();
        cloudData.contentLength = cloudFile.getContent_length();
        cloudData.cloudFileTag = true;
        cloudData.fileType = cloudFile.getType();
        cloudData.uploadState = 100;
        uploadManager.addUploadedItem(cloudData);
        imgEditLayout.setVisibility(View.VISIBLE);
        bottomTipRecycler.setVisibility(View.GONE);
        updateSceneVisibility();
    }

    public final void updateBottomTips(ArrayList chatList) {
        // Deep thinking removes "photo" tips from the shown list; the list passed in is left
        // unchanged, and an empty list or missing adapter leaves the current tips.
        if (!CollectionUtils.isEmpty(chatList) && bottomTipAdapter != null) {
            if (AppConfig.getInstance().isDeepThinking()) {
                // 沉思模式下过滤掉 photo 项
                ArrayList filteredList = new ArrayList<>();
                for (HomeBottomData.BottomData item : (ArrayList<HomeBottomData.BottomData>) chatList) {
                    if (!TextUtils.equals("photo", item.getModule())) {
                        filteredList.add(item);
                    }
                }
                bottomTipAdapter.setItems(filteredList);
            } else {
                bottomTipAdapter.setItems(chatList);
            }
            bottomTipAdapter.notifyDataSetChanged();
        }
    }

    // 添加云存图片到输入区域
    private void attachCloudImage(CloudKnowledgeData.FilesBean cloudFile) {
        // Cloud images also need no upload: the URL is attached at once, the cloud tag shows and
        // send is enabled immediately.
        HashMap map = new HashMap<>();
        map.put("ct", "file_uploaded_pop");
        map.put("asid", KEY_ASSISTANT_ID);
        map.put("ctvl", "图片");
        map.put("pds", !fromBottomNav ? "输入框" : "底部导航栏");
        // 关闭选择图片区域
        hidePhotoPanelAnimated();
        showImageUploadLayout(View.VISIBLE, 175);
        uploadedImageUrl = cloudFile.getUrl();
        sendButton.setEnabled(true);
        sendLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        imgEditLayout.setVisibility(View.VISIBLE);
        updateSceneVisibility();
        uploadProgressLayout.setVisibility(View.GONE);
        cloudTagIcon.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(cloudFile.getUrl())
                .transform(new MultiTransformation(new CenterCrop(),
                new RoundedCornersTransformation2(ScreenUtils.dp2px(getActivity(), 8.0F), 0, Color.parseColor("#33000000"), 1.0F))).into(imgUploadPreview);
        bottomTipRecycler.setVisibility(View.GONE);
    }

    @AfterPermissionGranted(1001)
    public void capturePhotoImage() {
        // EasyPermissions calls this after request 1001 is granted; it runs the same camera flow
        // as the photo panel.
        openCameraFlow();
    }

    // 是否展示输入引导
    public boolean supportsInputGuide() {
        // Returns true here, so prompt mode always shows the blur overlay, guide words appear when
        // the keyboard rises, and sends run the full payload path.
        return true;
    }

    public final void updateFileLimitTip(boolean show) {
        // Showing the tip hides the file scenes. Hiding it resets the text and then picks the
        // file-scene state: hidden with no files, no scenes or any failure; unlocked when all are
        // uploaded; visible but locked and dimmed while uploads run.
        if (show) {
            if (uploadLimitMb > 0) {
                String format = getContext().getString(R.string.upload_file_limit_tip);
                // 显示限制提示
                uploadFileLimitTip.setText(String.format(format, percentFormat.format(uploadLimitMb)));
                uploadFileLimitTip.setVisibility(View.VISIBLE);
                fileSceneRecycler.setVisibility(View.GONE);
            }
        } else {
            // 重置限制提示
            uploadFileLimitTip.setText(emptyText);
            uploadFileLimitTip.setVisibility(View.GONE);
            if (uploadManager.isEmpty()) {
                fileSceneRecycler.setVisibility(View.GONE);
            } else if (fileSceneAdapter.getItemCount() == 0) {
                fileSceneRecycler.setVisibility(View.GONE);
            } else if (uploadManager.hasFailed()) {
                // 有失败状态
                fileSceneRecycler.setVisibility(View.GONE);
            } else if (uploadManager.isAllUploaded()) {
                // 全部成功
                fileSceneRecycler.setVisibility(View.VISIBLE);
                fileSceneAdapter.setLocked(false);
                fileSceneRecycler.setAlpha(1.0f);
            } else {
                // 有正在上传
                fileSceneRecycler.setVisibility(View.VISIBLE);
                fileSceneAdapter.setLocked(true);
                fileSceneRecycler.setAlpha(0.5f);
            }
            updateSceneVisibility();
        }
        // 更新发送按钮状态
        updateSendEnabled();
    }

    /* 保存视频到相册 */
    @AfterPermissionGranted(1003)
    public void downVideoToAlbum() {
        // EasyPermissions calls this after request 1003 is granted; the saved file is named from
        // the current time in milliseconds.
        if (hasStoragePermission(getActivity())) {
            DownloadUtil.saveVideoFromUrl("", "video_" + System.currentTimeMillis() + ".mp4", downloadCallback);
        }
    }

    // 有图片、文件或 PPT 模式时视为有待发送附件
    public boolean hasPendingAttachment() {
        // Used to hide the bottom tips; an engine mode counts as an attachment even with nothing
        // attached.
        return !TextUtils.isEmpty(uploadedImageUrl) || !uploadManager.isEmpty() || !TextUtils.isEmpty(pptMode);
    }

    public final void showWelcomeMessage() {
        // Replaces the whole list with one splash message built from AppConfig's welcome text.
        List welcomeItems = new ArrayList<>();
        ChatData chatLeftData = new ChatLeftData();

        ArrayList textDataList = new ArrayList<>();
        ChatTextData textData = new ChatTextData();
        textData.subTitle = AppConfig.getInstance().getWelcomeText();
        textDataList.add(textData);
        textData.isOnLongClickEnable = true;
        chatLeftData.data = textDataList;
        chatLeftData.isSplash = true;
        welcomeItems.add(chatLeftData);
        chatAdapter.setItems(welcomeItems);
        chatAdapter.notifyDataSetChanged();
    }

    public void setInputHint(String hint) {
        inputEditText.setHint(hint);
    }

    public final void loadHomeChatData() {
        // With cached home data, the cache is drawn at once and a network refresh follows; without
        // it a loading dialog covers the first request.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getHomeMainCache())) {
            // 首页数据有缓存直接渲染，再刷新
            Logger2.debug("MainFragment ", "setHomeChatData: 加载缓存数据");
            renderHomeMainData(HomeDataCache.get(), true);
            refreshHomeData();
        } else {
            Logger2.debug("MainFragment ", "setHomeChatData: 第一次加载接口数据");
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), "加载中");
            loadHomeMainData(false);
        }
        clearHomeCache();
    }

    public void updateAgentDisabledTips() {
        // Does nothing once detached or before the views exist. No agent keeps the bar visible; a
        // disabled agent hides the bar and shows its disable text.
        if (isDetached()) {
            return;
        }
        if (getView() == null || inputBarLayout == null || agentDisabledView == null) {
            return;
        }
        if (currentAgent == null) {
            inputBarLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (currentAgent.isAgentDisabled()) {
            agentDisabledView.setVisibility(View.VISIBLE);
            agentDisableText.setText(currentAgent.getAgentDisableContent());
            inputBarLayout.setVisibility(View.GONE);
        } else {
            agentDisabledView.setVisibility(View.GONE);
            inputBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @AfterPermissionGranted(1002)
    public void handleRecordAudio() {
        // EasyPermissions calls this after request 1002 is granted; only a voice-call request
        // continues into a call, while a voice-input grant stops here.
        if (VoiceCallStatus.INSTANCE.isVoiceCallPermissionRequest(audioPermissionKey)) {
            requestAudioCall(false);
        }
    }

    public void setInputVisible(boolean show) {
        updateChatModeButtons();
        // Always shows the edit box and hides the hint view, and redraws the chat-mode buttons
        // first.
        inputEditText.setVisibility(View.VISIBLE);
        searchHintView.setVisibility(View.INVISIBLE);
    }

    @AfterPermissionGranted(100)
    public void initVoiceRecord() {
        // Marks voice input as the microphone requester. The explanation dialog only shows when
        // the permission was never denied; the request goes out as 1002, and a denial shows the
        // settings dialog in onPermissionsDenied.
        audioPermissionKey = "permission_request_record_audio_voice_input";
        Analytics.getInstance().trackClick("yuyin", "voice");
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToast(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }
        String[] permissions = {"android.permission.RECORD_AUDIO"};
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            // 打开语音输入面板
            openVoiceInput();
        } else {
            String[] requestPermissions = {"android.permission.RECORD_AUDIO"};
            if (!EasyPermissions.somePermissionDenied(this, requestPermissions)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this,
                        "麦克风权限使用说明",
                        "请授权麦克风权限，以便使用语音功能",
                        "tag_audio_permission_info");
            }
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1002, requestPermissions)
                    .setRationale("请授权麦克风权限，以便使用语音功能")
                    .setTheme(R.style.PermissionRationTheme_AlertDialog).build());
            Analytics.getInstance().trackPageEnter("yuyin", "voice_guide");
        }
    }

    public final void focusInputField() {
        // Focuses the box without opening the keyboard; set_input_text opens it separately.
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
    }

    public final void updateInputVisibility(String text) {
        // Voice mode keeps its own layout, so only text mode recomputes visibility from text,
        // image URL and files.
        if (inputMode == modeDefault) {
            boolean show = !TextUtils.isEmpty(text) ||
                    !TextUtils.isEmpty(uploadedImageUrl) ||
                    !uploadManager.isEmpty();
            setInputVisible(show);
        }
    }

    public void setInputText(String text) {
        // The cursor moves to the end whenever text is set, so appended or pasted content
        // continues from there.
        inputEditText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setSelection(text.length());
        }
        updateInputVisibility(text);
    }

    public void onKeyboardStateChanged(int state) {
        // Tablets hide the photo panel on every keyboard change, so the margin tricks below apply
        // only to phones.
        if (DeviceUtils.isPad(getContext())) {
            photoOperateLayout.setVisibility(View.GONE);
            photoPanelState = 0;
        }
        Logger2.log("MainFragment onKeyBoardStateChange: " + state + ", height: " + rootView.getHeight() + ", mCurrentSelectPhotoState:" + photoPanelState);
        // Keyboard-up handling only runs when the stored input mode is text; keyboard-down
        // handling runs in any mode.
        if (state == -3 && AppConfig.getInstance().getInputMode(getContext()) == 0) {
            // 输入法弹起
            Logger2.log("MainFragment onKeyBoardStateChange 111: " + state + ", height: " + rootView.getHeight());
            keyboardShowing = true;
            AppConfig.getInstance().isKeyboardShowing = true;
            // 选中照片面板显示时，随键盘上移
            if (photoPanelState == 1 && !DeviceUtils.isPad(getContext())) {
                // With the panel open on a phone, a negative margin of its own height pushes it
                // below the keyboard; the keyboard-down branch puts the margin back to 0.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) photoOperateLayout.getLayoutParams();
                layoutParams.bottomMargin = -photoPanelHeight;
                photoOperateLayout.setLayoutParams(layoutParams);
            }
            usageStatementView.post(this::hideUsageStatement);
            if (supportsInputGuide() && inputMode == modeDefault) {
                blurOverlayView.setVisibility(View.VISIBLE);
                showGuideWords();
            }
        } else if (state == -2) {
            // 输入法收起
            Logger2.log("MainFragment onKeyBoardStateChange 222: " + state + ", height: " + rootView.getHeight() + " , thread:" + Thread.currentThread().getName());
            keyboardShowing = false;
            AppConfig.getInstance().isKeyboardShowing = false;
            // 键盘收起时恢复 Agent 置灰提示，展示语音 UI 时不处理
            if (!inVoiceInputMode && inputBarLayout.getVisibility() == View.GONE) {
                updateAgentDisabledTips();
            }
            // The usage note comes back on keyboard-down except for delta-model agents; with no
            // agent, the empty id is checked.
            if (!ModelIdMatcher.isDeltaModel(currentAgent != null ? currentAgent.getAssistant_id() : "")) {
                usageStatementView.post(this::showUsageStatement);
            }
            if (photoPanelState == 1 && !DeviceUtils.isPad(getContext())) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) photoOperateLayout.getLayoutParams();
                layoutParams.bottomMargin = ScreenUtils.dp2px(getActivity(), 0.0F);
                photoOperateLayout.setLayoutParams(layoutParams);
            }
            improveLayout.setVisibility(View.GONE);
            blurOverlayView.setVisibility(View.GONE);
            updateVoiceUiVisibility();
        }
    }

    public final void updateChatModeButtons() {
        // Buttons only show for modes listed in the server data, with their server names. The
        // redraw then dims the photo icon in deep thinking, refreshes tips, hides both buttons in
        // voice mode, hides icons on narrow screens and reattaches the engine selector.
        if (getContext() != null && bottomData != null
                && bottomData.chat_mode != null
                && !CollectionUtils.isEmpty(bottomData.chat_mode.list)) {
            for (HomeBottomData.ChatData chatMode : bottomData.chat_mode.list) {
                if (chatMode == null) {
                    continue;
                }
                if (TextUtils.equals("networking", chatMode.getMode())) {
                    networkModeLayout.setVisibility(View.VISIBLE);
                    this.networkChatMode = chatMode;
                    networkTitleView.setText(chatMode.getName());
                } else if (TextUtils.equals("zero", chatMode.getMode())) {
                    zeroModeLayout.setVisibility(View.VISIBLE);
                    this.zeroChatMode = chatMode;
                    zeroTitle.setText(chatMode.getName());
                }
            }
            updateNetworkModeStyle();
            updateZeroModeStyle();
        }
        if (AppConfig.getInstance().isDeepThinking()) {
            selectPhotoIcon.setAlpha(0.2f);
        } else {
            selectPhotoIcon.setAlpha(1.0f);
        }
        if (bottomData != null && bottomData.starter != null) {
            updateBottomTips(bottomData.starter.list);
        }

        if (AppConfig.getInstance().getInputMode(getContext()) == modeVoice) {
            zeroModeLayout.setVisibility(View.GONE);
            networkModeLayout.setVisibility(View.GONE);
        }

        // 窄屏下隐藏模式图标
        if (isNarrowScreen) {
            networkIconView.setVisibility(View.GONE);
            zeroIcon.setVisibility(View.GONE);
        }

        setupEngineSelector();
    }

    public final void updateNetworkModeStyle() {
        // Same style switch as updateZeroModeStyle but driven only by the networking flag, with no
        // login check.
        if (AppConfig.getInstance().isNetworkingEnabled()) {
            // 联网模式选中
            if (DarkModeUtils.isNightModeActive(getActivity())) {
                networkModeLayout.setBackgroundResource(R.drawable.shape_chatmode_select_dark_bg);
            } else {
                networkModeLayout.setBackgroundResource(R.drawable.shape_chatmode_select_bg);
            }
            networkTitleView.setTextColor(getResources().getColor(R.color.phone_code_resend));
            networkIconView.setImageResource(R.drawable.icon_net_select);
        } else {
            if (DarkModeUtils.isNightModeActive(getActivity())) {
                networkModeLayout.setBackgroundResource(R.drawable.shape_chatmode_unselect_dark_bg);
            } else {
                networkModeLayout.setBackgroundResource(R.drawable.shape_chatmode_unselect_bg);
            }
            networkTitleView.setTextColor(getResources().getColor(R.color.chatmode_text));
            networkIconView.setImageResource(R.drawable.icon_net_default);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Starts the timer for time spent on the page; onCreateView restarts it when the view is
        // rebuilt.
        super.onAttach(context);
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * 处理按钮点击事件，支持发送、删除、展开、语音切换和云存入口。
     */
    @Override
    public void onClick(View v) {
        // The send button sends the raw box text. The voice button is refused during an image
        // upload. Each mode switch also posts "change_input_tab" so other screens can follow. The
        // photo button is refused in deep thinking and otherwise goes through the login check in
        // showPhotoPicker.
        int viewId = v.getId();
        if (viewId == R.id.tv_send_btn) {
            String content = inputEditText.getText().toString();
            Analytics.getInstance().trackClick("shuru", "keyboard_send");
            sendInputText(content);
        } else if (viewId == R.id.iv_del) {
            // 清空已选图片
            if (uploadManager != null) {
                uploadManager.cancelAll();
            }
            uploadedImageUrl = null;
            inputEditText.setText("");
            hidePhotoPanels(View.GONE, 241);
        } else if (viewId == R.id.et_search) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.findFocus();
        } else if (viewId == R.id.iv_unfold) {
            // 输入框展开按钮
            Analytics.getInstance().trackClick("shuru", "word_edit");
            Intent intent = new Intent(getActivity(), InputPromptActivity.class);
            intent.putExtra("input_prompt_content", inputEditText.getText().toString());
            intent.putExtra("input_prompt_selection", inputEditText.getSelectionEnd());
            ActivityOptionsCompat animation =
                    ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_in_up, R.anim.slide_out_down);
            inputPromptLauncher.launch(intent, animation);
        } else if (viewId == R.id.iv_voice) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            if (photoUploading) {
                ToastUtils.showToast(getActivity(), "文件上传中，请稍等～");
                return;
            }
            // 切换为语音输入
            enterVoiceInputMode();
            updateVoiceUiVisibility();
            EventBus.getDefault().post(new TreeItem("change_input_tab"));
        } else if (viewId == R.id.iv_text) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            // 切换为文字输入
            enterTextInputMode();
            updateVoiceUiVisibility();
            EventBus.getDefault().post(new TreeItem("change_input_tab"));
        } else if (viewId == R.id.iv_select_photo) {
            if (AppConfig.getInstance().isDeepThinking()) {
                ToastUtils.showToastAsync("沉思模式不支持上传附件");
                return;
            }
            AppUtils.vibrate(AppContext.getInstance().getContext());
            showPhotoPicker();
        }
    }

    /**
     * Only tablets react: the root is re-centred at 80 percent of the new width, panels and
     * keyboard are closed and any open popup is dismissed. Phones go straight to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 仅在平板模式下处理
        if (DeviceUtils.isPad(getContext())) {
            try {
                // 重置 llRoot 宽度为屏幕的 80%
                if (rootKeyboardLayout != null) {
                    int screenWidth = ScreenUtils.getScreenWidth(getContext());
                    ViewGroup.LayoutParams rootParams = rootKeyboardLayout.getLayoutParams();
                    if (rootParams != null) {
                        // Example: a 1600 px wide screen gives a 1280 px wide root.
                        rootParams.width = (int) (screenWidth * 0.8);
                        if (rootParams instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) rootParams).gravity = Gravity.CENTER_HORIZONTAL;
                        }
                        rootKeyboardLayout.setLayoutParams(rootParams);
                        Logger2.log("MainFragment Tablet mode onConfigurationChanged: llRoot width set to 80% of screen: " + rootParams.width);
                    }
                }
            } catch (Exception e) {
                Logger2.error("MainFragment ", "Failed to set tablet layout width on configuration changed", e);
            }

            if (improveLayout != null) {
                improveLayout.postDelayed(this::restoreBottomViews, 300);
            }

            // 关闭选图面板
            hidePhotoPanelAnimated();

            // 隐藏键盘
            WindowUtils.hideKeyboard(getActivity(), getActivity());
            inputEditText.clearFocus();

            if (bottomPopup != null) {
                bottomPopup.dismiss();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoRequestFragment = PhotoRequestFragment.Companion.findOrAddFragment(this);
        // 回调处理：展示图片、提交拍照搜题结果
        photoRequestFragment.setCallback(new PhotoRequestFragment.Callback() {
            @Override
            public String getAgentId() {
                return KEY_ASSISTANT_ID;
            }

            @Override
            public void onUriResult(Uri uri) {
                photoUri = uri;
                // 展示图片到输入区
                uploadPhotoAndShow(uri, false);
            }

            @Override
            public void onCaptureResult(OnceCaptureOutputData outputData, String questionId) {
                // A single capture result is wrapped in a one-item list inside
                // CaptureQuestionOutputData and sent as a question; building errors are logged and
                // nothing is sent.
                try {
                    ArrayList<OnceCaptureOutputData> innerData = new ArrayList<>();
                    innerData.add(outputData);
                    String reqJson = JsonUtils.toJson(new CaptureQuestionOutputData("", true, questionId, KEY_ASSISTANT_ID, innerData, "", ""));
                    sendPromptText(reqJson, true);
                } catch (Exception e) {
                    Logger2.error("MainFragment ", "construct search photo failed", e);
                }
            }
        });
        voiceCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            onVoiceCallResult(result);
        });

        inputPromptLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            onInputPromptResult(result);
        });
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            onPhotoCropResult(result);
        });
        uploadManager = new UploadFileManager(getActivity());
        uploadFileLauncher = uploadManager.registerPicker(this);
        mqttLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            MqttManager.getInstance().liveData.postValue(new MqttManager.MqttEvent("", "", null));
        });
        inputHint = getString(R.string.input_hint_text);
        openAlbumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            onImagePickResult(result);
        });
        // 对 mqtt 推送事件拦截处理
        if (MqttManager.getInstance().liveData() != null) {
            // The observer is tied to this fragment's lifecycle, so pushes stop reaching
            // onMqttEvent after it is destroyed.
            MqttManager.getInstance().liveData().observe(this, event -> onMqttEvent(event));
        }
        photoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            onCameraRetryResult(result);
        });
        customCameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            onCameraResult(result);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.getInstance().trackPf("home", "onCreateView");
        startTimeMillis = System.currentTimeMillis();
        mainHandler = new Handler(Looper.getMainLooper());
        rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
        // 初始化聊天列表
        configureChatRecycler();
        // 初始化图片选择和拍照区域
        initFileOperateLayout();
        // 初始化输入栏
        this.inputBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputbar);
        this.sendButton = (ImageView) rootView.findViewById(R.id.tv_send_btn);
        this.sendButton.setOnClickListener(this);
        this.sendLayout = (LinearLayout) rootView.findViewById(R.id.rl_send);
        this.selectPhotoIcon = (ImageView) rootView.findViewById(R.id.iv_select_photo);
        this.selectPhotoIcon.setOnClickListener(this);
        // 初始设置为隐藏状态
        this.selectPhotoIcon.setVisibility(View.GONE);

        deleteIcon = (ImageView) rootView.findViewById(R.id.iv_del);
        deleteIcon.setOnClickListener(this);
        this.inputLayoutIcon = (ImageView) rootView.findViewById(R.id.iv_input_layout);

        this.inputEditText = (PromptSlotEditText) rootView.findViewById(R.id.et_search);
        searchHintView = (TextView) rootView.findViewById(R.id.et_search_hint);
        inputEditText.setOnFocusChangeListener(this);
        boolean isLandscape = ScreenUtils.isLandscape(getActivity());
        if (isLandscape && !DeviceUtils.isPad(getActivity())) {
            LinearLayout subLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputbat_sublayout);
            ScreenUtils.setViewWidth(getActivity(), subLayout, ScreenUtils.dp2px(rootView.getContext(), ScreenUtils.PHONE_CHAT_MAX_WIDTH), true);
            Logger2.log("MainFragment Landscape input width: " + subLayout.getWidth());
        }
        voiceTextLayout = (RelativeLayout) rootView.findViewById(R.id.layout_voice_text);
        voiceText = (TextView) rootView.findViewById(R.id.tv_voice_text);
        unfoldIcon = (ImageView) rootView.findViewById(R.id.iv_unfold);
        unfoldIcon.setOnClickListener(this);
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
        textIcon = (ImageView) rootView.findViewById(R.id.iv_text);
        initChatModeViews();

        // 手机横屏时限制宽度
        if (ScreenUtils.isLandscape(getActivity()) && !DeviceUtils.isPad(getActivity())) {
            ScreenUtils.setViewWidth(getActivity(), photoOperateLayout, ScreenUtils.dp2px(rootView.getContext(), ScreenUtils.PHONE_CHAT_MAX_WIDTH), true);
            Logger2.log("MainFragment Landscape photo width: " + photoOperateLayout.getWidth());
        }
        voiceIcon.setOnClickListener(this);
        textIcon.setOnClickListener(this);
        // 监听键盘展开收起状态
        rootKeyboardLayout = (KeyboardLayout) rootView.findViewById(R.id.ll_homeframent);

        // 平板模式下设置 llRoot 布局宽度为屏幕的 80%
        if (DeviceUtils.isPad(getContext())) {
            try {
                if (rootKeyboardLayout != null) {
                    int screenWidth = ScreenUtils.getScreenWidth(getContext());
                    ViewGroup.LayoutParams layoutParams = rootKeyboardLayout.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = (int) (screenWidth * 0.8);
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                        }
                        rootKeyboardLayout.setLayoutParams(layoutParams);
                        Logger2.log("MainFragment Tablet mode: llRoot width set to 80% of screen: " + layoutParams.width);
                    }
                }
            } catch (Exception e) {
                Logger2.error("MainFragment ", "Failed to set tablet layout width", e);
            }
        }
        initInputListeners();
        // Measuring with unspecified specs gives the panel's natural height even while it is GONE,
        // which both panel animations and the keyboard margin use.
        photoOperateLayout.measure(0, 0);
        photoPanelHeight = photoOperateLayout.getMeasuredHeight();

        improveLayout = (RelativeLayout) rootView.findViewById(R.id.layout_improve);
        blurOverlayView = rootView.findViewById(R.id.ll_blurview);
        blurOverlayView.setOnClickListener(this::onBlurViewClick);
        initImproveRecycler(rootView);
        imgUploadLayout = (LinearLayout) rootView.findViewById(R.id.rl_img_upload);
        fileUploadLayout = (LinearLayout) rootView.findViewById(R.id.rl_file_upload);
        imageSceneRecycler = (HorizontalRecyclerView) rootView.findViewById(R.id.rl_image_scenes);
        fileSceneRecycler = (HorizontalRecyclerView) rootView.findViewById(R.id.rl_file_scenes);
        imgUploadPreview = (ImageView) rootView.findViewById(R.id.iv_img_upload);
        imgEditLayout = (RelativeLayout) rootView.findViewById(R.id.rl_img_edit);
        cloudTagIcon = (ImageView) rootView.findViewById(R.id.iv_img_cloud_tag);
        imgUploadPreview.setOnClickListener(this::onImageEditClick);
        uploadDelIcon = (ImageView) rootView.findViewById(R.id.iv_upload_del);
        uploadProgressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_upload_progress);
        uploadErrorLayout = (LinearLayout) rootView.findViewById(R.id.rl_upload_error);
        uploadDelIcon.setOnClickListener(this::onImageDeleteClick);
        uploadErrorLayout.setOnClickListener(this::onUploadErrorClick);
        usageStatementView = rootView.findViewById(R.id.layout_ai_usage_statement);
        initBottomTips();
        initSceneRecyclers();
        restoreCachedHomeData();
        // Applying the stored mode needs the send, voice and upload views bound above.
        setInputMode(AppConfig.getInstance().getInputMode(getContext()));
        // 获取屏幕宽度
        float screenWidth = ScreenUtils.getScreenWidth(AppContext.getInstance().getContext());
        // The logged width also decides isNarrowScreen below; it is set after the earlier
        // updateChatModeButtons calls, so only later calls hide the mode icons on narrow screens.
        Logger2.debug("MainFragment ", "setModeUIByStatus: 屏幕宽度" + screenWidth);
        Analytics.getInstance().trackPfWithValue("home", "screen_info", "" + screenWidth);

        // 窄屏下模式图标隐藏
        isNarrowScreen = screenWidth < ScreenUtils.dp2px(AppContext.getInstance().getContext(), 374.0F);
        uploadFileLimitTip = (TextView) rootView.findViewById(R.id.tv_upload_file_limit_tip);
        upFileRecycler = (RecyclerView) rootView.findViewById(R.id.rv_up_file);
        uploadManager.bindRecyclerView(upFileRecycler, false);
        uploadManager.setAssistantId(KEY_ASSISTANT_ID);
        // Upload manager callbacks drive the file UI: busy changes toggle the file list and limit
        // tip, all-failed locks send, progress stores the limit values, data changes enter file
        // mode, and tapping a finished file opens the PDF reader.
        uploadManager.setListener(new UploadFileManager.UploadListener() {
            @Override
            public void onBusyChanged(boolean hasFiles) {
                updateInputControls();
                if (hasFiles) {
                    upFileRecycler.setVisibility(View.VISIBLE);
                    fileSceneRecycler.setVisibility(View.VISIBLE);
                    updateFileLimitTip(true);
                    // 埋点：文件上传弹出
                    HashMap map = new HashMap<>();
                    map.put("ct", "file_uploaded_pop");
                    map.put("asid", KEY_ASSISTANT_ID);
                    map.put("ctvl", "文件");
                    map.put("pds", "输入框");
                    Analytics.getInstance().trackPageView("chat", map);
                } else {
                    upFileRecycler.setVisibility(View.GONE);
                    fileSceneRecycler.setVisibility(View.GONE);
                    updateFileLimitTip(false);
                }
            }

            @Override
            public void onAllFailed() {
                fileSceneRecycler.setVisibility(View.GONE);
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4f);
            }

            @Override
            public void onUploadComplete(String onlinePath, String resultJson, long contentLength) {
            }

            @Override
            public void onItemClick(UpFileBean upFileBean) {
                WindowUtils.hideKeyboard(getActivity(), getActivity());
                if (upFileBean != null && upFileBean.uploadState == 100) {
                    // 首页输入框的文件预览入口
                    SearchImg.PdfModel pdfModel = new SearchImg.PdfModel();
                    pdfModel.setFileName(upFileBean.fileName);
                    pdfModel.setFileSize(upFileBean.fileSize);
                    pdfModel.setFileUrl(upFileBean.onlinePath);
                    pdfModel.setFileIcon(upFileBean.fileIcon);
                    showDocReaderDialog(pdfModel, upFileBean.fileType);
                }
            }

            @Override
            public void onProgress(boolean overLimit, double value) {
                uploadLimitMb = value;
                fileOverLimit = overLimit;
                updateFileLimitTip(overLimit);
            }

            @Override
            public void onDataChanged() {
                enterFileUploadMode();
            }
        });
        updateInputTextColor();
        // 顶部渐变背景图
        if (!DeviceUtils.isPad(getActivity())) {
            if (DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())) {
                ((ImageView) rootView.findViewById(R.id.iv_home_bg)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_home_bg_bottom_dark));
            } else {
                ((ImageView) rootView.findViewById(R.id.iv_home_bg)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_home_bg_bottom));
            }
        } else {
            rootView.findViewById(R.id.iv_home_bg).setVisibility(View.GONE);
        }

        // 显示新人引导弹窗
        showNewGuideIfNeeded();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the screenshot listener so a destroyed view no longer receives bubble
        // callbacks.
        if (bubbleHelper != null) {
            bubbleHelper.setListener(null);
        }
        super.onDestroyView();
    }

    /**
     * 处理输入框焦点变化，控制使用说明和键盘显示。
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus hides the usage note and marks later sends as from the input box. Losing
        // focus hides the keyboard through the window token and, with an empty box, recomputes
        // visibility.
        Logger2.log("MainFragment InputEdit FocusChange: " + hasFocus);
        InputMethodManager inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            this.fromSource = "input";
            if (usageStatementView != null) {
                usageStatementView.setVisibility(View.GONE);
            }
        } else {
            // 手动隐藏键盘
            if (inputMethodManager != null) {
                Logger2.log("MainFragment InputEdit FocusChange, hide keyboard ");
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                updateInputVisibility("");
            }
        }
    }

    /**
     * 处理消息事件，响应订阅刷新、跳转 4o 语音等操作。
     */
    public void onMoonEvent(TreeItem event) {
        // Events without a name or arriving before the view exists are ignored; every branch below
        // touches views.
        String action = event.getName();
        Logger2.log("MainFragment  onMoonEvent called, MessageEvent:" + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (getView() == null) {
            return;
        }
        if (TextUtils.equals(action, "refresh_subscribleData")) {
            if (!ActivityChecker.isReleased(getActivity()) && getActivity() instanceof HomePagerActivity) {
                ((HomePagerActivity) getActivity()).needRefresh = true;
            }
            if (AppConfig.getInstance().hasSubscribeCache() && subscribeLoaded) {
                refreshSubscribeCards();
            } else {
                refreshHomeData();
            }
        } else if (TextUtils.equals(action, "navigate_to_4o")) {
            if (TextUtils.equals(event.getDescription(), "video")) {
                callMode = CallMode.Video;
            } else {
                callMode = CallMode.Audio;
            }
            // A count of 2 on the event is passed as the quiet-animation flag to the call screen.
            requestAudioCall(event.getCount() == 2);
        } else if (action.equals("conversation_send_sucess")) {
            // 通知对话页清空会话
            EventBus.getDefault().postSticky(new TreeItem("add_new_seesion"));

            if (getActivity() != null && getActivity() instanceof HomePagerActivity) {
                ((HomePagerActivity) getActivity()).needRefresh = true;
            }

            if (fromVoiceInput) {
                EventBus.getDefault().post(new VoiceEvent("clear_voice_input_result"));
                EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
                WindowUtils.setNavigationBarColor(getActivity(), getResources().getColor(R.color.bottom_background));
            }
            this.uploadedImageUrl = "";
            eduSource = "";
            if (uploadManager != null) {
                uploadManager.cancelAll();
            }
            hidePhotoPanels(View.GONE, 241);
            inputEditText.clearFocus();
            setInputText("");
            hidePhotoPanelAnimated();
            resetInputUi();
            pptMode = "";
            setupEngineSelector();
        } else if (action.equals("copy_from_h5")) {
            // 将 H5 内容复制或拼接到输入框
            if (inputMode == modeVoice) {
                setInputMode(modeDefault);
            }
            // 检查 Agent 状态，未设置或禁用时不允许输入
            if (currentAgent == null || currentAgent.isAgentDisabled()) {
                return;
            }

            // The event's url field carries the append-or-replace switch ("append" or not), and its
            // description carries the text itself, as HomeFragment builds copy_from_h5 events.
            String copyOrAdd = event.getUrl();
            String content = event.getDescription();
            String result = mergeInputText(inputEditText.getText().toString(), copyOrAdd, content);
            // The outside selection is set before the text so the merged content's length is known
            // to the edit box when setInputText runs.
            inputEditText.setSelectionFromOut(result.length());
            setInputText(result);
            if (!TextUtils.isEmpty(result)) {
                inputEditText.postDelayed(this::focusInputAndShowKeyboard, 50);
            }
        } else if (action.equals("search_from_voice_input")) {
            // 语音搜索
            fromVoiceInput = true;
            String voiceContent = event.getDescription();
            // Voice results are sent directly with fromVoiceInput set, so the send reset also
            // closes the voice view.
            pendingSend = false;
            sendPromptText(voiceContent, false);
        } else if (action.equals("sendPrompt")) {
            if (!TextUtils.isEmpty(event.getDescription())) {
                sendInputText(event.getDescription());
            }
        } else if (action.equals("enter_voice_model")) {
            enterVoiceInputMode();
        } else if (action.equals("enter_text_model")) {
            enterTextInputMode();
        } else if (action.equals("show_bottom_photo")) {
            showPhotoPicker();
        } else if (action.equals("enter_voice_panel")) {
            // 进入语音面板
            new Handler().postDelayed(this::enterVoicePanel, 200);
        } else if (action.equals("enter_voice_call_panel")) {
            // 进入语音通话
            requestAudioCall(false);
        } else if (action.equals("on_back_pressed")) {
            // Back press clears the image and files, then either closes the voice view or asks the
            // host to go to the community pager.
            this.uploadedImageUrl = "";
            eduSource = "";
            if (uploadManager != null) {
                uploadManager.cancelAll();
            }

            if (inVoiceInputMode) {
                EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
            } else {
                EventBus.getDefault().post(new TreeItem("goto_community_pager"));
            }
        } else if (TextUtils.equals(action, "change_tts_play_type")) {

        } else if (action.equals("cancle_share")) {
            // 传递分享状态
            EventBus.getDefault().post(new TreeItem("current_share_status", "0"));
        } else if (action.equals("clear_focus")) {
            inputEditText.clearFocus();
            WindowUtils.hideKeyboard(getActivity(), getActivity());
        } else if (action.equals("set_input_text")) {
            setInputMode(modeDefault);
            String text = event.getDescription();
            if (!TextUtils.isEmpty(text)) {
                setInputText(text);
                // 光标放到末尾
                inputEditText.setSelection(text.length());
                focusInputField();
                WindowUtils.toggleKeyboard(getActivity());
            }
        } else if (action.equals("set_input_image")) {
            setInputMode(modeDefault);
            String image = event.getDescription();
            if (!TextUtils.isEmpty(image)) {
                uploadPhotoAndShow(UrlUtils.parseUri(image), false);
            }
        } else if (action.equals("change_input_tab")) {
            setInputMode(AppConfig.getInstance().getInputMode(getContext()));
            updateChatModeButtons();
            if (TextUtils.isEmpty(pptMode)) {
                updateInputHint();
            }
        } else if (action.equals("set_wx_mini_file")) {
            Logger2.log("---> mainFragment 微信小程序文件: " + event.getDescription());
            // The description holds a JSON list of files; each file's URI is rebuilt from its
            // stored string before handing the list to the upload manager. A parse error shows the
            // same toast as an empty selection.
            try {
                if (event.getDescription() == null || TextUtils.isEmpty(event.getDescription())) {
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                // 微信小程序文件处理
                List<UpFileBean> wxFiles = JsonUtils.fromJsonList(event.getDescription(), UpFileBean.class);
                for (UpFileBean wxFile : wxFiles) {
                    wxFile.uri = Uri.parse(wxFile.uriStr);
                }
                uploadManager.addFiles(wxFiles);
            } catch (Exception e) {
                Logger2.log("--- 微信小程序 Gson 转化失败:" + e.getMessage());
                ToastUtils.showToastAsync("请选择文件");
            }
        } else if (action.equals("set_wx_conversation_file")) {
            Logger2.log("---> mainFragment 微信会话文件: " + event.getDescription());
            try {
                if (event.getDescription() == null || TextUtils.isEmpty(event.getDescription())) {
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                uploadManager.addUri(Uri.parse(event.getDescription()));
            } catch (Exception e) {
                Logger2.log("--- 微信会话文件 Uri.parse:" + e.getMessage());
                ToastUtils.showToastAsync("请选择文件");
            }
        } else if (action.equals("set_system_file_uri")) {
            // 系统文件处理
            try {
                if (getContext() == null) {
                    return;
                }
                // Only the first URI decides the route: an image uploads alone as the image
                // attachment, otherwise the whole list goes to the file uploader.
                ArrayList systemFileUri = event.getChildren();
                if (systemFileUri == null || systemFileUri.isEmpty()) {
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                if (ImagePathUtil.isImageUri(getContext(), (Uri) systemFileUri.get(0))) {
                    // 图片格式
                    uploadPhotoAndShow((Uri) systemFileUri.get(0), false);
                    HashMap map = new HashMap<>();
                    map.put("ct", "sys_pic_channel");
                    map.put("pds", "对话页");
                    map.put("asid", KEY_ASSISTANT_ID);
                    Analytics.getInstance().trackPfWithParams("chat", map);
                } else {
                    // 一般文件
                    uploadManager.addUris(systemFileUri);
                    HashMap map = new HashMap<>();
                    map.put("ct", "sys_doc_channel");
                    map.put("pds", "对话页");
                    map.put("asid", KEY_ASSISTANT_ID);
                    Analytics.getInstance().trackPfWithParams("chat", map);
                }
            } catch (Exception e) {
                Logger2.log("--- 系统文件 Uri.parse:" + e.getMessage());
                ToastUtils.showToastAsync("请选择文件");
            }
        }
    }

    /**
     * 暂停时收起输入法并解绑布局监听。
     */
    @Override
    public void onPause() {
        // On Huawei devices the keyboard is hidden through the insets controller when pausing; the
        // layout listener is removed on every device.
        Logger2.info("pagelog" + this + " , onPause called.");
        if (DeviceUtils.isHuawei()) {
            ViewCompat.getWindowInsetsController(inputEditText).hide(WindowInsetsCompat.Type.ime());
        }
        removeKeyboardListener();
        super.onPause();
    }

    /**
     * 处理权限被拒绝的回调，按请求类型弹出提示。
     */
    @Override
    public void onPermissionsDenied(int reqCode, List<String> deniedPerms) {
        // Each request code gets its own settings dialog: 1002 microphone, 1001 camera, 1000
        // album, 1003 storage and 1006 the custom camera. Location (1005) also logs the denial,
        // counts it in AppConfig and sends the pending prompt without location.
        if (reqCode == 1002) {
            new CustomDialog(getActivity())
                    .build()
                    .setCancelable(false)
                    .setTitle("麦克风权限未开启")
                    .setMessage("请授权麦克风权限，以便使用语音功能")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onAudioPermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        }
        // 相机权限
        if (reqCode == 1001) {
            new CustomDialog(getActivity())
                    .build()
                    .setCancelable(false)
                    .setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便拍照上传")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onCapturePermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        }
        // 相册权限
        if (reqCode == 1000) {
            new CustomDialog(getActivity())
                    .build()
                    .setCancelable(false)
                    .setTitle("相册权限未开启")
                    .setMessage("请授权相册权限，以便上传图片")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onAlbumPermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        }
        // 图片保存相册
        if (reqCode == 1003) {
            new CustomDialog(getActivity())
                    .build()
                    .setCancelable(false)
                    .setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将图片保存至相册")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onStoragePermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        }
        // 拒绝位置授权
        if (reqCode == 1005) {
            Map map = new HashMap<>();
            map.put("ct", "location_auth");
            map.put("ctid", "no");
            Analytics.getInstance().trackClickWithParams("initpage", map);
            onLocationDenied();
            Analytics.getInstance().trackPf("location", "getlocation_deny");
            AppConfig.getInstance().setLocationDenyCount(AppConfig.getInstance().getLocationDenyCount() + 1);
            new CustomDialog(getActivity())
                    .build()
                    .setCancelable(false)
                    .setTitle("开启定位权限")
                    .setMessage("该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务")
                    .setNegativeButton("关闭", R.color.phone_code_resend, this::onLocationPermissionCancel)
                    .setPositiveButton("去设置", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        }
        if (reqCode == 1006) {
            new CustomDialog(getActivity())
                    .build()
                    .setCancelable(false)
                    .setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便使用" + photoModeName + "功能")
                    .setNegativeButton("取消", R.color.phone_code_resend, this::onCameraPermissionCancel)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        }
    }

    /**
     * 权限授予后关闭权限说明弹窗。
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Any granted request closes the explanation dialog; the @AfterPermissionGranted methods
        // run through EasyPermissions.
        dismissPermissionDialog();
    }

    /**
     * 处理权限请求结果回调，交由 EasyPermissions 统一分发。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions routes the result to onPermissionsGranted/Denied and to the matching
        // @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 恢复时重新注册布局监听。
     */
    @Override
    public void onResume() {
        // Re-registers the layout listener that onPause removed.
        super.onResume();
        Logger2.info("pagelog" + this + " , onResume called." + AppConfig.getInstance().hasClickedAgent);
        registerKeyboardListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkDefaultPassword();
    }

    /* 展示照片选取功能 */
    public void showPhotoPicker() {
        // Guests ask the server first: no chance means login, while a chance or a failed request
        // both continue to the photo status check.
        if (!AppConfig.getInstance().isLoggedIn()) {
            AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                @Override
                public void failed(int errorCode, String errorMsg) {
                    checkPhotoStatusAndRequest();
                }

                @Override
                public void success(LoginData data) {
                    if (!data.has_chance) {
                        LoginActivity.gotoLoginActivity(getActivity());
                    } else {
                        checkPhotoStatusAndRequest();
                    }
                }
            });
        } else {
            checkPhotoStatusAndRequest();
        }
    }

    /**
     * 收起图片选择面板。
     */
    public final void hidePhotoPanelAnimated() {
        // Slides the panel down by its height over 100 ms, then resets translation, hides it and
        // sets the state to 0. A hidden panel is left as is.
        if (photoOperateLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(photoOperateLayout, "translationY", photoPanelHeight);
            animator.setDuration(100);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    photoOperateLayout.setTranslationY(0);
                    photoOperateLayout.setVisibility(View.GONE);
                    photoPanelState = 0;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * 打开图片选择面板并执行入场动画。
     */
    public final void showPhotoPanelAnimated() {
        // State becomes 1 before the 100 ms slide-in so a quick second tap already sees the panel
        // as open; the screenshot bubble appears after the slide ends.
        if (photoOperateLayout.getVisibility() == View.GONE) {
            photoOperateLayout.setVisibility(View.VISIBLE);
            inputEditText.clearFocus();
            photoPanelState = 1;
            ObjectAnimator animator = ObjectAnimator.ofFloat(photoOperateLayout, "translationY", photoPanelHeight, 0);
            animator.setDuration(100);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    photoOperateLayout.setTranslationY(0);
                    showPicSuggestionBubble();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * 注册布局监听，用于更新展开图标。
     */
    public final void registerKeyboardListener() {
        // A single listener is kept; a second call before removeKeyboardListener adds nothing.
        if (keyboardLayoutListener == null) {
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateUnfoldVisibility();
                }
            };
            inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    public void hideSendButtonAnimated() {
        // After shrinking to nothing, the send controls are hidden and alpha and scale are reset
        // to 1 so the next show starts from a normal button; the photo and voice icons then take
        // its place.
        sendButton.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setVisibility(View.GONE);
                        sendLayout.setVisibility(View.GONE);
                        // 重置属性
                        sendButton.setAlpha(1f);
                        sendButton.setScaleX(1f);
                        sendButton.setScaleY(1f);

                        updateSelectPhotoIcon();
                        if (inputMode == modeDefault) {
                            voiceIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }).start();
    }

    public void onInputTextChanged(Editable s) {
    }

    public final void updateSendEnabled() {
        // With files attached, send is enabled only when every file is uploaded, none failed and
        // none is over the limit. Without files, one typed character enables it; an empty box
        // disables it and refreshes the controls.
        if (uploadManager.getCount() > 0) {
            if (fileOverLimit) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4f);
            } else if (uploadManager.hasFailed()) {
                // 有失败文件时禁止发送
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4f);
            } else if (uploadManager.isAllUploaded()) {
                sendButton.setEnabled(true);
                sendButton.setAlpha(1.0f);
            } else {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4f);
            }
        } else if (inputEditText.getText() != null && inputEditText.getText().length() >= 1) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(1.0f);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.4f);
            updateInputControls();
        }
    }

    public final void updateInputHint() {
        // Picks one random placeholder from the list of the active mode: deep thinking, zero mode
        // or normal. If that list is empty the previous hint is kept.
        if (AppConfig.getInstance().isDeepThinking()) {
            if (bottomData != null && bottomData.chat_placeholder != null && !CollectionUtils.isEmpty(bottomData.chat_placeholder.dr_list)) {
                inputHint = (String) BannerUtils.randomSample(bottomData.chat_placeholder.dr_list, 1).get(0);
            }
        } else if (AppConfig.getInstance().isZeroMode()) {
            if (bottomData != null && bottomData.chat_placeholder != null && !CollectionUtils.isEmpty(bottomData.chat_placeholder.zero_list)) {
                inputHint = (String) BannerUtils.randomSample(bottomData.chat_placeholder.zero_list, 1).get(0);
            }
        } else {
            if (bottomData != null && bottomData.chat_placeholder != null && !CollectionUtils.isEmpty(bottomData.chat_placeholder.list)) {
                inputHint = (String) BannerUtils.randomSample(bottomData.chat_placeholder.list, 1).get(0);
            }
        }
        setInputHint(inputHint);
    }

    // 发送按钮的显示动画
    public void showSendButtonAnimated() {
        // Grows the send button from nothing to full size while fading in over 150 ms, the reverse
        // of hideSendButtonAnimated.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(sendButton, "alpha", 0f, 1f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(sendButton, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(sendButton, "scaleY", 0f, 1f);

        alphaAnim.setDuration(150);
        scaleXAnim.setDuration(150);
        scaleYAnim.setDuration(150);

        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        alphaAnim.setInterpolator(interpolator);
        scaleXAnim.setInterpolator(interpolator);
        scaleYAnim.setInterpolator(interpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        animatorSet.start();
    }

    public final void updateUnfoldVisibility() {
        // Runs on every layout pass; 3 or more lines show the unfold icon, fewer hide it. The
        // delete icon is hidden in both cases.
        int lineCount = inputEditText.getLineCount();
        Logger2.debug("MainFragment ", "current EditText line count: " + lineCount);
        // 输入达到3行及以上时显示展开图标
        if (lineCount >= 3) {
            deleteIcon.setVisibility(View.GONE);
            unfoldIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
            unfoldIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 切换输入框到文字输入模式。
     */
    public void enterTextInputMode() {
        // Switches to text mode, drops focus so the keyboard does not open at once, and
        // left-aligns the box.
        setInputMode(modeDefault);
        inputEditText.clearFocus();
        inputEditText.setGravity(Gravity.LEFT);
    }

    public final boolean hasUploadBlocker() {
        // Checks run in order over-limit, failed, still uploading, and the first match shows its
        // toast and returns true; no files means nothing blocks.
        if (uploadManager != null && !uploadManager.isEmpty()) {
            if (fileOverLimit) {
                ToastUtils.showToastAsync("请先删除超限文件");
                return true;
            }
            if (uploadManager.hasFailed()) {
                ToastUtils.showToastAsync("请先删除失败文件");
                return true;
            }
            if (!uploadManager.isAllUploaded()) {
                ToastUtils.showToastAsync("文件上传中，请稍后");
                return true;
            }
        }
        return false;
    }

    /**
     * 根据提示词模式和附件状态更新底部快捷入口可见性。
     */
    public final void updateVoiceUiVisibility() {
        // Outside prompt mode the tips follow pending attachments; in prompt mode the tips stay
        // hidden and the photo icon is removed in text mode or kept as a placeholder in voice
        // mode, posted so it lands after pending layout changes.
        if (!inPromptMode) {
            if (hasPendingAttachment()) {
                bottomTipRecycler.setVisibility(View.GONE);
            } else {
                bottomTipRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            bottomTipRecycler.setVisibility(View.GONE);
            if (inputMode == modeDefault) {
                selectPhotoIcon.post(this::hideSelectPhotoIcon);
            } else {
                selectPhotoIcon.post(this::dimSelectPhotoIcon);
            }
        }
    }

    public final void checkCameraPermission() {
        // With the camera permission the custom camera opens at once; otherwise an explanation
        // dialog names the photo mode and request 1006 is sent, continued by realOpenCustomCamera
        // on grant.
        String[] requiredPermissions = {"android.permission.CAMERA"};
        if (EasyPermissions.hasPermissions(getActivity(), requiredPermissions)) {
            realOpenCustomCamera();
        } else {
            String title = getString(com.torrator.qingyan.call.R.string.request_camera_permission_title);
            String details = "请授权相机权限，以便使用" + photoModeName + "功能";
            permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, title, details, "tag_camera_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1006, requiredPermissions)
                    .setRationale(details)
                    .setTheme(R.style.PermissionRationTheme_AlertDialog).build());
        }
    }

    /**
     * 根据键盘状态和输入内容更新输入控件的显示状态。
     */
    public final void updateInputControls() {
        // Typed text in text mode shows send, animating it in if it was hidden. With no image and
        // no files, send animates out or the photo and voice icons return. With an attachment but
        // no text, send stays visible beside the voice icon.
        if (inputEditText.getText().length() > 0 && inputMode == modeDefault) {
            if (sendButton.getVisibility() == View.GONE) {
                sendButton.setVisibility(View.VISIBLE);
                showSendButtonAnimated();
            }
            sendLayout.setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);
            voiceIcon.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(uploadedImageUrl) && uploadManager.isEmpty()) {
            if (sendButton.getVisibility() == View.VISIBLE) {
                hideSendButtonAnimated();
            } else {
                updateSelectPhotoIcon();
                if (inputMode == modeDefault) {
                    voiceIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            sendButton.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.VISIBLE);
            if (inputMode == modeDefault) {
                voiceIcon.setVisibility(View.VISIBLE);
            }
        }
        // 键盘收起且非提示词模式时，根据附件状态显示底部快捷入口
        if (!keyboardShowing && !inPromptMode) {
            if (hasPendingAttachment()) {
                bottomTipRecycler.setVisibility(View.GONE);
            } else {
                bottomTipRecycler.setVisibility(View.VISIBLE);
            }
        }
        // Guide words only appear with the keyboard up in text mode and an empty box; in every
        // other state the guide area is hidden.
        if (keyboardShowing && inputMode == modeDefault && inputEditText.getText().length() <= 0) {
            showGuideWords();
        } else {
            improveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 进入文件上传模式，并重置输入区域和按钮状态。
     */
    public final void enterFileUploadMode() {
        // Called when the upload manager's data changes: the file area replaces the image area,
        // send shows but stays disabled until updateSendEnabled sees finished uploads, and the
        // limit tip is refreshed when file scenes exist.
        setInputHint("输入你的问题或需求");
        fileUploadLayout.setVisibility(View.VISIBLE);
        imgUploadLayout.setVisibility(View.GONE);
        hidePhotoPanelAnimated();
        bottomTipRecycler.setVisibility(View.GONE);

        sendButton.setEnabled(false);
        sendButton.setAlpha(0.4f);
        sendButton.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.VISIBLE);
        upFileRecycler.setVisibility(View.VISIBLE);

        if (fileSceneAdapter.getItemCount() == 0) {
            fileSceneRecycler.setVisibility(View.GONE);
        } else {
            updateFileLimitTip(fileOverLimit);
        }
        updateSceneVisibility();
    }

    /**
     * 关闭已打开的权限说明弹窗。
     */
    public final void dismissPermissionDialog() {
        // The field is cleared after dismissing so a second call does nothing.
        DialogFragment dialog = permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * 按指定可见性设置图片和文件上传区域。
     */
    public void hidePhotoPanels(int visibility, int height) {
        // Applies one visibility to both upload areas and cancels every file upload.
        imgUploadLayout.setVisibility(visibility);
        fileUploadLayout.setVisibility(visibility);
        if (uploadManager != null) {
            uploadManager.cancelAll();
        }
    }
}
