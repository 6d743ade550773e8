package com.torrator.qingyan.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.home.ChannelUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.AMApplication;
import com.torrator.qingyan.OpenPageEvent;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.IntelligentAgentDataJsonParser;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.bean.news.TagsData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.setting.ConfirmDialog;

import events.EventDispatcher;
import helper.HomeHelper;
import io.ChatPanelDelegate;
import java.util.ArrayList;
import java.util.List;

import launcher.ActivityLauncher;
import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

import permission.OnPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import app.core.ScreenshotObserver;
import app.upload2.UploadFileManager;
import util.AppConfig;
import util.AppContext;
import app.util.CameraUtil;
import app.util.ConversationStatus;
import app.util.DarkModeUtils;
import app.util.DownloadUtil;
import app.util.JsonUtils;
import app.util.LocationHelper;
import app.util.ModelIdMatcher;
import app.util.VoiceCallStatus;

/**
 * Abstract home page that hosts the chat web view and the native input bar, and bridges photo,
 * file, location, screenshot and TTS actions to the page through dispatchWebEvent.
 */
public abstract class HomeFragment extends BaseHomeFragment {
    public TextView titleDescView;
    public boolean nativeTtsEnabled;
    public ScreenshotObserver screenshotObserver;
    public String fromSource;
    public String conversationStatus;
    public boolean bottomDataReady;
    public String sessionId;
    public LinearLayout ttsLayout;
    public ImageView titleAvatarView;
    public ImageView titleDefaultIcon;
    public TextView hintTextView;
    public LinearLayout starterLayout;
    public IntelligentAgent intelligentAgent;
    public LinearLayout newsLayout;
    public boolean autoStartRead;
    public ChatDataUtil chatDataUtil;
    public String conversationId;
    public boolean chatStarted;
    public FileOperateLayout fileOperateLayout;
    public ImageView cameraButton;
    public ImageView selectPhotoIcon;
    public String lastMessage;
    public String agentCode;
    public String chatMode;
    public BigImagePreview imagePreview;
    public boolean keyboardShown;
    public View maskView;
    public AMWebview webView;
    public PromptSlotEditText inputEditText;
    /**
     * Set to 1 when the photo panel starts its show animation and back to 0 when the hide
     * animation ends.
     */
    public int selectPhotoState;
    public int selectPhotoOffset;
    public String promptText;
    public RelativeLayout titleLayout;
    public ActivityLauncher albumLauncher;
    public ChatPanelDelegate chatPanelDelegate;
    public RelativeLayout bottomLayout;
    public String[] locationPermissions;
    public ImageView backButton;
    public ActivityLauncher cameraLauncher;
    public Uri photoUri;
    public UploadFileManager uploadFileManager;
    public boolean locationFailed;
    public boolean sendWithLocation;
    public View rootView;
    public TextView selectActionText;
    public TextView statusTextView;
    public ImageView sendButton;
    public String[] cameraPermissions;
    public String inputHint;
    public ActivityLauncher fileLauncher;
    public LinearLayout inputLayout;
    public PhotoRequestFragment photoRequestFragment;
    public TextView titleTextView;
    /**
     * Holds the latest TTS update until a callback reports it to the web page, which clears it.
     */
    public TTSData pendingTtsData;
    public final int maxInputHeight;
    public final int minInputHeight;
    public String pageUrl;
    public int inputMode;
    public String pageTitle;
    public boolean pageLoaded;
    public String pageKey;
    public String photoSource;
    public String botFrom;
    public List videoUrls;
    public String pdfUrl;
    public String pdfFileName;
    public String pdfTitle;
    public boolean firstResume;
    public String historyIds;
    public String monitorSource;
    public String modelName;
    public String dialogId;
    public String shareContent;
    public double inputHeightRatio;
    public boolean sendDisabled;
    public boolean voiceMode;
    public String voiceCallStatus;
    public final String tabChat;
    public final String tabAgent;
    public final String tabDiscover;
    public final String tabNews;
    public final String tabMine;
    public String currentTabName;
    public final String tabCreation;
    public final String tabVideo;
    public final String tabTools;
    public String lastTabName;
    public String agentTab;
    public String agentSquareTab;
    public String selectedTab;
    public HomeHelper homeHelper;
    public Uri cameraImageUri;
    public DownloadUtil.VideoDownloadListener videoDownloadListener;

    /**
     * Runs when permission request 1001 is granted; permissions are checked again so the camera
     * never opens without them.
     */
    @OnPermissionGranted(1001)
    public void capturePhotoImage() {
        if (EasyPermissions.hasPermissions(getActivity(), cameraPermissions)) {
            takePhoto();
        }
    }

    @Override
    public void onAgentChanged(String agentJson) {
        super.onAgentChanged(agentJson);
        onAgentDataUpdated(agentJson);
    }

    /**
     * The confirmation dialog appears only when all three checks pass: the confirm flag is still
     * set, the assistant id matches, and the channel check is true. Otherwise the album opens
     * directly.
     */
    public void showFaceInfoConfirm() {
        if (!AppConfig.getInstance().isFaceInfoConfirmRequired()) {
            CameraUtil.openPhotoAlbum(albumLauncher);
            return;
        }
        IntelligentAgent agent = intelligentAgent;
        // A missing agent is checked as an empty id.
        if (!ModelIdMatcher.matchAssistantId(agent != null ? agent.getAssistant_id() : "")) {
            CameraUtil.openPhotoAlbum(albumLauncher);
            return;
        }
        if (!ChannelUtils.isOppo(AppContext.getInstance().getContext())) {
            CameraUtil.openPhotoAlbum(albumLauncher);
            return;
        }
        new ConfirmDialog(rootView.getContext(), getActivity())
                .setTitle(getString(R.string.face_information_use_confirm_title))
                .setDescription(getString(R.string.face_information_use_confirm_desc))
                .setOkText(getString(R.string.face_information_use_confirm_ok))
                .setOnClickListener(new ConfirmDialog.Listener() {
                    @Override
                    public void onOkClick() {
                        // Clearing the flag before opening the album means the dialog is not shown
                        // again; cancelling leaves the flag set so it asks next time.
                        AppConfig.getInstance().setFaceInfoConfirmRequired(false);
                        CameraUtil.openPhotoAlbum(HomeFragment.this.albumLauncher);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }).show();
    }

    public boolean isSelectPhotoEnabled() {
        return false;
    }

    public void onBottomHidden() {
    }

    public void requestSelectPhoto() {
        if (isShareable()) {
            // The status is recorded before branching so the voice-call check below and later
            // permission callbacks see the photo request.
            conversationStatus = "conversation_status_request_photo";
            ConversationStatus status = ConversationStatus.INSTANCE;
            if (status.isRequestGranted("conversation_status_request_photo")) {
                openPhotoPicker();
            } else if (status.isInVoiceCall(conversationStatus)) {
                startVoiceCall(false);
            }
        } else {
            View view = fileOperateLayout;
            if (view != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                Logger2.logTagged("HomeFragment ",
                        "setSelectPhotoShow: " + System.currentTimeMillis() + ",  mSelectPhoto.bottomMargin="
                        + layoutParams.bottomMargin);
                // A negative bottom margin leaves the panel off screen, so it is reset to 0 before
                // the picker is shown.
                if (layoutParams.bottomMargin < 0) {
                    layoutParams.bottomMargin = 0;
                    fileOperateLayout.setLayoutParams(layoutParams);
                }
            }
            conversationStatus = "conversation_status_request_photo";
            showPhotoSelect();
        }
    }

    public void setPhotoSource(String photoSource) {
        this.photoSource = photoSource;
    }

    @OnPermissionGranted(1007)
    public void doShareScreenshot() {
        // Sharing runs 200 ms later on the root view's queue instead of directly inside the
        // permission callback.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeFragment.this.shareScreenshot();
            }
        }, 200L);
    }

    @OnPermissionGranted(1004)
    public void downPDFToStorage() {
        if (hasStoragePermission(getActivity())) {
            HomeFragment fragment = this;
            // The saved path and uri are passed on to onPdfSaved.
            DownloadUtil.downloadPdf(pdfUrl, pdfFileName, pdfTitle, (path, uri) -> fragment.onPdfSaved(path, uri));
        }
    }

    @OnPermissionGranted(1003)
    public void downVideoToAlbum() {
        if (hasStoragePermission(getActivity())) {
            DownloadUtil.downloadVideos(videoUrls, videoDownloadListener);
        }
    }

    public void requestHomeBottomData(String currentVersion) {
        AMServer.getHomeBottomData(currentVersion, new AMRetrofitCallback() {
            public void handleBottomData(HomeBottomData data) {
                // Bottom data is applied only when the server returns a version different from the
                // one sent. Equal versions leave the current bar and saved data unchanged.
                if (data != null && !TextUtils.equals(data.version, currentVersion)) {
                    HomeFragment.setBottomData(HomeFragment.this, data);
                    // The new data is saved before the views are rebuilt, so the stored copy
                    // matches what is shown.
                    AppConfig.getInstance().saveHomeBottomData(JsonUtils.toJson(data));
                    HomeBottomData.StarerMode starter = data.starter;
                    if (starter != null) {
                        HomeFragment.updateStarterList(HomeFragment.this, starter.list);
                    }
                    HomeFragment.updateBottomView(HomeFragment.this, data);
                    HomeFragment.refreshAgentState(HomeFragment.this);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                // getString needs an attached context and throws when the fragment is detached, so
                // a late failure after leaving the page is ignored.
                if (HomeFragment.this.getContext() == null) {
                    return;
                }
                HomeFragment fragment = HomeFragment.this;
                fragment.inputHint = fragment.getString(R.string.input_hint_text);
            }

            @Override
            public void success(Object result) {
                handleBottomData((HomeBottomData) result);
            }
        });
    }

    // Screenshot sharing is skipped while a dialog covers the page.
    public final boolean isScreenshotBlocked() {
        // Any child DialogFragment blocks the screenshot first; the activity-level dialog check
        // runs only when none is found.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof DialogFragment) {
                return true;
            }
        }
        Logger2.log("--- screenshot DialogFragment show =  false");
        boolean dialogShowing = isDialogShowing(getActivity());
        Logger2.log("--- screenshot Dialog show =  " + dialogShowing);
        return dialogShowing;
    }

    public void onStatusChanged(String status) {
    }

    public final void hideSelectPhotoAnimated() {
        // Only a visible panel (View.VISIBLE is 0) is animated down.
        if (fileOperateLayout.getVisibility() == 0) {
            ObjectAnimator moveDown = ObjectAnimator.ofFloat(fileOperateLayout, "translationY", new float[]{selectPhotoOffset});
            moveDown.setDuration(100L);
            moveDown.start();
            moveDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The translation is reset after hiding so the next show animation starts from
                    // a known position; visibility 8 is View.GONE.
                    HomeFragment.this.fileOperateLayout.setTranslationY(0.0F);
                    HomeFragment.this.fileOperateLayout.setVisibility(8);
                    HomeFragment.setSelectPhotoState(HomeFragment.this, 0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    public final void notifyStreamTtsCallback(TTSData ttsData) {
        JSONObject param = new JSONObject();
        try {
            // The state is sent as a string and the platform is always "js" on the streaming path.
            param.put("id", ttsData.getId());
            param.put("state", "" + ttsData.getState());
            param.put("platform", "js");
            param.put("type", ttsData.getVoiceCallTtsData().getType());
            Logger2.log("devuser callJS streamTtsCallback called. param: " + param.toString());
            dispatchWebEvent("streamTtsCallback", param.toString());
        } catch (JSONException e) {
            Logger2.logError("HomeFragment  failed to updateTTSViewInGLM4H5, because occur exception:" + e.getMessage());
        }
        // Cleared even when building the JSON fails, so a stale update is not reported again.
        pendingTtsData = null;
    }

    public void requestNewsTags(boolean isAutoStartRead, boolean isRead) {
        // Stored before the request so the flag is already set when the response arrives.
        autoStartRead = isAutoStartRead;
        AMServer.getNewsTag(new AMRetrofitCallback() {
            public void handleNewsTags(NewsTags tags) {
                HomeFragment.getNewsTagsView(HomeFragment.this).setVisibility(0);
                // An empty server list is replaced with the default tags, so the tag row is never
                // shown empty.
                if (tags.isTagListEmpty()) {
                    tags.setTagList(TagsData.Companion.generateDefaultNewsTags());
                }
                HomeFragment.setNewsTags(HomeFragment.this, tags);
                HomeFragment.getNewsLoadingLayout(HomeFragment.this).setVisibility(8);
                if (isRead) {
                    HomeFragment.startAutoRead(HomeFragment.this);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                // On failure the default tags are used with an empty second list, and auto-read
                // still starts when requested, matching the success path.
                HomeFragment.setNewsTags(HomeFragment.this,
                        new NewsTags(TagsData.Companion.generateDefaultNewsTags(), new ArrayList()));
                HomeFragment.getNewsLoadingLayout(HomeFragment.this).setVisibility(8);
                HomeFragment.getNewsTagsView(HomeFragment.this).setVisibility(0);
                if (isRead) {
                    HomeFragment.startAutoRead(HomeFragment.this);
                }
            }

            @Override
            public void success(Object result) {
                handleNewsTags((NewsTags) result);
            }
        });
    }

    /**
     * True for either of the two agent tab names.
     */
    public boolean isAgentTabSelected() {
        return TextUtils.equals(selectedTab, agentSquareTab) || TextUtils.equals(selectedTab, agentTab);
    }

    public final void applyInputPrompt(String prompt, Intent intent) {
        setInputPrompt(prompt, false);
        // Without an explicit selection the cursor goes one before the end of the prompt; for
        // "hello" that is index 4.
        int selection = intent.getIntExtra("input_prompt_selection", prompt.length() - 1);
        // Selections of 20000 or more are clamped to 19999.
        inputEditText.setSelection(selection >= 20000 ? 19999 : selection);
    }

    public final void showSelectPhotoAnimated() {
        // Runs only when the panel is gone (8 is View.GONE); a visible panel is not animated
        // again.
        if (fileOperateLayout.getVisibility() == 8) {
            fileOperateLayout.setVisibility(0);
            inputEditText.clearFocus();
            selectPhotoState = 1;
            // Slides up from selectPhotoOffset to 0 over 100 ms.
            ObjectAnimator moveUp = ObjectAnimator.ofFloat(fileOperateLayout, "translationY", new float[]{selectPhotoOffset, 0.0F});
            moveUp.setDuration(100L);
            moveUp.start();
            moveUp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    HomeFragment.this.fileOperateLayout.setTranslationY(0.0F);
                    HomeFragment.setSelectPhotoShow(HomeFragment.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    public final void notifyTtsResult(TTSData ttsData) {
        // Only this model name uses the tts_callBack event, whose platform value reflects
        // nativeTtsEnabled. Every other model goes through the streaming callback. Both paths
        // clear pendingTtsData.
        if (TextUtils.equals(modelName, "GLM-3")) {
            JSONObject param = new JSONObject();
            try {
                param.put("id", ttsData.getId());
                param.put("state", "" + ttsData.getState());
                param.put("platform", nativeTtsEnabled ? "native" : "js");
                Logger2.log("HomeFragment  tts_callBack:" + param.toString());
                Logger2.log("devuser callJS tts_callBack called. param: " + param.toString());
                dispatchWebEvent("tts_callBack", param.toString());
            } catch (JSONException e) {
                Logger2.logError("HomeFragment  failed to notifyTTSResult, because occur exception:" + e.getMessage());
            }
            pendingTtsData = null;
            return;
        }
        notifyStreamTtsCallback(ttsData);
    }

    public final void openFromBubble() {
        // Ignored unless the fragment is attached and visible.
        if (getContext() != null && isVisible()) {
            ScreenshotObserver observer = screenshotObserver;
            if (observer != null) {
                observer.triggerFromBubble("from_bubble");
            }
        }
    }

    public boolean isDialogIdValid() {
        return ModelIdMatcher.matchModelId(dialogId);
    }

    public void parseHomePagerParams(String json) {
        try {
            JSONObject messageObj = new JSONObject(json);
            Log.d("HomeFragment ", "tester" + messageObj.toString());
            Log.d("HomeFragment ", "tester" + messageObj.has("chat_mode"));
            // Missing keys fall back to empty strings, except monitor_source, which defaults to
            // "agent".
            pageKey = messageObj.optString("key", "");
            botFrom = messageObj.optString("botFrom", "");
            fromSource = messageObj.optString("from_source", "");
            monitorSource = messageObj.optString("monitor_source", "agent");
            // Only the two engine modes are accepted; any other chat_mode leaves the previous
            // chatMode in place.
            if (messageObj.has("chat_mode")) {
                String mode = messageObj.optString("chat_mode");
                if (TextUtils.equals(mode, "engine_poster") || TextUtils.equals(mode, "engine_ppt")) {
                    chatMode = mode;
                }
            }
            // historyIds is overwritten only when the key is present, so an earlier value survives
            // messages without it.
            if (messageObj.has("history_ids")) {
                historyIds = messageObj.optString("history_ids", "");
            }
            Logger2.logTaggedInfo("HomeFragment ",
                    "fromSource:" + fromSource + ", monitorSource:" + monitorSource + ", eduSourceHaiPai:"
                    + messageObj.optString("edu_source", "agent"));
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so on malformed JSON none of the
            // fields change.
            Logger2.logError("HomeFragment  failed to onHandleHomePagerToBot. e:" + e);
        }
        Logger2.log("devuser2025 onUpdateStatisticData called, pds:" + pageKey + ", botFrom:" + botFrom);
        // The page is loaded even after a parse failure, using whatever values the fields already
        // hold.
        loadWebPage();
    }

    public void hideSendButton() {
        sendButton.animate().alpha(0.0F).scaleX(0.0F).scaleY(0.0F).setDuration(150L)
                .setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                // After fading out, alpha and scale go back to 1 so the view is full size the next
                // time it is made visible.
                HomeFragment.this.sendButton.setVisibility(8);
                HomeFragment.getSendButtonLayout(HomeFragment.this).setVisibility(8);
                HomeFragment.this.sendButton.setAlpha(1.0F);
                HomeFragment.this.sendButton.setScaleX(1.0F);
                HomeFragment.this.sendButton.setScaleY(1.0F);
                HomeFragment.this.refreshBottomLayout();
                HomeFragment fragment = HomeFragment.this;
                // The voice button comes back only when inputMode is 0.
                if (fragment.inputMode == 0) {
                    HomeFragment.getVoiceButton(fragment).setVisibility(0);
                }
            }
        }).start();
    }

    public final void updateTtsData(TTSData ttsData) {
        // A null update hides the TTS layout and keeps the previous pendingTtsData.
        if (ttsData == null) {
            ttsLayout.setVisibility(8);
            return;
        }
        pendingTtsData = ttsData.clone();
        // A completed update is not kept, since there is nothing left to report.
        if (ttsData.isCompleted()) {
            pendingTtsData = null;
        }
    }

    public final void getLocation() {
        // Without location permission nothing is requested and no callback fires.
        if (EasyPermissions.hasPermissions(getActivity(), locationPermissions)) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService("location");
            new LocationHelper(locationManager).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    if (location != null) {
                        Logger2.logTagged("HomeFragment ", "onLocationReceived: 经纬度获取");
                        // The coordinates are stored globally before the waiting check, so later
                        // requests can use them even when nothing was waiting.
                        AppConfig.getInstance().setLocationRequesting(false);
                        AppConfig.getInstance().latitude = location.getLatitude();
                        AppConfig.getInstance().longitude = location.getLongitude();
                        // Only a send that was waiting for a location is resumed. Shareable pages
                        // resend lastMessage with the location attached; others push a setLocation
                        // event to the web page.
                        if (HomeFragment.isWaitingLocation(HomeFragment.this)) {
                            HomeFragment.setWaitingLocation(HomeFragment.this, false);
                            if (HomeFragment.this.isShareable()) {
                                HomeFragment fragment = HomeFragment.this;
                                fragment.sendWithLocation = true;
                                fragment.search(fragment.lastMessage);
                            } else {
                                HomeFragment fragment = HomeFragment.this;
                                fragment.dispatchWebEvent("setLocation", JsonUtils.toJson(HomeFragment.getLocationObject(fragment)));
                            }
                        }
                    } else {
                        // A null location is handled the same way as an error, except that
                        // locationFailed is not set.
                        HomeFragment.onLocationUnavailable(HomeFragment.this);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Logger2.logTagged("Location", "Location failed: " + errorMessage);
                    HomeFragment fragment = HomeFragment.this;
                    // The flag is set before the shared handler runs, so the handler can tell an
                    // error apart from a null location.
                    fragment.locationFailed = true;
                    HomeFragment.onLocationUnavailable(fragment);
                }
            });
        }
    }

    public void shareScreenshot() {
        // Every condition must hold: an attached activity, an observer, screenshots enabled, and
        // no dialog covering the page.
        if (getActivity() != null && screenshotObserver != null && !isScreenshotDisabled() && !isScreenshotBlocked()) {
            screenshotObserver.triggerFromScreenshot("from_screenshot");
        }
    }

    public boolean hasPromptText() {
        return !TextUtils.isEmpty(promptText);
    }

    public void updateTitleView(String json) {
        try {
            JSONObject messageObj = new JSONObject(json);
            String title = messageObj.optString("title", "");
            // When the title is empty, the name is shown instead.
            String displayTitle = TextUtils.isEmpty(title) ? messageObj.optString("name", "") : title;
            titleTextView.setText(displayTitle);
            // With forum_enabled, the avatar, title and description all open the community page
            // and the title gets a forward icon that follows dark mode. Otherwise the listeners
            // are cleared so a previous agent's handler does not remain.
            if (messageObj.optBoolean("forum_enabled", false)) {
                int forwardResId = R.drawable.icon_title_forward;
                if (DarkModeUtils.isDarkMode(AMApplication.getInstance())) {
                    forwardResId = R.drawable.icon_title_forward_dark;
                }
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, forwardResId, 0);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeFragment.this.openCommunity();
                    }
                };
                titleAvatarView.setOnClickListener(listener);
                titleTextView.setOnClickListener(listener);
                titleDescView.setOnClickListener(listener);
            } else {
                titleAvatarView.setOnClickListener(null);
                titleTextView.setOnClickListener(null);
                titleDescView.setOnClickListener(null);
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            String avatar = messageObj.optString("avatar", "");
            // The default icon is replaced by the avatar view even when the avatar URL is empty;
            // Glide then shows the error drawable.
            titleDefaultIcon.setVisibility(8);
            titleAvatarView.setVisibility(0);
            Glide.with(getContext()).load(avatar).placeholder(R.drawable.icon_title_avatar_default).error(R.drawable.icon_title_avatar_fail_default).apply(RequestOptions.circleCropTransform()).into(titleAvatarView);
            Drawable useImgeditDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_upload_img_edit);
            // Clip mode hides the file entry and uses the crop label; the other mode shows the
            // file entry and the select label with an edit icon.
            if (isClipMode()) {
                selectActionText.setText("裁剪");
                selectPhotoIcon.setImageResource(R.drawable.icon_upload_image_ai);
                selectActionText.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
                fileOperateLayout.hideFileEntry();
                fileOperateLayout.onShow();
                fileOperateLayout.onHide();
            } else {
                selectActionText.setText("圈选");
                selectPhotoIcon.setImageResource(R.drawable.ic_show_photo_select);
                fileOperateLayout.showFileEntry();
                fileOperateLayout.onReset();
                fileOperateLayout.onRelease();
                selectActionText.setCompoundDrawablesWithIntrinsicBounds(useImgeditDrawable, (Drawable) null, (Drawable) null, (Drawable) null);
            }
        } catch (JSONException e) {
            Logger2.logError("HomeFragment  failed to onUpdateTitleView. e:" + e);
        }
        // The bottom layout is refreshed even when the JSON could not be parsed.
        refreshBottomLayout();
    }

    public final void updateSendButtonState() {
        // With attachments, sending is enabled only when sendDisabled is false, nothing is still
        // uploading, and every file has finished uploading. Any other state dims the button to
        // 0.4.
        if (uploadFileManager.getFileCount() > 0) {
            if (sendDisabled) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4F);
            } else if (uploadFileManager.hasUploadingFile()) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4F);
            } else if (uploadFileManager.isAllUploaded()) {
                sendButton.setEnabled(true);
                sendButton.setAlpha(1.0F);
            } else {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.4F);
            }
        } else if (inputEditText.getText() != null && inputEditText.getText().length() >= 1) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(1.0F);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.4F);
            hideSendButtonIfShown();
        }
    }

    public final void switchInputTab() {
        // Input state is reset and panels are closed before the change event is posted, so
        // listeners see the cleared input; the subclass hook runs last.
        resetInputState();
        hideInputPanels();
        EventDispatcher.getDefault().post(new OpenPageEvent("change_input_tab"));
        onInputTabChanged();
    }

    @OnPermissionGranted(1002)
    public void handleRecordAudio() {
        // Starts the call only when the record-audio permission was requested for a voice call.
        if (VoiceCallStatus.INSTANCE.isVoiceCallPermissionRequest(voiceCallStatus)) {
            startVoiceCall(false);
        }
    }

    public String getAssistantId() {
        IntelligentAgent agent = intelligentAgent;
        String id;
        // A missing agent is treated as an empty id.
        if (agent == null) {
            id = "";
        } else {
            id = agent.getAssistant_id();
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The GLM-4 home page falls back to its built-in assistant.
        return TextUtils.equals(pageKey, "index_glm4") ? "65940acff94777010aa6b796" : id;
    }

    public boolean isAgentEnabled() {
        return false;
    }

    public void onAgentDataUpdated(String agentJson) {
        // An empty payload skips parsing but still refreshes the page.
        if (!TextUtils.isEmpty(agentJson)) {
            // The agent must be parsed first: parseHomePagerParams loads the web page, and
            // updateTitleView reads isClipMode, both after the agent is set.
            intelligentAgent = IntelligentAgentDataJsonParser.INSTANCE.parseIntelligentAgentData(agentJson);
            parseHomePagerParams(agentJson);
            updateTitleView(agentJson);
        }
        refreshPage(true, false);
    }

    public void showSendButton() {
        // Grows and fades in from 0 to full over 150 ms with a shared accelerate interpolator;
        // visibility is not changed here.
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(sendButton, "alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(sendButton, "scaleX", new float[]{0.0F, 1.0F});
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(sendButton, "scaleY", new float[]{0.0F, 1.0F});
        alphaIn.setDuration(150L);
        scaleXIn.setDuration(150L);
        scaleYIn.setDuration(150L);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        alphaIn.setInterpolator(interpolator);
        scaleXIn.setInterpolator(interpolator);
        scaleYIn.setInterpolator(interpolator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaIn, scaleXIn, scaleYIn);
        animatorSet.start();
    }
}
