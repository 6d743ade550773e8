/*
 * Lets the user pick a rectangle on an image passed by URI, crops the bitmap to that rectangle,
 * saves the crop and returns it to the caller. onCreate reads the extras, starts the Glide load,
 * wires the buttons and then subscribes to the view model's text-recognition state. For the "text"
 * scan type, the saved crop goes to recognition and the recognized text becomes the result. For
 * any other type, the saved file URI is returned directly. The four position fields carry an
 * optional starting selection from the intent.
 */
package com.torrator.qingyan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.camera.RectCropImageViewModel
import app.camera.RectCropImageViewModelFactory
import app.dialog.LoadingDialogManager
import app.home.ScreenUtils
import logging.Logger2
import app.util.Analytics
import app.util.saveBitmapToExternalFilesDir
import app.util.ImageUtils
import app.util.ToastUtils
import app.util.throttleClick
import binding.RectCropImageBinding
import app.camera3.ImageToTextResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RectCropImageActivity : BaseAppCompatActivity() {
    companion object {
        private const val TAG = "RectCropImageActivity"
    }

    /**
     * These are fractional edges of the initial selection, each in 0..1 of the displayed image; -1
     * means the value was not supplied and disables the preset rectangle.
     */
    private var topPosition: Float = -1f
    private var leftPosition: Float = -1f
    private var bottomPosition: Float = -1f
    private var rightPosition: Float = -1f

    private lateinit var binding: RectCropImageBinding
    private lateinit var cropImageViewModel: RectCropImageViewModel
    private var eduSource = ""

    private var scanResultType = ""

    private var monitorSource = "" // 题目来源的埋点参数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RectCropImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupWindowInsets()

        readIntentExtras(intent)
        initListener()
        cropImageViewModel = ViewModelProvider(
            this,
            RectCropImageViewModelFactory(application)
        )[RectCropImageViewModel::class.java]
        observeCropState()
    }

    private fun readIntentExtras(intent: Intent) {
        val imageUri = intent.getParcelableExtra<Uri>("image_uri")
        loadImage(imageUri)
        topPosition = intent.getFloatExtra("top_position", -1f)
        leftPosition = intent.getFloatExtra("left_position", -1f)
        rightPosition = intent.getFloatExtra("right_position", -1f)
        bottomPosition = intent.getFloatExtra("bottom_position", -1f)
        // Missing string extras become empty strings, so later comparisons and the analytics check
        // need no null handling.
        eduSource = intent.getStringExtra("edu_source").orEmpty()
        scanResultType = intent.getStringExtra("scanResultType").orEmpty()
        monitorSource = intent.getStringExtra("monitor_source").orEmpty()
    }

    private fun loadImage(imageUri: Uri?) {
        // Returning false lets Glide apply its normal failure handling to the target after
        // logging.
        Glide.with(this).load(imageUri).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                Logger2.e(TAG, "load image failed", e)
                return false
            }

            // Returns true so Glide does not set the drawable itself. The drawable is set here
            // first so that the display size measured from ivPic reflects this image before the
            // selection overlay is laid out.
            override fun onResourceReady(
                resource: Drawable, model: Any, target: Target<Drawable>?,
                dataSource: DataSource, isFirstResource: Boolean
            ): Boolean {
                if (resource == null) {
                    return false
                }
                binding.ivPic.setImageDrawable(resource)
                val displayImageSize = ImageUtils.getDisplaySize(binding.ivPic)
                // The preset is used only when all four fractions lie in 0..1, e.g. left 0.1, top
                // 0.2, right 0.9, bottom 0.8. A single -1 makes it null, and layoutBitmap then
                // gets no preset.
                val positionRect = if (topPosition in 0f..1f
                    && leftPosition in 0f..1f
                    && rightPosition in 0f..1f
                    && bottomPosition in 0f..1f
                ) {
                    RectF(leftPosition, topPosition, rightPosition, bottomPosition)
                } else {
                    null
                }
                binding.rectangleView.layoutBitmap(
                    displayImageSize.first.toInt(),
                    displayImageSize.second.toInt(),
                    positionRect
                )
                return true
            }
        }).into(binding.ivPic)
    }

    private fun initListener() {
        binding.tvCancel.throttleClick {
            finish()
        }
        binding.tvFinish.throttleClick {
            val pds = hashMapOf<String, String>()
            pds["ct"] = "camera_select_confirm"
            // The source parameter is attached only when supplied; otherwise the event carries
            // just "ct".
            if (!TextUtils.isEmpty(monitorSource)) {
                pds["pds"] = monitorSource
            }
            Analytics.getInstance().trackClickWithParams("home", pds)


            val currentSelectedBitmapRect = binding.rectangleView.currentSelectedBitmapRect
            // Cropping needs a real bitmap; if Glide produced another drawable type, the click
            // does nothing beyond the log.
            val originalBitmap = (binding.ivPic.drawable as? BitmapDrawable)?.bitmap
            if (originalBitmap == null) {
                Logger2.d(TAG, "originalBitmap is not bitmapDrawable ")
                return@throttleClick
            }

            // Clamps the selection so it does not run past the bitmap edge, because createBitmap
            // throws when x + width exceeds the source width. For example, bitmap width 1000, left
            // 900 and selected width 200 give width 100. Height is clamped the same way.
            val width =
                if (currentSelectedBitmapRect.left + currentSelectedBitmapRect.width() > originalBitmap.width) {
                    originalBitmap.width - currentSelectedBitmapRect.left
                } else {
                    currentSelectedBitmapRect.width()
                }
            val height =
                if (currentSelectedBitmapRect.top + currentSelectedBitmapRect.height() > originalBitmap.height) {
                    originalBitmap.height - currentSelectedBitmapRect.top
                } else {
                    currentSelectedBitmapRect.height()
                }
            //裁剪一下
            val croppedBitmap = Bitmap.createBitmap(
                originalBitmap,
                currentSelectedBitmapRect.left,
                currentSelectedBitmapRect.top,
                width,
                height
            )
            // The returned URI may be null; in the text path startCrop then does nothing, and in
            // the other path the caller gets a result with no data.
            val originalUri = saveBitmapToExternalFilesDir(
                context = this,
                bitmap = croppedBitmap
            )
            // For the "text" type the activity stays open; the result is set later in
            // observeCropState when recognition succeeds.
            if (TextUtils.equals(scanResultType, "text")) {
                startCrop(originalUri)
            } else {
                val intent = Intent().apply {
                    data = originalUri
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun startCrop(originalUri: Uri?) {
        originalUri?.let {
            cropImageViewModel.recognizeImageText(this, it, eduSource)
        }
    }

    /**
     * Lets the layout extend under the transparent status and navigation bars, then pads the root
     * by the status bar height so the top of the content is not covered.
     */
    private fun setupWindowInsets() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val statusBarHeight = ScreenUtils.getStatusBarHeight(this)
        binding.root.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Must run after cropImageViewModel is assigned, since it reads that lateinit field.
     * Collection lives in lifecycleScope, so it stops when the activity is destroyed.
     */
    private fun observeCropState() {
        lifecycleScope.launch(Dispatchers.Main) {
            cropImageViewModel.state.collect {
                when (it) {
                    is ImageToTextResult.ImageToTextIdle -> {
                        // do nothing
                    }

                    is ImageToTextResult.ImageToTextLoading -> {
                        // The dialog is shown on each Loading emission and dismissed on Success or
                        // Failed.
                        LoadingDialogManager.getInstance()
                            .show(fragmentManager, "识别中...", true)
                    }

                    is ImageToTextResult.ImageToTextSuccess -> {
                        LoadingDialogManager.getInstance().dismiss()
                        val intent = Intent().apply {
                            putExtra("value_image_to_text", it.data)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    is ImageToTextResult.ImageToTextFailed -> {
                        LoadingDialogManager.getInstance().dismiss()
                        // Failure only dismisses the dialog and shows a toast, leaving the screen
                        // open so the user can confirm again.
                        ToastUtils.showToastAsync("识别失败，请稍后再试")
                    }
                }
            }
        }
    }

}
