/*
 * Sets item offsets in a grid so that every gap between columns equals spacing. With includeEdge,
 * the outer edges and the first row's top get full spacing too.
 */
package app.ui.info;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
         int position = parent.getChildAdapterPosition(view); // item position
         // The column comes from the position alone, so each item is assumed to take one span.
         int column = position % spanCount; // item column

         if (includeEdge) {
            // With 3 spans and spacing 30, the columns get left/right of 30/10, 20/20 and 10/30,
            // so each inner gap is 10+20=30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
         } else {
            // With 3 spans and spacing 30, the offsets are 0/20, 10/10 and 20/0. Gaps stay 30, and
            // only rows after the first get top spacing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
         }
    }
}
