package com.torrator.qingyan.call.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The call screens' list of debug lines and subtitles, filled by an InfoListAdapter.
 */
public class DebugInfoListView extends ListView {
    public DebugInfoListView(Context context) {
        super(context);
    }

    public DebugInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebugInfoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
