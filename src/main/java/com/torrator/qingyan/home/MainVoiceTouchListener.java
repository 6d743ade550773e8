package com.torrator.qingyan.home;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.torrator.qingyan.R;

import app.util.AppContext;
import app.util.AppUtils;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import app.events.GlideVoiceStopper;
import app.events.VoiceEvent;

/**
 * Hold-to-talk handler. It acts only when inputMode is 1 but consumes every touch in all modes.
 */
public class MainVoiceTouchListener implements View.OnTouchListener {

    public final MainFragment fragment;
    public final Handler handler;
    public boolean longPressed;
    public boolean isIntercept;
    public final Runnable longPressRunnable;

    public MainVoiceTouchListener(MainFragment fragment) {
        this.fragment = fragment;
        // The no-argument Handler binds to the constructing thread's Looper, so this must be built
        // on a Looper thread.
        this.handler = new Handler();
        longPressed = false;
        isIntercept = false;
        longPressRunnable = new VoiceLongPressRunnable(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (fragment.inputMode == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // When blocked on ACTION_DOWN, every later event of this gesture is swallowed
                // until the next ACTION_DOWN recomputes isIntercept.
                isIntercept = fragment.hasUploadBlocker();
                if (isIntercept) {
                    return true;
                }
                AppUtils.vibrate(AppContext.getInstance().getContext());
                fragment.callPending = false;
                longPressed = false;
                // The down Y is the reference point for every glide distance in this gesture.
                fragment.voiceTouchDownY = event.getY(); // 按下时的垂直坐标
                handler.postDelayed(longPressRunnable, 400);

                fragment.voiceText.setTextColor(Color.parseColor("#0042FF"));

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isIntercept) {
                    return true;
                }
                float currentY = event.getY();
                // This is negative when the finger moves up. Example: down at y=900 and now at
                // y=650 gives -250.
                float verticalMovement = currentY - fragment.voiceTouchDownY;
                // Once set during a gesture, the pending flag is not re-evaluated until release
                // resets it.
                if (!fragment.callPending) {
                    fragment.callPending = GlideVoiceStopper.stopVoiceOnGlide(verticalMovement, -200);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (isIntercept) {
                    return true;
                }
                // 恢复输入框状态
                fragment.voiceText.setTextColor(Color.parseColor("#1A2029"));
                fragment.callPending = false;
                fragment.inputLayoutIcon.setImageResource(R.drawable.icon_input_bg_new);
                // Removed before longPressed is read, so a release under 400 ms always shows the
                // "too short" toast and never starts recording.
                handler.removeCallbacks(longPressRunnable);
                if (!longPressed) {
                    ToastUtils.showToastOnMain(fragment.getActivity(), "长按时间太短");
                } else if (!GlideVoiceStopper.stopVoiceOnGlide(event.getY() - fragment.voiceTouchDownY, -50)) {
                    new Handler(Looper.getMainLooper()).post(() -> stopVoiceListen());
                }
            }
            return true;
        }
        return true;
    }

    public static void stopVoiceListen() {
        EventBus.getDefault().post(new VoiceEvent("stop_voice_listen"));
    }

    public static boolean isLongPressed(MainVoiceTouchListener listener) {
        return listener.longPressed;
    }

    public static void setLongPressed(MainVoiceTouchListener listener, boolean pressed) {
        listener.longPressed = pressed;
    }
}
