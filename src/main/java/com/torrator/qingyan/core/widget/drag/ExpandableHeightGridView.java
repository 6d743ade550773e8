/*
 * A GridView that, once expanded is set, measures its height against a huge AT_MOST limit so it
 * reports the height of all its rows; otherwise it measures as a plain GridView. setExpanded only
 * stores the flag and does not request a new layout, so the change applies on the next measure
 * pass.
 */
package com.torrator.qingyan.core.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 描述 ：展开状态下重写onMeasure()方法，对Gridview的高度进行重新测量。
 */
public class ExpandableHeightGridView extends GridView
{

    /**
     * Public and defaults to false; it can be written directly or through setExpanded, and
     * onMeasure reads it through isExpanded.
     */
    public boolean expanded = false;

    public ExpandableHeightGridView(Context context)
    {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Calculate entire height by providing a very large height hint.
        // 是否展开
        if (isExpanded())
        {
            //重新计算高度
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // MAX_VALUE shifted by two still fits in the size bits of a MeasureSpec; the width
            // spec is passed through untouched.
            super.onMeasure(widthMeasureSpec, expandSpec);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
