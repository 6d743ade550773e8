/*
 * Runs a full-screen voice or video call screen. It requests a room token from LiveCallDataSource,
 * creates and joins an EngineApi from AgoraRtcEngine, and turns the control fragment's
 * CallEventListener callbacks into engine calls. A token fetch is scheduled by
 * onConnectStart(true) or onRetryRequested. A successful response reaches joinChannel, and a
 * successful onJoinChannelResult records the start time and starts publishing. rtcEngine,
 * liveChatData, callMode and micState are shared by most methods, and most engine calls are
 * skipped while rtcEngine is null. Accelerometer readings drive the engine's screen orientation, a
 * 500 ms task pushes snapshots of the picture editor while it is shown, and finish returns the
 * call duration and room id to the caller.
 */
package com.torrator.qingyan.call.k12;

import androidx.activity.result.ActivityResultLauncher;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torrator.qingyan.bean.voicecall.CallStatus;
import com.torrator.qingyan.bean.voicecall.LiveChatData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.call.R;
import com.torrator.qingyan.call.View.XCameraMuteView;
import com.torrator.qingyan.call.View.XVoiceMuteView;
import com.torrator.qingyan.call.piceditor.XIMGView;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.LiveCallDataSource;

import floatwindow.FloatWindowBuilder;

import androidx.core.app.ActivityOptionsCompat;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AudioUtils;
import app.util.BackUrlUtils;
import app.util.MainHandler;
import app.util.ToastUtils;

import app.util3.BitmapUtils;
import app.util3.KeyboardUtils;

import app.ui.info.InfoListAdapter;

import app.agora.AgoraRtcEngine;
import app.agora.CallEventListener;
import app.agora.EngineApi;
import app.agora.ResultCallback;
import app.agora.ScreenOrientation;

import gravity.FloatGravity;

import io.agora.base.internal.ContextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger2;

/**
 * The same instance is registered with the SensorManager and passed twice to rtcEngine.init, so
 * engine events and accelerometer readings both arrive here.
 */
public class K12Activity extends AppCompatActivity implements CallEventListener, SensorEventListener {
    public EngineApi rtcEngine;
    public View mainContainer;
    public View videoContainer;
    public ListView debugInfoList;
    public InfoListAdapter debugAdapter;
    public XIMGView picEditView;
    public ImageView testImageView;
    public K12ControlFragment controlFragment;
    public LiveChatData liveChatData;
    /**
     * Wall-clock milliseconds at the successful join. 0 means the channel was never joined, and
     * finish then reports a duration of 0.
     */
    public long callStartTime;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Last orientation sent to the engine. applyOrientation compares against it so that only
     * changes are sent, and setting it to null forces the next value through.
     */
    public ScreenOrientation screenOrientationMode;
    /**
     * When non-null, the periodic snapshot task pushes this bitmap instead of capturing
     * picEditView. captureSnapshot sets it and onDestroy clears it.
     */
    public Bitmap snapshotBitmap;
    /**
     * Gates every push in the periodic snapshot task and is also sent as an argument of the token
     * request.
     */
    public boolean shouldCapture = true;
    public boolean cameraEnabled = false;
    public CallMode callMode = CallMode.Audio;
    public Uri questionUri = null;
    public String grade = null;
    public String agentId = null;
    /**
     * User id from the last onRemoteStreamChanged. In digital-human calls, startAudioStream keeps
     * only that user's preview.
     */
    public String pendingText;
    public boolean debugEnabled = true;
    /**
     * Sequence number put before each debug line. It starts at 1 and is only changed inside a
     * runnable run on the UI thread.
     */
    public int msgIndex = 1;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current repeating snapshot runnable. It is rebuilt by every captureSnapshot call and removed
     * by stopSnapshot and onDestroy.
     */
    public Runnable periodicTask;
    /**
     * Posted by appendDebugLog after a 100 ms delay.
     */
    public Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            // The task can still be pending when the activity goes away, so it returns instead of
            // touching the list.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Scrolling to count, which is one past the last index, moves to the end. With no
            // adapter, count is 0 and the list scrolls to the top.
            int count = debugAdapter == null ? 0 : debugAdapter.getCount();
            debugInfoList.smoothScrollToPosition(count);
        }
    };

    /**
     * 0 before joining, 1 after a successful join, and 2 once onExitRequested has run. The value 2
     * makes a later failure status finish the activity.
     */
    public int callStatus = 0;
    public String backUrl = null;
    /**
     * Set by onRemoteUserReady and cleared on failure and destroy. In digital-human calls, voice
     * levels reach the fragment only while this is set.
     */
    public boolean isConnected = false;

    /**
     * Local record of the microphone state. onJoinChannelResult re-applies it to the engine, so a
     * mute chosen before joining takes effect once joined.
     */
    public XVoiceMuteView.MicState micState = XVoiceMuteView.MicState.MIC_ON;
    public XCameraMuteView.CameraMuteState cameraState = XCameraMuteView.CameraMuteState.CAMERA_ON;

    private void onBackClick(View view) {
        BackUrlUtils.openBackUrl(backUrl, this);
    }

    /**
     * Fills the floating button's label and makes the whole floating view open backUrl when
     * tapped.
     */
    private void bindFloatBackButton(String path, android.view.View contentView) {
        ((android.widget.TextView) contentView.findViewById(R.id.tv_back)).setText(path);
        contentView.setOnClickListener(this::onBackClick);
    }

    /**
     * 启动语音通话页面
     *
     * @param activity 当前Activity
     * @param mode 通话模式
     * @param launcher 启动器
     */
    public static void launch(Activity activity, String mode, boolean inheritReport, Uri question,
                              String agent, String grade, ActivityResultLauncher<Intent> launcher) {
        // The extras use the same keys that parseIntent reads. The custom animation slides the
        // call screen in from the bottom.
        Intent intent = new Intent();
        intent.setClassName(activity, K12Activity.class.getName());
        intent.putExtra("param_call_mode", mode);
        if (question != null) {
            intent.putExtra("param_question_uri", question);
        }
        if (agent != null) {
            intent.putExtra("param_agent_id", agent);
        }
        if (grade != null) {
            intent.putExtra("param_grade", grade);
        }
        // Copies the launching activity's back-link extras, so the call screen can show the same
        // return button.
        if (inheritReport) {
            BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
        }
        launcher.launch(intent, ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_up, R.anim.slide_out_down));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重置通话计时
        callStartTime = 0;

        // Debug mode decides whether the numbered event list is built and shown.
        debugEnabled = AppConfig.getInstance().isDebugEnabled(this);

        Window window = getWindow();
        // Together with the system UI flags, this lets the layout draw under the bars, keeps
        // navigation hidden, and brings it back only briefly on swipe.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Runs before the layout and the fragment exist, so questionUri is already set when
        // initFragment puts it into the fragment's arguments.
        parseIntent();

        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        setContentView(R.layout.activity_call_k12_4o);

        mainContainer = findViewById(R.id.main_container);
        debugInfoList = findViewById(R.id.debug_info_list);
        // The adapter exists only in debug mode. appendDebugLog returns early otherwise, so the
        // missing adapter is never used.
        if (debugEnabled) {
            debugAdapter = new InfoListAdapter(this);
            debugInfoList.setAdapter(debugAdapter);
        }
        debugInfoList.setVisibility(debugEnabled ? View.VISIBLE : View.GONE);

        picEditView = findViewById(R.id.pic_edit_view);
        testImageView = findViewById(R.id.test_img_view);

        initFragment();
        // With false, this only posts the connecting status to the fragment. No token is requested
        // here.
        onConnectStart(false);

        // 获取SensorManager实例
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 获取加速度传感器实例
        if (sensorManager != null) {
            // Stays null on devices without an accelerometer, and onResume then registers nothing.
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册传感器监听器
        if (accelerometer != null && sensorManager != null) {
            // Registration in onResume is paired with unregistration in onPause, so no readings
            // arrive while the screen is not in front.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 注销传感器监听器
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(this);
    }

    /**
     * The axis with the larger absolute acceleration picks landscape or portrait, and its sign
     * picks the side. For example, ax=9.8 and ay=0.5 gives LANDSCAPE_LEFT, and ax=-0.3 and ay=-9.6
     * gives REVERSE_PORTRAIT. When |ax| equals |ay|, the portrait branch is taken.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float ax = event.values[0]; // x轴上的加速度
        float ay = event.values[1]; // y轴上的加速度
        float az = event.values[2]; // z轴上的加速度

        // 判断设备方向(横屏还是竖屏)
        if (Math.abs(ax) > Math.abs(ay)) {
            // 横屏模式
            if (ax > 0) {
                applyOrientation(ScreenOrientation.LANDSCAPE_LEFT);
            } else {
                applyOrientation(ScreenOrientation.LANDSCAPE_RIGHT);
            }
        } else {
            // 竖屏模式
            if (ay > 0) {
                applyOrientation(ScreenOrientation.PORTRAIT);
            } else {
                applyOrientation(ScreenOrientation.REVERSE_PORTRAIT);
            }
        }
    }

    /**
     * Drops readings until an engine exists and forwards only real changes. Without the
     * comparison, every sensor event would reach the engine at SENSOR_DELAY_NORMAL rate.
     */
    public final void applyOrientation(ScreenOrientation orientation) {
        if (rtcEngine == null) {
            return;
        }
        if (screenOrientationMode == orientation) {
            return;
        }
        screenOrientationMode = orientation;
        Logger2.d("alexdoe2026 onDeviceOrientationChanged called,mScreenOrientationMode: " + screenOrientationMode);
        rtcEngine.setScreenOrientation(screenOrientationMode);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 传感器精度变化时的回调，暂不需要处理
    }

    @Override
    public void onStop() {
        super.onStop();
        // The tag matches the one set in showFloatBackBtn, so leaving the screen removes the
        // floating back button.
        FloatWindowBuilder.dismiss("float_window_return", true);
    }

    @Override
    public void onDestroy() {
        // The engine is destroyed and the snapshot task removed before the fields are cleared, so
        // no posted task runs against a dropped engine while the activity tears down.
        if (rtcEngine != null) {
            rtcEngine.destroy();
        }
        if (mainHandler != null && periodicTask != null) {
            mainHandler.removeCallbacks(periodicTask);
            periodicTask = null;
        }
        snapshotBitmap = null;
        rtcEngine = null;
        screenOrientationMode = null;
        ContextUtils.uninitialize();
        isConnected = false;
        super.onDestroy();
    }

    public final void parseIntent() {
        Intent intent = getIntent();
        // The question URI, agent id and grade are read with the same keys that launch writes.
        // Missing extras leave them null.
        questionUri = intent.getParcelableExtra("param_question_uri");
        agentId = intent.getStringExtra("param_agent_id");
        grade = intent.getStringExtra("param_grade");

        String backUrlFromIntent = intent.getStringExtra("jmlink_back_url");
        // backUrl is kept only when BackUrlUtils accepts it. onBackPressed and the floating button
        // both use it.
        if (BackUrlUtils.isValidBackUrl(backUrlFromIntent)) {
            backUrl = backUrlFromIntent;
        }

        String backBtnName = BackUrlUtils.pickBackButtonName(backUrlFromIntent, intent.getStringExtra("jmlink_back_btn_name"));
        // The floating button is shown whenever a back-URL extra is present and a non-empty button
        // name was picked. This is checked separately from the validity test above.
        if (backUrlFromIntent != null && !backBtnName.isEmpty()) {
            showFloatBackBtn(backBtnName);
        }
    }

    /**
     * 用于显示悬浮窗
     */
    public final void showFloatBackBtn(String text) {
        // 显示悬浮窗
        FloatWindowBuilder.with(this)
                .setLayout(R.layout.view_float_return_btn_dark_4o, contentView -> bindFloatBackButton(text, contentView))
                .setGravity(FloatGravity.LEFT)
                .setDragEnable(true)
                .setTag("float_window_return")
                .show();
    }

    @Override
    public void onBackPressed() {
        // With a back URL, Back opens that URL and returns, leaving the activity and engine
        // running. Otherwise the engine is destroyed before the normal back handling finishes the
        // activity.
        if (backUrl != null) {
            // 如果有外部URL，处理外部URL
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
    public void finish() {
        Intent data = new Intent();
        // Reports the call length in milliseconds. For example, callStartTime 1000 and a current
        // time of 61000 give 60000, and an unjoined call gives 0.
        data.putExtra("param_voice_call_timestamp", callStartTime == 0 ? 0 : System.currentTimeMillis() - callStartTime);
        // Yields an empty room id when no token response was stored.
        data.putExtra("param_voice_call_room_id", getRoomId());
        setResult(RESULT_OK, data);
        super.finish();
    }

    public void initFragment() {
        KeyboardUtils.hideKeyboard(this, this);
        // The fragment and its question-URI argument are created only once. Later calls only
        // refresh its toggles and commit it again.
        if (controlFragment == null) {
            controlFragment = new K12ControlFragment();
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("param_question_uri", questionUri);
            controlFragment.setArguments(bundle);
        }
        // The camera and speaker start on only in video mode, and the microphone always starts on.
        controlFragment.setCameraOn(callMode == CallMode.Video);
        controlFragment.setMicOn(true);
        controlFragment.setSpeakerOn(callMode == CallMode.Video);
        commitFragment(controlFragment);
    }

    public final void commitFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps whatever fragment occupies fragment_container, so repeated commits never
        // stack copies.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    public void onConnectStart(boolean shouldJoinChannel) {
        // The connecting status is always shown first. Only shouldJoinChannel=true goes on to
        // fetch a token after the delay.
        onCallStatusChanged(CallStatus.STATUS_CONNECTING, "", "");
        if (!shouldJoinChannel) {
            return;
        }
        delayedFetchToken();
    }

    @Override
    public void onLocalRenderStarted() {
        if (rtcEngine != null) {
            rtcEngine.startLocalPreview();
            if (callMode == CallMode.Video) {
                // Records whether the engine has the local camera on, so later view binding in
                // video mode uses the engine's actual state.
                cameraEnabled = rtcEngine.isLocalVideoEnabled();
            }
        }
    }

    @Override
    public void onRemoteUserReady() {
        isConnected = true;
        controlFragment.setFirstRemoteFrameReady(true);
    }

    @Override
    public void onJoinChannelResult(int errorCode, String channel, String user, int elapsed) {
        appendDebugLog("on join channel result: " + errorCode);
        if (errorCode == 0) {
            // On success, the start time and callStatus are recorded even if the engine has since
            // been cleared.
            callStartTime = System.currentTimeMillis();
            callStatus = 1;
            if (rtcEngine == null) {
                return;
            }
            if (callMode == CallMode.Video) {
                cameraEnabled = rtcEngine.isLocalVideoEnabled();
            }
            // Binds only the local view here. Remote binding waits for onRemoteStreamChanged with
            // force=true.
            setupVideoViews(false);
            rtcEngine.startPublish(false, true, null);
            // Re-sends the current mic state, so a mute made before joining reaches the engine.
            onMuteVoiceChanged(!isMicMuted());
        }
    }

    @Override
    public void onRoomClosed(int reason) {
        finish();
    }

    @Override
    public void onCallStatusChanged(int state, String sub, String errCode) {
        Logger2.d("XRtcEngineImpl, activity  onCallStatusChanged called, callStatus:" + state);
        // Status 99 ends the activity directly only after onExitRequested has set callStatus to 2. This
        // check runs on the caller's thread, before any UI work is posted.
        if (callStatus == 2 && state == CallStatus.STATUS_FAILED) {
            finish();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controlFragment == null) {
                    return;
                }
                controlFragment.updateCallStatus(state, sub, errCode);
                // Only the failure status tears down the engine, and it also clears pendingText
                // and isConnected for the next attempt.
                if (state != CallStatus.STATUS_FAILED) {
                    return;
                }
                if (rtcEngine == null) {
                    return;
                }
                rtcEngine.destroy();
                rtcEngine = null;
                pendingText = null;
                isConnected = false;
            }
        });
    }

    @Override
    public void onVideoModeChanged(boolean enable) {
        if (rtcEngine != null) {
            rtcEngine.enableCamera(enable, null);
            // callMode follows the toggle, so later setupVideoViews calls bind the local camera
            // view only in video mode.
            callMode = enable ? CallMode.Video : CallMode.Audio;
            if (enable) {
                setupVideoViews(false);
            } else {
                startAudioStream();
            }
            if (controlFragment != null) {
                // If the picture editor is open during the switch, it is closed and snapshot
                // pushing stops, keeping the current mute state.
                if (picEditView.getVisibility() == View.VISIBLE) {
                    hideVideoControls(isMicMuted());
                }
                controlFragment.setSpeakerOn(enable);
            }
        }
    }

    @Override
    public void onHangupClicked() {
        if (rtcEngine != null) {
            rtcEngine.destroy();
        }
        // Destroys the current engine but keeps the reference, then shows connecting and schedules
        // a new token fetch, so joinChannel later re-initializes the same object.
        onConnectStart(true);
    }

    @Override
    public void onRetryRequested() {
        delayedFetchToken();
    }

    @Override
    public void onExitRequested() {
        // Setting 2 first means a failure status arriving during leaveChannel finishes the
        // activity instead of only updating the fragment.
        callStatus = 2;
        if (rtcEngine == null) {
            finish();
            return;
        }
        rtcEngine.leaveChannel(new ResultCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg) {
                // Only a successful leave finishes here. On a non-zero code the activity stays
                // open.
                if (errorCode == 0) {
                    Logger2.i("chatglm_rtc onHangUp called, code:" + errorCode + ", msg:" + errorMsg);
                    finish();
                }
            }
        });
    }

    @Override
    public void setRemoteVideoContainer(FrameLayout videoContainer) {
        this.videoContainer = videoContainer;
    }

    @Override
    public void onUserOnline(String userId, int userUid) {
        appendDebugLog("on user online: " + userId);
        logRoomMembers();
    }

    @Override
    public void onUserOffline(String userId) {
        appendDebugLog("on user offline: " + userId);
        logRoomMembers();
        // The departed user's view is unbound before the failure status is reported.
        removeUserVideo(userId);
        // The check below runs on the UI thread after the status 99 teardown, so it destroys the
        // engine only when that teardown left it in place.
        onCallStatusChanged(CallStatus.STATUS_FAILED, "business", "error_1006");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }
                rtcEngine.destroy();
            }
        });
    }

    @Override
    public void logDebug(String message) {
        appendDebugLog(message);
        if (!TextUtils.isEmpty(message)) {
            // A debug message containing "stop_bitmap" also hides the test image view.
            if (message.indexOf("stop_bitmap") >= 0) {
                testImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSendText(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return ;
        }
        if (rtcEngine == null) {
            return ;
        }
        // Empty text or a missing engine is ignored, so nothing is sent before joining.
        rtcEngine.sendSceneMessage(userName);
    }

    @Override
    public void onStatusText(String position) {
        if (TextUtils.isEmpty(position)) {
            return ;
        }
        if (rtcEngine == null) {
            return ;
        }
        // Same guards as onSendText, but the text goes out as a user-operation message.
        rtcEngine.sendUserOperate(position);
    }

    @Override
    public void onPreviewMoved(float x, float y) {
        if (rtcEngine != null) {
            rtcEngine.movePreview(x, y);
        }
    }

    @Override
    public void onScaleChanged(float volume) {
        if (rtcEngine != null) {
            rtcEngine.setScale(volume);
        }
    }

    public final void appendDebugLog(String message) {
        if (!debugEnabled) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The number and increment run together on the UI thread, so concurrent callers
                // still get distinct, increasing numbers.
                String newMessage = msgIndex + ": " + message;
                debugAdapter.addItem(newMessage);
                Logger2.d("chatglm_rtc, 4o:" + newMessage);
                msgIndex++;
            }
        });
        // Removing before posting debounces the scroll, so a burst of log lines scrolls once, 100
        // ms after the last one.
        mainHandler.removeCallbacks(scrollToBottomTask);
        mainHandler.postDelayed(scrollToBottomTask, 100);
    }

    @Override
    public void onRemoteMessage(String text) {
        // 内容发送到H5
        if (controlFragment == null || controlFragment.isDetached()) {
            Logger2.w("chatglm_rtc", "failed to sendContentToH5, fragment is null or isDetached");
            return;
        }
        controlFragment.sendContentToJs(text);
    }

    @Override
    public void onRemoteStreamChanged(String text, boolean force) {
        // The user id is stored in either case. force=true binds that user's video through
        // setupVideoViews, and false unbinds it.
        pendingText = text;
        if (force) {
            setupVideoViews(force);
        } else {
            removeUserVideo(text);
        }
    }

    @Override
    public void onSpeakingChanged(String msg) {
    }

    @Override
    public void onUserStatusChanged(String text, int voiceLevel) {
        // liveChatData must be set. A digital-human call forwards levels only after
        // onRemoteUserReady has set isConnected. Other calls always forward them.
        if (!liveChatData.isDigitalHuman()) {
            if (controlFragment == null) {
                return ;
            }
            // For calls that are not digital-human, levels are forwarded whether or not the remote
            // user is ready.
            controlFragment.updateVoiceLevel(text, voiceLevel);
            return ;
        }
        if (!isConnected) {
            return ;
        }
        if (controlFragment == null) {
            return ;
        }
        controlFragment.updateVoiceLevel(text, voiceLevel);
    }

    public final void delayedFetchToken() {
        // Uses a fresh MainHandler rather than the mainHandler field, so the removals on that
        // field do not cancel this 500 ms delay.
        MainHandler mainHandler = new MainHandler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRtcToken();
            }
        }, 500);
    }

    public final void requestRtcToken() {
        logDebug("get rtc token start >>>");
        Analytics.getInstance().trackClick("detail", "voice_call_enter");
        String userId = AppConfig.getInstance().getUserId();
        // The user id, the shouldCapture flag, the fixed "1", the agent id and the grade form the
        // request. The callback below handles both outcomes.
        LiveCallDataSource.INSTANCE.getLiveChat(userId, shouldCapture, "1",
                agentId, grade, new AMRetrofitCallback() {

                    public void handleLiveChat(LiveChatData data) {
                        liveChatData = data;
                        // A null response calls finish. The isFinishing check that follows then
                        // returns, so the null data is never read.
                        if (data == null) {
                            logDebug("failed to get rtc token, e: response is null.");
                            finish();
                        }
                        if (isFinishing()) {
                            return ;
                        }
                        if (isDestroyed()) {
                            return ;
                        }
                        String roomId = data.getRoom_id();
                        String uid = data.getUser_id();
                        String token = data.getAuth_token();
                        int intUid = 0;
                        // The uid is parsed only when rtc_type is "agora", and a non-numeric uid
                        // leaves 0. The number is used only in the log line below.
                        if (!TextUtils.isEmpty(data.getRtc_type()) && data.getRtc_type().equals("agora")) {
                            try {
                                intUid = Integer.parseInt(uid);
                            } catch (NumberFormatException e) {
                                // 仅当 RTC_TYPE=agora 时 uid 需为数字，解析失败时使用默认值 0
                            }
                        }
                        // The token is masked as "***" or left empty, so debug logs never contain
                        // it.
                        String info = "response " + data.getRtc_type() + " roomID: " + roomId + ", userId: " + uid +  ", uid: " + intUid + ", token: " + (TextUtils.isEmpty(token) ? "" : "***");
                        logDebug(info);
                        joinChannel(roomId, uid, token, callMode);
                    }

                    @Override
                    public void failed(int errorCode, String errorMsg) {
                        // Code 10133 tags the analytics event "device", code 10132 tags it "user",
                        // and any other code keeps "else". The two named codes also show a toast
                        // with the server message or a built-in fallback.
                        boolean isFailedDueToLimitingDevices = errorCode == 10133;
                        boolean isFailedDueToMaxConcurrency = errorCode == 10132;

                        String info = "get rtc token onFailure: errorCode" + errorCode + ", errorMsg:" + errorMsg;
                        liveChatData = null;
                        Logger2.e("chatglm_rtc", info);
                        logDebug(info);
                        // Reporting the failure status destroys any existing engine and updates
                        // the fragment before the toast and analytics.
                        onCallStatusChanged(CallStatus.STATUS_FAILED, "server", "" + errorCode);
                        String extra = "else";

                        if (isFailedDueToLimitingDevices) {
                            String hint = errorMsg;
                            if (TextUtils.isEmpty(hint)) {
                                hint = "同一账号最多支持两台设备在线";
                            }
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), hint);
                            extra = "device";
                        } else if (isFailedDueToMaxConcurrency) {
                            String hint = errorMsg;
                            if (TextUtils.isEmpty(hint)) {
                                hint = "人气太旺，稍等片刻";
                            }
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), hint);
                            extra = "user";
                        }

                        // The analytics event always records ctvl "audio", whatever callMode is.
                        Map params = new HashMap<>();
                        params.put("ct", "voice_call_error");
                        params.put("ctvl", "audio");
                        params.put("extra", extra);
                        Analytics.getInstance().trackPfWithParams("voicecall", params);

                        if (isFinishing()) {
                            return ;
                        }
                        if (isDestroyed()) {
                            return ;
                        }
                        // With an empty token, joinChannel returns at its first check, so no
                        // engine is created or joined after a failure.
                        joinChannel("", "", "", callMode);
                    }

                    @Override
                    public void success(Object data) {
                        handleLiveChat((LiveChatData) data);
                    }
                });
    }

    /**
     * 设置音视频视图，包括本地和远程视频视图的布局和渲染。
     */
    public void setupVideoViews(boolean isDigitalHuman) {
        // The local view is bound only in video mode, using cameraEnabled from the engine.
        if (rtcEngine == null) {
            return ;
        }
        String userId = rtcEngine.getLocalUserId();
        if (callMode == CallMode.Video) {
            rtcEngine.bindVideoView(userId, mainContainer, false, cameraEnabled);
        }
        if (!isDigitalHuman) {
            return ;
        }
        // Remote binding needs both the caller's flag and a digital-human call. liveChatData must
        // be non-null when the flag is true.
        if (!liveChatData.isDigitalHuman()) {
            return ;
        }
        List<String> items = rtcEngine.getUserIds();
        // Scans from the end and binds the first id that is not the local user into
        // videoContainer. For example, ids [local, a, b] bind b.
        for (int i = items.size() - 1; i >= 0; i--) {
            String item = items.get(i);
            boolean isDigitalHumanItem = !TextUtils.equals(userId, item);
            if (isDigitalHumanItem) {
                rtcEngine.bindVideoView(item, videoContainer, true, false);
                break;
            }
        }
    }

    @Override
    public final void onVideoModeEntered(boolean isMuted) {
        // The editor is cleared before it is shown, so the stream starts from an empty canvas.
        picEditView.reset();
        picEditView.setVisibility(View.VISIBLE);
        if (isMuted) {
            micState = XVoiceMuteView.MicState.MIC_OFF;
        }
        // A null initial bitmap makes every tick capture picEditView, so edits are streamed live.
        captureSnapshot(null);
    }

    @Override
    public final void hideVideoControls(boolean isMuted) {
        picEditView.setVisibility(View.GONE);
        if (isMuted) {
            micState = XVoiceMuteView.MicState.MIC_OFF;
        }
        stopSnapshot();
    }

    public void captureSnapshot(Bitmap initialBitmap) {
        if (rtcEngine != null) {
            rtcEngine.startBitmapPush();
        }
        snapshotBitmap = initialBitmap;
        // Each tick pushes one bitmap only while shouldCapture is set, then re-posts the current
        // periodicTask every 500 ms until stopSnapshot removes it.
        periodicTask = new Runnable() {
            @Override
            public void run() {
                if (shouldCapture) {
                    Bitmap bitmapToSend = snapshotBitmap;
                    if (bitmapToSend == null) {
                        bitmapToSend = BitmapUtils.captureView(picEditView);
                    }
                    if (rtcEngine != null) {
                        rtcEngine.pushBitmap(bitmapToSend);
                    }
                }
                mainHandler.postDelayed(periodicTask, 500);
            }
        };
        mainHandler.postDelayed(periodicTask, 500);
    }

    public void joinChannel(String rtcRoomId, String rtcAmUserId, String token, CallMode mode) {
        // An empty token stops the join before callMode or the engine is touched.
        if (TextUtils.isEmpty(token)) {
            return ;
        }
        callMode = mode;
        // Digital-human mode is decided from the stored token response and passed to init, which
        // affects how the engine is set up.
        boolean isDigitalHuman = liveChatData != null && liveChatData.isDigitalHuman();
        boolean isVideo = callMode == CallMode.Video;

        // An existing engine object is reused, including one that onHangupClicked destroyed without
        // clearing, and init is called on it again.
        if (rtcEngine == null) {
            rtcEngine = AgoraRtcEngine.create();
        }
        rtcEngine.init(this, this, isDigitalHuman);
        // The cached mode is cleared so that the initialized engine always receives PORTRAIT.
        screenOrientationMode = null;
        applyOrientation(ScreenOrientation.PORTRAIT);
        rtcEngine.joinChannel(rtcRoomId, rtcAmUserId, token, false, true, isVideo,
                new ResultCallback() {
                    @Override
                    public void onResult(int errorCode, String errorMsg) {
                        if (errorCode != 0) {
                            Logger2.w("chatglm_rtc", "failed to join RTCEngine.code:" + errorCode);
                            return;
                        }
                        // A successful join on a silenced device shows a toast asking the user to
                        // turn the volume up. A failed join is only logged.
                        if (AudioUtils.isSilentMode()) {
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "小智连线成功，请打开设备音量");
                        }
                    }
                });
        // The fragment receives the token response after every join attempt that has a token.
        // controlFragment must already exist, which initFragment ensures in onCreate.
        controlFragment.setLiveChatData(liveChatData);
    }

    public void startAudioStream() {
        if (rtcEngine == null) {
            return ;
        }
        // Audio mode drops all previews for normal calls. Digital-human calls keep only the
        // preview of the user stored in pendingText.
        if (!liveChatData.isDigitalHuman()) {
            rtcEngine.clearPreviews();
            return ;
        }
        rtcEngine.removePreviewsExcept(pendingText);
    }

    public void stopSnapshot() {
        // Removing the posted task stops the loop before the engine is told to stop accepting
        // bitmaps.
        mainHandler.removeCallbacks(periodicTask);
        if (rtcEngine != null) {
            rtcEngine.stopBitmapPush();
        }
    }

    public void removeUserVideo(String userId) {
        if (rtcEngine != null) {
            // Binding with a null container and both flags false detaches the user's video view.
            rtcEngine.bindVideoView(userId, null, false, false);
        }
    }

    @Override
    public void onTextMessage(String user, String msg) {
        if (rtcEngine == null) {
            return ;
        }
        rtcEngine.sendDataMessage(user, msg);
    }

    @Override
    public void onMuteVoiceChanged(boolean enable) {
        if (rtcEngine != null) {
            // micState changes only when an engine exists, so toggles made before joining leave
            // the recorded state unchanged.
            if (enable) {
                micState = XVoiceMuteView.MicState.MIC_ON;
            } else {
                micState = XVoiceMuteView.MicState.MIC_OFF;
            }
            rtcEngine.enableLocalAudio(enable, null);
        }
    }

    public final boolean isMicMuted() {
        return micState == XVoiceMuteView.MicState.MIC_OFF;
    }

    public final String getRoomId() {
        // finish calls this, so it must return a value even when no token response arrived.
        if (liveChatData == null) {
            return "";
        }
        return liveChatData.getRoom_id();
    }

    public void logRoomMembers() {
        if (rtcEngine == null) {
            return ;
        }
        // Builds a room summary with the room id and local user, then appends each remote id
        // followed by ", ". For example, remotes a and b give "RemoteUser: a, b, ".
        String members = "RoomId: " + rtcEngine.getRoomId() + "\n\nCurrentUser: " + rtcEngine.getLocalUserId();
        List<String> users = rtcEngine.getRemoteUserIds();
        if (users.size() > 0) {
            String remoteMembers = members + "\n\nRemoteUser: ";
            Iterator<String> iterator = users.iterator();
            while (iterator.hasNext()) {
                remoteMembers = remoteMembers + iterator.next() + ", ";
            }
        }
    }
}
