/*
 * Shows a bottom sheet where the user holds a button and reads a reference sentence aloud, so the
 * recording can be checked and returned to the caller as a voice clone sample. Touch events on the
 * record button become integer states pushed into TimbreStateViewModel. One LiveData observer
 * turns each state into titles, hints and backgrounds, and starts or stops listening. When the
 * view model publishes a transcript, it is sent with the reference text to TimbreDataSource for a
 * pass/fail check, and a pass finishes the activity with a TimbreCloneItem. Microphone permission
 * goes through EasyPermissions, and mRequestPermissionsing blocks touch input until the grant or
 * denial is handled.
 */
package com.torrator.qingyan.setting.timbre;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.CustomDialog;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.tts.TimbreCloneItem;
import com.torrator.qingyan.bean.tts.TimbreCloneText;
import com.torrator.qingyan.bean.tts.TimbrePreCheckInfo;
import com.torrator.qingyan.call.View.VolumeBarsView;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.OnlineTimbreDataSource;
import com.torrator.qingyan.network.datasource.TimbreDataSource;

import app.home.NetworkUtils;
import app.home.ScreenUtils;
import app.util.ActionSheet;
import app.util.Analytics;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.MainHandler;
import app.util.ToastUtils;
import app.util.WindowUtils;

import logging.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import pub.devrel.easypermissions.AfterPermissionGranted;
/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report the microphone request back to this activity.
 */
public class CreateTimbreActivity extends FragmentActivity implements
        EasyPermissions.PermissionCallbacks {
    private static final String TAG = "devuser";
    /**
     * 权限设置回调
     */
    public static final int OPEN_RECORD_AUDIO = 1000;
    /**
     * CreateTimbreActivity页面展示的窗口占整个界面高度大小（百分比）
     */
    private static final float SHOW_SCALE = 0.8f;
    /**
     * intent启动参数
     */
    public static final String PDS = "key_pds";
    /**
     * intent启动参数
     */
    public static final String IS_AT_AGENT_SWITCH = "key_is_at_agent_switch";

    /**
     * This default survives only when getIntent() returns null, because parseArguments overwrites
     * it with getStringExtra, which yields null for a missing extra.
     */
    private String mPds = "index_glm4";
    private boolean mIsAtAgentSwitch = false;

    private View mLayoutRoot;
    private ImageView mIvClose;
    private VolumeBarsView mVideoVolumeView;
    private View mLayoutRecordAudio;
    private TextView mTvTimbreContent;
    private TextView mTvTitle;
    private TextView mTvRecordOpTips;
    private TextView mTvRecordAudio;
    private ImageView mIvErrorTips;
    private ProgressBar mPbLoading;
    /**
     * -1 means no state has been rendered yet, so the first state the observer receives never
     * counts as a duplicate.
     */
    private int mLastState = -1;
    /**
     * Time in milliseconds when the observer last accepted a state; together with mLastState it
     * drives the duplicate filter.
     */
    private long mLastStateTime;
    private TimbreDataSource mTimbreDataSource;
    private TimbreStateViewModel mTimbreStateViewModel;
    public PermissionsDescriptionDialogFragment mPermissionsDescriptionDialogFragment;
    /**
     * The reference sentence the user is asked to read; timbreCheck re-reads it from the text view
     * before each check.
     */
    private String mSourceText;

    /**
     * Cleared on down, up and cancel; while it is false, move events keep updating the
     * slide-to-cancel hint.
     */
    private boolean mCurrentMoveUpFlag = false;

    /**
     * Bound to the main looper so the long-press runnable and its removal run on the UI thread
     * that handles touches.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Window, in milliseconds, in which a repeated identical state is dropped; for example, state
     * 2 at t=0 and again at t=3000 is ignored, but at t=12000 it is rendered again.
     */
    private static final int LAST_STATE_VALID_DURATION = 10 * 1000;

    private boolean isLongClick;

    /**
     * Posted with zero delay on ACTION_DOWN, so it runs on the next main-loop pass. It moves the
     * view model into state 1 when the microphone is granted and into state 0 otherwise.
     */
    private Runnable mLongPressed = new Runnable() {
        public void run() {
            isLongClick = true;
            if (isLongClick) {
                //记录事件：按住录制按钮/或者点击麦克风按钮
                Analytics.getInstance().trackClick("yuyin", "voice_input");
                if (EasyPermissions.hasPermissions(CreateTimbreActivity.this, params)) {
                    mTimbreStateViewModel.setStateValue(1);
                } else {
                    mTimbreStateViewModel.setStateValue(0);
                }
            }
        }
    };

    /**
     * Despite the name, this holds event.getY() from ACTION_DOWN, and both the move and release
     * thresholds are measured against it.
     */
    private float mStartX = 0;// 记录按压开始的Y坐标
    /**
     * Set on ACTION_DOWN and cleared by up or cancel, so a release is handled at most once for
     * each press.
     */
    private boolean mVoiceBtnDown = false;// 记录按压状态值
    /**
     * True from the moment a permission request starts until onPermissionsGranted or a button on
     * the denial dialog clears it; while true, every touch is swallowed.
     */
    private boolean mRequestPermissionsing = false;
    private String[] params = {Manifest.permission.RECORD_AUDIO};


    /**
     * Nulls the reference after dismissing, so the touch listener creates a new description dialog
     * for the next request instead of reusing a dismissed one.
     */
    private void dismissPermissionInfoDialog() {
        if (mPermissionsDescriptionDialogFragment != null) {
            mPermissionsDescriptionDialogFragment.dismiss();
            mPermissionsDescriptionDialogFragment = null;
        }
    }

    /**
     * Fetches a reference sentence and shows it. A null payload or a failure leaves whatever text
     * the view already holds. This needs mTimbreDataSource and mTvTimbreContent, so onCreate calls
     * it last.
     */
    private void getRandomStandardText() {
        mTimbreDataSource.getStandardText(new AMRetrofitCallback<TimbreCloneText>() {
            @Override
            public void success(TimbreCloneText data) {
                if (data == null) {
                    return;
                }
                mSourceText = data.getText();
                mTvTimbreContent.setText(mSourceText);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.info(TAG, "failed to getStandardText, errorCode:" + errorCode +
                        ", errorMsg:" + errorMsg);
            }
        });
    }

    /**
     * Must run before any data-source call; onCreate calls it first.
     */
    private void getTimbreDataSourceInstance() {
        mTimbreDataSource = OnlineTimbreDataSource.INSTANCE;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //这里的ran生成的数值就是模拟当前的音量大小
            Random ran = new Random();
            int r = ran.nextInt(300);
            mVideoVolumeView.setVolume(r);
            MainHandler handler = new MainHandler();
            handler.postDelayed(runnable, 50);
        }
    };

    /**
     * Resting bar level shown whenever the button is idle; live levels from the view model arrive
     * as value×100 instead.
     */
    private void iniVolumeStateView() {
        mVideoVolumeView.setVolume(8);
    }

    private void initRecordAudioView() {
        mTvTitle = findViewById(R.id.tv_main_content);
        mIvErrorTips = findViewById(R.id.iv_error_tip);
        mPbLoading = findViewById(R.id.timbre_progress_bar);
        mTvTimbreContent = findViewById(R.id.tv_timbre_content);
        mTvRecordOpTips = findViewById(R.id.tv_record_op_tips);
        mLayoutRecordAudio = findViewById(R.id.btn_record_audio);
        mTvRecordAudio = findViewById(R.id.tv_record_audio);
        // The listener always returns true, so the button consumes every event of the gesture,
        // including the ones it ignores.
        mLayoutRecordAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a network, every touch pushes state 6 and nothing is recorded.
                if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                    mTimbreStateViewModel.setStateValue(6);
                    return true;
                }

                // The first touch without microphone access starts a single request: it sets the
                // blocking flag, shows the explanation dialog once, asks EasyPermissions with code
                // 1000 and logs the guide page.
                if (!EasyPermissions.hasPermissions(CreateTimbreActivity.this, params) && !mRequestPermissionsing) {
                    mRequestPermissionsing = true;
                    if (null == mPermissionsDescriptionDialogFragment) {
                        mPermissionsDescriptionDialogFragment = PermissionsDescriptionDialogFragment
                                .showInManager(getSupportFragmentManager(), "麦克风权限使用说明", "请授权麦克风权限，以便使用语音功能",
                                        "tag_audio_permission_info");
                    }
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(CreateTimbreActivity.this, OPEN_RECORD_AUDIO, params)
                            .setRationale("请授权麦克风权限，以便使用语音功能")
                            .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build());
                    Analytics.getInstance().trackPageEnter("yuyin", "voice_guide");
                    return true;
                }
                // Later fingers or events during a pending request end here, so a recording cannot
                // start until the request is settled.
                if (mRequestPermissionsing) {//权限部分请求中，直接过滤多指操作
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {//第1指按压
                    if (TimbreSettingsActivity.sFromGLMS) {
                        Analytics.getInstance().trackClick("createglms", "voice_record");
                    } else {
                        Analytics.getInstance().trackClick("detail", "voice_record");
                    }

                    AppUtils.vibrate(AppContext.getInstance().getContext());

                    mCurrentMoveUpFlag = false;

                    //录音模块
                    isLongClick = false;
                    // A zero delay makes the long-press check run right after this down event is
                    // handled, not after a hold time.
                    mHandler.postDelayed(mLongPressed, 0);
                    mVoiceBtnDown = true;
                    // Stores the vertical press position; the move and up branches subtract it, so
                    // a negative result means the finger went up.
                    mStartX = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCurrentMoveUpFlag = false;
                    initVoiceRecord(event);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mCurrentMoveUpFlag = false;
                    if (mVoiceBtnDown) {
                        mVoiceBtnDown = false;
                        mHandler.removeCallbacks(mLongPressed);
                        mTimbreStateViewModel.setStateValue(5);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Example: a press at y=900 moved to y=650 gives -250, which is past the -200
                    // threshold, so the hint switches to state 3; at y=800 it gives -100 and state
                    // 2.
                    float distance = event.getY() - mStartX;

                    if (!mCurrentMoveUpFlag) {
                        if (distance < -200) {//即上滑
                            AppUtils.vibrate(AppContext.getInstance().getContext());
                            mTimbreStateViewModel.setStateValue(3);
                            return true;
                        } else {
                            // This is re-sent on every small move; the observer's duplicate filter
                            // keeps these repeats from re-rendering the UI.
                            mTimbreStateViewModel.setStateValue(2);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sizes the sheet to SHOW_SCALE of the screen height, e.g. 2400 px × 0.8 = 1920 px, then wires
     * the close button, the volume bars and the record button.
     */
    private void initView() {
        int screenHeight = ScreenUtils.getScreenHeight(this);//获取屏幕的高度
        int showHeight = (int) (screenHeight * SHOW_SCALE);
        mLayoutRoot = findViewById(R.id.layout_root_create_timbre);
        ViewGroup.LayoutParams layoutParams = mLayoutRoot.getLayoutParams();
        layoutParams.height = showHeight;
        mLayoutRoot.setLayoutParams(layoutParams);

        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns RESULT_OK with no data, the same code a successful clone uses,
                // so callers can only tell them apart by the presence of the clone extra.
                setResult(RESULT_OK);
                finish();
            }
        });
        mVideoVolumeView = findViewById(R.id.iv_video_volume_view);
        mVideoVolumeView.configure(6, new int[]{-14396161, -14396161, -14396161,
                -14396161, -14396161, -14396161}, 6, 6, 32, 6);
        iniVolumeStateView();
        initRecordAudioView();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    private void parseArguments() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mPds = intent.getStringExtra(PDS);
        mIsAtAgentSwitch = intent.getBooleanExtra(IS_AT_AGENT_SWITCH, false);
    }

    /**
     * Packs the view model's audio path, the reference text and the recognized text into a
     * TimbreCloneItem under "param_timbre_clone_item" and closes the sheet.
     */
    private void setResultForCloneTimbre(String asrText) {
        TimbreCloneItem cloneItem = new TimbreCloneItem(mTimbreStateViewModel.getAudioPath(), mSourceText,
                asrText, "assistant");
        Intent intent = new Intent();
        intent.putExtra("param_timbre_clone_item", cloneItem);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Compares the transcript against the reference sentence. Empty input or a failed request
     * becomes state 6 when offline and 7 otherwise; a null reply becomes 7, a rejected reply
     * becomes 8, and only a pass returns the result.
     */
    private void timbreCheck(String asrContent) {
        mSourceText = mTvTimbreContent.getText().toString();
        if (TextUtils.isEmpty(mSourceText) || TextUtils.isEmpty(asrContent)) {
            if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                mTimbreStateViewModel.setStateValue(6);
            } else {
                mTimbreStateViewModel.setStateValue(7);
            }
            return;
        }
        mTimbreDataSource.timbreCheck(mSourceText, asrContent, new AMRetrofitCallback<TimbrePreCheckInfo>() {
            @Override
            public void success(TimbrePreCheckInfo data) {
                if (data == null) {
                    mTimbreStateViewModel.setStateValue(7);
                    return;
                }
                if (data.is_pass()) {
                    setResultForCloneTimbre(asrContent);
                } else {
                    mTimbreStateViewModel.setStateValue(8);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.info(TAG, "failed to timbreCheck, errorCode:" + errorCode +
                        ", errorMsg:" + errorMsg);
                if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                    mTimbreStateViewModel.setStateValue(6);
                } else {
                    mTimbreStateViewModel.setStateValue(7);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that the window flags are set before any content is
        // attached.
        WindowUtils.setTransparentStatusBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_timbre);

        getTimbreDataSourceInstance();
        mTimbreStateViewModel = new ViewModelProvider(this).get(TimbreStateViewModel.class);
        mTimbreStateViewModel.getStateValue().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                Logger2.debug(TAG, "onChanged called, state:" + state);
                long now = System.currentTimeMillis();
                long diff = now - mLastStateTime;
                // A state equal to the previous one is skipped unless more than
                // LAST_STATE_VALID_DURATION has passed; when it is accepted, the timestamp is
                // refreshed so that a new window starts.
                if (mLastState == state) {//重复状态直接过滤掉
                    Logger2.debug(TAG, "continue to callback same state:" + state);
                    //10秒以后状态直接同步，不做过滤
                    if (diff <= LAST_STATE_VALID_DURATION) {
                        return;
                    }
                    mLastStateTime = now;
                } else {
                    mLastStateTime = now;
                }

                // Exactly one branch below runs for each accepted state. Most branches also
                // require the view model to be listening, so stop and cancel states that arrive
                // when nothing is recording fall through to the final reset.
                if (mTimbreStateViewModel.isInitState(state)) {
                    mTvTitle.setText("请在安静环境下朗读");
                    mTvRecordOpTips.setVisibility(View.GONE);
                    mTvRecordAudio.setText("按住录制");

                    //初始化阶段声音波形不动
                    iniVolumeStateView();
                } else if (mTimbreStateViewModel.isRecording(state)) {
                    mTvTitle.setText("录音中，请朗读");
                    mTvRecordOpTips.setVisibility(View.VISIBLE);
                    mTvRecordOpTips.setText("松手发送，上滑可取消");
                    mTvRecordOpTips.setTextColor(Color.parseColor("#4F5866"));
                    mTvRecordAudio.setText("录制中...");

                    // Entering the recording state is what actually starts capture; the stop,
                    // cancel and error branches are the ones that end it.
                    mTimbreStateViewModel.startListening();
                } else if (mTimbreStateViewModel.isRecordingOut(state) && mTimbreStateViewModel.isListening()) {
                    mTvTitle.setText("录音中，请朗读");
                    mTvRecordOpTips.setVisibility(View.VISIBLE);
                    mTvRecordOpTips.setText("松手取消");
                    mTvRecordOpTips.setTextColor(Color.parseColor("#F94242"));
                    mTvRecordAudio.setText("录制中...");
                } else if (mTimbreStateViewModel.isRestoreRecording(state) && mTimbreStateViewModel.isListening()) {
                    mTvTitle.setText("录音中，请朗读");
                    mTvRecordOpTips.setVisibility(View.VISIBLE);
                    mTvRecordOpTips.setText("松手发送，上滑可取消");
                    mTvRecordOpTips.setTextColor(Color.parseColor("#4F5866"));
                    mTvRecordAudio.setText("录制中...");
                } else if (mTimbreStateViewModel.isStopRecordAndChecking(state) && mTimbreStateViewModel.isListening()) {
                    mTvTitle.setText("录音处理中...");
                    mTvRecordOpTips.setVisibility(View.GONE);
                    mTvRecordAudio.setText("按住录制");
                    mTimbreStateViewModel.stopListening();
                } else if (mTimbreStateViewModel.isCancel(state) && mTimbreStateViewModel.isListening()) {
                    mTvTitle.setText("请在安静环境下朗读");
                    mTvRecordOpTips.setVisibility(View.GONE);
                    mTvRecordAudio.setText("按住录制");
                    ToastUtils.showToastAsync("已取消录制");
                    mTimbreStateViewModel.stopListening();
                    iniVolumeStateView();
                } else if (mTimbreStateViewModel.isCheckError(state) && !mTimbreStateViewModel.isCancel(mLastState)) {//上次状态不等于cancel的情况下才生效
                    //录音文本不匹配
                    Map<String, String> params = new HashMap<>();
                    params.put("ct", "record_fail");
                    params.put("extra", "text");
                    if (TimbreSettingsActivity.sFromGLMS) {
                        Analytics.getInstance().trackPfWithParams("createglms", params);
                    } else {
                        Analytics.getInstance().trackPfWithParams("detail", params);
                    }
                    mTvTitle.setText("音频与文本不符，请重试");
                    mTvRecordOpTips.setVisibility(View.GONE);
                    mTvRecordAudio.setText("按住录制");
                    mTimbreStateViewModel.stopListening();
                    iniVolumeStateView();
                } else if (mTimbreStateViewModel.isNetworkError(state) && !mTimbreStateViewModel.isCancel(mLastState)) {
                    //网络不可用
                    Map<String, String> params = new HashMap<>();
                    params.put("ct", "record_fail");
                    params.put("extra", "net");
                    if (TimbreSettingsActivity.sFromGLMS) {
                        Analytics.getInstance().trackPfWithParams("createglms", params);
                    } else {
                        Analytics.getInstance().trackPfWithParams("detail", params);
                    }
                    mTvTitle.setText("请在安静环境下朗读");
                    mTvRecordOpTips.setVisibility(View.GONE);
                    mTvRecordAudio.setText("按住录制");
                    ToastUtils.showToastAsync("网络不可用，请稍后重试");
                    mTimbreStateViewModel.stopListening();
                    iniVolumeStateView();
                } else if (mTimbreStateViewModel.isNormalError(state) && !mTimbreStateViewModel.isCancel(mLastState)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("ct", "record_fail");
                    params.put("extra", "other");
                    if (TimbreSettingsActivity.sFromGLMS) {
                        Analytics.getInstance().trackPfWithParams("createglms", params);
                    } else {
                        Analytics.getInstance().trackPfWithParams("detail", params);
                    }
                    //遇到小小问题
                    mTvTitle.setText("请在安静环境下朗读");
                    mTvRecordOpTips.setVisibility(View.GONE);
                    mTvRecordAudio.setText("按住录制");
                    ToastUtils.showToastAsync("遇到小小问题，请重试");
                    mTimbreStateViewModel.stopListening();
                    iniVolumeStateView();
                } else {
                    mTvTitle.setText("请在安静环境下朗读");
                    mTvRecordOpTips.setVisibility(View.GONE);
                    mTvRecordAudio.setText("按住录制");
                    iniVolumeStateView();
                }


                // These three visual flags are recomputed for every accepted state, independently
                // of the branch above; the spinner shows only while a stopped recording is being
                // checked.
                mPbLoading.setVisibility(
                        (mTimbreStateViewModel.isStopRecordAndChecking(state) && mTimbreStateViewModel.isListening()) ? View.VISIBLE : View.GONE);

                mLayoutRecordAudio.setBackgroundResource((mTimbreStateViewModel.isRecordingOut(state) && mTimbreStateViewModel.isListening()) ?
                        R.drawable.btn_timbre_create_float_cancel_tips_bg : R.drawable.btn_timbre_create_float_bg);

                // Unlike the branch above, the error icon follows isCheckError alone, so it also
                // shows after a cancel.
                mIvErrorTips.setVisibility(mTimbreStateViewModel.isCheckError(state) ? View.VISIBLE : View.GONE);
                // Updated last, so every branch above compares against the state that was shown
                // before this one.
                mLastState = state;
            }
        });
        // A transcript that arrives after the user cancelled is dropped; any other transcript goes
        // to timbreCheck.
        mTimbreStateViewModel.getVoiceResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                if (mTimbreStateViewModel.isCancel(mLastState)) {
                    return;
                }
                timbreCheck(result);
            }
        });
        mTimbreStateViewModel.getVolume().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The view model's level is scaled ×100 before it reaches the bars, e.g. 3 becomes
                // 300.
                mVideoVolumeView.setVolume(integer.intValue() * 100);
            }
        });
        parseArguments();
        initView();
        // Back behaves like the close button: RESULT_OK with no clone data.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_OK);
                finish();
            }
        });
        getRandomStandardText();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting to -1 means a new ViewModel observer pass never treats its first state as a
        // repeat.
        mLastState = -1;
    }

    /**
     * 录音权限被拒绝时上报并提示用户去开启麦克风权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger2.info(TAG, "onPermissionsDenied called, requestCode:" + requestCode + ", perms:" + perms);
        // Only the microphone request code is handled. Both dialog buttons clear the blocking flag
        // so that the next touch can ask again; "去打开" also opens the app's system settings.
        if (requestCode == OPEN_RECORD_AUDIO) {
            Map<String, String> params = new HashMap<>();
            params.put("ct", "record_fail");
            params.put("extra", "microphone");
            if (TimbreSettingsActivity.sFromGLMS) {
                Analytics.getInstance().trackPfWithParams("createglms", params);
            } else {
                Analytics.getInstance().trackPfWithParams("detail", params);
            }
            CustomDialog dialog = new CustomDialog(this);
            dialog.build()
                    .reset()
                    .setTitle("麦克风权限未开启")
                    .setMessage("请授权麦克风权限，以便使用语音功能")
                    .setNegativeButton("取消", R.color.phone_code_resend, v -> {
                        dismissPermissionInfoDialog();
                        mRequestPermissionsing = false;
                    })
                    .setPositiveButton("去打开", R.color.phone_code_resend, new View.OnClickListener() {
                        public void onClick(View paramView) {
                            dismissPermissionInfoDialog();
                            //去开启权限
                            new ActionSheet(CreateTimbreActivity.this).openAppSettings();
                            mRequestPermissionsing = false;
                        }
                    }).show();
        }
    }

    /**
     * 当语音权限被确认（EasyPermissions.PermissionCallbacks）时回调
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger2.info(TAG, "onPermissionsGranted called, requestCode:" + requestCode + ", perms:" + perms);
        dismissPermissionInfoDialog();
        // Clearing the flag unblocks the touch listener; the user then has to press again to
        // record.
        mRequestPermissionsing = false;
    }

    /**
     * 注解权限申请方法，如果权限申请成功，注解中指定的方法将会被回调
     */
    @AfterPermissionGranted(OPEN_RECORD_AUDIO)
    public void onRecordAudioPermissionsGranted() {
        Logger2.info(TAG, "onRecordAudioPermissionsGranted called");
        dismissPermissionInfoDialog();
    }

    /**
     * Handles the finger lifting. It returns early if up or cancel already handled this press,
     * removes the pending long-press runnable, and asks for the permission again if it is missing
     * at release time.
     */
    public void initVoiceRecord(MotionEvent event) {
        dismissPermissionInfoDialog();
        if (!mVoiceBtnDown)
            return;
        mVoiceBtnDown = false;
        mHandler.removeCallbacks(mLongPressed);
        if (!EasyPermissions.hasPermissions(CreateTimbreActivity.this, params)) {
            mPermissionsDescriptionDialogFragment = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(),
                    "麦克风权限使用说明", "请授权麦克风权限，以便使用语音功能", "tag_audio_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(CreateTimbreActivity.this, OPEN_RECORD_AUDIO, params)
                    .setRationale("请授权麦克风权限，以便使用语音功能")
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build());
            return;
        }
        // Uses the same release-minus-press measure as the move branch, so a negative value means
        // the finger ended above where it started.
        float flag = event.getY() - mStartX;
        Logger2.log("devusermStartX:" + this.mStartX + ",distance:" + flag);
        // Releasing more than 200 px above the press point cancels the recording (state 5);
        // otherwise the recording ends and is checked (state 4). This threshold matches the
        // 200 px that switches the hint while moving.
        if (flag < -200) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
            mTimbreStateViewModel.setStateValue(5);
        } else {
            mTimbreStateViewModel.setStateValue(4);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // EasyPermissions needs the raw result to call onPermissionsGranted, onPermissionsDenied
        // and the @AfterPermissionGranted method; without this line none of them would run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
