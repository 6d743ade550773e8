/*
 * Shows a picture the user has just captured and lets them adjust regions on it before confirming.
 * onCreate takes a HandleInputPageData from saved state or the fragment arguments, copies its
 * fields into local flags and sends one tracking event chosen by camera mode. onViewCreated then
 * loads the image with Glide, showing the local image uri as a thumbnail for the remote url. Once
 * the bitmap is shown, the rectangle view is set up after layout with the display size and any
 * region list from the input data. saveSelectedRegions writes the rectangle view's selection back
 * into that same input object and returns it to the caller.
 */
package com.torrator.qingyan.container

import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import fp.CameraTracker
import binding.HandleCaptureImageBinding2
import app.camera3.CameraMode
import app.camera3.parseCameraMode
import app.camera.CaptureViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torrator.qingyan.bean.HandleCaptureInputPageData
import com.torrator.qingyan.bean.HandleInputPageData
import logging.Logger2
import app.util.ImageUtils
import app.util.setVisible
class HandleCaptureImageFragment : Fragment() {

    private lateinit var binding: HandleCaptureImageBinding2
    private lateinit var viewModel: CaptureViewModel


    private var mustGetQuestion = false

    private var inputPageData: HandleInputPageData? = null

    private var inputData: HandleCaptureInputPageData? = null

    private var eduSource: String = ""
    private var cameraMode: CameraMode = CameraMode.CommonMode
    private var needOcrText = false
    private var multiSecondPart = false
    /**
     * Set to true by loadInputData and read by the doNotShowNumber rule in loadImage.
     */
    private var initialized = false

    private var agentId = ""

    /// 用户确认拍摄，拿到图片了
    private var imageUri: Uri? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posting defers the reload until pending work in the view's queue has run, so layout for
        // the new configuration can finish before loadImage measures the display size again.
        binding.ivPic.post {
            loadImage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is checked first, then the arguments set by newInstance; with neither,
        // inputPageData stays null and loadInputData falls back to empty strings and false.
        inputPageData = savedInstanceState?.getParcelable(KEY_INPUY_PAGE_DATA)
            ?: arguments?.getParcelable(KEY_INPUY_PAGE_DATA)
        loadInputData()

    }


    /**
     * Overwrites every local field from inputPageData, turning nulls into empty strings or false,
     * and sends exactly one tracking event.
     */
    fun loadInputData() {
        agentId = inputPageData?.agentId ?: ""
        imageUri = inputPageData?.imageUri
        mustGetQuestion = inputPageData?.mustGetQuestion ?: false
        multiSecondPart = inputPageData?.isMultiSecondPart ?: false
        needOcrText = inputPageData?.needOcrText ?: false
        initialized = true
        inputData = inputPageData?.inputData

        cameraMode = (inputPageData?.cameraMode ?: "").parseCameraMode()
        eduSource = inputPageData?.eduSource ?: ""
        // Multi-part capture reports which part's adjust screen is showing, e.g. multiSecondPart
        // true gives the second-part event; any other mode sends the total-confirm event with the
        // mode.
        if (cameraMode == CameraMode.CaptureMultiPartMode) {
            if (multiSecondPart) {
                CameraTracker.onSecondPartAdjustShow()
            } else {
                CameraTracker.onFirstPartAdjustShow()
            }
        } else {
            CameraTracker.onTotalConfirmShow(cameraMode)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is only set from here on, and both onConfigurationChanged and loadImage use it.
        binding = HandleCaptureImageBinding2.inflate(layoutInflater)
        // The provider is given this fragment, so the view model is scoped to it rather than to
        // the activity.
        viewModel = ViewModelProvider(this)[CaptureViewModel::class.java]
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setupRegionSelector()
        loadImage()
    }

    private fun initView() {


    }

    private fun setupRegionSelector() {

    }

    private fun setRegionBounds(d: androidx.core.util.Pair<Float, Float>) {
    }

    /**
     * Hides the tip image while the rectangle view reports true and shows it otherwise; loadImage
     * installs this as the touch listener.
     */
    private fun whenTouchStateChanged(visible: Boolean) {
        binding.ivTips.setVisible(!visible)
    }


    /**
     * Loads the full bitmap from img_url with the local imageUri as a thumbnail shown first;
     * SIZE_ORIGINAL keeps the source pixel size, so resource.width and height are not scaled down
     * to the view.
     */
    private fun loadImage() {
        Glide.with(this)
            .asBitmap()
            .load(inputPageData?.img_url)
            .thumbnail(
                Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .placeholder(android.R.color.transparent)
            )
            .override(Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger2.e("HandleCaptureImageActivity", "load image failed", e)
                    // Returning false lets Glide go on with its default failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource != null) {
                        binding.ivPic.setImageBitmap(resource)
                        val progressBar = binding.ivPic
                        // Posted so the view has laid out the new bitmap before getDisplaySize
                        // measures it.
                        progressBar.post {
                            // 图片在控件中的显示尺寸
                            val d = ImageUtils.getDisplaySize(binding.ivPic)
                            binding.rectangleView.cameraMode = cameraMode
                            // Numbers are hidden when OCR text is needed, when the mode is not
                            // multi-part, or when initialized is true, which loadInputData sets in
                            // onCreate.
                            binding.rectangleView.doNotShowNumber = needOcrText || !cameraMode.isMultiPart() || initialized
                            binding.rectangleView.touchChangeListener = ::whenTouchStateChanged
                            if (null != inputData) {
                                val regionList = inputData?.regionList
                                if (null != regionList) {
                                    // Passes both the on-screen size, truncated to Int (e.g. 812.6
                                    // becomes 812), and the bitmap's own width and height, so the
                                    // view has both scales for the region list.
                                    binding.rectangleView.setPictureData(
                                        d.first.toInt(),
                                        d.second.toInt(),
                                        0,
                                        resource.width,
                                        resource.height,
                                        regionList,
                                    )
                                }
                            }
                            setRegionBounds(d!!)
                        }
                        // True tells Glide the listener handled the resource, so Glide does not
                        // set it on the target again; ivPic already got it above.
                        return true
                    }
                    return false
                }

            })
            .into(binding.ivPic)
    }

    /**
     * Replaces the region list of the original input object in place with the rectangle view's
     * current selection and returns that object. If inputPageData or its inputData is null,
     * nothing is written. It reads binding, so it can only be called once the view exists.
     */
    fun saveSelectedRegions(): HandleInputPageData? {
        val selectedRegionFsOriginal = binding.rectangleView.selectedRegionFsOriginal
        inputPageData?.inputData?.regionList = selectedRegionFsOriginal.toMutableList()
        return inputPageData
    }

    companion object {
        private const val KEY_INPUY_PAGE_DATA = "key_input_page_data"

        /**
         * Puts the data in arguments under the key onCreate reads; the framework restores
         * arguments when it recreates the fragment.
         */
        fun newInstance(data: HandleInputPageData): HandleCaptureImageFragment {
            val args = bundleOf(
                KEY_INPUY_PAGE_DATA to data
            )
            val fragment = HandleCaptureImageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
