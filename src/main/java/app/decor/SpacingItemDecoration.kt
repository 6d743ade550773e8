package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a list along its orientation: [start] pixels before the first item, [end] pixels
 * after the last one and [spacing] pixels between two items.
 */
class SpacingItemDecoration(
    private val start: Int,
    private val end: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    /** The same [edge] at both ends. */
    constructor(edge: Int, spacing: Int) : this(edge, edge, spacing)

    /** Only [spacing] between items. */
    constructor(spacing: Int) : this(0, 0, spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val last = state.itemCount - 1
        val before = if (position == 0) start else spacing
        val after = if (position == last) end else 0
        val vertical = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        if (vertical) {
            outRect.top = before
            outRect.bottom = after
        } else {
            outRect.left = before
            outRect.right = after
        }
    }
}
