/*
 * Gives each RecyclerView item a bottom offset, with a separate, changeable spacing for the last
 * adapter item.
 */
package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LastItemBottomSpacingDecoration(
    val bottomSpacing: Int,
    private var lastBottomSpacing: Int,
) : RecyclerView.ItemDecoration() {
    /**
     * Only affects offsets computed later; rows already laid out keep their old spacing until
     * RecyclerView asks for offsets again.
     */
    fun setLastBottomSpacing(lastBottomSpacing: Int) {
        this.lastBottomSpacing = lastBottomSpacing
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // 获取当前位置的Position角标
        val itemPosition = parent.getChildAdapterPosition(view)
        // 判断如果是最后一项添加默认底部间距
        if (itemPosition == state.itemCount - 1) {
            // Example: with itemCount 5, position 4 gets lastBottomSpacing and positions 0 to 3
            // get bottomSpacing.
            outRect.bottom = lastBottomSpacing
        } else {
            outRect.bottom = bottomSpacing
        }
    }
}
