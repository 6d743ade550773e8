package com.torrator.qingyan

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import fp.CameraTracker
import app.camera.CustomCameraViewModel
import app.camera2.CameraPreviewScreenViewState
import app.camera3.CameraMode
import app.camera3.CameraUiState
import app.camera3.MergeBitmapAndUploadEvent
import app.camera3.OcrEvent
import app.camera3.PermissionState
import app.camera3.PicOrientationEvent
import app.dialog.LoadingDialogManager
import app.log.Logger2
import app.util.JsonUtils
import app.util.ModelIdMatcher
import app.util.ToastUtils
import app.util.hide
import binding.CustomCameraBinding
import com.torrator.qingyan.bean.CaptureQuestionOutputData
import com.torrator.qingyan.bean.OcrResultData
import com.torrator.qingyan.bean.OcrStatus
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.OneQuestionOutputData
import com.torrator.qingyan.camera.R

/**
 * Camera screen that turns orientation, upload and OCR events into UI updates, edits to the view
 * model's page list, or an activity result.
 */
internal class CustomCameraActivity : AppCompatActivity() {
    private lateinit var viewModel: CustomCameraViewModel
    private lateinit var binding: CustomCameraBinding
    private var eduSource: String = ""
    private var agentId: String = ""

    private fun openQuestion(data: OcrResultData, orientation: Int) {}
    private fun setCaptureStatus(code: Int) {}
    private fun finishWithResult(data: Intent) {}

    private suspend fun collectState(it: PicOrientationEvent) {
        when (it) {
            PicOrientationEvent.Start -> {
                // Not cancelable, so the user cannot interact while processing runs.
                LoadingDialogManager.getInstance().show(fragmentManager, "处理中...", cancelable = false)
            }

            is PicOrientationEvent.Failed -> {
                // 图片矫正失败
                LoadingDialogManager.getInstance().dismiss()
                // Even when correction fails, the uncorrected image is returned as a successful
                // result.
                val intent = Intent()
                intent.data = it.uri
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            is PicOrientationEvent.Success -> {
                // 图片矫正成功，回调uri
                LoadingDialogManager.getInstance().dismiss()
                // 以下模式不回传结果
                if (viewModel.modeState.value.mode == CameraMode.CorrectHomeworkMultiPageMode) {
                } else if (viewModel.modeState.value.mode == CameraMode.CorrectHomeworkMultiPageTeacherMode) {
                } else if (viewModel.modeState.value.mode == CameraMode.PhotoTakingTopicGroupAssignmentPageMode) {
                }
                else {
                    val intent = Intent()
                    intent.data = it.uri
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private suspend fun collectStatus(it: MergeBitmapAndUploadEvent) {
        when (it) {
            MergeBitmapAndUploadEvent.Start -> {
                LoadingDialogManager.getInstance().show(fragmentManager, "上传中...", cancelable = false)
            }

            is MergeBitmapAndUploadEvent.Success -> {
                try {
                    // Uses the first page that has a non-empty pageId, or an empty string if no
                    // page has one.
                    val pageId = viewModel.inputUris.value.firstOrNull { !it.pageId.isNullOrEmpty() }?.pageId ?: ""
                    val data = CaptureQuestionOutputData(
                        eduSource,
                        true,
                        "single",
                        CameraTracker.pds,
                        listOf(it.data),
                        viewModel.sessionId,
                        pageId
                    )
                    val intent = Intent()
                    intent.putExtra("key_output_data", JsonUtils.toJson(data))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } catch (e: Exception) {
                    // If building or serializing the output throws, no result is set and the
                    // activity stays open.
                    Logger2.e("xuxm", "MergeBitmapAndUploadSuccess exception maybe json has problem", e)
                }
            }

            // Only the dialog and a toast are shown, and the activity stays open so the user can
            // retry.
            MergeBitmapAndUploadEvent.Failed -> {
                // 生成bitmap或上传异常
                ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
                LoadingDialogManager.getInstance().dismiss()
            }
        }
    }

    private suspend fun collectOcrResult(it: OcrEvent) {
        when (it) {
            OcrEvent.Idle -> {}

            OcrEvent.Start -> {
                // Multi-page correction shows OCR progress through each page's ocrStatus, so no
                // blocking dialog is shown.
                if (!viewModel.modeState.value.mode.isMultiPageCorrection()) {
                    LoadingDialogManager.getInstance().show(fragmentManager, "识别中...", cancelable = false)
                }
            }

            is OcrEvent.Success -> {
                // A common-mode capture for an agent id ModelIdMatcher does not recognize skips
                // all the mode handling below. A question opens directly, and anything else
                // returns the raw image uri to the caller.
                if (viewModel.modeState.value.mode == CameraMode.CommonMode && !ModelIdMatcher.isKnownModel(
                        (agentId)
                    )
                ) {
                    if (it.data.is_question) {
                        // 识题成功
                        LoadingDialogManager.getInstance().dismiss()
                        openQuestion(it.data, it.orientation)
                    } else {
                        // 识题失败
                        LoadingDialogManager.getInstance().dismiss()
                        val intent = Intent()
                        intent.data = it.uri
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    // Returning here keeps the mode branches below from handling the same event a
                    // second time.
                    return
                }
                if (viewModel.modeState.value.mode.isMultiPageCorrection()) {
                    // 批改同页
                    val data = it.data
                    val imgUrl = data.img_url
                    // Pages are matched by local uri. A result for a uri that is no longer in the
                    // list is dropped.
                    val index = viewModel.inputUris.value.indexOfFirst { uri -> uri.localUri == it.uri }
                    if (index >= 0) {
                        val newList = viewModel.inputUris.value.toMutableList()
                        // A success without img_url still counts as a failed page, so the caller
                        // never gets an entry without an image url.
                        if (imgUrl != null) {
                            newList[index] = OnceCaptureOutputData(
                                data.page_id,
                                imgUrl,
                                imgUrl,
                                listOf(
                                    OneQuestionOutputData(
                                        "", imgUrl
                                    )
                                ),
                                null,
                                OcrStatus.Success,
                                isSingleQuestion = data.is_question
                            )
                        } else {
                            // copy keeps the page's other fields and changes only its status.
                            newList[index] = viewModel.inputUris.value[index].copy(
                                ocrStatus = OcrStatus.Failed, isSingleQuestion = false
                            )
                        }

                        viewModel.updateInputUris(newList)
                    }
                } else if (viewModel.modeState.value.mode.isPhotoTakingTopicGroup()) {
                    // 拍照组卷
                    val data = it.data
                    val imgUrl = data.img_url
                    if (imgUrl != null) {
                        val outputData = OnceCaptureOutputData(
                            data.page_id,
                            imgUrl,
                            imgUrl,
                            listOf(
                                OneQuestionOutputData(
                                    "", imgUrl
                                )
                            )
                        )
                        val items = viewModel.inputUris.value
                        // The list holds at most 10 pages. An 11th capture is not added, but its
                        // question can still open below.
                        if (items.size < 10 && outputData.imgUrls.isNotEmpty()) {
                            val newItems = arrayListOf<OnceCaptureOutputData>()
                            newItems.addAll(items)
                            newItems.add(outputData)
                            viewModel.updateInputUris(newItems)
                        }
                        // 单题流程时打开题目
                        val mode = viewModel.modeState.value.mode
                        // Only the single-question flow opens a question page. Other group flows
                        // just collect pages.
                        if (mode.isSingleQuestionFlow() && data.is_question) {
                            openQuestion(data, it.orientation)
                        }
                    }
                    // Dismissed whether or not an image url came back, so the dialog never stays
                    // up here.
                    LoadingDialogManager.getInstance().dismiss()
                } else {
                    if (it.data.is_question) {
                        // 识题成功
                        LoadingDialogManager.getInstance().dismiss()
                        val cameraMode = viewModel.modeState.value.mode
                        if (cameraMode == CameraMode.CorrectWholePageMode || cameraMode == CameraMode.CaptureWholePageMode) {
                            val data = it.data
                            // A missing url becomes an empty string so the whole-page result can
                            // still be built and returned.
                            val imgUrl = data.img_url ?: ""
                            val outputData = OnceCaptureOutputData(
                                data.page_id,
                                imgUrl,
                                imgUrl,
                                listOf(
                                    OneQuestionOutputData(
                                        "", imgUrl
                                    )
                                ),
                            )
                            val intent = Intent()
                            intent.putExtra("key_output_data", JsonUtils.toJson(outputData))
                            finishWithResult(intent)
                        } else {
                            openQuestion(it.data, it.orientation)
                        }
                    } else {
                        // 识题失败
                        LoadingDialogManager.getInstance().dismiss()
                        // -9999 is passed when the image is readable but not a question, apart
                        // from the real OCR error codes.
                        setCaptureStatus(-9999)
                        binding.ivCapturedPic.hide()
                    }
                }
            }

            is OcrEvent.Failed -> {
                if (viewModel.modeState.value.mode == CameraMode.CommonMode && !ModelIdMatcher.isKnownModel(
                        (agentId)
                    )
                ) {
                    LoadingDialogManager.getInstance().dismiss()
                    val intent = Intent()
                    intent.data = it.uri
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    return
                }
                if (viewModel.modeState.value.mode.isMultiPageCorrection()) {
                    // 批改同页
                    val index = viewModel.inputUris.value.indexOfFirst { uri -> uri.localUri == it.originalUri }
                    if (index >= 0) {
                        val newList = viewModel.inputUris.value.toMutableList()
                        newList[index] = viewModel.inputUris.value[index].copy(
                            ocrStatus = OcrStatus.Failed, ocrErrorMsg = it.errorCode, isSingleQuestion = false
                        )
                        viewModel.updateInputUris(newList)
                    } else {
                        // Logs every local uri so a lost match can be traced.
                        Logger2.l("xuxm", "OCRFailed: no entry matches originalUri=${it.originalUri}, list=${viewModel.inputUris.value.map { uri -> uri.localUri }}")
                    }
                } else {
                    LoadingDialogManager.getInstance().dismiss()
                    // 识题失败
                    setCaptureStatus(it.errorCode)
                    binding.ivCapturedPic.hide()
                }
            }
        }
    }

    private suspend fun collectList(it: List<OnceCaptureOutputData>) {
        // Updates only when the contents differ, so an emission that matches the current list does
        // not trigger another update.
        if (viewModel.modeState.value.mode.isMultiPageCorrection() && it != viewModel.inputUris.value) {
            viewModel.updateInputUris(it)
        }
    }

    private suspend fun combine(
        permissionState: PermissionState, uiState: CameraUiState
    ): Pair<PermissionState, CameraUiState> {
        return Pair(permissionState, uiState)
    }

    private object CameraConfigure {
        fun configure(state: CameraPreviewScreenViewState): CameraPreviewScreenViewState {
            // The shutter and lens switch are turned off in the returned state.
            return state.withShutterEnabled(false).withSwitchLensEnabled(false)
        }
    }

    private class BindPreview(
        private val activity: CustomCameraActivity
    ) {
        /**
         * The preview is tied to the activity's lifecycle, so camera start and stop follow it.
         */
        fun bindPreview() {
            val viewModel = activity.viewModel
            val previewView = activity.binding.previewView
            viewModel.startPreview(
                activity as LifecycleOwner,
                previewView
            )
        }
    }

}
