/*
 * Drives a CameraX camera screen: it finds the back and front lenses, binds preview and still
 * capture to a lifecycle, and handles flash, zoom, focus, capture to a file and question OCR
 * uploads. Results reach the UI only through four StateFlows: camera/lens state, capture progress,
 * flash mode and OCR progress. loadAvailableCameras must finish before startPreview, because it
 * initialises the camera provider that startPreview unbinds and binds. The bound Camera is kept
 * after each startPreview and read by the flash, zoom and focus methods. Each of those returns
 * early or reports false while no camera is bound.
 */
package app.camera

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.Surface
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import app.camera3.BitmapEvent
import app.camera3.CameraState
import app.camera3.CameraUiState
import app.camera3.CaptureResult
import app.camera3.OcrEvent
import com.torrator.qingyan.bean.QuestionPositionData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.LiveCallDataSource
import app.session.SessionIdGenerator
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import app.repository.CameraRepository
import app.util.AppConfig
import app.util.encodeBitmapFromUriToBase64WithCompression
import androidx.camera.core.CameraState as CameraStateInfo

class CameraViewModel(
    private val application: Application,
    private val imageCaptureRepository: CameraRepository,
) : ViewModel() {

    /**
     * Assigned only inside loadAvailableCameras; calling startPreview first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    private var camera: Camera? = null
    /**
     * Sent with every OCR request and rewritten by each response: true after a result with
     * coordinates, false after any failure.
     */
    private var isAutoSearch = true
    /**
     * Mirrors the rotation last passed to setTargetRotation, so callers can read it back through
     * targetRotation.
     */
    private var targetRotationIntValue: Int = 0
    val targetRotation: Int get() = targetRotationIntValue
    /**
     * One ImageCapture instance lives for the whole ViewModel, so flash mode and target rotation
     * set on it carry over across rebinds.
     */
    private var imageCapture: ImageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
    /**
     * The preview rotation is fixed here and is never changed by setTargetRotation, which only
     * touches the capture use case.
     */
    private val preview: Preview = Preview.Builder().setTargetRotation(Surface.ROTATION_90).build()

    private val cameraListState = MutableStateFlow(CameraUiState())
    val cameraStateFlow: StateFlow<CameraUiState> = cameraListState
    private val captureState = MutableStateFlow<CaptureResult>(CaptureResult.Idle)
    val captureStateFlow: StateFlow<CaptureResult> = captureState
    private val flashState = MutableStateFlow<BitmapEvent>(BitmapEvent.FlashUnavailable)
    val flashStateFlow: StateFlow<BitmapEvent> = flashState
    private val ocrState = MutableStateFlow<OcrEvent>(OcrEvent.Ask)
    val ocrStateFlow: StateFlow<OcrEvent> = ocrState

    /**
     * Volatile because the OCR callback writes it and the next ocrQuestion call reads it when
     * building its request.
     */
    @Volatile
    private var conversationId = SessionIdGenerator.generate()
    val tempImageUri: Uri get() = imageCaptureRepository.getTempImageUri(application)

    /**
     * Kept as one instance so startPreview can remove it before observing again.
     */
    private val cameraStateObserver = Observer<CameraStateInfo> { cameraState ->
        logCameraState(cameraState)
    }



    private fun logCameraState(cameraState: CameraStateInfo) {
        // Only states that carry an error are logged; normal state transitions pass through
        // silently.
        cameraState.error?.let { error ->
            when (error.code) {
                CameraStateInfo.ERROR_CAMERA_IN_USE ->
                    Logger2.error(TAG, "相机正在被占用", error.cause)

                CameraStateInfo.ERROR_MAX_CAMERAS_IN_USE ->
                    Logger2.error(TAG, "达到最大相机使用数", error.cause)

                CameraStateInfo.ERROR_OTHER_RECOVERABLE_ERROR ->
                    Logger2.error(TAG, "其他可恢复错误", error.cause)

                CameraStateInfo.ERROR_CAMERA_DISABLED ->
                    Logger2.error(TAG, "相机被禁用", error.cause)

                CameraStateInfo.ERROR_CAMERA_FATAL_ERROR -> {
                    Logger2.error(TAG, "相机致命错误", error.cause)
                }

                CameraStateInfo.ERROR_DO_NOT_DISTURB_MODE_ENABLED -> {
                    Logger2.error(TAG, "勿扰模式启用", error.cause)
                }

                else -> {
                    // Any error code not matched above is logged with its raw code and type.
                    Logger2.error(TAG, "code:${error.code}, type:${error.type}", error.cause)
                    // 其他未知错误
                }
            }
        }
    }

    /**
     * 由 Base64 图片获取 URI
     */
    suspend fun getUriByImageBase64(context: Context?, imageBase64: String?): Uri? {
        // Measures the repository save and logs the elapsed milliseconds; the URI is returned as
        // the repository gives it, including null.
        val start = System.currentTimeMillis()
        val uri = imageCaptureRepository.saveBase64Image(context, imageBase64)
        Logger2.debug(TAG, "getUriByImageBase64 consume time: ${System.currentTimeMillis() - start}")
        return uri
    }

    /**
     * 扫描可用摄像头
     */
    fun loadAvailableCameras() {
        viewModelScope.launch {
            // The snapshot is taken before the provider await, so the emitted copy carries the
            // other fields as they were when the coroutine started.
            val oldCameraState = cameraListState.value
            cameraProvider = ProcessCameraProvider.getInstance(application).await()
            // Back is checked before front, so on a device with both lenses the list is
            // [LENS_FACING_BACK, LENS_FACING_FRONT].
            val availableCameras = listOf(
                CameraSelector.LENS_FACING_BACK,
                CameraSelector.LENS_FACING_FRONT
            ).filter { lens -> cameraProvider.hasCamera(selectCamera(lens)) }

            cameraListState.emit(
                oldCameraState.copy(
                    cameraState = CameraState.READY,
                    availableCameraLenses = availableCameras
                )
            )
        }
    }

    /**
     * 是否支持闪光灯
     */
    fun hasFlashUnit(): Boolean {
        // With no bound camera, flash support is reported as false.
        val camera = camera ?: return false
        val lensFacing = camera.cameraInfo.lensFacing
        val supportFlash = camera.cameraInfo.hasFlashUnit()
        Logger2.debug(TAG, "camera lensFacing: $lensFacing, supportFlash: $supportFlash")
        return supportFlash
    }

    fun ocrQuestion(context: Context, uri: Uri, session: String?) {
        Logger2.debug(TAG, "ocrQuestion uri: $uri")
        // OcrEvent.Start is emitted first, and exactly one Failed or Success event follows it.
        viewModelScope.launch {
            ocrState.emit(OcrEvent.Start)
            // The image is decoded and compressed on the IO dispatcher, off the main thread.
            withContext(Dispatchers.IO) {
                val imageBase64 =
                    encodeBitmapFromUriToBase64WithCompression(context, uri)
                // If encoding yields null, no request is sent and the UI gets Failed with code -1.
                if (imageBase64 == null) {
                    ocrState.emit(
                        OcrEvent.Failed(
                            error = "encodeBitmapFromUriToBase64 error",
                            errorCode = -1,
                            uri = uri,
                        )
                    )
                } else {
                    val start = System.currentTimeMillis()
                    // The image goes as a JPEG data URL, along with the current isAutoSearch flag
                    // and the conversation id kept from earlier responses.
                    LiveCallDataSource.getStudySupportQuestionSplitCall(
                        "data:image/jpeg;base64,$imageBase64",
                        isAutoSearch,
                        AppConfig.getInstance().userId,
                        session,
                        "single",
                        0,
                        "",
                        "",
                        conversationId
                    )
                        .enqueue(object : AMRetrofitCallback<QuestionPositionData>() {
                            override fun success(data: QuestionPositionData) {
                                Logger2.debug(
                                    TAG,
                                    "ocr question success consume: ${System.currentTimeMillis() - start}"
                                )
                                // An empty or missing conversation id in a response keeps the
                                // previous id, so the session stays continuous.
                                if (!data.conversation_id.isNullOrEmpty()) {
                                    conversationId = data.conversation_id.orEmpty()
                                }
                                // The callback is switched back into viewModelScope so the emit
                                // and the isAutoSearch change happen in a coroutine.
                                viewModelScope.launch {
                                    // A response without relatecoords counts as a failure for the
                                    // UI and turns auto-search off for the next request.
                                    if (data.relatecoords == null) {
                                        ocrState.emit(
                                            OcrEvent.Failed(
                                                error = "getQuestionOCRResult error relatecoords is null",
                                                errorCode = -1,
                                                uri = uri,
                                            )
                                        )
                                        isAutoSearch = false
                                    } else {
                                        // Orientation is always reported as 0 here.
                                        ocrState.emit(
                                            OcrEvent.Success(
                                                data = data,
                                                uri = uri,
                                                orientation = 0
                                            )
                                        )
                                        isAutoSearch = true
                                    }
                                }
                            }

                            override fun failed(errorCode: Int, errorMsg: String?) {
                                Logger2.debug(
                                    TAG,
                                    "ocr question failed consume: ${System.currentTimeMillis() - start}"
                                )
                                // Network or server failures pass their code and message straight
                                // to the UI; a null message becomes the text "null" through
                                // toString.
                                viewModelScope.launch {
                                    ocrState.emit(
                                        OcrEvent.Failed(
                                            error = errorMsg.toString(),
                                            errorCode = errorCode,
                                            uri = uri,
                                        )
                                    )
                                    Logger2.warn(
                                        TAG,
                                        "getQuestionOCRResult failed errorCode: $errorCode, errorMsg: $errorMsg"
                                    )
                                    isAutoSearch = false
                                }
                            }
                        })
                }
            }
        }
    }

    fun setZoom(scale: Float) {
        // The call does nothing until startPreview has bound a camera.
        val camera = camera ?: return
        // 获取当前的 zoomRatio
        val currentZoomRatio = camera.cameraInfo.zoomState.value?.zoomRatio ?: 1f
        // 计算需要设置的 zoom 级别
        camera.cameraControl.setZoomRatio(currentZoomRatio * scale)
    }

    /**
     * 设置拍照的目标旋转角度
     */
    fun setTargetRotation(rotation: Int) {
        // Only still captures follow this rotation; the preview keeps its fixed rotation.
        imageCapture.targetRotation = rotation
        targetRotationIntValue = rotation
    }

    /**
     * 重置相机
     */
    fun startPreview(lifecycleOwner: LifecycleOwner, previewView: PreviewView) {
        Logger2.debug(TAG, "startPreview")
        // The lens comes from the UI state, so after switchCamera changes cameraLens, the next
        // call binds the other lens.
        val cameraSelector = selectCamera(cameraListState.value.cameraLens)
        // Every use case is unbound first so the same Preview and ImageCapture can be bound again
        // without conflict.
        cameraProvider.unbindAll()
        // Capture and preview share the PreviewView's viewport, so the saved photo is cropped to
        // what the preview shows; the `!!` throws if the view has no viewport yet.
        val useCaseGroup = UseCaseGroup.Builder()
            .setViewPort(previewView.viewPort!!)
            .addUseCase(imageCapture)
            .addUseCase(preview)
            .build()
        camera = cameraProvider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector,
            useCaseGroup
        )
        preview.setSurfaceProvider(previewView.surfaceProvider)
        // Removing first keeps repeated calls from registering the same observer twice on one
        // camera's state.
        camera?.cameraInfo?.cameraState?.removeObserver(cameraStateObserver)
        camera?.cameraInfo?.cameraState?.observe(lifecycleOwner, cameraStateObserver)
        viewModelScope.launch {
            cameraListState.emit(cameraListState.value.copy(cameraState = CameraState.READY))
            captureState.emit(CaptureResult.Started)
            // This runs after binding, so hasFlashUnit checks the camera that was just bound.
            val event = if (hasFlashUnit()) BitmapEvent.FlashOff
            else BitmapEvent.FlashUnavailable
            flashState.emit(event)
        }
    }

    /**
     * 切换相机
     */
    fun switchCamera() {
        Logger2.debug(TAG, "switchCamera")
        val oldState = cameraListState.value
        // Switching is allowed only while the camera is READY or PREVIEW_ACTIVE.
        if (oldState.cameraState != CameraState.READY &&
            oldState.cameraState != CameraState.PREVIEW_ACTIVE
        ) return
        // A single lens means there is nothing to switch to; an empty list does not take this
        // branch.
        if (oldState.availableCameraLenses.size == 1) {
            Logger2.warn(TAG, "switchCamera failed because only one camera!")
            return
        }
        // Any lens other than back is treated as front, so the toggle always lands on back or
        // front.
        val newState = if (oldState.cameraLens == CameraSelector.LENS_FACING_BACK) {
            oldState.copy(cameraLens = CameraSelector.LENS_FACING_FRONT)
        } else oldState.copy(cameraLens = CameraSelector.LENS_FACING_BACK)
        // No camera is rebound here. The state goes to NOT_READY with the new lens, flash is
        // forced off, and capture returns to Idle until startPreview runs again.
        viewModelScope.launch {
            currentFlashMode = ImageCapture.FLASH_MODE_OFF
            imageCapture.flashMode = currentFlashMode
            cameraListState.emit(newState.copy(cameraState = CameraState.NOT_READY))
            captureState.emit(CaptureResult.Idle)
            flashState.emit(BitmapEvent.FlashUnavailable)
        }
    }

    // 闪光灯模式：0 自动，1 开启，2 关闭
    private var currentFlashMode = ImageCapture.FLASH_MODE_OFF

    /**
     * 切换闪光灯模式（例如自动）
     */
    suspend fun toggleFlash() {
        // 关闭 -> 开启 -> 自动 -> 关闭
        currentFlashMode = when (currentFlashMode) {
            // The cycle is OFF → ON → AUTO → OFF; any other mode value also resets to OFF.
            ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
            else -> ImageCapture.FLASH_MODE_OFF
        }
        imageCapture.flashMode = currentFlashMode
        // The UI event is derived from the new mode, so the button always shows what was just
        // applied to ImageCapture.
        val event = when (currentFlashMode) {
            ImageCapture.FLASH_MODE_AUTO -> BitmapEvent.FlashAuto
            ImageCapture.FLASH_MODE_ON -> BitmapEvent.FlashOn
            else -> BitmapEvent.FlashOff
        }
        flashState.emit(event)
    }

    /**
     * 根据镜头朝向获取摄像头选择器（0 为前置，1 为后置）
     */
    fun selectCamera(lensFacing: Int): CameraSelector = when (lensFacing) {
        // Any other lens value, such as an external camera, throws IllegalArgumentException.
        CameraSelector.LENS_FACING_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        CameraSelector.LENS_FACING_BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        else -> throw IllegalArgumentException("Invalid lens facing type: $lensFacing")
    }

    /**
     * 拍照
     */
    fun capturePhoto() {
        val currentState = captureState.value
        // Cancelled serves as the busy marker: once a capture starts, further calls return until
        // the result replaces it with CaptureFinished or CaptureFailed.
        if (currentState is CaptureResult.Cancelled) return

        Logger2.debug(TAG, "capturePhoto")
        viewModelScope.launch {
            captureState.emit(CaptureResult.Cancelled)
        }

        // 创建输出文件
        val outputFile = imageCaptureRepository.createImageFile()
        // Front-camera shots are saved mirrored horizontally so they match the mirrored preview.
        val metadata = ImageCapture.Metadata().apply {
            // 镜像
            isReversedHorizontal = cameraListState.value.cameraLens == CameraSelector.LENS_FACING_FRONT
        }

        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(outputFile)
            .setMetadata(metadata)
            .build()

        // The callbacks run on the Default dispatcher's executor, so state updates are routed back
        // through viewModelScope.
        imageCapture.takePicture(
            outputFileOptions,
            Dispatchers.Default.asExecutor(),
            object : ImageCapture.OnImageSavedCallback {
                // Progress and postview callbacks are not used.
                override fun onCaptureProcessProgressed(progress: Int) {
                }

                override fun onPostviewBitmapAvailable(bitmap: Bitmap) {
                }

                // When CameraX gives no saved URI, the URI is built from the output file. The
                // repository is told about the file before the UI sees CaptureFinished.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // 获取保存的URI
                    val savedUri = outputFileResults.savedUri ?: Uri.fromFile(outputFile)
                    imageCaptureRepository.onImageSaved(application, savedUri)
                    viewModelScope.launch {
                        captureState.emit(CaptureResult.CaptureFinished(outputFileResults))
                    }
                }

                // A failed capture still clears the Cancelled marker by emitting CaptureFailed, so
                // another capture can start.
                override fun onError(exception: ImageCaptureException) {
                    viewModelScope.launch {
                        captureState.emit(CaptureResult.CaptureFailed(exception))
                    }
                }
            })
    }

    /**
     * 对焦
     *
     * @param meteringPoint 对焦点
     */
    fun focusOnPoint(meteringPoint: MeteringPoint) {
        // A tap before any camera is bound is ignored.
        val camera = camera ?: return
        // 设置对焦和测光的配置
        val focusMeteringAction = FocusMeteringAction.Builder(meteringPoint)
            .build()

        // The action keeps the builder's default modes and timeout, and only the metering point
        // comes from the caller.
        camera.cameraControl.startFocusAndMetering(focusMeteringAction)
    }

    companion object {
        private const val TAG = "CameraViewModel"
    }
}
