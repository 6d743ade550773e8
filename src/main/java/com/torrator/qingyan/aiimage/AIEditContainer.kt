/*
 * Stacks a zoomable photo view under a drawing overlay and routes every touch itself, so one
 * finger draws and two fingers zoom. dispatchTouchEvent classifies each gesture. A single finger
 * that moves past the touch slop becomes a stroke sent to the overlay, while a second finger
 * landing before that becomes a zoom sent to the photo view. The photo view's matrix listener
 * copies its scale and offset onto the overlay so strokes stay aligned with the image, and the
 * overlay can also read the same display matrix through its MatrixProvider. loadImage records the
 * displayed image size, which isEventInImageArea needs to decide whether a gesture starts on the
 * image.
 */
package com.torrator.qingyan.aiimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.binding.ViewAiEditBinding
import listeners.MatrixProvider
import listeners.StateChangeListener
import logging.Logger2
import app.util.ImageUtils
import androidx.core.util.component1
import androidx.core.util.component2

class AIEditContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    // 控制事件分发状态的标志
    private var isDrawing = false
    private var isZooming = false
    /**
     * Stays true from DOWN until the gesture is classified as a stroke or a zoom, or ends; a tap
     * is recorded only if it is still true at UP.
     */
    private var isTapPending = false
    private var isInDrawArea = false // 用于记录事件是否在绘制区域内

    // 用于记录初始触摸点，以区分单击和滑动
    private var downX = 0f
    private var downY = 0f
    /**
     * The distance in pixels, per axis, that a single finger may move before the gesture counts as
     * drawing.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    val TAG = "AIEditContainer"

    private val binding = ViewAiEditBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Time and position of the last UP that ended as a tap, compared with the next DOWN to detect
     * a double tap; the initial 0 is far from any real event time.
     */
    private var lastTapTime = 0L
    private var lastTapX = 0f
    private var lastTapY = 0f
    private val doubleTapSlop: Int = ViewConfiguration.get(context).scaledDoubleTapSlop

    /**
     * The displayed image size in pixels, set only after loadImage succeeds; both values stay 0
     * until then.
     */
    private var photoWidth = 0
    private var photoHeight = 0

    init {
        // Each call gives the overlay a fresh copy of the photo's current display matrix.
        binding.graffiti.depends = object : MatrixProvider {
            override fun getMatrix(): Matrix? {
                val matrix = Matrix()
                binding.photo.getDisplayMatrix(matrix)
                return matrix
            }
        }
        binding.photo.setOnMatrixChangeListener { rectF ->
            // 获取PhotoView的当前显示矩阵
            val currentMatrix = Matrix()
            binding.photo.getDisplayMatrix(currentMatrix)

            // 提取矩阵值
            val values = FloatArray(9)
            currentMatrix.getValues(values)

            // 直标应用PhotoView的缩放和平移
            // PhotoView的matrix已经是完整的变换矩阵，我们可以直接使用它的值
            binding.graffiti.scaleX = values[Matrix.MSCALE_X]
            binding.graffiti.scaleY = values[Matrix.MSCALE_Y]


            // 计算视图中心差值，作为额外的平移调整
            val viewWidth = binding.photo.width
            val viewHeight = binding.photo.height
            val widthDiff = viewWidth - rectF.width()
            val heightDiff = viewHeight - rectF.height()

            // Subtracting half the size difference offsets the overlay so that, with a centre
            // pivot, its scaled edge lands on rectF. For example, view width 1000 with rect left
            // -200 and width 1600 gives widthDiff -600 and translationX -200 + 300 = 100.
            binding.graffiti.translationX = rectF.left - widthDiff / 2
            binding.graffiti.translationY = rectF.top - heightDiff / 2
        }
    }

    /**
     * This override never calls super, so children receive events only through the explicit
     * dispatchTouchEvent calls below.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {

                // 1. 新的触摸序列开始，先标记为待判定状态
                isTapPending = true
                isDrawing = false
                isZooming = false
                downX = ev.x
                downY = ev.y

                // The overlay sees the DOWN only when it starts on the image, while the photo view
                // gets every DOWN.
                if (isEventInImageArea(ev)) {
                    isInDrawArea = true
                    binding.graffiti.dispatchTouchEvent(ev)
                } else {
                    isInDrawArea = false
                }
                binding.photo.dispatchTouchEvent(ev)


                // 双击缩放
                val currentTime = ev.eventTime
                // A double tap is a DOWN within the timeout after a tap's UP, close to where that
                // tap ended.
                val dx = ev.x - lastTapX
                val dy = ev.y - lastTapY
                // Distances are compared squared, so no square root is needed.
                if (currentTime - lastTapTime < ViewConfiguration.getDoubleTapTimeout()
                    && dx * dx + dy * dy < doubleTapSlop * doubleTapSlop) {
                    binding.photo.handleDoubleTap(ev)
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // 2. 动作：检测到第二根手指，立即切换到缩放状态
                Logger2.debug(TAG, "pointer down  ${ev.pointerCount}")

                // Zoom starts only while the tap is still pending. A second finger during drawing
                // cancels the stroke, and later moves then reach neither child.
                if (isInDrawArea && (isDrawing || isTapPending)) {
                    val cancel = MotionEvent.obtain(ev)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    binding.graffiti.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                if (isTapPending) {
                    // 第二根手指落下，点击判定失败
                    isTapPending = false
                    isZooming = true
                }
                // 如果正在绘制，则停止绘制
                isDrawing = false
                if (isZooming) {
                    binding.photo.dispatchTouchEvent(ev)
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                if (isZooming) {
                    binding.photo.dispatchTouchEvent(ev)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 4. 收尾：结束待判定状态，并把抬起事件交给当前的处理者
                Logger2.debug(TAG, "up ${ev.pointerCount}")
                // A gesture still pending at UP never passed the slop and never had a second
                // finger, so it is remembered as a tap; a CANCEL never counts.
                if (isTapPending && ev.actionMasked == MotionEvent.ACTION_UP) {
                    lastTapTime = ev.eventTime
                    lastTapX = ev.x
                    lastTapY = ev.y
                }
                isTapPending = false

                // The UP or CANCEL goes to whichever child owns the gesture; after a tap, neither
                // child receives it.
                if (isDrawing) {
                    binding.graffiti.dispatchTouchEvent(ev)
                } else if (isZooming) {
                    binding.photo.dispatchTouchEvent(ev)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // 3. 动作：在移动过程中，根据手指数量和初始状态转发事件
                Logger2.debug(TAG, "move ${ev.pointerCount}")
                // Slop is measured per axis from the DOWN point: with an 8px slop, a 9px move in x
                // alone starts drawing. Moves still within the slop reach neither child.
                if (isTapPending && ev.pointerCount == 1) {
                    // 只有单指才可能构成点击和绘制
                    if (Math.abs(ev.x - downX) > touchSlop || Math.abs(ev.y - downY) > touchSlop) {
                        // 移动超过阈值，判定为绘制
                        isTapPending = false
                        isDrawing = true
                    }
                }

                if (isDrawing) {
                    // 只有当初始单击在绘制区域内时，才允许绘制
                    if (isInDrawArea) {
                        binding.graffiti.dispatchTouchEvent(ev)
                    }
                    // 即使不在绘制区域，也消费事件，防止被PhotoView拦截
                    return true
                }

                if (isZooming) {
                    // 缩放状态下交给PhotoView处理
                    binding.photo.dispatchTouchEvent(ev)
                    return true
                }
            }
        }
        // 5. 消费：我们已经手动处理了所有事件的分发，所以返回true
        return true
    }

    fun setStateChangeListener(listener : StateChangeListener){
        binding.graffiti.stateChangeListener = listener
    }

    fun clearGraffiti() {

        binding.graffiti.clear()
    }

    fun getModifyReferenceBitmap(): Bitmap?{
        return binding.graffiti.getModifyReferenceBitmap()
    }
    /**
     * Uses the drawable's intrinsic size without reducing it, so 1200×900 gives "1200:900"; with
     * no drawable it logs an error and returns "1:1".
     */
    fun getPhotoViewRatio() : String{
        return binding.photo.drawable?.let { "${it.intrinsicWidth}:${it.intrinsicHeight}" }?: kotlin.run {
            Logger2.error(TAG, "error get photoDrawable is null")
            return "1:1"
        }
    }

    /**
     * Maps the touch back through the inverse of the photo's display matrix, undoing zoom and pan,
     * then tests it against a photoWidth × photoHeight box centred in the overlay, edges included.
     * For example, an overlay of 1080×1920 and a photo of 1080×810 give x 0..1080 and y 555..1365.
     * If the matrix cannot be inverted, inverse stays the identity and the raw point is tested.
     */
    fun isEventInImageArea(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val coords = FloatArray(2)
        coords[0] = x
        coords[1] = y

        val matrix = Matrix()
        val inverse = Matrix()
        binding.photo.getDisplayMatrix(matrix)
        matrix.invert(inverse)
        inverse.mapPoints(coords)
        val touchX = coords[0]
        val touchY = coords[1]

        // This uses integer division; while both sizes are still 0, the box shrinks to the
        // overlay's centre point.
        val y2 = (binding.graffiti.height - photoHeight)/2
        val x2 = (binding.graffiti.width - photoWidth)/2
        val x3 = x2 + photoWidth

        var y3 = y2 + photoHeight

        return touchX >= x2 && touchX <= x3 && touchY >=y2 && touchY <= y3
    }

    /**
     * The listener sets the drawable and measures it itself, then returns true, which tells Glide
     * not to call the photo view target's onResourceReady. On failure it returns false, so the
     * target handles the error as usual.
     */
    fun loadImage(path : String?){
        // Load the image using Glide
        Glide.with(this)
            .load(path)
            .listener(object : RequestListener<Drawable>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    if(resource != null){
                        binding.photo.setImageDrawable(resource)
                        // Measured right after the drawable is set; the overlay gets the float
                        // sizes, while the hit test keeps truncated ints.
                        var (width,height) = ImageUtils.getDisplaySize(binding.photo)

                        photoWidth = width.toInt()
                        photoHeight = height.toInt()


                        binding.graffiti.graffitiRealWidth = width
                        binding.graffiti.graffitiRealHeight = height
                        return true
                    }
                    return false
                }

            })
            .into(binding.photo)
    }

    fun setBrushSize(size : Int) {
        binding.graffiti.setStrokeSize(size)
    }

    fun resetGraffiti() {
        binding.graffiti.hideCursor()
    }

    fun setEraserMode(isEraseMode: Boolean) {
        binding.graffiti.setEraserMode(isEraseMode)
    }
}
