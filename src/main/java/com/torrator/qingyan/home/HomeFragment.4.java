package com.torrator.qingyan.home;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.ScreenshotObserver;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.R;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.history.HistoryDialogFragment;
import com.torrator.qingyan.home.intelligentagent.ReferenceImageActivity;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.CameraIntentFactory;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import app.result.ActivityLauncher;
import app.util.WindowUtils;
import app.util.ToastUtils;
import app.util.DownloadUtil;
import app.util.ModelIdMatcher;
import app.util.AnalyticsReporter;
import app.util.CollectionUtils;
import app.util.FileUtil;
import app.util.AppConfig;
import app.util.CameraUtil;
import app.util.NotificationHelper;
import app.util.ApiUrls;
import app.util.BannerUtils;
import app.util.ConversationStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import app.upload2.ListState;
import app.upload2.UploadFileManager;
import app.tagselect.BubblePopup;
import app.home.StringUtils;
import app.home.AiPanelHelper;
import app.log.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import app.camera3.CameraMode;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Home chat screen that works alongside its web page. It keeps the input bar, the voice/text mode,
 * uploads, permissions and screenshot sharing in step with events sent to that page.
 */
public abstract class HomeFragment extends BaseHomeFragment {
    public boolean hasPendingRefresh;
    public ScreenshotObserver audioPlayer;
    public View layoutKnowledgeHint;
    public String conversationStatus;
    public PopupWindow popupWindow;
    public PopupWindow guidePopupWindow;
    public ImageView avatarView;
    public LinearLayout llChatModeNetwork;
    public ImageView aiuRoleIcon;
    public SearchImg.Agent selectedAgent;
    public LinearLayout llChatModeZero;
    public IntelligentAgent currentIntelligentAgent;
    public NewsTags newsTags;
    public ImageView deleteIcon;
    public boolean isRecording;
    public LinearLayout sendLayout;
    public ImageView unfoldIcon;
    public HorizontalRecyclerView suggestionList;
    public ImageView voiceIcon;
    public ImageView textIcon;
    public TextView newsSubscribeView;
    public RelativeLayout layoutRoot;
    public TextView voiceTextView;
    public ImageView selectPhotoIcon;
    public String imageUrl;
    public String selectedSceneName;
    public BigImagePreview imagePreview;
    public View aiUsageStatementView;
    public AMWebview webview;
    public PromptSlotEditText inputEditText;
    public int keyboardHeight;
    public RelativeLayout actionBarLayout;
    public ActivityLauncher referenceImageLauncher;
    public ImageView clearIcon;
    public ActivityLauncher fileLauncher;
    public boolean isFileUploading2;
    public Uri imageUri;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public boolean isKeyboardShown;
    public UploadFileManager fileUploadManager;
    public TextView titleView;
    public ListState uploadListState;
    public String referenceImageLabel;
    public View rootView;
    public ImageView sendButton;
    public TextView actionText;
    public LinearLayout inputBarLayout;
    public String lastDetailId;
    public boolean isInputLong;
    public String currentMode;
    public String currentTitle;
    public View blurView;
    public ActivityLauncher filePickerLauncher;
    public LinearLayout cardLayout;
    public HomeBottomData homeBottomData;
    public HorizontalRecyclerView imageSceneRecycler;
    public RelativeLayout topBarLayout;
    public HorizontalRecyclerView fileSceneRecycler;
    public ActivityLauncher albumLauncher;
    public final int inputMinHeight;
    public final int inputMaxHeight;
    public int chatMode;
    public String pageSource;
    public boolean isViewCreated;
    public boolean isActive;
    public String featureName;
    public String agentCode;
    public String modelName;
    public String assistantId;
    public boolean isWebviewLoaded;
    public String prompt;
    public String lastSentText;
    public CameraMode connectionCallback;
    public double inputHeightRatio;
    public boolean isInputFocused2;
    public boolean isFirstShow;
    public boolean hasShownGuide;
    public String callScene;
    public CallMode callMode;
    public boolean networkFlag;
    public boolean isCallPending;
    public boolean isSessionOpen;
    public final String pageName;
    public final String sourceTag;
    public final String entranceTag;
    public String pendingQuery;
    public BubblePopup bubblePopup;
    public Uri screenshotUri;
    public DownloadUtil.Callback downloadCallback;
    public boolean isScreenshotTipShown;

    public final void handleCancelCollection(String msg) {
        Logger.info("HomeFragment cancelCollectionConfirm: " + msg);
        // An empty message, or JSON without log_id, dispatches nothing. Malformed JSON is only
        // logged.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String logId = jsonObject.optString("log_id");
            if (TextUtils.isEmpty(logId)) {
                Logger.warn("HomeFragment  failed to router Bot details, because cancel_collection's log_id is empty.");
                return;
            }
            dispatchWebEvent("cancelCollectionConfirm", logId);
        } catch (JSONException e) {
            Logger.warn("HomeFragment  failed to router Bot details, because cancel_collection's configParam is illegal, e:" + e.getMessage());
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
            Logger.error("HomeFragment ", " failed to requestNotificationPermission ", e);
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
                        .k();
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
                Logger.warn("goto qy video detail failed id is empty");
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
            Logger.error("HomeFragment ", "bridge generate_new_video parse error", e);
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

                Logger.info("---  screenshot 新截图: path" + path.toString());

                // The two sources are checked independently. A screenshot whose encoding comes out
                // empty is logged and nothing is sent to the page.
                if (TextUtils.equals(source, "from_screenshot")) {
                    String base64 = FileUtil.uriToBase64(getActivity(), path);
                    if (TextUtils.isEmpty(base64)) {
                        Logger.warn("---  screenshot bitmapToBase64: null");
                        return;
                    }
                    HomeFragment.setD4(HomeFragment.this, path);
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
                            .rationale("开启后，您可快捷分享截屏")
                            .theme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build());
                } else {
                    shareScreenshot();
                }

            }

            private void showBubblePopup(Uri path) {
                if (HomeFragment.getC4(HomeFragment.this) == null) {
                    HomeFragment.setC4(HomeFragment.this, new BubblePopup());
                }
                HomeFragment.getC4(HomeFragment.this).show(getActivity(), selectPhotoIcon, path, () -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ct", "pic_sug_pop");
                    map.put("pds", "对话页");
                    map.put("asid", assistantId);
                    AnalyticsReporter.getInstance().trackPageView("chat", map);
                    return null;
                }, () -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ct", "pic_sug_click");
                    map.put("pds", "对话页");
                    map.put("asid", assistantId);
                    AnalyticsReporter.getInstance().trackClickWithParams("chat", map);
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
            Logger.debug("HomeFragment ", "openSelectPhoto: " + System.currentTimeMillis());
            checkChatStatus();
        } else if (ConversationStatus.INSTANCE.isAudioCallRequestStatus(conversationStatus)) {
            setVoiceInputEnabled(false);
        }
    }

    public void resetInputState() {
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

    public void focusInput() {
        // Only acts in text mode. Clearing focus before requesting it makes the request a real
        // focus change even if the field already had focus. The gallery opens 150 ms later rather
        // than inline.
        if (chatMode == 0) {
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
        chatMode = mode;
        AppConfig.getInstance().setChatMode(getContext(), chatMode);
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
        Logger.debug("HomeFragment ", "current EditText line count: " + lines);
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
        Logger.info("HomeFragment sendAIUContent: " + title);
        // Marks the fragment inactive before handing the title, with special spaces removed, to
        // the page.
        isActive = false;
        dispatchWebEvent("showAIUSession", StringUtils.removeSpecialSpaces(title));
        AnalyticsReporter.getInstance().trackClick("shuru", "aiu_send");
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
        if (chatMode == 0) {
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
        Logger.info("HomeFragment sendBotContent: " + title);
        isActive = false;
        // Same order as sendAiuContent, but routed to the "showBot" event.
        dispatchWebEvent("showBot", StringUtils.removeSpecialSpaces(title));
        AnalyticsReporter.getInstance().trackClick("shuru", "showBot_send");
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
            String title = getString(R.string.request_camera_permission_title);
            String content = "请授权相机权限，以便使用" + featureName + "功能";
            permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this, title, content, "tag_camera_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1006, permissions)
                    .rationale(content)
                    .theme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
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
}
