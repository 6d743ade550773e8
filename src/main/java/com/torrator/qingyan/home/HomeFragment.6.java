package com.torrator.qingyan.home;

import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.IntentBuilder;
import com.torrator.qingyan.OpenPageEvent;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.agent.AgentSubScribeItem;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.community.AiuRoleInfo;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.component.ShareLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import adapter.ChatAdapter;
import app.aitools.WelcomeBannerAdapter;
import app.camera3.CameraMode;
import io.ChatLeftAdapter;
import chatlist.ChatLeftBottomTipProvider;
import chatlist.ChatLeftListenerDefaults;
import app.decor.SpacingItemDecoration;
import app.home.AiPanelHelper;
import app.home.HomeBottomPopup;
import app.home.NetworkUtils;
import app.home.ScreenUtils;
import app.home.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import launcher.ActivityLauncher;
import logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import app.upload2.UploadFileManager;
import app.util.AnalyticsReporter;
import util.AppConfig;
import util.AppContext;
import app.util.CollectionUtils;
import app.util.JsonUtils;
import app.util.ModelIdMatcher;
import util.ShareConstants;
import app.util.ToastUtils;
import app.util.WindowUtils;

/**
 * Base home screen that holds input, attachment, scene-prompt and photo-flow state shared by its
 * subclasses.
 */
public abstract class HomeFragment extends BaseHomeFragment {
    public WelcomeBannerAdapter chatHelper;
    public WelcomeBannerAdapter chatAdapter;
    public PopupWindow popupWindow2;
    public RelativeLayout contentLayout;
    /** 选中的智能体 */
    public SearchImg.Agent selectedAgent;
    public AiuRoleInfo roleInfo;
    /** 智能体基本信息 */
    public IntelligentAgent intelligentAgent;
    public NewsTags newsTags;
    public LinearLayout bottomLayout;
    public ChatDataUtil chatDataUtil;
    public ShareLayout shareLayout;
    public HorizontalRecyclerView suggestionList;
    public ChatAdapter bottomTipAdapter;
    public TextView voiceTextView;
    public TextView actionText;
    public boolean inputFocused;
    public FileOperateLayout fileOperateLayout;
    public ImageView actionIcon;
    public String imageUrl;
    public List attachmentList;
    public String chatMode;
    public AMWebview webView;
    public PromptSlotEditText inputEditText;
    public int inputTabIndex;
    public boolean isInputBusy;
    public RelativeLayout extraLayout;
    public RelativeLayout actionBarLayout;
    public ActivityLauncher fileLauncher;
    public ImageView iconView;
    public ActivityLauncher cameraLauncher;
    public TextView subtitleText;
    public UploadFileManager fileUploadManager;
    public TextView hintText;
    public boolean isHistoryOpen;
    public View rootView;
    public ImageView actionImage;
    public View maskView;
    public String currentMode;
    public String lastReceivedText;
    public String currentTitle2;
    public ActivityLauncher albumLauncher;
    public LinearLayout cardLayout;
    public HorizontalRecyclerView imageSceneRecycler;
    public HorizontalRecyclerView fileSceneRecycler;
    public ActivityLauncher bridgeHandler;
    public final int minHeight;
    public final int maxHeight;
    public String sourceFrom;
    public int chatMode2;
    public String pageId;
    public boolean isLoginRequired;
    public boolean answerFinished;
    public boolean answerStopped;
    public boolean isActive;
    public String sourceType;
    public String sourceName;
    public String chatTitle;
    public String chatSubtitle;
    /** 智能体订阅数据 */
    public List subscribeItems;
    /** 订阅状态 */
    public Boolean subscribed;
    public String inputHint2;
    public String monitorSource;
    public String assistantId;
    public boolean usePlusModel;
    /** 当前场景的提示词模板 */
    public String prompt;
    /** 场景参数 */
    public HashMap paramMap;
    public String lastSentText;
    public CameraMode connectionCallback;
    public String inputHint;
    public double scrollRatio;
    public boolean photoAnswerFlag;
    public boolean isInputActive;
    public boolean isPhotoMode;
    public float lastTouchY;
    public final String defaultTag;
    public final String secondaryTag;
    public final String extraTag;
    public final String voiceTag;
    public String pendingText;

    /** 初始化底部推荐问题列表 */
    public final void initBottomTipList() {
        suggestionList = (HorizontalRecyclerView) rootView.findViewById(R.id.rv_bottom_tip);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        suggestionList.setLayoutManager(layoutManager);
        bottomTipAdapter = new ChatAdapter();
        ChatLeftBottomTipProvider provider = new ChatLeftBottomTipProvider(getActivity(), assistantId);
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
                ChatLeftListenerDefaults.onEnterEdit(this, enter);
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
        bottomTipAdapter.registerProvider(HomeBottomData.BottomData.class, provider);
        suggestionList.setAdapter(bottomTipAdapter);
        // Item spacing of 12dp and 8dp, converted to pixels for the current screen.
        suggestionList.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dpToPx(getActivity(), 12.0F), ScreenUtils.dpToPx(getActivity(), 8.0F)));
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
        if (NetworkUtils.isConnected(getActivity()) && chatDataUtil != null) {
            // Empty text is allowed only for a retry or when a file or image goes with it.
            if (TextUtils.isEmpty(text) && !isRetry && fileUploadManager.isEmpty() && imageUrl == null) {
                ToastUtils.show(AppContext.getInstance().getContext(), "发送内容不能为空！");
                return;
            }
            // Whitespace-only text is refused even when files or an image are attached.
            if (!TextUtils.isEmpty(text) && TextUtils.isEmpty(text.trim())) {
                ToastUtils.show(rootView.getContext(), "发送内容不能为空");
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
                        Logger.error("HomeFragment ",
                                String.format("failed to replaceAll {{input}} when invoke sendNativeContent. currentPrompt:%s",
                                        prompt), e);
                    }
                } else {
                    merged = prompt + text;
                }
                // Scene parameters are filled in after the input is merged, so they apply to the
                // template and the user text together.
                content = AiPanelHelper.fillParams(merged, paramMap);
            } else {
                content = text;
            }
            if (shouldOpenAssistantPage()) {
                if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(text.trim())) {
                    ToastUtils.show(rootView.getContext(), "发送内容不能为空");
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
                        for (UpFileBean bean : (List<UpFileBean>) fileUploadManager.getFiles()) {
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
                        ToastUtils.show("请等待文件上传完毕");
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
                AgentUtils.openAgentPage(getActivity(), "65940acff94777010aa6b796", object);
                extraLayout.setVisibility(View.GONE);
                voiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                voiceTextView.setText("按住说话");
                onMoonEvent(new OpenPageEvent("conversation_send_sucess"));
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
            AnalyticsReporter.getInstance().trackPageView("detail", map);
            // The same entitlement rule as above: the plus model is refused here, and nothing is
            // sent.
            if (usePlusModel && !AppConfig.getInstance().plusUnlocked && AppConfig.getInstance().getMemberLevel() != 2) {
                ToastUtils.show(getActivity(), "限免机会用尽，需点击右上角新建对话");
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
            if (NetworkUtils.isConnected(getActivity()) && chatDataUtil != null) {
                if (TextUtils.isEmpty(content) && !isRetry && fileUploadManager.isEmpty() && imageUrl == null) {
                    ToastUtils.show(AppContext.getInstance().getContext(), "发送内容不能为空！");
                    return;
                }
                if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(text.trim())) {
                    ToastUtils.show(rootView.getContext(), "发送内容不能为空");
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
                    manager.clear();
                }
                return;
            }
            ToastUtils.show(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }
        ToastUtils.show(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
    }

    /** 分享图片到社交媒体 */
    public final void shareImage(Uri imageUri, String imageUrl) {
        ShareParams params = new ShareParams();
        params.setXiaohsText("我从示例分享一张图给你，快来看看！ #示例 " + ShareConstants.disclaimerSuffix);
        params.setWeiboText("我从示例分享一张图给你，快来看看！ #示例# @示例" + ShareConstants.disclaimerSuffix);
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
            OpenPageEvent openPageEvent = new OpenPageEvent("copy_from_h5", text);
            onMoonEvent(openPageEvent);
        } catch (JSONException e) {
            Logger.error("HomeFragment  failed to copy text from h5 to EditText");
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
        Logger.info("HomeFragment sendPresetContent: " + prompt);
        // Sending a preset marks the fragment inactive before the web view is told to show it.
        isActive = false;
        // The parameter is reassigned, so only the cleaned prompt reaches the web view.
        prompt = StringUtils.removeSpecialSpaces(prompt);
        dispatchWebEvent("showPresetSession", prompt);
        AnalyticsReporter.getInstance().trackClick("shuru", "preset_send");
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
            AnalyticsReporter.getInstance().trackPageView("cloud", map);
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
            public void success(Object o) {
                HomeBottomData homeBottomData = (HomeBottomData) o;
                onBottomDataLoaded(homeBottomData);
            }

            public void onBottomDataLoaded(HomeBottomData homeBottomData) {
                if (homeBottomData != null) {
                    HomeFragment.setBottomData(HomeFragment.this, homeBottomData);
                    // The tip list is replaced only when starter items exist. An empty or missing
                    // list keeps the current tips.
                    if (homeBottomData.starter != null && !CollectionUtils.isEmpty(homeBottomData.starter.list)) {
                        HomeFragment.this.bottomTipAdapter.setData(homeBottomData.starter.list);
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
                    // Only the first subscription item is shown. With no items, showSubscribe gets
                    // null.
                    if (subscribeItems != null && !subscribeItems.isEmpty()) {
                        agentSubScribeItem = (AgentSubScribeItem) subscribeItems.get(0);
                    }
                    showSubscribe(agentSubScribeItem);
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
            AnalyticsReporter.getInstance().trackClickWithParams("", map);
            photoAnswerFlag = true;
            connectionCallback = CameraMode.CaptureOneQuestionMode.INSTANCE;
            lastSentText = "solving_by_photo";
            IntentBuilder.instance.setMode("mode_purity");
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
            AnalyticsReporter.getInstance().trackClickWithParams("", map);
            isInputActive = true;
            connectionCallback = CameraMode.CaptureOneQuestionMode.INSTANCE;
            lastSentText = "solving_by_photo";
            // Reuses the mode of the previous answer. When lastReceivedText is null, the mode
            // already in IntentBuilder stays.
            String mode = lastReceivedText;
            if (mode != null) {
                IntentBuilder.instance.setMode(mode);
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
            AnalyticsReporter.getInstance().trackClickWithParams("", map);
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
            IntentBuilder.instance.setMode("mode_question_multi");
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
            IntentBuilder.instance.setMode("mode_judgement");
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
        imageSceneRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dpToPx(getActivity(), 0.0F), ScreenUtils.dpToPx(getActivity(), 8.0F)));
        LinearLayoutManager secondManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        fileSceneRecycler.setLayoutManager(secondManager);
        chatAdapter = new WelcomeBannerAdapter();
        chatAdapter.setOnItemClickListener(data -> sendBannerPromptAlt(data));
        fileSceneRecycler.setAdapter(chatAdapter);
        fileSceneRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dpToPx(getActivity(), 0.0F), ScreenUtils.dpToPx(getActivity(), 8.0F)));
    }
}
