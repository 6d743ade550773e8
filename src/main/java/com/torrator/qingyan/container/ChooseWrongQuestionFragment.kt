package com.torrator.qingyan.container

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.camera.CaptureViewModel
import app.camera3.CameraMode
import app.camera3.HandleImageEvent
import app.camera3.parseCameraMode
import app.util.ImageUtils
import binding.ChooseWrongQuestionBinding2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torrator.qingyan.bean.HandleInputPageData
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.OneQuestionOutputData
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * One page of the wrong-question chooser: the captured picture with its question boxes to pick
 * from. When the host asks, it uploads the picked boxes and reports the page's output.
 */
class ChooseWrongQuestionFragment : Fragment() {

    /**
     * Implemented by the host activity.
     */
    interface ChooseWrongQuestionListener {
        fun onPrepareCapture()
        fun onTouchStateChanged()
        fun onCaptureResult(outputData: OnceCaptureOutputData)
        fun onCaptureFailed()
    }

    private lateinit var binding: ChooseWrongQuestionBinding2
    private lateinit var viewModel: CaptureViewModel
    private var inputPageData: HandleInputPageData? = null
    private var cameraMode: CameraMode = CameraMode.CommonMode

    private val listener: ChooseWrongQuestionListener?
        get() = activity as? ChooseWrongQuestionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inputPageData = savedInstanceState?.getParcelable(KEY_INPUT_PAGE_DATA)
            ?: arguments?.getParcelable(KEY_INPUT_PAGE_DATA)
        cameraMode = (inputPageData?.cameraMode ?: "").parseCameraMode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChooseWrongQuestionBinding2.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[CaptureViewModel::class.java]
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rectangleView.setCameraMode(cameraMode)
        binding.rectangleView.setDoNotShowNumber(true)
        binding.rectangleView.setTouchChangeListener { listener?.onTouchStateChanged() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.splitEvents.collect { event ->
                when (event) {
                    is HandleImageEvent.Success -> listener?.onCaptureResult(buildOutput(event.imageUrlList))
                    HandleImageEvent.Failed -> listener?.onCaptureFailed()
                    else -> {}
                }
            }
        }
        loadImage(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_INPUT_PAGE_DATA, inputPageData)
    }

    fun getSelectedWrongQuestionCount(): Int {
        return if (::binding.isInitialized) binding.rectangleView.getSelectedWrongQuestionSize() else 0
    }

    fun updateData(data: HandleInputPageData) {
        inputPageData = data
        cameraMode = data.cameraMode.parseCameraMode()
        if (::binding.isInitialized) {
            loadImage(false)
        }
    }

    /**
     * Uploads the picked boxes (cut from the picture) together with a snapshot of the page that
     * shows only their outlines.
     */
    fun onReadyToCapture() {
        listener?.onPrepareCapture()
        val bitmap = (binding.ivPic.drawable as? BitmapDrawable)?.bitmap
        binding.rectangleView.setInteractive(true)
        binding.rectangleView.post {
            val pageBitmap = viewModel.captureView(binding.flContent)
            binding.rectangleView.setInteractive(false)
            viewModel.runSplitUpload(
                requireContext(),
                bitmap,
                binding.rectangleView.getSelectedRegions(),
                inputPageData?.agentId ?: "",
                pageBitmap,
                0
            )
        }
    }

    /**
     * The urls come back in the order the boxes were picked, with the page snapshot last; each is
     * paired with its picked box's question id, as ChooseWrongQuestionActivity pairs them.
     */
    private fun buildOutput(urls: List<String>): OnceCaptureOutputData {
        val ids = binding.rectangleView.getSelectedIndexes().mapNotNull { inputPageData?.inputData?.ids?.getOrNull(it) }
        val questions = (0 until minOf(urls.size, ids.size)).map { OneQuestionOutputData(ids[it], urls[it]) }
        return OnceCaptureOutputData(
            pageId = inputPageData?.inputData?.pageId,
            pageUrl = urls.lastOrNull() ?: "",
            pageOriginUrl = inputPageData?.img_url,
            imgUrls = questions,
        )
    }

    private fun loadImage(firstLoad: Boolean) {
        val data = inputPageData ?: return
        Glide.with(this)
            .asBitmap()
            .load(data.img_url)
            .thumbnail(Glide.with(this).asBitmap().load(data.imageUri))
            .override(Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger2.e("ChooseWrongQuestionFragment", "load image failed", e)
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.ivPic.setImageBitmap(resource)
                    binding.ivPic.post {
                        val d = ImageUtils.getDisplaySize(binding.ivPic) ?: return@post
                        binding.rectangleView.initRegions(
                            d.first.toInt(),
                            d.second.toInt(),
                            0,
                            resource.width,
                            resource.height,
                            data.inputData.regionList,
                            firstLoad
                        )
                    }
                    return true
                }
            })
            .into(binding.ivPic)
    }

    companion object {
        private const val KEY_INPUT_PAGE_DATA = "key_input_page_data"

        fun newInstance(data: HandleInputPageData): ChooseWrongQuestionFragment {
            return ChooseWrongQuestionFragment().apply {
                arguments = bundleOf(KEY_INPUT_PAGE_DATA to data)
            }
        }
    }
}
