/*
 * Runs a voice or video call screen on top of an RTC engine and returns the call length and room
 * id to the caller when it finishes. onCreate sets up a full-screen window, reads the launch
 * extras and wires the on-screen proxy buttons to ControlFragment. The call itself begins only
 * through scheduleVoiceCall: after 500 ms it fetches room data from LiveCallDataSource, then
 * joinRtcChannel creates the engine and joins the channel, and engine callbacks such as
 * onJoinChannelResult start publishing and bind video views. rtcEngine, liveChatData, callMode and
 * callStatus are shared by all these paths, and the engine is destroyed and nulled when the call
 * fails, on hang-up, on back and on destroy. An exit broadcast or onExitRequested leaves the
 * channel before finishing, and the accelerometer, registered only while resumed, feeds screen
 * orientation to the engine.
 */
package com.torrator.qingyan.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrator.qingyan.bean.voicecall.CallStatus;
import com.torrator.qingyan.bean.voicecall.LiveChatData;
import com.torrator.qingyan.call.View.XCameraMuteView;
import com.torrator.qingyan.call.View.XCameraSwitchView;
import com.torrator.qingyan.call.View.XPhoneCallBtn;
import com.torrator.qingyan.call.View.XVoiceMuteView;
import com.torrator.qingyan.call.piceditor.XIMGView;
import com.torrator.qingyan.core.widget.dialog.FestivalActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.LiveCallDataSource;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AudioUtils;
import app.util.BackUrlUtils;
import app.util.MainHandler;
import app.util.ToastUtils;

import app.agora.AgoraRtcEngine;
import app.agora.CallEventListener;
import app.agora.EngineApi;
import app.agora.ResultCallback;
import app.agora.ScreenOrientation;

import app.util3.BitmapUtils;
import app.util3.KeyboardUtils;

import app.ui.info.InfoListAdapter;

import floatwindow.FloatWindowBuilder;
import gravity.FloatGravity;
import logging.Logger2;

import io.agora.base.internal.ContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity
        implements CallEventListener, SensorEventListener {
    /**
     * Server answer for the current call. It holds the room id and tells whether the peer is a
     * digital human; it is null before the first answer and after a failed request.
     */
    public LiveChatData liveChatData;
    /**
     * Current RTC engine, or null when no call is active; every engine call below is guarded,
     * because failure, hang-up, back and destroy all null it.
     */
    public EngineApi rtcEngine;
    public ControlFragment controlFragment;

    /**
     * Last orientation sent to the engine; updateScreenOrientation compares against it so only
     * changes are forwarded.
     */
    public ScreenOrientation screenOrientation;
    /**
     * User id from the last remote stream change, kept by restoreLocalVideo as the one preview to
     * preserve.
     */
    public String remoteUserId;
    public String defaultSceneId;
    // rtc初始化成功，远端有人加入了rtc频道。
    public boolean remoteReady = false;

    public XVoiceMuteView.MicState micState = XVoiceMuteView.MicState.MIC_ON;
    public XCameraMuteView.CameraMuteState cameraState = XCameraMuteView.CameraMuteState.CAMERA_ON;
    /**
     * Sequence number prefixed to each debug log line; it starts at 1 and grows by one per line
     * appended.
     */
    public int messageCount = 1;
    public Bitmap lastBitmap;
    public Runnable bitmapRefreshTask;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Scrolls the debug list to the index just past its last item, or to 0 when no adapter exists
     * because debugging is off.
     */
    public Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            debugInfoList.smoothScrollToPosition(
                    debugInfoAdapter == null ? 0 : debugInfoAdapter.getCount());
        }
    };

    /**
     * Sent to the live-chat request and also gates each periodic bitmap push; when false the
     * refresh task keeps rescheduling but pushes nothing.
     */
    public boolean snapshotEnabled = true;
    /**
     * Engine's local-video flag, copied only in video mode, and passed when binding the local
     * view.
     */
    public boolean localVideoEnabled = false;

    public SensorManager sensorManager;
    public Sensor accelerometer;
    public ActivityResultLauncher<Intent> festivalLauncher;

    public CallMode callMode = CallMode.Audio;
    public boolean debugEnabled = true;

    public View rootLayout;
    public View remoteVideoContainer;
    public View localVideoContainer;
    public ListView debugInfoList;
    public InfoListAdapter debugInfoAdapter;
    public XIMGView picEditView;
    public ImageView settingBtnProxy;
    public View lineBtnProxy;
    public ImageView editBtnProxy;
    public XCameraSwitchView cameraSwitchBtnProxy;
    public View controlBarProxy;
    public XVoiceMuteView muteVoiceBtnProxy;
    public XPhoneCallBtn hangupBtnProxy;
    public XCameraMuteView muteCameraBtnProxy;
    public ImageView testImageView;

    public long callStartTime;
    /**
     * Set to 1 once the channel join succeeds and to 2 by onExitRequested, which makes a later
     * failure status finish the activity at once.
     */
    public int callStatus = 0; // 0: normal, 1: connected, 2: finishing

    public String backUrl = null;
    /**
     * Lets other components end the call through a local broadcast with this action; it is
     * registered in onCreate and unregistered in onDestroy, and it goes through the same
     * leave-then-finish path as a user exit.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.torrator.qingyan.call.ACTION_FINISH_4O", intent.getAction())) {
                onExitRequested();
            }
        }
    };

    private void onBackButtonClicked(View view) {
        BackUrlUtils.openBackUrl(backUrl, this);
    }

    /**
     * Fills the floating back button with its label and makes a tap open the stored back URL.
     */
    private void bindFloatBackView(String buttonName, View view) {
        TextView backText = view.findViewById(R.id.tv_back);
        backText.setText(buttonName);
        view.setOnClickListener(this::onBackButtonClicked);
    }

    /**
     * Starts this activity through the given launcher with a slide-up animation; the result extras
     * are written in finish. callMode must be a CallMode constant name, because readIntentParams
     * parses it with valueOf and falls back to Audio. The scene id is added only when non-empty,
     * and bitBack copies the caller's back-link extras so this screen can return to that link.
     */
    public static void launchCall(final Activity activity, final String callMode, final String defaultSceneId,
                                   final boolean bitBack, final ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent();
        intent.setClassName(activity, MainActivity.class.getName());
        intent.putExtra("param_call_mode", callMode);
        if (!TextUtils.isEmpty(defaultSceneId))
            intent.putExtra("param_call_default_scene_id", defaultSceneId);
        if (bitBack)
            BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
        launcher.launch(intent, ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_up, R.anim.slide_out_down));
    }

    /**
     * Does nothing when debugging is off, so the adapter, which exists only in debug mode, is
     * never touched then. The list update runs on the UI thread. The scroll task is removed before
     * being re-posted, so a burst of lines within 100 ms causes a single scroll.
     */
    public final void appendDebugLog(String text) {
        if (!debugEnabled) return;
        runOnUiThread(() -> {
            final String message = messageCount + ": " + text;
            debugInfoAdapter.addItem(message);
            Logger2.info("chatglm_rtc, 4o:" + message);
            messageCount++;
        });
        mainHandler.removeCallbacks(scrollToBottomTask);
        mainHandler.postDelayed(scrollToBottomTask, 100);
    }

    @Override
    public void onPreviewMoved(float x, float y) {
        if (rtcEngine != null) {
            rtcEngine.movePreview(x, y);
        }
    }

    /**
     * Asks the server for room data and a token, then joins through joinRtcChannel on success. On
     * failure it clears liveChatData, reports STATUS_FAILED and shows a toast for two known codes.
     */
    public final void requestRtcToken() {
        logDebug("get rtc token start >>>");
        Analytics.getInstance().trackClick("detail", "voice_call_enter");
        final String userId = AppConfig.getInstance().getUserId();
        LiveCallDataSource.INSTANCE.getLiveChat(userId, snapshotEnabled,
                defaultSceneId, null, null, new AMRetrofitCallback() {
                    @Override
                    public void failed(int errorCode, String errorMsg) {
                        final String eMessage = "get rtc token onFailure: errorCode"
                                + errorCode + ", errorMsg:" + errorMsg;
                        liveChatData = null;
                        Logger2.warn("chatglm_rtc", eMessage);
                        logDebug(eMessage);
                        onCallStatusChanged(CallStatus.STATUS_FAILED, "server", errorCode + "");

                        // Toast to let user known.
                        String clickTarget = "else";
                        Context context;
                        // Code 10133 and code 10132 each get a toast, with a built-in message when
                        // the server sent none, and an analytics tag of "device" or "user". Any
                        // other code is tagged "else" and gets no toast.
                        if (errorCode == 10133) {
                            if (TextUtils.isEmpty(errorMsg))
                                errorMsg = "同一账号最多支持两台设备在线";
                            context = AppContext.getInstance().getContext();
                            ToastUtils.showToastOnMain(context, errorMsg);
                            clickTarget = "device";
                        } else if (errorCode == 10132) {
                            if (TextUtils.isEmpty(errorMsg))
                                errorMsg = "人气太旺，稍等片刻";
                            context = AppContext.getInstance().getContext();
                            ToastUtils.showToastOnMain(context, errorMsg);
                            clickTarget = "user";
                        }

                        Map params = new HashMap<>();
                        params.put("ct", "voice_call_error");
                        params.put("ctvl", "audio");
                        params.put("extra", clickTarget);
                        Analytics.getInstance().trackPfWithParams("voicecall", params);

                        // Stops here if the activity is already ending, so no join is attempted
                        // for a closed screen.
                        if (isFinishing()) {
                            return;
                        }
                        if (MainActivity.this.isDestroyed()) {
                            return;
                        }

                        // With an empty token joinRtcChannel returns at its first check, so no
                        // engine is created on this path.
                        joinRtcChannel("", "", "", callMode);
                    }

                    @Override
                    public void success(Object result) {
                        handleLiveChat((LiveChatData) result);
                    }

                    private void handleLiveChat(final LiveChatData response) {
                        // The default scene id is used for the first request only; it is cleared
                        // so that later requests go without it.
                        defaultSceneId = "";
                        liveChatData = response;
                        if (response == null) {
                            logDebug("failed to get rtc token, e: response is null.");
                            // finish() makes isFinishing() true, so the check just below returns
                            // before the null response is read.
                            finish();
                        }

                        if (isFinishing()) {
                            return;
                        }
                        if (MainActivity.this.isDestroyed()) {
                            return;
                        }

                        String roomID = response.getRoom_id();
                        String userID = response.getUser_id();
                        String token = response.getAuth_token();

                        // agora uses a numeric uid
                        int uid = 0;
                        // A numeric uid is parsed only for the "agora" RTC type. For example
                        // "12345" gives 12345, while "abc" or any other type leaves 0; the value
                        // appears only in the log line.
                        if(!TextUtils.isEmpty(response.getRtc_type()) &&
                                response.getRtc_type().equals("agora")){
                            try {
                                uid = Integer.parseInt(userID);
                            } catch (NumberFormatException e) {
                                // keep uid 0
                            }
                        }
                        // The token is masked as "***" in the log; an empty token is logged as an
                        // empty string.
                        String detail = "response " + response.getRtc_type() +
                                " roomID: " + roomID + ", userId: " + userID
                                + ", uid: " + uid+ ", token: " + (TextUtils.isEmpty(token) ? "" : "***");
                        logDebug(detail);
                        joinRtcChannel(roomID, userID, token, callMode);
                    }
                });
    }

    @Override
    public void onUserStatusChanged(String userId, int volume) {
        // liveChatData is read before anything else, so it must be set when the engine reports
        // volumes. Both branches forward the volume to the control fragment when it exists.
        if (!liveChatData.isDigitalHuman()) {
            if (controlFragment == null) return;
            controlFragment.updateUserVolume(userId, volume);
            return;
        }
        if (controlFragment == null) return;
        controlFragment.updateUserVolume(userId, volume);
    }

    /**
     * Delays the token request by 500 ms on a new handler each time. Nothing cancels an earlier
     * post, so two calls within the delay send two requests.
     */
    public final void scheduleVoiceCall() {
        MainHandler mainHandler = new MainHandler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRtcToken();
            }
        }, 500);
    }

    /**
     * Result callback for the festival screen; the result is not used.
     */
    public static void onFestivalResult(ActivityResult result) {
    }

    /**
     * A remote message opens FestivalActivity tagged as coming from "4o"; a launch failure is
     * logged instead of thrown.
     */
    @Override
    public void onRemoteMessage(String tag) {
        Intent intent = new Intent(this, FestivalActivity.class);
        intent.putExtra("param_from", "4o");
        try {
            festivalLauncher.launch(intent);
        } catch (Exception e) {
            Logger2.logException("chatglm_rtc", "failed to launch FestivalActivity.", e);
        }
    }

    /**
     * Returns an empty string before room data arrives, so finish always has a room id to return.
     */
    public final String getRoomId() {
        return liveChatData == null ? "" : liveChatData.getRoom_id();
    }

    /**
     * Called at the start of onCreate because AndroidX requires activity-result registration
     * before the activity is started.
     */
    public final void registerFestivalLauncher() {
        festivalLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), MainActivity::onFestivalResult);
    }

    public final boolean isMicOff() {
        return micState == XVoiceMuteView.MicState.MIC_OFF;
    }

    /**
     * A true argument means audio should be on: it shows MIC_ON and passes true to
     * enableLocalAudio. False shows MIC_OFF and disables audio. Nothing changes, not even the
     * button, when no engine exists.
     */
    @Override
    public void onMuteVoiceChanged(boolean bMute) {
        if (rtcEngine == null) {
            return;
        }

        if (bMute) {
            micState = XVoiceMuteView.MicState.MIC_ON;
        } else {
            micState = XVoiceMuteView.MicState.MIC_OFF;
        }
        muteVoiceBtnProxy.setState(micState);

        rtcEngine.enableLocalAudio(bMute, null);
    }

    /**
     * Always shows the connecting status. Only a forced restart actually requests a new token, so
     * onCreate, which passes false, only shows connecting.
     */
    public void restartCall(final boolean bForce) {
        onCallStatusChanged(CallStatus.STATUS_CONNECTING, "", "");
        if (!bForce) {
            return;
        }
        scheduleVoiceCall();
    }

    /**
     * Requires controlFragment to exist, which onCreate ensures through initControlFragment.
     */
    @Override
    public void onRemoteUserReady() {
        remoteReady = true;
        controlFragment.setDigitalHumanReady(true);
    }

    @Override
    public void onCallStatusChanged(final int status, String errorCode, String errorMsg) {
        Logger2.info("XRtcEngineImpl, activity  onCallStatusChanged called, callStatus:"
                + status);
        // While an exit is pending (callStatus 2), a failure finishes the activity directly
        // instead of updating the UI.
        if (callStatus == 2 && status == CallStatus.STATUS_FAILED) {
            finish();
            return;
        }
        // The UI update and the engine teardown run on the UI thread because engine callbacks may
        // arrive on other threads. When the fragment is gone, the teardown is skipped as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controlFragment == null) {
                    return;
                }

                controlFragment.updateCallStatus(status, errorCode, errorMsg);
                if (status != CallStatus.STATUS_FAILED) {
                    // other status.
                    return;
                }

                // Only a failure tears the engine down, clearing the remote user and readiness, so
                // a retry has to build a new engine.
                if (rtcEngine == null) {
                    return;
                }

                // engine destroy
                rtcEngine.destroy();
                rtcEngine = null;
                remoteUserId = null;
                remoteReady = false;
            }
        });
    }

    @Override
    public void onUserOnline(String userId, int uid) {
        appendDebugLog("on user online: " + userId);
        showRemoteUsers();
    }

    /**
     * A remote user leaving ends the call as a business failure with code error_1006. The failure
     * path above may already have destroyed the engine by the time the runnable below runs, so it
     * checks for null again.
     */
    @Override
    public void onUserOffline(String userId) {
        appendDebugLog("on user offline: " + userId);
        showRemoteUsers();

        stopRemoteVideo(userId);

        onCallStatusChanged(CallStatus.STATUS_FAILED, "business", "error_" + 1006);
        // engine destroy
        runOnUiThread(() -> {
            if(rtcEngine != null) {
                rtcEngine.destroy();
                rtcEngine = null;
            }
        });
    }

    @Override
    public void onRemoteStreamChanged(String userId, boolean added) {
        // The last user whose stream changed is kept for restoreLocalVideo, which keeps that
        // user's view in a digital-human call.
        remoteUserId = userId;
        // An added stream goes through bindRemoteVideo(true), the only caller that also binds the
        // remote digital-human view. A removed stream just unbinds that user's view.
        if (added) {
            bindRemoteVideo(added);
        } else {
            stopRemoteVideo(userId);
        }
    }

    @Override
    public void setRemoteVideoContainer(FrameLayout view) {
        remoteVideoContainer = view;
    }

    @Override
    public void onSpeakingChanged(String userId) {

    }

    /**
     * Besides logging, any text containing "stop_bitmap" hides the test image view.
     */
    @Override
    public void logDebug(String text) {
        appendDebugLog(text);

        if (!TextUtils.isEmpty(text) && text.indexOf("stop_bitmap") >= 0) {
            testImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards text to the engine as a data message; it is dropped when no engine exists.
     */
    @Override
    public void onTextMessage(final String senderId, final String message) {
        if (rtcEngine == null) {
            return;
        }

        rtcEngine.sendDataMessage(senderId, message);
    }

    /**
     * Empty text, or text arriving with no engine, is dropped; otherwise it is sent as a user
     * operation.
     */
    @Override
    public void onStatusText(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (rtcEngine == null) {
            return;
        }

        rtcEngine.sendUserOperate(text);
    }

    /**
     * Sends non-empty text as a scene message when an engine exists.
     */
    @Override
    public void onSendText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (rtcEngine == null) {
            return;
        }
        rtcEngine.sendSceneMessage(text);
    }

    @Override
    public void onRetryRequested() {
        scheduleVoiceCall();
    }

    /**
     * Hang-up here destroys the engine and immediately requests a new call. With rtcEngine null,
     * joinRtcChannel will create a fresh engine.
     */
    @Override
    public void onHangupClicked() {
        if (rtcEngine != null) {
            rtcEngine.destroy();
            rtcEngine = null;
        }
        restartCall(true);
    }

    /**
     * When a back URL came with the launch, back opens that URL and the activity stays. Otherwise
     * the engine is destroyed and the default back handling finishes the activity with the result
     * from finish.
     */
    @Override
    public void onBackPressed() {
        if (backUrl != null) {
            BackUrlUtils.openBackUrl(backUrl, this);
            return;
        }
        if (rtcEngine != null) {
            rtcEngine.destroy();
        }
        rtcEngine = null;
        super.onBackPressed();
    }

    @Override
    public void onExitRequested() {
        // callStatus must be 2 before leaveChannel, so that a status 99 arriving while the hang-up is
        // pending also finishes the activity. A non-zero leaveChannel code does not finish it here.
        callStatus = 2;
        if (rtcEngine == null) {
            finish();   // 直接回退
            return;
        }

        // 发通知让后台关连接，关连接成功后收到回调再 finish
        rtcEngine.leaveChannel(new ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code != 0) {
                    return;
                }
                Logger2.debug("chatglm_rtc" + " onHangUp called, code:" + code
                        + ", msg:"+ message);
                finish();
            }
        });
    }

    @Override
    public void onScaleChanged(float scale) {
        if (rtcEngine != null) {
            rtcEngine.setScale(scale);
        }
    }

    /**
     * Returns the call length in ms and the room id to the launcher. For example, a start at 1000
     * and a finish at 61000 gives 60000. A call that never joined keeps callStartTime at 0 and
     * returns 0.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        long time = System.currentTimeMillis() - callStartTime;
        time = callStartTime == 0 ? 0 : time;
        result.putExtra("param_voice_call_timestamp", time);
        result.putExtra("param_voice_call_room_id", getRoomId());
        setResult(Activity.RESULT_OK, result);

        super.finish();
    }

    /**
     * Starts the local preview and, in video mode, refreshes the cached local-video flag from the
     * engine.
     */
    @Override
    public void onLocalRenderStarted() {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.startLocalPreview();
        if (callMode == CallMode.Video) {
            localVideoEnabled = rtcEngine.isLocalVideoEnabled();
        }
    }

    /**
     * Without an engine it returns before caching, so the first orientation seen after the engine
     * exists is always sent. Repeated values are filtered, so steady sensor readings do not flood
     * the engine.
     */
    public final void updateScreenOrientation(ScreenOrientation orientation) {
        if (rtcEngine == null) {
            return;
        }
        if (screenOrientation == orientation) {
            return;
        }
        screenOrientation = orientation;
        Logger2.info("jdoe2026 onDeviceOrientationChanged called,mScreenOrientationMode: " +
                screenOrientation);
        rtcEngine.setScreenOrientation(screenOrientation);
    }

    /**
     * Picks the orientation from whichever of the x and y gravity parts is larger in size. For
     * example, x=9.5 and y=1.0 gives LANDSCAPE_LEFT, and x=-0.5 and y=9.8 gives PORTRAIT. A tie in
     * size is treated as portrait or reverse portrait by the sign of y.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0]; // x 轴加速度
        float y = event.values[1]; // y 轴加速度
        float z = event.values[2]; // z 轴加速度

        if (Math.abs(x) > Math.abs(y)) {
            if (x > 0) {
                // 设备倾斜为 Landscape Left
                updateScreenOrientation(ScreenOrientation.LANDSCAPE_LEFT);
            } else {
                // 设备倾斜为 Landscape Right
                updateScreenOrientation(ScreenOrientation.LANDSCAPE_RIGHT);
            }
        } else {
            if (y > 0) {
                // 设备放置为 Portrait 正常竖屏
                updateScreenOrientation(ScreenOrientation.PORTRAIT);
            } else {
                // 设备倒置操作
                updateScreenOrientation(ScreenOrientation.REVERSE_PORTRAIT);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Runs in onCreate before the layout is set. A missing intent, an empty mode or an unknown
     * mode name all give Audio.
     */
    public final void readIntentParams() {
        Intent intent = getIntent();
        if (intent == null) {
            callMode = CallMode.Audio;
            return;
        }

        String modeStr = intent.getStringExtra("param_call_mode");
        if (TextUtils.isEmpty(modeStr)) {
            modeStr = "Audio";
        }
        try {
            callMode = CallMode.valueOf(modeStr);
        } catch (Exception e) {
            callMode = CallMode.Audio;
        }

        // 外部跳转来的
        String backUrl = intent.getStringExtra("jmlink_back_url");
        if (BackUrlUtils.isValidBackUrl(backUrl)) {
            this.backUrl = backUrl;
        }

        // 拉端传的返回按钮文字是否生效
        String inputBackName = intent.getStringExtra("jmlink_back_btn_name");
        // 展示浮窗的返回按钮
        String backButtonName = BackUrlUtils.pickBackButtonName(backUrl, inputBackName);
        if (backUrl != null && !backButtonName.isEmpty()) {
            showFloatBackBtn(backButtonName);
        }

        // 默认的sceneId
        defaultSceneId = intent.getStringExtra("param_call_default_scene_id");
    }

    /**
     * Always binds the local view in video mode. Only with a true argument and a digital-human
     * call does it also bind a remote view. It scans the user list from the end and takes the
     * first user that is not local; for example, [local, A, B] binds B.
     */
    public void bindRemoteVideo(boolean bDigitalHuman) {
        if (rtcEngine == null) {
            return;
        }

        String localUser = rtcEngine.getLocalUserId();
        if (callMode == CallMode.Video) {
            rtcEngine.bindVideoView(localUser, localVideoContainer, false, localVideoEnabled);
        }
        if (!bDigitalHuman) {
            return;
        }
        if (!liveChatData.isDigitalHuman()) {
            return;
        }

        // bind the last user in the list that is not the local one
        List users = rtcEngine.getUserIds();
        for (int i = users.size() - 1; i >= 0; i--) {
            String user = (String) users.get(i);
            if (!TextUtils.equals(localUser, user)) {
                rtcEngine.bindVideoView(user, remoteVideoContainer, true, false);
                break;
            }
        }
    }

    // init buttons.
    public void initControlFragment() {
        KeyboardUtils.hideKeyboard(this, this);
        if (controlFragment == null) {
            controlFragment = new ControlFragment();
        }
        controlFragment.setCameraOn(callMode == CallMode.Video);
        controlFragment.setMicOn(true);

        controlFragment.setEnterEditVisibility(callMode == CallMode.Video);
        showFragment(controlFragment);
    }

    /**
     * Replaces whatever is in the fragment container; commit is asynchronous, so the fragment is
     * not attached when this returns.
     */
    public final void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Builds a text summary such as "RoomId: r\n\nCurrentUser: u\n\nRemoteUser: a, b, ". The
     * remote section is included only when remote users exist.
     */
    public void showRemoteUsers() {
        if (rtcEngine == null) {
            return;
        }

        String log = "RoomId: " + rtcEngine.getRoomId() +
                "\n\nCurrentUser: " + rtcEngine.getLocalUserId();

        List<String> remoteUsers = rtcEngine.getRemoteUserIds();
        if (remoteUsers.size() > 0) {
            log += "\n" + "\nRemoteUser: ";
            for (String user :remoteUsers) {
                log += user + ", ";
            }
        }
    }

    /**
     * Pushes a frame to the engine every 500 ms, and the task re-posts itself until
     * stopBitmapRefresh removes it. A null bitmap makes each tick capture the picture editor view
     * afresh, while a given bitmap is resent unchanged.
     */
    public void startBitmapRefresh(Bitmap bitmap) {
        if (rtcEngine != null) {
            rtcEngine.startBitmapPush();
        }
        lastBitmap = bitmap;
        bitmapRefreshTask = new Runnable() {
            @Override
            public void run() {
                if (snapshotEnabled) {
                    Bitmap bitmapToSend = lastBitmap;
                    if (bitmapToSend == null) {
                        // no bitmap given, send a capture of the editor view.
                        bitmapToSend = BitmapUtils.captureView(picEditView);
                    }
                    if (rtcEngine != null) {
                        rtcEngine.pushBitmap(bitmapToSend);
                    }
                }
                mainHandler.postDelayed(bitmapRefreshTask, 500);
            }
        };
        mainHandler.postDelayed(bitmapRefreshTask, 500);
    }

    /**
     * Shows the editor and video controls and starts frame pushing from the editor view. A forced
     * entry also shows the mic as off; it changes only the displayed state, not the engine's
     * audio.
     */
    @Override
    public final void onVideoModeEntered(boolean bForce) {
        picEditView.reset();
        picEditView.setVisibility(View.VISIBLE);
        settingBtnProxy.setVisibility(View.VISIBLE);
        lineBtnProxy.setVisibility(View.VISIBLE);
        cameraSwitchBtnProxy.setVisibility(View.VISIBLE);
        muteCameraBtnProxy.setState(XCameraMuteView.CameraMuteState.CAMERA_ON);
        editBtnProxy.setVisibility(View.VISIBLE);
        controlBarProxy.setVisibility(View.VISIBLE);
        if (bForce) {
            micState = XVoiceMuteView.MicState.MIC_OFF;
        }
        muteVoiceBtnProxy.setState(micState);

        startBitmapRefresh(null);
    }

    /**
     * The opposite of onVideoModeEntered: it hides the editor and controls and stops frame
     * pushing. The forced flag likewise only sets the displayed mic state.
     */
    @Override
    public final void hideVideoControls(boolean bForce) {
        picEditView.setVisibility(View.GONE);
        settingBtnProxy.setVisibility(View.GONE);
        lineBtnProxy.setVisibility(View.GONE);
        cameraSwitchBtnProxy.setVisibility(View.GONE);
        editBtnProxy.setVisibility(View.GONE);
        controlBarProxy.setVisibility(View.GONE);
        if (bForce) {
            micState = XVoiceMuteView.MicState.MIC_OFF;
        }
        muteVoiceBtnProxy.setState(micState);

        stopBitmapRefresh();
    }

    /**
     * Reads liveChatData, so it must be set when an engine exists. Normal calls drop all previews,
     * while digital-human calls keep only the remote user's preview.
     */
    public void restoreLocalVideo() {
        if (rtcEngine == null) {
            return;
        }
        if (!liveChatData.isDigitalHuman()) {
            rtcEngine.clearPreviews();
        } else {
            rtcEngine.removePreviewsExcept(remoteUserId);
        }
    }

    /**
     * Binding a null container detaches the user's video view.
     */
    public void stopRemoteVideo(final String userId) {
        if (rtcEngine != null) {
            rtcEngine.bindVideoView(userId, null, false, false);
        }
    }

    public void stopBitmapRefresh() {
        mainHandler.removeCallbacks(bitmapRefreshTask);
        if (rtcEngine != null) {
            rtcEngine.stopBitmapPush();
        }
    }

    /**
     * An empty token makes it return before anything changes, including callMode. Otherwise it
     * records the mode, reuses or creates the engine, initializes it and joins. controlFragment
     * must already exist, since it receives the room data at the end.
     */
    public void joinRtcChannel(final String roomId, final String roomUserID,
                               final String rtcToken, final CallMode callMode) {
        if (TextUtils.isEmpty(rtcToken)) {
            return;
        }
        this.callMode = callMode;
        final boolean digitalHuman = liveChatData != null && liveChatData.isDigitalHuman();
        final boolean bEnableCamera = this.callMode == CallMode.Video;

        // A new engine is created when none exists, and init runs on it.
        if (rtcEngine == null) {
            rtcEngine = AgoraRtcEngine.create();
        }

        // init engine
        rtcEngine.init(this, this, digitalHuman);
        // The cached orientation is cleared so that the initialized engine always receives PORTRAIT.
        screenOrientation = null;
        updateScreenOrientation(ScreenOrientation.PORTRAIT);

        // join the rtc room
        rtcEngine.joinChannel(roomId, roomUserID, rtcToken, true, true, bEnableCamera, new ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                // code: 0-success, 其他-fail. msg: error reason
                if(code != 0) {
                    Logger2.error("chatglm_rtc", "failed to join RTCEngine.code:" + code);
                    return ;
                }

                // After a successful join on a silenced device, a toast asks the user to raise the
                // volume.
                if(AudioUtils.isSilentMode())
                {
                    Context context = AppContext.getInstance().getContext();
                    ToastUtils.showToastOnMain(context, "小智连线成功，请打开设备音量");
                }
            }
        });

        // pass the live chat data to the control panel
        controlFragment.setLiveChatData(liveChatData);
    }

    @Override
    public void onRoomClosed(int code) {
        finish();
    }

    /**
     * A success marks the start time used by finish and sets callStatus to 1. It then binds the
     * local view, publishes audio, and video only in video mode. Finally it reapplies the current
     * mic state to the engine, because onMuteVoiceChanged takes true for mic on.
     */
    @Override
    public void onJoinChannelResult(int errorCode, String channel, String description, int uid) {
        appendDebugLog("on join channel result: " + errorCode);
        if (errorCode != 0) {
            return;
        }
        callStartTime = System.currentTimeMillis();
        callStatus = 1;
        if (rtcEngine == null) {
            return;
        }

        if (callMode == CallMode.Video) {
            localVideoEnabled = rtcEngine.isLocalVideoEnabled();
        }
        bindRemoteVideo(false);
        rtcEngine.startPublish(callMode == CallMode.Video, true, null);
        onMuteVoiceChanged(!isMicOff());
    }

    /**
     * Switches the camera and the call mode together. Enabling rebinds the local view, and
     * disabling trims previews. An open editor is closed with its current mic state kept.
     */
    @Override
    public void onVideoModeChanged(final boolean bEnableCamera) {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.enableCamera(bEnableCamera, null);
        callMode = bEnableCamera ? CallMode.Video : CallMode.Audio;
        if (bEnableCamera) {
            bindRemoteVideo(false);
        } else {
            restoreLocalVideo();
        }

        if (controlFragment != null) {
            if (picEditView.getVisibility() == View.VISIBLE) {
                hideVideoControls(isMicOff());
            }
            controlFragment.setEnterEditVisibility(bEnableCamera);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the floating back button by the same tag that showFloatBackBtn gives it.
        FloatWindowBuilder.dismiss("float_window_return", true);
    }

    /**
     * Shows a draggable floating back button on the left; taps go to onBackButtonClicked through
     * bindFloatBackView.
     */
    public final void showFloatBackBtn(String backButtonName) {
        FloatWindowBuilder.with(this).setLayout(R.layout.view_float_return_btn_dark_4o,
            (view) -> bindFloatBackView(backButtonName, view))
                .setGravity(FloatGravity.LEFT).setDragEnable(true).setTag("float_window_return").show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFestivalLauncher();

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("com.torrator.qingyan.call.ACTION_FINISH_4O"));
        callStartTime = 0;
        // Debug mode decides whether the log list gets an adapter and is shown.
        debugEnabled = AppConfig.getInstance().isDebugEnabled(this);

        Window window = getWindow();
        // let the layout extend under the system bars
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        //隐藏虚拟只能按键
        int uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiFlag);
        readIntentParams();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_call_4o);
        rootLayout = findViewById(R.id.layout_root);
        localVideoContainer = findViewById(R.id.main_container);
        debugInfoList = findViewById(R.id.debug_info_list);
        if (debugEnabled) {
            debugInfoAdapter = new InfoListAdapter(this);
            debugInfoList.setAdapter(debugInfoAdapter);
        }
        debugInfoList.setVisibility(debugEnabled ? View.VISIBLE : View.GONE);

        picEditView = findViewById(R.id.pic_edit_view);
        settingBtnProxy = findViewById(R.id.enter_setting_btn_proxy);
        lineBtnProxy = findViewById(R.id.enter_line_btn_proxy);
        editBtnProxy = findViewById(R.id.enter_edit_btn_proxy);
        cameraSwitchBtnProxy = findViewById(R.id.camera_switch_btn_proxy);
        controlBarProxy = findViewById(R.id.control_bar_proxy);

        muteVoiceBtnProxy = findViewById(R.id.mute_voice_btn_proxy);
        muteVoiceBtnProxy.setState(micState);
        hangupBtnProxy = findViewById(R.id.hangup_btn_proxy);
        muteCameraBtnProxy = findViewById(R.id.mute_camera_btn_proxy);

        muteCameraBtnProxy.setState(cameraState);

        // Each proxy button forwards its tap to the matching ControlFragment action and ignores
        // taps while no fragment exists.
        settingBtnProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlFragment == null) {
                    return;
                }
                controlFragment.clickEnterSetting();
            }
        });

        editBtnProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlFragment == null) {
                    return;
                }
                controlFragment.clickEnterEdit();
            }
        });

        cameraSwitchBtnProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlFragment == null) {
                    return;
                }
                controlFragment.clickCameraSwitch();
            }
        });

        muteVoiceBtnProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlFragment == null) {
                    return;
                }
                controlFragment.clickVoiceMute();
            }
        });

        // Hang-up, like the camera button below, first calls the fragment's edit action and then
        // the hang-up action.
        hangupBtnProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlFragment == null) {
                    return;
                }
                controlFragment.clickEnterEdit();
                controlFragment.clickHangup();
            }
        });

        muteCameraBtnProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlFragment == null) {
                    return;
                }
                controlFragment.clickEnterEdit();
                controlFragment.clickCameraButton();
            }
        });

        testImageView = findViewById(R.id.test_img_view);
        initControlFragment();

        // Shows the connecting status only; an unforced restart sends no token request.
        restartCall(false);

        // 获取传感器管理器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获取加速度传感器
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Unregisters the exit receiver, destroys any engine and stops frame pushing. It then clears
     * cached state so nothing refers to the old engine, and uninitializes the Agora context
     * utilities.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);

        // engine destroy
        if (rtcEngine != null) {
            rtcEngine.destroy();
        }
        if (mainHandler != null && bitmapRefreshTask != null) {
            mainHandler.removeCallbacks(bitmapRefreshTask);
            bitmapRefreshTask = null;
        }

        lastBitmap = null;
        rtcEngine = null;
        screenOrientation = null;

        ContextUtils.uninitialize();
        remoteReady = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager == null) {
            return;
        }
        // Stops orientation updates while the screen is not in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 注册传感器监听器
        if (accelerometer != null && sensorManager != null) {
            // Restarts listening at normal rate each time the screen resumes, pairing with the
            // unregister in onPause.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
}
