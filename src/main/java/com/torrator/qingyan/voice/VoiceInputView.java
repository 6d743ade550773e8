/*
 * Implements a bottom voice-input panel: a hold-to-talk button, a scrollable text view showing the
 * recognized result, and clear, send, close and permission controls. Holding the listen button for
 * 200 ms posts a "start_voice_listen" VoiceEvent on EventBus. Releasing it goes through
 * onVoiceBtnUp, which checks the network and the RECORD_AUDIO permission and posts
 * "stop_voice_listen" unless the finger slid upward. Outside code feeds results and progress back
 * through setVoiceResult, setVoiceState, onVolumeChange, onRecognitionEnd and setEditMode. The
 * view reads the shared VoiceViewModel to decide what to show and what to send. Sending goes
 * through scheduleAutoSend, which waits for viewModel.isLastSentence() and then posts a TreeItem.
 * setViewModel must be called before any click, state change or send, because those paths
 * dereference viewModel.
 */
package com.torrator.qingyan.voice;

import app.home.NetworkUtils;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.ToastUtils;
import app.util.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import logging.Logger2;

import app.home.StringUtils;

import app.events.GlideVoiceStopper;
import app.events.VoiceEvent;
import app.events.VoiceViewModel;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * @Description: 语音输入界面
 */
public class VoiceInputView extends LinearLayout {
    /**
     * Retry interval in milliseconds for scheduleAutoSend: while the view model does not report
     * the last sentence, sendRunnable re-checks every 100 ms.
     */
    private final static int SEND_DELAY_TIME = 100;  // 语音解析完成延迟100, 自动发送
    /**
     * Prefix with a trailing space that is joined to every log message from this view.
     */
    public String TAG = "VoiceInputView ";
    public TextView tipsView1, tipsView2, tipsView3, tipsView6;  // 页面提示
    public LinearLayout tipsLayout7;
    public TextView cleanView, sendView;   // 清空和发送按钮

    public RelativeLayout resultLayout, listenLayout, idleLayout; // 结果布局，聆听背景布局，空闲布局
    public View resultPadding;
    public LinearLayout closeLayout;
    public LottieAnimationView animationView;
    public InputCursorTextView resultText;   // 语音识别文本
    public Context appContext;
    public ImageView listenMask, listenBgView;
    public ImageView gifInitView; // 首次gif
    /**
     * Holds the last non-empty text given to setVoiceResult. It is reset to "" on clear, on an
     * empty state-1 result and on entering edit mode. While it is empty, the next result switches
     * the text color.
     */
    public String recognizedText; // 识别文本

    public EditText editText;

    public VoiceViewModel viewModel;

    /**
     * Written only by setEditMode. When true, the result text stays hidden and sendVoiceText reads
     * editText instead of the view model.
     */
    public boolean editMode = false;  // 编辑模式标志
    public Handler handler;
    /**
     * Both runnables run on the main-looper handler. startListenRunnable is posted 200 ms after
     * the button goes down and removed on release or cancel. sendRunnable is re-posted by
     * scheduleAutoSend until the last sentence arrives.
     */
    public Runnable startListenRunnable, sendRunnable;
    /**
     * Timestamp of the last length-limit toast, used to show that toast at most once every 2000
     * ms.
     */
    public long lastToastTime;
    /**
     * Line count of the result text at the last auto-scroll. A change forces another scroll even
     * when the text still fits. Clear and setEditMode reset it to 0.
     */
    public int lineCount = 0;

    /**
     * Last state accepted by setVoiceState. The initial 0 matches no case in that switch.
     */
    public int voiceState = 0;
    /**
     * Y of the current down on the panel or the result text. A value of 0 means no gesture is
     * tracked, which is why the move checks require it to be greater than 0.
     */
    public float touchStartY = 0;
    /**
     * Set by a downward drag. While true, a click on the result does not enter edit mode.
     */
    public boolean moved = false;
    /**
     * Set when a downward swipe on the panel passes AppConfig.closeSwipeDistance. The following up
     * or cancel then posts the close event.
     */
    public boolean swipedToClose = false;
    /**
     * While true, an ACTION_UP delivered to the panel or the result text is also routed to
     * onVoiceBtnUp.
     */
    public boolean pressing = false; // 按住了语音识别按钮
    public boolean gifShown = false;

    /**
     * Character offset under the finger at the last down on the result text. It travels with the
     * enter_edit_mode event.
     */
    public int cursorOffset;
    /**
     * Counts volume callbacks modulo 4 so the waveform updates on every fourth one. Reset to 0
     * when listening starts and when the view returns to idle.
     */
    public double volumeTick = 0;
    /**
     * Y of the down on the listen button, in that button's coordinates. Compared with the move and
     * release positions to detect an upward slide.
     */
    public float startY = 0f;
    public boolean lightIcon = false;
    /**
     * originalHeight becomes positive only through setOriginalHeight. Only then does clear restore
     * the layout height. setEditMode sets it back to 0.
     */
    public int originalHeight;
    public int heightOffset;

    /**
     * Latches to true during a move once GlideVoiceStopper reports the slide past -200. It is
     * reset on the next down or up.
     */
    public boolean cancelled = false;  // 语音识别被取消
    /**
     * False at each down, and true once startListenRunnable has run, which happens 200 ms after
     * the down.
     */
    public boolean longPressReady;
    /**
     * Records which Lottie animation is loaded, so repeated volume callbacks at the same level do
     * not restart it.
     */
    public boolean listeningAnimating;
    public boolean waitingAnimating;


    /**
     * 构造方法
     */
    public VoiceInputView(Context context) {
        super(context);
        // Every constructor delegates to initView, so the children are inflated and wired
        // whichever constructor the inflater picks.
        initView(context);
    }

    /**
     * 构造方法
     */
    public VoiceInputView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    /**
     * 构造方法
     */
    public VoiceInputView(Context context, AttributeSet attr, int def) {
        super(context, attr, def);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this
     * LinearLayout. It then looks the views up, attaches listeners and finally starts the one-time
     * intro gif. Views must be found before they are used, and gifInitView is looked up before
     * playInitGifIfNeeded reads it.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_voiceinput, this, true);

        appContext = context;

        resultText = findViewById(R.id.tv_voice_result);
        resultLayout = (RelativeLayout) findViewById(R.id.ll_voice_result);
        tipsView1 = (TextView) findViewById(R.id.tv_voice_tips1);
        tipsView2 = (TextView) findViewById(R.id.tv_voice_tips2);
        tipsView3 = (TextView) findViewById(R.id.tv_voice_tips3);
        tipsView6 = findViewById(R.id.tv_voice_tips6);
        tipsLayout7 = findViewById(R.id.ll_voice_tips7);
        listenMask = findViewById(R.id.iv_voice_listen_mask);
        // The mask and tips 6/7 start hidden. Only state 2 shows the tips again.
        listenMask.setVisibility(GONE);

        closeLayout = findViewById(R.id.ll_voice_view_close);
        tipsView6.setVisibility(GONE);
        tipsLayout7.setVisibility(GONE);

        animationView = findViewById(R.id.animation_listening);

        // clickListener is a field initializer, which runs before the constructor body, so it is
        // already non-null here.
        resultText.setOnClickListener(clickListener);
        resultLayout.setOnClickListener(clickListener);

        findViewById(R.id.ll_voice_view_close).setOnClickListener(clickListener);

        cleanView = findViewById(R.id.tv_voice_clean);
        sendView = findViewById(R.id.tv_voice_send);
        cleanView.setOnClickListener(clickListener);
        sendView.setOnClickListener(clickListener);

        findViewById(R.id.ll_open_permission).setOnClickListener(clickListener);

        resultPadding = findViewById(R.id.v_result_padding);

        /**
         * 编辑框的触摸事件
         */
        resultText.setOnTouchListener((v, event) -> onEditTouch(v, event));

        /**
         * 显示的文本改变监听器
         */
        resultText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger2.debug(TAG + "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger2.debug(TAG + "onTextChanged: " + resultText.getText().toString() + ",--------------");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the setText calls made inside this class.
                // That keeps the length cap and the button visibility in step with the shown text.
                Logger2.info(TAG, "afterTextChanged: " + s);
                // 字数限制
                if (!TextUtils.isEmpty(s) && s.length() >= 20000) {
                    // The toast appears only outside edit mode and at most once per 2 s, tracked
                    // by lastToastTime.
                    if (!editMode && System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        ToastUtils.showToastOnMain(appContext, "最多可以输入2万字");
                    }
                    // Trims to the first 20000 characters. Example: pasting 20005 characters leads
                    // to setText of 20000. That call re-enters this method with length 20000, so
                    // it takes the >= branch without trimming again. The toast is then suppressed
                    // because lastToastTime was just set.
                    if (s.length() > 20000) {
                        String limitedStr = s.toString().substring(0, 20000);
                        resultText.setText(limitedStr);
                    }
                }

                // 根据是否有文字切换按钮的显示
                if (!TextUtils.isEmpty(s)) {
                    // Text present shows the send and clear buttons and the "continue speaking"
                    // label. Empty text hides them.
                    updateSpeakButtons(true);
                } else {
                    updateSpeakButtons(false);
                }
            }
        });

        // 主线程 Handler
        handler = new Handler(Looper.getMainLooper());

        // 长按开始聆听任务
        startListenRunnable = new Runnable() {
            @Override
            public void run() {
                // 长按时间是否足够
                longPressReady = true;
                // Reaching this runnable is what marks the press as long enough. A release within
                // 200 ms removes it in onVoiceBtnUp, so no start event is posted in that case.
                if (longPressReady) {
                    Analytics.getInstance().trackClick("yuyin", "voice_input");
                    EventBus.getDefault().post(new VoiceEvent("start_voice_listen"));
                }
            }
        };

        // 语音识别自动发送的任务
        sendRunnable = new Runnable() {
            @Override
            public void run() {
                // Retries always use type 2. A manual send that has to wait for the last sentence
                // is therefore finished as an automatic one, and empty text is then skipped.
                scheduleAutoSend(2);  // 2: 自动
            }
        };

        // 长按语音识别按钮的触摸事件
        findViewById(R.id.iv_voice_listen).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On down: vibrate, clear the slide and long-press flags, schedule the start of
                // listening after 200 ms, and remember the starting Y.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppUtils.vibrate(AppContext.getInstance().getContext());

                    cancelled = false;

                    // 长按标志
                    longPressReady = false;

                    // 发送runnable, 延迟 200 执行
                    handler.postDelayed(startListenRunnable, 200);

                    // 按住
                    pressing = true;
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    cancelled = false;

                    // Shown when the 200 ms runnable has not run yet. The release still goes
                    // through onVoiceBtnUp like any other.
                    if (!longPressReady) {
                        ToastUtils.showToastOnMain(context, "长按时间太短");
                    }

                    // 触摸返回的时候
                    onVoiceBtnUp(event);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 手势被取消：去掉长按回调，已开始聆听则停止
                    handler.removeCallbacks(startListenRunnable);
                    // Stop is posted only if listening had begun, meaning the press was held and
                    // the runnable had run.
                    if (pressing && longPressReady) {
                        EventBus.getDefault().post(new VoiceEvent("stop_voice_listen"));
                    }
                    pressing = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 滑动处理逻辑
                    float dY = event.getY() - startY;
                    // A negative offset means the finger is above its start point, because Android
                    // Y grows downward. Once the call returns true, it is not asked again until
                    // the next down or up.
                    if (!cancelled) {
                        cancelled = GlideVoiceStopper.stopVoiceOnGlide(dY, -200);
                    }
                }

                // Consuming every event keeps the move and up events of this gesture coming to the
                // button.
                return true;
            }
        });

        // 空闲与聆听布局
        idleLayout = findViewById(R.id.rl_voice_idel);
        // The idle and listening layouts are swapped by states 3, 4, 6 and 7 and by
        // showIdleLayout.
        listenLayout = findViewById(R.id.ll_voice_listen_bg);
        listenBgView = findViewById(R.id.iv_voice_listen_bg);

        gifInitView = findViewById(R.id.iv_voice_init);

        // 首次进入时播放初始化 gif
        playInitGifIfNeeded();
    }

    /**
     * 语音识别的 触摸事件
     * @param event
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the panel itself. While the button is held, a release here also ends
        // listening. Otherwise a downward swipe longer than AppConfig.closeSwipeDistance closes
        // the panel when the finger lifts.
        if (pressing) {
            // 在语音识别状态中，按钮处于按下状态，判断是否抬起
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onVoiceBtnUp(event);
                return true;
            }
        } else {
            // pressing 为false，文本输入状态
            // 检测 ACTION_MOVE 时
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 手指下移超过一定距离，关闭
                if (touchStartY > 0 && event.getY() - touchStartY > AppConfig.closeSwipeDistance) { // 滑动门限
                    moved = true;
                    swipedToClose = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 按下手指
                moved = false;
                swipedToClose = false;  // 初始化变量
                touchStartY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 抬起或取消
                touchStartY = 0;
                if (swipedToClose) {
                    EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
                }
                swipedToClose = false;
            }
        }
        // Returning true for every event keeps the gesture stream on this view, so move and up
        // still arrive after down.
        return true;
    }

    /**
     * 编辑框的触摸事件
     * @param v
     * @param event
     * @return
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onEditTouch(View v, MotionEvent event) {
        // 按钮已经按下，检测是否放开
        if (pressing) {
            // 在语音识别状态中，判断按钮抬起
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 触摸返回的时候
                onVoiceBtnUp(event);
                return true;
            }
        } else {
            // 向下滑动超过50时标记为移动
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 判断距离
                if (touchStartY > 0 && event.getY() - touchStartY > 50) {
                    // A downward drag of more than 50 px marks the gesture as a move. That
                    // suppresses the click that would enter edit mode.
                    moved = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                moved = false;
                touchStartY = event.getY();
                // 处理点击位置的光标
                resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Maps the touch point to a character offset in the text. The click handler sends
                // it so the editor can place its cursor there.
                cursorOffset = resultText.getOffsetForPosition(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 退出的时候，将标记标0
                touchStartY = 0;
                // The scrolling movement method is set only for the length of one gesture, from
                // down to up or cancel, which lets a drag scroll the text.
                resultText.setMovementMethod(null);
            }
        }
        // Returning false lets TextView's own handling and the click listener run, so a tap still
        // reaches onClick after up.
        return false;
    }

    /**
     *  绑定的组件点击事件处理
     */
    public OnClickListener clickListener = new OnClickListener() {
        // Dispatches by view id. Close, tap on the result, clear, send and open-permission each
        // take one branch.
        @Override
        public void onClick(View v) {
            // 右上角的关闭按钮
            if (v.getId() == R.id.ll_voice_view_close) {
                // 关闭语音识别的界面
                Analytics.getInstance().trackClick("yuyin", "close_voice");
                EventBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
                // Posts the close event, then restores the bottom navigation bar color that the
                // listening state had changed.
                WindowUtils.setNavigationBarColor((Activity) getAppContext(VoiceInputView.this),
                        getResources().getColor(R.color.bottom_background));
            } else if (v.getId() == R.id.tv_voice_result || v.getId() == R.id.ll_voice_result) {
                Logger2.debug(TAG + "EditView onClick is move event: " + moved);
                // Only a tap, not a drag, enters edit mode. It passes the current view-model
                // result and the offset recorded at down.
                if (!moved) {
                    // 发送点击 进入编辑
                    EventBus.getDefault().post(new VoiceEvent("enter_edit_mode",
                            viewModel.getVoiceResult().getValue().toString(),
                            cursorOffset));
                }
            } else if (v.getId() == R.id.tv_voice_clean) {
                Analytics.getInstance().trackClick("yuyin", "voice_clear");

                // 清空当前语音回答的结果
                viewModel.resultClean();
                // Clear empties the view model and the local copy. The hint then depends on the
                // mode: "please speak" outside edit mode, and hidden text in edit mode.
                recognizedText = "";
                tipsView1.setVisibility(GONE);
                tipsView2.setVisibility(GONE);

                if (!editMode) {
                    resultText.setText("");
                    resultText.setHint("请说话...");
                    resultText.setVisibility(View.VISIBLE);

                } else {
                    resultText.setText("");
                    resultText.setVisibility(View.GONE);
                    resultText.setHint("");
                }
                resultText.setHintTextColor(0xff838a95);
                // State 0 matches no case and only records voiceState. State 1 then picks the hint
                // or the result branch from viewModel.resultEmpty().
                setVoiceState(0);
                setVoiceState(1);

                // 清空之后，还原布局高度
                if (originalHeight > 0) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            layoutParams.height = originalHeight;
                            setLayoutParams(layoutParams);
                            requestLayout();
                        }
                    });
                    heightOffset = 0;
                    lineCount = 0;
                }
            } else if (v.getId() == R.id.tv_voice_send) {
                // 点击发送按钮
                scheduleAutoSend(1);  // 1: 手动
            } else if (v.getId() == R.id.ll_open_permission) {
                // 点击权限授予
                Analytics.getInstance().trackClick("yuyin", "impower");
                openPermissionSettings();
            }
        }
    };

    /**
     * Opens the system app-details screen for this package, where the microphone permission can be
     * granted. The resolveActivity check skips the launch when no activity handles that intent,
     * which avoids ActivityNotFoundException.
     */
    public void openPermissionSettings() {
        // 封装intent
        Intent intent;
        PackageManager packageManager = getContext().getPackageManager();
        intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", AppContext.getInstance().getContext().getPackageName(), null);
        intent.setData(uri);

        if (packageManager.resolveActivity(intent, 0) != null) {
            getContext().startActivity(intent);
        }

    }

    /**
     * 布局尺寸改变，都会走这里, 框高变化的话也会执行这一步
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is left entirely to LinearLayout. The spec size and layout height are only
        // logged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = getLayoutParams(); //取控件当前的布局参数
        Logger2.debug(TAG + "onMeasure: " + measuredHeight + ", layoutParams.height: " + layoutParams.height);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setEditView(EditText editText) {
        // Read by sendVoiceText in edit mode, so it must be set before a send happens in that
        // mode.
        this.editText = editText;
    }

    public void setViewModel(VoiceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Non-empty text is stored and shown. setText also runs the length cap and the button update
     * in afterTextChanged. A one-shot pre-draw listener then scrolls to the last line. Empty text
     * only shows a retry hint outside edit mode.
     */
    public void setVoiceResult(String result) {
        String finalResult = result;
        if (!TextUtils.isEmpty(finalResult)) {
            if (TextUtils.isEmpty(recognizedText)) {
                // Only the first result after an empty state switches to the result text color.
                // Later results keep the current color.
                resultText.setTextColor(0xff1a2029);
            }
            Logger2.debug(TAG + "setVoiceResult: " + " old_result:" + recognizedText + ", new_result:" + finalResult);
            recognizedText = finalResult;

            resultText.setText(finalResult);

            // 绘制前根据文本高度滚动到最后一行
            resultText.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The hierarchy has been laid out so it's safe
                            // to remove the listener.
                            resultText.getViewTreeObserver().removeOnPreDrawListener(this);
                            Layout tvLayout = resultText.getLayout();
                            if (null != tvLayout) {
                                // Full text height is the top of the line past the last line plus
                                // the vertical compound padding. Example: content of 300 px with
                                // 20 px of padding gives 320. In a 200 px view that scrolls by
                                // 120, so the last line is visible.
                                int tvHeight = tvLayout.getLineTop(resultText.getLineCount()) +
                                        resultText.getCompoundPaddingTop() + resultText.getCompoundPaddingBottom();
                                Logger2.debug(TAG + "onPreDraw Count: " + resultText.getLineCount() + ", tvHeight: " + tvHeight + ", " + resultText.getHeight());
                                //  getLineCount() 获取当前的 Text 的行数
                                if (tvHeight > resultText.getHeight() || lineCount != resultText.getLineCount()) {
                                    lineCount = resultText.getLineCount();
                                    int scrollHeight = tvHeight - resultText.getHeight();
                                    resultText.post(new Runnable() {
                                        public void run() {
                                            resultText.scrollTo(0, scrollHeight);
                                            invalidate();
                                            requestLayout();
                                        }
                                    });
                                }
                            }
                            // Returning false cancels this draw pass. The posted scroll,
                            // invalidate and requestLayout then produce the next frame.
                            return false;
                        }
                    });
        } else {
            // Outside edit mode an empty result clears the text, shows the retry hint and logs a
            // no_voice page event. In edit mode nothing changes.
            if (!editMode) {
                resultText.setText("");
                resultText.setHint("没有识别到文字，请重新输入...");
                resultText.setHintTextColor(0xff838a95);

                Analytics.getInstance().trackPageEnter("shuru", "no_voice");
            }
        }
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean editMode, String text) {
        Logger2.debug(TAG + "setEditMode: " + editMode + ", str: " + text);
        this.editMode = editMode;
        // All view changes are posted to the main looper. The runnable reads the field editMode
        // when it runs, not the argument, so after two quick calls both runnables act on the last
        // mode while each keeps its own text.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Resets the height and line tracking, so a later clear cannot restore a stale
                // height and the next result re-checks scrolling.
                originalHeight = 0;
                heightOffset = 0;
                lineCount = 0;

                // Entering edit mode discards the recognized text locally. Leaving it pushes
                // text back into the view model with -1 as the second argument.
                if (VoiceInputView.this.editMode) {
                    //编辑模式
                    recognizedText = "";
                    resultText.setHint("请说话...");
                    resultText.setTextColor(0xff838a95);
                    setBackgroundColor(0xffffffff);
                    resultText.setVisibility(View.GONE);
                    resultPadding.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.GONE);

                } else {
                    //非编辑模式
                    recognizedText = text;
                    // Leaving edit mode writes the edited text back into the view model before it
                    // is displayed.
                    viewModel.setCurResult(text, -1);
                    resultText.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(text)) {
                        resultText.setTextColor(0xff1a2029);
                        resultText.setText(recognizedText);
                    } else {
                        resultText.setHint("请说话...");
                        resultText.setHintTextColor(0xff838a95);
                    }
                    resultPadding.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.VISIBLE);
                    VoiceInputView.this.setBackgroundResource(R.drawable.engine_dlg_style);
                }
                // Re-applies the current state so visibility matches the new mode. If voiceState
                // is 6, isStopRequest rejects this call, and no second auto-send is scheduled.
                VoiceInputView.this.setVoiceState(voiceState);
            }
        });
    }

    // 语音识别结束
    public void onRecognitionEnd() {
        // 结束的时候判断是否有结果显示
        if (((String) viewModel.getVoiceResult().getValue()).length() > 0) {
            // A non-empty view-model result returns to state 1. Otherwise the hint is shown
            // outside edit mode and state 5 resets the navigation bar.
            setVoiceState(1);
        } else {
            if (!editMode) {
                // 当没有结果的时候，更新提示
                resultText.setTextColor(0xff838a95);
                Analytics.getInstance().trackPageEnter("shuru", "voice_fail");
                resultText.setHint("没有识别到文字，请重新输入...");
            }
            setVoiceState(5);
        }
    }

    /**
     * 更新输入的按钮的一些 text
     */
    public void updateSpeakButtons(boolean isKeyboard) {
        // Callers pass whether the result text is non-empty. True shows send and clear with the
        // "continue speaking" label, and false hides them.
        if (isKeyboard) {
            tipsView3.setText(R.string.voice_btn_continue_speak_text);
            sendView.setVisibility(VISIBLE);
            cleanView.setVisibility(VISIBLE);
        } else {
            tipsView3.setText(R.string.voice_btn_speak_text);
            sendView.setVisibility(GONE);
            cleanView.setVisibility(GONE);
        }
    }

    public void applyLightTheme() {
        // Swaps the close button to its light icon and sets the lightIcon flag.
        lightIcon = true;
        ImageView closeImg = findViewById(R.id.iv_vioce_view_close);
        closeImg.setImageResource(R.drawable.ic_voice_view_close_light);
    }

    /**
     * 设置语音 状态，更改提示文字
     */
    public void setVoiceState(int state) {
        Logger2.debug(TAG + "setVoiceState VoiceState: " + state);

        // A second 6 in a row is dropped, so the idle switch and auto-send run once. Example: 6, 6
        // handles only the first; 6, 1, 6 handles both 6s because 1 replaced voiceState in
        // between.
        if (isStopRequest(state)) {
            Logger2.debug(TAG + ", repeat receive VOICE_STOP_LISTENING at a short time.");
            return;
        }
        voiceState = state;

        switch (state) {
            case 1:
                // 显示识别结果
                tipsView6.setVisibility(GONE);
                tipsLayout7.setVisibility(GONE);
                // A non-empty result shows the text outside edit mode. An empty one clears
                // recognizedText and shows the "please speak" hint.
                if (!viewModel.resultEmpty()) {

                    if (!editMode) {
                        // 显示识别的文本
                        resultText.setVisibility(VISIBLE);
                        resultText.setTextColor(0xff1a2029);
                    }
                    tipsView1.setVisibility(GONE);
                    tipsView2.setVisibility(GONE);
                } else {
                    recognizedText = "";
                    if (!editMode) {
                        tipsView1.setVisibility(GONE);
                        tipsView2.setVisibility(GONE);
                        resultText.setHint("请说话...");
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setHintTextColor(0xff838a95);
                    }
                    Logger2.debug(TAG + "setVoiceState VoiceState: hide send btn layout");
                }
                listenMask.setVisibility(GONE);   // MASK 去掉
                break;
            case 3:
                Logger2.info(TAG, "setVoiceState: 开始语音识别");
                volumeTick = 0;
                if (!editMode) {
                    tipsView1.setVisibility(GONE);
                    tipsView2.setVisibility(GONE);
                    resultText.setVisibility(VISIBLE);
                    // Grey when nothing has been recognized yet, and the result color when earlier
                    // text is still shown.
                    if (((String) viewModel.getVoiceResult().getValue()).length() == 0) {
                        resultText.setTextColor(0xff838a95);
                    } else {
                        resultText.setTextColor(0xff1a2029);
                    }
                }

                // 启动识别的准备工作：
                Logger2.debug("startVoiceInput ... ");

                idleLayout.setVisibility(GONE);
                listenLayout.setVisibility(VISIBLE);
                // The cast needs the view to have been created with an Activity context, otherwise
                // it throws ClassCastException. The same holds for cases 4, 5 and 6.
                WindowUtils.setNavigationBarColor((Activity) appContext, Color.parseColor("#FF032454"));
                listenBgView.setVisibility(View.VISIBLE);

                // 上面的动画加载出来
                onVolumeChange(0);
                break;
            case 4:
                // 回到空闲布局
                listenMask.setVisibility(GONE);
                idleLayout.setVisibility(View.VISIBLE);
                listenLayout.setVisibility(GONE);
                WindowUtils.setNavigationBarColor((Activity) appContext, Color.parseColor("#FFFFFF"));
                listenBgView.setVisibility(View.GONE);
                break;
            case 6:
                Logger2.info(TAG, "setVoiceState: stop voice recognize");
                // Listening stopped: return to idle and start the send path with type 2. Empty
                // text is skipped there.
                showIdleLayout();

                // 延迟后自动发送 逻辑
                scheduleAutoSend(2);
                break;
            case 5:
                WindowUtils.setNavigationBarColor((Activity) appContext, Color.parseColor("#FFFFFF"));
                listenMask.setVisibility(GONE);
                break;
            case 2:
                // 显示语音识别的layout
                tipsView6.setVisibility(VISIBLE);
                tipsLayout7.setVisibility(VISIBLE);
                resultText.setVisibility(GONE);
                resultText.setTextColor(0xff1a2029);
                tipsView1.setVisibility(GONE);
                tipsView2.setVisibility(GONE);
                break;
            case 7:
                Logger2.info(TAG, "setVoiceState: up edit & stop voice recognize");
                // Same idle switch as state 6, but nothing is sent.
                showIdleLayout();
                break;
            default:
                break;
        }
    }

    public void onRecognitionError(int errCode, String errInfo) {
        Logger2.debug(TAG + "code" + errCode + "errindo" + errInfo);
        Analytics.getInstance().trackPageEnter("shuru", "voice_fail");
        // Code 20001 gets a fixed network message. Other codes show errInfo unless
        // StringUtils.isEmptyFlag says it is empty, and fall back to a generic retry message in
        // that case.
        if (errCode == 20001) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不给力，请稍后再试");
        } else {
            if (!StringUtils.isEmptyFlag(errInfo)) {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), errInfo);
            } else {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络迷路了，请重新尝试");
            }
        }
    }

    /**
     * 停止聆听后恢复空闲布局
     */
    public final void showIdleLayout() {
        // Resets the volume counter, swaps to the idle layout and restores the white navigation
        // bar. States 6 and 7 call it.
        volumeTick = 0;
        idleLayout.setVisibility(View.VISIBLE);
        listenLayout.setVisibility(GONE);
        WindowUtils.setNavigationBarColor((Activity) appContext, Color.parseColor("#FFFFFF"));
        listenBgView.setVisibility(View.GONE);
    }

    public final boolean isStopRequest(int state) {
        // True only when the last accepted state and the requested one are both 6.
        return  voiceState == 6 && state == 6;
    }

    public boolean isVoiceActive() {
        // True while voiceState is 3 or 4.
        return voiceState == 4 || voiceState == 3;
    }

    /**
     * Shared release handler for the button, the panel and the result text. The pressing guard
     * makes sure only the first of these handles a given release.
     */
    public final void onVoiceBtnUp(MotionEvent event) {
        Logger2.debug(TAG + "onVoiceBtnUp VoiceState: " + voiceState);

        // 如果pressing主动设置为false 则不响应
        if (!pressing) {
            return;
        }
        pressing = false;

        // 去掉当前长按回调
        handler.removeCallbacks(startListenRunnable);
        // 检查网络
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            // With no network, it returns after the toast and posts no stop event.
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不给力，请稍后重试");
            return;
        }

        String[] perms = {Manifest.permission.RECORD_AUDIO};

        if (EasyPermissions.hasPermissions(appContext, perms)) {
            float dy = event.getY() - startY;
            Logger2.debug(TAG + "mStartX:" + startY + ",distance:" + dy);
            // On release a smaller slide of -50 counts as a cancel, compared with -200 during
            // moves. A cancelled release posts nothing.
            boolean stop = GlideVoiceStopper.stopVoiceOnGlide(dy, -50);
            // 上滑超过阈值：取消，不发送停止事件
            if (stop) {
                return;
            }
            // 发送停止语音识别事件
            EventBus.getDefault().post(new VoiceEvent("stop_voice_listen"));
        } else {
            // Do not have permissions, request them now
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            // Without RECORD_AUDIO, a rationale dialog with request code 2000 is shown and a
            // voice_guide page event is logged. No stop event is posted.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) appContext,
                    2000, permissions)
                    .setRationale("请授权麦克风权限，以便使用语音功能")
                    .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                    .build()
            );
            Analytics.getInstance().trackPageEnter("yuyin", "voice_guide");
        }
    }

    /**
     * 触发自动发送
     * @param sendType 1:手动发送; 2: 自动发送
     */
    public final void scheduleAutoSend(int sendType) {
        // Removing any pending retry first keeps at most one sendRunnable queued. Example: a tap
        // at t=0 before the last sentence leads to checks at 100 ms, 200 ms and so on, until
        // isLastSentence is true.
        handler.removeCallbacks(sendRunnable);
        if (viewModel.isLastSentence()) {
            sendVoiceText(sendType);
        } else {
            handler.postDelayed(sendRunnable, SEND_DELAY_TIME);
        }
    }

    /**
     * 发送语音文本
     * @param sendType
     */
    public final void sendVoiceText(int sendType) {
        // Edit mode sends the editor's text. Otherwise it sends the view-model result. An
        // automatic send of empty text is dropped, but a manual send goes through even when empty.
        String text;

        // 编辑模式，直接取 editText
        if (editMode) {
            text = editText.getText().toString();
        } else {
            text = (String) viewModel.getVoiceResult().getValue();
        }
        // 自动发送时内容为空则不发送
        if (sendType == 2 && TextUtils.isEmpty(text)) {
            Logger2.debug(TAG + " failed to auto send， because content is empty.");
            return;
        }

        // 发送文本
        Analytics.getInstance().trackPageEnter("shuru", "voice_send");
        // The text leaves this view only as a TreeItem on EventBus, tagged
        // search_from_voice_input.
        EventBus.getDefault().post(new TreeItem("search_from_voice_input", text));
    }

    /**
     * 播放gif 主方法
     */
    public void playInitGifIfNeeded() {
        //  先判断init的gif 加载
        if (AppConfig.getInstance().needShowInitGif) {
            // The AppConfig flag is cleared before the gif plays, so views created later skip the
            // intro.
            AppConfig.getInstance().needShowInitGif = false;

            showInitGif();
        }
    }

    /**
     * Plays the intro gif once. When it ends, AppConfig.initGifFinished becomes true and the image
     * is hidden. onVolumeChange keeps the Lottie waveform hidden until that flag is set, and a
     * failed load never sets it here.
     */
    public final void showInitGif() {
        gifInitView.setVisibility(View.VISIBLE);

        // 使用Glide 来使用 gif 展示
        Glide.with(appContext).asGif().load(R.drawable.voice_init).listener(new RequestListener <GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide's target as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    resource.setLoopCount(1);
                    resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            AppConfig.getInstance().initGifFinished = true;
                            gifInitView.setVisibility(GONE);
                        }
                    });
                }
                // Returning false lets Glide still put the drawable into gifInitView after the
                // callback has been registered.
                return false;
            }
        }).into(gifInitView);
    }

    /**
     * Throttles to every fourth callback. Example: starting from volumeTick 0, the calls give 1,
     * 2, 3, 0, and only the fourth reaches the animation. Nothing is shown until the intro gif has
     * finished.
     */
    public void onVolumeChange(int volumeLevel) {
        // 每4次音量回调更新一次
        volumeTick = (volumeTick + 1) % 4;
        if (volumeTick != 0) {
            return;
        }
        Logger2.info(TAG, "onVolumeChange: " + volumeLevel + AppConfig.getInstance().initGifFinished);
        // 更新波形图片
        if (AppConfig.getInstance().initGifFinished) {
            animationView.setVisibility(VISIBLE);

            updateVolumeAnimation(volumeLevel);
        }
    }

    /**
     * A level of 0 or less loops the waiting animation, and a positive level loops the listening
     * one. The two flags load each asset only on a switch. Example: levels 0, 0, 5, 7 load waiting
     * once and listening once.
     */
    public final void updateVolumeAnimation(int level) {
        if (level <= 0) {
            listeningAnimating = false;
            if (!waitingAnimating) {
                Logger2.info(TAG, "onVolumeChange: zp_waiting_voice" + level);
                waitingAnimating = true;
                animationView.clearAnimation();
                animationView.setAnimation("zp_waiting_voice.json");
                animationView.setRepeatMode(LottieDrawable.RESTART);
                animationView.setRepeatCount(LottieDrawable.INFINITE);
                animationView.playAnimation();
            }
        } else {
            waitingAnimating = false;
            if (!listeningAnimating) {
                Logger2.info(TAG, "onVolumeChange: zp_listening_voice" + level);
                listeningAnimating = true;
                animationView.clearAnimation();
                animationView.setAnimation("zp_listening_voice.json");
                animationView.setRepeatMode(LottieDrawable.RESTART);
                animationView.setRepeatCount(LottieDrawable.INFINITE);
                animationView.playAnimation();
            }
        }
    }

    /**
     * 设置语音结果的行数
     * @param layout
     */
    public static void setLineCount(VoiceInputView layout, int count) {
        // The static accessors below read or write fields for other classes directly, without any
        // checks.
        layout.lineCount = count;
    }

    /**
     * 设置 语音识别的 起始的 Y
     * @param layout
     * @param y
     */
    public static void setStartY(VoiceInputView layout, float y) {
        layout.startY = y;
    }

    /**
     * 设置 是否按压
     * @param layout
     */
    public static void setPressing(VoiceInputView layout, boolean pressing) {
        layout.pressing = pressing;
    }

    /**
     * 设置上次 Toast 的时间
     * @param layout
     */
    public static void setLastToastTime(VoiceInputView layout, long time) {
        layout.lastToastTime = time;
    }

    public static void setCancelled(VoiceInputView layout, boolean cancelled) {
        layout.cancelled = cancelled;
    }

    /**
     * The only shown way originalHeight becomes positive, which is what enables the height restore
     * on clear.
     */
    public static void setOriginalHeight(VoiceInputView layout, int height) {
        layout.originalHeight = height;
    }

    public static void setRecognizedText(VoiceInputView layout, String text) {
        layout.recognizedText = text;
    }

    public static void setLongPressReady(VoiceInputView layout, boolean ready) {
        // Setting this to true before a release suppresses the "press too short" toast for that
        // release.
        layout.longPressReady = ready;
    }

    public static void setHeightOffset(VoiceInputView v, int offset) {
        v.heightOffset = offset;
    }

    public static void handleVoiceBtnUp(VoiceInputView viewBackground,MotionEvent event) {
        // Goes through the same pressing guard, so it does nothing unless a press is active.
        viewBackground.onVoiceBtnUp(event);
    }

    public static void triggerAutoSend(VoiceInputView layout, int sendType) {
        // Same as scheduleAutoSend: sends now if the last sentence is in, otherwise queues type-2
        // retries.
        layout.scheduleAutoSend(sendType);
    }

    public static String getLogTag(VoiceInputView layout) {
        return layout.TAG;
    }

    public static Context getAppContext(VoiceInputView layout) {
        return layout.appContext;
    }

    public static boolean isMoved(VoiceInputView layout) {
        return layout.moved;
    }

    public static float getStartY(VoiceInputView layout) {
        return layout.startY;
    }

    public static InputCursorTextView getResultText(VoiceInputView layout) {
        return layout.resultText;
    }

    public static int getCursorOffset(VoiceInputView layout) {
        return layout.cursorOffset;
    }

    public static VoiceViewModel getViewModel(VoiceInputView layout) {
        return layout.viewModel;
    }

    public static boolean isEditMode(VoiceInputView layout) {
        return layout.editMode;
    }

    public static int getLineCount2(VoiceInputView layout) {
        return layout.lineCount;
    }

    public static LinearLayout getCloseLayout(VoiceInputView layout) {
        return layout.closeLayout;
    }

    public static String getRecognizedText(VoiceInputView layout) {
        return layout.recognizedText;
    }

    public static boolean isCancelled(VoiceInputView layout) {
        return layout.cancelled;
    }

    public static TextView getTipsView1(VoiceInputView layout) {
        return layout.tipsView1;
    }

    public static TextView getTipsView2(VoiceInputView layout) {
        return layout.tipsView2;
    }

    public static View getResultPadding(VoiceInputView layout) {
        return layout.resultPadding;
    }

    public static Runnable getStartListenRunnable(VoiceInputView layout) {
        // Removing this runnable from getHandler's handler before 200 ms cancels a pending start
        // of listening.
        return layout.startListenRunnable;
    }

    public static int getOriginalHeight(VoiceInputView layout) {
        return layout.originalHeight;
    }

    public static Handler getHandler(VoiceInputView layout) {
        return layout.handler;
    }

    public static long getLastToastTime(VoiceInputView layout) {
        return layout.lastToastTime;
    }

    public static boolean isLongPressReady(VoiceInputView layout) {
        return layout.longPressReady;
    }

    public static ImageView getGifInitView(VoiceInputView layout) {
        return layout.gifInitView;
    }
}
