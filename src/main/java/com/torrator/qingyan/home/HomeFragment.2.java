package com.torrator.qingyan.home;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.torrator.qingyan.R$drawable;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.bean.FeedbackDialogModel;
import com.torrator.qingyan.bean.FilePreviewData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.SubscribleData;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.ucrop.UCrop;
import com.torrator.qingyan.home.component.ShareLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.OpenPageEvent;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import launcher.ActivityLauncher;
import app.util.WindowUtils;
import app.util.ToastUtils;
import app.util.DownloadUtil;
import app.util.ModelIdMatcher;
import util.Analytics;
import util.AppConfig;
import app.util.NotificationHelper;
import app.util.ActivityChecker;
import app.util.ClickThrottle;

import app.aitools.WelcomeBannerAdapter;
import io.ChatLeftAdapter;
import tts.TtsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.home.BigImagePreviewUtil;
import app.home.NetworkUtils;
import app.home.ScreenUtils;
import log.Logger2;
import events.EventDispatcher;
import org.json.JSONException;
import org.json.JSONObject;

import chat.ChatAdapter;

import app.camera3.CameraMode;

/**
 * Abstract base for the home chat screen. It keeps the chat, input and media state, turns activity
 * results into native or web-detail actions, and exposes static bridges that read, write or
 * forward to a given instance.
 */
public abstract class HomeFragment extends BaseHomeFragment {
    
    private static final String TAG = "HomeFragment ";
    public WelcomeBannerAdapter welcomeBannerAdapter;
    public boolean isPopupShown;
    public Handler handler;
    public ActivityLauncher chatLauncher;
    public PopupWindow popupWindow;
    public String pendingPrompt;
    public RelativeLayout contentLayout;
    public SearchImg.Agent selectedAgent;
    public String improvedInputPrompt;
    public ChatAdapter chatAdapter2;
    public TextView titleText;
    public NewsTags newsTags;
    public LinearLayout bottomLayout;
    public HomeBottomData.ChatData currentChatData;
    public ChatDataUtil chatDataUtil;
    public HomeBottomData.ChatData defaultChatData;
    public ShareLayout shareLayout;
    public boolean isFirstLoad;
    public HorizontalRecyclerView suggestionList;
    public String inputText;
    public ChatAdapter chatAdapter;
    public ImageView imageCloseView;
    public String shareTitle;
    public LinearLayoutManager layoutManager;
    public String shareUrl;
    public ChatRequestParam chatRequestParam;
    public ChatRequestParam lastRequestParam;
    public boolean isLoadingMore;
    public TextView actionText;
    public boolean isEditing;
    public ImageView closeIcon;
    public ImageView actionIcon;
    public ImageView selectPhotoIcon;
    public ImageView closeButton;
    public int selectedIndex;
    public String currentTitle;
    public String lastMessage;
    public String logId;
    public List messageList;
    public ArrayList selectedFiles;
    public AssistantTTSConfig assistantTtsConfig;
    public String sessionId;
    public String chatMode;
    public String conversationStatus2;
    public String lastPrompt;
    public BigImagePreview photoPreviewHelper;
    public boolean isRecording;
    public TtsManager ttsPlayer;
    public AnimalDialogFragment animalDialogFragment;
    public View aiUsageStatementView;
    public boolean isDialogShowing;
    public ChatLeftAdapter streamHandler;
    public int keyboardHeight;
    public VoiceCallFeedbackDialogFragment voiceCallFeedbackDialog;
    public boolean isStreaming;
    public boolean isWaitingReply;
    public Uri imageUri;
    public boolean hasLocationPermission2;
    public View rootView;
    public TextView actionText2;
    public String lastDetailId;
    public String extraParams;
    public String currentTitle2;
    public View blurView;
    public ActivityLauncher imageEditLauncher;
    public HomeBottomData homeBottomData;
    public ActivityLauncher cropLauncher;
    public boolean isKeyboardShown;
    public String pendingQuery;
    public String pendingFilePath;
    public float touchStartY;
    public String messageId;
    public String parentId;
    public String imagePath;
    public int retryCount;
    public String exportFilePath;
    public String conversationId;
    public String assistantId;
    public boolean isSubscribed;
    public boolean isNewsMode;
    public String agentName;
    public CameraMode cameraMode;
    public boolean isHomeVisible;
    public final BroadcastReceiver broadcastReceiver;
    public double scrollOffset;
    public boolean isCallActive;
    public CallMode callMode;
    public boolean isDeepThinking;
    public boolean isInputExpanded;
    public float touchStartX;
    public final String pageName;
    public String sourceFrom;
    public final String pageSource;
    public boolean isTtsPlaying;
    public boolean hasLocationPermission;
    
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
        EventDispatcher.getDefault().post(new OpenPageEvent("change_input_tab"));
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
            actionIcon.setImageResource(R$drawable.ic_chat_stop);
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
        if (ModelIdMatcher.isKnownModel(assistantId) && !ActivityChecker.ActivityGuard.check(getActivity())) {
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
        NotificationHelper.open(context);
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
    
    public static ActivityLauncher getCropLauncher(HomeFragment fragment) {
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
                photoPreviewHelper.close(true, true);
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
}
