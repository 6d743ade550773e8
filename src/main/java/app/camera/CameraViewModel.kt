package app.camera

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import `as`.d_2
import app.camera3.BitmapEvent
import app.camera3.CameraState
import app.camera3.CameraUiState
import app.camera3.CaptureResult
import app.camera3.OcrEvent
import com.torrator.qingyan.bean.QuestionPositionData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.LiveCallDataSource
import conversation.ConversationManager
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import o0.g_2
import repository.CameraRepository
import util.AppConfig
import app.util.FileUtil
import x.b2_2
import x.e1_2
import x.f0_2
import x.g1_2
import x.m_2
import x.u1_2
import x.u_2
import x.v_2
import x.x2_2
import xr.v0_2

class CameraViewModel(
    private val application: Application,
    private val imageCaptureRepository: CameraRepository,
) : ViewModel() {

    private lateinit var cameraProvider: g_2
    private var camera: m_2? = null
    private var isAutoSearch = true
    private var targetRotationIntValue: Int = 0
    val targetRotation: Int get() = targetRotationIntValue
    private var imageCapture: e1_2 = e1_2.b_2().m(1).e()
    private val preview: b2_2 = b2_2.a_2().l(1).e()

    private val cameraListState = MutableStateFlow(CameraUiState())
    val cameraStateFlow: d_2<CameraUiState> = cameraListState
    private val captureState = MutableStateFlow<CaptureResult>(CaptureResult.Idle)
    val captureStateFlow: d_2<CaptureResult> = captureState
    private val flashState = MutableStateFlow<BitmapEvent>(BitmapEvent.Default)
    val flashStateFlow: d_2<BitmapEvent> = flashState
    private val ocrState = MutableStateFlow<OcrEvent>(OcrEvent.NotStart)
    val ocrStateFlow: d_2<OcrEvent> = ocrState

    /**
     * Volatile because the value is written from the network callback and read by the next
     * ocrQuestion request.
     */
    @Volatile
    private var conversationId = ConversationManager.getConversationId()
    val tempImageUri: Uri get() = imageCaptureRepository.getTempImageUri(application)

    private val cameraStateObserver = Observer<v_2> { cameraState ->
        logCameraState(cameraState)
    }



    private fun logCameraState(cameraState: v_2) {
        cameraState.c()?.let { error ->
            when (error.d()) {
                2 ->
                    Logger2.error(TAG, "相机正在被占用", error.c())

                1 ->
                    Logger2.error(TAG, "达到最大相机使用数", error.c())

                3 ->
                    Logger2.error(TAG, "其他可恢复错误", error.c())

                5 ->
                    Logger2.error(TAG, "相机被禁用", error.c())

                6 -> {
                    Logger2.error(TAG, "相机致命错误", error.c())
                }

                7 -> {
                    Logger2.error(TAG, "勿扰模式启用", error.c())
                }

                else -> {
                    Logger2.error(TAG, "code:${error.d()}, type:${error.e()}", error.c())
                    // 其他未知错误
                }
            }
        }
    }

    /**
     * 由 Base64 图片获取 URI
     */
    suspend fun getUriByImageBase64(context: Context?, imageBase64: String?): Uri {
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
            // The state is read before the await. The emit below keeps those old fields and
            // replaces only cameraState and the lens list.
            val oldCameraState = cameraListState.value
            cameraProvider = g_2.i.b(application).await()
            // The back lens (1) is listed before the front lens (0). A lens is kept only if the
            // provider reports it as available.
            val availableCameras = listOf(
                1,
                0
            ).filter { lens -> cameraProvider.x(selectCamera(lens)) }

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
        val camera = camera ?: return false
        val lensFacing = camera.a().d()
        val supportFlash = camera.a().f()
        Logger2.debug(TAG, "camera lensFacing: $lensFacing, supportFlash: $supportFlash")
        return supportFlash
    }

    fun ocrQuestion(context: Context, uri: Uri, session: String?) {
        Logger2.debug(TAG, "ocrQuestion uri: $uri")
        viewModelScope.launch {
            ocrState.emit(OcrEvent.Start)
            withContext(v0_2.b()) {
                val imageBase64 =
                    FileUtil.encodeBitmapFromUriToBase64WithCompression(context, uri)
                // Encoding failure is reported as Failed with code -1 and no request is sent.
                if (imageBase64 == null) {
                    ocrState.emit(
                        OcrEvent.Failed(
                            msg = "encodeBitmapFromUriToBase64 error",
                            code = -1,
                            uri = uri,
                        )
                    )
                } else {
                    val start = System.currentTimeMillis()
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
                                // A null or empty id in the response keeps the previous
                                // conversation, so later requests stay in the same conversation.
                                if (!data.conversation_id.isNullOrEmpty()) {
                                    conversationId = data.conversation_id.orEmpty()
                                }
                                // Callback results are emitted from a new coroutine on
                                // viewModelScope, because emit must run in a coroutine.
                                viewModelScope.launch {
                                    if (data.relatecoords == null) {
                                        ocrState.emit(
                                            OcrEvent.Failed(
                                                msg = "getQuestionOCRResult error relatecoords is null",
                                                code = -1,
                                                uri = uri,
                                            )
                                        )
                                        // Auto search is turned off after a response without
                                        // coordinates or after a failed request. Only a successful
                                        // result turns it back on for the next request.
                                        isAutoSearch = false
                                    } else {
                                        ocrState.emit(
                                            OcrEvent.Success(
                                                data = data,
                                                uri = uri,
                                                rotation = 0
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
                                viewModelScope.launch {
                                    ocrState.emit(
                                        OcrEvent.Failed(
                                            msg = errorMsg.toString(),
                                            code = errorCode,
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
        // This is a no-op until startPreview has bound a camera. The same holds for focusOnPoint
        // and hasFlashUnit, which returns false.
        val camera = camera ?: return
        // 获取当前的 zoomRatio
        val currentZoomRatio = camera.a().p().value?.d() ?: 1f
        // 计算需要设置的 zoom 级别
        camera.d().d(currentZoomRatio * scale)
    }

    /**
     * 设置拍照的目标旋转角度
     */
    fun setTargetRotation(newSize: Int) {
        imageCapture.E0(newSize)
        // Cached so targetRotation can report the last value without reading it back from
        // imageCapture.
        targetRotationIntValue = newSize
    }

    /**
     * 重置相机
     */
    fun startPreview(lifecycleOwner: LifecycleOwner, previewView: PreviewView) {
        Logger2.debug(TAG, "startPreview")
        // cameraProvider is lateinit and set only by loadAvailableCameras, so that must have
        // completed first or this throws.
        val cameraSelector = selectCamera(cameraListState.value.cameraLens)
        cameraProvider.B()
        // previewView.viewPort must already be non-null here; the !! throws otherwise.
        val useCaseGroup = x2_2.a_2()
            .d(previewView.viewPort!!)
            .a(imageCapture)
            .a(preview)
            .b()
        camera = cameraProvider.n(
            lifecycleOwner,
            cameraSelector,
            useCaseGroup
        )
        preview.m0(previewView.surfaceProvider)
        // Removing the observer first keeps repeated startPreview calls from registering it twice
        // on the same camera.
        camera?.a()?.b()?.removeObserver(cameraStateObserver)
        camera?.a()?.b()?.observe(lifecycleOwner, cameraStateObserver)
        viewModelScope.launch {
            cameraListState.emit(cameraListState.value.copy(cameraState = CameraState.READY))
            captureState.emit(CaptureResult.Started)
            val event = if (hasFlashUnit()) BitmapEvent.FlashOff
            else BitmapEvent.Default
            flashState.emit(event)
        }
    }

    /**
     * 切换相机
     */
    fun switchCamera() {
        Logger2.debug(TAG, "switchCamera")
        val oldState = cameraListState.value
        // Switching is only allowed from READY or PREVIEW_ACTIVE. Emitting NOT_READY below blocks
        // a second switch until the state becomes READY again.
        if (oldState.cameraState != CameraState.READY &&
            oldState.cameraState != CameraState.PREVIEW_ACTIVE
        ) return
        // A device with a single lens keeps its current lens and state.
        if (oldState.availableCameraLenses.size == 1) {
            Logger2.warn(TAG, "switchCamera failed because only one camera!")
            return
        }
        // Flips between 1 and 0. Any other stored lens also becomes 1.
        val newState = if (oldState.cameraLens == 1) {
            oldState.copy(cameraLens = 0)
        } else oldState.copy(cameraLens = 1)
        viewModelScope.launch {
            // Resets to 2 (off) to match the Default flash event below. The next toggleFlash then
            // goes to on.
            currentFlashNodeIndex = 2
            cameraListState.emit(newState.copy(cameraState = CameraState.NOT_READY))
            captureState.emit(CaptureResult.Idle)
            flashState.emit(BitmapEvent.Default)
        }
    }

    // 闪光灯模式：0 自动，1 开启，2 关闭
    private var currentFlashNodeIndex = 2

    /**
     * 切换闪光灯模式（例如自动）
     */
    suspend fun toggleFlash() {
        // 关闭 -> 开启 -> 自动 -> 关闭
        currentFlashNodeIndex = when (currentFlashNodeIndex) {
            1 -> 0
            2 -> 1
            else -> 2
        }
        imageCapture.B0(currentFlashNodeIndex)
        val event = when (currentFlashNodeIndex) {
            0 -> BitmapEvent.FlashAuto
            1 -> BitmapEvent.FlashOn
            else -> BitmapEvent.FlashOff
        }
        flashState.emit(event)
    }

    /**
     * 根据镜头朝向获取摄像头选择器（0 为前置，1 为后置）
     */
    fun selectCamera(lensFacing: Int): u_2 = when (lensFacing) {
        0 -> u_2.c
        1 -> u_2.d
        else -> throw IllegalArgumentException("Invalid lens facing type: $lensFacing")
    }

    /**
     * 拍照
     */
    fun capturePhoto() {
        val currentState = captureState.value
        if (currentState is CaptureResult.Cancelled) return

        Logger2.debug(TAG, "capturePhoto")
        viewModelScope.launch {
            captureState.emit(CaptureResult.Cancelled)
        }

        // 创建输出文件
        val outputFile = imageCaptureRepository.createImageFile()
        val metadata = e1_2.d_2().apply {
            // 镜像
            d(cameraListState.value.cameraLens == 0)
        }

        val outputFileOptions = e1_2.g_2.a_2(outputFile)
            .b(metadata)
            .a()

        imageCapture.G0(
            outputFileOptions,
            v0_2.a().asExecutor(),
            object : e1_2.f_2 {
                override fun a(imageCaptureException: Int) {
                }

                override fun b(bitmap: Bitmap) {
                }

                override fun d(outputFileResults: e1_2.h_2) {
                    // 获取保存的URI
                    val savedUri = outputFileResults.a() ?: Uri.fromFile(outputFile)
                    imageCaptureRepository.onImageSaved(application, savedUri)
                    viewModelScope.launch {
                        captureState.emit(CaptureResult.CaptureFinished(outputFileResults))
                    }
                }

                override fun e(exception: g1_2) {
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
    fun focusOnPoint(meteringPoint: u1_2) {
        val camera = camera ?: return
        // 设置对焦和测光的配置
        val focusMeteringAction = f0_2.a_2(meteringPoint)
            .b()

        camera.d().i(focusMeteringAction)
    }

    companion object {
        private const val TAG = "CameraViewModel"
    }
}
