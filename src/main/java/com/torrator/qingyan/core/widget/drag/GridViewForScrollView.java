/*
 * A GridView that always measures its height against a huge AT_MOST limit, so it takes the full
 * height of all its rows instead of the height its parent offers; the width spec passes through
 * unchanged.
 */
package com.torrator.qingyan.core.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 描述 ：重新测量GridView的高度
 */
public class GridViewForScrollView extends GridView
{

    public GridViewForScrollView(Context context)
    {
        super(context);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //以极大的 AT_MOST 高度重新计算高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by two keeps the size within the bits a MeasureSpec has for size, below the two
        // mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
