/*
 * A LinearLayout that asks its ancestors not to intercept at the start of every touch gesture, so
 * touches landing inside it stay with it and its children instead of being taken by a scrolling
 * parent.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoInterceptLinearLayout extends LinearLayout {
    public NoInterceptLinearLayout(@NonNull Context context) {
        super(context);
    }

    public NoInterceptLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoInterceptLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Asked again on each down event because ViewGroup clears this request when a new
            // gesture begins.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
