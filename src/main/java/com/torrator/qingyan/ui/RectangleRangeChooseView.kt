package com.torrator.qingyan.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import app.camera3.CameraMode

/**
 * Shows the question boxes found on a page; tapping a box adds it to (or removes it from) the
 * chosen wrong questions. Chosen boxes are filled and numbered in the order they were chosen, the
 * others carry a "+" badge. Interactive mode draws only the chosen boxes' outlines, for a clean
 * snapshot of the page.
 */
class RectangleRangeChooseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val regions = mutableListOf<RectF>()
    private val chosen = mutableListOf<Int>()
    private var cameraMode: CameraMode = CameraMode.CommonMode
    private var doNotShowNumber = false
    private var interactive = false
    private var touchChangeListener: ((Boolean) -> Unit)? = null

    private var horizontalMargin = 0f
    private var verticalMargin = 0f
    private var picWidth = 0
    private var picHeight = 0
    private var originBmpWidth = 0
    private var originBmpHeight = 0

    private val badgeRadius = dp(11f)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = dp(2f)
    }
    private val chosenFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#33115CF0")
    }
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#115CF0")
    }
    private val idleBadgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#CC000000")
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
    }

    fun setCameraMode(mode: CameraMode) {
        cameraMode = mode
    }

    fun setDoNotShowNumber(doNotShow: Boolean) {
        doNotShowNumber = doNotShow
        invalidate()
    }

    fun setTouchChangeListener(listener: (Boolean) -> Unit) {
        touchChangeListener = listener
    }

    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
        invalidate()
    }

    /**
     * Lays the boxes over the picture shown at [picWidth] x [picHeight] (centred in this view);
     * [regionList] holds fractions of that picture. A first load starts with nothing chosen, a
     * reload keeps the choices whose boxes still exist.
     */
    fun initRegions(
        picWidth: Int,
        picHeight: Int,
        rotation: Int,
        originBmpWidth: Int,
        originBmpHeight: Int,
        regionList: List<RectF>,
        firstLoad: Boolean,
    ) {
        horizontalMargin = (width - picWidth) / 2f
        verticalMargin = (height - picHeight) / 2f
        this.picWidth = picWidth
        this.picHeight = picHeight
        this.originBmpWidth = originBmpWidth
        this.originBmpHeight = originBmpHeight
        regions.clear()
        regionList.forEach {
            regions.add(
                RectF(
                    it.left * picWidth + horizontalMargin,
                    it.top * picHeight + verticalMargin,
                    it.right * picWidth + horizontalMargin,
                    it.bottom * picHeight + verticalMargin,
                )
            )
        }
        if (firstLoad) {
            chosen.clear()
        } else {
            chosen.retainAll { it < regions.size }
        }
        invalidate()
    }

    fun getSelectedWrongQuestionSize(): Int = chosen.size

    /** The chosen boxes' indexes in the page's box list, in the order they were chosen. */
    fun getSelectedIndexes(): List<Int> = chosen.toList()

    /**
     * The chosen boxes, in the order they were chosen, in pixels of the original picture.
     */
    fun getSelectedRegions(): List<Rect> {
        if (picWidth == 0 || picHeight == 0) return emptyList()
        return chosen.map { index ->
            val r = regions[index]
            Rect(
                ((r.left - horizontalMargin) / picWidth * originBmpWidth).toInt(),
                ((r.top - verticalMargin) / picHeight * originBmpHeight).toInt(),
                ((r.right - horizontalMargin) / picWidth * originBmpWidth).toInt(),
                ((r.bottom - verticalMargin) / picHeight * originBmpHeight).toInt(),
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val index = regions.indexOfFirst { it.contains(event.x, event.y) }
            if (index >= 0) {
                if (!chosen.remove(index)) {
                    chosen.add(index)
                }
                invalidate()
                touchChangeListener?.invoke(true)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        regions.forEachIndexed { index, r ->
            val order = chosen.indexOf(index)
            if (interactive) {
                if (order >= 0) canvas.drawRect(r, strokePaint)
                return@forEachIndexed
            }
            if (order >= 0) canvas.drawRect(r, chosenFillPaint)
            canvas.drawRect(r, strokePaint)
            val cx = r.right - badgeRadius
            val cy = r.top + badgeRadius
            canvas.drawCircle(cx, cy, badgeRadius, if (order >= 0) badgePaint else idleBadgePaint)
            val label = when {
                order < 0 -> "+"
                doNotShowNumber -> "✓"
                else -> (order + 1).toString()
            }
            canvas.drawText(label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
    }

    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
