package com.torrator.qingyan.home;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.PromptOptResponseData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.agent.AgentSubScribeItem;
import com.torrator.qingyan.bean.agent.AgentTaskConfig;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.bean.share.AssistantShareData;
import com.torrator.qingyan.community.AiuRoleInfo;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.AMServerKt;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import com.torrator.qingyan.OpenPageEvent;

import result.ActivityLauncher;
import app.util.ToastUtils;
import app.util.ModelIdMatcher;
import app.util.MainThreadRunner;
import util.Analytics;
import app.util.CollectionUtils;
import app.util.ShareUtil;
import util.AppConfig;
import util.AppContext;
import app.util.JsonUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.upload2.UploadFileManager;
import app.home.StringUtils;
import helper.ImageLaunchHelper;
import helper.OutputUriHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import insets.ViewInsetsHelper;
import insets.InsetsState;

import adapter.ChatAdapter;

import log.Logger2;
import app.popup.LoadingDialogManager;
import event.EventDispatcher;
import app.agenttask.ui.AgentTaskEditDialog;
import image.ImageEditor;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class HomeFragment extends BaseHomeFragment {

    public PopupWindow popupWindow;
    public boolean isNetworkMode;
    public String botFrom;
    public LottieAnimationView lottieView;
    public ImageView aiuRoleIcon;
    public ImageView cloudTagIcon;
    public SearchImg.Agent selectedAgent;
    public AiuRoleInfo aiuRoleInfo;
    public ChatAdapter chatAdapter2;
    public IntelligentAgent intelligentAgent;
    public ChatDataUtil chatDataUtil;
    public String eduQuestionId;
    public String eduFromConversationId;
    public LinearLayout chatLayout;
    public ChatRequestParam chatRequestParam;
    public ChatRequestParam backupRequestParam;
    public String imageUrl;
    public List items;
    public String chatMode;
    public String agentStatus;
    public BigImagePreview photoPreviewHelper;
    public AMWebview amWebview;
    public PromptSlotEditText inputEditText;
    public PromptSlotEditText promptSlotEditText;
    public JSBridgeReadyListener jsBridgeReadyListener;
    public LinearLayout bottomInputLayout;
    public ActivityLauncher cameraLauncher;
    public boolean hasLocationPermission2;
    public UploadFileManager fileUploadManager;
    public String referenceKey;
    public boolean isInputFocused;
    public View rootView;
    public ImageView iconView;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public String currentMode;
    public long attachTime;
    public ActivityLauncher bridgeHandler;
    public ActivityLauncher callHelper;
    public ActivityLauncher bottomSheet;
    public PromptOptResponseData promptOptData;
    public PhotoRequestFragment photoRequestFragment;
    public final int cameraRequestCode;
    public final int minHeight;
    public int maxFileCount;
    public boolean isFirstLoad;
    public boolean isInitialized;
    public String botType;
    public String agentCode;
    public String contentName;
    public String extraParams;
    public String botFrom2;
    public boolean jsBridgeReady;
    public String historyIds;
    public String monitorSource;
    public String modelName;
    public boolean useWebSearch;
    public boolean hasWelcomeData;
    public int chatMode2;
    public boolean isPhotoMode;
    public final String agentUrlPrefix;
    public final String agentKeyPrefix;
    public final String eventKey;
    public final String homeUrlPrefix;
    public boolean isActive;
    public String conversationStatus2;
    public String chatModeCache;
    public String locationCache;
    public String welcomeCache;
    public String fourthRoute;
    public boolean hasPendingShare;
    public String currentChatMode;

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
            OpenPageEvent event = new OpenPageEvent("copy_from_h5", realPrompt,1);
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
            if (amWebview.errorState) {
                Analytics.getInstance().trackPf("home", "home_error_reload");
                amWebview.getWebView().reload();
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

            chatAdapter2.setData(items);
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

        chatAdapter2.setData(items);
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
            chatAdapter2.getData().clear();
            chatDataUtil.currentData = null;
        }
        if (!isRetry) {
            chatDataUtil.appendQuestion(promptText, imageUrl, referenceData);
        } else {
            int itemCount = chatAdapter2.getItemCount() - 1;
            if (itemCount > 0) {
                final Object item = chatAdapter2.getData().get(itemCount);
                final Object dataItemBefore = chatAdapter2.getData().get(itemCount - 1);
                if (dataItemBefore != null && (dataItemBefore instanceof ChatRightData)) {
                    ((ChatRightData) dataItemBefore).isError = false;
                }
                if (backupRequestParam != null && itemCount > 1 && !CollectionUtils.isEmpty(backupRequestParam.getMessages()) && backupRequestParam
                    .getMessages().get(0).getContent().size() > 1) {
                    Object dataItemBeforeLast = chatAdapter2.getData()
                        .get(itemCount - 2);
                    if (dataItemBeforeLast != null && (dataItemBeforeLast instanceof ChatRightData)) {
                        ((ChatRightData) dataItemBeforeLast).isError = false;
                    }
                }
                if (item != null && (item instanceof ChatData) && ((ChatData) item).isError) {
                    chatAdapter2.getData().remove(itemCount);
                }
            } else {
                chatDataUtil.appendQuestion(promptText, imageUrl, referenceData);
            }
        }
        chatDataUtil.showLoadingItem(false);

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
                                            public void onError(String string, String stringM) {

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
                                                EventDispatcher.getDefault().post(new OpenPageEvent("current_share_status", "0"));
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
            ArrayList<String> fileList = new ArrayList<>();
            if (referenceData != null) {
                fileList.addAll(referenceData);
            }
            ArrayList<String> imageContent = new ArrayList<>();
            if (!TextUtils.isEmpty(imageUrl)) {
                imageContent.add(imageUrl);
            }
            backupRequestParam = chatDataUtil.buildRequestParam(promptText, imageContent, fileList, selectedAgent, isSecondChat, useWebSearch);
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
        ViewInsetsHelper.getInsetsController(inputEditText).hide(InsetsState.Type.ime());
        // 先移除之前的Fragment
        AiuRoleInfoDialogFragment previous = (AiuRoleInfoDialogFragment)
                fragmentManager.findFragmentByTag("aiuRoleInfoDialogFragment");
        if (previous != null) {
            previous.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.r(previous).k();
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
                transaction.r(previous).k();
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

        amWebview.callJsByHash(params);
    }


    public void openLandingPage(Uri value) {
        if (isNativeChat()) {
            ImageLaunchHelper.launch(getActivity(), value, cameraLauncher, false, false);
        } else {
            ImageEditor.of(value, OutputUriHelper.create(getActivity())).start(getActivity(), cameraLauncher);
        }
    }

    /**
     * JS bridge 就绪回调
     */
    public interface JSBridgeReadyListener {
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
                result -> onAgentTaskDialogResult(this, (Boolean) result), hasAgentTask());
        dialog.show();
    }

    public final void updateInputLayout(int visibility, int flags) {
        chatLayout.setVisibility(visibility);
        bottomInputLayout.setVisibility(View.GONE);
        if (fileUploadManager != null) {
            fileUploadManager.clear();
        }
        cloudTagIcon.setVisibility(View.GONE);
        if (isNativeChat()) {
            dispatchWebEvent("inputImageChangeCallback", "visible");
        }
    }
}
