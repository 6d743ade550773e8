/*
 * Runs a full-screen camera screen that captures a question photo or takes one from the album,
 * sends it to OCR through CameraViewModel, then opens RectCropImageActivity with the located
 * region and returns its result to the caller. onCreate connects a CameraOverlay to the view
 * model. Overlay events drive capture, flash, zoom, focus, lens switching and album picking, while
 * view-model flows for camera, capture, OCR and flash state update the overlay and a shared
 * uiState of button enablement. captureUri is the shared image handle: a finished capture or an
 * album pick sets it, the image returned by OCR may replace it, and it is then passed to the crop
 * screen. Album access goes through EasyPermissions with a description dialog, a runtime request
 * and a settings dialog on permanent refusal.
 */
package com.torrator.qingyan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.camera.CameraViewModel
import app.camera.ImageCaptureViewModelFactory
import app.camera2.CameraRotationTracker
import app.camera2.CaptureScreenViewState
import app.camera3.CameraAction
import app.camera3.CameraMode
import app.camera3.CameraState
import app.camera3.CaptureResult
import app.camera3.OcrEvent
import app.camera3.PermissionState
import app.dialog.CustomDialog
import app.dialog.LoadingDialogManager
import app.home.ImagePathUtil
import app.home.ScreenUtils
import logging.Logger2
import app.repository.CameraRepository
import app.util.ActionSheet
import app.util.Analytics
import app.util.CameraUtil
import app.util.isAnimatedWebP
import app.util.ToastUtils
import app.util.runWhenAttached
import binding.ActivityCameraPreviewBinding
import camera.overlay.CameraOverlay
import camera.overlay.CaptureQuestionTipsDialog
import com.torrator.qingyan.bean.QuestionPositionData
import com.torrator.qingyan.camera.R
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

/**
 * 相机扫题界面
 */
class CameraPreviewActivity : BaseAppCompatActivity(),
    EasyPermissions.PermissionCallbacks {

    companion object {
        private const val TAG = "CameraPreviewActivity"

        const val PERMISSION_ALBUM_REQUEST_CODE = 100
        /**
         * On Android 13 and above only READ_MEDIA_IMAGES is requested; below that, read and write
         * external storage, so every hasPermissions check below needs all entries of the chosen
         * array.
         */
        private val REQUIRED_PERMISSIONS = if (CameraUtil.isAndroid13OrAbove()) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }


    private lateinit var binding: ActivityCameraPreviewBinding
    /**
     * Launchers for the album picker and the crop screen; their callbacks route to
     * handleAlbumResult and handleCropResult.
     */
    private lateinit var albumLauncher: ActivityResultLauncher<Intent>
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>
    /**
     * Kept so onRequestPermissionsResult can dismiss the description dialog once the system prompt
     * returns; null when none is showing.
     */
    private var permissionDialog: PermissionsDescriptionDialogFragment? = null

    private lateinit var cameraScreen: CameraOverlay
    private lateinit var cameraViewModel: CameraViewModel

    /**
     * Seeded once in onCreate from getCameraPermissionStatus and combined with the camera state in
     * observePermissionAndCamera.
     */
    private lateinit var permissionState: MutableStateFlow<PermissionState>

    /**
     * Image that OCR and cropping work on: cleared when a capture starts, set by a finished
     * capture or an album pick, and possibly replaced in startCrop by the image OCR returns.
     */
    private var captureUri: Uri? = null
    /**
     * Button enablement state; each update derives from the current value and is re-rendered by
     * the collector in onCreate.
     */
    private val uiState = MutableStateFlow(CaptureScreenViewState())

    private var imageCaptured: Boolean = false
    private var orientationListener: CameraRotationTracker? = null
    /**
     * Lets setupOrientation skip the immediate tips rotation on the first onStart and apply it on
     * every later one.
     */
    private var isFirstStart: Boolean = true
    /**
     * Read from the intent on first access; a null or empty permission_details extra falls back to
     * the default text, otherwise the extra is inserted into the rationale used by the description
     * dialog, the runtime request and the settings dialog.
     */
    private val permissionDetails: String by lazy {
        val permissionExtra = intent.getStringExtra("permission_details")
        if (!TextUtils.isEmpty(permissionExtra)) {
            "请授权相册权限，以便使用${permissionExtra}功能"
        } else {
            "请授权相册权限，以便使用AI教师功能"
        }
    }
    /**
     * Passed unchanged to ocrQuestion; the value screen also strips the tips background and hides
     * the title in onCreate.
     */
    private val scanType: String? by lazy {
        intent.getStringExtra("scanType")
    }
    /**
     * These extras default to empty strings and are forwarded to the crop screen;
     * monitorSourceValue is also added to analytics as pds, but only when non-empty.
     */
    private val scanResultType: String by lazy {
        intent.getStringExtra("scanResultType") ?: ""
    }

    private val eduSource: String by lazy {
        intent.getStringExtra("edu_source") ?: ""
    }

    private val monitorSourceValue: String by lazy {
        intent.getStringExtra("monitor_source") ?: ""
    }



   
    /**
     * Tag string handed to the description dialog, chosen by the same Android 13 split as
     * REQUIRED_PERMISSIONS.
     */
    private val cameraPermissionInfo
        get() = if (CameraUtil.isAndroid13OrAbove()) {
            "tag_album_permission_info"
        } else {
            "tag_write_storage_permission_info"
        }

    /**
     * Maps the camera permission to three states: granted; denied with a rationale to show, which
     * the platform reports after an earlier refusal; or denied without rationale, which covers
     * both a first request and a permanent refusal and cannot tell them apart.
     */
    private fun getCameraPermissionStatus(): PermissionState {
        val cameraPermission = ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        )

        return when {
            cameraPermission == PackageManager.PERMISSION_GRANTED -> {
                // 权限已授予
                PermissionState.PermissionGranted
            }

            ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA
            ) -> {
                // 权限被拒绝过，建议向用户解释需要该权限
                PermissionState.PermissionDenied(true)
            }

            else -> {
                // 未授权且无需解释（首次请求或已永久拒绝）
                PermissionState.PermissionDenied(false)
            }
        }
    }

    /**
     * Runs in its own coroutine, so it is not cancelled when the OCR collector receives its next
     * event.
     */
    private fun startCrop(data: QuestionPositionData) {
        lifecycleScope.launch {
            // Without an image there is nothing to crop, but the loading dialog is still dismissed
            // and the post view hidden at the end.
            if (captureUri != null) {
                val intent = Intent(
                    this@CameraPreviewActivity, RectCropImageActivity::class.java
                )

                val imageUriString = data.imagebase64

                // When OCR returns its own image, it is converted to a Uri and replaces
                // captureUri; a null conversion keeps the captured or picked image.
                if (!imageUriString.isNullOrEmpty()) {
                    val imageUri = cameraViewModel.getUriByImageBase64(
                        this@CameraPreviewActivity,
                        imageUriString
                    )

                    if (imageUri != null) {
                        captureUri = imageUri
                    }
                } 



                intent.putExtra("image_uri", captureUri)

                // Crop bounds come from the left-top and right-bottom points; when relatecoords is
                // null no bounds are sent, and neither are scanResultType, edu_source or
                // monitor_source, since they are added inside the same block.
                data.relatecoords?.let { rect ->
                    with(intent) {
                        putExtra("left_position", rect.lefttop.x)
                        putExtra("top_position", rect.lefttop.y)
                        putExtra("right_position", rect.rightboom.x)
                        putExtra("bottom_position", rect.rightboom.y)

                        putExtra("scanResultType", scanResultType)
                        putExtra("edu_source", eduSource)
                        putExtra("monitor_source", monitorSourceValue)
                    }
                }
                // The outcome is handled by handleCropResult, which finishes this screen only on
                // RESULT_OK with data.
                cropLauncher.launch(intent)
            } else {
                Logger2.d(TAG, "try gotoCropActivity but capture uri is null")
            }
            // Runs after either branch so the loading dialog shown on OcrEvent.Start never stays
            // up.
            LoadingDialogManager.getInstance().dismiss()
            cameraScreen.hidePostView()
        }
    }

    /**
     * Maps overlay events to actions: Idle finishes, Reset opens the album flow, Release toggles
     * flash, Lock records analytics and captures, Unlock switches lens, and Scale and Focus pass
     * their values to zoom and focus.
     */
    private fun observeCameraState() {
        lifecycleScope.launch {
            cameraScreen.events.collectLatest {
                when (it) {
                    CameraAction.Idle -> {
                        finish()
                    }

                    CameraAction.Reset -> {
                        Analytics.getInstance()
                            .trackClick("voicecall", "AIteacher_photo")
                        // Goes through the permission check; the album opens now, or after a grant
                        // through openImageAlbum.
                        pickImageFromAlbum()
                    }

                    CameraAction.Release -> {
                        cameraViewModel.toggleFlash()
                    }

                    CameraAction.Lock -> {
                        val trackParams = HashMap<String, String>().apply {
                            this["ct"] = "camera_confirm"
                            if (!TextUtils.isEmpty(monitorSourceValue)) {
                                put("pds", monitorSourceValue)
                            }
                        }

                        Analytics.getInstance()
                            .trackClickWithParams("home", trackParams)

                        // The outcome arrives later on captureStateFlow and is handled in
                        // observeCaptureState.
                        cameraViewModel.capturePhoto()
                    }

                    CameraAction.Unlock -> {
                        cameraViewModel.switchCamera()
                    }

                    is CameraAction.Scale -> {
                        cameraViewModel.setZoom(it.scaleFactor)
                    }

                    is CameraAction.Focus -> {
                        cameraViewModel.focusOnPoint(it.meteringPoint)
                    }
                }
            }
        }
    }

    /**
     * Reacts to capture progress; collectLatest cancels any still-suspended handling of an earlier
     * state when a newer one arrives.
     */
    private fun observeCaptureState() {
        lifecycleScope.launch {
            cameraViewModel.captureStateFlow.collectLatest {
                when (it) {
                    is CaptureResult.Started -> {
                        // Clearing the previous image makes startCrop log and skip rather than
                        // crop an image from an earlier attempt.
                        captureUri = null
                        imageCaptured = false
                        uiState.emit(
                            uiState.value.update {
                                it.withShutterEnabled(true).withSwitchLensEnabled(true)
                            }
                        )
                    }

                    is CaptureResult.CaptureFinished -> {
                        uiState.emit(uiState.value.update {
                            it.withShutterEnabled(true).withSwitchLensEnabled(true)
                        })
                        // A null savedUri leaves captureUri null and skips both the post image and
                        // OCR.
                        captureUri = it.outputResults.savedUri
                        imageCaptured = true

                        captureUri?.let { uri ->
                            cameraScreen.showPostImage(
                                uri, cameraViewModel.targetRotation
                            )
                            // The OCR result comes back on ocrStateFlow and is handled in
                            // observeCameraEvents.
                            cameraViewModel.ocrQuestion(
                                this@CameraPreviewActivity, uri, scanType
                            )
                        }
                    }

                    is CaptureResult.CaptureFailed -> {
                        Logger2.d(TAG, "Couldn't take photo")
                        // Restarts the preview so the user can try again; the buttons are
                        // re-enabled below.
                        cameraViewModel.startPreview(
                            this@CameraPreviewActivity, binding.previewView
                        )
                        uiState.emit(uiState.value.update {
                            it.withShutterEnabled(true).withSwitchLensEnabled(true)
                        })
                    }

                    is CaptureResult.Cancelled -> {
                        // Cancelled is the only capture state that disables the shutter and lens
                        // switch.
                        uiState.emit(uiState.value.update {
                            it.withShutterEnabled(false).withSwitchLensEnabled(false)
                        })
                    }

                    is CaptureResult.Idle -> {
                        uiState.emit(uiState.value.update {
                            it.withShutterEnabled(true).withSwitchLensEnabled(true)
                        })
                    }
                }
            }
        }
    }

    /**
     * Drives the loading dialog and the move to cropping from OCR progress, on the main dispatcher
     * since it shows dialogs and touches views.
     */
    private fun observeCameraEvents() {
        lifecycleScope.launch(Dispatchers.Main) {
            cameraViewModel.ocrStateFlow.collectLatest {
                when (it) {
                    OcrEvent.Start -> {
                        LoadingDialogManager.getInstance().show(
                            fragmentManager, "识别中...", true
                        )
                    }

                    is OcrEvent.Success -> {
                        // startCrop dismisses the loading dialog itself, so it is not dismissed
                        // here.
                        startCrop(it.data)
                        val trackParams = HashMap<String, String>().apply {
                            this["ct"] = "AIteacher_questlocat_ok"
                            if (!TextUtils.isEmpty(monitorSourceValue)) {
                                put("pds", monitorSourceValue)
                            }
                        }
                        Analytics.getInstance().trackPageView("home", trackParams)
                    }

                    is OcrEvent.Failed -> {
                        // On failure the loading dialog closes, a tips dialog appears and the post
                        // image shown after capture is hidden.
                        LoadingDialogManager.getInstance().dismiss()
                        showCameraTipsDialog()
                        cameraScreen.hidePostView()
                    }

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * combine emits whenever either flow changes, pairing the latest values, so while permission
     * stays denied the toast repeats on each camera-state change.
     */
    private fun observePermissionAndCamera() {
        lifecycleScope.launch {
            permissionState.combine(cameraViewModel.cameraStateFlow) { permission, cameraState ->
                Pair(permission, cameraState)
            }.collectLatest { (permission, cameraState) ->
                if (permission !is PermissionState.PermissionGranted && permission is PermissionState.PermissionDenied) {
                    ToastUtils.showToastAsync("请先授予相机权限，再进入此页面")
                }

                when (cameraState.cameraState) {
                    CameraState.NOT_READY -> {
                        Logger2.info(TAG, "Camera is not ready")
                        uiState.emit(uiState.value.update {
                            it.withShutterEnabled(false).withSwitchLensEnabled(false)
                        })
                        // Buttons stay disabled while the available cameras are loaded.
                        cameraViewModel.loadAvailableCameras()
                    }

                    CameraState.READY -> {
                        Logger2.info(TAG, "Camera is ready")
                        // startPreview is deferred until previewView is attached, so it never runs
                        // against a detached view.
                        binding.previewView.runWhenAttached {
                            cameraViewModel.startPreview(
                                this@CameraPreviewActivity, binding.previewView
                            )
                        }
                    }

                    CameraState.PREVIEW_ACTIVE -> {
                        Logger2.info(TAG, "Camera preview is active")
                    }

                    CameraState.PREVIEW_STOPPED -> {
                        Logger2.info(TAG, "Camera preview is stopped")
                    }
                }
            }
        }
    }

    /**
     * Creates a new tracker on every onStart and onStop stops it, so one listener runs while the
     * screen is visible.
     */
    private fun setupOrientation() {
        orientationListener = CameraRotationTracker(this) {
            cameraViewModel.setTargetRotation(it)
            // Maps the Surface rotation constant to degrees for the tips, e.g. ROTATION_270 gives
            // 270f; any other value, including ROTATION_0, gives 0f.
            val angle = when (it) {
                Surface.ROTATION_90 -> {
                    90f
                }

                Surface.ROTATION_180 -> {
                    180f
                }

                Surface.ROTATION_270 -> {
                    270f
                }

                else -> {
                    0f
                }
            }
            cameraScreen.rotateTipsTo(angle)
        }.apply {
            start()
        }

        // On later starts the tips rotate at once from the display rotation, since Surface
        // constants 0 to 3 times 90 give 0 to 270 degrees, e.g. ROTATION_180 (2) gives 180f; the
        // first start only clears the flag.
        if (!isFirstStart) {
            val rotation =
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
            cameraScreen.rotateTipsTo(rotation * 90f)
        } else {
            isFirstStart = false
        }
    }

    /**
     * Opens the album at once when all album permissions are held; otherwise requests them.
     */
    private fun pickImageFromAlbum() {
        if (EasyPermissions.hasPermissions(this, *REQUIRED_PERMISSIONS)) {
            // Has permissions, open photo picker
            CameraUtil.openPhotoAlbum(albumLauncher)
        } else {
            // The description dialog appears only when no permission in the set has been denied
            // before; after a refusal, the request carries permissionDetails as its rationale
            // instead.
            if (!EasyPermissions.somePermissionDenied(this, *REQUIRED_PERMISSIONS)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInManager(
                    supportFragmentManager,
                    "相册权限使用说明",
                    permissionDetails,
                    cameraPermissionInfo
                )
            }
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(
                    this, PERMISSION_ALBUM_REQUEST_CODE, *REQUIRED_PERMISSIONS
                ).setRationale(permissionDetails).build()
            )
        }
    }

    /**
     * EasyPermissions invokes this once all permissions for PERMISSION_ALBUM_REQUEST_CODE are
     * granted; the check repeats, so a call without permission does nothing.
     */
    @AfterPermissionGranted(PERMISSION_ALBUM_REQUEST_CODE)
    fun openImageAlbum() {
        if (EasyPermissions.hasPermissions(this, *REQUIRED_PERMISSIONS)) {
            // Has permissions, open photo picker
            CameraUtil.openPhotoAlbum(albumLauncher)
        }
    }

    /**
     * Shown when OCR fails to locate a question, using the one-question capture mode.
     */
    private fun showCameraTipsDialog() {
        val captureQuestionDialog = CaptureQuestionTipsDialog(
            this,
            CameraMode.CaptureOneQuestionMode,
            true
        )
        captureQuestionDialog.show()
    }

    /**
     * Accepts only RESULT_OK with a Uri; a cancelled pick or missing data leaves the screen
     * unchanged.
     */
    private fun handleAlbumResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data ?: return

            val filePath = ImagePathUtil.getPathFromUri(this, uri)
            if (!filePath.isNullOrEmpty()) {
                // Format checks are substring matches on the resolved path, so a.gif, or any path
                // containing .tiff, is rejected; when no path resolves, all checks including the
                // animated WebP one are skipped and the image goes to OCR.
                if (filePath.contains(".gif") || filePath.contains(".tiff")) {
                    ToastUtils.showToastOnMain(this, "不支持该格式文件，请尝试其他格式")
                    return
                }

                if (isAnimatedWebP(this, uri)) {
                    ToastUtils.showToastOnMain(this, "不支持该格式文件，请尝试其他格式")
                    return
                }
            }

            // From here the album image follows the same OCR and crop path as a camera capture.
            captureUri = uri
            cameraViewModel.ocrQuestion(this, uri, scanType)
        }
    }

    /**
     * Forwards the crop screen's data to this activity's caller as RESULT_OK and closes; any other
     * result leaves the user on the camera screen.
     */
    private fun handleCropResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data ?: return
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Nothing is needed here; opening the album on grant happens in openImageAlbum.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Only a permanent refusal gets the dialog with a settings button; a plain refusal shows
     * nothing, and the album button can ask again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(
                this, perms
            )
        ) {
            val exitDialog: CustomDialog = CustomDialog(this).build().reset()
                .setTitle("开启相册权限")
                .setMessage(permissionDetails)
                .setNegativeButton(
                    "取消", R.color.permission_tips_text, null
                ).setPositiveButton(
                    "去打开", R.color.permission_tips_text, ::openAppSettings
                )
            exitDialog.show()
        }
    }

    /**
     * App 设置页
     * @param v View
     */
    private fun openAppSettings(v: View) {
        // Takes a View so it can be passed as the positive-button callback; the view is not used.
        val dialog = ActionSheet(this)
        dialog.openAppSettings()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The description dialog closes before results are dispatched, whether or not the request
        // was granted.
        dismissCameraPermissionInfoDialog()

        // 把运行时结果分发到注解标注的方法，例如 @AfterPermissionGranted。
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 关闭权限提示框
     */
    @Suppress("ktlint:standard:function-naming")
    fun dismissCameraPermissionInfoDialog() {
        // 关闭权限提示框
        if (permissionDialog != null) {
            permissionDialog!!.dismiss()
            // Clearing the field turns repeated calls into a no-op.
            permissionDialog = null
        }
    }

    /**
     * Must run during onCreate, before the activity is started, as registerForActivityResult
     * requires.
     */
    fun initLauncher() {
        albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleAlbumResult(it)
        }
        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleCropResult(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstStart = true
        // The binding must exist before setupFullscreenShow, which pads binding.root.
        binding = ActivityCameraPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupFullscreenShow()

        if (TextUtils.equals(scanType, "screen")) {
            binding.tvTips.background = null
            binding.tvTitle.visibility = View.GONE
        }
        // 使用方tips可定制
        when {
            // Writing, English reading and Chinese reading sources get their own tips text; any
            // other source keeps the layout default.
            TextUtils.equals(eduSource, "english_write_req") ||
                    TextUtils.equals(eduSource, "english_write_content") ||
                    TextUtils.equals(eduSource, "chinese_write_req") ||
                    TextUtils.equals(
                        eduSource,
                        "chinese_write_content"
                    ) -> {
                binding.tvTips.text =
                    getString(R.string.camera_capture_problem_writting_tips)
            }

            TextUtils.equals(eduSource, "english_read_req") -> {
                binding.tvTips.text =
                    getString(R.string.camera_capture_problem_reading_tips)
            }

            TextUtils.equals(eduSource, "chinese_read_req") -> {
                binding.tvTips.text =
                    getString(R.string.camera_capture_problem_chinese_reading_tips)
            }
        }

        val cameraFactory = ImageCaptureViewModelFactory(
            this.application,
            CameraRepository.getInstance(applicationContext)
        )

        // ViewModelProvider keeps the same view model across configuration changes, so camera
        // state survives recreation.
        cameraViewModel = ViewModelProvider(this, cameraFactory)[CameraViewModel::class.java]

        cameraScreen = CameraOverlay(binding)
        lifecycleScope.launch {
            uiState.collectLatest {
                cameraScreen.bindFlipState(it)
            }
        }


        // Must be assigned before observePermissionAndCamera starts, since that reads this
        // lateinit field.
        permissionState = MutableStateFlow(getCameraPermissionStatus())

        initLauncher()


        lifecycleScope.launch {
            // Re-runs on each resume, so the thumbnail appears once permission is granted,
            // including after a return from the settings screen.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (EasyPermissions.hasPermissions(
                        this@CameraPreviewActivity, *REQUIRED_PERMISSIONS
                    )
                ) {
                    cameraScreen.showAlbumThumbnail(cameraViewModel.tempImageUri)
                }
            }
        }

        // The observers start only after the view model, overlay and permission state are ready;
        // each runs in lifecycleScope until the activity is destroyed.
        observePermissionAndCamera()
        observeCameraState()
        observeCameraEvents()
        observeCaptureState()

        lifecycleScope.launch {
            // Keeps the flash icon in step with the view model, including toggles from the Release
            // event.
            cameraViewModel.flashStateFlow.collectLatest {
                cameraScreen.updateFlashIcon(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.info(TAG, "onResume")
    }

    override fun onStart() {
        super.onStart()
        setupOrientation()
    }

    override fun onStop() {
        // Stopped before super.onStop so no rotation callback reaches the view model while the
        // screen is stopped.
        orientationListener?.stop()
        super.onStop()
    }

    /**
     * Lets the layout run behind the system bars, hides navigation in sticky immersive mode and
     * makes both bars transparent, then pads the root by the status bar height so content starts
     * below it.
     */
    fun setupFullscreenShow() {
        // 设置窗口标志
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // 设置系统UI标志
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or     // 布局延伸到状态栏下
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // 隐藏导航栏
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or     // 保持沉浸模式
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )

        // 设置窗口颜色（可选）
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // 顶部留出状态栏高度
        val statusBarHeight = ScreenUtils.getStatusBarHeight(this)
        binding.root.setPadding(0, statusBarHeight, 0, 0)
    }
}
