package com.torrator.qingyan.home;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.CaptureQuestionOutputData;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.OnceCaptureOutputData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.view.HorizontalRecyclerView;
import com.torrator.qingyan.voice.KeyboardLayout;

import app.util.WindowUtils;
import app.util.ToastUtils;
import app.util.AnalyticsReporter;
import util.AppConfig;
import util.AppContext;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.PopupManager;
import app.home.DeviceUtils;
import app.home.ScreenUtils;
import app.upload2.ListState;
import app.upload2.UploadFileManager;
import helper.HomeHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeFragment extends BaseHomeFragment {
    public View rootView;
    public RelativeLayout actionBarLayout;
    public LinearLayout sendLayout;
    public ImageView sendButton;
    public PromptSlotEditText inputEditText;
    public PromptSlotEditText promptEditText;
    public LinearLayout chatLayout;
    public LinearLayout bottomInputLayout;
    public double density;
    public HorizontalRecyclerView suggestionList;
    public RelativeLayout bottomRelativeLayout;
    public LinearLayout llChatModeNetwork;
    public ImageView voiceIcon;
    public int chatMode2;
    public boolean isCopyToEditBlocked;
    public RelativeLayout contentLayout;
    public RelativeLayout titleLayout;
    public String botType;
    public String agentCode;
    public String currentTitle;
    public String firstRoute;
    public String locationCache;
    public String fourthRoute;
    public String chatModeCache;
    public ImageView clearIcon;
    public TextView hintText;
    public String currentTitle2;
    public boolean isLoaded;
    public String assistantId;
    public SearchImg.Agent selectedAgent;
    public boolean isFirstLoad;
    public boolean isInputLong;
    public String pageId;
    public String pdt;
    public boolean isInputBusy;
    public String imageUrl;
    // 图片URI
    public Uri imageUri;
    public long attachTime;
    public KeyboardLayout keyboardLayout;
    public boolean isActive;
    public boolean callPanelOpen;
    public String currentChatMode;
    public String chatTitle;
    public final String hostName;
    public final String actionTag;
    public final String agentUrlPrefix;
    public boolean hasWelcomeData;
    public final int minHeight;
    public final int cameraRequestCode;
    public ActivityResultLauncher<Intent> bridgeHandler;
    public ActivityResultLauncher<Intent> inputPromptLauncher;
    public ActivityResultLauncher<Intent> chatLauncher;
    public ActivityResultLauncher<Intent> loginLauncher;
    public ActivityResultLauncher<Intent> galleryLauncher;
    public ActivityResultLauncher<Intent> cameraLauncher;
    public ActivityResultLauncher<Intent> albumLauncher;
    public ActivityResultLauncher<Intent> uploadFileLauncher;
    public ActivityResultLauncher<Intent> historyLauncher;
    public ActivityResultLauncher<Intent> simpleLauncher;
    public ActivityResultLauncher<Intent> fileLauncher;
    public boolean hasPendingShare;
    public ActivityResultLauncher<Intent> callHelper;
    public PopupWindow popupWindow2;
    public LinearLayout cardLayout;
    public UploadFileManager fileUploadManager;
    public ListState agentFilePicker;
    public PhotoRequestFragment photoRequestFragment;
    public boolean isFileUploading2;
    public ChatDataUtil chatDataUtil;
    public BigImagePreview imagePreview;
    public HomeHelper homeHelper;
    public float scaleFactor;

    public String currentMode;
    public boolean isRouteMatched() {
        // True when currentChatMode equals any of the four cached route strings. TextUtils.equals
        // treats two nulls as equal, so a null currentChatMode matches whenever any of the four is
        // also null.
        return TextUtils.equals(currentChatMode, chatModeCache) || TextUtils.equals(currentChatMode, firstRoute)
                || TextUtils.equals(currentChatMode, locationCache) || TextUtils.equals(currentChatMode, fourthRoute);
    }

    /**
     * Builds the bot-details payload from a history record and opens ChatPagerActivity. Missing
     * fields fall back to the defaults given here. Malformed JSON is only logged, and no page is
     * opened.
     */
    public final void openHistoryBot(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String assistantId = jsonObject.optString("assistant_id", "");
            String conversationId = jsonObject.optString("conversation_id", "");

            final JSONObject params = new JSONObject();
            params.put("assistant_id", assistantId);
            params.put("id", conversationId);
            params.put("bot_key", "history_record_to_bot_details");
            params.put("from_chat_page", true);
            params.put("botFrom", "agent_history");
            params.put("avatar", jsonObject.optString("avatar", ""));
            params.put("enabled", jsonObject.optBoolean("enabled", true));
            params.put("name", jsonObject.optString("name", ""));
            params.put("sharable", jsonObject.optBoolean("sharable", true));
            params.put("show_msg", jsonObject.optString("show_msg", ""));
            params.put("show_status", jsonObject.optString("show_status", ""));
            params.put("user_nickname", jsonObject.optString("user_nickname", ""));
            params.put("model_version", jsonObject.optString("model_version", ""));
            // optString without a fallback yields an empty string when "bot" is absent, not null.
            params.put("key", jsonObject.optString("bot"));
            final Activity activity = getActivity();
            // The launch is skipped when the fragment has no activity or the activity is
            // finishing. It is posted to the UI thread because this method may run off it.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(activity, ChatPagerActivity.class);
                        i.putExtra("bot_key", "history_record_to_bot_details");
                        i.putExtra("bot_data", params.toString());
                        getChatPageLauncher(HomeFragment.this).launch(i);
                    }
                });
            }

        } catch (JSONException e) {
            log.Logger2.d("HomeFragment ", " faile to parse open new chat page");
        }
    }

    public final void onBoxIconClick() {
        // The click is reported before the login check, so it is counted even when the user is
        // redirected to login.
        Map<String, String> eventData = new HashMap<>();
        eventData.put("ct", "box_icon");
        eventData.put("pdt", pdt);
        eventData.put("asid", assistantId);
        AnalyticsReporter.getInstance().trackClickWithParams("chat", eventData);
        // When not logged in, the server is asked whether chat chances remain. Only an explicit
        // has_chance == false sends the user to login.
        if (!AppConfig.getInstance().isLoggedIn()) {
            // 未登录时先向服务端确认是否还有对话机会
            AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                @Override
                public void failed(int code, String message) {
                    // A failed status request does not block the user; chat opens as if a chance
                    // remained.
                    HomeFragment.proceedToChat(HomeFragment.this);
                }

                @Override
                public void success(LoginData data) {
                    if (!data.has_chance) {
                        LoginActivity.gotoLoginActivity(HomeFragment.this.getActivity());
                    } else {
                        HomeFragment.proceedToChat(HomeFragment.this);
                    }
                }
            });
        } else {
            openChat();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Wall-clock time in milliseconds at which the fragment was attached.
        attachTime = System.currentTimeMillis();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_send_btn) {
            onMemoryCloseDialog();
            String text = inputEditText.getText().toString();
            AnalyticsReporter.getInstance().trackClick("shuru", "keyboard_send");
            search(text);
        } else if (v.getId() == R.id.ll_back_btn) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("ct", "backto_homepage");
            eventData.put("pds", pageId);
            AnalyticsReporter.getInstance().trackClickWithParams("detail", eventData);
            bottomRelativeLayout.setVisibility(View.GONE);
            hasWelcomeData = false;
            jt.c_2.c().j(new TreeItem("goto_community_pager"));
            resetChatPage("", false);
            inputEditText.clearFocus();
            hideSelectPhotoAnimated();
            if (getActivity() instanceof HomePagerActivity) {
                dispatchWebEvent("backHomeAndClearHistory", "");
                // Web history is cleared and home state reset only when hosted in
                // HomePagerActivity.
                resetHomeState();
            }
        } else if (v.getId() == R.id.iv_del) {
            if (fileUploadManager != null) {
                fileUploadManager.cancelAll();
            }
            // 清空图片
            imageUrl = null;
            inputEditText.setText("");
            setInputViewsVisibility(View.GONE, 241);
        } else if (v.getId() == R.id.et_search) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.findFocus();
        } else if (v.getId() == R.id.iv_unfold) {
            // Opening the full-screen editor is refused while isCopyToEditBlocked is set.
            if (isCopyToEditBlocked) {
                ToastUtils.showToastOnMain(getActivity(), "输入优化中，请稍等～");
                return;
            }
            AnalyticsReporter.getInstance().trackClick("shuru", "word_edit");
            Intent intent = new Intent(getActivity(), InputPromptActivity.class);
            intent.putExtra("input_prompt_content", inputEditText.getText().toString());
            // The caret position travels with the text so the editor can place the cursor at the
            // same offset.
            intent.putExtra("input_prompt_selection", inputEditText.getSelectionEnd());
            ActivityOptionsCompat transition = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_in_up, R.anim.slide_out_down);
            inputPromptLauncher.launch(intent, transition);
        } else if (v.getId() == R.id.iv_voice) {
            onMemoryCloseDialog();
            AppUtils.onInputAction(AppContext.getInstance().getContext());
            // Switching input mode is refused while a file upload is in progress.
            if (isFileUploading2) {
                ToastUtils.showToastOnMain(getActivity(), "文件上传中，请稍等～");
                return;
            }
            submitInputText();
            refreshRecommendVisibility();
            initKnowledgeSearch();
            jt.c_2.c().j(new TreeItem("change_input_tab"));
        } else if (v.getId() == R.id.iv_text) {
            onMemoryCloseDialog();
            AppUtils.onInputAction(AppContext.getInstance().getContext());
            resetInputState2();
            refreshRecommendVisibility();
            jt.c_2.c().j(new TreeItem("change_input_tab"));
        } else if (v.getId() == R.id.iv_select_photo) {
            onMemoryCloseDialog();
            // Attachments are refused only when deep thinking is enabled and the page is in
            // thinking mode.
            if (AppConfig.getInstance().isDeepThinkOn() && isThinkingMode()) {
                ToastUtils.showToastAsync("沉思模式不支持上传附件");
                return;
            }
            AppUtils.onInputAction(AppContext.getInstance().getContext());
            toggleSelectPhoto();
        } else if (v.getId() == R.id.iv_voice_call) {
            AnalyticsReporter.getInstance().trackClick("detail", "voice_call_click");
            if (popupWindow2 != null && popupWindow2.isShowing()) {
                isLoaded = true;
            }
            if (isShareable()) {
                // An active stream is stopped before the voice call is toggled, so the two do not
                // run at once.
                if (!chatDataUtil.isStreamIdle()) {
                    chatDataUtil.stopStreaming();
                }
                toggleVoiceCall(false);
            } else {
                AppUtils.onInputAction(AppContext.getInstance().getContext());
                requestVoiceCall();
            }
        } else if (v.getId() == R.id.tv_share_cancle) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("ct", "share_cancel");
            eventData.put("pds", "index_glm4");
            AnalyticsReporter.getInstance().trackClickWithParams("chat", eventData);
            dispatchWebEvent("cancelAppShare", "cancelAppShare");
            jt.c_2.c().j(new TreeItem("current_share_status", "0"));
            // The Handler is bound to the current thread's looper, the UI thread for a click.
            // reloadHome runs 200 ms after the cancel events above have been sent.
            new android.os.Handler().postDelayed(this::reloadHome, 200);
        }
    }

    /**
     * Send-button rule: it is shown when there is text and chatMode2 is 0. Otherwise it depends on
     * whether an image URL or pending file uploads remain. Must be called after onCreate, since
     * fileUploadManager is used here without a null check.
     */
    public final void updateInputViews() {
        if (inputEditText.getText().length() > 0 && chatMode2 == 0) {
            if (sendButton.getVisibility() == View.GONE) {
                sendButton.setVisibility(View.VISIBLE);
                showScreenshotButton();
            }
            sendLayout.setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);
            voiceIcon.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(imageUrl) && fileUploadManager.isEmpty()) {
                if (sendButton.getVisibility() == View.VISIBLE) {
                    hideScreenshotButton();
                } else {
                    hideSendButton();
                    if (chatMode2 == 0) {
                        voiceIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                if (chatMode2 == 0) {
                    voiceIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        // The suggestion list is only touched when input is neither busy nor long and the bottom
        // view is shown. It is visible only with no image, no pending files and no selected agent.
        if (!isInputBusy && !isInputLong) {
            if (isBottomViewShown()) {
                if (TextUtils.isEmpty(imageUrl) && (fileUploadManager != null && fileUploadManager.isEmpty()) && selectedAgent == null) {
                    suggestionList.setVisibility(View.VISIBLE);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Any call, including one that makes the views visible, cancels all pending file uploads. In
     * image-input mode the web side is also told the input was hidden.
     */
    public void setInputViewsVisibility(int visibility, int height) {
        chatLayout.setVisibility(visibility);
        bottomInputLayout.setVisibility(visibility);
        if (fileUploadManager != null) {
            fileUploadManager.cancelAll();
        }
        if (isImageInputMode()) {
            dispatchWebEvent("inputImageChangeCallback", "hide");
        }
    }


    public Handler handler;


    /**
     * Every ActivityResultLauncher is registered here because AndroidX only allows registration
     * before the fragment is started. Moving any of these calls into a click handler or later
     * lifecycle callback throws IllegalStateException.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed first so that fields such as assistantId are set before any
        // callback below can read them.
        parseArgument();
        photoRequestFragment = PhotoRequestFragment.Companion.create(this);
        photoRequestFragment.setCallback(new PhotoRequestFragment.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                imageUri = uri;
                // In image-input mode the picked image goes to handleImageInput. Otherwise it is
                // uploaded as a normal attachment. imageUri is recorded either way.
                if (isImageInputMode()) {
                    handleImageInput(HomeFragment.this, uri);
                } else {
                    uploadImage(uri, false);
                }
            }

            @Override
            public String getAssistantId() { return assistantId; }

            @Override
            public void onCaptureResult(OnceCaptureOutputData info, String url) {
                try {
                    List<OnceCaptureOutputData> infos = new ArrayList<>();
                    infos.add(info);
                    // The single capture result is wrapped in a one-element list, because the
                    // payload type carries a list of captures.
                    String data = JsonUtils.toJson(new CaptureQuestionOutputData("", true, url, assistantId, infos, "", ""));
                    dispatchWebEvent("searchPhoto", data);
                    // Only the "mainchat_photo" mode is cleared after a capture. Any other mode is
                    // left as it was.
                    if (TextUtils.equals(currentMode, "mainchat_photo")) {
                        currentMode = "";
                    }
                    HomeFragment.resetConnection(HomeFragment.this);
                } catch (Exception e) {
                    log.Logger2.e("HomeFragment ", "construct search photo failed", e);
                }
            }
        });
        chatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onChatResult(this, result));
        bridgeHandler = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onBridgeResult(this, result));
        callHelper = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCallResult(this, result));
        inputPromptLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onInputPromptResult(this, result));
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLoginResult(this, result));
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(this, result));
        albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAlbumResult(this, result));
        // By onCreate the fragment is attached, so getActivity() returns the host activity here.
        // updateInputViews relies on this manager being non-null from this point on.
        fileUploadManager = new UploadFileManager(getActivity());
        uploadFileLauncher = fileUploadManager.registerPicker(this);
        agentFilePicker = new ListState(this);
        agentFilePicker.init();
        simpleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSimpleResult(result));
        currentTitle2 = getString(R.string.input_hint_text);

        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(this, result));
        historyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onHistoryResult(this, result));
        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFileResult(this, result));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // All adjustments here apply to tablets only; phones go straight to the super call.
        if (DeviceUtils.isPad(getContext())) {
            try {
                if (keyboardLayout != null) {
                    // 重新计算屏幕宽度的80%
                    int screenWidth = ScreenUtils.getScreenWidth(getContext());
                    // 检查是否需要重新应用布局参数
                    ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
                    if (params != null) {
                        // The keyboard layout takes 80% of the current screen width, e.g. 2000 px
                        // becomes 1600 px. Gravity is centred only for FrameLayout or LinearLayout
                        // params; other types keep their gravity.
                        int newWidth = (int) (screenWidth * 0.8);
                        params.width = newWidth;

                        // 确保根据当前的布局参数类型设置居中显示
                        if (params instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                        } else if (params instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                        }

                        keyboardLayout.setLayoutParams(params);
                        log.Logger2.log("HomeFragment Tablet mode onConfigurationChanged: llRoot width set to 80% of screen: " + newWidth);
                    }
                }
            } catch (Exception e) {
                log.Logger2.e("HomeFragment ", "Failed to set tablet layout width on configuration changed", e);
            }

            // 确保内容布局也正确适应
            if (contentLayout != null) {
                // updateViews is deferred 300 ms so it runs after the new width above has been
                // requested.
                contentLayout.postDelayed(this::updateViews, 300);
            }

            // 隐藏键盘和弹窗
            hideSelectPhotoAnimated();
            WindowUtils.hideKeyboard(getActivity(), getActivity());
            // Assumes the view has been created; inputEditText is dereferenced without a null
            // check.
            inputEditText.clearFocus();
            PopupManager.dismissAll();
        }
        // The base class handles the configuration change after the tablet adjustments are
        // applied.
        super.onConfigurationChanged(newConfig);
    }
}
