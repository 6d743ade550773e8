package com.torrator.qingyan.home;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrator.qingyan.bean.PromptOptResponseData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.agent.AgentSubScribeItem;
import com.torrator.qingyan.bean.agent.AgentSubscribeResponse;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.k12.K12Activity;
import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.core.widget.VisibilityAwareLinearLayout;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServerKt;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import launcher.ActivityLauncher;
import app.util.AnalyticsReporter;
import app.util.ApiUrls;
import util.AppConfig;
import util.AppContext;
import app.util.CameraUtil;
import app.util.HttpUtils;
import app.util.ModelIdMatcher;
import app.util.ToastUtils;
import app.util.UploadHelper;
import app.home.ImagePathUtil;
import app.home.ScreenUtils;
import app.auth.LoginUtils;
import app.aitools.WelcomeBannerAdapter;
import app.upload2.UploadFileManager;
import app.popup.RoundedCornersTransformation2;
import callproxy.CallHelperProxy;
import logging.Logger2;
import chat.ChatAdapter;
import permission.PermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeFragment extends BaseHomeFragment {

    public TextView forumArrowView; // 上下文箭头
    public WelcomeBannerAdapter chatHelper;
    public Handler handler;
    public TextView titleText; // 标题
    public VisibilityAwareLinearLayout visibilityAwareLayout;
    public View moreLayout; // 更多
    public View overlayView;
    public View maskView;
    public String pendingContent;
    public String conversationStatus; //用于记录语音通话的逻辑
    public TextView promptTitleView;
    public LinearLayout ttsButtonLayout; // tts按钮容器
    public ImageView avatarView; // 头像
    public ImageView imageCloseView;
    public LinearLayout backButtonLayout;
    public SearchImg.Agent selectedAgent;
    public ChatAdapter chatAdapter;
    public IntelligentAgent intelligentAgent;
    public ChatDataUtil chatDataUtil;
    public HorizontalRecyclerView suggestionList;
    public String botTitle;
    public ImageView cameraIcon;
    public LinearLayout chatLayout;
    public RelativeLayout layoutVoice;
    public boolean hasUnreadSubscription;
    public LinearLayout inputPanel;
    public boolean inputFocused;
    public ImageView closeButton;
    public ImageView selectPhotoIcon;
    public ImageView closeIcon;
    public String imageUrl;
    public String chatId;
    public String chatMode;
    public View aiUsageStatementView;
    public PromptSlotEditText inputEditText; // 底部输入框
    public PromptSlotEditText secondInputEditText; // 有图状态下的底部输入框
    public boolean isInputBusy; // 正在输入
    public RelativeLayout actionBarLayout;
    public ActivityLauncher historyLauncher;
    public RelativeLayout answerPanel;
    public RelativeLayout bottomRelativeLayout; //底部layout
    public LinearLayout bottomInputLayout; //底部输入区域
    public boolean isFileUploading2;
    public Uri cameraImageUri;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public UploadFileManager fileUploadManager;
    public ImageView clearIcon; // 清除按钮
    public ImageView sendButton; // 发送按钮
    public LinearLayout inputBarLayout;
    public String[] permissions;
    public boolean isInputLong; // 正在长文输入
    public String currentMode;
    public ActivityLauncher callHelper;
    public ActivityLauncher bridgeHandler;
    public LinearLayout cardLayout;
    public LinearLayout agentEntryLayout;
    public ActivityLauncher callPermissionsHelper;
    public TextView loadingTextView;
    public PromptOptResponseData promptOptData;
    public HorizontalRecyclerView imageSceneRecycler;
    public TextView headerText; // 上下文
    public TTSData ttsData;
    public final int pageType;
    public String fromSource;
    public int chatMode2;
    public boolean isInitialized;
    public boolean isAttached;
    public String pageSource;
    public List subscribeItems;
    public Boolean subscribed;
    public String botType;
    public String agentCode;
    public String monitorSource;
    public String historyIds;
    public String modelName; // 模型简称： GLM-3/GLM-4/GLM-4-Alltools
    public String assistantId;
    public double scrollRatio;
    public String voicePermissionTag; //用于记录语音输入的逻辑
    public boolean isSessionOpen;
    public final String routeWelcome;
    public final String routeHistory;
    public final String routeShare;
    public final String routeSettings;
    public boolean callPanelOpen;
    public boolean hasInputFocus;
    public Uri oneToOneImageUri;
    public String defaultTitle;
    public String chatPageTitle;
    public String firstRoute;
    public String lastRoute;
    public boolean hasWelcomeData;
    public String currentChatMode;
    public CallHelperProxy callHelperProxy;

    public interface BooleanPairListener {
        void onJsBridgeReady(boolean isOne, boolean isHasWelcomeData);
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
        updateInputLayout(0, 175);
        inputPanel.setVisibility(View.GONE);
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
                        // closing the edit area during the upload still leaves it shown.
                        getSendButtonLayout(HomeFragment.this).setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                        if (getImageEditLayout(HomeFragment.this).getVisibility() == View.GONE) {
                            return; // 编辑区域已关闭，忽略上传结果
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
                            LoginUtils.refreshToken2(null);
                        }
                    }
                }, true, getAssistantId());
    }


    @PermissionGranted(100)
    public void initVoiceRecord() {
        voicePermissionTag = "permission_request_record_audio_voice_input";
        AnalyticsReporter.getInstance().trackClick("yuyin", "voice");
        // The network is checked before permissions, so no permission prompt appears while
        // offline.
        if (!HttpUtils.isNetworkUsable(AppContext.getInstance().getContext())) {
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
                    .setTheme(R.style.PermissionRationTheme_AlertDialog).build());
            AnalyticsReporter.getInstance().trackPageEnter("yuyin", "voice_guide");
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
                updateSubscription(agentSubscribeResponse);

                // getContext() is checked because the response can arrive after the fragment is
                // detached. The dialog gets the first item, or null when there are no items.
                if (showErrorToast && getContext() != null) {
                    AgentSubScribeItem item = null;
                    if (subscribeItems != null && !subscribeItems.isEmpty()) {
                        item = (AgentSubScribeItem) subscribeItems.get(0);
                    }
                    showSubscribeDialog(item);
                }
            }

            @Override
            public void failed(int i, String msg) {
                if (showErrorToast) {
                    ToastUtils.showToastAsync("订阅信息获取失败");
                }
                Logger2.warn("HomeFragment ", "query agent task failed msg" + msg + "code:" + i);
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
        AnalyticsReporter.getInstance().trackClickWithParams("", map);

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
                    .setTheme(R.style.PermissionRationTheme_AlertDialog).build());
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
        startVoiceCall();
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
        updateInputHeight(0);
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
}
