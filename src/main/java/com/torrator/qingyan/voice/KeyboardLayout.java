/*
 * Detects the soft keyboard opening and closing from changes in this layout's bottom edge. The
 * first layout stores the bottom as the base height and reports -1; a bottom below the base while
 * closed reports -3 with the difference as the keyboard height, and a return to exactly the base
 * while open reports -2.
 */
package com.torrator.qingyan.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import logging.Logger2;

public class KeyboardLayout extends LinearLayout {
    public KeyboardStateListener stateListener;
    public String logTag = "KeyboardLayout ";
    public int baseHeight;
    public boolean keyboardOpen;
    public boolean hasLaidOut;

    public KeyboardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public KeyboardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public KeyboardLayout(Context context) {
        super(context);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger2.i(logTag+"onLayout end ......." + bottom + ", " + baseHeight+this.stateListener);
        if(!hasLaidOut){
            hasLaidOut = true;
            baseHeight = bottom;
            if (null != stateListener) {
                stateListener.onKeyboardStateChange(-1, 0);
            }
        }else {
            // The base only grows, and only while the keyboard is open or the bottom has not risen
            // above it; a higher bottom while closed leaves the base unchanged.
            if (keyboardOpen || bottom <= baseHeight) {
                // 更新基准高度
                baseHeight = baseHeight < bottom ? bottom : baseHeight;
            }
        }

        // 监测弹出键盘事件
        if (hasLaidOut && baseHeight > bottom && !keyboardOpen) {
            keyboardOpen = true;
            if (null != stateListener) {
                stateListener.onKeyboardStateChange(-3, baseHeight - bottom);
            }
            Logger2.i(logTag+"show keyboard.......");
        }

        // 监测键盘收起事件
        if (hasLaidOut && keyboardOpen && baseHeight == bottom) {
            keyboardOpen = false;
            if (null != stateListener) {
                stateListener.onKeyboardStateChange(-2, 0);
            }
            Logger2.i(logTag+"hide keyboard.......");
        }
    }

    /**
     * 设置键盘状态监听
     *
     */
    public void setOnkbdStateListener(KeyboardStateListener listener) {
        stateListener = listener;
        Logger2.i(logTag+"setOnkbdStateListener" + stateListener);
    }

    public interface KeyboardStateListener {
        /**
         * 键盘状态改变
         *
         */
        void onKeyboardStateChange(int state, int keyboardHeight);
    }
}
