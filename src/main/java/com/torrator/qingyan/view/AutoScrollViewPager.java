/*
 * A ViewPager that advances one page every interval milliseconds on the main thread, wrapping from
 * the last page to the first, and pauses while the user touches it. One self-reposting runnable
 * drives the loop, and startAutoScroll removes any pending copy before posting, so only one chain
 * runs. Touch is tracked in two places, a touch listener and onInterceptTouchEvent, which both set
 * isTouching and stop on down, then restart on up or cancel. Attaching to a window starts the loop
 * and detaching stops it.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import logging.Logger2;
/**
 * 支持自动滚动
 */
public class AutoScrollViewPager extends ViewPager {

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds between page advances, and also before the first advance.
     */
    public int interval = 3000;
    public boolean autoScrollEnabled = true;
    /**
     * While true, startAutoScroll returns without posting anything.
     */
    public boolean isTouching;

    public AutoScrollViewPager(Context context) {
        super(context);
        setupTouchListener();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            // Every requested index is wrapped by the page count, so with 5 pages a request for 5
            // lands on 0. With no adapter or zero pages the call is ignored.
            int realPosition = item % getAdapter().getCount();
            super.setCurrentItem(realPosition, smoothScroll);
        }
    }

    /**
     * 监听触摸事件，手指离开时恢复自动滚动
     */
    public final void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoScroll();
                        isTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouching = false;
                        if (autoScrollEnabled) {
                            startAutoScroll();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event for the ViewPager itself, so dragging still
                // works.
                return false; // 继续传递触摸事件
            }
        });
    }

    public final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With one page or none the runnable neither moves nor reposts, which ends the chain.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int nextItem = getCurrentItem() + 1;
                // Goes through this class's setCurrentItem so that last page + 1 wraps to page 0.
                AutoScrollViewPager.this.setCurrentItem(nextItem, true);
                handler.postDelayed(this, interval);
            }
        }
    };

    /**
     * 开始轮播
     */
    public void startAutoScroll() {
        if (!autoScrollEnabled || isTouching) {
            return;
        }
        if (getAdapter() == null || getAdapter().getCount() <= 1) {
            return;
        }
        Logger2.log("AutoScrollViewPager", "开始轮播");
        // Clearing any pending post first keeps repeated starts from stacking concurrent loops.
        stopAutoScroll();
        // 延迟一个间隔后再开始第一次滚动
        handler.postDelayed(scrollRunnable, interval);
    }

    /**
     * 停止轮播
     */
    public void stopAutoScroll() {
        Logger2.log("AutoScrollViewPager", " 暂停轮播");
        handler.removeCallbacks(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    /**
     * 手动拖动时暂停自动滚动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (autoScrollEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isTouching = true;
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouching = false;
                    if (autoScrollEnabled) {
                        // 延迟一个间隔时间后开始自动滚动
                        startAutoScroll();
                    }
                    break;
            }
        }
        // The pause logic only observes the gesture; the ViewPager still decides whether to
        // intercept.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 设置是否启用自动滚动
     */
    public void setAutoScrollEnabled(boolean enabled) {
        // Enabling starts after one interval delay; disabling removes the pending post.
        this.autoScrollEnabled = enabled;
        if (enabled) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /**
     * 设置滚动间隔
     */
    public void setInterval(int interval) {
        // Takes effect on the next post; a post already waiting keeps its old delay.
        this.interval = interval;
    }
}
