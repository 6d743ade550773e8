package com.torrator.qingyan.home;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import com.torrator.qingyan.view.HorizontalRecyclerView;
import com.torrator.qingyan.voice.KeyboardLayout;

import app.launcher.ActivityLauncher;
import app.util.ToastUtils;
import app.util.Analytics;
import app.util.ModelIdMatcher;
import app.util.AppConfig;
import app.util.ApiUrls;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.ActivityChecker;
import app.aitools.WelcomeBannerAdapter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import app.upload2.UploadFileManager;
import app.home.ScreenUtils;

import app.popup.RoundedCornersTransformation2;
import app.popup.UpgradeVipDialog;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.ChatAdapter;

import app.component.HomeComponent;

import app.log.Logger2;
import app.voice.TtsManager;
import app.tts.TtsQueue;
import app.home.ChannelUtils;
import app.permission.OnPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class HomeFragment extends BaseHomeFragment  {
    public WelcomeBannerAdapter imageSceneAdapter;

    public boolean isLoadingMore;

    public WelcomeBannerAdapter chatAdapter;

    public View layoutKnowledgeHint;

    public View bottomPanelView;

    public PopupWindow popupWindow;

    public boolean isRecording;

    public LinearLayout llChatModeNetwork;

    public ImageView ivNetworkIcon;

    public ImageView cloudTagIcon;

    public TextView tvNetworkTitle;

    public RelativeLayout contentLayout;

    public SearchImg.Agent selectedAgent;

    public LinearLayout llChatModeZero;

    public ChatAdapter chatAdapter2;

    public ImageView ivZeroIcon;

    public RecyclerView chatRecyclerView;

    public TextView generateButton;

    public NewsTags newsTags;

    public LinearLayout bottomLayout;

    public boolean isFileUploading2;

    public LinearLayout sendLayout;

    public ChatDataUtil chatDataUtil;

    public HorizontalRecyclerView suggestionList;

    public KeyboardLayout keyboardLayout;

    public RelativeLayout layoutRoot;

    public LinearLayout chatLayout;

    public RelativeLayout layoutVoice;

    public boolean inputFocused;

    public ImageView closeButton;

    public ImageView selectPhotoIcon;

    public String imageUrl;

    public String lastSentText;

    public AssistantTTSConfig ttsConfig;

    public String chatId;

    public String chatMode;

    public String chatTitle2;

    public BigImagePreview photoPreviewHelper;

    public TtsManager ttsPlayer;

    public AMWebview webView;

    public PromptSlotEditText inputEditText;

    public PromptSlotEditText secondInputEditText;

    public RelativeLayout actionBarLayout;

    public RelativeLayout answerPanel;

    public LinearLayout bottomInputLayout;

    public boolean isFirstLoad;

    public Uri imageUri;

    public PermissionsDescriptionDialogFragment permissionDialog;

    public UploadFileManager fileUploadManager;

    public TextView hintText2;

    public String imageTitle;

    public RecyclerView recyclerFiles;

    public View rootView;

    public ImageView bigPhotoView;

    public TextView hintText;

    public TextView fileLimitTipView;

    public ImageView sendButton;

    public TextView actionText2;

    public String[] permissions;

    public boolean isInputLong;

    public View blurView;

    public ActivityLauncher bridgeHandler;

    public LinearLayout agentEntryLayout;

    public HorizontalRecyclerView imageSceneRecycler;

    public HorizontalRecyclerView fileSceneRecycler;

    public TTSData ttsData;

    public final int cameraRequestCode;

    public final int minHeight;

    public int chatMode2;

    public String logId;

    public boolean isActive;

    public boolean isLoaded;

    public String chatTitle;

    public String agentCode;

    public String currentTitle;

    public String assistantId;

    public String prompt;

    public HashMap paramMap;

    public String extraParams;

    public HomeComponent homeComponent;

    public double scrollRatio;

    public int maxFileCount;

    public final String homeKey;

    public final String startTimeKey;

    public final String homeUrlPrefix;

    public final String eventKeyA;

    public final String routeTag;

    public final String agentUrlPrefix;

    public final String lastPrompt;

    public final String agentKeyPrefix;

    public boolean hasWelcomeData;

    public boolean isInputVoice;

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
        updateInputLayout(0, 175);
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
                    UpgradeVipDialog.Companion.show(getActivity(), 2, bgResId, isNight, R.string.vip_benefits_generate_video);
                }
            });
        }
    }

    /**
     * Runs after a grant for request 1000. Permissions are checked again so the confirmation
     * appears only when all of them are held.
     */
    @OnPermissionGranted(1000)
    public void OpenImageAlbum() {
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            showFaceInfoConfirm();
        }
    }

    public final void handleTtsAction(String str) {
        if (TextUtils.isEmpty(str)) {
            Logger2.error("HomeFragment  failed to onTTSAction, because occur exception: param is empty.");
            ToastUtils.showToastOnMain(getContext(), "播报失败，请重试");
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            String str2 = jSONObject.getString("text");
            if (TextUtils.isEmpty(str2)) {
                Logger2.error("HomeFragment  failed to onTTSAction, because occur exception: text is empty.");
                ToastUtils.showToastOnMain(getContext(), "播报失败，请重试");
                return;
            }
            // getString throws JSONException when "text" or "id" is absent. That case reaches the
            // catch below and shows the same failure toast as an empty value.
            String str3 = jSONObject.getString("id");
            if (TextUtils.isEmpty(str3)) {
                Logger2.error("HomeFragment  failed to onTTSAction, because occur exception: id is empty.");
                ToastUtils.showToastOnMain(getContext(), "播报失败，请重试");
                return;
            }
            // The stored TTSData is replaced only when the id changes. With an unchanged id the
            // earlier object, including its earlier text, is what gets played.
            if (ttsData == null || !TextUtils.equals(str3, ttsData.getId())) {
                ttsData = new TTSData(str3, str2);
            }
            isLoadingMore = false;
            // On the special channel the text is queued by id rather than played at once. The
            // TTSData above is still updated either way.
            if (ChannelUtils.isSpecialChannel(AppContext.getInstance().getContext())) {
                TtsQueue.enqueue(str3, str2);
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
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Logger2.debug("HomeFragment Edit onEditorAction code: "
                        + (keyEvent == null ? "" : Integer.valueOf(keyEvent.getKeyCode())) +
                        ", action: " + i + ", " + 0);
                // Action id 3 is EditorInfo.IME_ACTION_SEARCH. Returning false leaves every editor
                // action to the default handling.
                if (i == 3) {
                    TextUtils.isEmpty(textView.getText().toString());
                }
                return false;
            }
        });
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                Logger2.debug("HomeFragment Edit onKey code: " + i + ", action: " + keyEvent.getAction() + ", 0");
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
                onInputTextChanged(editable);
                // The post-edit refresh is skipped while an image is attached.
                if (TextUtils.isEmpty(imageUrl)) {
                    HomeFragment.refreshAfterCallback(HomeFragment.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                Logger2.debug("HomeFragment beforeTextChanged: " + i2 + "after: " + i3 + ", "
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
        generateButton  =  rootView.findViewById(R.id.tv_zero_title);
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

    public void setInputHint(String str) {
        // When the default hint applies, the given hint is ignored. Both input views always get
        // the same hint.
        if (shouldUseDefaultHint()) {
            this.inputEditText.setHint("有什么问题 随时问我");
            this.actionText2.setHint("有什么问题 随时问我");
            return;
        }
        this.inputEditText.setHint(str);
        this.actionText2.setHint(str);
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
        imageSceneAdapter.setLocked(false);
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
            public void setEngine(String str) {
                chatMode = str;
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
        if (ActivityChecker.INSTANCE.isInvalid(activity)) {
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

}
