/*
 * A HorizontalScrollView that takes over a gesture as soon as the finger has moved further
 * sideways than up or down since the press, so a horizontal swipe scrolls it instead of going to a
 * child.
 */
package com.torrator.qingyan.home.chatnative.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    public float downX;
    public float downY;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the press point that later moves are compared against. The down event
                // itself always falls through to super, so children still receive it.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float deltaX = Math.abs(moveX - downX);
                float deltaY = Math.abs(moveY - downY);
                // Example: a press at (100,100) moving to (130,110) gives deltaX 30 and deltaY 10,
                // so the gesture is intercepted. If the two are equal, the decision is left to
                // super.
                if (deltaX > deltaY) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
