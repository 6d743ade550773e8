/*
 * A full-screen camera screen that takes one photo and hands its URI back to the caller. onCreate
 * builds a CameraViewModel, wires the close, capture and touch listeners, and starts collecting
 * the view model's camera-state and capture-result flows. It then either asks for camera
 * permission or loads the cameras. A READY state starts the preview on binding.previewView, and a
 * finished capture with a saved URI returns RESULT_OK. Taps become focus metering points shown by
 * a spring-animated ring, pinches feed zoom, and a rotation tracker that runs between onStart and
 * onStop pushes the target rotation.
 */
package com.torrator.qingyan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.camera.CameraViewModel
import app.camera.ImageCaptureViewModelFactory
import app.camera2.CameraRotationTracker
import app.camera3.CameraState
import app.camera3.CaptureResult
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.runWhenAttached
import app.util.throttleClick
import binding.ActivityCameraRetakeBinding
import camera.overlay.RingDrawable
import com.torrator.qingyan.camera.R
import logging.Logger2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.repository.CameraRepository
import androidx.core.view.GestureDetectorCompat

class CameraRetakeActivity : BaseAppCompatActivity() {

    companion object {
        /**
         * The intent carries no extras; the photo URI comes back only through setResult, so the
         * caller has to start this activity for a result to receive it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CameraRetakeActivity::class.java)
        }
    }

    private lateinit var binding: ActivityCameraRetakeBinding

    private lateinit var cameraViewModel: CameraViewModel

    /**
     * A new tracker is created in every onStart and stopped in onStop, so it runs only while the
     * activity is visible; it is null before the first onStart.
     */
    private var orientationListener: CameraRotationTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraRetakeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initWindow()
        val factory = ImageCaptureViewModelFactory(
            application, CameraRepository.getInstance(applicationContext)
        )
        // The provider is scoped to this activity, so the same view model survives configuration
        // changes and the factory is used only when none exists yet.
        cameraViewModel = ViewModelProvider(
            this,
            factory
        )[CameraViewModel::class.java]
        // The listeners and both flow collectors are set up before the camera loading that either
        // branch below eventually triggers.
        initListener()
        collectPreviewState()
        collectCaptureResults()
        // Without permission, loading waits for onRequestPermissionsResult.
        if (!hasCameraPermission()) {
            requestCameraPermission()
        } else {
            cameraViewModel.loadAvailableCameras()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 201 is the request code used in requestCameraPermission; results for other codes are
        // ignored here.
        if (requestCode == 201) {
            // An empty grantResults array yields null, which falls into the denial branch and
            // closes the screen.
            val result = grantResults.firstOrNull()
            if (result == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                cameraViewModel.loadAvailableCameras()
            } else {
                ToastUtils.showToastAsync("请先授予相机权限，再进入此页面")
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each rotation reported by the tracker is forwarded to setTargetRotation.
        orientationListener = CameraRotationTracker(this) { rotation ->
            cameraViewModel.setTargetRotation(rotation)
        }
        orientationListener?.start()
    }

    override fun onStop() {
        orientationListener?.stop()
        super.onStop()
    }

    private fun initWindow() {
        WindowUtils.setNavigationBarColor(this, this.getColor(R.color.black))
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = this.getColor(R.color.black)
    }

    private fun initListener() {
        binding.ivClose.throttleClick {
            finish()
        }
        binding.ivCapture.throttleClick {
            cameraViewModel.capturePhoto()
        }
        val tapGestureDetector =
            GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true from onDown makes the detector keep receiving the gesture, which
                // onSingleTapUp needs in order to fire.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                override fun onSingleTapUp(
                    e: MotionEvent
                ): Boolean {
                    // The event coordinates are relative to previewView, since that view owns this
                    // touch listener, and its metering point factory maps them to a camera
                    // metering point.
                    val factory = binding.previewView.meteringPointFactory
                    val meteringPoint = factory.createPoint(e.x, e.y)
                    // The focus call runs in lifecycleScope, while the ring animation below starts
                    // at once without waiting for it.
                    lifecycleScope.launch {
                        cameraViewModel.focusOnPoint(meteringPoint)
                    }
                    animateFocusIndicator(binding.focusPoint, e.x, e.y)
                    return true
                }
            })
        val scaleDetector = ScaleGestureDetector(this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // If the view tree has no lifecycle owner, the safe calls skip zooming for
                    // this event; scaleFactor is the ratio against the previous scale event, for
                    // example 1.05, not a running total.
                    binding.root.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        cameraViewModel.setZoom(detector.scaleFactor)
                    }
                    return true
                }
            })
        binding.previewView.setOnTouchListener { view, motionEvent ->
            handleTouch(scaleDetector, tapGestureDetector, view, motionEvent)
        }
    }

    private fun collectPreviewState() {
        lifecycleScope.launch {
            // collectLatest cancels the handling of a state that is still running when a newer
            // state arrives.
            cameraViewModel.cameraStateFlow.collectLatest { uiState ->
                when (uiState.cameraState) {
                    CameraState.READY -> {
                        binding.previewView.runWhenAttached {
                            cameraViewModel.startPreview(this@CameraRetakeActivity, binding.previewView)
                        }
                    }

                    CameraState.PREVIEW_STOPPED -> {
                        Logger2.d("CameraRetakeActivity", "preview stopped")
                    }

                    CameraState.PREVIEW_ACTIVE -> {
                        Logger2.d("CameraRetakeActivity", "preview active")
                    }

                    // NOT_READY leads back to loading the cameras.
                    CameraState.NOT_READY -> {
                        cameraViewModel.loadAvailableCameras()
                    }
                }
            }
        }
    }

    private fun collectCaptureResults() {
        lifecycleScope.launch {
            cameraViewModel.captureStateFlow.collectLatest { captureResult ->
                when (captureResult) {
                    is CaptureResult.CaptureFinished -> {
                        val resultUri = captureResult.outputResults.savedUri
                        // A finished capture without a saved URI only shows a toast and leaves the
                        // screen open for another try.
                        if (resultUri != null) {
                            setResult(RESULT_OK, Intent().setData(resultUri))
                            finish()
                        } else {
                            ToastUtils.showToastAsync("拍照失败，请重试")
                        }
                    }

                    is CaptureResult.CaptureFailed -> {
                        Logger2.e(
                            "CameraRetakeActivity",
                            "capture failed",
                            captureResult.exception
                        )
                        ToastUtils.showToastAsync("拍照失败，请重试")
                        // After a failed capture the preview is started again so the user can
                        // retry.
                        binding.previewView.runWhenAttached {
                            cameraViewModel.startPreview(
                                this@CameraRetakeActivity,
                                binding.previewView
                            )
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    private fun hasCameraPermission(): Boolean {
        // The check runs on every call, so a permission revoked later is picked up the next time
        // the screen is created.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CAMERA), 201
        )
    }

    private fun animateFocusIndicator(
        focusPoint: View,
        x: Float,
        y: Float
    ) {
        // Each tap gets a new ring; 3dp is converted to pixels, so at density 2.75 the stroke is
        // 8.25px.
        val ring = RingDrawable()
        ring.updateStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3f,
                resources.displayMetrics
            )
        )

        // Alpha springs from 0 to 1 with high stiffness and a damping ratio of 0.35, so it
        // overshoots and settles quickly; the end listener then fades it out with a slow,
        // critically damped spring.
        val spring1 = SpringAnimation(focusPoint, DynamicAnimation.ALPHA, 1f).also {
            it.spring.stiffness = 800f
            it.spring.dampingRatio = 0.35f
            // fade the indicator out again once it has appeared
            it.addEndListener { _, _, _, _ ->
                SpringAnimation(focusPoint, DynamicAnimation.ALPHA, 0f).also {
                    it.spring.stiffness = 100f
                    it.spring.dampingRatio = 1f
                    it.start()
                }
            }
        }

        // The X and Y scale springs share the fast, bouncy settings, so the ring shrinks from 1.5
        // to 1 while it fades in.
        val spring2 = SpringAnimation(focusPoint, DynamicAnimation.SCALE_X, 1f).also {
            it.spring.stiffness = 800f
            it.spring.dampingRatio = 0.35f
        }

        val spring3 = SpringAnimation(focusPoint, DynamicAnimation.SCALE_Y, 1f).also {
            it.spring.stiffness = 800f
            it.spring.dampingRatio = 0.35f
        }

        focusPoint.background = ring
        focusPoint.visibility = View.VISIBLE
        // 处于view左上角原点，所以要减去一半偏移
        focusPoint.translationX = x - focusPoint.width / 2f
        // Example: with a height of 60px, a tap at y=300 gives translationY 270, which centres the
        // ring on the tap.
        focusPoint.translationY = y - focusPoint.height / 2f
        // Alpha and scale are reset before the springs start, so every tap replays the animation
        // from the same values.
        focusPoint.alpha = 0f

        focusPoint.scaleX = 1.5f
        focusPoint.scaleY = 1.5f
        spring1.start()
        spring2.start()
        spring3.start()
    }

    // taps are only handled while no scale gesture is in progress
    private fun handleTouch(
        scaleDetector: ScaleGestureDetector,
        tapGestureDetector: GestureDetectorCompat,
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        // The scale detector sees every event, so it can notice a second finger going down.
        val scaled = scaleDetector.onTouchEvent(motionEvent)
        // While a pinch is in progress the tap detector gets no events, so a pinch is not also
        // read as a focus tap.
        if (!scaleDetector.isInProgress) {
            return tapGestureDetector.onTouchEvent(motionEvent)
        }
        return scaled
    }
}
