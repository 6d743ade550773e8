/*
 * Item offsets that give only the item at adapter position 0 a left offset of leftMargin, while
 * every other item keeps the offsets set by super.
 */
package app.chat.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LeftMarginDecoration extends RecyclerView.ItemDecoration {

    public final int leftMargin;

    public LeftMarginDecoration(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For a view that has no current adapter position, such as one being removed, this returns
        // RecyclerView.NO_POSITION, so that view gets no margin.
        int position = parent.getChildAdapterPosition(view);
        // 只在第一个条目的左边添加间距
        if (position == 0) {
            outRect.left = leftMargin;
        }
    }
}
