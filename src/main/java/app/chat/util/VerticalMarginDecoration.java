/*
 * Item offsets that put topMargin above the item at adapter position 0 and bottomMargin below the
 * last item, where the last item is found from state.getItemCount(). All other sides keep what
 * super set.
 */
package app.chat.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalMarginDecoration extends RecyclerView.ItemDecoration {

    public final int topMargin;
    public final int bottomMargin;

    public VerticalMarginDecoration(int topMargin, int bottomMargin) {
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        // 只在第一个条目的顶部添加间距
        if (position == 0) {
            outRect.top = topMargin;
        }

        // 只在最后一个条目的底部添加间距
        if (position == itemCount - 1) {
            outRect.bottom = bottomMargin;
        }
    }
}
