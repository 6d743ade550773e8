/*
 * Keeps the call screen's views in step with one CallStatus value. updateCallStatus stores the
 * status, then runs one of six show*State methods; each sets the visibility of status texts,
 * Lottie layers, particles, buttons and the photo card from that status plus the mic, camera,
 * digital-human and first-frame fields. A photo from cameraLauncher, or a questionUri passed in
 * arguments, is decoded to a bitmap and handled by PhotoUriTask or PhotoBitmapTask. Once a remote
 * URL is known, imgUrl is set and preSendImgTask re-sends it to eventHandler every 500 ms until
 * cancelled. Text for the embedded page goes out through evaluateJs, and the page reaches
 * callNative through the object registered in loadM. Lifecycle order matters: onAttach sets
 * eventHandler and starts loading animations, onCreate creates handler and the launcher and checks
 * call permissions, and onCreateView binds views, sets rootView and replays the stored status.
 */
package com.torrator.qingyan.call.k12;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialog;
import app.dialog.LoadingDialogManager;

import app.agora.CallEventListener;
import app.home.ScreenUtils;
import app.util.ActionSheet;
import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CameraUtil;
import app.util.FileUtil;
import app.util.JsonUtils;
import app.util.MainHandler;
import app.util.MainThreadRunner;
import app.util.ToastUtils;
import app.util.UploadHelper;
import app.util3.PermissionLists;

import blur.RenderScriptBlur;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.torrator.qingyan.CameraIntentFactory;
import com.torrator.qingyan.bean.CaptureQuestionOutputData;
import com.torrator.qingyan.bean.OnceCaptureOutputData;
import com.torrator.qingyan.bean.OneQuestionOutputData;
import com.torrator.qingyan.bean.voicecall.CallStatus;
import com.torrator.qingyan.bean.voicecall.LiveChatData;
import com.torrator.qingyan.bean.voicecall.LiveConfigData;
import com.torrator.qingyan.call.R;
import com.torrator.qingyan.call.View.ParticleView;
import com.torrator.qingyan.call.View.VolumeBarsView;
import com.torrator.qingyan.call.View.XCameraMuteView;
import com.torrator.qingyan.call.View.XPhoneCallBtn;
import com.torrator.qingyan.call.View.XVoiceMuteView;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;

import eightbitlab.com.blurview.BlurView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import pub.devrel.easypermissions.AfterPermissionGranted;
/**
 * Control layer of the K12 call screen. It switches status, animation and photo views per call
 * status and forwards mic, zoom, tap, retry and hangup to eventHandler. It also bridges to the
 * embedded page. The host activity must implement CallEventListener, because onCreateView calls
 * eventHandler.setRemoteVideoContainer without a null check.
 */
public class K12ControlFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "K12ControlFragment";

    /**
     * Registered in onCreate through initCameraLauncher. AndroidX requires result launchers to be
     * registered before the fragment is started, so it cannot be created lazily on the first
     * camera click. Its results go to handleCameraResult.
     */
    public ActivityResultLauncher<Intent> cameraLauncher;
    /**
     * Filled by openCameraWithPermission and read again by captureCamera after the grant, so the
     * grant path depends on openCameraWithPermission having run first.
     */
    public String[] cameraPermissions;
    /**
     * Status in force when the mic button turned the mic off; the next unmute click replays it. It
     * holds 0 until the first mute click, and setMicOn does not write it.
     */
    public int savedCallStatus;
    /**
     * Question photo passed in the arguments under param_question_uri. It is never cleared, so
     * loadPhotoIfAny loads and uploads it again on each entry into the connected state.
     */
    public Uri questionUri = null;

    public AMWebview webView;

    public View rootView;

    public CardView takePhotoCard;
    public ImageView photoBg; // 4o图片
    public ImageView photoDeleteBtn; // 4o图片 删除按钮
    public ImageView photoZoomBtn; // 4o图片放大按钮
    public ConstraintLayout controlContainer;

    public VolumeBarsView volumeBarsView;
    public TextView statusTestText;
    public TextView sceneTipsText;

    public View topAnimationLayout; //动画布局
    public LottieAnimationView mainAnimationView;
    public LottieAnimationView secondaryAnimationView;
    public ParticleView particleView;
    public LottieAnimationView mainLayerAnimationView;
    public CardView digitalHumanCard;
    public ProgressBar progressBar;
    public FrameLayout loadingLayer;

    public View centerStatusLayout;
    public TextView playStatusText;
    public TextView bottomPlayStatusText;
    public View bottomStatusLayout;
    public TextView playStatusSubText;
    public FrameLayout faultLayout;
    public View cameraBottomBg;
    public View viewWebTop;

    public XPhoneCallBtn hangupBtn;
    public XVoiceMuteView muteVoiceBtn;
    public ImageView muteCameraBtn;

    /**
     * Mic state flipped by the mute button and by setMicOn. isMicOn reads it to choose between the
     * muted text and the volume bars.
     */
    public XVoiceMuteView.MicState callBtnState = XVoiceMuteView.MicState.MIC_ON;
    /**
     * Changed only by setCameraOn; the camera button opens the photo capture flow and leaves this
     * field alone. It selects audio or video permissions, texts and layout.
     */
    public XCameraMuteView.CameraMuteState cameraBtnState = XCameraMuteView.CameraMuteState.CAMERA_ON;

    public BlurView blurView;

    public CallEventListener eventHandler;
    /**
     * Written by updateCallStatus even before the views exist, so onCreateView can replay whatever
     * status arrived earlier.
     */
    public CallStatus callStatus = new CallStatus(CallStatus.STATUS_CONNECTING);
    /**
     * Set through setFirstRemoteFrameReady and cleared by showFailedState. While it is false in
     * digital-human mode, the digital human card stays INVISIBLE and showLocalSpeakingState leaves
     * the progress bar as it is.
     */
    public boolean mFirstRemoteVideoFrame = false;
    public LiveChatData liveChatData;
    /**
     * Pinch state for the control container. isPinchingFlag and initialDistance are set when a
     * second finger lands more than 1 px from the first, and cleared when a finger lifts.
     */
    public boolean isPinchingFlag = false;
    public float initialDistance = 0;
    /**
     * Current zoom, kept within 0.5 to 5.0 by the move handler.
     */
    public float scaleFactor = 1.0f;
    /**
     * Last zoom actually sent to eventHandler.onScaleChanged. A new value is sent only when it
     * differs from this one by more than 0.1.
     */
    public float previousScaleFactor = 1.0f;
    /**
     * Zoom at the end of the previous pinch. The next pinch adds to it, so zoom carries over
     * between gestures.
     */
    public float mLastZoom = 1.0f;
    /**
     * Time and position of the first finger down, used on finger up to tell a tap from a drag.
     */
    public long touchDownTime = 0L;
    public float downX, downY;
    public LiveConfigData liveConfigData;
    /**
     * Created in onCreate. Every post or removal of preSendImgTask and of the photo tasks goes
     * through it, and postPreSendImgTask and cancelPreSendImgTask do nothing while it is null.
     */
    public MainHandler handler;
    /**
     * Explanation dialog shown next to a pending system permission request.
     * dismissPermissionDialog closes it and clears the field.
     */
    public PermissionsDescriptionDialogFragment permissionDialog;

    /**
     * True while the photo card is at its large size. layoutPhotoView sets it, the zoom button
     * toggles it after starting each animation, and resetNative does not reset it.
     */
    public boolean nativeExpanded = false;
    /**
     * Last decoded photo; its width and height give the aspect ratio for sizing the card. A null
     * or zero-sized bitmap makes the sizing code treat the photo as square.
     */
    public Bitmap nativeBitmap;
    /**
     * Remote URL of the current photo, which preSendImgTask keeps sending. resetNative stops the
     * sending but leaves the value in place.
     */
    public String imgUrl;

    // 4o图片发送任务：每隔0.5s发送图片
    public Runnable preSendImgTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain without rescheduling when eventHandler is missing or imgUrl is empty
            // at run time.
            if (eventHandler == null) return;
            if (TextUtils.isEmpty(imgUrl)) return;
            eventHandler.onTextMessage("imgUrl", imgUrl);
            // Reposting itself makes the message repeat every 500 ms. It continues until
            // handler.removeRunnable takes it off (resetNative, onDestroy) or a check above
            // returns. Each postPreSendImgTask call starts its own chain.
            handler.postDelayed(preSendImgTask, 500L);
        }
    };

    /**
     * Starts sending imgUrl right away. It is skipped without a handler or eventHandler, or once
     * the fragment is detached, so nothing is queued for a fragment that has left its activity.
     */
    public final void postPreSendImgTask() {
        if (eventHandler == null) return;
        if (handler == null) return;
        if (isDetached()) return;
        handler.post(preSendImgTask);
    }

    private void runJsCall(String event, String param) {
        evaluateJs(event, param);
    }

    public final boolean isCameraOn() {
        return cameraBtnState == XCameraMuteView.CameraMuteState.CAMERA_ON;
    }

    public boolean isMicOn() {
        return callBtnState == XVoiceMuteView.MicState.MIC_ON;
    }

    public boolean jsbReported = false;

    /**
     * Sends one analytics event per run of the same kind of traffic. Consecutive sendContentFrom4o
     * events count once; any other event, or a payload containing the exact text
     * "type":"question", resets the flag. Example: answer, answer, question, otherEvent reports
     * the 1st, 3rd and 4th calls. The match is literal, so JSON with a space after the colon does
     * not reset it, nor does the "new_question" payload from sendNewQuestion.
     */
    public final void reportJsbEvent(String event, String param) {
        if (TextUtils.equals(event, "sendContentFrom4o") && !TextUtils.isEmpty(param)) {
            if (param.contains("\"type\":\"question\"")) {
                jsbReported = false;
            }
        }

        if (!TextUtils.equals(event, "sendContentFrom4o")) {
            jsbReported = false;
        }

        if (!jsbReported) {
            jsbReported = true;
            Analytics.getInstance().trackEvent("pf", "jsb", event, "");
        }
    }

    /**
     * When show is true, shows the camera backdrop and hides the top animation area; when false,
     * does the reverse. Does nothing before rootView is set or while connecting, so the connecting
     * screen keeps its animation area.
     */
    public final void updateVideoViewLayout(boolean show) {
        if (rootView == null) return;


        if (callStatus == null || callStatus.isConnecting()) { //连接下不触发
            return;
        }

        topAnimationLayout.setVisibility(show ? View.GONE : View.VISIBLE);

        cameraBottomBg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs once call permissions are granted, from checkMediaPermissions or capture4oPermissions.
     * It only forwards to eventHandler.onHangupClicked, and logs and returns when no host listener
     * was attached.
     */
    public final void joinRtc() {
        if (eventHandler == null) {
            Logger2.log(TAG, "failed to onJoinRTC, mEventHandler is null.");
            return;
        }

        eventHandler.onHangupClicked();
    }

    /**
     * Handles the capture activity's result in one of two shapes. A data Uri is decoded and then
     * uploaded through PhotoUriTask; otherwise a key_output_data JSON extra is read. Cancelled
     * results, a missing Intent and a detached fragment are ignored.
     */
    private void handleCameraResult(ActivityResult result) {
        if (result == null) {
            return;
        }

        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent data = result.getData();
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                loadPhotoBitmap(uri, activity);
            } else {
                // 拍摄获得的大题，结构构造如下
                Logger2.log(TAG, "take photo uri is null!");
                // The JSON holds pages, each with question images. Only the first question of the
                // first page is used, and its URL becomes imgUrl before the bitmap is loaded, so
                // this path has no upload step.
                String outputData = data.getStringExtra("key_output_data");
                if (TextUtils.isEmpty(outputData)) {
                    Logger2.log(TAG, "key_output_data is empty");
                } else {
                    try {
                        CaptureQuestionOutputData output = JsonUtils.fromJson(outputData, CaptureQuestionOutputData.class);
                        List<OnceCaptureOutputData> pages = output.getPageImgUrls();
                        if (!pages.isEmpty()) {
                            List<OneQuestionOutputData> questions = pages.get(0).getImgUrls();
                            if (!questions.isEmpty()) {
                                imgUrl = questions.get(0).getQuestionUrl();
                            }
                            // If the first page has no questions, imgUrl keeps its earlier value
                            // and that earlier URL is loaded and shown again. An empty page list
                            // skips loading entirely.
                            if (imgUrl != null) {
                                FileUtil.loadBitmapFromUri(activity, Uri.parse(imgUrl), bitmap -> {
                                    // The card is updated by PhotoBitmapTask posted through
                                    // handler, not inside the loader callback.
                                    handler.post(new PhotoBitmapTask(this, bitmap));
                                    return null;
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including null lists in the output, is only logged,
                        // and the card stays as it was.
                        Logger2.log(TAG, "construct ");
                    }
                }
            }
        }
    }

    /**
     * Decodes uri asynchronously and posts PhotoUriTask, which stores the bitmap and passes the
     * uri on to uploadPhotoUri. Used for both camera results and questionUri.
     */
    public final void loadPhotoBitmap(Uri uri, Activity activity) {
        FileUtil.loadBitmapFromUri(activity, uri, bitmap -> {
            handler.post(new PhotoUriTask(this, bitmap, uri));
            return null;
        });
    }

    /**
     * Runs each time the status becomes connected, including replays after an unmute. It shows a
     * toast from liveChatData, logs page entry, restarts the hello animation and loads questionUri
     * again. liveChatData must already be set, because it is read here without a null check.
     */
    public final void showConnectedState() {
        showLiveMessage();
        Analytics.getInstance().trackPageEnter("voicecall", "AIteacher_success");
        playHelloAnimation();
        webView.setVisibility(View.VISIBLE);
        muteVoiceBtn.setVisibility(View.VISIBLE);
        muteCameraBtn.setVisibility(View.VISIBLE);
        cameraBottomBg.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.GONE);
        topAnimationLayout.setVisibility(View.VISIBLE);
        particleView.setVisibility(View.GONE);
        // In digital-human mode the two Lottie rings are left as they were;
        // updateVoiceModeVisibility below shows the digital human card instead once the first
        // frame has arrived.
        if (!liveChatData.isDigitalHuman()) {
            mainAnimationView.setVisibility(View.VISIBLE);
            secondaryAnimationView.setVisibility(View.VISIBLE);
        }
        updateVoiceModeVisibility(true);
        progressBar.setVisibility(View.GONE);
        centerStatusLayout.setVisibility(View.GONE);
        loadPhotoIfAny();
    }

    /**
     * Skipped when no question photo was passed or the fragment has no activity.
     */
    public final void loadPhotoIfAny() {
        if (questionUri == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        loadPhotoBitmap(questionUri, activity);
    }

    /**
     * Connecting layout: hides the call buttons, shows the centered connecting text with a spinner
     * and swaps the main layer to a static loading image. updateVoiceModeVisibility sees the
     * connecting status, so it shows the Lottie layer and hides the digital human card.
     */
    public final void showConnectingState() {
        muteVoiceBtn.setVisibility(View.GONE);
        muteCameraBtn.setVisibility(View.GONE);
        cameraBottomBg.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.GONE);
        centerStatusLayout.setVisibility(View.VISIBLE);
        playStatusText.setVisibility(View.VISIBLE);
        playStatusText.setText("连接中...");
        faultLayout.setVisibility(View.GONE);
        topAnimationLayout.setVisibility(View.VISIBLE);
        particleView.setVisibility(View.GONE);
        mainAnimationView.setVisibility(View.GONE);
        secondaryAnimationView.setVisibility(View.GONE);
        updateVoiceModeVisibility(true);
        mainLayerAnimationView.setImageResource(R.mipmap.ic_rtc_loading);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 显示连接失败状态
     *
     * @param errorCode
     * @param errorMsg
     */
    public final void showFailedState(String errorCode, String errorMsg) {
        // Clearing the first-frame flag makes a later digital-human connection wait for a fresh
        // first frame before its card becomes visible.
        mFirstRemoteVideoFrame = false;
        // Analytics are skipped for ignorable messages, but the failure layout below is shown
        // either way.
        if (!isIgnorableError(errorMsg)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ct", "AIteacher_fail");
            if (!TextUtils.isEmpty(errorCode)) {
                map.put("erdt", errorCode);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                map.put("extra", errorMsg);
            }
            Analytics.getInstance().trackPageView("voicecall", map);
        }
        // Hides the photo card and stops resending imgUrl.
        resetNative();
        webView.setVisibility(View.GONE);
        muteVoiceBtn.setVisibility(View.GONE);
        muteCameraBtn.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.GONE);
        cameraBottomBg.setVisibility(View.GONE);
        centerStatusLayout.setVisibility(View.VISIBLE);
        playStatusText.setVisibility(View.GONE);
        playStatusSubText.setVisibility(View.GONE);
        faultLayout.setVisibility(View.VISIBLE);
        bottomStatusLayout.setVisibility(View.GONE);
        topAnimationLayout.setVisibility(View.VISIBLE);
        particleView.setVisibility(View.GONE);
        mainAnimationView.setVisibility(View.GONE);
        secondaryAnimationView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        updateVoiceModeVisibility(true);
        // Stops a running hello or speak animation before the static failure image replaces it.
        if (mainLayerAnimationView.isAnimating()) {
            mainLayerAnimationView.cancelAnimation();
            mainLayerAnimationView.clearAnimation();
        }
        mainLayerAnimationView.setImageResource(R.mipmap.ic_rtc_failed_big);
    }

    /**
     * Empty messages and the three listed codes count as ignorable. Example: showFailedState with
     * errorMsg "error_1000" still shows faultLayout but sends no AIteacher_fail event, while
     * errorMsg "timeout" sends one with erdt and extra set.
     */
    public final boolean isIgnorableError(String errorMsg) {
        return TextUtils.isEmpty(errorMsg) || TextUtils.equals(errorMsg, "error_1004") || TextUtils.equals(errorMsg, "error_1000") || TextUtils.equals(errorMsg, "error_1001");
    }

    /**
     * Hides the card, drops the bitmap and stops the resend task. imgUrl and nativeExpanded keep
     * their values; the next photo's layoutPhotoView sets nativeExpanded again.
     */
    public final void resetNative() {
        setNativeVisible(false);
        nativeBitmap = null;
        cancelPreSendImgTask();
    }

    /**
     * With no eventHandler nothing is removed. preSendImgTask then ends itself on its next run,
     * because it checks the same field.
     */
    public final void cancelPreSendImgTask() {
        if (eventHandler == null) return;
        if (handler == null) return;
        handler.removeRunnable(preSendImgTask);
    }

    /**
     * Sends a mute analytics event every time the status becomes local silence, tagged video or
     * audio by the camera state. It then shows the muted text in place of the volume bars.
     */
    public final void showMutedState() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ct", "voice_call_mute");
        map.put("ctvl", isCameraOn() ? "video" : "audio");
        Analytics.getInstance().trackClickWithParams("voicecall", map);
        muteVoiceBtn.setVisibility(View.VISIBLE);
        muteCameraBtn.setVisibility(View.VISIBLE);
        cameraBottomBg.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.GONE);
        topAnimationLayout.setVisibility(View.VISIBLE);
        particleView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        updateVoiceModeVisibility(true);
        centerStatusLayout.setVisibility(View.GONE);
        playStatusSubText.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.VISIBLE);
        bottomPlayStatusText.setVisibility(View.VISIBLE);
        bottomPlayStatusText.setText("您已静音");
        volumeBarsView.setVisibility(View.GONE);
        faultLayout.setVisibility(View.GONE);
    }

    /**
     * Shows particles and hides the main ring while the user talks. In digital-human mode the
     * progress bar and small ring change only once the first remote frame has arrived. With the
     * mic off the bottom shows the muted text, with it on the volume bars.
     */
    public final void showLocalSpeakingState() {
        muteVoiceBtn.setVisibility(View.VISIBLE);
        muteCameraBtn.setVisibility(View.VISIBLE);
        cameraBottomBg.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.GONE);
        topAnimationLayout.setVisibility(View.VISIBLE);
        particleView.setVisibility(View.VISIBLE);
        mainAnimationView.setVisibility(View.GONE);
        if (!liveChatData.isDigitalHuman() || mFirstRemoteVideoFrame) {
            progressBar.setVisibility(View.GONE);
            secondaryAnimationView.setVisibility(View.VISIBLE);
        }
        updateVoiceModeVisibility(true);
        if (!isMicOn()) {
            bottomStatusLayout.setVisibility(View.VISIBLE);
            bottomPlayStatusText.setVisibility(View.VISIBLE);
            bottomPlayStatusText.setText("您已静音");
            volumeBarsView.setVisibility(View.GONE);
        } else {
            bottomPlayStatusText.setVisibility(View.GONE);
            bottomStatusLayout.setVisibility(View.VISIBLE);
            volumeBarsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows both rings while the remote side speaks. The bottom area shows the volume bars, or the
     * muted state when the mic is off.
     */
    public final void showRemoteSpeakingState() {
        muteVoiceBtn.setVisibility(View.VISIBLE);
        muteCameraBtn.setVisibility(View.VISIBLE);
        cameraBottomBg.setVisibility(View.GONE);
        bottomStatusLayout.setVisibility(View.GONE);
        topAnimationLayout.setVisibility(View.VISIBLE);
        particleView.setVisibility(View.GONE);
        mainAnimationView.setVisibility(View.VISIBLE);
        secondaryAnimationView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        updateVoiceModeVisibility(true);
        if (!isMicOn()) {
            centerStatusLayout.setVisibility(View.GONE);
            bottomStatusLayout.setVisibility(View.VISIBLE);
            bottomPlayStatusText.setText("您已静音");
            volumeBarsView.setVisibility(View.GONE);
        } else {
            centerStatusLayout.setVisibility(View.GONE);
            playStatusSubText.setVisibility(View.GONE);
            faultLayout.setVisibility(View.GONE);
            bottomStatusLayout.setVisibility(View.VISIBLE);
            volumeBarsView.setVisibility(View.VISIBLE);
        }
    }

    // 请求相机权限，已授权则直接打开相机
    public final void openCameraWithPermission() {
        // If already granted, opens the capture screen at once. Otherwise it shows an explanation
        // dialog and sends request 1002; a grant runs captureCamera, a denial shows the camera
        // dialog in onPermissionsDenied.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        cameraPermissions = new String[]{"android.permission.CAMERA"};
        if (EasyPermissions.hasPermissions(activity, cameraPermissions)) {
            realOpenCustomCamera();
        } else {
            permissionDialog = PermissionsDescriptionDialogFragment.showInParent(K12ControlFragment.this, getString(R.string.request_camera_permission_title), "请授权相机权限，以便使用AI教师功能", "tag_camera_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(K12ControlFragment.this, 1002, cameraPermissions)
                    .setRationale("请在设置中开启相机权限，以便使用AI教师功能")
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build());
        }
    }

    /**
     * Converts with the display density and truncates. Example: at density 3.0, 48 dp gives 144
     * px; at 2.625, 88 dp gives 231 px.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Picks titles, texts and the permission list from the camera state. With everything granted
     * it calls joinRtc at once. Otherwise it shows an explanation dialog and sends request 1004,
     * answered by capture4oPermissions on grant or by the closing dialog in onPermissionsDenied.
     * Returns early when ActivityChecker reports the activity released.
     */
    public final void checkMediaPermissions() {
        boolean activityFinished = ActivityChecker.isReleased(getActivity());
        if (activityFinished) {
            return;
        }
        String permissionTitle = getString(R.string.request_audio_mode_permissions_title);
        if (isCameraOn()) {
            permissionTitle = getString(R.string.request_video_mode_permissions_title);
        }

        String permissionDescMsg = getString(R.string.request_audio_mode_permissions_msg);
        if (isCameraOn()) {
            permissionDescMsg = getString(R.string.request_video_mode_permissions_msg);
        }

        String permissionGrantGuide = getString(R.string.request_audio_mode_permissions_denied_guide_to_grant);
        if (isCameraOn()) {
            permissionGrantGuide = getString(R.string.request_video_mode_permissions_denied_guide_to_grant);
        }
        String[] permissions = PermissionLists.getPermissions(isCameraOn());
        boolean hasPermissions = EasyPermissions.hasPermissions(getActivity(), permissions);
        if (hasPermissions) {
            Logger2.log("4o_permission", "checkPermissions called， hasPermissions：true, permissions:" + permissions);
            // 使用已有权限执行操作
            joinRtc();
        } else {
            String[] permissionsTmp = PermissionLists.getPermissions(isCameraOn());
            Logger2.log("4o_permission", "checkPermissions called. requestPermissions:" + permissionsTmp);
            // 请求缺少的权限
            permissionDialog = PermissionsDescriptionDialogFragment.showInParent(K12ControlFragment.this, permissionTitle, permissionDescMsg, "tag_4o_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1004, permissionsTmp)
                    .setRationale(permissionGrantGuide)
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build());
            Analytics.getInstance().trackPageEnter("yuyin", "voice_4o_guide");
        }
    }

    /**
     * Returns the distance between the pointer that triggered the event and the other one, or 0
     * unless exactly two pointers are down; callers treat 1 px or less as no pinch. Example:
     * pointers at (100, 200) and (400, 600) give sqrt(300² + 400²) = 500.
     */
    public final float measurePinchDistance(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return 0.0f;
        }

        int otherIndex = event.getActionIndex() == 0 ? 1 : 0;

        float x1 = event.getX(event.getActionIndex());
        float y1 = event.getY(event.getActionIndex());
        float x2 = event.getX(otherIndex);
        float y2 = event.getY(otherIndex);
        float distance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        Logger2.debug(TAG, "x1: " + x1 + ", y1: " + y1 + ", x2: " + x2 + ", y2: " + y2 + ", cc: " + distance);
        return distance;
    }

    /**
     * Registered to the page as ChatglmOpenJSBridge in loadM. WebView calls JavascriptInterface
     * methods on its own background thread, not the UI thread, so view work added here must be
     * posted. It logs, sends analytics, and returns on an empty event or a missing activity.
     */
    @JavascriptInterface //必须添加这个注解, 否则无法调用
    public void callNative(String event, String param) {
        Logger2.debug(TAG, "callNative called, event:" + event + ", param:" + param);
        Analytics.getInstance().trackEvent("pf", "jsb", event, "4o");
        if (!TextUtils.isEmpty(param)) {
            Logger2.info("K12ControlFragmentjsCallNative param: " + param);
        }
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Context context = getActivity();
        if (context == null) {
            Logger2.warn("K12ControlFragment failed to handle callNative:" + event + ", because context is null.");
            return;
        }
    }

    public static void onJsResult(String ret) {
    }

    /**
     * Runs ChatglmOpenNativeBridge.calljs(event, param) in the page, after recording analytics
     * through reportJsbEvent. Empty events are dropped. It calls the WebView directly, so it has
     * to run on the UI thread; callers on other threads go through postJsCall.
     */
    public final void evaluateJs(String event, String param) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Logger2.info("K12ControlFragment" + event + ": " + param);
        reportJsbEvent(event, param);
        String newParam = param;
        try {
            // param is percent-encoded, and URLEncoder's + for spaces becomes %20, so a standard
            // URI decoder gives the spaces back. Example: {"type":"new_question"} becomes
            // %7B%22type%22%3A%22new_question%22%7D, which has no quotes left to end the
            // JavaScript string.
            newParam = URLEncoder.encode(newParam, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.warn("K12ControlFragment failed to evaluateJavascript, because occur e:" + e);
        }

        String url = "javascript:ChatglmOpenNativeBridge.calljs('" + event + "', '" + newParam + "')";
        Logger2.info("K12ControlFragment" + event + "callJs: " + url);
        webView.getWebView().evaluateJavascript(url, result -> onJsResult(result));
    }

    // 在主线程调用JS
    public void postJsCall(String event, String param) {
        // Defers the call to runJsCall through MainThreadRunner, so callers on other threads, such
        // as the JavaScript bridge thread, can use it.
        new MainThreadRunner(() -> {
            runJsCall(event, param);
        }).post();
    }

    /**
     * Every message uses the sendContentFrom4o event, so reportJsbEvent counts a run of them once.
     */
    public void sendContentToJs(String content) {
        Logger2.debug(TAG, content);
        postJsCall("sendContentFrom4o", content);
    }

    /**
     * Tells the host that a photo is ready. PhotoBitmapTask sends it before showing the card, and
     * uploadPhotoUri before uploading.
     */
    public final void reportPhotoFinish() {
        if (eventHandler != null) {
            eventHandler.onTextMessage("photo", "finish");
        }
    }

    /**
     * Sends {"type":"new_question"} to the page; the faultLayout retry uses it after
     * eventHandler.onRetryRequested.
     */
    public final void sendNewQuestion() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "new_question");
            sendContentToJs(json.toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "sendMsgWhenRetry error", e);
        }
    }

    /**
     * Animates the photo card between the 88 dp square and the large fitted size over 300 ms. The
     * large size fits the bitmap: wide photos take the screen width minus 48 dp, tall ones 40% of
     * the screen height. Example: a 1080×2400 screen at density 3 and a 4000×3000 photo give ratio
     * 1.33 and a 936×702 card.
     */
    public final void animatePhotoLayout(final View target, boolean aniBig) {
        if (aniBig) {
            photoZoomBtn.setImageResource(R.drawable.icon_4o_take_photo_zoom_out);
        } else {
            photoZoomBtn.setImageResource(R.drawable.icon_4o_take_photo_zoom_in);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs an attached activity, as getActivity is used without a null check.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int bitmapWidth = nativeBitmap != null ? nativeBitmap.getWidth() : 0;
        int bitmapHeight = nativeBitmap != null ? nativeBitmap.getHeight() : 0;
        float bitmapRatio = bitmapHeight > 0 && bitmapWidth > 0 ? (float) bitmapWidth / (float) bitmapHeight : 1f;
        int targetBigWidth, targetBigHeight;
        // Example on that screen: a 3000×600 strip (ratio 5) is 936×187, below the 240 px minimum,
        // so the buttons go to the sides. A 600×3000 photo is 192×960, narrower than 240 px, so
        // they go top and bottom.
        if (bitmapRatio >= 1) {
            targetBigWidth = screenWidth - dpToPx(48);
            targetBigHeight = (int) (targetBigWidth / bitmapRatio);
        } else {
            targetBigHeight = (int) (screenHeight * 0.4); // 高度为屏幕高度的40%
            targetBigWidth = (int) (targetBigHeight * bitmapRatio);
        }
        int targetSmallWidth = dpToPx(88);
        int targetSmallHeight = dpToPx(88);
        int vertMinHeight = dpToPx(80);
        int btnSize = dpToPx(28); // 按钮大小
        int tipSize = dpToPx(20); // 删除按钮大小
        int btnMargin = dpToPx(8); // 按钮外边距

        // Both sizes come from fixed targets, not from the card's current size, so the animation
        // starts at the opposite mode's nominal size.
        int startWidth = aniBig ? targetSmallWidth : targetBigWidth;
        int startHeight = aniBig ? targetSmallHeight : targetBigHeight;

        int endWidth = aniBig ? targetBigWidth : targetSmallWidth;
        int endHeight = aniBig ? targetBigHeight : targetSmallHeight;

        // Button positions are set before the animation, so they jump to their final place while
        // the card resizes. Shrinking always uses the corner layout.
        if (aniBig) { // 到大图，要适应宽高
            if (bitmapRatio >= 1) {
                if (targetBigHeight < vertMinHeight) { // 纵向尺寸过小，放到右侧，避免相互重叠
                    // 按钮放到右侧
                    FrameLayout.LayoutParams zoomBtnParams = new FrameLayout.LayoutParams(btnSize, btnSize);
                    zoomBtnParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    zoomBtnParams.setMargins(0, 0, btnMargin, 0);
                    photoZoomBtn.setLayoutParams(zoomBtnParams);
                    // 删除按钮放到左侧
                    FrameLayout.LayoutParams deleteBtnParams = new FrameLayout.LayoutParams(tipSize, tipSize);
                    deleteBtnParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    deleteBtnParams.setMargins(btnMargin, 0, 0, 0);
                    photoDeleteBtn.setLayoutParams(deleteBtnParams);
                } else {
                    layoutPhotoThumbnails();
                }
            } else {
                if (targetBigWidth < vertMinHeight) { // 横向尺寸过小，上下摆放
                    // 按钮放到下方
                    FrameLayout.LayoutParams zoomBtnParams = new FrameLayout.LayoutParams(btnSize, btnSize);
                    zoomBtnParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    zoomBtnParams.setMargins(0, 0, 0, btnMargin);
                    photoZoomBtn.setLayoutParams(zoomBtnParams);
                    // 删除按钮放到上方
                    FrameLayout.LayoutParams deleteBtnParams = new FrameLayout.LayoutParams(tipSize, tipSize);
                    deleteBtnParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    deleteBtnParams.setMargins(0, btnMargin, 0, 0);
                    photoDeleteBtn.setLayoutParams(deleteBtnParams);
                } else {
                    layoutPhotoThumbnails();
                }
            }
        } else { // 缩回小图，必须采用小图设定
            layoutPhotoThumbnails();
        }

        // Width and height animate as two animators started together; each frame rewrites one
        // dimension through setLayoutParams.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);

        widthAnimator.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.width = val;
            target.setLayoutParams(layoutParams);
        });

        heightAnimator.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.height = val;
            target.setLayoutParams(layoutParams);
        });

        widthAnimator.setDuration(300);
        heightAnimator.setDuration(300);
        widthAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(widthAnimator, heightAnimator);
        animatorSet.start();
    }

    /**
     * Shows or hides the photo card and viewWebTop together.
     */
    public final void setNativeVisible(boolean visible) {
        if (visible) {
            takePhotoCard.setVisibility(View.VISIBLE);
            viewWebTop.setVisibility(View.VISIBLE);
        } else {
            takePhotoCard.setVisibility(View.GONE);
            viewWebTop.setVisibility(View.GONE);
        }
    }

    // 小图模式
    public final void layoutPhotoThumbnails() {
        // Corner layout, used for small cards and for large cards that are tall and wide enough:
        // zoom button bottom-end, delete button top-start, 8 dp margins.
        int btnSize = dpToPx(28); // 按钮大小
        int tipSize = dpToPx(20); // 删除按钮大小
        FrameLayout.LayoutParams zoomBtnParams = new FrameLayout.LayoutParams(btnSize, btnSize);
        zoomBtnParams.gravity = Gravity.BOTTOM | Gravity.END;
        zoomBtnParams.setMargins(0, 0, dpToPx(8), dpToPx(8));
        photoZoomBtn.setLayoutParams(zoomBtnParams);
        // 删除按钮放到左上方
        FrameLayout.LayoutParams deleteBtnParams = new FrameLayout.LayoutParams(tipSize, tipSize);
        deleteBtnParams.gravity = Gravity.TOP | Gravity.START;
        deleteBtnParams.setMargins(dpToPx(8), dpToPx(8), 0, 0);
        photoDeleteBtn.setLayoutParams(deleteBtnParams);
    }

    /**
     * Shows the card directly at its large size without animation and marks it expanded. Returns
     * without changes when detached. Its sizing and button rules mirror animatePhotoLayout's large
     * case, so a change to one belongs in the other.
     */
    public final void layoutPhotoView(final View target) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        int targetBigWidth;
        int targetBigHeight;
        target.setVisibility(View.VISIBLE);
        viewWebTop.setVisibility(View.VISIBLE);

        photoZoomBtn.setImageResource(R.drawable.icon_4o_take_photo_zoom_out);
        // 计算拍照图自适应宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int bitmapWidth = nativeBitmap != null ? nativeBitmap.getWidth() : 0;
        int bitmapHeight = nativeBitmap != null ? nativeBitmap.getHeight() : 0;
        float bitmapRatio = bitmapHeight > 0 && bitmapWidth > 0 ? (float) bitmapWidth / (float) bitmapHeight : 1f;
        int vertMinHeight = dpToPx(80);
        int btnSize = dpToPx(28); // 按钮大小
        int tipSize = dpToPx(20); // 删除按钮大小

        if (bitmapRatio >= 1) {
            targetBigWidth = screenWidth - dpToPx(48);
            targetBigHeight = (int) (targetBigWidth / bitmapRatio);
            if (targetBigHeight < vertMinHeight) { // 纵向尺寸过小，放到右侧，避免相互重叠
                // 按钮放到右侧
                FrameLayout.LayoutParams zoomBtnParams = new FrameLayout.LayoutParams(btnSize, btnSize);
                zoomBtnParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                zoomBtnParams.setMargins(0, 0, dpToPx(8), 0);
                photoZoomBtn.setLayoutParams(zoomBtnParams);
                // 删除按钮放到左侧
                FrameLayout.LayoutParams deleteBtnParams = new FrameLayout.LayoutParams(tipSize, tipSize);
                deleteBtnParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                deleteBtnParams.setMargins(dpToPx(8), 0, 0, 0);
                photoDeleteBtn.setLayoutParams(deleteBtnParams);
            } else {
                layoutPhotoThumbnails();
            }
        } else {
            targetBigHeight = (int) (screenHeight * 0.4); // 高度为屏幕高度的40%
            targetBigWidth = (int) (targetBigHeight * bitmapRatio);
            if (targetBigWidth < vertMinHeight) { // 横向尺寸过小，上下摆放
                // 按钮放到下方
                FrameLayout.LayoutParams zoomBtnParams = new FrameLayout.LayoutParams(btnSize, btnSize);
                zoomBtnParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                zoomBtnParams.setMargins(0, 0, 0, dpToPx(8));
                photoZoomBtn.setLayoutParams(zoomBtnParams);
                // 删除按钮放到上方
                FrameLayout.LayoutParams deleteBtnParams = new FrameLayout.LayoutParams(tipSize, tipSize);
                deleteBtnParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                deleteBtnParams.setMargins(0, dpToPx(8), 0, 0);
                photoDeleteBtn.setLayoutParams(deleteBtnParams);
            } else {
                layoutPhotoThumbnails();
            }
        }

        // 设置目标宽高
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // The card's existing LayoutParams are reused, so only width and height change; margins
        // and gravity stay as the layout file set them.
        layoutParams.height = targetBigHeight;
        layoutParams.width = targetBigWidth;

        target.setLayoutParams(layoutParams);

        nativeExpanded = true;
    }

    // region RTC回调
    public void updateCallStatus(int callStatus, String errorCode, String errorMsg) {
        // Stores the status first so it survives until the views exist; without rootView it stops
        // here, and onCreateView replays it. Branches are checked in order and the first match
        // wins. A code matching none leaves the layout alone and puts the default connecting label
        // on the debug text.
        this.callStatus.setCallStatus(callStatus);
        Logger2.warn("XRtcEngineImpl control fragment setCallStatus called, callStatus: " + callStatus + ", mRootView:" + rootView);
        if (rootView == null) {
            return;
        }

        // Each show*State below sets topAnimationLayout visible and cameraBottomBg gone again, so
        // for these six statuses the state method decides their final visibility.
        updateVideoViewLayout(isCameraOn());
        String status = "连接中";
        if (this.callStatus.isConnecting()) {
            showConnectingState();
        } else if (this.callStatus.isConnected()) {
            showConnectedState();
            status = "连接成功，象主动说话";
        } else if (this.callStatus.isLocalSpeaking()) {
            showLocalSpeakingState();
            status = "监听说话中";
        } else if (this.callStatus.isLocalSilence()) {
            showMutedState();
            status = "用户已静音";
        } else if (this.callStatus.isRemoteSpeaking()) {
            showRemoteSpeakingState();
            status = "象回答中";
        } else if (this.callStatus.isFailed()) {
            showFailedState(errorCode, errorMsg);
            status = "发生异常";
        }

        // The status label is a debug aid, shown only when AppConfig enables it.
        boolean showTest = AppConfig.getInstance().shouldShowStatusTest(AppContext.getInstance().getContext());
        statusTestText.setVisibility(showTest ? View.VISIBLE : View.GONE);
        statusTestText.setText(status);
    }

    /**
     * Updates the camera flag and the backdrop layout. The status views are not redrawn until the
     * next updateCallStatus.
     */
    public void setCameraOn(boolean on) {
        cameraBtnState = on ? XCameraMuteView.CameraMuteState.CAMERA_ON : XCameraMuteView.CameraMuteState.CAMERA_OFF;
        updateVideoViewLayout(on);
    }

    public final void updateVoiceModeVisibility(boolean show) {
        // Once a digital-human call is past connecting and has not failed, the Lottie main layer
        // is hidden and the video card takes its place. The card is INVISIBLE, keeping its space,
        // until the first remote frame, then VISIBLE or GONE by show. In every other case the
        // Lottie layer follows show and the card is GONE.
        if (liveChatData != null && liveChatData.isDigitalHuman() && !callStatus.isFailed() && !callStatus.isConnecting()) {
            Logger2.log("XAgoraRtcEngineImpl", "setVoiceModeMainViewVisibility STATUS_CONNECTED_SUCC, show:" + show + ", mCallStatus:" + callStatus.getCallStatus());
            mainLayerAnimationView.setVisibility(View.GONE);
            // 数字人首帧未到时占位但不显示
            if (!mFirstRemoteVideoFrame) {
                digitalHumanCard.setVisibility(View.INVISIBLE);
                return;
            }
            digitalHumanCard.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            mainLayerAnimationView.setVisibility(show ? View.VISIBLE : View.GONE);
            digitalHumanCard.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only the flag and the button. Unlike the button click, it does not notify
     * eventHandler, change the call status or write savedCallStatus.
     */
    public void setMicOn(boolean on) {
        callBtnState = on ? XVoiceMuteView.MicState.MIC_ON : XVoiceMuteView.MicState.MIC_OFF;
        if (muteVoiceBtn != null) {
            muteVoiceBtn.setState(callBtnState);
        }
    }

    public void setSpeakerOn(boolean on) {
    }

    // 0-100的音量转换为0.5到1.5的播放速度
    public final float toSpeedScale(float score) {
        // Example: 50 gives 1.0; 130 is clipped to 100 and gives 1.5; -5 is clipped to 0 and gives
        // 0.5.
        float clip = Math.max(0, Math.min(score, 100));
        return 0.5f + (1.5f - 0.5f) * (clip / 100.0f);
    }

    /**
     * 更新声音强度
     *
     * @param uid   用户ID
     * @param score 声音强度
     */
    public void updateVoiceLevel(String uid, int score) {
        // uid "0" drives the bottom volume bars and, with the camera off, the particles. Any other
        // uid only changes the main ring's speed while it is playing.
        if (TextUtils.isEmpty(uid)) return;
        if (uid.equals("0")) {
            if (volumeBarsView != null) {
                volumeBarsView.setVolume(score);
            }
            if (particleView != null && !isCameraOn()) {
                // tanh saturates quickly. Score 0 emits nothing. Score 5 gives rate ≈ 0.78,
                // maxCount 116 and emitParticles(3, 116). Scores from 14 upward give maxCount 149
                // and emitParticles(4, 149).
                double rate = Math.tanh(score / 230.0 * 48.0);
                int maxCount = (int) (150.0 * rate);

                particleView.emitParticles(maxCount / 30, maxCount);
            }
        } else {
            if (mainAnimationView == null) return;
            if (mainAnimationView.isAnimating()) {
                float scale = toSpeedScale(score);
                mainAnimationView.setSpeed(scale);
            }
        }
    }
    // endregion

    public void refreshCameraVisibility() {
        // Reapplies the backdrop layout from the stored camera flag.
        updateVideoViewLayout(cameraBtnState == XCameraMuteView.CameraMuteState.CAMERA_ON);
    }

    /**
     * Shows liveChatData's show_message as a toast on every entry into the connected state. No
     * toast appears when the data or the message is missing.
     */
    public final void showLiveMessage() {
        if (liveChatData == null) {
            return;
        }
        String showMessage = liveChatData.getShow_message();
        if (TextUtils.isEmpty(showMessage)) {
            return;
        }
        ToastUtils.showToastAsync(showMessage);
    }

    /**
     * Only stores the flag. Views change at the next updateCallStatus, which reads it through
     * updateVoiceModeVisibility and showLocalSpeakingState.
     */
    public void setFirstRemoteFrameReady(boolean firstRemoteVideoFrame) {
        Logger2.log("XAgoraRtcEngineImpl", "setFirstRemoteVideoFrame STATUS_CONNECTED_SUCC");
        this.mFirstRemoteVideoFrame = firstRemoteVideoFrame;
    }

    /**
     * One-shot listener on the main layer. When the hello animation ends, it removes itself and
     * loops the speak animation, using the preloaded speakComposition if ready and loading the
     * asset otherwise.
     */
    private void setHelloAnimListener() {
        mainLayerAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mainLayerAnimationView.removeAnimatorListener(this);
                if (speakComposition == null) {
                    // 说话动画未预加载完成，直接加载播放
                    playSpeakAnimation();
                } else {
                    mainLayerAnimationView.setComposition(speakComposition);
                    mainLayerAnimationView.loop(true);
                    mainLayerAnimationView.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    /**
     * 播放打招呼动画
     */
    public final void playHelloAnimation() {
        // Starts the looping ring and ball from compositions loaded in onAttach. In digital-human
        // mode it stops there and leaves the main layer to the video card. Otherwise the hello
        // animation plays once, and its listener switches to the speak loop.
        mainAnimationView.clearAnimation();
        mainAnimationView.setComposition(circleComposition);
        mainAnimationView.loop(true);
        mainAnimationView.playAnimation();
        playBallAnimation();
        if (liveChatData != null && liveChatData.isDigitalHuman()) {
            return;
        }
        mainLayerAnimationView.clearAnimation();
        mainLayerAnimationView.setImageAssetsFolder("images/");
        mainLayerAnimationView.setAnimation("zp_chat_4o_hello.json");
        // Zero repeats makes the hello play once, so onAnimationEnd fires and hands over to the
        // speak loop.
        mainLayerAnimationView.setRepeatCount(0);
        setHelloAnimListener();
        mainLayerAnimationView.playAnimation();
    }

    /**
     * 播放小球动画
     */

    public final void playBallAnimation() {
        // Loops the ball at 0.7× speed.
        secondaryAnimationView.setComposition(ballComposition);
        secondaryAnimationView.setSpeed(0.7f);
        secondaryAnimationView.loop(true);
        secondaryAnimationView.playAnimation();
    }

    /**
     * 播放正常说话动画
     */
    public final void playSpeakAnimation() {
        // Loads the speak animation from assets and loops it; used when speakComposition has not
        // arrived by the end of the hello animation.
        mainLayerAnimationView.clearAnimation();
        mainLayerAnimationView.setImageAssetsFolder("images/");
        mainLayerAnimationView.setAnimation("zp_chat_4o_speak.json");
        mainLayerAnimationView.loop(true);
        mainLayerAnimationView.playAnimation();
    }

    /**
     * EasyPermissions calls this after request 1004 ends with all permissions granted. It closes
     * the explanation dialog and continues with joinRtc.
     */
    @AfterPermissionGranted(1004)
    public void capture4oPermissions() {
        Logger2.log("4o_permission", "capture4oPermissions called");
        dismissPermissionDialog();
        joinRtc();
    }

    /**
     * Runs after request 1002 is granted. It checks cameraPermissions again before opening the
     * capture screen.
     */
    @AfterPermissionGranted(1002)
    public void captureCamera() {
        dismissPermissionDialog();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (EasyPermissions.hasPermissions(activity, cameraPermissions)) {
            realOpenCustomCamera();
        }
    }

    /**
     * Shows a toast and stops when the device has no camera. Otherwise it launches the capture
     * activity through cameraLauncher, and the result comes back in handleCameraResult. Nothing
     * happens without a context.
     */
    public final void realOpenCustomCamera() {
        Context context = getContext();
        if (!CameraUtil.isCameraAvailable()) {
            ToastUtils.showToastAsync("该设备无摄像头，不能调起相机");
            return;
        }
        if (context!= null) {
            Intent intent = CameraIntentFactory.INSTANCE.buildOneQuestionIntent(context, "YOUR_CAMERA_APP_ID", "homework", "", "", "", "");
            cameraLauncher.launch(intent);
        }
    }

    /**
     * Shows the card and starts resending once a remote URL exists. A uri starting with http, so
     * https too, is used as that URL directly; any other uri is first uploaded behind a loading
     * dialog. The card is shown only when a bitmap was decoded.
     */
    public final void uploadPhotoUri(Uri uri) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Reports the photo before any upload starts, so the host hears of it even if the upload
        // later fails.
        reportPhotoFinish();
        String uriString = uri.toString();
        // 已是网络地址，无需上传
        if (uriString.startsWith("http")) {
            if (nativeBitmap != null) {
                setNativeVisible(true);
                photoBg.setImageBitmap(nativeBitmap);
                layoutPhotoView(takePhotoCard);
            }
            LoadingDialogManager.getInstance().dismiss();
            Logger2.debug(TAG, " uploadPhotoImage onSuccess called, url:" + uriString);
            if (TextUtils.isEmpty(uriString)) {
                return;
            }
            imgUrl = uriString;
            postPreSendImgTask();
            return;
        }
        LoadingDialogManager.getInstance().show(activity.getFragmentManager(), "图片上传中...");
        // On failure, the server message is shown as a toast when present, otherwise a fixed
        // prompt. imgUrl and the card are left as they were.
        UploadHelper.uploadFromUri(activity, uri, new UploadHelper.UploadCallback() {
            @Override
            public void onFailure(String message, int code) {
                LoadingDialogManager.getInstance().dismiss();
                Logger2.log(TAG, " failed to uploadPhotoImage, e:" + message);
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToastAsync(message);
                } else {
                    ToastUtils.showToast(AppContext.getInstance().getContext(), "请重新上传图片");
                }
            }

            @Override
            public void onSuccess(String url, long size) {
                if (nativeBitmap != null) {
                    setNativeVisible(true);
                    photoBg.setImageBitmap(nativeBitmap);
                    layoutPhotoView(takePhotoCard);
                }
                LoadingDialogManager.getInstance().dismiss();
                Logger2.debug(TAG, " uploadPhotoImage onSuccess called, url:" + url);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Only a non-empty URL replaces imgUrl and starts the resend task.
                imgUrl = url;
                postPreSendImgTask();
            }
        }, "YOUR_UPLOAD_APP_ID");
    }

    /**
     * Order matters: eventHandler must already be set by onAttach (used for setRemoteVideoContainer), and
     * rootView is assigned only after the views used by updateVideoViewLayout are found.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_control_k12, container, false);
        sceneTipsText = view.findViewById(R.id.tv_scene_tips);
        int[] colors = {0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};
        bottomStatusLayout = view.findViewById(R.id.layout_bottom_status);
        volumeBarsView = view.findViewById(R.id.iv_bottom_volume_view);
        volumeBarsView.configure(4, colors, 6, 6, 32, 6);
        bottomPlayStatusText = view.findViewById(R.id.tv_bottom_play_status);
        topAnimationLayout = view.findViewById(R.id.layout_top_animation);
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int screenWidth = display.widthPixels;
        // The animation area sits a tenth of the status-bar height below the top and is made
        // square, as tall as the screen is wide. Example: a screen 1080 px wide with an 80 px
        // status bar gives an 8 px margin and a 1080 px height.
        int navigationBarHeight = (int) (ScreenUtils.getStatusBarHeight(getActivity()) * 0.1);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topAnimationLayout.getLayoutParams();
        layoutParams.topMargin = navigationBarHeight;
        layoutParams.height = screenWidth;
        topAnimationLayout.setLayoutParams(layoutParams);
        mainLayerAnimationView = view.findViewById(R.id.iv_main_layer3);
        mainLayerAnimationView.setImageAssetsFolder("images/");
        digitalHumanCard = view.findViewById(R.id.cardview_digital_human);
        loadingLayer = view.findViewById(R.id.iv_main_layer4);
        // This frame shows the loading image as its background and is the container handed to
        // eventHandler for remote video.
        loadingLayer.setBackgroundResource(R.mipmap.ic_rtc_loading);
        // 绑定loading view
        eventHandler.setRemoteVideoContainer(loadingLayer);
        centerStatusLayout = view.findViewById(R.id.layout_center_status);
        playStatusText = view.findViewById(R.id.tv_play_status);
        // Uses the same view id as bottomPlayStatusText, so both fields point at one TextView;
        // hiding playStatusSubText also hides the bottom status text.
        playStatusSubText = view.findViewById(R.id.tv_bottom_play_status);
        faultLayout = view.findViewById(R.id.layout_fault);
        faultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ct", "voice_call_retry");
                map.put("ctvl", "audio");
                Analytics.getInstance().trackClickWithParams("voicecall", map);

                // Analytics are sent even without a listener. With one, the retry also tells the
                // page to start a new question and hides the photo card, while nativeBitmap,
                // imgUrl and any running resend task are left as they are.
                if (eventHandler == null) return;
                eventHandler.onRetryRequested();
                sendNewQuestion();
                setNativeVisible(false);
            }
        });
        statusTestText = view.findViewById(R.id.tv_status_test);
        muteVoiceBtn = view.findViewById(R.id.mute_voice_btn);
        muteCameraBtn = view.findViewById(R.id.mute_camera_btn);
        hangupBtn = view.findViewById(R.id.hangup_btn);
        particleView = view.findViewById(R.id.particle_view_main_layer);
        mainAnimationView = view.findViewById(R.id.iv_main_layer_2);
        mainAnimationView.setImageAssetsFolder("images/");
        secondaryAnimationView = view.findViewById(R.id.iv_main_layer_2_2);
        secondaryAnimationView.setImageAssetsFolder("images/");
        progressBar = view.findViewById(R.id.rtc_progress_bar);
        muteVoiceBtn.setState(callBtnState);
        muteVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBtnState == XVoiceMuteView.MicState.MIC_ON) {
                    Analytics.getInstance().trackClick("voicecall", "AIteacher_mic_off");
                    callBtnState = XVoiceMuteView.MicState.MIC_OFF;
                } else {
                    Analytics.getInstance().trackClick("voicecall", "AIteacher_mic_on");
                    callBtnState = XVoiceMuteView.MicState.MIC_ON;
                }
                muteVoiceBtn.setState(callBtnState);
                if (eventHandler != null) {
                    eventHandler.onMuteVoiceChanged(callBtnState == XVoiceMuteView.MicState.MIC_ON);
                }
                // Muting saves the current status and switches to local silence; unmuting replays
                // the saved one. Example: during remote speaking, mute shows the muted state, and
                // unmute calls updateCallStatus with remote speaking again. Replaying connected
                // runs showConnectedState again in full, including its toast and photo load.
                if (callBtnState == XVoiceMuteView.MicState.MIC_OFF) {
                    savedCallStatus = callStatus.getCallStatus();
                    updateCallStatus(CallStatus.STATUS_LOCAL_SILENCE, "", "");
                } else {
                    updateCallStatus(savedCallStatus, "", "");
                }
            }
        });

        // Opens the photo capture flow behind the camera permission; cameraBtnState is not changed
        // here.
        muteCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("voicecall", "AIteacher_cam");
                openCameraWithPermission();
            }
        });
        // Hang-up only asks the host to exit.
        hangupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("voicecall", "AIteacher_stop");
                if (eventHandler != null) {
                    eventHandler.onExitRequested();
                }
            }
        });
        controlContainer = view.findViewById(R.id.control_container);
        controlContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // 当第二个点按下时，记录初始距离
                        Logger2.debug(TAG, "ACTION_POINTER_DOWN");
                        // A pinch starts only when exactly two fingers are down and they are more
                        // than 1 px apart.
                        float startDistance = measurePinchDistance(event);
                        if (startDistance > 1) {
                            isPinchingFlag = true;
                            initialDistance = startDistance;
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 当两个手指移动时
                        if (isPinchingFlag) {
                            // 计算当前两个手指之间的距离
                            float distance = measurePinchDistance(event);
                            // Zoom = mLastZoom + (distance − initialDistance) / 250. Example: with
                            // a last zoom of 1.0 and fingers starting 300 px apart, 550 px gives
                            // 2.0, and spreading to 1500 px gives 5.8, clamped to 5.0.
                            if (distance > 1) {
                                // 计算缩放比例
                                float spread = distance - initialDistance;
                                scaleFactor = mLastZoom + spread / 250;
                                Logger2.debug(TAG, "ACTION_MOVE " + spread + ", zoom: " + scaleFactor + ", lastZoom: " + mLastZoom);
                                // 限制缩放范围
                                if (scaleFactor < 0.5f) {
                                    scaleFactor = 0.5f;
                                } else if (scaleFactor > 5.0f) {
                                    scaleFactor = 5.0f;
                                }

                                if (eventHandler != null) {
                                    // Only changes larger than 0.1 from the last sent value reach
                                    // the host, which limits calls during small finger jitter.
                                    // Example: going from 1.0 to 1.08 sends nothing; reaching 1.12
                                    // sends 1.12.
                                    if (scaleFactor - previousScaleFactor > 0.1f || previousScaleFactor - scaleFactor > 0.1f) {
                                        eventHandler.onScaleChanged(scaleFactor);
                                        previousScaleFactor = scaleFactor;
                                    }
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // 当某个手指抬起时
                        Logger2.debug(TAG, "ACTION_POINTER_UP");
                        // Any finger lifting ends the pinch and keeps the current zoom as the base
                        // for the next one.
                        if (isPinchingFlag) {
                            isPinchingFlag = false;
                            initialDistance = 0;
                            mLastZoom = scaleFactor;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A tap is under 200 ms, with movement under 5% of the view's width and of
                        // its height. It is sent as onPreviewMoved with the lift position.
                        // Example: on a 1080×1920 container, a release 40 px right of the press
                        // within 150 ms counts; 60 px does not.
                        long pressDuration = System.currentTimeMillis() - touchDownTime;
                        float upX = event.getX();
                        float upY = event.getY();
                        float deltaX = Math.abs(upX - downX);
                        float deltaY = Math.abs(upY - downY);

                        // 判断是否为点击事件
                        if (pressDuration < 200 && deltaX < v.getWidth() * 0.05 && deltaY < v.getHeight() * 0.05) {
                            // 处理点击事件
                            if (eventHandler != null) {
                                eventHandler.onPreviewMoved(upX, upY);
                            }
                        }

                        // In video mode after a failure, every final finger lift asks for a retry,
                        // tap or not.
                        if (eventHandler != null && isCameraOn() && callStatus.isFailed()) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("ct", "voice_call_retry");
                            map.put("ctvl", "video");
                            Analytics.getInstance().trackClickWithParams("voicecall", map);

                            eventHandler.onRetryRequested();
                        }

                        // Outside failure, a final finger lift sends clickScreen when
                        // liveConfigData is present and its click-interrupt option is on.
                        if (eventHandler != null && !callStatus.isFailed() && liveConfigData != null && liveConfigData.getClick_interrupt()) {
                            // 处理用户点击
                            eventHandler.onStatusText("clickScreen");
                        }

                        break;
                }

                // Returning true for every event, ACTION_DOWN included, keeps the rest of each
                // gesture coming to this listener.
                return true;
            }
        });
        cameraBottomBg = view.findViewById(R.id.fl_camera_bottom_bg);
        // rootView is still null here, so this returns without effect; the status replay below
        // applies the layout.
        refreshCameraVisibility();
        rootView = view;
        blurView = rootView.findViewById(R.id.blurView);
        // The blur overlay color is chosen once, from the camera state at creation; later
        // setCameraOn calls do not change it.
        int overlayColor = Color.parseColor("#BF000000");
        if (isCameraOn()) {
            overlayColor = Color.parseColor("#F2999999");
        }

        RenderScriptBlur mRenderScriptBlur = new RenderScriptBlur(getContext());
        ViewGroup contentView = (ViewGroup) (getActivity().findViewById(android.R.id.content));
        Drawable windowBackground = getActivity().getWindow().getDecorView().getBackground();
        // Blurs the activity's content view at radius 25, with the window background as the base.
        blurView.setupWith(contentView).setBackground(windowBackground)
                .setBlurAlgorithm(mRenderScriptBlur).setBlurRadius(25f)
                .setFullScreen(true).setOverlayColor(overlayColor).setBlurEnabled(true);
        takePhotoCard = view.findViewById(R.id.card_view_take_photo);
        viewWebTop = view.findViewById(R.id.viewWebTop);
        photoBg = view.findViewById(R.id.iv_take_photo_bg);
        photoDeleteBtn = view.findViewById(R.id.iv_take_photo_delete);
        photoZoomBtn = view.findViewById(R.id.iv_take_photo_zoom_in);
        loadM(view);
        // Replays the stored status now that the views, the web page and the photo card among
        // them, exist. errorMsg is empty, so no failure analytics are sent even if the replayed
        // status is failed.
        updateCallStatus(callStatus.getCallStatus(), "technology", "");
        // Setting a listener makes the card clickable, so taps on it stop at the card and do not
        // reach the container below.
        takePhotoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Deleting hides the card and stops resending; imgUrl keeps its value.
        photoDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetNative();
                Analytics.getInstance().trackClick("voicecall", "AIteacher_photo_delete");
            }
        });
        photoZoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates from the current mode, then flips nativeExpanded. Each click records
                // two analytics events.
                String ctv = nativeExpanded ? "voice_call_photo_zoomout" : "voice_call_photo_zoomin";
                Analytics.getInstance().trackClick("voicecall", ctv);
                if (nativeExpanded) {
                    animatePhotoLayout(takePhotoCard, false);
                    Analytics.getInstance().trackClick("voicecall", "AIteacher_photo_zoomout");
                } else {
                    animatePhotoLayout(takePhotoCard, true);
                    Analytics.getInstance().trackClick("voicecall", "AIteacher_photo_zoomin");
                }
                nativeExpanded = !nativeExpanded;
            }
        });
        return rootView;
    }

    /**
     * Must be called before the connected or local-speaking status is shown, since those read it
     * without a null check.
     */
    public void setLiveChatData(LiveChatData liveChatData) {
        this.liveChatData = liveChatData;
    }

    /**
     * Loads the AI teacher page and registers this fragment as ChatglmOpenJSBridge, the page's way
     * into callNative. Messages the other way go through evaluateJs to
     * ChatglmOpenNativeBridge.calljs.
     */
    public final void loadM(View view) {

        String M_URL = ApiUrls.getAiTeacherUrl();
        webView = view.findViewById(R.id.wv_main_amwebview);
        webView.loadUrl(M_URL);
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.hideNetworkError();
        webView.webView.setBackgroundColor(getResources().getColor(R.color.black_alpha_80_4o));
        webView.hideLoading();
        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
        webView.setOnWebviewListener(new AMWebview.OnWebviewListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * Records the photo card's starting translation in initialX and initialY once the view exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialX = takePhotoCard.getTranslationX();
        initialY = takePhotoCard.getTranslationY();
    }

    /**
     * Removes the resend task so it stops reposting once the fragment is destroyed, then drops the
     * preloaded compositions.
     */
    @Override
    public void onDestroy() {
        cancelPreSendImgTask();
        super.onDestroy();
        speakComposition = null;
        circleComposition = null;
        ballComposition = null;
    }

    /**
     * eventHandler is set only when the host activity implements CallEventListener. The three
     * animation compositions are requested here, and each field stays null until its listener
     * delivers it.
     */
    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        if (context instanceof CallEventListener) {
            eventHandler = (CallEventListener) context;
        }
        LottieCompositionFactory.fromAsset(getContext(), "zp_chat_4o_speak.json")
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(LottieComposition composition) {
                        speakComposition = composition;
                    }
                });
        LottieCompositionFactory.fromAsset(getContext(), "circle_1s_450.json")
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(LottieComposition composition) {
                        circleComposition = composition;
                    }
                });
        LottieCompositionFactory.fromAsset(getContext(), "ball_5s_450.json")
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(LottieComposition composition) {
                        ballComposition = composition;
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //根据需要解析对应的参数
        if (getArguments() != null) {
            // questionUri comes from the arguments and is shown only once the call connects.
            questionUri = getArguments().getParcelable("param_question_uri");
        }

        // handler must exist before anything posts, and the permission check below may call
        // joinRtc right away.
        handler = new MainHandler();

        // The launcher is registered here, during creation, as result registration requires. The
        // call permission check then runs before any view exists; if permissions are already
        // granted, it calls joinRtc through eventHandler straight away.
        initCameraLauncher();
        // 检查并请求音视频权限
        checkMediaPermissions();
    }

    public final void initCameraLauncher() {
        cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            handleCameraResult(result);
        });
    }

    /**
     * Skipped while the activity is finishing or destroyed; permissionDialog then keeps its
     * reference.
     */
    public final void dismissPermissionDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Logger2.log("4o_permission", "onPermissionsGranted called, requestCode:" + requestCode + ", perms:" + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Logger2.log("4o_permission", "onPermissionsDenied called, requestCode:" + requestCode + ", perms:" + perms);
        // Each request code gets its own dialog with a settings shortcut. For 1005, a stored
        // denial count is increased by one first.
        if (requestCode == 1005) {
            int count = AppConfig.getInstance().getLocationDeniedCount() + 1;
            AppConfig.getInstance().setLocationDeniedCount(count);
            new CustomDialog(getActivity())
                    .build()
                    .reset()
                    .setCancelable(false)
                    .setTitle("开启定位权限")
                    .setMessage("该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务")
                    .setNegativeButton("关闭", com.torrator.qingyan.core.widget.R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                        }
                    })
                    .setPositiveButton("去设置", com.torrator.qingyan.core.widget.R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        } else if (requestCode == 1002) {
            new CustomDialog(getActivity())
                    .build()
                    .reset()
                    .setCancelable(false)
                    .setTitle(getString(R.string.guide_grant_camera_permission_title))
                    .setMessage("请授权相机权限，以便使用AI教师功能")
                    .setNegativeButton("取消", com.torrator.qingyan.core.widget.R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                        }
                    })
                    .setPositiveButton("去打开", com.torrator.qingyan.core.widget.R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();

                            new ActionSheet(getActivity()).openAppSettings();
                        }
                    })
                    .show();
        } else if (requestCode == 1004) {
            // For call permissions both buttons close the dialog and finish the activity, so a
            // denial ends the screen; the settings button opens app settings first.
            String title = getString(R.string.request_audio_mode_permissions_denied_title);
            if (isCameraOn()) {
                title = getString(R.string.request_video_mode_permissions_denied_title);
            }
            String msg = getString(R.string.request_audio_mode_permissions_denied_msg);
            if (isCameraOn()) {
                msg = getString(R.string.request_video_mode_permissions_denied_msg);
            }
            new CustomDialog(getActivity())
                    .build()
                    .setCancelable(false)
                    .reset()
                    .setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton("关闭", com.torrator.qingyan.core.widget.R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            Activity activity = getActivity();
                            if (activity == null) return;
                            activity.finish();
                        }
                    })
                    .setPositiveButton("去设置", com.torrator.qingyan.core.widget.R.color.phone_code_resend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPermissionDialog();
                            new ActionSheet(getActivity()).openAppSettings();
                            Activity activity = getActivity();
                            if (activity == null) return;
                            activity.finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied and the @AfterPermissionGranted methods; without it neither request
        // flow continues.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Particles are hidden while paused and restored in onResume.
        if (particleView != null) {
            particleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (particleView != null) {
            // Visibility on resume depends only on the camera flag, so with the camera off the
            // particles come back even if the current status had them hidden.
            particleView.setVisibility(cameraBtnState == XCameraMuteView.CameraMuteState.CAMERA_ON ? View.GONE : View.VISIBLE);
        }
    }

    // 拍照卡片的初始位移
    public float initialX;
    public float initialY;

    // 动画资源
    public LottieComposition speakComposition;   // 说话动画
    public LottieComposition circleComposition;  // 圆圈动画
    public LottieComposition ballComposition;   // 小光球

}
