package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal list: [start] pixels before the first item, [end] pixels after the last
 * one and [spacing] pixels between two items.
 */
class HorizontalSpacingItemDecoration(
    private val start: Int,
    private val end: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    /** The same [edge] at both ends. */
    constructor(edge: Int, spacing: Int) : this(edge, edge, spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = if (position == 0) start else spacing
        outRect.right = if (position == last) end else 0
    }
}
