package com.torrator.qingyan.home;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ScreenshotObserver;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.R;
import com.torrator.qingyan.aiimage.AIEditActivity;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.bean.chatdata.ChatOpenVipData;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.VoiceCallFeedbackDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.PreviewDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.component.ShareLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import app.chat.ChatAdapter;
import app.dialog.CustomDialog;
import app.home.DeviceUtils;
import app.helper.ImagePreviewHelper;
import app.log.Logger2;
import app.preview.ImagePreviewListener;
import app.tts.TtsManager;
import app.util.ActionSheet;
import app.util.AppConfig;
import app.util.Analytics;
import app.util.OpenVideoEvent;

import app.aitools.WelcomeBannerAdapter;

import app.events.VoiceEvent;

import d.b_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.upload2.ListState;
import app.upload2.UploadFileManager;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import view.traversal.y0_2;

/**
 * Base home chat fragment. The permission request codes below must stay distinct, because
 * onPermissionsDenied picks its dialog by code alone.
 */
public abstract class HomeFragment extends BaseHomeFragment {
    /**
     * 相机权限请求码
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    /**
     * 录音权限请求码
     */
    private static final int SPEECH_INPUT_PERMISSION_REQUEST_CODE = 1002;
    /**
     * 保存相册权限请求码
     */
    private static final int SAVE_PHOTO_CODE = 1004;
    /**
     * 存储权限请求码
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1003;
    /**
     * 相册权限请求码
     */
    private static final int OPEN_IMAGE_ALBUM_CODE = 1000;
    /**
     * 定位权限请求码
     */
    private static final int LOCATION_PERMISSION_CODE = 1005;
    /**
     * 相机视频权限请求码
     */
    private static final int CAMERA_VIDEO_PERMISSION_CODE = 1006;
    /**
     * 照片读取权限请求码
     */
    private static final int PHOTOS_PERMISSION_REQUEST_CODE = 1007;

    public Handler handler;
    public WelcomeBannerAdapter chatAdapter;
    public ScreenshotObserver audioPlayer;
    public Runnable delayedRunnable;
    public ImageView bigPhotoView;
    public ChatAdapter chatAdapter2;
    public boolean isLoaded;
    public LinearLayout sendLayout;
    public ShareLayout shareLayout;
    public HorizontalRecyclerView suggestionList;
    public TextView subtitleText;
    public LinearLayout chatLayout;
    /**
     * 连续创作模式回传失败，记录参数，用于重新触发调用
     */
    public ChatRequestParam backupRequestParam;
    public boolean hasUnreadSubscription;
    public ImageView avatarView2;
    /**
     * 记录当前消息
     */
    public String lastMessage;
    /**
     * aiu 长连接的 id
     */
    public String logId;
    public AssistantTTSConfig ttsConfig;
    public String chatPageTitle;
    public BigImagePreview photoPreviewHelper;
    public boolean fromChatPage;
    public TtsManager ttsPlayer;
    public ImageView callIcon;
    public AMWebview webView;
    public PromptSlotEditText inputEditText;
    public String backgroundUrl;
    public VoiceCallFeedbackDialogFragment voiceCallFeedbackDialog;
    public RelativeLayout actionBarLayout;
    public LinearLayout bottomInputLayout;
    /**
     * 是否有定位权限
     */
    public boolean hasLocationPermission;
    /**
     * 复制文本
     */
    public TextView wordCopy;
    /**
     * 编辑文本
     */
    public TextView wordEdit;
    /**
     * 文件上传管理
     */
    public UploadFileManager fileUploadManager;
    public ListState fileListState;
    /**
     * 清除文本图标
     */
    public ImageView clearIcon;
    public boolean isRegenerate;
    public RecyclerView recyclerFiles;
    public ImageView previewAnchorView;
    /**
     * 文件数量图标
     */
    public TextView fileLimitTipView;
    public ImageView sendButton;
    public boolean isFirstLoad;
    public View line;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public String defaultTitle;
    public b_2 aiEditLauncher;
    public LinearLayout cardLayout;
    public HorizontalRecyclerView imageSceneRecycler;
    public PhotoRequestFragment photoRequestFragment;
    public HorizontalRecyclerView fileSceneRecycler;
    public TTSData ttsData;
    public final int fragmentType;
    public String pageId;
    public int chatMode2;
    public String editingText;
    public boolean isLoadData;
    public boolean isCameraMode;
    public boolean isActive;
    public String featureName;
    public String firstRoute;
    public boolean isInputEnabled;
    public String sessionId;
    public int aiType;
    public String botType;
    public String agentCode;
    public String contentName;
    public String extraParams;
    public int chatType;
    public String botFrom2;
    public String assistantId;
    public double scrollRatio;
    public boolean isInputFocused2;
    public CallMode callMode;
    public boolean isSessionOpen;
    public final String cacheKeyPrefix;
    public final String agentKeyPrefix;
    public final String agentKeySuffix;
    public final String actionTag;
    public String currentTitle;
    public String currentTitle2;
    public String chatMode;
    public String chatModeCache;
    public boolean isInputLong;

    /**
     * Ignores events with an empty type and events that arrive while the fragment has no view,
     * since every branch below touches views or the web page.
     */
    public void onHistoryEvent(HistoryEvent globalHistoryEvent) {
        final String event = globalHistoryEvent.getType();
        if (TextUtils.isEmpty(event)) {
            return ;
        }
        if(getView() == null){
            return;
        }
        //接收到删除会话广播
        if (event.equals("session_delete")) {
            final String sessionId = globalHistoryEvent.getSessionId();
            if (!TextUtils.isEmpty(sessionId)){
                dispatchWebEvent("delSession",sessionId);
            }
        } else if (event.equals("session_open")) {
            //从history页面打开开启会话
            loadWebPage();
            //开启了会话界面
            isSessionOpen = true;
            aiType = 0;
            // 点击历史界面，直接打开会话
            final String sessionId = globalHistoryEvent.getSessionId();
            // The field is set before the steps below, so anything they read sees the opened
            // session's id rather than the previous one.
            this.sessionId = sessionId;
            enterShareMode();
            bigPhotoView.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
            updateTtsData(ttsData);
            setInputHint(getSessionTitle());
            if (!TextUtils.isEmpty(sessionId)) {
                Log.d("HomeFragment ", "onHandleGlobalHistoryEntry: 2");
                // With org.json, putting a null value removes the key, so "log_id" is left out
                // while logId is null.
                final JSONObject params = new JSONObject();
                try {
                    params.put("id", sessionId);
                    params.put("isUnRead", hasUnreadSubscription);
                    params.put("log_id", logId);
                } catch (JSONException exception) {
                }

                dispatchWebEvent("getDetailById", params.toString());
            }
            // 重置内存数据
            resetChatState();
        } else if (event.equals("session_new")) {
            // Drops the saved continuous-creation request so a new session never retries a call
            // from the old one.
            backupRequestParam = null;
            clearSessionState();
            // Focus is cleared and requested again, and the keyboard is hidden 200 ms later, so
            // the input ends up focused without the keyboard showing.
            if (chatMode2 == 0) {
                setInputFocusable(true);
                inputEditText.clearFocus();
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();
                inputEditText.postDelayed(this::hideKeyboard, 200L);
            }
        }
    }

    public void onMoonEvent(DataEvent moonEvent) {
    }

    @jt.j_2(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVideoEvent(OpenVideoEvent openVideoEvent) {
        String action = openVideoEvent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Runs before the action is checked, so every event with a non-empty action is handled
        // here only once.
        jt.c_2.c().q(openVideoEvent);
        if (action.equals("open_vip_sucess")) {
            String vipType = openVideoEvent.getType();
            onOpenVipSuccess(vipType);
            // Each VIP type sends a different result to the web page: "qingying" gets a JSON body
            // with status "1", the default branch gets an empty string, and "4o" gets nothing.
            if (TextUtils.equals(vipType, "qingying")) {
                JSONObject params = new JSONObject();
                try {
                    params.put("goods", "qingying");
                    params.put("status", "1");
                } catch (Exception exception) {
                }
                dispatchWebEvent("payResultStatus", params.toString());
            } else if (TextUtils.equals(vipType, "4o")) {
                Analytics.getInstance().trackEvent("VIP", "vip_4o_final_pay");
                // Returning here also skips removing the open-VIP prompts below.
                if (callIcon == null) {
                    return;
                }
                DialogFragment feedbackDialog = voiceCallFeedbackDialog;
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                }
                // The mode is set before startCall so the call starts as video.
                callMode = CallMode.Video;
                startCall(false);
            } else {
                AppConfig.getInstance().vipOpened = true;
                dispatchWebEvent("payResultStatus", "");
                PreviewDialogFragment previewDialog = BigImagePreview.getPreviewDialog(getActivity(), false);
                if (previewDialog != null) {
                    previewDialog.onVipOpened();
                }
            }
            // Runs for every VIP type that reaches this point. The list is always redrawn, even if
            // no prompt was removed.
            ChatAdapter adapter = chatAdapter2;
            if (adapter != null) {
                // 开通会员后移除列表中的开通会员提示
                Iterator iterator = adapter.getData().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() instanceof ChatOpenVipData) {
                        iterator.remove();
                    }
                }
                chatAdapter2.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        Logger2.info("tester2024" + this + " , onPause called.");
        dispatchWebEvent("visibilityState", "hidden");
        // Only on Huawei devices, and only when the lookup on the input returns something.
        if (DeviceUtils.isHuawei() && y0_2.M(inputEditText) != null) {
            y0_2.M(inputEditText).a(s1.l1_2.m_2.a());
        }

        // Undoes the listener added in onResume, so keyboard layout callbacks stop while the page
        // is hidden.
        removeGlobalLayoutListener();
        stopAllPlayback();

        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // The parent onPause runs last, after the page has been told it is hidden and playback has
        // stopped.
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // These are separate ifs, but because the codes differ, at most one dialog is shown per
        // call.
        if (requestCode == SPEECH_INPUT_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("麦克风权限未开启")
                    .setMessage("请授权麦克风权限，以便使用语音功能").setNegativeButton("取消", R.color.phone_code_resend, this::onSendClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onOpenAppsClick).show();
        }
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便拍照上传").setNegativeButton("取消", R.color.phone_code_resend, this::onCloseClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onCameraSettingsClick).show();

        }
        if (requestCode == CAMERA_VIDEO_PERMISSION_CODE) {
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("相机权限未开启")
                    .setMessage("请授权相机权限，以便使用" + featureName + "功能").setNegativeButton("取消", R.color.phone_code_resend, this::onVideoCameraCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeFragment.beforeOpenSettings(HomeFragment.this);
                            ActionSheet mActionSheet = new ActionSheet(HomeFragment.this.getActivity());
                            mActionSheet.openPermissionSettings();
                        }
                    }).show();
        }
        if (requestCode == OPEN_IMAGE_ALBUM_CODE) {
            Logger2.debug("---> mCustomerDialog OPEN_IMAGE_ALBUM");
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("相册权限未开启")
                    .setMessage("请授权相册权限，以便上传图片").setNegativeButton("取消", R.color.phone_code_resend, this::onAlbumCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onAlbumSettingsClick).show();
        }
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将视频保存至相册").setNegativeButton("取消", R.color.phone_code_resend, this::onStorageCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onStorageSettingsClick).show();
        }
        if (requestCode == PHOTOS_PERMISSION_REQUEST_CODE) {
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("开启照片访问权限")
                    .setMessage("开启后，您可快捷分享截屏").setNegativeButton("取消", R.color.phone_code_resend, this::onPhotoCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onPhotoSettingsClick).show();
        }
        if (requestCode == SAVE_PHOTO_CODE) {
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("存储权限未开启")
                    .setMessage("请授权相册权限，以便将图片保存至相册").setNegativeButton("取消", R.color.phone_code_resend, this::onSaveCancelClick)
                    .setPositiveButton("去打开", R.color.phone_code_resend, this::onSaveSettingsClick).show();
        }
        // A location denial is reported and counted every time, then the dialog is shown. For
        // example, a stored count of 2 becomes 3.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            //上报定位异常。
            final Map<String, String> details = new HashMap<>();
            details.put("ct", "location_auth");
            details.put("ctid", "no");
            // 行为日志上传
            Analytics.getInstance().trackClickWithParams("initpage", details);
            getLocationFailed();
            Analytics.getInstance().trackError("location", "getlocation_deny");
            int denyTime = AppConfig.getInstance().getLocationDenyCount()+1;
            AppConfig.getInstance().setLocationDenyCount(denyTime);
            new CustomDialog(getActivity()).init().withDefaultStyle().setTitle("开启定位权限").setMessage("该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务")
                    .setNegativeButton("关闭", R.color.phone_code_resend, this::onLocationCancelClick)
                    .setPositiveButton("去设置", R.color.phone_code_resend, this::onLocationSettingsClick).show();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        updatePermissionState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // The parent onResume runs first, and the page is told it is visible before the listener
        // and upload state are set again.
        super.onResume();
        dispatchWebEvent("visibilityState", "visible");

        Logger2.info("tester2024" + this + " , onResume called.");

        addLayoutListener();

        Logger2.info("--->上传文件管理器 home assistant_id =" + assistantId + ",  getAgentId()=" + getAssistantId());

        // Both upload objects get the assistantId field, not getAssistantId(). The log line above
        // prints both values so a mismatch can be seen.
        fileUploadManager.setAssistantId(assistantId);

        fileListState.setAssistantId(assistantId);
        refreshOnResume();
    }

    /**
     * 检验定位权限
     */
    @ut.a_2(1005)
    @SuppressLint("MissingPermission")
    public void onSuccessLocation() {
        // 已经获取到权限
        hasLocationPermission = true;
        getLocation();
    }

    public String getSessionTitle(){
        return defaultTitle;
    }

    public final void startVoiceInput() {
        // The flags are set and playback is stopped before the event is posted, so handlers of the
        // event see voice input as open and not stopped.
        AppConfig.getInstance().voiceInputOpened = true;
        AppConfig.getInstance().voiceInputStopped = false;
        ttsPlayer.stop();
        exitVoiceInput();
        jt.c_2.c().j(new VoiceEvent("open_start_voice_input_view", botType));
    }

    /**
     * 重置聊天界面至 Welcome 界面
     */
    public final void showWelcomeState() {
        // A custom chat page title keeps its own hint. Only a page without one gets the default
        // hint.
        if (TextUtils.isEmpty(chatPageTitle)) {
            setInputHint("输入你的问题或需求");
        }
        bottomInputLayout.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.GONE);
        hideSelectPhotoAnimated();
        suggestionList.setVisibility(View.GONE);
        // 重置底层发送按钮
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.4f);
        sendButton.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.VISIBLE);
        recyclerFiles.setVisibility(View.VISIBLE);
        // The file scene list is hidden when chatAdapter has no items. Otherwise its state follows
        // the input focus flag.
        if (chatAdapter.getItemCount() == 0) {
            fileSceneRecycler.setVisibility(View.GONE);
        } else {
            updateFileUploadState(isInputFocused2);
        }
        updateLayoutState();

    }

    // 解析入参
    public final void parseArgument () {
        final Bundle bundle = getArguments();
        // Without arguments, every field below keeps its previous value.
        if (bundle == null) {
            return;
        }
        // These two have no default, so they are null when the key is missing. The keys read after
        // them fall back to "" or 0.
        botFrom2 = bundle.getString("model_bot_from");
        agentCode = bundle.getString("model_pds");
        fromChatPage = bundle.getBoolean("from_chat_page", false);
        contentName = bundle.getString("ctnm","");

        extraParams = bundle.getString("extraParams","");

        chatType = bundle.getInt("lljChatType",0);
        backgroundUrl = bundle.getString("background","");
        //解析tts参数
        ttsConfig = (AssistantTTSConfig) bundle.getParcelable("tts_config");
    }

    /**
     * 根据新旧文字和插入模式，生成合并后的字符串。
     *
     * @param oldText 旧字符串
     * @param newText 新字符串
     * @param mode    插入模式
     * @return 合并后的字符串
     */
    public final String mergeText(String oldText, String newText, String mode) {
        // oldText must not be null in "append" mode. In any other mode oldText is ignored and
        // newText is returned alone.
        StringBuilder mergedText = new StringBuilder();

        if ("append".equals(mode)) {
            // The leading comma is dropped only when there is no old text. For example, "" with
            // ",abc" gives "abc", while "x" with ",abc" gives "x,abc".
            boolean appendEmptyLine = oldText.isEmpty() && newText != null && !newText.isEmpty() && newText.charAt(0) == ',';

            if (appendEmptyLine) {
                newText = newText.substring(1);
            }
            mergedText.append(oldText).append(newText);
        } else {
            mergedText.append(newText);
        }

        return mergedText.toString();
    }

    /**
     * 切换语音输入模式或文本输入模式。
     *
     * @param enable 是否启用语音输入模式
     */
    public final void setVoiceInputMode(boolean enable) {
        if (enable) {
            // 启用语音输入模式
            if (actionBarLayout.getVisibility() == View.VISIBLE) {
                clearIcon.performClick();
            }
            // The keyboard flag is turned off before voice mode is turned on.
            AppConfig.getInstance().setShowKeyboard(false);
            AppConfig.getInstance().setVoiceMode(true);
        } else {
            // 禁用语音输入模式
            AppConfig.getInstance().setVoiceMode(false);
        }
    }

    public void setInputEnabled(boolean enabled) {
        isInputEnabled = enabled;
    }

    /**
     * 服务于键盘弹起的监听
     */
    public final void addLayoutListener() {
        // The listener is added only while the field is null, so each call registers at most one
        // listener until the field is reset.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    HomeFragment.onKeyboardLayoutChanged(HomeFragment.this);
                }

            };
            inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public boolean isChatPagerActivity() {
        return getActivity() != null && getActivity() instanceof ChatPagerActivity;
    }

    /**
     * 打开大图预览
     */
    public final void previewImage(String imageUrl) {
        // The click is tracked even when there is no activity and no preview opens.
        Analytics.getInstance().trackClick("chatbox", "img_click");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        BigImagePreview preview = ImagePreviewHelper.INSTANCE.showPreview(activity, imageUrl, new ImagePreviewListener() {
            @Override
            public void onBuyVipClick() {
                Intent intent = new Intent(HomeFragment.this.getActivity(), ActivateMemberActivity.class);
                intent.putExtra("from", "bigImage");
                intent.putExtra("param_pay_source", "vip_app_image_big_picture");
                HomeFragment.this.startActivity(intent);
            }

            @Override
            public void onClickAIEdit(String imageUri) {
                Intent intent = new Intent(HomeFragment.this.getContext(), AIEditActivity.class);
                intent.putExtra("image_uri", imageUri);
                intent.putExtra("from_ai_image", HomeFragment.this.isFromAiImage());
                // The launcher is obtained through the fragment on each click.
                HomeFragment.getAiEditLauncher(HomeFragment.this).a(intent);
            }

            @Override
            public void onClickGenerateVideo(String imageUri, String extra) {
                Context context = HomeFragment.this.getContext();
                if (context != null) {
                    ImagePreviewHelper.INSTANCE.generateVideo(imageUri, extra, context);
                }
            }

            @Override
            public void onDismiss() {
                Map<String, String> details = new HashMap<>();
                details.put("ct", "preview_image_close");
                Analytics.getInstance().trackClickWithParams("detail", details);
            }

            @Override
            public void onRecreateClick(String prompt) {
                HomeFragment.this.recreateImage(prompt, true);
            }

            @Override
            public void onShareClick(String imageUri) {
                HashMap<String, String> details = new HashMap<>();
                details.put("ct", "share_btn_click");
                details.put("pds", "大图页");
                HomeFragment fragment = HomeFragment.this;
                details.put("asid", fragment.resolveAssistantId(fragment.getCurrentAgentId()));
                Analytics.getInstance().trackClickWithParams("chat", details);
                HomeFragment shareFragment = HomeFragment.this;
                // The assistant id is resolved from the current agent at the moment of the click,
                // not when the preview opened.
                AgentManagerDialogFragment.showShareFragment(shareFragment, shareFragment.resolveAssistantId(shareFragment.getCurrentAgentId()), "16",
                        "大图页", imageUri);
            }
        });
        // Stored even when null, which replaces any previous preview.
        photoPreviewHelper = preview;
        if (preview != null) {
            preview.attachTo(previewAnchorView);
        }
    }

    public void enterEditMode() {
        // The current text is saved before the switch to mode 1, so it is recorded before any
        // change the mode switch makes.
        editingText = inputEditText.getText().toString();
        switchInputMode(1);
    }

    public void resendLastMessage() {
        // Set before sending so the send path can tell this is a regenerate.
        isRegenerate = true;
        sendMessage(lastMessage);
    }

    public boolean isHaiPaiChatPagerActivity() {
        return getActivity() != null && getActivity() instanceof HaiPaiChatPagerActivity;
    }
}
