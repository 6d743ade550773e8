/*
 * Turns touches on a camera preview screen into CameraAction values on a shared flow, and animates
 * the overlay controls in response. Button clicks, single taps, double taps and pinches each
 * launch an emit in the lifecycle scope found on the root view. If no lifecycle owner is found,
 * the emit is skipped. The public methods push state into the views: flip-button enablement, album
 * thumbnail, captured-image preview, flash icon and screen orientation. rotateTipsTo and
 * rotateFlipButton share the tips rotation: the flip button turns relative to it and snaps back to
 * it.
 */
package camera.overlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import app.camera2.CameraPreviewScreenViewState
import app.camera2.CaptureScreenViewState
import app.home.DeviceUtils
import app.util.hide
import app.util.show
import app.util.throttleClick
import androidx.core.view.GestureDetectorCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import binding.ActivityCameraPreviewBinding
import app.camera3.BitmapEvent
import app.camera3.CameraAction
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torrator.qingyan.camera.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * All listeners are installed in init, and setOnClickListener and setOnTouchListener replace any
 * earlier listener, so a second instance on the same binding takes over the close button and the
 * preview touches.
 */
class CameraOverlay(
    private val binding: ActivityCameraPreviewBinding,
) {

    private val context: Context = binding.root.context

    /**
     * It has no replay or buffer, so emit suspends until every current collector has taken the
     * value, and values emitted while nothing collects are lost.
     */
    private val eventFlow = MutableSharedFlow<CameraAction>()
    val events: Flow<CameraAction> = eventFlow

    /**
     * This holds the latest tips animation so rotateTipsTo can refuse to start another while it is
     * still running.
     */
    private var rotationAnimator: ValueAnimator? = null

    init {

        // capture
        binding.ivCapture.throttleClick {
            // The owner is looked up on each click, so a missing owner only drops that one emit.
            val scope = binding.root.findViewTreeLifecycleOwner()?.lifecycleScope
            scope?.launch {
                eventFlow.emit(CameraAction.Lock)
            }
        }

        // flip
        binding.ivFlip.throttleClick {
            rotateFlipButton()
        }

        // close
        binding.ivClose.setOnClickListener {
            val scope = binding.root.findViewTreeLifecycleOwner()?.lifecycleScope
            scope?.launch {
                eventFlow.emit(CameraAction.Idle)
            }
        }

        // album
        binding.albumContainer.throttleClick {
            val scope = binding.root.findViewTreeLifecycleOwner()?.lifecycleScope
            scope?.launch {
                eventFlow.emit(CameraAction.Reset)
            }
        }

        binding.ivFlashLight.throttleClick {
            val scope = binding.root.findViewTreeLifecycleOwner()?.lifecycleScope
            scope?.launch {
                eventFlow.emit(CameraAction.Release)
            }
        }

        // 创建双击和点击监听器
        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on ACTION_DOWN makes the touch listener claim the stream; otherwise
            // the view gets no later events, and taps and double taps are never detected.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                rotateFlipButton()

                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // The factory maps view pixel coordinates to a camera metering point, so the focus
                // request matches the spot the ring is drawn at.
                val factory = binding.previewView.meteringPointFactory
                val meteringPoint = factory.createPoint(e.x, e.y)
                val scope = binding.root.findViewTreeLifecycleOwner()?.lifecycleScope
                scope?.launch {
                    eventFlow.emit(CameraAction.Focus(meteringPoint))
                }
                // The ring is shown at once and does not wait for the emit to finish.
                playFocusAnimation(binding.focusPoint, e.x, e.y)
                return true
            }
        }
        val gestureDetector = GestureDetectorCompat(context, gestureListener)
        // 创建手势检测器
        val scaleGestureDetector =
            ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val scope = binding.root.findViewTreeLifecycleOwner()?.lifecycleScope
                    scope?.launch {
                        eventFlow.emit(CameraAction.Scale(detector.scaleFactor))
                    }
                    return true
                }
            })
        // taps are only handled while no pinch is in progress
        binding.previewView.setOnTouchListener { _, event ->
            val scaleHandled = scaleGestureDetector.onTouchEvent(event)
            // The scale detector always sees the event first so a pinch can start. While a pinch
            // runs, the tap detector gets nothing, so lifting the fingers after a pinch does not
            // count as a focus tap.
            if (!scaleGestureDetector.isInProgress) {
                gestureDetector.onTouchEvent(event)
            } else {
                scaleHandled
            }
        }
    }

    /**
     * The ring starts invisible at 1.5x scale. Stiff, underdamped springs (800, 0.35) bounce it to
     * full alpha and 1x scale. When the alpha spring ends, a softer critically damped spring fades
     * it back to 0, leaving the view VISIBLE but transparent.
     */
    fun playFocusAnimation(view: View, x: Float, y: Float) {
        val focusShape = RingDrawable()
        // 3 dp is converted to pixels for the current screen density.
        focusShape.updateStrokeWidth(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            3f,
            context.resources.displayMetrics
        ))

        val alphaAnimation = SpringAnimation(view, DynamicAnimation.ALPHA, 1.0f).apply {
            spring.stiffness = 800f
            spring.dampingRatio = 0.35f
            // fade the ring out again once it has appeared
            addEndListener { _, _, _, _ ->
                val fadeOutAnimation = SpringAnimation(view, DynamicAnimation.ALPHA, 0.0f).apply {
                    spring.stiffness = 100f
                    spring.dampingRatio = 1f
                }
                fadeOutAnimation.start()
            }
        }

        val scaleAnimationX = SpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f).apply {
            spring.stiffness = 800f
            spring.dampingRatio = 0.35f
        }

        val scaleAnimationY = SpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f).apply {
            spring.stiffness = 800f
            spring.dampingRatio = 0.35f
        }

        // 启动动画
        view.background = focusShape
        view.visibility = View.VISIBLE
        // Offsets by half the size so the ring is centred on the tap. For example, an 80 px wide
        // view and a tap at x = 300 give a translationX of 260.
        view.translationX = x - view.width / 2f
        view.translationY = y - view.height / 2f
        view.alpha = 0f
        view.scaleX = 1.5f
        view.scaleY = 1.5f
        alphaAnimation.start()
        scaleAnimationX.start()
        scaleAnimationY.start()
    }

    fun updateFlipEnabled(state: CameraPreviewScreenViewState) {
        binding.ivFlip.isEnabled = state.switchLensButtonViewState.isEnabled
    }

    fun bindFlipState(state: CaptureScreenViewState) {
        updateFlipEnabled(state.cameraPreviewScreenViewState)
    }

    /**
     * Every call also resets the container's background tint before the image loads.
     */
    fun showAlbumThumbnail(uri: Uri?) {
        binding.albumContainer.setCardBackgroundColor(context.getColor(R.color.white_with_alpha_16))
        Glide.with(context)
            .load(uri)
            .into(binding.ivAlbum)
    }

    /**
     * orientation is a count of quarter turns: 1 rotates 90 degrees and 3 rotates 270.
     * dontTransform clears the default transformations, so only the rotation is applied.
     */
    fun showPostImage(uri: Uri?, orientation: Int) {
        if (uri == null) {
            return
        }
        binding.ivPostView.show()
        Glide.with(context)
            .load(uri)
            .apply(
                RequestOptions()
                    .dontTransform()
                    .transform(RotateTransformation(orientation.toFloat() * 90f))
            )
            .into(binding.ivPostView)
    }

    fun hidePostView() {
        binding.ivPostView.hide()
    }

    fun rotateTipsTo(degree: Float) {
        if (DeviceUtils.isPad(context)) return

        // A request that arrives mid-animation is ignored, not queued.
        if (rotationAnimator?.isRunning == true) return

        val from = binding.tvTips.rotation

        // The delta is folded into -180..180 to take the short way round. For example, from 270 to
        // 0 gives -270, then +90, so the target is 360. Rotation values can therefore build up
        // past 360.
        var shortestRotation = degree - from
        if (shortestRotation > 180f) {
            shortestRotation -= 360f
        } else if (shortestRotation < -180f) {
            shortestRotation += 360f
        }

        val finalTargetRotation = from + shortestRotation

        val fromWidth = binding.tvTips.width
        val fromHeight = binding.tvTips.height
        val metrics = Resources.getSystem().displayMetrics
        // By default the sizes are for sideways orientations: 230 dp tall and the preview's height
        // minus 40 dp wide. Only exactly 0 or 180 switches to 150 dp tall and the preview's width
        // minus 40 dp. Any other value, including 360 or -180, keeps the sideways sizes.
        var toHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230f, metrics).toInt()
        var toWidth =
            binding.previewView.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, metrics).toInt()
        if (degree == 0f || degree == 180f) {
            toHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, metrics).toInt()
            toWidth =
                binding.previewView.width - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, metrics).toInt()
        }

        // One fraction drives all three rotations and the tips size, so they move in step over 300
        // ms.
        val newAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            addUpdateListener { animation ->
                val fraction = animation.animatedFraction
                val rotation = from + (finalTargetRotation - from) * fraction

                binding.tvTips.rotation = rotation
                binding.albumContainer.rotation = rotation
                binding.ivFlip.rotation = rotation

                val currentWidth = (fromWidth + (toWidth - fromWidth) * fraction).toInt()
                val currentHeight = (fromHeight + (toHeight - fromHeight) * fraction).toInt()

                val params = binding.tvTips.layoutParams
                params.width = currentWidth
                params.height = currentHeight
                // Assigning layoutParams back requests a new layout, so each frame's size takes
                // effect.
                binding.tvTips.layoutParams = params
            }
        }

        newAnimator.start()
        rotationAnimator = newAnimator
    }

    /**
     * A single tap on the button and a double tap on the preview both end here. Each call emits
     * Unlock and spins the flip button half a turn from the tips rotation.
     */
    fun rotateFlipButton() {
        val scope = binding.root.findViewTreeLifecycleOwner()?.lifecycleScope
        scope?.launch {
            eventFlow.emit(CameraAction.Unlock)
        }
        binding.ivFlip.animate()
            .rotation(binding.tvTips.rotation + 180f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                // Resetting to the tips rotation lets the next call spin through 180 again. Left
                // half turned, a repeated animate to the same target would not move.
                override fun onAnimationEnd(animation: Animator) {
                    binding.ivFlip.rotation = binding.tvTips.rotation
                }
            })
            .start()
    }

    /**
     * Only these four states change the button. Any other BitmapEvent leaves its visibility and
     * icon as they are.
     */
    fun updateFlashIcon(state: BitmapEvent) {

        if (state == BitmapEvent.FlashOff) {
            binding.ivFlashLight.show()
            binding.ivFlashLight.setImageResource(R.drawable.icon_flash_close)

        } else if (state == BitmapEvent.FlashOn) {
            binding.ivFlashLight.show()
            binding.ivFlashLight.setImageResource(R.drawable.icon_flash_open)

        } else if (state == BitmapEvent.FlashAuto) {
            binding.ivFlashLight.show()
            binding.ivFlashLight.setImageResource(R.drawable.icon_flash_auto)
        } else if (state == BitmapEvent.FlashUnavailable) {
            binding.ivFlashLight.hide()
        }
    }

    companion object
}
