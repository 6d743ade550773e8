/*
 * Claims horizontal drags for this list. It records where a touch went down, and on each later
 * move compares the total horizontal and vertical travel to decide whether to intercept and
 * whether the parent may still take the gesture; downX, downY and horizontalDrag carry state
 * between calls within one gesture.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecyclerView extends RecyclerView {
    public float downX, downY;
    public boolean horizontalDrag = false;
    public boolean isLocked = false;
    public HorizontalRecyclerView(@NonNull Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;

                // Uses total travel since the down event, so dx 30 with dy 10 counts as
                // horizontal, while a tie such as 10 and 10 does not.
                horizontalDrag = Math.abs(dx) > Math.abs(dy);
                if (horizontalDrag) {
                    // Keeps the parent out only while the list can still scroll one way; at both
                    // ends, or with content too short to scroll, the parent may intercept.
                    if (canScrollHorizontally(1) || canScrollHorizontally(-1)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Both branches intercept, taking the rest of the gesture from the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                horizontalDrag = false;
                break;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
