/*
 * Caps the list's height at 85% of the screen height in pixels, read once at construction, so it
 * wraps its content up to that limit and no further.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
    public final int maxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced by an AT_MOST bound; on a screen 2400 px tall the
        // list is measured at most 2040 px tall.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        maxHeight = (int) (screenHeight * 0.85);
    }
}
