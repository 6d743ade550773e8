/*
 * Drawable that strokes a single anti-aliased white circle centred in its bounds. The radius is
 * recomputed whenever the bounds or stroke width change, so the whole stroke stays inside the
 * bounds.
 */
package camera.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

internal class RingDrawable : Drawable() {
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private var radius = 0f
    private var centerX = 0f
    private var centerY = 0f


    /**
     * Returns whether the width changed so the caller can decide whether to invalidate, because
     * this recomputes the geometry but does not redraw.
     */
    internal fun updateStrokeWidth(strokeWidth: Float): Boolean {

        val isChange = paint.strokeWidth != strokeWidth
        if (isChange) {
            paint.strokeWidth = strokeWidth
            onBoundsChange(bounds)
        }
        return isChange
    }


    override fun draw(canvas: Canvas) {
        // Radius stays 0 until bounds are first set, so nothing is drawn before then.
        if (radius == 0f) return
        canvas.drawCircle(centerX, centerY, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.setColorFilter(colorFilter)
    }

    @Suppress("DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        // The stroke is centred on the path, so half of it is subtracted; bounds of 100 by 80 with
        // stroke 4 give 40 - 2 = 38.
        radius = minOf(
            bounds.width(),
            bounds.height()
        ) / 2f - paint.strokeWidth / 2f
        centerX = bounds.exactCenterX()
        centerY = bounds.exactCenterY()
    }
}
