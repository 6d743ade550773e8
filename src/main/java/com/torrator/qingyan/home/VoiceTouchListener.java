/*
 * Drives press-and-hold voice input on the fragment's voice text view. A press, when allowed,
 * vibrates, updates fragment state and schedules VoiceListenStartRunnable for 400 ms later.
 * Releasing earlier cancels it and shows a too-short toast, so recording only starts after a full
 * hold. On release after a hold, the vertical drag from the press point decides whether a stop
 * event is posted, and moves during the hold feed setTtsPlaying. Every touch event is consumed.
 */
package com.torrator.qingyan.home;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.torrator.qingyan.R;

import app.events.GlideVoiceStopper;
import app.events.VoiceEvent;
import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.AppContext;

import org.greenrobot.eventbus.EventBus;

public class VoiceTouchListener implements View.OnTouchListener {

    public final HomeFragment fragment;
    /**
     * Made without a looper argument, so it posts to the looper of the thread that built the
     * listener.
     */
    public Handler handler;
    /**
     * Set only by VoiceListenStartRunnable and cleared on each press, so on release it tells
     * whether the 400 ms hold completed.
     */
    public boolean longPressed;
    public boolean touchBlocked;
    public Runnable longPressRunnable;

    public VoiceTouchListener(HomeFragment fragment) {
        this.fragment = fragment;
        this.handler = new Handler();
        this.longPressed = false;
        this.touchBlocked = false;
        this.longPressRunnable = new VoiceListenStartRunnable(this);
    }
    /**
     * Posts a non-sticky VoiceEvent on the default EventBus.
     */
    public static void stopVoiceListen() {
        // stop voice listen
        EventBus.getDefault().post(new VoiceEvent("stop_voice_listen"));
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Outside chat mode 1, every event is consumed and ignored, so the view runs none of its
        // own touch handling.
        if (1 != fragment.chatMode2) {
            return true;
        }
        // The blocked state is read here and governs the whole gesture
        // until the next press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchBlocked = HomeFragment.isVoiceTouchBlocked(fragment);
            if (touchBlocked) {
                return true;
            }
            AppUtils.vibrate(AppContext.getInstance().getContext());
            HomeFragment.setTtsPlaying(fragment, false);
            longPressed = false;
            HomeFragment.setSpeechRate(fragment, event.getY());
            // The 400 ms delay is the minimum hold; UP or CANCEL before it removes the task, so
            // recording never starts.
            handler.postDelayed(longPressRunnable, 400);
            // setting the color of voiceTextView
            int waitForVoiceTextViewColor = Color.parseColor("#0042FF");
            // A different waiting text color is used when the fragment has prompt text.
            if (fragment.hasPromptText()) {
                waitForVoiceTextViewColor = Color.parseColor("#E6FFFFFF");
            }
            fragment.voiceTextView.setTextColor(waitForVoiceTextViewColor);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (touchBlocked) {
                return true;
            }
            // set background of voiceTextView
            int voiceTextViewColor = Color.parseColor("#1A2029");
            // On release, the text color and input background return to the pair that matches
            // whether prompt text is shown.
            int voiceTextViewBgId = R.drawable.icon_input_bg_new;
            if (fragment.hasPromptText()) {
                voiceTextViewColor = Color.parseColor("#E6FFFFFF");
                voiceTextViewBgId = R.drawable.icon_input_bg_fullscreen;
            }
            fragment.voiceTextView.setTextColor(voiceTextViewColor);
            HomeFragment.setTtsPlaying(fragment, false);
            fragment.inputBackgroundIcon.setImageResource(voiceTextViewBgId);
            handler.removeCallbacks(longPressRunnable);
            // 长按时间太短
            if (!longPressed) {
                ToastUtils.showToastOnMain(fragment.getActivity(), "长按时间太短");
            } else {
                // Vertical offset from the press point: moving from y 600 to 520 gives -80, which
                // is below the -50 passed in. The stop event is posted on the main looper only
                // when stopVoiceOnGlide returns false.
                float xl = event.getY() - HomeFragment.getTouchDownY(fragment);
                if (!GlideVoiceStopper.stopVoiceOnGlide(xl, -50)) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(VoiceTouchListener::stopVoiceListen);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchBlocked) {
                return true;
            }
            float yue = event.getY();
            float touchDownY = HomeFragment.getTouchDownY(fragment);
            Float jihu = Float.valueOf(yue - touchDownY);
            // While the slide state is locked, moves leave the playing flag alone; otherwise each
            // move recomputes it, with -200 passed to stopVoiceOnGlide.
            if (!HomeFragment.isSlideStateLocked(fragment)) {
                boolean stopped = GlideVoiceStopper.stopVoiceOnGlide(jihu.floatValue(), -200);
                HomeFragment.setTtsPlaying(fragment, stopped);
            }
        }

        return true;
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }
}
