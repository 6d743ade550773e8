/*
 * A RecyclerView whose height is capped by the maxHeight attribute, which replaces whatever height
 * limit the parent passes.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;

import app.home.ScreenUtils;

public class CustomerHeightRecyclerView extends RecyclerView {
    public int maxHeight;
    public CustomerHeightRecyclerView(Context context) {
        this(context, null);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Any parent spec, even EXACTLY, becomes AT_MOST maxHeight. Content shorter than the cap
        // shrinks the view, and longer content scrolls inside it.
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    public CustomerHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomerHeightRecyclerView);
            // The value is 0 when maxHeight is not set in the layout.
            maxHeight = (int) typedArray.getDimension(R.styleable.CustomerHeightRecyclerView_maxHeight, 0);
            typedArray.recycle();
        } catch (Exception e) {
            // The 223dp value applies only if reading the attributes throws.
            maxHeight = ScreenUtils.dp2px(context, 223);
        }

    }
}
