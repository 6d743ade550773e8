package com.torrator.qingyan.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ChatAdapter;
import app.auth.LoginUtils;
import app.bridge.NativeCallUtil;
import app.camera3.CameraMode;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.CameraIntentFactory;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.PhotoTypeHelper;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.AgentOpenSelectFileTypeBean;
import com.torrator.qingyan.bean.FeedbackDialogModel;
import com.torrator.qingyan.bean.FilePreviewData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.k12.K12Activity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.FestivalActivity;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;
import com.torrator.qingyan.memory.FirstMemoryDialog;
import com.torrator.qingyan.memory.MemoryManagerActivity;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.video.FullScreenVideoPlayActivity;
import com.torrator.qingyan.view.HorizontalRecyclerView;
import controller.SessionController;
import app.home.BigImagePreviewUtil;
import app.home.ChannelUtils;
import app.home.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import launcher.ActivityLauncher;
import logging.Logger2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import player.TtsPlayer;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import tts.TtsManager;
import app.upload2.ListState;
import app.util.ActivityChecker;
import app.util.AnalyticsReporter;
import app.util.ApiUrls;
import utils.AppConfig;
import utils.AppContext;
import app.util.AppInstallChecker;
import app.util.AppUtils;
import app.util.DarkModeUtils;
import app.util.DialogFragmentUtils;
import app.util.DownloadUtil;
import app.util.HttpUtils;
import app.util.JsonUtils;
import app.util.ListenerRegistry;
import app.util.MainThreadRunner;
import app.util.ModelIdMatcher;
import app.util.ShareUtil;
import app.util.ToastUtils;
import app.util.WindowUtils;
import video.VideoHelper;

public abstract class HomeFragment extends BaseHomeFragment {
    public SessionController sessionController;
    public Handler handler;
    public VideoHelper videoHelper;
    public Runnable delayedRunnable;
    public ActivityLauncher chatLauncher;
    public PopupWindow popupWindow;
    public TextView promptTitleView;
    public ImageView avatarView;
    public RelativeLayout contentLayout;
    public RecyclerView chatRecyclerView;
    public LinearLayout bottomLayout;
    public HomeBottomData.ChatData bottomChatData;
    public boolean isFirstLoad;
    public HorizontalRecyclerView suggestionList;
    public ImageView closeIcon;
    public ChatAdapter bottomTipAdapter;
    public LinearLayoutManager layoutManager;
    public ChatRequestParam chatRequestParam;
    public TextView subtitleText;
    public ImageView backButton;
    public int clickCount;
    public List items;
    public String conversationStatus2;
    public BigImagePreview photoPreviewHelper;
    public TtsPlayer ttsPlayer;
    public View aiUsageStatementView;
    public boolean isFileUploading;
    public AMWebview webView;
    public PromptSlotEditText inputEditText;
    public PromptSlotEditText slotEditText;
    public HomeViewHelper homeViewHelper;
    public ActivityLauncher inputPromptLauncher;
    public RelativeLayout actionBarLayout;
    public RelativeLayout bottomRelativeLayout;
    public String[] locationPermissions;
    public ImageView voiceIcon;
    public boolean hasLocationPermission;
    public TextView actionText;
    public Uri imageUri;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public boolean isActive;
    public TextView hintText;
    public String referenceKey;
    public ListState agentFilePicker;
    public String imageTitle;
    public boolean isCameraMode;
    public View rootView;
    public TextView hintText2;
    public TextView subtitleText2;
    public LinearLayout inputBarLayout;
    public String lastDetailId;
    public String currentMode;
    public TextView disclaimerView;
    public ActivityLauncher callHelper;
    public View blurView;
    public ActivityLauncher bridgeHandler;
    public PhotoRequestFragment photoRequestFragment;
    public HorizontalRecyclerView fileSceneRecycler;
    public ActivityLauncher albumLauncher;
    public TTSData ttsData;
    public final int minHeight;
    public final int cameraRequestCode;
    public String pageId;
    public int judgeMode;
    public String currentTitle;
    public boolean agentUrlVisible;
    public boolean isHistoryOpen;
    public boolean hasPendingRequest;
    public String defaultPrompt;
    public String sessionId;
    public boolean isBatchEditing;
    public int chatMode;
    public String botType;
    public String botFrom2;
    public boolean jsBridgeReady;
    public List downloadItems;
    public String firstRoute;
    public boolean isCopyToEditBlocked;
    public String modelName;
    public String assistantId;
    public String qingyingPrompt;
    public HashMap paramMap;
    public String botId;
    public final BroadcastReceiver broadcastReceiver;
    public String inputHint;
    public double scrollRatio;
    public final String agentUrlPrefix;
    public final String agentKeyPrefix;
    public final String actionTag;
    public final String defaultPictureUrl;
    public final String eventKeyMainChatMode;
    public boolean callPanelOpen;
    public boolean isGoChatPage;
    public String defaultTitle;
    public String chatPageTitle;
    public String currentRoutePath;
    public String chatModeCache;
    public String currentChatMode;
    public DownloadUtil.BatchListener downloadCallback;

    // JS 桥入口：每个调用先交给通用分发，再按 action 做页面相关处理
    @JavascriptInterface
    public void callNative(final String action, final String param) {
        Logger2.logDebug("HomeFragment ", "jsBridgeParma... " + action + "..." + sessionId + param);
        AnalyticsReporter.getInstance().trackEvent("pf", "jsb", action, botType);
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
                    public void onError22(String step, String msg) {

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
                        getAnimalDialog(HomeFragment.this).onBridgeAction(action);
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
                String from = ob.getString("from");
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
                dispatchWebEvent("appShareResult", "0");
            }
        } else if (action.equals("conversation_output_over")) {
            if (isHistoryOpen) {
                isHistoryOpen = false;
                jt.c_2.c().j(new HistoryEvent("need_load_new_session"));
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
                    VoiceCallTtsData livePlayObject = (VoiceCallTtsData) JsonUtils.fromJson(param, VoiceCallTtsData.class);
                    if (livePlayObject == null) {
                        return;
                    }

                    // BYD 渠道改走队列播放
                    if (ChannelUtils.isByd(AppContext.getInstance().getContext())) {
                        TtsManager.enqueue(livePlayObject.getLogId(), livePlayObject.getPlayResult());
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
                    handleTtsAction(HomeFragment.this, param);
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
                    AnalyticsReporter.getInstance().trackClick("gerenye", "go_to_report");
                    Intent intent = new Intent(rootView.getContext(), CWebviewActivity.class);
                    intent.putExtra("url", ApiUrls.getReportUrl());
                    intent.putExtra("title", getResources().getString(R.string.go_to_report));
                    startActivity(intent);
                }
            });

        } else if (action.equals("user_not_login")) {
            if (!HttpUtils.isNetworkUsable(AppContext.getInstance().getContext())) {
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
            if (ActivityChecker.INSTANCE.isInvalid(activity)) return;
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
                        openDataHelperDetail(data);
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
                        sendTokenToWeb(json);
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
                FilePreviewData livePlayObject = (FilePreviewData) JsonUtils.fromJson(param, FilePreviewData.class);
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
                        permissionDialog = PermissionsDescriptionDialogFragment.show(this, "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                    }

                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1003, perms).b("请授权相册权限，以便将视频保存至相册").c(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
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
                        permissionDialog = PermissionsDescriptionDialogFragment.show(this, "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                    }

                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1003, perms).b("请授权相册权限，以便将视频保存至相册").c(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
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
                        Intent intent = new Intent(getActivity(), FullScreenVideoPlayActivity.class);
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
                AgentOpenSelectFileTypeBean data = (AgentOpenSelectFileTypeBean) JsonUtils.fromJson(param, AgentOpenSelectFileTypeBean.class);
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
                                CameraIntentFactory.instance.setMode("mode_question");
                            } else if (TextUtils.equals("photo_mistake", eduSource)) {
                                inputHint = "帮我检查下做答内容";
                                promptTitleView.setText("错题解析");
                                setDraftText(HomeFragment.this,"错题解析");
                                setScrolledToEnd(HomeFragment.this, true);
                                currentMode = eduSource;
                                CameraIntentFactory.instance.setMode("mode_question");
                            } else if (TextUtils.equals("judgement", eduSource)) {
                                inputHint = "帮我批改下列题目";
                                promptTitleView.setText("作业批改");
                                setDraftText(HomeFragment.this,"作业批改");
                                setScrolledToEnd(HomeFragment.this, true);
                                currentMode = eduSource;
                                setLastReceivedText(HomeFragment.this,"mode_judgement");
                                CameraIntentFactory.instance.setMode("mode_judgement");

                            } else if (TextUtils.equals("reTakePhoto", eduSource)) {
                                //拍照场景里的重新拍照
                                setScrolledToEnd(HomeFragment.this, true);
                                setNetworkOn(HomeFragment.this,true);
                                if (getLastMode(HomeFragment.this) != null) {
                                    CameraIntentFactory.instance.setMode(getLastMode(HomeFragment.this));
                                }
                            } else if (TextUtils.equals(eduSource, "english_write_req")) { // 英语作文要求-OCR
                                setDraftText(HomeFragment.this,"英语作文");
                                currentMode = eduSource;
                                CameraIntentFactory.instance.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "english_write_content")) { // 英语作文内容-OCR
                                setDraftText(HomeFragment.this,"英语作文");
                                currentMode = eduSource;
                                CameraIntentFactory.instance.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "english_read_req")) { // 英语阅读要求-OCR
                                setDraftText(HomeFragment.this,"拓展阅读");
                                currentMode = eduSource;
                                CameraIntentFactory.instance.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "chinese_write_req")) { // 中文作文要求-OCR
                                setDraftText(HomeFragment.this,"作文要求");
                                currentMode = eduSource;
                                CameraIntentFactory.instance.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "chinese_write_content")) { // 中文作文内容-OCR
                                setDraftText(HomeFragment.this,"作文内容");
                                currentMode = eduSource;
                                CameraIntentFactory.instance.setMode("mode_ocr_text");

                            } else if (TextUtils.equals(eduSource, "chinese_read_req")) { // 中文阅读要求-OCR
                                setDraftText(HomeFragment.this,"文章内容");
                                currentMode = eduSource;
                                CameraIntentFactory.instance.setMode("mode_ocr_text");
                            }

                            setFirstFlag(HomeFragment.this,false);
                            if (TextUtils.equals(eduSource, "mainchat_photo")) { //主chat拍照
                                currentMode = eduSource;
                                inputHint = "解答题目";
                                setDraftText(HomeFragment.this,"主chat拍照解题");
                                setFirstFlag(HomeFragment.this,true);
                                setTyping(HomeFragment.this,false);
                                CameraIntentFactory.instance.setMode("mode_question");
                            }

                        }
                    } catch (JSONException e) {
                        currentMode = "";
                    }
                    setCameraMode(HomeFragment.this,CameraMode.CaptureOneQuestionMode.INSTANCE);
                    setCameraAssistantId(HomeFragment.this,assistantId);
                    openCustomCamera(HomeFragment.this);
                }
            });
        } else if (TextUtils.equals(action, "single_question_explanation")) {// 拍照题目切同类题逻辑
            Activity activity = getActivity();
            if (ActivityChecker.INSTANCE.isInvalid(activity)) {
                Logger2.logWarn("HomeFragment ", "failed to single_question_explanation, activity is null.");
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ActivityChecker.INSTANCE.isInvalid(activity)) {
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
                        if (ActivityChecker.INSTANCE.isInvalid(getActivity())) return; // 检查Activity状态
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


}
