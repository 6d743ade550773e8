/*
 * A CardView that clips all of its drawing, including its background and children, to a rounded
 * rectangle. That rectangle uses the card's corner radius and is rebuilt each time the view's size
 * changes.
 */
package com.torrator.qingyan.home.chatnative.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class RoundedCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The radius is read only here, so the clip uses whatever radius was set at the last size
        // change.
        clipPath.apply {
            reset()
            addRoundRect(
                0f, 0f, w.toFloat(), h.toFloat(),
                this@RoundedCardView.radius, this@RoundedCardView.radius, Path.Direction.CW
            )
            close()
        }
    }

    private val clipPath = Path()

    /**
     * Clips the whole card, background and children included, to the rounded path.
     */
    override fun draw(canvas: Canvas) {
        // The save and restore calls bracket the clip so that it applies only to this card's
        // drawing and does not affect later drawing on the same canvas.
        canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restore()
    }
}
