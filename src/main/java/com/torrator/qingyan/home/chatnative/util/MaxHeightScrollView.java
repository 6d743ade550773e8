/*
 * A ScrollView whose height is capped at 65 percent of the display height. Content shorter than
 * the cap keeps its own height, and taller content scrolls.
 */
package com.torrator.qingyan.home.chatnative.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        // Example: a display 2400 px tall gives a cap of 1560 px.
        int maxHeight = (int) (screenHeight * 0.65f);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size of the spec is compared, whatever its mode. An UNSPECIFIED spec with size
        // 0 therefore passes through unchanged.
        if (height > maxHeight) {
            // AT_MOST lets content that is shorter than the cap measure smaller than the cap.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
