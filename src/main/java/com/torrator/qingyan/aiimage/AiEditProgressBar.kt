/*
 * Draws a horizontal 0–100 slider and reports its value while the user drags it. onDraw stacks
 * three shapes: a full-width rounded background track, a white rounded bar from the left edge to
 * the progress end, and a thumb circle in the track colour just inside that end. Touch down and up
 * toggle isTouching, which switches the track height, start offset and thumb to larger sizes and
 * fires onDraggingChanged. Only moves change progress and fire onProgressChanged. All sizes are
 * fixed dp values converted with the system display metrics.
 */
package com.torrator.qingyan.aiimage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.torrator.qingyan.R
import listeners.ProgressListener

class AiEditProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val trackPaint: Paint = Paint()
    private val progressPaint: Paint = Paint()
    /**
     * A percentage from 0 to 100; it starts at 22 and changes only while dragging.
     */
    private var progress: Int = 22
    var listener: ProgressListener? = null
    /**
     * Selects the larger, active set of sizes for drawing; it is set on DOWN and cleared on UP or
     * CANCEL.
     */
    private var isTouching: Boolean = false

    // 未交互状态下的轨道高度
    private val TRACK_HEIGHT_IDLE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
    // 交互状态下的轨道高度
    private val TRACK_HEIGHT_ACTIVE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, Resources.getSystem().displayMetrics).toInt()
    // 未交互状态下，滑块相对进度末端的水平偏移
    private val THUMB_OFFSET_IDLE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
    // 交互状态下，滑块相对进度末端的水平偏移
    private val THUMB_OFFSET_ACTIVE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).toInt()
    // 未交互状态下的滑块半径
    private val THUMB_RADIUS_IDLE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics)
    // 交互状态下的滑块半径
    private val THUMB_RADIUS_ACTIVE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics)

    // 未交互状态下，进度轨道的起始X坐标
    private val TRACK_START_IDLE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    // 交互状态下，进度轨道的起始X坐标
    private val TRACK_START_ACTIVE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, Resources.getSystem().displayMetrics)

    // 轨道圆角半径
    private val CORNER_RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, Resources.getSystem().displayMetrics)

    /**
     * Used for both the background track and the thumb, while the progress bar is white.
     */
    private val primaryColor = context.getColor(R.color.engine_btn)
    init {
        // 初始化轨道画笔
        trackPaint.apply {
            isAntiAlias = true
            isDither = true
            color = primaryColor
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        // 初始化进度画笔
        progressPaint.apply {
            isAntiAlias = true
            isDither = true
            color = Color.WHITE
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The track height doubles from 12dp to 24dp while touching.
        val currentTrackHeight = if (isTouching) TRACK_HEIGHT_ACTIVE else TRACK_HEIGHT_IDLE

        // 垂直居中
        val trackTop = (height - currentTrackHeight) / 2f
        val trackBottom = trackTop + currentTrackHeight

        drawBackgroundTrack(canvas, trackTop, trackBottom)
        drawProgressTrack(canvas, trackTop, trackBottom)
        drawThumb(canvas)
    }

    private fun drawBackgroundTrack(canvas: Canvas, trackTop: Float, trackBottom: Float) {
        val trackRight = width.toFloat()
        canvas.drawRoundRect(0f, trackTop, trackRight, trackBottom, CORNER_RADIUS, CORNER_RADIUS, trackPaint)
    }

    private fun drawProgressTrack(canvas: Canvas, trackTop: Float, trackBottom: Float) {
        val startX = if (isTouching) TRACK_START_ACTIVE else TRACK_START_IDLE
        val maxProgressWidth = width - startX
        // Progress maps onto the span after startX, so the bar never ends before startX. At
        // density 3, idle, with width 1000px and progress 50, the end is 36 + 964 × 0.5 = 518px.
        val currentProgressEnd = startX + (maxProgressWidth * progress / 100f)
        // The bar is drawn from 0, so even at progress 0 a white stub startX wide shows under the
        // thumb.
        canvas.drawRoundRect(0f, trackTop, currentProgressEnd, trackBottom, CORNER_RADIUS, CORNER_RADIUS, progressPaint)
    }

    private fun drawThumb(canvas: Canvas) {
        val startX = if (isTouching) TRACK_START_ACTIVE else TRACK_START_IDLE
        val maxProgressWidth = width - startX
        // Recomputes the same end as drawProgressTrack.
        val currentProgressEnd = startX + (maxProgressWidth * progress / 100f)

        val thumbOffset = if (isTouching) THUMB_OFFSET_ACTIVE else THUMB_OFFSET_IDLE
        val thumbRadius = if (isTouching) THUMB_RADIUS_ACTIVE else THUMB_RADIUS_IDLE

        // 垂直居中
        val thumbY = height / 2f

        // The thumb centre sits one offset plus one radius left of the bar end, keeping the circle
        // inside the bar. With idle values at density 3 (offset 6px, radius 12px), an end of 518
        // puts the centre at 500px.
        canvas.drawCircle(currentProgressEnd - thumbOffset - thumbRadius, thumbY, thumbRadius, trackPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A DOWN does not move the thumb; only ACTION_MOVE changes progress.
                isTouching = true
                listener?.onDraggingChanged(isTouching)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouching = false
                listener?.onDraggingChanged(isTouching)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                updateProgress(event)
                invalidate()
            }
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true
    }

    private fun updateProgress(event: MotionEvent) {
        // Always uses the active start, matching the sizes drawn while touching. At density 3 and
        // width 1000px, startX is 72px: a touch at x 536 gives 464 / 928 × 100 = 50, and any touch
        // at or left of 72 gives 0.
        val startX = TRACK_START_ACTIVE
        val progressWidth = width - startX
        val touchX = event.x

        val calculatedProgress = when {
            touchX <= startX -> 0
            // Touches at or beyond the right edge clamp to 100; toInt truncates, so 49.9 becomes
            // 49.
            touchX >= width -> 100
            else -> ((touchX - startX) / progressWidth * 100).toInt()
        }

        progress = calculatedProgress
        // Reported on every move, even when the value has not changed.
        listener?.onProgressChanged(progress)
    }
}
