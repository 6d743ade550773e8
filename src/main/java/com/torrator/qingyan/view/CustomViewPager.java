/*
 * A ViewPager with a switch that turns off swiping. It also steps aside for children that can
 * scroll horizontally. When a drag that began away from the left edge can scroll a child view, the
 * pager is fed a cancel instead of the move, so the child keeps the gesture. Exceptions from the
 * interception logic yield false.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import logging.Logger2;
import androidx.core.view.MotionEventCompat;

/**
 * 带一个开关，支持禁止其水平滑动
 */
public class CustomViewPager extends ViewPager {

    /**
     * When false, the pager neither intercepts nor consumes touches.
     */
    public boolean swipeEnabled = true;

    /**
     * edgeSlop is assigned in the attribute constructor; downX and downY hold the last down point.
     */
    public float edgeSlop, downX, downY;

    public CustomViewPager(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        try {
            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With an edge slop of 24 px, a drag started at x = 10 skips the check and the
                    // pager pages normally. A drag started at x = 200 hands off if a child can
                    // scroll by x - downX.
                    float x = ev.getX(), y = ev.getY();
                    // 按下点不在边缘且子视图可横向滚动时，以取消事件交给父类处理
                    if (downX > edgeSlop && canScroll(this, false, Math.round(x - downX), Math.round(x),
                            Math.round(y))) {
                        // The event is copied so the caller's event stays intact; the copy is
                        // recycled once super has seen it.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        try {
                            return super.onInterceptTouchEvent(cancelEvent);
                        } finally {
                            cancelEvent.recycle();
                        }
                    }
            }
            return super.onInterceptTouchEvent(ev);
        }catch (Exception e){
            return  false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // With swiping off, this returns false without passing the event to ViewPager.
            return swipeEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger2.logError("CustomViewPager failed to onTouchEvent, e:" + e.getMessage());
            // After an IllegalArgumentException, the event counts as consumed exactly when swiping
            // is on.
            return swipeEnabled;
        }
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

}
