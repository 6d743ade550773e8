/*
 * Hands the window insets to each child separately, so a child that consumes them does not hide
 * them from its siblings, and returns the insets it received unchanged.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout {
    public WindowInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // Any exception thrown while dispatching to a child is swallowed, and the original insets
        // are still returned.
        try {
            if (!insets.isConsumed()) {
                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // A fresh copy per child means one child consuming its copy leaves the next
                    // child's copy untouched.
                    WindowInsets newInsets = new WindowInsets(insets);
                    getChildAt(i).dispatchApplyWindowInsets(newInsets);
                }
            }
        } catch (Exception ignore) {
        }
        return insets;
    }
}
