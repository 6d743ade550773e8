/*
 * A transparent view in which the user paints a mask with one finger over an image shown under a
 * matrix from a MatrixProvider. Each touch is mapped back through the inverse matrix into
 * view-local bitmap coordinates and clamped to a centred graffitiRealWidth×graffitiRealHeight
 * area. In paint mode the stroke in progress lives in currentPath and onDraw draws it live; on
 * lift it is drawn into an offscreen ARGB bitmap made in onSizeChanged. In eraser mode each move
 * clears pixels of that bitmap at once. Widths are divided by the matrix scale so strokes keep one
 * on-screen size at any zoom, and getModifyReferenceBitmap turns the painted area into a black and
 * white mask.
 */
package com.torrator.qingyan.aiimage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import app.home.ScreenUtils
import com.torrator.qingyan.R
import matrix.MatrixUtils
import listeners.MatrixProvider
import listeners.StateChangeListener

class CustomGraffitiViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Called only when hasStrokes flips: true on the first painted move, false from clear.
     */
    var stateChangeListener: StateChangeListener? = null
    /**
     * Supplies the display matrix; while it is null, touches are used as raw view coordinates,
     * with no clamping and no width scaling.
     */
    var depends: MatrixProvider? = null

    /**
     * Layer of committed strokes; onSizeChanged replaces it with a blank one, so a size change
     * drops what was drawn.
     */
    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null
    /**
     * Size in view-local pixels of the paintable image area, which clamping and mask export both
     * treat as centred in the view.
     */
    var graffitiRealWidth: Float = 0f
    var graffitiRealHeight: Float = 0f
    private val committedPath = Path()
    private val strokePaint = Paint()
    private val strokeColor = context.getColor(R.color.ai_edit_paint_color)
    private val eraserPaint = Paint()
    private val cursorPaint = Paint()
    /**
     * Brush width in screen pixels, 30dp by default; it is divided by the matrix scale before each
     * use.
     */
    private var strokeWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics)
    private var cursorStrokeWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)

    private var currentPath = Path()
    private var lastX = 0f
    private var lastY = 0f
    private var hasStrokes = false
    /**
     * 0 paints, 1 erases.
     */
    private var eraserMode: Int = 0
    private var showCursor = false

    init {
        setBackgroundColor(Color.TRANSPARENT)
        strokePaint.apply {
            isAntiAlias = true
            isDither = true
            color = strokeColor
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@CustomGraffitiViewV2.strokeWidth
        }
        eraserPaint.apply {
            isAntiAlias = true
            isDither = true
            color = Color.TRANSPARENT
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@CustomGraffitiViewV2.strokeWidth
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        cursorPaint.apply {
            isAntiAlias = true
            isDither = true
            color = context.getColor(R.color.ai_edit_paint_color)
            style = Paint.Style.STROKE
            strokeWidth = this@CustomGraffitiViewV2.strokeWidth
        }
    }

    /**
     * Cursor preview position in screen coordinates: half the screen width, and half of the screen
     * height less 201dp.
     */
    private var cursorX = ScreenUtils.getScreenWidth(context) / 2f
    private var cursorY =
        (ScreenUtils.getScreenHeight(context) - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            201f,
            Resources.getSystem().displayMetrics
        )) / 2f

    /**
     * Example: 30dp at density 3 is 90px, and with a matrix scale of 2 the paint gets 45
     * view-local px, which the matrix scales back to 90 on screen; without a matrix the paint
     * keeps its width.
     */
    private fun updateStrokeWidth(paint: Paint) {
        depends?.getMatrix()?.let { matrix ->
            val d: FloatArray = FloatArray(9)
            matrix.getValues(d)
            val scale = MatrixUtils.getScale(d[Matrix.MSCALE_X], d[Matrix.MSCALE_Y])
            paint.strokeWidth = strokeWidth / scale
        }
    }

    /**
     * Resets both paths and erases the bitmap; the listener hears false only if strokes had been
     * recorded.
     */
    fun clear() {
        committedPath.reset()
        currentPath.reset()
        bitmap?.eraseColor(Color.TRANSPARENT)
        setHasStrokes(false)
        invalidate()
    }

    /**
     * The cursor point is mapped through the inverse matrix so it stays at a fixed screen spot. A
     * blue ring is drawn first and a filled disc of the same radius on top, which covers the inner
     * half of the ring's stroke and leaves a blue edge half the border wide. The paint is reset at
     * each step, so the order matters.
     */
    private fun drawCursor(canvas: Canvas) {
        val p = floatArrayOf(cursorX, cursorY)
        val matrix = depends?.getMatrix()
        val working = Matrix()
        var size = strokeWidth
        var border = cursorStrokeWidth
        matrix?.let { matrix ->
            val d: FloatArray = FloatArray(9)
            matrix.invert(working)
            working.mapPoints(p)
            matrix.getValues(d)
            val scale = MatrixUtils.getScale(d[Matrix.MSCALE_X], d[Matrix.MSCALE_Y])
            size /= scale
            border /= scale
        }
        cursorPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = border
            color = context.getColor(R.color.button_blue1)
        }
        canvas.drawCircle(
            p[0],
            p[1],
            size / 2,
            cursorPaint
        )
        cursorPaint.apply {
            style = Paint.Style.FILL
            strokeWidth = size
            color = context.getColor(R.color.ai_edit_paint_color)
        }
        canvas.drawCircle(
            p[0],
            p[1],
            size / 2,
            cursorPaint
        )
    }

    /**
     * Without a matrix this returns the raw event point and skips clampToBounds.
     */
    private fun toCanvasPoint(event: MotionEvent): Pair<Float, Float> {
        val matrix = depends?.getMatrix() ?: return Pair(event.x, event.y)

        val inverse = Matrix()
        val points = floatArrayOf(event.x, event.y)

        matrix.invert(inverse)
        inverse.mapPoints(points)

        return clampToBounds(points[0], points[1])
    }

    /**
     * 限制坐标在画布真实图片可画的区域内
     *
     * @param x 画布坐标X
     * @param y 画布坐标Y
     * @return 限制真实图片区域后的画布坐标点
     */
    private fun clampToBounds(x: Float, y: Float): Pair<Float, Float> {
        // Example: view width 1000, graffitiRealWidth 800, scaled stroke 40 gives minX 100+20=120
        // and maxX 800+120-40=880, so a brush circle of radius 20 stays within 100..900.
        val matrix = depends?.getMatrix() ?: return Pair(x, y)

        val d = FloatArray(9)
        matrix.getValues(d)
        val scale = MatrixUtils.getScale(d[Matrix.MSCALE_X], d[Matrix.MSCALE_Y])
        val calcStrokeWidth = strokeWidth / scale

        // 根据画笔大小限图上的的边界
        val halfSize = calcStrokeWidth / 2

        val minX = (width - graffitiRealWidth) / 2 + halfSize
        val minY = (height - graffitiRealHeight) / 2 + halfSize

        val maxX = graffitiRealWidth + minX - calcStrokeWidth
        val maxY = graffitiRealHeight + minY - calcStrokeWidth

        val clampedX = when {
            x > maxX -> maxX
            x < minX -> minX
            else -> x
        }

        val clampedY = when {
            y > maxY -> maxY
            y < minY -> minY
            else -> y
        }

        return Pair(clampedX, clampedY)
    }

    /**
     * Fires the listener only on an actual change, so repeated moves notify once.
     */
    private fun setHasStrokes(hasStrokes: Boolean) {
        if (this.hasStrokes != hasStrokes) {
            this.hasStrokes = hasStrokes
            stateChangeListener?.onStateChanged(hasStrokes)
        }
    }

    fun setEraserMode(open: Boolean) {
        eraserMode = if (open) 1 else 0
    }

    /**
     * Maps size to 10 + 0.9·size dp: 0 gives 10dp and 100 gives 100dp. It also shows the cursor so
     * the new size can be previewed.
     */
    fun setStrokeSize(size: Int) {
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10 + size * 0.9f,
            Resources.getSystem().displayMetrics
        )
        showCursor = true
        invalidate()
    }

    fun hideCursor() {
        showCursor = false
        invalidate()
    }

    /**
     * 获取可参与模型
     */
    fun getModifyReferenceBitmap(): Bitmap? {
        // The mask needs a bitmap from onSizeChanged, or the result is null. The offsets use
        // integer division, so a 1080×1920 view with a 1000×1500 area crops from (40, 210). A
        // pixel with any alpha becomes white and every other pixel black, so erased areas, cleared
        // to alpha 0 by CLEAR, come out black.
        val drawableWidth = graffitiRealWidth.toInt()
        val drawableHeight = graffitiRealHeight.toInt()
        // 计算当前画图区域距离左上方边界的距离
        val x = (width - drawableWidth) / 2
        val y = (height - drawableHeight) / 2
        val targetBitmap = bitmap?.let {
            val sourceBitmap = Bitmap.createBitmap(it, x, y, drawableWidth, drawableHeight)
            // 将图片中有绘制过的区域设置了不透明度后输出新的图片
            val sourcePixels = IntArray(drawableWidth * drawableHeight)
            sourceBitmap.getPixels(
                sourcePixels,
                0,
                drawableWidth,
                0,
                0,
                drawableWidth,
                drawableHeight
            )
            sourcePixels.forEachIndexed { index, color ->
                val alpha = Color.alpha(color)
                if (alpha > 0) {
                    sourcePixels[index] = Color.WHITE
                } else {
                    sourcePixels[index] = Color.BLACK
                }
            }
            val alphaBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, it.config)
            alphaBitmap.setPixels(
                sourcePixels, 0, drawableWidth, 0, 0,
                drawableWidth, drawableHeight
            )
            alphaBitmap
        }
        return targetBitmap
    }

    /**
     * Draws committed strokes, then the live stroke in paint mode only, since erasing already
     * changed the bitmap, and the cursor last so it sits on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        bitmap?.let {
            canvas.drawBitmap(it, 0f, 0f, null)
        }

        if (eraserMode == 0) {
            updateStrokeWidth(strokePaint)
            canvas.drawPath(currentPath, strokePaint)
        }

        if (showCursor) {
            drawCursor(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The bitmap matches the full view size, which is why clamping and export offset the image
        // area by half the leftover width and height.
        val newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        newBitmap.eraseColor(Color.TRANSPARENT)
        bitmap = newBitmap
        bitmapCanvas = Canvas(newBitmap)
    }

    /**
     * DOWN starts a new path at the clamped point, and single-pointer MOVEs add one segment from
     * the last point. UP or CANCEL commits the stroke into the bitmap. A move with more than one
     * pointer returns false and adds nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pointerCount = event.pointerCount

        val (currentX, currentY) = toCanvasPoint(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                currentPath.reset()
                currentPath.moveTo(currentX, currentY)
                lastX = currentX
                lastY = currentY
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (pointerCount == 1) {
                    // Each segment runs from the previous point, so in eraser mode the CLEAR paint
                    // removes pixels along the finger's track right away.
                    val newPath = Path().apply { moveTo(lastX, lastY); lineTo(currentX, currentY) }
                    if (eraserMode == 0) {
                        currentPath.addPath(newPath)
                        setHasStrokes(true)
                    } else {
                        updateStrokeWidth(eraserPaint)
                        bitmapCanvas?.drawPath(newPath, eraserPaint)
                    }
                    lastX = currentX
                    lastY = currentY
                    invalidate()
                    return true
                } else {
                    return false
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A path holding only DOWN's moveTo counts as empty, so eraser strokes and plain
                // taps commit nothing here.
                if (currentPath.isEmpty.not()) {
                    // 先提交Path到历史记录
                    committedPath.addPath(currentPath)
                    // 单独调用更新宽度的函数，确保画笔宽度正确
                    updateStrokeWidth(strokePaint)
                    // Burned into the bitmap at the width of the current zoom, so later zoom
                    // changes don't alter its size in the image.
                    bitmapCanvas?.drawPath(currentPath, strokePaint)
                    // 清空当前Path，准备接收下一笔
                    currentPath.reset()
                    invalidate()
                }
                return true
            }

            else -> return false
        }
    }

    companion object
}
