package com.torrator.qingyan.home;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.FeedbackDialogModel;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatLoadingData;
import com.torrator.qingyan.bean.chatdata.ChatRecommendTextData;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import app.dialog.CustomDialog;
import launcher.ActivityLauncher;
import transition.TransitionUtils;
import app.util.AnalyticsReporter;
import common.AppConfig;
import common.AppContext;
import app.util.CollectionUtils;
import app.util.JsonUtils;
import app.util.ModelIdMatcher;
import app.util.NotificationHelper;
import app.util.ToastUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.upload2.UploadFileManager;
import app.home.AiPanelHelper;
import app.home.NetworkUtils;
import app.home.StringUtils;
import logging.Logger2;
import fileoperate.FileOperateDependency;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import miniprogram.MiniProgramHelper;
import startup.StartupTracker;
import app.core.ScreenshotObserver;

import retrofit2.Call;

import adapter.ChatAdapter;

public abstract class HomeFragment extends BaseHomeFragment {
    public String fromSource;
    public boolean isNetworkMode;
    public TextView agentSwitchView;
    public String scanResult;
    public ChatAdapter chatAdapter2;
    public RecyclerView chatRecyclerView;
    public NewsTags newsTags;
    public LinearLayout bottomLayout;
    public ChatDataUtil chatDataUtil;
    public HorizontalRecyclerView suggestionList;
    public String searchText;
    public ImageView sendIcon;
    public String presetInfo;
    public String eduQuestionId;
    public LinearLayoutManager layoutManager;
    public String eduFromConversationId;
    public LinearLayout toolbarLayout;
    public ChatRequestParam chatRequestParam;
    public ChatRequestParam backupRequestParam;
    public TextView actionText;
    public FileOperateLayout fileOperateLayout;
    public ImageView actionIcon;
    public String selectedImageUrl;
    public String lastMessage;
    public List items;
    public String chatMode;
    public String botFrom;
    public BigImagePreview imagePreview;
    public AnimalDialogFragment animalDialog;
    public AMWebview webView;
    public PromptSlotEditText inputEditText;
    public int keyboardHeight;
    public RelativeLayout actionBarLayout;
    public ActivityLauncher historyLauncher;
    public ActivityLauncher loginLauncher;
    public RelativeLayout bottomRelativeLayout;
    public ImageView backButton;
    public ActivityLauncher uploadFileLauncher;
    public TextView subtitleText;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public boolean locationHandled;
    public UploadFileManager fileUploadManager;
    public TextView hintText;
    public ImageView clearIcon;
    public boolean isCameraMode;
    public View rootView;
    public String[] secondaryPermissions;
    public LinearLayout inputLayout;
    public String[] permissions;
    public String currentMode;
    public String detailFrom;
    public ActivityLauncher callHelper;
    public ImageView voiceIcon;
    public String currentTitle2;
    public ActivityLauncher settingsLauncher;
    public LinearLayout starterLayout;
    public HomeBottomData homeBottomData;
    public final int inputMinHeight;
    public final int inputMaxHeight;
    public int chatMode2;
    public String pageSource;
    public boolean isKeyboardShown;
    public boolean isActive;
    public String currentModeParam;
    public int aiType;
    public boolean jsBridgeReady;
    public String monitorSource;
    public String assistantId;
    public String chatTitle2;
    public String currentPrompt;
    public HashMap slotValues;
    public boolean isPageVisible;
    public boolean firstMessageFlag;
    public ScreenshotObserver screenshotObserver;
    public String currentModeExtra;
    public double ratio;
    public int maxFileCount;
    public boolean isStreaming;
    public CallMode callMode;
    public boolean hasSentContent;
    public boolean isPhotoMode;
    public boolean isKeyboardVisible;
    public boolean isPanelExpanded;
    public float touchDownY;
    public boolean isScrolling;
    public final String fragmentTag;
    public final String webPagePath;
    public String chatModeCache;
    public final String homePagePath;
    public final String agentPagePath;
    public boolean callPanelOpen;
    public boolean isGoChatPage;
    public String defaultTitle;
    public String agentStatus;
    public String qingyingPrompt;
    public String promptPreset;
    public String draftText;
    public String currentChatMode;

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
        if (!StringUtils.isBlank(content)) {
            hasSentContent = true;
            starterLayout.setVisibility(View.GONE);
        }
        if (!isNativeChat()) {
            // Until the hosting HomePagerActivity is ready, the send is dropped without any toast.
            if (getActivity() != null && getActivity() instanceof HomePagerActivity
                    && !((HomePagerActivity) getActivity()).isPageReady) {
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
                        // content is used as a regex replacement string, so a "$" or "\" in it can
                        // make replaceAll throw. The catch then falls back to prefixing the
                        // prompt.
                        searchText = currentPrompt.replaceAll("\\{\\{input\\}\\}", content);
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
                searchText = AiPanelHelper.fillPromptSlots(searchText, slotValues);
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
                AnalyticsReporter.getInstance().trackClick("shuru", "searchImg_js_not_ready");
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
                transaction.r(fragment).k();
            }
        }
        fragment = NegativeFeedbackDialogNewFragment.newInstance(dialogModel);
        // showNow commits synchronously, so findFragmentByTag sees this instance on the next call.
        fragment.showNow(fragmentManager, "NegativeFeedbackDialogNewFragment");
    }

    public final void resetInputState() {
        selectedImageUrl = "";
        updatePanelVisibility(8, 241);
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
            if (!CollectionUtils.isEmpty(chatAdapter2.getData())) {
                // The loop walks backwards so remove(i) never shifts an index that has not been
                // visited yet.
                for (int i = chatAdapter2.getData().size() - 1; i >= 0; i--) {
                    ChatData chatData = (ChatData) chatAdapter2.getData().get(i);
                    if (chatData instanceof ChatRecommendTextData || chatData instanceof ChatLoadingData || chatData.isSplash) {
                        chatAdapter2.getData().remove(i);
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
        TransitionUtils options = TransitionUtils.create(getActivity(), R.anim.slide_in_up, R.anim.slide_out_down);
        loginLauncher.launch(intent, options);
    }

    public final void onInputActive() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ct", "input_active");
        hashMap.put("extra", currentTitle2);
        AnalyticsReporter.getInstance().trackClickWithParams("home", hashMap);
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
            HomeBottomData data = (HomeBottomData) JsonUtils.fromJson(AppConfig.getConfig().getHomeBottomJson(), HomeBottomData.class);
            if (data != null && data.starter != null) {
                homeBottomData = data;
                if (!CollectionUtils.isEmpty(data.chat_placeholder.list)) {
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
                        .b(rationale).setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());

            }

            @Override
            public void goWxSelectFile() {
                Logger2.info("--- 小程序 返回-- goWxSelectFile isFromHomeFragment = true");
                MiniProgramHelper.launchFileSelect(HomeFragment.this.getActivity());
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
        AnalyticsReporter.getInstance().trackClick("shuru", "aiu_send");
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
                transaction.r(animalDialog).k();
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
        if (ModelIdMatcher.shouldDisableForceDark(assistantId)) {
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
                    if (HomeFragment.this.isHomePage() && StartupTracker.startTime > 0L) {
                        // The duration is in milliseconds from the recorded start to page finish.
                        long duration = System.currentTimeMillis() - StartupTracker.startTime;
                        StartupTracker.startTime = -1L;
                        Map<String, String> map = new HashMap<>();
                        map.put("md", "start");
                        map.put("ct", "total_starttime");
                        map.put("ctvl", url);
                        map.put("ctnm", "" + duration);
                        AnalyticsReporter.getInstance().trackEvent("pf", map);
                    }
                }
                HomeFragment.this.onWebPageFinished();
            }
        });
        webView.setOnReloadListener(new AMWebview.OnReloadListener() {
            @Override
            public void onUrlReload() {
                HomeFragment.this.jsBridgeReady = false;
                Logger2.info("HomeFragment  onUrlReload called. mJsJsBridgeReady：" + HomeFragment.this.jsBridgeReady);
            }

            @Override
            public void onReloadError() {}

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
}
