/*
 * Turns touch releases on one view into single- or double-tap callbacks. The first release posts a
 * delayed single-tap task on the main looper. A second release that comes soon enough cancels that
 * task and reports a double tap instead. lastTapTime and pendingSingleTap carry the state between
 * releases, and reset clears both, along with every task on this instance's handler.
 */
package app.home;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapListener implements View.OnTouchListener {
    public TapCallback listener;
    public View view;
    public long lastTapTime = 0;
    private static final long DOUBLE_TAP_TIME = 300; // 双击间隔时间（毫秒）
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingSingleTap;

    public DoubleTapListener(View view, TapCallback listener) {
        this.view = view;
        this.listener = listener;
        // Replaces any touch listener already on the view, and because onTouch returns true for
        // every event, the view's own click handling no longer receives them.
        view.setOnTouchListener(this);
    }

    public interface TapCallback {
        void onDoubleTap(View view);   // 两次点击间隔在阈值内时回调
        void onSingleTap(View view);   // 延迟后没有第二次点击时回调
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long currentTime = System.currentTimeMillis();

            // 取消上一次的延迟单击任务（新点击进来了）
            if (pendingSingleTap != null) {
                handler.removeCallbacks(pendingSingleTap);
                pendingSingleTap = null;
            }

            if (lastTapTime == 0 || currentTime - lastTapTime > DOUBLE_TAP_TIME) {
                // 可能为单击，延迟执行，等待是否为双击
                lastTapTime = currentTime;
                pendingSingleTap = () -> dispatchSingleTap();
                // The single tap fires after 250 ms and reset then zeroes lastTapTime, so the
                // effective window is 250 ms: releases at 1000 and 1200 give a double tap, but a
                // release at 1280 starts a new round.
                handler.postDelayed(pendingSingleTap, 250); // 比双击间隔提前一点触发，提升响应速度
            } else {
                // 双击触发
                long timeDiff = currentTime - lastTapTime;
                if (timeDiff > 0 && timeDiff <= DOUBLE_TAP_TIME) {
                    if (listener != null) {
                        listener.onDoubleTap(v);
                    }
                    reset();
                } else {
                    // 间隔无效，作为新一轮单击处理
                    reset();
                }
            }
        }
        return true;
    }
    private void dispatchSingleTap() {
        if (listener != null) {
            listener.onSingleTap(view); // 确认为单击
        }
        reset();
    }
    public final void reset() {
        lastTapTime = 0;
        handler.removeCallbacksAndMessages(null); // 清除所有待执行任务
        pendingSingleTap = null;
    }
}
