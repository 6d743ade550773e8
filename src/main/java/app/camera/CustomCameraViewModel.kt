/*
 * Drives a CameraX back or front camera for a question-photographing screen and turns captured or
 * picked images into server OCR requests, publishing outcomes through state and shared flows that
 * the UI collects. loadAvailableCameras must finish first, since it fills cameraProvider.
 * startPreview then binds the capture and preview use cases and sets camera, which zoom, focus and
 * flash checks read and skip while it is null. capturePhoto writes a file and reports it through
 * captureStatusFlow; ocrQuestion encodes an image to base64, sends it with the current mode's
 * photo type and rotation, and emits Success or Failed on zoomEvents.
 */
package app.camera

import android.content.Context
import android.net.Uri
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.CameraState as CameraStateInfo
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera3.*
import app.repository.CameraRepository
import logging.Logger2
import app.session.SessionIdGenerator
import app.util.AppConfig
import app.util.AppContext
import app.util.MultimediaUploader
import app.util.decodeBitmapWithCorrectOrientation
import app.util.encodeBitmapFromUriToBase64WithCompression
import app.util.isNormalOrientation
import app.util.mergeBitmapsFromUris
import app.util.saveBase64ImageToCacheDir
import app.util.saveBitmapToFile
import com.torrator.qingyan.bean.HandleInputPageData
import com.torrator.qingyan.bean.HandleInputPageListData
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.OneQuestionOutputData
import com.torrator.qingyan.network.AMServerException
import com.torrator.qingyan.network.awaitWithAMCallback
import com.torrator.qingyan.network.datasource.LiveCallDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File
import kotlin.math.max
import kotlin.math.min

class CustomCameraViewModel : ViewModel() {
    companion object {
        private const val TAG = "CustomCameraViewModel"
        /**
         * Default for questionMode; ocrQuestion replaces it with the photo_type the server
         * returns.
         */
        private const val QUESTION_MODE_MULTI = "multi"
    }
    /**
     * Filled asynchronously by loadAvailableCameras; startPreview logs and returns while it is
     * still null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set on each startPreview bind; until then setZoomRatio and focusAt do nothing and
     * hasFlashSupport reports false.
     */
    private var camera: Camera? = null
    private val cameraRepository = CameraRepository.getInstance(AppContext.getInstance().context)
    /**
     * The setter pushes the value into imageCapture before storing it, so the next capturePhoto
     * uses the new rotation for its saved image.
     */
    var targetRotation = 0
        set(value) {
            imageCapture.targetRotation = value
            field = value
        }
    var previewRotation = Surface.ROTATION_0
    var isLoading = false

    var questionMode = QUESTION_MODE_MULTI
    /**
     * Photos of a multi-shot flow, replaced as a whole by setCameraStates; mergeAndUploadImages
     * reads only its first two entries.
     */
    private val mutableCameraStates = MutableStateFlow<List<Uri>>(emptyList())
    val cameraStates: StateFlow<List<Uri>> = mutableCameraStates
    var questionId = ""
    private val mutableOcrResult = MutableStateFlow<List<OnceCaptureOutputData>>(emptyList())
    val ocrResultFlow: StateFlow<List<OnceCaptureOutputData>> = mutableOcrResult
    private val mutableImageUrl: MutableStateFlow<String> = MutableStateFlow("")
    val imageUrl: StateFlow<String> = mutableImageUrl
    private val mutableInputPages: MutableStateFlow<HandleInputPageListData?> = MutableStateFlow(null)
    val inputPages: StateFlow<HandleInputPageListData?> = mutableInputPages
    /**
     * Kept for the ViewModel's lifetime and added to every startPreview bind, so target rotation
     * set on it carries over across rebinds.
     */
    private val imageCapture = ImageCapture.Builder()
        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        .build()
    /**
     * Preview output is requested at a fixed ROTATION_90, independent of targetRotation.
     */
    private val imagePreview = Preview.Builder()
        .setTargetRotation(Surface.ROTATION_90)
        .build()

    private val mutableUiState = MutableStateFlow(CameraUiState())
    val uiState: StateFlow<CameraUiState> = mutableUiState

    /**
     * Holds Idle, Started, Cancelled, CaptureFinished or CaptureFailed; capturePhoto treats
     * Cancelled as a capture already in progress and refuses to start another.
     */
    private val mutableCaptureStatus = MutableStateFlow<CaptureResult>(CaptureResult.Idle)
    val captureStatusFlow: Flow<CaptureResult> = mutableCaptureStatus

    /**
     * FlashUnavailable is the no-flash state that startPreview and switchCamera also emit.
     */
    private val mutableShutterState = MutableStateFlow<BitmapEvent>(BitmapEvent.FlashUnavailable)
    val shutterStateFlow: Flow<BitmapEvent> = mutableShutterState

    /**
     * The only event flow here with a buffer: up to 64 OCR events can wait for slow collectors
     * before emit suspends. Like the other shared flows it has no replay, so events emitted while
     * nobody collects are dropped.
     */
    private val mutableZoomEvents = MutableSharedFlow<OcrEvent>(extraBufferCapacity = 64)
    val zoomEvents: Flow<OcrEvent> = mutableZoomEvents

    private val mutableModeState = MutableStateFlow<CameraModeChangeEvent>(CameraModeChangeEvent(CameraMode.CommonMode, false))
    val modeState: StateFlow<CameraModeChangeEvent> = mutableModeState
    /**
     * No buffer: emit on this and the three flows below suspends until every current collector
     * takes the value, so emitZoomChange launches a coroutine and its caller never waits.
     */
    private val mutableZoomChanges = MutableSharedFlow<ZoomChange>()
    val zoomChanges: SharedFlow<ZoomChange> = mutableZoomChanges
    private val mutableFocusEvents = MutableSharedFlow<MergeBitmapAndUploadEvent>()
    val focusEvents: SharedFlow<MergeBitmapAndUploadEvent> = mutableFocusEvents
    private val mutableImageEvents = MutableSharedFlow<PicOrientationEvent>()
    val imageEvents: SharedFlow<PicOrientationEvent> = mutableImageEvents
    private val mutableUploadStates = MutableSharedFlow<UploadUriStateEvent>()
    val uploadStates: SharedFlow<UploadUriStateEvent> = mutableUploadStates

    /**
     * Written by updateMode for modes outside the correction group; previousMode below receives
     * the correction modes.
     */
    var pendingMode: CameraMode = CameraMode.CaptureOneQuestionMode
    var previousMode: CameraMode = CameraMode.CorrectWholePageMode
    private var torchMode = ImageCapture.FLASH_MODE_OFF
    /**
     * Default is_question flag for ocrQuestion when the caller passes none; set from the server's
     * is_question on success and to false on any failure.
     */
    private var lastSuccessStatus = true
    var pendingAnswer: String? = ""
    var lastResultUri: String? = ""
    /**
     * Volatile because ocrQuestion replaces it from an IO thread with a non-empty conversation_id
     * returned by the server, while other threads may read it.
     */
    @Volatile
    var sessionId: String = SessionIdGenerator.generate()
        private set
    /**
     * One observer instance is kept so startPreview can remove it before observing again.
     */
    private val cameraStateObserver = Observer<CameraStateInfo> { logCameraError(it) }

    /**
     * Reports through imageEvents: Start first, then Success with either the original URI (already
     * upright) or a new cache file holding the rotated bitmap, or Failed with the original URI
     * when decoding or saving fails. Each emit suspends until imageEvents collectors receive it.
     */
    suspend fun decodeFixedOrientationUri(context: Context, uri: Uri) = withContext(Dispatchers.IO) {
        mutableImageEvents.emit(PicOrientationEvent.Start)
        if (isNormalOrientation(context, uri)) {
            mutableImageEvents.emit(PicOrientationEvent.Success(uri))
            return@withContext
        }

        // Rotated copies go to cacheDir/split_upload, the same folder mergeAndUploadImages writes
        // to; mkdirs does nothing when it already exists.
        val outputDir = File(context.cacheDir, "split_upload")
        outputDir.mkdirs()
        val outputFile = File(outputDir, "${System.currentTimeMillis()}origin.jpg")
        val corBitmap = decodeBitmapWithCorrectOrientation(context, uri)
        if (corBitmap == null) {
            Logger2.d(TAG, "getFixedOrientationPicUri decodeBitmapWithCorrectOrientation bitmap failed, upload file got null")
            mutableImageEvents.emit(PicOrientationEvent.Failed(uri))
            return@withContext
        }

        val uploadSucceed = saveBitmapToFile(corBitmap, outputFile)
        if (!uploadSucceed) {
            Logger2.d(TAG, "getFixedOrientationPicUri save bitmap failed, upload file got null")
            mutableImageEvents.emit(PicOrientationEvent.Failed(uri))
            return@withContext
        }

        mutableImageEvents.emit(PicOrientationEvent.Success(Uri.fromFile(outputFile)))
    }

    /**
     * Returns an upright URI without emitting anything: the input URI itself when it is already
     * upright or when decoding or saving the rotated copy fails, otherwise a file URI in
     * cacheDir/split_upload. Used on OCR failure paths so the UI still gets a displayable image.
     */
    private suspend fun fixOrientationAsync(context: Context, uri: Uri): Uri {
        return withContext(Dispatchers.IO) {
            if (isNormalOrientation(context, uri)) {
                return@withContext uri
            }

            val outputDir = File(context.cacheDir, "split_upload")
            outputDir.mkdirs()
            val outputFile = File(outputDir, "${System.currentTimeMillis()}origin.jpg")
            val corBitmap = decodeBitmapWithCorrectOrientation(context, uri)
            if (corBitmap == null) {
                Logger2.d(TAG, "getFixedOrientationPicUri decodeBitmapWithCorrectOrientation bitmap failed, upload file got null")
                return@withContext uri
            }

            val uploadSucceed = saveBitmapToFile(corBitmap, outputFile)
            if (!uploadSucceed) {
                Logger2.d(TAG, "getFixedOrientationPicUri save bitmap failed, upload file got null")
                return@withContext uri
            }

            return@withContext Uri.fromFile(outputFile)
        }
    }


    /**
     * No dispatcher switch here, so the save runs on the caller's context; the elapsed
     * milliseconds are logged.
     */
    suspend fun getUriFromBase64(context: Context, base64: String): Uri? {
        val start = System.currentTimeMillis()
        val uri = saveBase64ImageToCacheDir(context, base64)
        Logger2.d(TAG, "getUriByImageBase64 consume time: ${System.currentTimeMillis() - start}")
        return uri
    }

    /**
     * Routes a mode into one of two slots: CommonMode is ignored, the eight correction and page
     * modes listed below become previousMode, and any other mode becomes pendingMode. For example
     * CaptureMultiPartMode sets pendingMode, while CorrectOneQuestionMode sets previousMode.
     * modeState is not touched here; changeMode does that.
     */
    fun updateMode(mode: CameraMode) {
        run {
            if (mode == CameraMode.CommonMode) {
                return
            }
            if ((mode == CameraMode.CorrectWholePageMode
                        || mode == CameraMode.CorrectMultiPageMode
                        || mode == CameraMode.CorrectHomeworkMultiPageMode
                        || mode == CameraMode.CorrectHomeworkMultiPageTeacherMode
                        || mode == CameraMode.WrongQuestionBookMultiPageMode
                        || mode == CameraMode.CorrectAnswerSheetPageMode
                        || mode == CameraMode.CorrectHomeworkMultiPageAddMode
                        || mode == CameraMode.CorrectOneQuestionMode)
                && mode != CameraMode.PhotoTakingTopicGroupAssignmentPageMode
            ) {
                previousMode = mode
                return
            }
            pendingMode = mode
        }
    }

    /**
     * Resolves the process camera provider, keeps only the back and front lenses the device has,
     * and marks the UI state READY with that list; startPreview and switchCamera depend on both
     * results.
     */
    fun loadAvailableCameras() {
        viewModelScope.launch {
            var newUiState = mutableUiState.value

            cameraProvider = ProcessCameraProvider.getInstance(AppContext.getInstance().context).await()
            val availableCameraLenses = listOf(
                CameraSelector.LENS_FACING_BACK, CameraSelector.LENS_FACING_FRONT
            ).filter { cameraProvider!!.hasCamera(it.toCameraSelector()) }
            newUiState = newUiState.copy(
                cameraState = CameraState.READY,
                availableCameraLenses = availableCameraLenses
            )

            mutableUiState.emit(newUiState)
        }

    }

    /**
     * False when nothing is bound yet; otherwise asks the bound camera whether it has a flash unit
     * and logs the answer.
     */
    private fun hasFlashSupport(): Boolean {
        return camera?.let {
            val supportFlash = it.cameraInfo.hasFlashUnit()
            Logger2.d(TAG, "camera lensFacing: ${it.cameraInfo.lensFacing}, supportFlash: $supportFlash")
            return supportFlash
        } ?: false
    }

    /**
     * Merges the first two URIs of cameraStates into one picture, saves it in
     * cacheDir/split_upload, uploads it with the given base64 argument and emits Success with the
     * URL wrapped as a single OneQuestionOutputData under the current questionId. Each failing
     * step emits Failed and stops; entries past the second are ignored.
     */
    suspend fun mergeAndUploadImages(context: Context, base64: String) {
        withContext(Dispatchers.IO) {
            mutableFocusEvents.emit(MergeBitmapAndUploadEvent.Start)

            val uris = cameraStates.value
            // 拼图模式直接通过 uris 传进来的图片
            if (uris.size < 2) {
                Logger2.d(TAG, "mergeBitmapAndGenerateUrl failed, uris size: ${uris.size}")
                mutableFocusEvents.emit(MergeBitmapAndUploadEvent.Failed)
                return@withContext
            }

            // merge 2 bitmaps
            val mergeBitmap = mergeBitmapsFromUris(context, uris[0], uris[1])
            if (mergeBitmap == null) {
                Logger2.d(TAG, "mergeBitmapAndGenerateUrl failed, merge bitmap got null")
                mutableFocusEvents.emit(MergeBitmapAndUploadEvent.Failed)
                return@withContext
            }

            val outputDir = File(context.cacheDir, "split_upload")
            outputDir.mkdirs()
            val outputFile = File(outputDir, "${System.currentTimeMillis()}split.jpg")
            val uploadSucceed = saveBitmapToFile(mergeBitmap, outputFile)
            if (!uploadSucceed) {
                Logger2.d(TAG, "save bitmap failed, upload file got null")
                mutableFocusEvents.emit(MergeBitmapAndUploadEvent.Failed)
                return@withContext
            }

            // A null URL is the only failure signal checked from the uploader.
            val url = MultimediaUploader.uploadChatFile(outputFile, base64)
            if (url == null) {
                Logger2.d(TAG, "mergeBitmapAndGenerateUrl failed, upload file got null")
                mutableFocusEvents.emit(MergeBitmapAndUploadEvent.Failed)
                return@withContext
            }

            val responseData = OnceCaptureOutputData(
                null,
                null,
                null,
                listOf(OneQuestionOutputData(questionId, url))
            )
            mutableFocusEvents.emit(MergeBitmapAndUploadEvent.Success(responseData))
            return@withContext
        }
    }

    /**
     * Returns at once: work runs in viewModelScope and the result arrives on zoomEvents as Start,
     * then Success or Failed. The photo type sent comes from the current modeState, not from
     * pendingMode or previousMode.
     */
    fun ocrQuestion(context: Context, uri: Uri, photo_type: String?, scale: Int, agentId: String, edu: String = "", isQuestion: Boolean? = null) {
        Logger2.d(TAG, "ocrQuestion uri: $uri lastSuccessStatus=$isQuestion")
        val currentMode = mutableModeState.value.mode
        // An explicit isQuestion wins; otherwise the outcome of the previous request is reused,
        // which is true before any request.
        val status = if (isQuestion == null) lastSuccessStatus else isQuestion
        // All correction modes map to judgement; PhotoTakingTopicGroupAssignmentPageMode and any
        // unlisted mode fall to multi.
        val photoTypeParam = when {
            currentMode == CameraMode.CommonMode -> "generate"
            currentMode == CameraMode.CorrectOneQuestionMode -> "single_explain"
            currentMode == CameraMode.CaptureOneQuestionMode -> "single"
            currentMode == CameraMode.CaptureMultiPartMode -> "crosspage"
            currentMode == CameraMode.CorrectWholePageMode -> "judgement"
            currentMode == CameraMode.CorrectMultiPageMode -> "judgement"
            currentMode == CameraMode.CorrectHomeworkMultiPageMode -> "judgement"
            currentMode == CameraMode.CorrectHomeworkMultiPageTeacherMode -> "judgement"
            currentMode == CameraMode.CorrectHomeworkMultiPageAddMode -> "judgement"
            currentMode == CameraMode.CorrectAnswerSheetPageMode -> "judgement"
            currentMode == CameraMode.PhotoTakingTopicGroupAssignmentPageMode -> "multi"
            else -> "multi"
        }
        // scale counts quarter turns. Worked values: 0 gives 0; 1 gives 90, then 270; 2 gives 180,
        // then 0; 3 gives 270, then 90. The unconverted scaleNum, not realScale, goes into
        // OcrEvent.Success.
        val scaleNum = scale * 90
        // 换算为反方向的旋转角度，180 度按 0 处理
        var realScale = (360 - scaleNum) % 360
        if (realScale == 180) {
            realScale = 0
        }
        viewModelScope.launch {
            mutableZoomEvents.emit(OcrEvent.Start)
            withContext(Dispatchers.IO) {
                // 获得base64, 然后传接口获取解析的结果
                val base64 = encodeBitmapFromUriToBase64WithCompression(context, uri)
                if (base64 == null) {
                    // 把base64上传的图片处理异常时，不再上传原图片，直接把拍照的uri映射回去
                    val resultUri = fixOrientationAsync(context, uri)
                    // Encoding failure is reported with code -1, the fixed-orientation URI as the
                    // displayable image and the original URI alongside it; no network call is
                    // made.
                    mutableZoomEvents.emit(OcrEvent.Failed("encodeBitmapFromUriToBase64WithCompression error", -1, resultUri, uri))
                    return@withContext
                }

                val start = System.currentTimeMillis()
                try {
                    // The request is cancelled after 15000 ms and the resulting
                    // TimeoutCancellationException is caught below as code -666.
                    val data = withTimeout(15000) {
                        LiveCallDataSource.getStudySupportQuestionSplitCall(
                            "data:image/jpeg;base64,$base64", status, AppConfig.getInstance().getUserId(), photo_type, photoTypeParam, realScale, agentId, edu, sessionId
                        ).awaitWithAMCallback()
                    }
                    Logger2.d(TAG, "ocr question success consume: ${System.currentTimeMillis() - start} , photo_type:${data.photo_type}")

                    // Later calls read the server's photo_type from questionMode.
                    questionMode = data.photo_type
                    Logger2.d("devtrace", "invoke getStudySupportQuestionSplitCall after, photo_type:${data.photo_type}")

                    data.conversation_id?.let {
                        if (it.isNotEmpty()) {
                            sessionId = it
                        }
                    }
                    // Success is emitted from a fresh coroutine, and lastSuccessStatus is updated
                    // only after the emit returns, so an ocrQuestion started before then still
                    // uses the old flag.
                    viewModelScope.launch {
                        mutableZoomEvents.emit(OcrEvent.Success(data, uri, scaleNum))
                        lastSuccessStatus = data.is_question
                    }
                } catch (e: TimeoutCancellationException) {
                    Logger2.d(TAG, "ocr question failed consume: ${System.currentTimeMillis() - start}")
                    requestQuestionOcrResult(context, uri, -666, "timeout")
                } catch (e: AMServerException) {
                    Logger2.d(TAG, "ocr question failed consume: ${System.currentTimeMillis() - start}")
                    requestQuestionOcrResult(context, uri, e.errorCode, e.msg ?: "")
                } catch (e: Exception) {
                    Logger2.d(TAG, "ocr question failed consume: ${System.currentTimeMillis() - start}")
                    requestQuestionOcrResult(context, uri, -777, e.message ?: "")
                }
            }
        }
    }

    /**
     * Fixes orientation on IO, then emits Failed with the message, code, fixed URI and original
     * URI, and clears lastSuccessStatus so the next ocrQuestion without isQuestion sends false.
     */
    private fun requestQuestionOcrResult(context: Context, uri: Uri, errorCode: Int, errorMsg: String) {
        viewModelScope.launch {
            val resultUri = withContext(Dispatchers.IO) {
                return@withContext fixOrientationAsync(context, uri)
            }
            mutableZoomEvents.emit(OcrEvent.Failed(errorMsg, errorCode, resultUri, uri))
            Logger2.d(TAG, "getQuestionOCRResult failed errorCode: ${errorCode}, errorMsg: ${errorMsg}")
            lastSuccessStatus = false
        }
    }
    
    /**
     * Only republishes the ratio on zoomChanges; the camera zoom itself is set by setZoomRatio.
     */
    fun emitZoomChange(zoomRatio: Float) {
        viewModelScope.launch {
            mutableZoomChanges.emit(ZoomChange(zoomRatio))
        }
    }

    /**
     * Treats ratio as a multiplier on the current zoom and clamps the product between
     * max(minZoomRatio, 1) and min(maxZoomRatio, 5). Example: current 2.0, ratio 1.5 and camera
     * max 8 give 3.0; ratio 4 would give 8, which is clamped to 5. Nothing happens before a camera
     * is bound or while zoomState has no value.
     */
    fun setZoomRatio(ratio: Float) {
        val cam = camera ?: return
        val zoomState = cam.cameraInfo.zoomState
        zoomState.value?.let { zoom ->
            val min = min(zoom.maxZoomRatio, 5F)
            val max = max(zoom.minZoomRatio, 1F)
            val currZoom = cam.cameraInfo.zoomState.value?.zoomRatio ?: 1F
            val finalZoomRatio = (ratio * currZoom).coerceIn(max, min)
            cam.cameraControl.setZoomRatio(finalZoomRatio)
        }
    }

    fun setImageUrl(url: String) {
        mutableImageUrl.value = url
    }

    fun clearImageUrl() {
        mutableImageUrl.value = ""
    }

    /**
     * Writes the list exposed as ocrResultFlow.
     */
    fun setOcrResult(newList:List<OnceCaptureOutputData>) {
        mutableOcrResult.value = newList
    }

    /**
     * Replaces the whole list that mergeAndUploadImages later reads.
     */
    fun setCameraStates(newList:List<Uri>) {
        mutableCameraStates.value = newList
    }

    /**
     * Duplicates are allowed, so the same page can be added twice. Appending builds a new list, so
     * the new value is unequal to the old one and collectors are notified.
     */
    fun addInputPage(newItem: HandleInputPageData) {
        // 1. 获取当前的 StateFlow 中的值
        val currentState = mutableInputPages.value
        // 2. 如果当前状态为 null，则创建一个新的 HandleInputPageListData 对象
        //    否则，基于当前状态创建一个新的副本
        val newState = currentState?.let { currentData ->
            // 添加新项到列表
            val newList = currentData.inputDataList + newItem
            // 创建 HandleInputPageListData 的新副本
            currentData.copy(inputDataList = newList.toMutableList())
        } ?: HandleInputPageListData(
            0,
            mutableListOf(newItem)
        )

        // 3. 更新 StateFlow 的值
        mutableInputPages.value = newState
    }

    /**
     * Removes only the first page whose img_url matches; later duplicates stay, and an unknown URL
     * or a null state leaves the flow unchanged.
     */
    fun removeInputPage(targetUrl: String) {
        // 1. 获取当前的 StateFlow 中的值
        val currentState = mutableInputPages.value
        // 2. 如果当前状态为 null，则不进行任何操作
        if (currentState == null) {
            return
        }

        // 3. 查找要删除项的索引
        val indexToRemove = currentState.inputDataList.indexOfFirst { it.img_url == targetUrl }

        // 4. 如果找到了项的索引
        if (indexToRemove != -1) {
            // 创建一个新的可变列表 (MutableList) 用于修改
            // 使用 .toMutableList() 这样可以避免修改原始的 currentState 中的列表实例
            val updatedInputDataList = currentState.inputDataList.toMutableList()

            // 从新的可变列表中移除对应索引的元素
            updatedInputDataList.removeAt(indexToRemove)

            // 5. 更新 StateFlow 的值
            // 创建一个新的 HandleInputPageListData 对象，其中包含修改后的列表
            val newState = currentState.copy(
                inputDataList = updatedInputDataList // 使用修改后的列表来创建新的状态对象
            )
            // 更新 StateFlow
            mutableInputPages.value = newState
        }
    }
    
    /**
     * Acts only in READY or PREVIEW_ACTIVE and with more than one lens listed. It flips
     * cameraLens, switches the flash off, resets capture status to Idle and shutter state to
     * FlashUnavailable, and publishes NOT_READY. It does not rebind, so the new lens is used on
     * the next startPreview.
     */
    fun switchCamera() {
        Logger2.d(TAG, "switchCamera")
        val uiState = mutableUiState.value
        if (uiState.cameraState != CameraState.READY && uiState.cameraState != CameraState.PREVIEW_ACTIVE) {
            return
        }
        if (uiState.availableCameraLenses!!.size == 1) {
            Logger2.d(TAG, "switchCamera failed because only one camera!")
            return
        }

        val newUiState = if (uiState.cameraLens == CameraSelector.LENS_FACING_BACK) {
            uiState.copy(cameraLens = CameraSelector.LENS_FACING_FRONT)
        } else {
            uiState.copy(cameraLens = CameraSelector.LENS_FACING_BACK)
        }

        viewModelScope.launch {
            torchMode = ImageCapture.FLASH_MODE_OFF
            imageCapture.flashMode = torchMode
            mutableUiState.emit(newUiState.copy(cameraState = CameraState.NOT_READY))
            mutableCaptureStatus.emit(CaptureResult.Idle)
            mutableShutterState.emit(BitmapEvent.FlashUnavailable)
        }
    }

    /**
     * @receiver The desired [CameraSelector] lens-facing type
     * @return A [CameraSelector] based on the specified lens-facing type
     */
    private fun Int.toCameraSelector(): CameraSelector = when (this) {
        // Only front and back are mapped; any other lens-facing value throws
        // IllegalArgumentException.
        CameraSelector.LENS_FACING_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        CameraSelector.LENS_FACING_BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        else -> throw IllegalArgumentException("Invalid lens facing type: $this")
    }

    /**
     * The true flag marks a change requested at runtime; the initial modeState carries false.
     * ocrQuestion reads the mode from this flow.
     */
    fun changeMode(newMode: CameraMode) {
        viewModelScope.launch {
            mutableModeState.emit(CameraModeChangeEvent(newMode, true))
        }
    }

    /**
     * Cycles OFF to ON to AUTO and back to OFF, applies the mode to imageCapture and mirrors it on
     * shutterStateFlow. After switchCamera it starts again from OFF, since that resets torchMode.
     */
    suspend fun toggleFlash() {
        run {
            torchMode = when (torchMode) {
                ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
                ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
                else -> ImageCapture.FLASH_MODE_OFF
            }
        }
        imageCapture.flashMode = torchMode
        when (torchMode) {
            ImageCapture.FLASH_MODE_AUTO -> mutableShutterState.emit(BitmapEvent.FlashAuto)
            ImageCapture.FLASH_MODE_ON -> mutableShutterState.emit(BitmapEvent.FlashOn)
            else -> mutableShutterState.emit(BitmapEvent.FlashOff)
        }
    }
    
    /**
     * Cancelled doubles as the busy flag: while a capture is in flight, further calls return
     * immediately, until CaptureFinished, CaptureFailed, a new startPreview or switchCamera
     * replaces it. viewModelScope uses Dispatchers.Main.immediate, so on the main thread the flag
     * is set before takePicture runs.
     */
    fun capturePhoto() {
        if (mutableCaptureStatus.value is CaptureResult.Cancelled) {
            return
        }
        Logger2.d(TAG, "capturePhoto")
        viewModelScope.launch {
            mutableCaptureStatus.emit(CaptureResult.Cancelled)
        }
        val photoFile = cameraRepository.createImageFile()
        val metadata = ImageCapture.Metadata()
        // Front-camera shots are flagged as horizontally mirrored in the saved image metadata.
        metadata.isReversedHorizontal = mutableUiState.value.cameraLens == CameraSelector.LENS_FACING_FRONT
        val captureFile = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata).build()

        // Callbacks arrive on a Default-dispatcher thread and re-enter viewModelScope to emit.
        imageCapture.takePicture(captureFile, Dispatchers.Default.asExecutor(), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                viewModelScope.launch {
                    mutableCaptureStatus.emit(CaptureResult.CaptureFinished(outputFileResults))
                }
            }

            override fun onError(exception: ImageCaptureException) {
                viewModelScope.launch {
                    mutableCaptureStatus.emit(CaptureResult.CaptureFailed(exception))
                }
            }
        })
    }

    /**
     * Ignored until startPreview has bound a camera; the future returned by the focus request is
     * not awaited.
     */
    fun focusAt(meteringPoint: MeteringPoint) {
        val currCamera = camera ?: return

        val meteringAction = FocusMeteringAction.Builder(meteringPoint).build()
        currCamera.cameraControl.startFocusAndMetering(meteringAction)
    }

    /**
     * Requires loadAvailableCameras to have set cameraProvider. Everything is unbound before
     * imageCapture and imagePreview are bound under the view's viewport with the lens from
     * uiState; if the view has no viewport yet, it returns after unbinding.
     */
    fun startPreview(lifecycleOwner: LifecycleOwner, previewView: PreviewView) {
        val cameraProvider = cameraProvider ?: run {
            Logger2.d(TAG, "cameraProvider not initialized")
            return
        }
        Logger2.d(TAG, "startPreview")
        val cameraSelector = mutableUiState.value.cameraLens.toCameraSelector()

        cameraProvider.unbindAll()
        val viewPort = previewView.viewPort ?: return
        val useCaseGroup = UseCaseGroup.Builder()
            .setViewPort(viewPort)
            .addUseCase(imageCapture)
            .addUseCase(imagePreview).build()
        camera = cameraProvider.bindToLifecycle(
            lifecycleOwner, cameraSelector, useCaseGroup
        )

        imagePreview.setSurfaceProvider(previewView.surfaceProvider)

        // Removing first matters because LiveData.observe throws when the same observer is already
        // attached under a different lifecycle owner, and ignores a repeat under the same owner.
        camera?.cameraInfo?.cameraState?.removeObserver(cameraStateObserver)
        camera?.cameraInfo?.cameraState?.observe(lifecycleOwner, cameraStateObserver)

        viewModelScope.launch {
            // Setting READY and Started also clears a Cancelled status left by capturePhoto.
            mutableUiState.emit(mutableUiState.value.copy(cameraState = CameraState.READY))
            mutableCaptureStatus.emit(CaptureResult.Started)
            // Flash is offered only for the back camera with a flash unit. FlashOff is the same
            // state toggleFlash emits for flash off.
            val supportFlash = hasFlashSupport() && cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA
            val state = if (supportFlash) BitmapEvent.FlashOff else BitmapEvent.FlashUnavailable
            mutableShutterState.emit(state)
        }
    }

    /**
     * Logs only when the state carries an error; known CameraX error codes get a fixed message,
     * and others log the raw code and type.
     */
    private fun logCameraError(cameraState: CameraStateInfo) {
        val error = cameraState.error ?: return
        when(error.code) {
            CameraStateInfo.ERROR_MAX_CAMERAS_IN_USE -> {
                Logger2.e(TAG, "达到最大相机使用数", error.cause)
            }

            CameraStateInfo.ERROR_CAMERA_IN_USE -> {
                Logger2.e(TAG, "相机正在被占用", error.cause)
            }

            CameraStateInfo.ERROR_OTHER_RECOVERABLE_ERROR -> {
                Logger2.e(TAG, "其他可恢复错误", error.cause)
            }

            CameraStateInfo.ERROR_CAMERA_DISABLED -> {
                Logger2.e(TAG, "相机被禁用", error.cause)
            }

            CameraStateInfo.ERROR_CAMERA_FATAL_ERROR -> {
                Logger2.e(TAG, "相机致命错误", error.cause)
            }

            CameraStateInfo.ERROR_DO_NOT_DISTURB_MODE_ENABLED -> {
                Logger2.e(TAG, "勿扰模式启用", error.cause)
            }

            else -> {
                Logger2.e(TAG, "code:${error.code}, type:${error.type}", error.cause)
            }
        }
    }
}
