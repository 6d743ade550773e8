/*
 * A ScrollView that normally intercepts touches, but refuses to take down, up and move events
 * while its public touchBlocked flag is set. A child can then keep handling the gesture without
 * the ScrollView scrolling.
 */
package com.torrator.qingyan.core.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import logging.Logger2;

/**
 * 描述 ：可阻止拦截触摸事件的ScrollView
 */
public class DragForScrollView extends ScrollView
{   //是否阻止滚动

    /**
     * Read on every intercept call with no setter, so a change takes effect from the next touch
     * event.
     */
    public boolean touchBlocked;

    public DragForScrollView(Context context)
    {
        super(context);
    }

    public DragForScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DragForScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        Logger2.d("isDrag",""+ev.getAction());
        // DOWN and UP have no body and fall through to MOVE, so all three share the touchBlocked
        // check; every other action, such as CANCEL, always goes to super.
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_MOVE:
                if(touchBlocked){
                    //阻止滚动
                    return  false;
                }else{
                    //正常的滚动
                    return super.onInterceptTouchEvent(ev);
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
