/*
 * A SlidingPaneLayout that can be switched off and that leaves inner horizontal drags to
 * scrollable children. When canOpenPane is false, it neither intercepts nor handles any touch.
 * Otherwise ACTION_DOWN records the start point. On ACTION_MOVE the parent gets the real event
 * only if the drag began within edgeSlop of the left edge, the pane is open, or no child can
 * scroll by the drag distance. In any other case the parent receives a cancelled copy of the event
 * instead.
 */
package com.torrator.qingyan.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import androidx.core.view.MotionEventCompat;

public class NoSwipeSlidingPaneLayout extends SlidingPaneLayout {
    /**
     * Starts true; setCanOpenPane changes it at runtime.
     */
    public boolean canOpenPane = true;

    public float edgeSlop;
    public float downX, downY;

    public NoSwipeSlidingPaneLayout(Context context) {
        super(context);
    }

    public NoSwipeSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    public NoSwipeSlidingPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This and the two-argument constructor set edgeSlop. The one-argument one leaves it 0, so the edge test then
        // holds only for downX ≤ 0.
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(canOpenPane) {
            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = ev.getX();
                    float currentY = ev.getY();

                    float dx = currentX - downX;

                    // canScroll is called with checkV false, so only the children are tested. For
                    // example, with edgeSlop 24 and downX 10, the drag counts as an edge drag and
                    // the pane receives the real move.
                    if (downX <= edgeSlop || isOpen() || !canScroll(this, false, Math.round(dx), Math.round(currentX), Math.round(currentY))) {
                        return super.onInterceptTouchEvent(ev);
                    }

                    // 不是从边缘开始且子视图可横向滚动时，交给父类一个取消事件，让子视图处理滑动
                    MotionEvent scActionCancelEvent = MotionEvent.obtain(ev);
                    scActionCancelEvent.setAction(MotionEvent.ACTION_CANCEL);

                    try {
                        return super.onInterceptTouchEvent(scActionCancelEvent);
                    } finally {
                        scActionCancelEvent.recycle();
                    }
            }

            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(canOpenPane) {
            // Any exception from the parent's touch handling is swallowed, and the touch is
            // reported as not handled.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public void setCanOpenPane(boolean canOpenPane) {
        this.canOpenPane = canOpenPane;
    }
}
