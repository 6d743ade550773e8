package com.torrator.qingyan.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The home chat page's bottom operation area (layout_bottom_op_area in fragment_home).
 */
public class VisibilityAwareLinearLayout extends LinearLayout {

    public VisibilityAwareLinearLayout(Context context) {
        super(context);
    }

    public VisibilityAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibilityAwareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
