/*
 * Takes a picked image URI, runs OCR on it through the view model when the current agent id is
 * enabled for it, and sends a result back to a Callback. processImageUri is the entry point: it
 * reads the camera config from AppConfig once and either starts OCR or returns the URI unchanged.
 * The OCR events come back on requestFlow, which is collected in onCreate. That collector drives
 * the loading dialog and, when a question is found, calls startCrop. The crop screen's result then
 * comes back through cropLauncher to handleCropResult.
 */
package com.torrator.qingyan

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.camera.PhotoRequestViewModel
import app.camera3.CameraMode
import app.camera3.OcrEvent
import app.camera3.toModeName
import app.dialog.LoadingDialogManager
import app.util.AppConfig
import app.util.getUriByImageBase64
import app.util.JsonUtils
import com.torrator.qingyan.bean.FloatCornersPositionData
import com.torrator.qingyan.bean.HandleCaptureInputPageData
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.QuestionPositionData
import com.torrator.qingyan.bean.oaid.CustomCameraConfigData
import logging.Logger2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * A headless helper fragment that registers the crop launcher and runs OCR
 * on picked images before handing the result to its [Callback].
 */
class PhotoRequestFragment : Fragment() {

    /**
     * A result arrives either as a plain URI or as parsed capture output. getAgentId is asked
     * again each time an agent id is needed.
     */
    interface Callback {
        fun onUriResult(uri: Uri)
        fun onCaptureResult(data: OnceCaptureOutputData, photoType: String)
        fun getAgentId(): String?
    }

    private val viewModel: PhotoRequestViewModel by viewModels()

    /**
     * Assigned in onCreate. startCrop relies on it, so processImageUri must only be called once
     * the fragment has been created.
     */
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>

    /**
     * Parsed at most once. It stays null when the stored config is empty or fails to parse, so the
     * next processImageUri call tries again.
     */
    private var cameraConfig: CustomCameraConfigData? = null

    /**
     * When this is null, every result is dropped without notice.
     */
    var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Crop launcher
        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleCropResult)

        // Tied to lifecycleScope, so collection stops when the fragment is destroyed. Each branch
        // only calls non-suspending code.
        lifecycleScope.launch {
            viewModel.requestFlow.collectLatest { ocrEvent ->
                when (ocrEvent) {
                    OcrEvent.Start -> {
                        LoadingDialogManager.getInstance().show(activity?.fragmentManager, "识别中...", true)
                    }

                    OcrEvent.Ask -> {
                    }

                    is OcrEvent.Success -> {
                        // For a question the loading dialog stays open, and startCrop dismisses it
                        // after launching the crop screen.
                        if (ocrEvent.data.is_question) {
                            startCrop(ocrEvent.data, ocrEvent.uri)
                        } else {
                            LoadingDialogManager.getInstance().dismiss()
                            callback?.onUriResult(ocrEvent.uri)
                        }
                    }

                    is OcrEvent.Failed -> {
                        // When OCR fails, the original image is still handed back, so the caller
                        // always gets something.
                        LoadingDialogManager.getInstance().dismiss()
                        callback?.onUriResult(ocrEvent.uri)
                    }
                }
            }

        }
    }

    /**
     * Nothing reaches the callback when the result is not RESULT_OK or carries no data. A returned
     * URI wins over the JSON output, and JSON that fails to parse is only logged.
     */
    private fun handleCropResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            if (data != null) {
                val uri: Uri? = data.getParcelableExtra<Uri?>("key_result_uri")
                if (uri != null) {
                    callback?.onUriResult(uri)
                } else {
                    val outputDataJson = data.getStringExtra("key_output_data")
                    try {
                        val onceOutputData = JsonUtils.fromJson(outputDataJson, OnceCaptureOutputData::class.java)
                        callback?.onCaptureResult(onceOutputData, viewModel.photoType)
                    } catch (e: Exception) {
                        Logger2.d("PhotoRequestFragment", "got handle result but construct json failed")
                    }
                }
            }
        }
    }

    private fun startCrop(question: QuestionPositionData, uri: Uri) {
        lifecycleScope.launch {
            // If the fragment is no longer attached when this runs, the crop screen is not opened.
            val ctx = context ?: return@launch
            val intent = Intent(ctx, HandleCaptureImageActivity::class.java)
            var actualUri = uri
            // Prefer the image that came back with the question, if any
            val base64 = question.imagebase64
            // An image returned with the question replaces the picked one. If decoding yields no
            // URI, the original is kept.
            if (!base64.isNullOrEmpty()) {
                val decodedUri = getUriByImageBase64(ctx, base64)
                if (decodedUri != null) {
                    actualUri = decodedUri
                }
            }
            intent.putExtra("key_image_uri", actualUri)
            intent.putExtra("key_origin_image_url", question.img_url)
            val rects = ArrayList<RectF>()
            val ids = ArrayList<String>()
            // Boxes without relative coordinates are skipped together with their ids, so rects and
            // ids stay index-aligned. For example, boxes A(coords), B(null), C(coords) give rects
            // [A, C] and ids [A, C].
            for (q in question.boxs) {
                val rateCoords: FloatCornersPositionData? = q.relatecoords
                if (rateCoords != null) {
                    val left = rateCoords.lefttop.x
                    val top = rateCoords.lefttop.y
                    val right = rateCoords.rightboom.x
                    val bottom = rateCoords.rightboom.y
                    // Built from the lefttop corner and the rightboom corner, in that order.
                    rects.add(RectF(left, top, right, bottom))
                    ids.add(q.id)
                }
            }
            // A missing agent id or page id is sent as an empty string.
            var agentId = callback?.getAgentId() ?: ""
            var pageId = question.page_id ?: ""
            val inputData: HandleCaptureInputPageData = HandleCaptureInputPageData(rects, ids, agentId, pageId)
            intent.putExtra("key_input_data", JsonUtils.toJson(inputData))
            intent.putExtra("key_camera_mode", CameraMode.CommonMode.toModeName())
            intent.putExtra("agent_id", callback?.getAgentId() ?: "")
            cropLauncher.launch(intent)
            LoadingDialogManager.getInstance().dismiss()
        }
    }

    /**
     * Without a context, OCR cannot run, so the URI is returned as it is.
     */
    fun processImageUri(uri: Uri) {
        val ctx = getContext()
        if (ctx == null) {
            callback?.onUriResult(uri)
            return
        }
        if (cameraConfig == null) {
            val customCameraConfig = AppConfig.getInstance().getCustomCameraConfig()!!
            if (customCameraConfig.isNotEmpty()) {
                try {
                    cameraConfig = JsonUtils.fromJson(
                        customCameraConfig,
                        CustomCameraConfigData::class.java
                    )
                } catch (e: Exception) {
                    Logger2.exception("construct custom camera config data failed", e)
                }
            }
        }
        // OCR runs only when the agent id is in common_ocr_list_new. A missing config or list goes
        // to the else branch. For example, with list ["a1"], agent "a1" runs OCR, while a null
        // agent id is checked as "" and skips it.
        if (cameraConfig?.common_ocr_list_new?.contains(
                callback?.getAgentId() ?: ""
            ) == true
        ) {
            viewModel.requestOcrQuestion(ctx, uri, null, callback?.getAgentId() ?: "", "")
        } else {
            callback?.onUriResult(uri)
        }
    }

    companion object {
        fun findOrAddFragmentByManager(manager: FragmentManager): PhotoRequestFragment {
            val tag = "PhotoRequestFragment"
            // The fixed tag lets repeated calls on the same manager reuse one instance.
            val existing = manager.findFragmentByTag(tag) as? PhotoRequestFragment
            if (existing != null) return existing
            val fragment = PhotoRequestFragment()
            // commitNow() runs the add at once, so findFragmentByTag sees this fragment on the
            // next call.
            manager.beginTransaction().add(fragment, tag).commitNow()
            return fragment
        }

        /**
         * Uses the host's child manager, so the helper lives and dies with that host fragment.
         */
        fun findOrAddFragment(hostFragment: Fragment): PhotoRequestFragment {
            return findOrAddFragmentByManager(hostFragment.childFragmentManager)
        }
    }
}
