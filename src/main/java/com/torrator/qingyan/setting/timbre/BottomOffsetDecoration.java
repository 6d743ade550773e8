/*
 * Adds a fixed bottom spacing in pixels beneath only the last adapter item of a RecyclerView;
 * TimbreFragment installs it with 40dp converted to pixels.
 */
package com.torrator.qingyan.setting.timbre;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
    private int bottomOffset;

    public BottomOffsetDecoration(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The spacing applies only when this position equals itemCount - 1. For example, with 5
        // items only position 4 gets bottomOffset, and every other row gets an explicit 0 bottom
        // inset.
        int position = parent.getChildAdapterPosition(view);
        // set the bottom only for the last item
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = bottomOffset;
        } else {
            outRect.bottom = 0;
        }
    }
}
