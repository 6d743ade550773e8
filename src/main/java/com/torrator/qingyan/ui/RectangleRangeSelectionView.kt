/*
 * Draws one or more rectangular selection regions over a centered picture, lets the user pick one
 * by tapping and move or resize it by dragging, and reports the regions back in picture or bitmap
 * coordinates. Callers first pass the picture size, rotation, bitmap size and fractional regions
 * through setPictureData or setRegionsAndInvalidate. Those calls depend on the view already having
 * its width and height, because the margins are derived from them. layoutRegions turns the
 * fractions into view rectangles in regions, and currentRect and the four icon bound rects are
 * references into that list and into handleRects, so touch edits change the stored region in
 * place. onTouchEvent sends each move through the handle found by hitTestHandle, a clamp function
 * and a mutate function, then invalidates. onDraw picks one of three drawing modes from
 * outlineMode and dragging.
 */
package com.torrator.qingyan.ui

import fp.CameraTracker
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.camera3.CameraMode
import com.torrator.qingyan.camera.R
import logging.Logger2
import camera.overlay.ResizeHandle
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class RectangleRangeSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    // 控制点拖拽接触热区（正方形半边长）
    private val cornerHitRadius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        20f,
        android.content.res.Resources.getSystem().displayMetrics,
    )


    /**
     * Half-thickness of the band around each side that counts as an edge hit, 20dp wide in total,
     * narrower than the 40dp corner square; corners are tested first, so they win where the zones
     * overlap.
     */
    private val edgeHitHalf = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        10f,
        android.content.res.Resources.getSystem().displayMetrics,
    )


    /**
     * A null Drawable is tolerated, since every use goes through ?., and that icon is then simply
     * not drawn.
     */
    private val leftTopIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_left_top)
    private val leftBottomIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_left_bottom)
    private val rightTopIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_right_top)
    private val rightBottomIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_right_bottom)

    /**
     * These four bounds are replaced by references to the selected region's entries in
     * handleRects, so positionHandleBounds updates those entries in place rather than a copy.
     */
    private var leftTopIconBounds = RectF()
    private var rightTopIconBounds = RectF()
    private var leftBottomIconBounds = RectF()
    private var rightBottomIconBounds = RectF()
    /**
     * One list of four squares per region, in the order left-top, left-bottom, right-top,
     * right-bottom; the indexes 0 to 3 used in computeHandleRects and selectRegionAt depend on
     * this order.
     */
    private val handleRects = mutableListOf<List<RectF>>()

    /**
     * Region rectangles in view coordinates, in the same order as the fractional list given to
     * layoutRegions; the number drawn for each is its index plus one.
     */
    private val regions = mutableListOf<RectF>()
    /**
     * Holds the same RectF object as regions[selectedIndex], not a copy, so moveSelection and
     * resizeSelection change the stored region directly.
     */
    private var currentRect = RectF()
    /**
     * Passed to CameraTracker.onAdjustClick when a region is tapped; nothing else in this view
     * reads it.
     */
    var cameraMode: CameraMode = CameraMode.CommonMode

    // 当前图片区域左右上下的空白
    private var horizontalMargin = 0f
    /**
     * Both margins are half the difference between view size and picture size, set in
     * setPictureData and used by every conversion between view and picture coordinates.
     */
    private var verticalMargin = 0f

    // 当前旋转角度
    private var rotation = 0

    // 原图与展示图尺寸
    private var originBmpWidth = 0
    /**
     * Bitmap size in pixels, read only by selectedRegions to scale picture coordinates up to
     * bitmap pixels.
     */
    private var originBmpHeight = 0
    /**
     * Displayed picture size in view pixels; zero until setPictureData runs, in which case
     * selectedRegions returns unscaled offsets and selectedRegionFsOriginal returns an empty list.
     */
    private var picWidth = 0
    private var picHeight = 0


    /**
     * Dim overlay filled over the whole view before the regions are drawn on it.
     */
    private val maskColor = Color.parseColor("#4D000000")
    /**
     * A 3dp value used three ways: stroke width of strokePaint, the gap kept between a region and
     * the picture edge during clamps, and the outward offset of the corner icons.
     */
    private val innerPadding =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)

    /**
     * Chosen once on ACTION_DOWN and kept for the whole gesture, so a drag that starts on a corner
     * keeps resizing that corner even after the finger leaves its hit zone.
     */
    private var currentHandle: ResizeHandle = ResizeHandle.NONE


    private val strokePaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = innerPadding
    }
    /**
     * CLEAR erases pixels to transparent; drawRegions and drawSelectedOnly use it inside a
     * saveLayer, so it punches a hole only in the mask layer and not in what lies beneath the
     * view.
     */
    private val clearPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    // 边框：白色 50%，1dp 描边
    private val borderPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        color = Color.parseColor("#80FFFFFF") // 白色 50%
        style = Paint.Style.STROKE
        strokeWidth =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
    }
    // 选中数字：白色，14sp
    private val numberPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        color = Color.WHITE
        style = Paint.Style.FILL
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics)
        textAlign = Paint.Align.CENTER
    }

    // 未选中数字：白色 80%
    private val dimNumberPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        color = Color.parseColor("#CCFFFFFF") // 白色 80%
        style = Paint.Style.FILL
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics)
        textAlign = Paint.Align.CENTER
    }

    // 区域底色：黑色 10%
    private val shadowPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.FILL
        color = Color.parseColor("#1A000000") // 黑色 10%
    }

    // 已选中 label 底色：黑色 80%
    private val selectedBgPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.FILL
        color = Color.parseColor("#CC000000") // 黑 80%
    }

    // 未选中 label 底色：黑 30%
    private val unselectedBgPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.FILL
        color = Color.parseColor("#4D000000") // 黑 30%
    }

    // 控制点边长：13dp
    private val cornerHandleSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, Resources.getSystem().displayMetrics)

    /**
     * Smallest width or height a region may have, kept by clampResizeDelta during drags and by
     * layoutRegions when regions are laid out.
     */
    private val minSideGap =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)

    /**
     * When true, onDraw ignores dragging and selection and draws every region as an unselected
     * outline.
     */
    private var outlineMode: Boolean = false

    // 为 true 时不绘制区域序号
    var doNotShowNumber = false

    /**
     * Set once movement passes touchSlop and cleared on up or cancel; while true, onDraw shows
     * only the selected region.
     */
    private var dragging = false
    /**
     * Position of the previous touch event, moved forward after each ACTION_MOVE, so every move
     * applies only the step since the last event.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Position where the gesture began, kept unchanged so the slop test measures total travel from
     * the press.
     */
    private var pressX = 0f
    private var pressY = 0f
    /**
     * Threshold in raw pixels, not dp, so it covers a smaller physical distance on denser screens.
     */
    private val touchSlop = 2


    /**
     * Called with true once when a drag starts and with false on every up or cancel, including
     * taps that never passed the slop.
     */
    var touchChangeListener: ((dragging: Boolean) -> Unit)? = null

    /**
     * A transparent background means only the drawn mask and regions cover the content beneath the
     * view.
     */
    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * 命中检测：返回 ResizeHandle
     */
    private fun hitTestHandle(x: Float, y: Float): ResizeHandle {
        // Tests against the selected region only, and the order matters because zones overlap: a
        // point near a corner matches the corner before either edge, and an edge before INSIDE.
        // Example: a touch 5dp right of and 5dp below the top-left point is LEFT_TOP, although it
        // also lies in the left edge band and inside the rect.
        val rect = currentRect
        // 角点
        if (hitCorner(x, y, rect.left, rect.top)) return ResizeHandle.LEFT_TOP
        if (hitCorner(x, y, rect.right, rect.top)) return ResizeHandle.RIGHT_TOP
        if (hitCorner(x, y, rect.left, rect.bottom)) return ResizeHandle.LEFT_BOTTOM
        if (hitCorner(x, y, rect.right, rect.bottom)) return ResizeHandle.RIGHT_BOTTOM
        // 边
        if (hitEdge(x, y, rect.left, rect.top, rect.bottom, horizontalEdge = false)) return ResizeHandle.LEFT
        if (hitEdge(x, y, rect.right, rect.top, rect.bottom, horizontalEdge = false)) return ResizeHandle.RIGHT
        if (hitEdge(x, y, rect.top, rect.left, rect.right, horizontalEdge = true)) return ResizeHandle.TOP
        if (hitEdge(x, y, rect.bottom, rect.left, rect.right, horizontalEdge = true)) return ResizeHandle.BOTTOM
        // 内部移动
        if (currentRect.contains(x, y)) return ResizeHandle.INSIDE
        return ResizeHandle.NONE
    }

    /**
     * The hit zone is an axis-aligned square of side 2 × cornerHitRadius centered on the corner
     * point, not a circle.
     */
    private fun hitCorner(x: Float, y: Float, cx: Float, cy: Float): Boolean {
        val r = cornerHitRadius
        return RectF(cx - r, cy - r, cx + r, cy + r).contains(x, y)
    }

    /**
     * The parameters serve both orientations: vx is the edge's fixed coordinate and hy to hEndX
     * its span along the other axis; the band extends edgeHitHalf on each side of the line but not
     * past the span ends.
     */
    private fun hitEdge(x: Float, y: Float, vx: Float, hy: Float, hEndX: Float, horizontalEdge: Boolean): Boolean {
        val h = edgeHitHalf
        return if (horizontalEdge) {
            // 水平边：y在vx附近，x在[hy, hEndX]内
            RectF(hy, vx - h, hEndX, vx + h).contains(x, y)
        } else {
            // 垂直边：x在vx附近，y在[hy, hEndX]内
            RectF(vx - h, hy, vx + h, hEndX).contains(x, y)
        }
    }


    /**
     * Rotates the canvas about the label center by the picture rotation so the number turns with
     * the picture; save and restore keep that rotation from affecting later draws.
     */
    private fun drawRotatedText(canvas: Canvas, regionRect: RectF, text: String, paint: Paint) {
        canvas.save()
        val cx = regionRect.centerX()
        val cy = regionRect.centerY()
        canvas.rotate(rotation.toFloat(),cx, cy)
        // Centers the glyphs vertically: ascent is negative, so with an ascent of -13 and a
        // descent of 3 the baseline sits 5 px below cy.
        val baseline = cy - (paint.descent() + paint.ascent()) / 2f
        canvas.drawText(text, cx, baseline, paint)
        canvas.restore()
    }

    /**
     * Copies the float icon bounds into each Drawable's integer bounds right before drawing,
     * because the bounds change on every move; toInt drops the fractions.
     */
    private fun drawHandleIcons(canvas: Canvas) {
        leftTopIcon?.setBounds(
            leftTopIconBounds.left.toInt(),
            leftTopIconBounds.top.toInt(),
            leftTopIconBounds.right.toInt(),
            leftTopIconBounds.bottom.toInt()
        )
        leftTopIcon?.draw(canvas)
        rightTopIcon?.setBounds(
            rightTopIconBounds.left.toInt(),
            rightTopIconBounds.top.toInt(),
            rightTopIconBounds.right.toInt(),
            rightTopIconBounds.bottom.toInt()
        )
        rightTopIcon?.draw(canvas)
        leftBottomIcon?.setBounds(
            leftBottomIconBounds.left.toInt(),
            leftBottomIconBounds.top.toInt(),
            leftBottomIconBounds.right.toInt(),
            leftBottomIconBounds.bottom.toInt()
        )
        leftBottomIcon?.draw(canvas)
        rightBottomIcon?.setBounds(
            rightBottomIconBounds.left.toInt(),
            rightBottomIconBounds.top.toInt(),
            rightBottomIconBounds.right.toInt(),
            rightBottomIconBounds.bottom.toInt()
        )
        rightBottomIcon?.draw(canvas)
    }

    /**
     * Draws without a layer, so shadowPaint is painted over the mask and each region shows darker
     * than its surroundings instead of cut out; no handles are drawn and every label uses the
     * unselected style.
     */
    private fun drawOutlineRegions(canvas: Canvas) {
        // 一次性绘制遮罩到整个 View
        canvas.drawColor(maskColor)
        regions.forEach { region ->
            canvas.drawRoundRect(region, cornerRadius, cornerRadius, shadowPaint)
        }
        regions.forEachIndexed { index, region ->
            canvas.drawRoundRect(region, cornerRadius, cornerRadius, borderPaint)
            drawIndexLabel(canvas, index, false)
        }
    }

    private fun drawRegions(canvas: Canvas) {
        // The mask and region fills go into an offscreen layer so that the CLEAR draw for the
        // selected region makes a transparent hole through the mask alone; restore composites the
        // layer onto the view.
        canvas.saveLayer(null, null)
        canvas.drawColor(maskColor)

        regions.forEachIndexed { index, region ->
            if (index == selectedIndex) {
                // Cleared with a plain rectangle, so the hole has square corners while the other
                // regions are filled as rounded rectangles.
                canvas.drawRect(region, clearPaint)
            } else {
                canvas.drawRoundRect(region, cornerRadius, cornerRadius, shadowPaint)
            }
        }
        canvas.restore()


        // Second pass after the layer is merged, so borders, icons and labels land on top of the
        // mask and are not touched by the clear.
        regions.forEachIndexed { index, region ->
            if (index == selectedIndex) {
                // The selected region gets corner icons instead of a border.
                drawHandleIcons(canvas);
                drawIndexLabel(canvas, index, true)
            } else {
                canvas.drawRoundRect(region, cornerRadius, cornerRadius, borderPaint)
                drawIndexLabel(canvas, index, false)
            }
        }
    }

    // 只绘制选中框区域
    private fun drawSelectedOnly(canvas: Canvas) {
        // Same layer technique as drawRegions, but only the selected region is cleared, with
        // rounded corners, and the others stay under the mask with no border or label, leaving
        // just the edited rectangle visible.
        canvas.saveLayer(null, null)
        canvas.drawColor(maskColor)

        regions.forEachIndexed { index, region ->
            if (index == selectedIndex) {
                canvas.drawRoundRect(region, cornerRadius, cornerRadius, clearPaint)
            }
        }
        canvas.restore()

        regions.forEachIndexed { index, _ ->
            if (index == selectedIndex) {
                drawHandleIcons(canvas)
                drawIndexLabel(canvas, index, true)
            }
        }
    }

    // label 与区域边缘的距离
    private val edgeMargin = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4f,
        android.content.res.Resources.getSystem().displayMetrics,
    )


    /**
     * Read only by drawIndexLabel: a region at least this size gets its label pinned near an edge,
     * a smaller one gets it around the center.
     */
    private val minRegionSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        32f,
        android.content.res.Resources.getSystem().displayMetrics,
    )


    /**
     * Used as the long side of the number label, not of the corner icons, whose size is
     * cornerHandleSize.
     */
    private val handleLength = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        24f,
        android.content.res.Resources.getSystem().displayMetrics,
    )


    // label 短边长度
    private val labelBoxSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)

    // label 圆角半径
    private val labelRadius =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)

    // 区域圆角
    private val cornerRadius =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics)


    /**
     * Draws a pill holding index + 1, placed by rotation: near the top for 270, near the bottom
     * for 90, near the right edge for every other value.
     */
    private fun drawIndexLabel(canvas: Canvas, index: Int, selected: Boolean) {
        // Returns before any drawing, so the background pill is skipped as well.
        if (doNotShowNumber) return
        val rect = regions[index]
        val text = (index + 1).toString()

        // 按是否选中选择底色与文字画笔
        val bgPaint = if (selected) selectedBgPaint else unselectedBgPaint
        val textPaint = if (selected) numberPaint else dimNumberPaint

        val h_size = handleLength
        val s_size = labelBoxSize

        // label 圆角半径使用 labelRadius (10dp) 实现半圆
        val corner = labelRadius

        // Example for the else branch at a density of 3: handleLength is 72 px and edgeMargin 12
        // px; a region from x 100 to 400 is wider than 96 px, so baseX is 388 and the label spans
        // x 316 to 388, centered vertically.
        val (labelX, labelY) = when (rotation) {
            // 旋转 270°
            270 -> {
                val baseX = rect.centerX()
                val baseY = if (rect.height() >= minRegionSize)
                    rect.top + edgeMargin
                else
                    rect.centerY() - h_size / 2
                baseX - s_size / 2 to baseY
            }
            // 旋转 90°
            90 -> {
                val baseX = rect.centerX()
                // Finds the bottom end of the label first and subtracts its length, so in a tall
                // region the label ends edgeMargin above the region's bottom.
                val baseY = (if (rect.height() >= minRegionSize)
                    (rect.bottom - edgeMargin)
                else
                    (rect.centerY() + h_size / 2)) - h_size
                baseX - s_size / 2 to baseY
            }
            // 其他角度
            else -> {
                val baseX = if (rect.width() >= minRegionSize)
                    (rect.right - edgeMargin)
                else
                    (rect.centerX() + h_size / 2)
                baseX - h_size to rect.centerY() - s_size / 2
            }
        }

        // For 0 and 180 the label box is wide, with its long side horizontal; for any other
        // rotation it is tall, matching the placements above.
        val labelRect = if (rotation % 180 == 0) {
            RectF(labelX, labelY, labelX + h_size, labelY + s_size)
        } else {
            RectF(labelX, labelY, labelX + s_size, labelY + h_size)
        }
        canvas.drawRoundRect(labelRect, corner, corner, bgPaint)

        drawRotatedText(canvas, labelRect, text, textPaint)
    }


    // 各选区在原图像素坐标中的矩形；尚未设置图片尺寸时为相对展示图片的坐标
    val selectedRegions: List<Rect>
        get() {
            // Converts each view rectangle to bitmap pixels by removing the margin, dividing by
            // the displayed size and multiplying by the bitmap size; the rotation field is not
            // applied. Example: margin 40, picWidth 1000, originBmpWidth 4000 and left 140 give
            // (140 − 40) / 1000 × 4000 = 400. toInt truncates toward zero.
            val list = mutableListOf<Rect>()
            if (picWidth != 0 && picHeight != 0) {
                regions.forEach { region ->
                    val left = (region.left - horizontalMargin) / picWidth * originBmpWidth
                    val top = (region.top - verticalMargin) / picHeight * originBmpHeight
                    val right = (region.right - horizontalMargin) / picWidth * originBmpWidth
                    val bottom = (region.bottom - verticalMargin) / picHeight * originBmpHeight
                    list.add(Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()))
                }
            } else {
                // Without a picture size the result is just the offset from the picture's top-left
                // corner in view pixels.
                regions.forEach { region ->
                    val left = (region.left - horizontalMargin)
                    val top = (region.top - verticalMargin)
                    val right = (region.right - horizontalMargin)
                    val bottom = (region.bottom - verticalMargin)
                    list.add(Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()))
                }
            }
            return list
        }

    // 与 selectedRegions 相同，转为 RectF
    val selectedRegionFs: List<RectF>
        get() = selectedRegions.map { RectF(it) }

    // 各选区相对于展示图片尺寸的比例
    val selectedRegionFsOriginal: List<RectF>
        get() {
            // Inverse of the mapping in layoutRegions: margin 40, picWidth 1000 and left 140 give
            // the fraction 0.1, which layoutRegions turns back into 140.
            if (picWidth == 0 || picHeight == 0) return emptyList()

            val list = mutableListOf<RectF>()
            regions.forEach {
                val left = (it.left - horizontalMargin) / picWidth
                val top = (it.top - verticalMargin) / picHeight
                val right = (it.right - horizontalMargin) / picWidth
                val bottom = (it.bottom - verticalMargin) / picHeight
                list.add(RectF(left, top, right, bottom))
            }
            return list
        }

    /**
     * Index into regions and handleRects of the region being edited; starts at 0 and is reset to 0
     * by each layoutRegions call that produces regions.
     */
    private var selectedIndex: Int = 0

    /**
     * Shrinks the step so the whole rectangle stays inside the picture area inset by innerPadding
     * while keeping its size. Example: with safeLeft 49 and left 60, a dx of −20 becomes −11, so
     * the rect stops with its left at 49.
     */
    private fun clampMoveDelta(dx: Float, dy: Float): Pair<Float, Float> {
        var ndx = dx
        var ndy = dy
        // left
        val safeLeft = horizontalMargin + innerPadding
        if (currentRect.left + ndx < safeLeft) {
            ndx = safeLeft - currentRect.left
        }
        // right
        val safeRight = width - horizontalMargin - innerPadding
        if (currentRect.right + dx > safeRight) {
            ndx = safeRight - currentRect.right
        }
        // top
        val safeTop = verticalMargin + innerPadding
        if (currentRect.top + ndy < safeTop) {
            ndy = safeTop - currentRect.top
        }
        // bottom
        val safeBottom = height - verticalMargin - innerPadding
        if (currentRect.bottom + dy > safeBottom) {
            ndy = safeBottom - currentRect.bottom
        }
        return Pair(ndx, ndy)
    }

    /**
     * Each flagged side is limited on its own: moving outward stops at the inset picture edge,
     * moving inward stops minSideGap short of the opposite side. Example with minSideGap 30 and
     * innerPadding 9: left 100 and right 200 give a maxLeft of 161, so a dx of 80 becomes 61.
     */
    private fun clampResizeDelta(
        dx: Float, dy: Float,
        leftChanged: Boolean = false,
        topChanged: Boolean = false,
        rightChanged: Boolean = false,
        bottomChanged: Boolean = false
    ): Pair<Float, Float> {
        var ndx = dx
        var ndy = dy
        if (leftChanged) {
            if (dx < 0) {
                val safeLeft = horizontalMargin + innerPadding
                if (currentRect.left + ndx < safeLeft) {
                    ndx = safeLeft - currentRect.left
                }
            } else if (dx > 0) {
                val maxLeft = currentRect.right - minSideGap - innerPadding
                if (currentRect.left + ndx > maxLeft) {
                    ndx = maxLeft - currentRect.left
                }
            }
        }
        if (topChanged) {
            if (dy < 0) {
                val safeTop = verticalMargin + innerPadding
                if (currentRect.top + ndy < safeTop) {
                    ndy = safeTop - currentRect.top
                }
            } else if (dy > 0) {
                val maxTop = currentRect.bottom - minSideGap
                if (currentRect.top + ndy > maxTop) {
                    ndy = maxTop - currentRect.top
                }
            }
        }
        if (rightChanged) {
            if (dx < 0) {
                val minRight = currentRect.left + minSideGap
                if (currentRect.right + dx < minRight) {
                    ndx = minRight - currentRect.right
                }
            } else if (dx > 0) {
                val maxRight = width - horizontalMargin - innerPadding
                if (currentRect.right + dx > maxRight) {
                    ndx = maxRight - currentRect.right
                }
            }
        }
        if (bottomChanged) {
            if (dy < 0) {
                val minBottom = currentRect.top + minSideGap
                if (currentRect.bottom + dy < minBottom) {
                    ndy = minBottom - currentRect.bottom
                }
            } else if (dy > 0) {
                val maxBottom = height - verticalMargin - innerPadding
                if (currentRect.bottom + dy > maxBottom) {
                    ndy = maxBottom - currentRect.bottom
                }
            }
        }
        return Pair(ndx, ndy)
    }

    /**
     * Builds the four icon squares for every region, each cornerHandleSize wide, pushed outward by
     * innerPadding from the region's corner and held inside the picture area.
     */
    private fun computeHandleRects() {
        handleRects.clear()
        val childs = mutableListOf<RectF>()
        val minLeft = horizontalMargin
        val maxRight = width - horizontalMargin
        val minTop = verticalMargin
        val maxBottom = height - verticalMargin
        regions.forEachIndexed { _, region ->
            childs.clear()
            val leftTop = RectF().apply {
                left = max(region.left - innerPadding, minLeft)
                top = max(region.top - innerPadding, minTop)
                right = min(left + cornerHandleSize, maxRight)
                bottom = min(top + cornerHandleSize, maxBottom)
            }
            childs.add(leftTop)
            val leftBottom = RectF().apply {
                left = max(region.left - innerPadding, minLeft)
                bottom = min(region.bottom + innerPadding, maxBottom)
                right = min(left + cornerHandleSize, maxRight)
                top = max(bottom - cornerHandleSize, minTop)
            }
            childs.add(leftBottom)
            val rightTop = RectF().apply {
                right = min(region.right + innerPadding, maxRight)
                top = max(region.top - innerPadding, minTop)
                left = max(right - cornerHandleSize, minLeft)
                bottom = min(top + cornerHandleSize, maxBottom)
            }
            childs.add(rightTop)
            val rightBottom = RectF().apply {
                right = min(region.right + innerPadding, maxRight)
                bottom = min(region.bottom + innerPadding, maxBottom)
                left = max(right - cornerHandleSize, minLeft)
                top = max(bottom - cornerHandleSize, minTop)
            }
            childs.add(rightBottom)
            // The copy is needed because childs is cleared and refilled for the next region.
            val children = childs.toList()
            handleRects.add(children)
        }
        // Points the icon bounds at the first region's squares, matching the selectedIndex of 0
        // set by layoutRegions.
        if (handleRects.isNotEmpty()) {
            leftTopIconBounds = handleRects[0][0]
            leftBottomIconBounds = handleRects[0][1]
            rightTopIconBounds = handleRects[0][2]
            rightBottomIconBounds = handleRects[0][3]
        }
    }

    /**
     * On Q and above, this excludes the view's own bounds, in local coordinates, from system gestures so that
     * drags starting near screen edges reach the handles. It runs on size changes because the
     * rectangle depends on the size.
     */
    private fun updateGestureExclusion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val rect = Rect()
            getHitRect(rect)
            rect.offsetTo(0, 0)
            systemGestureExclusionRects = listOf(rect)
        }
    }

    /**
     * Only the exclusion rect is refreshed here; margins and regions keep their old values until
     * setPictureData or setRegionsAndInvalidate runs again.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGestureExclusion()
    }



    /**
     * Each fractional coordinate is scaled by the given picture size, shifted by the stored
     * margins and clipped to the inset picture area; the picWidth and picHeight parameters hide
     * the fields and are not stored.
     */
    private fun layoutRegions(picWidth: Int, picHeight: Int, regionFs: List<RectF>) {
        // 安全区域边界
        val safeLeft = horizontalMargin + innerPadding
        val safeTop = verticalMargin + innerPadding
        val safeRight = width - horizontalMargin - innerPadding
        val safeBottom = height - verticalMargin - innerPadding

        regions.clear()
        regionFs.forEach {
            // 先按比例换算到 view 坐标并限制在安全区域内
            var left = max(it.left * picWidth + horizontalMargin, safeLeft)
            var top = max(it.top * picHeight + verticalMargin, safeTop)
            var right = min(it.right * picWidth + horizontalMargin, safeRight)
            var bottom = min(it.bottom * picHeight + verticalMargin, safeBottom)

            // 宽高过小时补足最小尺寸：靠左/上则向右/下扩，否则向左/上扩
            if (right - left < minSideGap) {
                // Example with minSideGap 30, picWidth 1000 and margin 40: left 0.9 and right 0.92
                // map to 940 and 960, only 20 apart, and since 0.9 is not below 0.5 the left moves
                // to 930.
                if (it.left < 0.5f) right = left + minSideGap else left = right - minSideGap
            }
            if (bottom - top < minSideGap) {
                if (it.top < 0.5f) bottom = top + minSideGap else top = bottom - minSideGap
            }

            regions.add(RectF(left, top, right, bottom))
        }
        // 默认以第一个区域为当前区域
        if (regions.isNotEmpty()) {
            currentRect = regions[0]
            selectedIndex = 0
        }
        // Must follow the region rebuild, because selectRegionAt reads handleRects by region
        // index.
        computeHandleRects()
    }

    /**
     * Picks the first region in list order that contains the point, so among overlapping regions
     * the lower index wins; a point outside every region keeps the previous selection and skips
     * the tracker call.
     */
    private fun selectRegionAt(x: Float, y: Float) {
        regions.forEachIndexed { index, region ->
            if (region.contains(x, y)) {
                selectedIndex = index
                currentRect = region
                leftTopIconBounds = handleRects[index][0]
                leftBottomIconBounds = handleRects[index][1]
                rightTopIconBounds = handleRects[index][2]
                rightBottomIconBounds = handleRects[index][3]
                invalidate()
                CameraTracker.onAdjustClick(cameraMode)
                return
            }
        }
    }

    /**
     * Changes the shared RectF in regions directly and then moves the icon bounds, which are also
     * handleRects entries, so both stay in step.
     */
    private fun moveSelection(dx: Float, dy: Float) {
        val r = currentRect
        r.left += dx
        r.right += dx
        r.top += dy
        r.bottom += dy
        positionHandleBounds()
        invalidate()
    }

    /**
     * Only the flagged sides change; for edge handles the callers pass 0 for the unused axis.
     */
    private fun resizeSelection(dx: Float, dy: Float, left: Boolean = false, top: Boolean = false, right: Boolean = false, bottom: Boolean = false) {
        val r = currentRect
        if (left) r.left += dx
        if (right) r.right += dx
        if (top) r.top += dy
        if (bottom) r.bottom += dy
        positionHandleBounds()
        invalidate()
    }

    /**
     * Places the icons around currentRect with the same outward offset as computeHandleRects, but
     * without its clamp to the picture area.
     */
    private fun positionHandleBounds() {
        val r = currentRect
        val hs = cornerHandleSize
        leftTopIconBounds.apply {
            left = r.left - innerPadding
            top = r.top - innerPadding
            right = left + hs
            bottom = top + hs
        }
        leftBottomIconBounds.apply {
            left = r.left - innerPadding
            bottom = r.bottom + innerPadding
            right = left + hs
            top = bottom - hs
        }
        rightTopIconBounds.apply {
            right = r.right + innerPadding
            top = r.top - innerPadding
            left = right - hs
            bottom = top + hs
        }
        rightBottomIconBounds.apply {
            right = r.right + innerPadding
            bottom = r.bottom + innerPadding
            left = right - hs
            top = bottom - hs
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                pressX = event.x
                pressY = event.y
                // Selection runs before the hit test so handles are tested against the region just
                // tapped rather than the previous one.
                selectRegionAt(event.x, event.y)
                currentHandle = hitTestHandle(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are measured from the previous event, not from the press, because downX
                // and downY advance at the end of each move.
                val dx = event.x - downX
                val dy = event.y - downY
                // Movement past touchSlop in any direction switches the view into
                // dragging.
                if (abs(event.x - pressX) > touchSlop || abs(event.y - pressY) > touchSlop) {
                    if (!dragging) {
                        dragging = true
                        touchChangeListener?.invoke(true)
                    }
                }

                // Resizing and moving apply from the first move event, before dragging is set; the
                // slop only controls the listener call and the drawing mode.
                when (currentHandle) {
                    ResizeHandle.LEFT_TOP -> {
                        val (ndx, ndy) = clampResizeDelta(dx, dy, leftChanged = true, topChanged = true)
                        resizeSelection(ndx, ndy, left = true, top = true)
                    }
                    ResizeHandle.RIGHT_TOP -> {
                        val (ndx, ndy) = clampResizeDelta(dx, dy, rightChanged = true, topChanged = true)
                        resizeSelection(ndx, ndy, top = true, right = true)
                    }
                    ResizeHandle.LEFT_BOTTOM -> {
                        val (ndx, ndy) = clampResizeDelta(dx, dy, leftChanged = true, bottomChanged = true)
                        resizeSelection(ndx, ndy, left = true, bottom = true)
                    }
                    ResizeHandle.RIGHT_BOTTOM -> {
                        val (ndx, ndy) = clampResizeDelta(dx, dy, rightChanged = true, bottomChanged = true)
                        resizeSelection(ndx, ndy, right = true, bottom = true)
                    }
                    ResizeHandle.LEFT -> {
                        // Edge handles keep only one axis of the clamped delta, so a left-edge
                        // drag ignores vertical motion.
                        val (ndx, _) = clampResizeDelta(dx, dy, leftChanged = true)
                        resizeSelection(ndx, 0f, left = true)
                    }
                    ResizeHandle.TOP -> {
                        val (_, ndy) = clampResizeDelta(dx, dy, topChanged = true)
                        resizeSelection(0f, ndy, top = true)
                    }
                    ResizeHandle.RIGHT -> {
                        val (ndx, _) = clampResizeDelta(dx, dy, rightChanged = true)
                        resizeSelection(ndx, 0f, right = true)
                    }
                    ResizeHandle.BOTTOM -> {
                        val (_, ndy) = clampResizeDelta(dx, dy, bottomChanged = true)
                        resizeSelection(0f, ndy, bottom = true)
                    }
                    ResizeHandle.INSIDE -> {
                        val (ndx, ndy) = clampMoveDelta(dx, dy)
                        moveSelection(ndx, ndy)
                    }

                    else -> {
                    }
                }
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // dragging was just set to false, so the listener always receives false here.
                touchChangeListener?.invoke(dragging)
                invalidate()
            }
        }
        // Returns true for every event, including touches outside all regions, so this view keeps
        // the whole gesture and views beneath it get none.
        return true
    }

    /**
     * outlineMode is checked first, so outline drawing wins even during a drag.
     */
    override fun onDraw(canvas: Canvas) {
        if (outlineMode) {
            drawOutlineRegions(canvas)
        } else if (dragging) {
            drawSelectedOnly(canvas)
        } else {
            drawRegions(canvas)
        }
    }

    /**
     * Reads width and height to center the picture, so the view must already be laid out; with a
     * width of 0 the horizontal margin becomes minus half the picture width.
     */
    fun setPictureData(
        picWidth: Int,
        picHeight: Int,
        rotateDegree: Int,
        originBmpWidth: Int,
        originBmpHeight: Int,
        outerShowRegions: List<RectF>,
    ) {
        // 图片实际展示区域（居中）
        horizontalMargin = (width - picWidth) / 2.0f
        verticalMargin = (height - picHeight) / 2.0f

        // Stored only for label placement; the coordinate conversions do not use it.
        rotation = rotateDegree
        this.originBmpWidth = originBmpWidth
        this.originBmpHeight = originBmpHeight
        this.picWidth = picWidth
        this.picHeight = picHeight

        Logger2.log("RectangleRangeSelectionView",
            "originBmpWidth: $originBmpWidth, picWidth: $picWidth, originBmpHeight: $originBmpHeight, picHeight: $picHeight, picShowHorizontalMargin: $horizontalMargin, picShowVerticalMargin: $verticalMargin")

        // 有选区时才应用
        if (outerShowRegions.isNotEmpty()) {
            // An empty list leaves the existing regions untouched even though the margins have
            // just changed.
            setRegionsAndInvalidate(picWidth, picHeight, outerShowRegions)
        }
    }

    // 将按比例给出的 regions 应用到当前视图
    fun setRegionsAndInvalidate(picWidth: Int, picHeight: Int, regions: List<RectF>) {
        layoutRegions(picWidth, picHeight, regions)
        invalidate()
    }

    /**
     * Switches the drawing mode only; regions, selection and touch handling stay as they are.
     */
    fun setOutlineMode(isOutline: Boolean) {
        outlineMode = isOutline
        invalidate()
    }
}
