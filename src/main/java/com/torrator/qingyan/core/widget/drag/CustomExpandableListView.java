/*
 * An ExpandableListView that always measures its height against a huge AT_MOST limit, so its
 * measured height covers all of its rows rather than the height its parent offers.
 */
package com.torrator.qingyan.core.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 描述 ：重新测量ExpandableListView的高度
 */
public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以极大的 AT_MOST 高度测量，使列表展开全部内容
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // The mode lives in the top two bits of a MeasureSpec, so shifting right by two keeps the
        // size inside the bits left for size.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
