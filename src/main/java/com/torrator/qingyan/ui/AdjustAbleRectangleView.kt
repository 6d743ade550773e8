/*
 * Shows a draggable crop selection over a centred bitmap: everything outside a rounded rectangle
 * is dimmed, and a white rounded bracket marks each corner. layoutBitmap or a size change sets the
 * bitmap offsets and places the selection, either as a default strip or from a rect given in
 * fractions of the bitmap. On ACTION_DOWN, onTouchEvent picks a corner, an edge or the interior.
 * Each later move delta is clamped to the bitmap span and to minSize, then applied to
 * currentDisplayRectF and to the corner squares drawn from it, and the view redraws.
 * currentSelectedBitmapRect reads the selection back in bitmap pixels. The lateinit rectangles
 * must be laid out before the view draws or handles a touch.
 */
package com.torrator.qingyan.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import camera.overlay.ResizeHandle

/**
 * 可拖动的四角边框
 */
class AdjustAbleRectangleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Every size here is converted from dp using the system display metrics rather than the view
     * context's; at density 3 this 20dp padding becomes 60px.
     */
    private val borderPadding =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            Resources.getSystem().displayMetrics
        )
    private val cornerRadius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            Resources.getSystem().displayMetrics
        )
    private val lineOverhang =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f,
            Resources.getSystem().displayMetrics
        )
    /**
     * Smallest width and height the selection may reach by dragging or through toViewRect; 23dp is
     * 69px at density 3.
     */
    private val minSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        23f,
        Resources.getSystem().displayMetrics
    )
    /**
     * Side of the square each corner arc is drawn in, so each bracket bends with a radius of half
     * this, 4dp.
     */
    private val cornerHandleLength = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics
    )
    /**
     * Half-side of the hit box around each corner. It exceeds half of minSize, so on a small
     * selection the corner boxes overlap and the check order in hitTestHandle decides.
     */
    private val touchRadius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            Resources.getSystem().displayMetrics
        )
    /**
     * Height of the default strip laid out by layoutDefaultRects.
     */
    private val initialHeight =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            150f,
            Resources.getSystem().displayMetrics
        )

    /**
     * Squares of cornerHandleLength anchored at each corner of the selection, used only as arc
     * bounds in onDraw. The layout methods rebuild them and syncHandleRects updates them in place.
     */
    lateinit var leftTopRectF: RectF
    lateinit var rightTopRectF: RectF
    lateinit var leftBottomRectF: RectF
    lateinit var rightBottomRectF: RectF
    /**
     * Margin on each side between the view and the centred bitmap, so the bitmap spans offsetX to
     * width - offsetX; all clamping and currentSelectedBitmapRect depend on it.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    /** 当前裁剪区域 */
    lateinit var currentDisplayRectF: RectF
    /**
     * Selection as last laid out; dragging changes only currentDisplayRectF, which is a separate
     * copy.
     */
    lateinit var originalRectF: RectF

    /**
     * Position of the previous touch event; each move applies only the delta since then.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Half-thickness of the band along each side that counts as an edge grab.
     */
    private val edgeTouchRadius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f,
            Resources.getSystem().displayMetrics
        )
    /** 绘制四个角用的 Path，在 onDraw 中复用 */
    private val leftTopPath = Path()
    private val rightTopPath = Path()
    private val leftBottomPath = Path()
    private val rightBottomPath = Path()

    /**
     * Translucent dim drawn over everything outside the selection.
     */
    private val overlayColor = Color.parseColor("#4D000000")
    private val strokeWidth =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            3f,
            Resources.getSystem().displayMetrics
        )
    /**
     * Region picked on ACTION_DOWN; it decides how every later move in the same gesture is
     * applied.
     */
    private var touchRegion: ResizeHandle = ResizeHandle.NONE

    /**
     * White 3dp outline with round caps and joins for the corner brackets.
     */
    private val strokePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        this.strokeWidth = this@AdjustAbleRectangleView.strokeWidth
        isAntiAlias = true
        isDither = true
    }

    /**
     * CLEAR mode erases the pixels it covers; onDraw uses it to cut the selection out of the dim
     * layer.
     */
    private val clearPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Transparent background so only what onDraw paints shows over the content below.
     */
    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        // Overlay and hole go into an offscreen layer so CLEAR erases only the dim colour; restore
        // then composites the layer, leaving the selection undimmed.
        canvas.saveLayer(null, null)
        canvas.drawColor(overlayColor)
        canvas.drawRoundRect(currentDisplayRectF, cornerRadius, cornerRadius, clearPaint)
        canvas.restore()
        // The paths are reused between frames and the corners move, so each one is cleared before
        // it is rebuilt.
        leftTopPath.reset()
        rightTopPath.reset()
        leftBottomPath.reset()
        rightBottomPath.reset()

        // Each corner is an L-shaped bracket: an arm reaching lineOverhang past the corner square,
        // a lineTo that joins the arc start, a 90-degree arc and a second arm. Here the arm starts
        // below the square, rises along the left side, bends from 180 to 270 degrees and runs
        // right along the top.
        leftTopPath.moveTo(leftTopRectF.left, leftTopRectF.bottom + lineOverhang)
        leftTopPath.lineTo(leftTopRectF.left, leftTopRectF.bottom)
        leftTopPath.arcTo(leftTopRectF, 180f, 90f, false)
        leftTopPath.lineTo(leftTopRectF.right + lineOverhang, leftTopRectF.top)
        canvas.drawPath(leftTopPath, strokePaint)

        // Mirror of the first bracket: in from the left along the top, an arc from 270 to 360
        // degrees, then down the right side.
        rightTopPath.moveTo(rightTopRectF.left - lineOverhang, rightTopRectF.top)
        rightTopPath.lineTo(rightTopRectF.left, rightTopRectF.top)
        rightTopPath.arcTo(rightTopRectF, 270f, 90f, false)
        rightTopPath.lineTo(rightTopRectF.right, rightTopRectF.bottom + lineOverhang)
        canvas.drawPath(rightTopPath, strokePaint)

        // Starts right of the square on the bottom edge, arcs from 90 to 180 degrees, then rises
        // along the left side.
        leftBottomPath.moveTo(leftBottomRectF.right + lineOverhang, leftBottomRectF.bottom)
        leftBottomPath.lineTo(leftBottomRectF.right, leftBottomRectF.bottom)
        leftBottomPath.arcTo(leftBottomRectF, 90f, 90f, false)
        leftBottomPath.lineTo(leftBottomRectF.left, leftBottomRectF.top - lineOverhang)
        canvas.drawPath(leftBottomPath, strokePaint)

        // Starts above the square on the right edge, arcs from 0 to 90 degrees, then runs left
        // along the bottom.
        rightBottomPath.moveTo(rightBottomRectF.right, rightBottomRectF.top - lineOverhang)
        rightBottomPath.lineTo(rightBottomRectF.right, rightBottomRectF.top)
        rightBottomPath.arcTo(rightBottomRectF, 0f, 90f, false)
        rightBottomPath.lineTo(rightBottomRectF.left - lineOverhang, rightBottomRectF.bottom)
        canvas.drawPath(rightBottomPath, strokePaint)
    }

    /**
     * The exclusion rect is in the view's own coordinates. systemGestureExclusionRects exists only from API 29,
     * so older versions skip this.
     */
    private fun updateGestureExclusion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val hit = Rect()
            // The rect covers the whole view, so system edge gestures give way to this view's
            // drags within its bounds.
            hit.set(0, 0, width, height)
            systemGestureExclusionRects = listOf(hit)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 更新手势排除区域（Android Q 系统手势）
        updateGestureExclusion()
        // Every size change resets the selection to the default strip using the current offsetX,
        // so a selection set earlier by layoutBitmap is replaced if the view is resized.
        layoutDefaultRects(w, h)
    }

    /**
     * 布局确定裁剪区域（用当前比例[bitmapWidth]*[bitmapHeight] 父View大小和图片[rectF]相对关系）
     */
    fun layoutBitmap(bitmapWidth: Int, bitmapHeight: Int, rectF: RectF?) {
        // When the bitmap exactly fills the view, this returns early. offsetX/offsetY are reset to
        // zero and only a given rectF is applied.
        if (bitmapWidth == this@AdjustAbleRectangleView.width && bitmapHeight == this@AdjustAbleRectangleView.height) {
            offsetX = 0f
            offsetY = 0f
            if (rectF != null) layoutRectsFrom(bitmapWidth, bitmapHeight, rectF)
            return
        }
        // Centres the bitmap: a 1080x1920 view showing a 1080x810 bitmap gives offsetX 0 and
        // offsetY 555.
        offsetX = (this@AdjustAbleRectangleView.width - bitmapWidth) / 2.0F
        offsetY = (this@AdjustAbleRectangleView.height - bitmapHeight) / 2.0F
        if (rectF == null) {
            // 初始时，自己布置一个默认裁剪区域的四个坐标
            layoutDefaultRects(this@AdjustAbleRectangleView.width, this@AdjustAbleRectangleView.height)
        }else {
            // rectF holds fractions of the bitmap size, which toViewRect scales to view
            // coordinates.
            layoutRectsFrom(bitmapWidth, bitmapHeight, rectF)
        }
    }

    /**
     * 重置裁切区域为水平居中的宽条，边缘留出 [borderPadding] 间距。
     */
    private fun layoutDefaultRects(width: Int, height: Int) {
        // The horizontal inset is borderPadding plus offsetX, but the strip is centred on the view
        // height rather than placed by offsetY. At density 3 in a 1080x1920 view with offsetX 0 it
        // spans 60..1020 by 735..1185.
        val left = borderPadding + offsetX
        val right = width - borderPadding - offsetX
        val top = (height - initialHeight) / 2f
        val bottom = (height + initialHeight) / 2f

        leftTopRectF = RectF(left, top, left + cornerHandleLength, top + cornerHandleLength)
        rightTopRectF = RectF(right - cornerHandleLength, top, right, top + cornerHandleLength)
        leftBottomRectF =
            RectF(left, bottom - cornerHandleLength, left + cornerHandleLength, bottom)
        rightBottomRectF = RectF(
            right - cornerHandleLength, bottom - cornerHandleLength, right, bottom
        )
        // originalRectF and currentDisplayRectF are distinct objects, so drags never change the
        // original.
        originalRectF = RectF(left, top, right, bottom)
        currentDisplayRectF = RectF(originalRectF)
        invalidate()
    }

    private fun layoutRectsFrom(width: Int, height: Int, rectF: RectF) {
        // width and height here are the bitmap size passed from layoutBitmap, not the view size.
        val viewRect = rectF.toViewRect(width, height, offsetX, offsetY)
        val left = viewRect.left
        val top = viewRect.top
        val right = viewRect.right
        val bottom = viewRect.bottom
        leftTopRectF = RectF(left, top, left + cornerHandleLength, top + cornerHandleLength)
        rightTopRectF = RectF(right - cornerHandleLength, top, right, top + cornerHandleLength)
        leftBottomRectF =
            RectF(left, bottom - cornerHandleLength, left + cornerHandleLength, bottom)
        rightBottomRectF = RectF(
            right - cornerHandleLength, bottom - cornerHandleLength, right, bottom
        )
        originalRectF = RectF(left, top, right, bottom)
        currentDisplayRectF = RectF(originalRectF)
        invalidate()
    }

    /**
     * Moves the four corner squares onto currentDisplayRectF in place without allocating. It must
     * run after every change to the selection so that onDraw puts the brackets where the hole is.
     */
    private fun syncHandleRects() {
        // 更新四个角的绘制矩形（固定 cornerHandleLength）
        leftTopRectF.set(
            currentDisplayRectF.left,
            currentDisplayRectF.top,
            currentDisplayRectF.left + cornerHandleLength,
            currentDisplayRectF.top + cornerHandleLength
        )
        leftBottomRectF.set(
            currentDisplayRectF.left,
            currentDisplayRectF.bottom - cornerHandleLength,
            currentDisplayRectF.left + cornerHandleLength,
            currentDisplayRectF.bottom
        )
        rightTopRectF.set(
            currentDisplayRectF.right - cornerHandleLength,
            currentDisplayRectF.top,
            currentDisplayRectF.right,
            currentDisplayRectF.top + cornerHandleLength
        )
        rightBottomRectF.set(
            currentDisplayRectF.right - cornerHandleLength,
            currentDisplayRectF.bottom - cornerHandleLength,
            currentDisplayRectF.right,
            currentDisplayRectF.bottom
        )
    }

    /**
     * Order decides overlaps: corner boxes come before edge bands, and both come before the
     * interior. With the top-left at (60, 735), a touch at (65, 740) picks LEFT_TOP although it
     * also lies in the left band and inside. A touch outside every zone gives NONE, and later
     * moves then do nothing.
     */
    private fun hitTestHandle(x: Float, y: Float): ResizeHandle {
        val rect = currentDisplayRectF
        return when {
            isInCornerHandle(x, y, rect.left, rect.top) -> ResizeHandle.LEFT_TOP
            isInCornerHandle(x, y, rect.right, rect.top) -> ResizeHandle.RIGHT_TOP
            isInCornerHandle(x, y, rect.left, rect.bottom) -> ResizeHandle.LEFT_BOTTOM
            isInCornerHandle(x, y, rect.right, rect.bottom) -> ResizeHandle.RIGHT_BOTTOM
            isInEdgeHandle(x, y, rect.left, rect.top, rect.bottom, false) -> ResizeHandle.LEFT
            isInEdgeHandle(x, y, rect.right, rect.top, rect.bottom, false) -> ResizeHandle.RIGHT
            isInEdgeHandle(x, y, rect.top, rect.left, rect.right, true) -> ResizeHandle.TOP
            isInEdgeHandle(x, y, rect.bottom, rect.left, rect.right, true) -> ResizeHandle.BOTTOM
            rect.contains(x, y) -> ResizeHandle.INSIDE
            else -> ResizeHandle.NONE
        }
    }

    /**
     * Drags are incremental: each ACTION_MOVE takes the delta since the last event, clamps it for
     * the region picked on ACTION_DOWN and applies it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                touchRegion = hitTestHandle(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastTouchX
                val dy = event.y - lastTouchY

                when (touchRegion) {
                    ResizeHandle.LEFT_TOP -> {
                        clearedResizeOffset(dx, dy, left = true, top = true)
                            .let { (adjustedDx, adjustedDy) ->
                                resizeSelection(
                                    adjustedDx,
                                    adjustedDy,
                                    left = true,
                                    top = true
                                )
                            }
                    }

                    ResizeHandle.RIGHT_TOP -> {
                        clearedResizeOffset(dx, dy, right = true, top = true)
                            .let { (adjustedDx, adjustedDy) ->
                                resizeSelection(
                                    adjustedDx,
                                    adjustedDy,
                                    right = true,
                                    top = true
                                )
                            }
                    }

                    ResizeHandle.LEFT_BOTTOM -> {
                        clearedResizeOffset(dx, dy, left = true, bottom = true)
                            .let { (adjustedDx, adjustedDy) ->
                                resizeSelection(
                                    adjustedDx,
                                    adjustedDy,
                                    left = true,
                                    bottom = true
                                )
                            }
                    }

                    ResizeHandle.RIGHT_BOTTOM -> {
                        clearedResizeOffset(dx, dy, right = true, bottom = true)
                            .let { (adjustedDx, adjustedDy) ->
                                resizeSelection(
                                    adjustedDx,
                                    adjustedDy,
                                    right = true,
                                    bottom = true
                                )
                            }
                    }

                    // Edge drags use only the axis across that edge and pass 0 for the other.
                    ResizeHandle.LEFT -> {
                        clearedResizeOffset(dx, dy, left = true).let { (adjustedDx, _) ->
                            resizeSelection(adjustedDx, 0f, left = true)
                        }
                    }

                    ResizeHandle.TOP -> {
                        clearedResizeOffset(dx, dy, top = true).let { (_, adjustedDy) ->
                            resizeSelection(0f, adjustedDy, top = true)
                        }
                    }

                    ResizeHandle.RIGHT -> {
                        clearedResizeOffset(dx, dy, right = true).let { (adjustedDx, _) ->
                            resizeSelection(adjustedDx, 0f, right = true)
                        }
                    }

                    ResizeHandle.BOTTOM -> {
                        clearedResizeOffset(dx, dy, bottom = true).let { (_, adjustedDy) ->
                            resizeSelection(0f, adjustedDy, bottom = true)
                        }
                    }

                    // Moves the whole selection, clamped so it stays inside the bitmap.
                    ResizeHandle.INSIDE -> {
                        clampedMoveOffset(dx, dy).let { (adjustedDx, adjustedDy) ->
                            moveSelection(adjustedDx, adjustedDy)
                        }
                    }

                    else -> {}
                }

                // The last position takes the raw event even when the delta was clamped, so finger
                // travel past a limit is dropped rather than stored. Moving back moves the
                // selection at once.
                lastTouchX = event.x
                lastTouchY = event.y
            }
        }

        // Returning true for every event keeps this view receiving the rest of the gesture, even
        // after a DOWN that hit NONE.
        return true
    }

    /**
     * 判断触摸点是否落在以角点为中心、半径为 [touchRadius] 的方形区域内
     */
    private fun isInCornerHandle(x: Float, y: Float, cornerX: Float, cornerY: Float): Boolean {
        // RectF.contains excludes the right and bottom edges; at density 3 the box is 120px
        // square.
        return RectF(
            cornerX - touchRadius,
            cornerY - touchRadius,
            cornerX + touchRadius,
            cornerY + touchRadius
        ).contains(x, y)
    }

    /**
     * When horizontal is true, edge is a y value (top or bottom) and the band runs along x from
     * from to to; otherwise edge is an x value and the band runs along y. The band is 2 *
     * edgeTouchRadius thick and stops at the corners, which the corner boxes cover.
     */
    private fun isInEdgeHandle(
        x: Float,
        y: Float,
        edge: Float,
        from: Float,
        to: Float,
        horizontal: Boolean
    ): Boolean {
        return if (horizontal) {
            RectF(from, edge - edgeTouchRadius, to, edge + edgeTouchRadius).contains(x, y)
        } else {
            RectF(edge - edgeTouchRadius, from, edge + edgeTouchRadius, to).contains(x, y)
        }
    }

    /**
     * Keeps the translated selection inside offsetX..width - offsetX and offsetY..height -
     * offsetY. With offsetY 555, top 600 and dy -100, the top would reach 500, so dy becomes -45.
     * The right and bottom checks test the raw delta and, when they trigger, replace the left or
     * top result.
     */
    private fun clampedMoveOffset(dx: Float, dy: Float): Pair<Float, Float> {
        val rect = currentDisplayRectF
        var clampedDx = dx
        var clampedDy = dy

        if (rect.left + clampedDx < offsetX) clampedDx = offsetX - rect.left
        if (rect.right + dx > width - offsetX) clampedDx = width - offsetX - rect.right
        if (rect.top + clampedDy < offsetY) clampedDy = offsetY - rect.top
        if (rect.bottom + dy > height - offsetY) clampedDy = height - offsetY - rect.bottom

        return Pair(clampedDx, clampedDy)
    }

    /**
     * Clamps a resize delta for each dragged side: an outward drag stops at the bitmap edge, and
     * an inward drag stops when the selection is minSize across. Callers pass at most one
     * horizontal and one vertical side, so no clamp overrides another. At density 3, with left 60,
     * right 1020 and dx +1000, the left side would pass 951, so dx becomes 891.
     */
    private fun clearedResizeOffset(
        dx: Float,
        dy: Float,
        left: Boolean = false,
        top: Boolean = false,
        right: Boolean = false,
        bottom: Boolean = false
    ): Pair<Float, Float> {
        val rect = currentDisplayRectF
        var clampedDx = dx
        var clampedDy = dy

        if (left) {
            // 拖动左边：向左移动时不超出图片边界
            if (dx < 0 && rect.left + dx < offsetX) {
                clampedDx = offsetX - rect.left
            } else if (dx > 0 && rect.left + dx > rect.right - minSize) {
                // 向右移动时，限制左边不能超过右边
                clampedDx = rect.right - minSize - rect.left
            }
        }

        if (top) {
            // 拖动顶边：向上移动时不超出图片边界
            if (dy < 0 && rect.top + dy < offsetY) {
                clampedDy = offsetY - rect.top
            } else if (dy > 0 && rect.top + dy > rect.bottom - minSize) {
                // 向下移动时，限制顶边不能超过底边
                clampedDy = rect.bottom - minSize - rect.top
            }
        }

        if (right) {
            // 拖动右边：向左移动到临界值就不在移动了
            if (dx < 0 && rect.right + dx < rect.left + minSize) {
                clampedDx = rect.left + minSize - rect.right
            } else if (dx > 0 && rect.right + dx > width - offsetX) {
                // 向右移动时，限制右边不超出图片边界
                clampedDx = width - offsetX - rect.right
            }
        }

        if (bottom) {
            // 拖动底边：向上移动到临界值就不再移动了
            if (dy < 0 && rect.bottom + dy < rect.top + minSize) {
                clampedDy = rect.top + minSize - rect.bottom
            } else if (dy > 0 && rect.bottom + dy > height - offsetY) {
                // 向下移动时，限制底边不超出图片边界
                clampedDy = height - offsetY - rect.bottom
            }
        }

        return Pair(clampedDx, clampedDy)
    }

    /**
     * Scales a fractional rect by the bitmap size and shifts it by the offsets. A result narrower
     * or shorter than minSize is widened away from the nearer side: left 0.1 and right 0.11 on a
     * 1000px-wide bitmap give 10px, and since left < 0.5, right becomes left + 69 at density 3.
     */
    private fun RectF.toViewRect(width: Int, height: Int, offsetX: Float, offsetY: Float): RectF {
        var left = width * this@toViewRect.left + offsetX
        var right = width * this@toViewRect.right + offsetX
        var top = height * this@toViewRect.top + offsetY
        var bottom = height * this@toViewRect.bottom + offsetY
        if (right - left < minSize) {
            if (this@toViewRect.left < 0.5F) {
                right = left + minSize
            } else {
                left = right - minSize
            }
        }
        if (bottom - top < minSize) {
            if (this@toViewRect.top < 0.5F) {
                bottom = top + minSize
            } else {
                top = bottom - minSize
            }
        }
        return RectF(left, top, right, bottom)
    }

    /**
     * 统一平移矩形，x、y同时移动
     */
    private fun moveSelection(dx: Float, dy: Float) {
        // The delta must already be clamped; offset shifts the rect in place.
        currentDisplayRectF.offset(dx, dy)
        syncHandleRects()
        invalidate()
    }

    /**
     * Adds the deltas to the chosen sides without checks, relying on clearedResizeOffset for the
     * limits, then realigns the corner squares and redraws.
     */
    private fun resizeSelection(
        dx: Float,
        dy: Float,
        left: Boolean = false,
        top: Boolean = false,
        right: Boolean = false,
        bottom: Boolean = false
    ) {
        if (left) {
            currentDisplayRectF.left += dx
        }
        if (top) {
            currentDisplayRectF.top += dy
        }
        if (right) {
            currentDisplayRectF.right += dx
        }
        if (bottom) {
            currentDisplayRectF.bottom += dy
        }

        syncHandleRects()
        invalidate()
    }

    /**
     * 得到当前的裁剪区域
     */
    val currentSelectedBitmapRect: Rect
        get() {
            // Converts view coordinates back to bitmap pixels by removing the offsets. toInt
            // truncates toward zero, so left 60.7 with offsetX 0 gives 60. The values are pixels
            // of the bitmap size given to layoutBitmap, not fractions like the rectF it accepts.
            return Rect(
                (currentDisplayRectF.left - offsetX).toInt(),
                (currentDisplayRectF.top - offsetY).toInt(),
                (currentDisplayRectF.right - offsetX).toInt(),
                (currentDisplayRectF.bottom - offsetY).toInt()
            )
        }
}
