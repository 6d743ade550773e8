package com.torrator.qingyan.home;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torrator.qingyan.R;
import com.torrator.qingyan.aiimage.AIEditActivity;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.agent.AgentSubScribeItem;
import com.torrator.qingyan.bean.agent.AgentSubscribeResponse;
import com.torrator.qingyan.bean.agent.AgentTaskConfig;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.k12.K12Activity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.component.ShareLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.voice.KeyboardLayout;

import launcher.ActivityLauncher;
import app.util.ToastUtils;
import app.util.DownloadUtil;
import app.util.ModelIdMatcher;
import app.util.AnalyticsReporter;
import app.util.CollectionUtils;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.SpecialAgents;

import homeview.HomeViewHelper;

import io.ChatLeftUnreadSubscribeItem;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.upload2.UploadFileManager;
import app.home.ScreenUtils;
import org.json.JSONObject;

import view.traversal.y0_2;

import adapter.ChatAdapter;

import tts.TtsManager;
import tts.TtsStateListener;
import ttsfactory.TtsManagerFactory;

import agenttask.AgentTaskConfigCallback;
import agenttask.AgentTaskConfigManager;

import log.Logger2;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class HomeFragment extends BaseHomeFragment {
    public Handler handler;
    public TextView titleText;
    public HomeViewHelper homeViewHelper;
    public ChatLeftUnreadSubscribeItem unreadSubscribeItem;
    public PopupWindow popupWindow;
    public View titleCenterLayout;
    public ImageView avatarView;
    public ImageView aiuRoleIcon;
    public LinearLayout llChatModeNetwork;
    public ImageView ivNetworkIcon;
    public TextView tvNetworkTitle;
    public RelativeLayout contentLayout;
    public LinearLayout llChatModeZero;
    public ChatAdapter chatAdapter2;
    public ImageView ivZeroIcon;
    /**
     * 智能体信息
     */
    public IntelligentAgent intelligentAgent;
    public TextView tvZeroTitle;
    public HomeBottomData.ChatData bottomChatData;
    public ChatDataUtil chatDataUtil;
    public HomeBottomData.ChatData backupChatData;
    public ShareLayout shareLayout;
    public boolean hideChatModeIcons;
    public ChatAdapter bottomTipAdapter;
    public KeyboardLayout keyboardLayout;
    public FileOperateLayout fileOperateLayout;
    public ImageView selectPhotoIcon;
    public ImageView closeIcon;
    public String imageUrl;
    public AssistantTTSConfig ttsConfig;
    public String chatMode;
    public BigImagePreview photoPreviewHelper;
    public TtsManager ttsPlayer;
    public ImageView titleRightIcon;
    public View blurView;
    public AMWebview webView;
    public PromptSlotEditText inputEditText;
    public int currentSelectPhotoState;
    public int photoMeasuredHeight;
    public boolean isInputBusy;
    public RelativeLayout titleLayout;
    public RelativeLayout bottomRelativeLayout;
    public ActivityLauncher uploadFileLauncher;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public UploadFileManager fileUploadManager;
    public View rootView;
    public TextView actionText2;
    public LinearLayout inputBarLayout;
    public ActivityLauncher callHelper; // 电话助手
    public View overlayView;
    public HomeBottomData homeBottomData;
    public ActivityLauncher bottomSheet;
    public RelativeLayout actionBarLayout;
    public TTSData ttsData;
    public final int baseSize;
    public final int extraSize;
    public String entrySource;
    public int inputTabIndex;
    public String currentTitle;
    public boolean isLoginRequired;
    public boolean isPageActive;
    public String retryInput;
    public boolean isInputEnabled;
    public String sessionId;
    public List subscribeItems;
    public int chatType;
    public String pdfFileUrl;
    public String pdfFileName;
    public String pdfFileId;
    public String assistantId;
    public boolean isInputFocused;
    public boolean wasInputFocused;
    public String voicePermissionTag;// 语音通话权限申请标识
    /**
     * 语音通话配置相关
     */
    public CallMode callMode;
    public final String tagCamera;
    public final String tagAlbum;
    public final String tagFile;
    public final String tagPermission;
    public final String tagAiEdit;
    public final String tagShare;
    public final String tagVoiceCall;
    public final String tagStorage;
    public final String tagLocation;
    public final String tagSubscribe;
    public String pageId;
    public boolean hasWelcomeData;
    public DownloadUtil.BatchListener downloadCallback;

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
            bottomSheet.launch(intent);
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
        if (TextUtils.isEmpty(inputText) && TextUtils.isEmpty(imageUrl) && fileUploadManager.hasNoFiles()) {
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
                    ToastUtils.show("订阅信息获取失败");
                }
            });
        } else {
            showAgentTaskDialog(aItem, config);
        }
    }

    /**
     * 初始化通话
     */
    public final void startVoiceCall(boolean appQualityFlag) {
        resetVoicePanel();
        // Marks the pending permission request as the voice-call audio one before the call screen
        // is launched.
        voicePermissionTag = "permission_request_record_audio_voice_call";
        inputEditText.clearFocus();
        y0_2.M(inputEditText).a(s1.l1_2.m_2.a());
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
                    getStreamHandler(HomeFragment.this).updateTtsState(data);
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
        resetInputState();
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
            AnalyticsReporter.getInstance().trackClick("detail", ttsBtnState);
        } else {
            AnalyticsReporter.getInstance().trackPageEnter("detail", ttsBtnState);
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
        if (DarkModeUtils.isDarkMode(AppContext.getInstance().getContext())) {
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
        boolean isEnable = !CollectionUtils.isEmpty(chatDataUtil.pendingLinks) && chatDataUtil.pendingLinks.size() == chatDataUtil.countCompletedItems();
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
            if (!ModelIdMatcher.isSpecialModel(intelligentAgent != null ? intelligentAgent.getAssistant_id() : "")) {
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
        AnalyticsReporter.getInstance().trackEvent("pf", "jsb", eventName, sessionId); // 埋点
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

    public void onSubscribeResponse(AgentSubscribeResponse aResponse) {
        AgentSubscribeResponse response = (AgentSubscribeResponse) aResponse;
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
                DownloadUtil.downloadFile(pdfFileUrl, pdfFileName, pdfFileId,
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
                    permissionDialog = PermissionsDescriptionDialogFragment.show(this, title, rationale, tag);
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
                        if (DarkModeUtils.isDarkMode(getActivity())) {
                            llChatModeNetwork.setBackgroundResource(R.drawable.shape_chatmode_select_dark_bg);
                        } else {
                            llChatModeNetwork.setBackgroundResource(R.drawable.shape_chatmode_select_bg);
                        }
                        tvNetworkTitle.setTextColor(getResources().getColor(R.color.phone_code_resend));
                        ivNetworkIcon.setImageResource(R.drawable.icon_net_select);
                    } else {
                        if (DarkModeUtils.isDarkMode(getActivity())) {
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
                        if (DarkModeUtils.isDarkMode(getActivity())) {
                            llChatModeZero.setBackgroundResource(R.drawable.shape_chatmode_select_dark_bg);
                        } else {
                            llChatModeZero.setBackgroundResource(R.drawable.shape_chatmode_select_bg);
                        }
                        ivZeroIcon.setImageResource(R.drawable.icon_zero_select);
                    } else {
                        if (DarkModeUtils.isDarkMode(getActivity())) {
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
}
