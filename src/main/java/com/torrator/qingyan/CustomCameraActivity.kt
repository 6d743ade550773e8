/*
 * Runs a multi-mode camera screen that captures or picks images, sends them through recognition in
 * CustomCameraViewModel, and returns results to the caller. onCreate builds the binding and view
 * model and reads intent extras into fields and the view model. It then registers the result
 * launchers, wires views and gestures, and starts the flow collectors, in that order, because
 * later steps read state set by earlier ones. A captured or picked image follows one of three
 * paths: it goes straight back through setResult and finish, it opens a follow-up screen through
 * cropLauncher, or it is added to the multi-page list in viewModel.ocrResultFlow, which is capped
 * at 10 entries. The companion accessors let the helper collector classes reach private members.
 */
package com.torrator.qingyan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.camera3.CameraMode
import app.camera3.parseCameraMode
import app.camera3.toModeName
import app.camera3.PermissionState
import app.camera2.CameraRotationTracker
import app.camera2.CaptureScreenViewState
import camera.overlay.CaptureExampleDialog
import camera.overlay.CaptureQuestionTipsDialog
import camera.overlay.RingDrawable
import com.bumptech.glide.Glide
import com.torrator.qingyan.bean.CaptureQuestionOutputData
import com.torrator.qingyan.bean.HandleCaptureInputPageData
import com.torrator.qingyan.bean.HandleInputPageData
import com.torrator.qingyan.bean.OcrStatus
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.QuestionPositionData
import com.torrator.qingyan.bean.oaid.CaptureConfigData
import com.torrator.qingyan.bean.oaid.CaptureConfigItem
import com.torrator.qingyan.bean.oaid.CustomCameraConfigData
import com.torrator.qingyan.camera.R
import com.torrator.qingyan.container.ChooseWrongQuestionContainerActivity
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment
import com.torrator.qingyan.network.datasource.ChatGLMAnalysisDataSource
import binding.CustomCameraBinding
import app.home.ScreenUtils
import app.home.ImagePathUtil
import app.dialog.CustomDialog
import app.dialog.LoadingDialogManager
import capture.CaptureStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import camera.capture.CaptureModePagerAdapter
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import fp.CameraTracker
import app.util.ActionSheet
import app.util.AppConfig
import app.util.CameraUtil
import app.util.isAnimatedWebP
import app.util.JsonUtils
import app.util.ModelIdMatcher
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.expandTouchArea
import app.util.hide
import app.util.runWhenAttached
import app.util.show
import app.util.throttleClick
import app.camera.CustomCameraViewModel
import android.app.Activity
import app.camera2.CameraPreviewScreenViewState
import app.camera3.CameraUiState
import app.camera3.MergeBitmapAndUploadEvent
import app.camera3.OcrEvent
import app.camera3.PicOrientationEvent
import logging.Logger2
import com.torrator.qingyan.bean.OneQuestionOutputData

/**
 * The EasyPermissions callbacks receive album-permission results, because
 * onRequestPermissionsResult forwards to EasyPermissions. Camera permission is only checked here,
 * through checkCameraPermission and rebindPreviewAfterReturn, and is never requested from this
 * class.
 */
class CustomCameraActivity() : BaseAppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Registered in initLauncher during onCreate. AndroidX requires registerForActivityResult to
     * run before the activity reaches STARTED, so this lateinit must not be read before onCreate
     * has finished.
     */
    private lateinit var albumLauncher: ActivityResultLauncher<Intent>
    /**
     * Receives results from HandleCaptureImageActivity, ChooseWrongQuestionActivity and
     * ChooseWrongQuestionContainerActivity. The handler picks a branch by the camera mode that is
     * current when the result arrives, not the mode that was current at launch.
     */
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>
    /**
     * Started by launchRetakeCamera. A successful result either replaces the page named by
     * retakeUri or is appended to the list.
     */
    private lateinit var retakeCameraLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the explanation dialog that requestAlbumPermission shows before the first request.
     * onRequestPermissionsResult clears it whatever the outcome.
     */
    private var permissionInfoDialog : PermissionsDescriptionDialogFragment? = null

    /**
     * A null field makes this a no-op. Clearing the field afterwards means a second call does not
     * touch a dialog that is already gone.
     */
    private fun dismissCameraPermissionInfoDialog() {
        permissionInfoDialog?.dismiss()
        permissionInfoDialog = null
    }

    internal lateinit var binding: CustomCameraBinding
    internal lateinit var viewModel: CustomCameraViewModel

    /**
     * Read from PARAM_FUN_ENABLE with a default of 0. A value of 0 shows the tab layout and maps
     * each pager position to a mode. Any other value hides the tabs and fixes the mode for every
     * page, as onPageSelected shows. The same integer is copied into viewModel.previewRotation.
     */
    private var funEnable: Int = 0

    /**
     * When false, the flip button stays hidden even in CommonMode (see updateBottomViews). Outside
     * CommonMode the button is always hidden.
     */
    private var revertCameraEnabled = true
    /**
     * Only consulted by showCapturedPreview when it decides whether a CommonMode capture goes to
     * recognition. handleSingleAlbumResult does not read it.
     */
    private var needOcrQuestionEnabled = true

    /**
     * When true, a CommonMode capture or pick always goes to recognition, and any OK result from
     * cropLauncher is handed to the caller unchanged. It also seeds viewModel.isLoading.
     */
    private var needOcrQuestion = false
    /**
     * Parsed lazily by loadCameraConfig. It stays null when the stored JSON is empty or fails to
     * parse, so the next call tries again.
     */
    private var cameraConfig: CustomCameraConfigData? = null

    /**
     * From PARAM_AGENT_ID. Where it is passed on as a String, null becomes an empty string.
     */
    private var agentId: String? = null

    /**
     * The image currently being processed. It is set by the companion setResultUris or by an album
     * pick, and gotoCropActivity may replace it with a Uri built from base64 data.
     */
    private var captureUri: Uri? = null
    private var scanType: String? = null
    private var eduSource = ""
    private var scanResultType: String = ""
    /**
     * Filled by updateBottomViews, only in CaptureOneQuestionMode. The example button reads one of
     * its items, chosen by agent.
     */
    private var captureConfig: CaptureConfigData? = null
    private var studentName: String? = null

    private var title : String?= null;

    private var centerMessage : String ?= null;

    internal var rotation = 0

    internal var pendingRotation = 0

    // Activity 首次启动，第一次 OnStart，不需要做重建预览
    private var firstStart = true

    /**
     * Set to true whenever an album pick or a retake changes the multi-page list. Nothing in this
     * class resets it.
     */
    internal var dataChanged = false

    /** 重拍时记录被重拍图片的 Uri，用于找回并替换而非追加 */
    internal var retakeUri: Uri? = null

    /**
     * Created in onCreate before startFlowCollectors, because observePermissionState combines it
     * with viewModel.uiState. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var permissionState: MutableStateFlow<PermissionState>

    /**
     * Only replaced when PARAM_INIT_MODE is present. initView uses its tabIndex to choose the
     * first pager page, and only when funEnable is 0.
     */
    private var initMode: CameraMode = CameraMode.CommonMode

    /**
     * Collected by ButtonStateCollector and exposed to helper classes through the companion
     * getCameraState.
     */
    internal val captureViewState = MutableStateFlow(CaptureScreenViewState())

    /**
     * Sends viewModel.focusEvents to collectStatus, which handles merge-and-upload events.
     * collectLatest cancels a handler that is still suspended when a newer event arrives.
     */
    private fun observeCaptureMode() {
        lifecycleScope.launch {
            viewModel.focusEvents.collectLatest(this@CustomCameraActivity::collectStatus)
        }
    }

    /**
     * Hands each viewModel.captureStatusFlow value to ObserveCaptureStateCoroutine. Only the
     * latest value is processed to completion.
     */
    private fun observeCaptureState() {
        lifecycleScope.launch {
            viewModel.captureStatusFlow.collectLatest(ObserveCaptureStateCoroutine(this@CustomCameraActivity))
        }
    }

    /**
     * Collects on Dispatchers.Main because collectState shows dialogs and finishes the activity.
     */
    private fun observeTabState() {
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.imageEvents.collectLatest(this@CustomCameraActivity::collectState)
        }
    }

    /**
     * combine emits a pair only after both flows hold a value, and again each time either one
     * changes. The collector always sees the latest permission state together with the latest UI
     * state.
     */
    private fun observePermissionState() {
        // 监听权限状态变化
        lifecycleScope.launch {
            combine(permissionState, viewModel.uiState, this@CustomCameraActivity::combine)
                .collectLatest(CameraStateCollector(this@CustomCameraActivity))
        }
    }

    /**
     * Stays null until the first onStart. After that it is reused, started in onStart and stopped
     * in onStop.
     */
    private var orientationListener: CameraRotationTracker? = null

    fun startOrientationListener() {
        if (orientationListener == null) {
            // Created once and restarted on every onStart. The raw rotation index goes to
            // targetRotation, and its mapped angle goes to emitZoomChange: 1 -> 90, 2 -> 180, 3
            // -> 270, anything else -> 0.
            orientationListener = CameraRotationTracker(this) { rotation ->
                viewModel.targetRotation = rotation
                viewModel.emitZoomChange(
                    when (rotation) {
                        1 -> 90.0f
                        2 -> 180.0f
                        3 -> 270.0f
                        else -> 0.0f
                    }
                )
            }
        }
        // Runs on every call, including after onStop stopped the same tracker.
        orientationListener?.start()
    }

    /**
     * Routes viewModel.shutterStateFlow to ObserveFlashStateCoroutine. startFlowCollectors also
     * launches a collector on the same flow before calling this method.
     */
    private fun observeCaptureFlash(){
        lifecycleScope.launch {
            viewModel.shutterStateFlow.collectLatest(ObserveFlashStateCoroutine(this@CustomCameraActivity))
        }
    }

    /**
     * On Android 13 and above, album access needs READ_MEDIA_IMAGES. Below that, the read and
     * write external-storage pair is used. The same array serves the permission check, request
     * code 100 and the AfterPermissionGranted method.
     */
    internal val permissions = if (CameraUtil.isAndroid13OrAbove()) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    // funEnable 决定各页签对应的拍摄模式
    private var pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        // Example: with funEnable 0, position 1 selects viewModel.pendingMode, position 2 selects
        // previousMode, and any other position selects CommonMode. With funEnable 3, every page
        // selects CaptureOneQuestionMode. A funEnable outside 0 to 8 leaves the mode unchanged.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Keeps the custom tab indicator in step when the page changes by swipe rather than by
            // a tab tap.
            binding.tabLayout.setCurrentIndex(position)
            when (funEnable) {
                0 -> {
                    when (position) {
                        1 -> {
                            viewModel.changeMode(viewModel.pendingMode)
                        }
                        2 -> {
                            viewModel.changeMode(viewModel.previousMode)
                        }
                        else -> {
                            viewModel.changeMode(CameraMode.CommonMode)
                        }
                    }
                }
                1 -> {
                    viewModel.changeMode(CameraMode.CommonMode)
                }
                2, 8 -> {
                    viewModel.changeMode(viewModel.pendingMode)
                }
                3 -> {
                    viewModel.changeMode(CameraMode.CaptureOneQuestionMode)
                }
                4, 5, 6, 7 -> {
                    viewModel.changeMode(viewModel.previousMode)
                }
            }
        }
    }

    /**
     * Called once, from onCreate. Every launch runs in lifecycleScope until the activity is
     * destroyed, so calling this again would double every collector.
     */
    fun startFlowCollectors() {
        lifecycleScope.launch {
            viewModel.modeState.collectLatest(ObserveCameraStateCoroutine(this@CustomCameraActivity))
        }

        lifecycleScope.launch {
            CaptureStore.listFlow().collectLatest(this@CustomCameraActivity::collectList)
        }

        // Uses collect rather than collectLatest, so each capture event is handled to completion
        // in order and none is dropped when another arrives.
        lifecycleScope.launch {
            CaptureStore.captureEvents.collect(CaptureEventCollector(this@CustomCameraActivity))
        }

        lifecycleScope.launch {
            // distinctUntilChanged stops UploadStateHandler from running again for an equal
            // consecutive state.
            viewModel.uploadStates.distinctUntilChanged().collectLatest(UploadStateHandler(this@CustomCameraActivity))
        }

        lifecycleScope.launch {
            viewModel.cameraStates.collectLatest(CapturedUrisCollector(this@CustomCameraActivity))
        }

        lifecycleScope.launch {
            viewModel.ocrResultFlow.collectLatest(CapturedOutputCollector(this@CustomCameraActivity))
        }

        lifecycleScope.launch {
            viewModel.zoomEvents.collectLatest(this@CustomCameraActivity::collectOcrResult)
        }

        lifecycleScope.launch {
            captureViewState.collectLatest(ButtonStateCollector(this@CustomCameraActivity))
        }

        // repeatOnLifecycle runs PermissionCardCollector's block each time the activity reaches
        // RESUMED and cancels it when the activity drops below RESUMED.
        lifecycleScope.launch {
            this@CustomCameraActivity.repeatOnLifecycle(
                Lifecycle.State.RESUMED,
                PermissionCardCollector(this@CustomCameraActivity)
            )
        }

        observePermissionState()
        observeCaptureMode()
        observeTabState()
        observeCaptureState()

        lifecycleScope.launch{
            viewModel.shutterStateFlow.collectLatest(ObserveFlashStateCoroutine(this@CustomCameraActivity))
        }

        lifecycleScope.launch{
            viewModel.imageUrl.collectLatest(QueryUpdateHandler(this@CustomCameraActivity))
        }

        observeCaptureFlash()
    }
    /**
     * EasyPermissions calls this after every permission in a request with code 100 is granted. The
     * recheck keeps a partial grant from opening the picker.
     */
    @AfterPermissionGranted(100)
    private fun openImageAlbum() {
        if (!EasyPermissions.hasPermissions(this, *permissions)) return
        openAlbumPicker()
    }

    /**
     * In multi-page correction modes the picker is limited to the free slots. For example, 7
     * stored pages allow 3 more picks, and 10 pages show the limit toast instead. Other modes open
     * the single-image album.
     */
    private fun openAlbumPicker() {
        if (viewModel.modeState.value.mode.isMultiPageCorrection()) {
            val remaining = 10 - viewModel.ocrResultFlow.value.size
            if (remaining <= 0) {
                ToastUtils.showToastWithAppContext(getString(R.string.camera_album_max_select_tip, 10))
                return
            }
            CameraUtil.pickImagesLegacy(albumLauncher, remaining)
        } else {
            CameraUtil.openPhotoAlbum(albumLauncher)
        }
    }

    /**
     * The tag chosen for the explanation dialog depends on the Android version. When permissions
     * are missing, the request is always sent; the explanation dialog appears only when nothing
     * has been denied before. The outcome comes back through onRequestPermissionsResult, then
     * either the AfterPermissionGranted method or onPermissionsDenied.
     */
    internal fun requestAlbumPermission() {
        val tagString: String = if (CameraUtil.isAndroid13OrAbove())
            "tag_album_permission_info"
        else
            "tag_write_storage_permission_info"
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            openAlbumPicker()
        } else {
            if (!EasyPermissions.somePermissionDenied(
                    this,
                    *permissions
                )
            ) {
                 permissionInfoDialog  = PermissionsDescriptionDialogFragment
                    .showInManager(
                        this.supportFragmentManager,
                        "相册权限使用说明",
                        "请授权相册权限，以便使用智启相机功能",
                        tagString
                    )
            }
            val request =
                PermissionRequest.Builder(this, 100, *(permissions))
                   .setRationale("请授权相册权限，以便使用智启相机功能").build()
            EasyPermissions.requestPermissions(request)
        }

    }

    /**
     * Must run after viewModel exists, because it writes into it, and before initView, which reads
     * funEnable and initMode. A missing title or center message becomes an empty string, so
     * updateTitle falls back to the mode's default title.
     */
    private fun readIntentParams(){
        title = intent.getStringExtra(PARAM_CAMERA_TITLE) ?: ""
        viewModel.pendingAnswer = title

        centerMessage = intent.getStringExtra(PARAM_CAMERA_CENTER_MESSAGE) ?: ""
        viewModel.lastResultUri = centerMessage

        val pds = intent.getStringExtra(PARAM_PDS)
        CameraTracker.pds = if (pds != null) pds else ""

        // Leaves the default CommonMode in place when the extra is absent. Otherwise the parsed
        // mode is stored both locally and in the view model.
        intent.getStringExtra(PARAM_INIT_MODE)?.let {
            initMode = it.parseCameraMode()
            viewModel.updateMode(initMode)
        }

        scanType = intent.getStringExtra(KEY_SCAN_TYPE)

        // also() sets the tracker override as a side effect. A missing agent id is stored in the
        // tracker as an empty string but stays null in agentId.
        agentId = intent.getStringExtra(PARAM_AGENT_ID).also {
            CameraTracker.asidOverride = it ?: ""
        }
        // Copied into viewModel.previewRotation as the same integer.
        funEnable = intent.getIntExtra(PARAM_FUN_ENABLE, 0)
        viewModel.previewRotation = funEnable

        revertCameraEnabled = intent.getBooleanExtra(PARAM_COMMON_COULD_REVERT_CAMERA, true)
        needOcrQuestionEnabled = intent.getBooleanExtra(PARAM_NEED_OCR_QUESTION, true)
        needOcrQuestion = intent.getBooleanExtra(KEY_NEED_OCR_QUESTION, false)
        viewModel.isLoading = needOcrQuestion
        intent.getStringExtra(EDU_SOURCE)?.let {
            eduSource = it
        }

        intent.getStringExtra(SCAN_RESULT_TYPE)?.let {
            scanResultType = it
        }

        studentName = intent.getStringExtra(PARAM_STUDENT_NAME)

    }

    /**
     * 执行拖拽动画，将拍照图片移动到捕获列表中
     */
    fun performDropAnimation() {
        // Stops early when the preview is hidden, has no image, or the target is (0, 0), which is
        // the value getCapturedListLastItemPosition returns for any failure. Exceptions are logged
        // and never thrown to the caller.
        try {
            if (binding.ivCapturedPic.visibility != View.VISIBLE) {
                Logger2.info(TAG, "performDropAnimation: ivCapturedPic is not visible")
                return
            }

            if (binding.ivCapturedPic.drawable == null) {
                Logger2.info(TAG, "performDropAnimation: ivCapturedPic has no drawable")
                return
            }


            val targetPosition = getCapturedListLastItemPosition()
            Logger2.debug(TAG, "performDropAnimation: targetPosition = ${targetPosition.contentToString()}")
            if (targetPosition[0] == 0f && targetPosition[1] == 0f) {
                Logger2.info(TAG, "performDropAnimation: targetPosition is (0, 0)")
                return
            }


            val endX = targetPosition[0]
            val endY = targetPosition[1]
            val targetWidth = targetPosition[2]
            val targetHeight = targetPosition[3]


            val screenWidth = ScreenUtils.getScreenWidth(this)
            val screenHeight = ScreenUtils.getScreenHeight(this)


            val ivCapturedPicLocation = IntArray(2)
            binding.ivCapturedPic.getLocationOnScreen(ivCapturedPicLocation)
            var width = binding.ivCapturedPic.width
            var height = binding.ivCapturedPic.height
            Logger2.debug(TAG, "performDropAnimation: ivCapturedPicLocation = ${ivCapturedPicLocation.toList()}, width = $width, height = $height")
            // Centers use the view's on-screen position, so the translation below moves center to
            // center whatever the layout parents are.
            val currentCenterX = ivCapturedPicLocation[0] + binding.ivCapturedPic.width / 2f
            val currentCenterY = ivCapturedPicLocation[1] + binding.ivCapturedPic.height / 2f


            val targetCenterX = endX + targetWidth / 2f
            val targetCenterY = endY + targetHeight / 2f


            // The scale maps the preview onto the list item. For example, a 132 px item over a
            // 1080 px wide preview gives scaleX of about 0.122. The preview size comes from the
            // view, not from the screen size read above.
            val scaleX = targetWidth / binding.ivCapturedPic.width
            val scaleY = targetHeight / binding.ivCapturedPic.height
            Logger2.debug(TAG, "performDropAnimation: currentCenter = ($currentCenterX, $currentCenterY), end = ($targetCenterX, $targetCenterY), scale = ($scaleX, $scaleY)")


            // Pivoting at the view's own center keeps that center fixed while scaling, so the
            // translation below alone decides where the image lands.
            val scaleAnimation = ScaleAnimation(
                1.0f, scaleX,
                1.0f, scaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )


            val translateAnimation = TranslateAnimation(
                0f, targetCenterX - currentCenterX,
                0f, targetCenterY - currentCenterY
            )


            // Passing true makes the children share the set's DecelerateInterpolator. The 300 ms
            // duration set here applies to both children.
            val animationSet = AnimationSet(true)
            animationSet.interpolator = DecelerateInterpolator()
            animationSet.duration = 300


            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)

            animationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    Logger2.debug(TAG, "performDropAnimation: animation started")
                }


                // A view animation does not move the view itself, so hiding it at the end stops
                // the full-size preview from showing again at its starting place.
                override fun onAnimationEnd(animation: Animation) {
                    Logger2.debug(TAG, "performDropAnimation: animation ended")
                    binding.ivCapturedPic.hide()
                }


                override fun onAnimationRepeat(animation: Animation) {
                    // Do nothing
                }
            })


            binding.ivCapturedPic.startAnimation(animationSet)


        } catch (e: Exception) {
            Logger2.error(TAG, "performDropAnimation error", e)
        }
    }

    /** 重新回到前台时重新绑定相机预览。 */
    private fun rebindPreviewAfterReturn() {
        // Without camera permission the preview is not rebound. A later onStart tries again.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Logger2.debug(TAG, "rebindPreviewAfterReturn skipped: no camera permission")
            return
        }
        // startPreview runs once the preview view is attached. Any throwable is logged so a failed
        // rebind does not reach onStart.
        binding.previewView.runWhenAttached {
            try {
                viewModel.startPreview(this, binding.previewView)
                Logger2.debug(TAG, "rebindPreviewAfterReturn: startPreview triggered")
            } catch (t: Throwable) {
                Logger2.error(TAG, "rebindPreviewAfterReturn error", t)
            }
        }
    }

    private fun initView() {

        // The captured list is bound before the pager so it is ready when the first onPageSelected
        // changes the mode.
        binding.capturedList.bind(this, viewModel, NoOpAction)

        val viewPager = binding.viewPager
        viewPager.adapter = CaptureModePagerAdapter(this, funEnable)
        // Keeps up to two pages on each side of the current page alive instead of recreating them
        // when the user switches tabs.
        viewPager.offscreenPageLimit = 2
        viewPager.registerOnPageChangeCallback(pageChangeListener)
        // With funEnable 0 the pager opens on the tab for initMode. In every other case it opens
        // on page 0, whose mode onPageSelected derives from funEnable alone. smoothScroll is
        // false, so no scroll animation plays.
        viewPager.setCurrentItem(if (funEnable == 0) initMode.tabIndex() else 0, false)

        binding.tabLayout.expandTouchArea(16f, 16f, 0f, 0f)

        // Index 1 and index 2 map to the same pager pages, and any other index maps to page 0. The
        // page callback then changes the mode.
        binding.tabLayout.setOnTabSwitch { idx ->
            when (idx) {
                1 -> binding.viewPager.setCurrentItem(1, false)
                2 -> binding.viewPager.setCurrentItem(2, false)
                else -> binding.viewPager.setCurrentItem(0, false)
            }
        }
        updateTabLayoutVisibility();
    }

    private fun updateTabLayoutVisibility() {

        // Tabs are shown only when funEnable is 0, the only case where pages map to different
        // modes.
        if (funEnable == 0) {
           binding.tabLayout.show()
        }else {
            binding.tabLayout.hide()
        }
    }

    private fun initWindow() {
        WindowUtils.setNavigationBarColor(this, getColor(R.color.black))
        // Turning off the light status bar keeps its icons light against the black bar set below.
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = getColor(R.color.black)
    }

    /**
     * A denied state carries shouldShowRequestPermissionRationale. It is true when the user
     * declined before without choosing "don't ask again", and false on first use or after a
     * permanent denial.
     */
    private fun checkCameraPermission(): PermissionState {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            PermissionState.PermissionGranted
        } else {
            PermissionState.PermissionDenied(
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
            )
        }
    }

    private fun initLauncher(){
        albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val code = result.resultCode
            val data = result.data
            val clip = result.data?.clipData
            Logger2.debug(TAG, "albumLauncher result: code=$code, data=$data, clipData=$clip")
            // A cancelled picker or an empty result returns silently.
            if (result.resultCode != RESULT_OK) return@registerForActivityResult

            val intent = result.data ?: return@registerForActivityResult
            val pickedUris = ArrayList<Uri>()

            // The single data Uri and the clip items are merged, and duplicates are skipped. For
            // example, data A with clip [A, B] gives [A, B].
            val single = intent.data
            if (single != null) pickedUris.add(single)

            val clipData = intent.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    val uri = item.uri
                    if (uri != null && !pickedUris.contains(uri)) pickedUris.add(uri)
                }
            }

            if (pickedUris.isEmpty()) {
                Logger2.warn(TAG, "albumLauncher returned no URIs")
                return@registerForActivityResult
            }

            val curMode = viewModel.modeState.value.mode
            Logger2.debug(TAG, "albumLauncher mode=$curMode, pickedUris=${pickedUris.size}")

            // Multi-page correction modes take every picked Uri. Every other mode uses only the
            // first one.
            when {
                curMode.isMultiPageCorrection() -> {
                    handleAlbumPickedForImmediateDrop(pickedUris)
                }
                else -> {
                    handleSingleAlbumResult(pickedUris[0])
                }
            }
        }

        retakeCameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val intent = result.data
            val returnedUri: Uri? = intent?.data

            // On cancel or a missing Uri, retakeUri is cleared so the next album pick appends
            // instead of replacing a stale page.
            if (result.resultCode == RESULT_OK && returnedUri != null) {
                handleRetakeCaptureResultForImmediateDrop(returnedUri)
            } else {
                retakeUri = null
            }
        }

        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val intent = result.data
                val mode = viewModel.modeState.value.mode
                val uri = intent?.getParcelableExtra<Uri>(KEY_RESULT_URI)
                val output = intent?.getStringExtra(KEY_OUTPUT_DATA)
                Logger2.info(TAG, "cropLauncher called. mode:$mode\n" +
                        " uri:$uri\n" +
                        " outPut:$output")
                if (intent != null) {
                    // needOcrQuestion is checked before any mode branch, so the caller receives
                    // this screen's intent unchanged.
                    if(needOcrQuestion){
                        setResult(RESULT_OK, intent)
                        finish()
                        return@registerForActivityResult
                    }
                    when (viewModel.modeState.value.mode) {
                        CameraMode.CommonMode -> {
                            // An edited Uri takes priority and is returned alone. Otherwise the
                            // select result, default 0, becomes a photo type that overrides
                            // questionMode in the returned data.
                            val selectResult = intent.getIntExtra(KEY_COMMON_MODE_SELECT_RESULT, 0)
                            val edited = intent.getParcelableExtra<Uri>(KEY_RESULT_URI)
                            if (edited != null) {
                                val resultIntent = Intent().apply { data = edited }
                                setResult(RESULT_OK, resultIntent)
                                finish()
                            } else {
                                handleDisposableCaptureResult(intent, PhotoTypeHelper.toPhotoType(selectResult))
                            }
                        }
                        CameraMode.CaptureOneQuestionMode,
                        CameraMode.CorrectOneQuestionMode,
                        CameraMode.CorrectWholePageMode ,
                        CameraMode.CaptureWholePageMode-> {
                            handleDisposableCaptureResult(intent)
                        }
                        CameraMode.CaptureMultiPartMode -> {
                            val resultUri = intent.getParcelableExtra<Uri>(KEY_RESULT_URI)
                            val resultQuestionId = intent.getStringExtra(KEY_RESULT_QUESTION_ID)
                            if (resultUri != null) {
                                // The first part is stored only when a question id came back with
                                // it. Without the id nothing is stored, and the next crop result
                                // is treated as the first part again.
                                if (viewModel.cameraStates.value.isEmpty()) { // 第一部分只设置一个 uri
                                    if (resultQuestionId != null) {
                                        viewModel.questionId = resultQuestionId
                                        viewModel.setCameraStates(mutableListOf(resultUri))
                                    }

                                } else { // 后续部分追加 uri
                                    // The current list is copied before appending so
                                    // setCameraStates receives a new list.
                                    val tempSet: MutableList<Uri> = mutableListOf()
                                    tempSet.addAll(viewModel.cameraStates.value)
                                    tempSet.add(resultUri)
                                    viewModel.setCameraStates(tempSet)
                                }
                            }
                        }
                        CameraMode.CorrectMultiPageMode -> {
                            val outPut = intent.getStringExtra(KEY_OUTPUT_DATA)
                            try {
                                val outPutData = JsonUtils.fromJson(
                                    outPut,
                                    OnceCaptureOutputData::class.java
                                )
                                var curList = viewModel.ocrResultFlow.value
                                // A result is appended only while fewer than 10 pages are stored
                                // and only if it has image URLs. A JSON parse failure is logged
                                // and the list stays as it was.
                                if(curList.size < 10) {
                                    if (outPutData?.imgUrls?.isNotEmpty() == true) {
                                        var tempList = mutableListOf<OnceCaptureOutputData>()
                                        tempList.addAll(curList)
                                        tempList.add(outPutData)
                                        viewModel.setOcrResult(tempList)
                                    }
                                }
                            } catch (e: Exception) {
                                Logger2.info(TAG, "construct output data failed")
                            }

                        }
                        CameraMode.CorrectHomeworkMultiPageMode,
                        CameraMode.CorrectHomeworkMultiPageTeacherMode,
                        CameraMode.WrongQuestionBookMultiPageMode,
                        CameraMode.CorrectHomeworkMultiPageAddMode,
                        CameraMode.CorrectAnswerSheetPageMode-> {
                            val outPut = intent.getStringExtra(KEY_OUTPUT_DATA)
                            try {
                                val outPutData = JsonUtils.fromJson(
                                    outPut,
                                    OnceCaptureOutputData::class.java
                                )
                                var curList = viewModel.ocrResultFlow.value
                                if(curList.size < 10){
                                    if((outPutData?.imgUrls?.isNotEmpty() == true)){
                                        val tempList = mutableListOf<OnceCaptureOutputData>()
                                        tempList.addAll(curList)
                                        tempList.add(outPutData)
                                        viewModel.setOcrResult(tempList)
                                    }
                                }
                                // WrongQuestionBookMultiPageMode returns to the caller right after
                                // the first accepted result instead of staying for more pages.
                                if(viewModel.modeState.value.mode == CameraMode.WrongQuestionBookMultiPageMode){
                                    finishWithCaptureResult()
                                }
                            } catch (e: Exception) {
                               Logger2.info(TAG, "construct output data failed")
                            }
                        }
                        CameraMode.PhotoTakingTopicGroupAssignmentPageMode -> {
                            val outPut = intent.getStringExtra(KEY_OUTPUT_DATA)
                            // The returned list replaces the stored list entirely, with no 10-page
                            // check, and the screen then finishes.
                            val outPutDataList = JsonUtils.fromJsonList(outPut, OnceCaptureOutputData::class.java)
                            var tempList = mutableListOf<OnceCaptureOutputData>()
                            tempList.addAll(outPutDataList)
                            viewModel.setOcrResult(tempList)
                            finishWithCaptureResult()
                        }
                        else -> {}
                    }
                } else {
                     Logger2.info(TAG, "result code is ok but intent is null")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding comes before setContentView and the view model before readIntentParams. Both
        // are lateinit, and the later steps read them.
        binding = CustomCameraBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this).get(CustomCameraViewModel::class.java)
        // Captures the camera permission as it is at creation. observePermissionState combines
        // this flow with the UI state.
        permissionState = MutableStateFlow(checkCameraPermission())

        setContentView(binding.root)


        readIntentParams()

        initWindow()

        // Registration must happen in onCreate, before the activity starts.
        initLauncher()

        initView()

        initListener()

        // Runs last so every collector sees the fields and views set up above.
        startFlowCollectors()

    }

    private fun initListener() {
        binding.llExample.throttleClick {

            var exampleConfig: CaptureConfigItem? = null;
            // One of captureConfig's items is chosen by the ModelIdMatcher checks, with starter as
            // the fallback. When captureConfig or the chosen item is null, the click does nothing.
            exampleConfig = if (ModelIdMatcher.isModel67ee22(agentId)) {
                captureConfig?.math
            }else if(ModelIdMatcher.isModel67f896(agentId)){
                captureConfig?.physics
            }else if(ModelIdMatcher.isModel689997(agentId)){
                captureConfig?.chemistry
            }else{
                captureConfig?.starter
            }
            exampleConfig?.let {
                CameraTracker.onCameraDemoClick(agentId?:"")
                CaptureExampleDialog(
                    this,
                    it,
                    eduSource,
                    agentId,
                    ResultSubmitLambda(this)
                ).show()
            }
        }
        binding.tvCommon.throttleClick {
            binding.viewPager.setCurrentItem(0, false)
        }
        binding.tvCaptureQuestion.throttleClick {
            binding.viewPager.setCurrentItem(1, false)
        }
        binding.tvCorrectWork.throttleClick {
            binding.viewPager.setCurrentItem(2, false)
        }

        // The mode is read at click time. throttleClick is used here as it is on every other
        // button.
        binding.ivCapture.throttleClick {
            val mode = viewModel.modeState.value.mode
            Logger2.debug(TAG, "binding.ivCapture.throttleClick called. mode:$mode")
            when (mode) {
                CameraMode.CaptureMultiPartMode -> {
                    // Multi-part counts: 0 stored parts takes the first part, 1 takes the second,
                    // and 2 shows the two-part limit toast.
                    when (viewModel.cameraStates.value.size) {
                        1 -> { // 拍第二部分
                            viewModel.capturePhoto()
                            CameraTracker.onSecondPartClick()
                        }
                        2 -> {  // 最多拍两部分
                            ToastUtils.showToastResId(R.string.camera_capture_more_than_two_part)
                        }
                        else -> {
                            viewModel.capturePhoto()
                            CameraTracker.onCameraClick(mode)
                        }
                    }
                }
                CameraMode.CorrectMultiPageMode,
                CameraMode.PhotoTakingTopicGroupAssignmentPageMode,
                CameraMode.CorrectAnswerSheetPageMode,
                CameraMode.CorrectHomeworkMultiPageAddMode,
                CameraMode.CorrectHomeworkMultiPageMode,
                CameraMode.CorrectHomeworkMultiPageTeacherMode-> {
                    // A page count of exactly 10 blocks further captures in these multi-page
                    // modes.
                    if(viewModel.ocrResultFlow.value.size == 10){
                        ToastUtils.showToastResId(R.string.camera_capture_too_much_page_toast)
                    } else{
                        viewModel.capturePhoto()
                        CameraTracker.onCameraClick(mode)
                    }
                }
                else -> {
                    viewModel.capturePhoto()
                    CameraTracker.onCameraClick(mode)
                }
            }
        }
        binding.ivSmallCapturedPic.throttleClick {
            // With nothing captured in either list there is nothing to show, so the tap is
            // ignored.
            if (viewModel.cameraStates.value.isEmpty() && viewModel.ocrResultFlow.value.isEmpty()) return@throttleClick
            toggleCapturedList()
        }
        binding.ivFlip.throttleClick {
            viewModel.switchCamera()
        }
        binding.ivClose.throttleClick {
            // The tracking event depends on how many multi-part images are stored. The exit
            // decision below also looks at the multi-page list.
            val tapCount = viewModel.cameraStates.value.size
            if (tapCount == 1) {
                CameraTracker.onFirstPartCancel()
            } else if (tapCount == 2) {
                CameraTracker.onSecondPartCancel()
            } else {
                CameraTracker.onCancelBtnClick(viewModel.modeState.value.mode)
            }
            // 没有已拍摄内容时直接退出，否则弹出确认框
            if (viewModel.cameraStates.value.isEmpty() && viewModel.ocrResultFlow.value.isEmpty()) {
                finish()
                return@throttleClick
            }
            showCloseConfirmDialog()
        }
        binding.tvConfirm.throttleClick {
            val mode = viewModel.modeState.value.mode
            when (mode) {
                CameraMode.CaptureMultiPartMode -> { //去解题
                    lifecycleScope.launch(block = InitSessionCoroutine(this))
                    CameraTracker.onJietiClick()
                }
                CameraMode.CorrectMultiPageMode,
                CameraMode.CorrectHomeworkMultiPageMode,
                CameraMode.WrongQuestionBookMultiPageMode,
                CameraMode.CorrectAnswerSheetPageMode,
                CameraMode.CorrectHomeworkMultiPageAddMode,
                CameraMode.CommonMode -> {
                    // Multi-page correction modes refuse to submit while any page is pending,
                    // retrying or failed. Other modes in this group submit at once.
                    if (mode.isMultiPageCorrection() && viewModel.ocrResultFlow.value.any { item ->
                            item.ocrStatus == OcrStatus.Pending || item.ocrStatus == OcrStatus.Failed || item.ocrStatus == OcrStatus.Retrying
                        }) { ToastUtils.showToastWithAppContext("存在识别中 / 识别失败的图片，暂时无法提交"); return@throttleClick }
                    finishWithCaptureResult()
                    if (mode == CameraMode.CorrectHomeworkMultiPageMode) {
                        CameraTracker.onCorrectMoreNextClick()
                    } else {
                        CameraTracker.onPigaiClick()
                    }
                }
                CameraMode.CorrectHomeworkMultiPageTeacherMode -> {
                    showSubmitHomeworkDialog()
                }
                CameraMode.PhotoTakingTopicGroupAssignmentPageMode -> {
                    val intent = Intent(this, ChooseWrongQuestionContainerActivity::class.java)
                    // The view model's input pages go to the selection screen, and its result
                    // returns through cropLauncher's PhotoTakingTopicGroupAssignmentPageMode
                    // branch.
                    intent.putExtra(KEY_INPUT_DATA_LIST, viewModel.inputPages.value as Parcelable?)
                    cropLauncher.launch(intent)
                }
                else -> {

                }
            }
        }
        binding.ivFlashLight.throttleClick {
            lifecycleScope.launch(block = ViewModelLoader(this))
        }
        binding.ivAlbum.throttleClick {
            CameraTracker.onCameraPhotoClick()
            val mode = viewModel.modeState.value.mode
            Logger2.debug(TAG, "binding.ivAlbum.throttleClick called. mode:$mode")
            // Multi-page correction modes skip the count checks below. openAlbumPicker limits the
            // picker to the free slots instead.
            if (mode.isMultiPageCorrection()) {
                requestAlbumPermission()
                return@throttleClick
            }
            if (mode == CameraMode.CorrectMultiPageMode
                || mode == CameraMode.PhotoTakingTopicGroupAssignmentPageMode
                || mode == CameraMode.CorrectAnswerSheetPageMode
                || mode == CameraMode.CorrectHomeworkMultiPageAddMode
                || mode == CameraMode.CorrectHomeworkMultiPageMode
                || mode == CameraMode.CorrectHomeworkMultiPageTeacherMode) {
                if(viewModel.ocrResultFlow.value.size == 10){
                    ToastUtils.showToastResId(R.string.camera_capture_too_much_page_toast)
                    return@throttleClick
                }
            }
            // Multi-part mode allows at most two stored images, so a third is refused before any
            // permission prompt.
            if(mode == CameraMode.CaptureMultiPartMode){
                if(viewModel.cameraStates.value.size == 2){
                    ToastUtils.showToastResId(R.string.camera_capture_more_than_two_part)
                    return@throttleClick
                }
            }
            requestAlbumPermission()
        }

        val gestureDetector = GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            // The tap point is converted to a metering point with the preview's own factory, so
            // view coordinates map to the camera frame. The point is handed to
            // ApplyCaptureResultCoroutine and the focus ring is drawn at the tap.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val factory = binding.previewView.meteringPointFactory
                val point = factory.createPoint(e.x, e.y)
                lifecycleScope.launch {
                    ApplyCaptureResultCoroutine(this@CustomCameraActivity, point)()
                }
                var focusView = binding.focusPoint
                showFocusAnimation(focusView, e.x, e.y)
                return true
            }

            // Returning true from onDown makes the touch listener claim the gesture, so the view
            // keeps receiving the rest of its events.
            override fun onDown(e: MotionEvent): Boolean = true
        })
        val scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val root = binding.root
                // A coroutine is launched for every scale callback, in the root view's tree
                // lifecycle owner scope. When no owner is found, the step is skipped.
                root.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    ApplyZoomCoroutine(this@CustomCameraActivity, detector)()
                }
                return true
            }
        })
        // 缩放进行中时不再交给单击手势处理
        binding.previewView.setOnTouchListener {  _, event ->
            val handled = scaleGestureDetector.onTouchEvent(event)
            // While a pinch is in progress, taps are not passed on, so lifting one finger does not
            // also trigger a focus tap.
            if (!scaleGestureDetector.isInProgress){
                gestureDetector.onTouchEvent(event)
            }else{
                handled
            }
        }
    }

    /**
     * Checks one mode only, WrongQuestionBookMultiPageMode, which is narrower than
     * CameraMode.isMultiPageCorrection. updateBottomViews uses it to keep the album button there.
     */
    private fun isMultiPageCorrectionMode(): Boolean {
        return viewModel.modeState.value.mode == CameraMode.WrongQuestionBookMultiPageMode
    }

    /**
     * Set retakeUri before calling this to replace that page. Otherwise the returned photo is
     * appended if fewer than 10 pages are stored.
     */
    internal fun launchRetakeCamera() {
        retakeCameraLauncher.launch(CameraRetakeActivity.createIntent(this))
    }

    private fun showCloseConfirmDialog() {
        val mode = viewModel.modeState.value.mode
        // Cancel only records a tracking event. Confirm clears the list that matches the mode
        // (multi-part images, or the list for a correction flow), records the exit and finishes.
        CustomDialog(this).build()
            .setTitle(R.string.camera_close_when_mid_state_tips)
            .setNegativeButton(R.string.camera_cancel,R.color.camera_text_b1){
                CameraTracker.onCameraClick(mode)
            }
            .setPositiveButton(R.string.camera_confirm_close,R.color.camera_115CF0) {
                when  {
                    mode == CameraMode.CaptureMultiPartMode -> {
                      viewModel.setCameraStates(emptyList())
                    }
                    mode.isCorrectionFlow( ) -> {
                       viewModel.setOcrResult(emptyList())
                    }
                }
                CameraTracker.onCameraOut(mode)
                this@CustomCameraActivity.finish()
            }.show()

    }
    private fun showSubmitHomeworkDialog() {
        // Submission is blocked while any page is pending, retrying or failed, as on the confirm
        // button for multi-page correction.
        val hasPendingOcr = viewModel.ocrResultFlow.value.any { item ->
            item.ocrStatus == OcrStatus.Pending
                    || item.ocrStatus == OcrStatus.Failed
                    || item.ocrStatus == OcrStatus.Retrying
        }
        if (hasPendingOcr) {
            ToastUtils.showToastWithAppContext("存在识别中 / 识别失败的图片，暂时无法提交")
            return
        }
        CameraTracker.onHomeworkCombineClick()
        // A missing student name is replaced by a fixed word. The text is already formatted by
        // getString, so String.format receives no arguments.
        val tipFormatted = String.format(
            getString(
                R.string.camera_close_when_teacher_submit_homework_tips,
                studentName ?: "该"
            )
        )
        // Continue only records a tracking event and keeps the camera open. Confirm returns all
        // pages through finishWithCaptureResult.
        CustomDialog(this).build()
            .setMessage(tipFormatted)
            .setNegativeButton(R.string.camera_close_when_teacher_submit_homework_continue_upload,R.color.camera_text_b1){
                CameraTracker.onHomeworkSubmitWindowClick( "继续上传")
            }.setPositiveButton(R.string.camera_close_when_teacher_submit_homework_confirm,R.color.camera_115CF0) {
                CameraTracker.onHomeworkSubmitWindowClick("确认提交")
                this@CustomCameraActivity.finishWithCaptureResult()

            }.show()
    }

    private fun toggleCapturedList() {
        if (binding.capturedList.visibility == View.VISIBLE) {
            binding.capturedList.translationY = 0f
            binding.capturedList.alpha = 1f
            // The list slides down 152 dp while fading out, for example 456 px at density 3, and
            // becomes hidden only when the animation ends.
            binding.capturedList.animate()
                .translationY(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        152f,
                        Resources.getSystem().displayMetrics
                    )
                )
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    binding.capturedList.hide()
                }
                .start()
        } else {
            // The list is made visible first, then placed 152 dp down and transparent so it can
            // slide up into place.
            binding.capturedList.show()
            binding.capturedList.translationY =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    152f,
                    Resources.getSystem().displayMetrics
                )
            binding.capturedList.alpha = 0f
            binding.capturedList.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    internal fun hideCapturedList() {
        // A list that is already gone is not animated again. An invisible list still runs the
        // slide-out.
        if (binding.capturedList.visibility == View.GONE) return

        binding.capturedList.translationY = 0f
        binding.capturedList.alpha = 1f
        binding.capturedList.animate()
            .translationY(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    152f,
                    Resources.getSystem().displayMetrics
                )
            )
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                binding.capturedList.hide()
            }
            .start()
    }

    private fun showCaptureTipDialog(captureType: Int){
        val mode = viewModel.modeState.value.mode
        // captureType is passed on as the error code. collectOcrResult passes -9999 when a capture
        // is not recognised as a question.
        CaptureQuestionTipsDialog(
            this,
            mode,
            errorCode = captureType
        ).show()
    }

    /** 在点击位置显示对焦框：弹簧动画淡入并缩放，结束后淡出 */
    private fun showFocusAnimation(view: View, x: Float, y: Float) {
        // The ring starts transparent at 1.5 times its size and springs to full size and opacity
        // with stiffness 800 and damping 0.35, which overshoots and bounces. When the alpha spring
        // ends, a slower critically damped spring (stiffness 100, damping 1.0) fades it out
        // without overshoot.
        val ring = RingDrawable()
        ring.updateStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics))
        val alphaAnimation = SpringAnimation(view, DynamicAnimation.ALPHA, 1.0f)
        alphaAnimation.spring.stiffness = 800f
        alphaAnimation.spring.dampingRatio = 0.35f
        alphaAnimation.addEndListener { _, _, _, _ ->
            val fadeOut = SpringAnimation(view, DynamicAnimation.ALPHA, 0f)
            fadeOut.spring.stiffness = 100f
            fadeOut.spring.dampingRatio = 1.0f
            fadeOut.start()
        }
        val scaleXAnimation = SpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f)
        scaleXAnimation.spring.stiffness = 800f
        scaleXAnimation.spring.dampingRatio = 0.35f
        val scaleYAnimation = SpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f)
        scaleYAnimation.spring.stiffness = 800f
        scaleYAnimation.spring.dampingRatio = 0.35f
        view.background = ring
        view.visibility = View.VISIBLE
        // Translation is offset by half the view's size so the ring's center lands on the tap
        // coordinates.
        view.translationX = x - view.width / 2f
        view.translationY = y - view.height / 2f
        view.alpha = 0f
        view.scaleX = 1.5f
        view.scaleY = 1.5f
        alphaAnimation.start()
        scaleXAnimation.start()
        scaleYAnimation.start()
    }

    /** 根据已拍数量调整拍照按钮位置及确认按钮的文案与可见性 */
    internal fun updateCapturedPreview(count: Int, uri: Uri?) {
        // With at least one capture the tabs are hidden and the capture button is attached between
        // viewBottom's top and the parent's bottom. With none, it rests on viewBottomMargin, and
        // the tabs come back only when funEnable is 0. tvPicNum is hidden in both cases, although
        // its text is updated.
        if (count > 0) {
            binding.tvPicNum.hide()
            binding.tvPicNum.text = count.toString()
            binding.tabLayout.hide()
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)
            constraintSet.clear(R.id.ivCapture, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.ivCapture, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.ivCapture, ConstraintSet.TOP, R.id.viewBottom, ConstraintSet.TOP)
            constraintSet.applyTo(binding.root)
        } else {
            binding.tvPicNum.hide()
            if (funEnable == 0) {
                binding.tabLayout.show()
            }
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)
            constraintSet.clear(R.id.ivCapture, ConstraintSet.BOTTOM)
            constraintSet.clear(R.id.ivCapture, ConstraintSet.TOP)
            constraintSet.connect(R.id.ivCapture, ConstraintSet.BOTTOM, R.id.viewBottomMargin, ConstraintSet.TOP)
            constraintSet.applyTo(binding.root)
        }
        val mode = viewModel.modeState.value.mode
        // Multi-part mode shows the solve button only when both parts are stored. The listed
        // multi-page modes show the correct button once any page exists. The teacher mode shows
        // submit. Every other mode leaves tvConfirm as it is.
        if (mode == CameraMode.CaptureMultiPartMode) {
            if (viewModel.cameraStates.value.size == 2) {
                binding.tvConfirm.text = getString(R.string.camera_go_solution_question)
                binding.tvConfirm.show()
            } else {
                binding.tvConfirm.hide()
            }
        } else if (mode != CameraMode.CorrectMultiPageMode && mode != CameraMode.CorrectHomeworkMultiPageMode
            && mode != CameraMode.CorrectAnswerSheetPageMode && mode != CameraMode.CorrectHomeworkMultiPageAddMode
            && mode != CameraMode.PhotoTakingTopicGroupAssignmentPageMode) {
            if (mode == CameraMode.CorrectHomeworkMultiPageTeacherMode) {
                if (viewModel.ocrResultFlow.value.isNotEmpty()) {
                    binding.tvConfirm.text = getString(R.string.camera_go_correct_home_work_submit)
                    binding.tvConfirm.show()
                } else {
                    binding.tvConfirm.hide()
                }
            }
        } else {
            if (viewModel.ocrResultFlow.value.isNotEmpty()) {
                binding.tvConfirm.text = getString(R.string.camera_go_correct_work)
                binding.tvConfirm.show()
            } else {
                binding.tvConfirm.hide()
            }
        }
    }

    private fun trackBehaviorReport(event: String, type: Int, subType: Int) {
        // Sends the event with the current agentId, which may be null at this point.
        ChatGLMAnalysisDataSource.trackBehaviorReport(event, type, subType, agentId, TrackBehaviorReportCallback())
    }

    private fun loadCameraConfig() {
        // The config is parsed at most once per successful load. An empty config string or a parse
        // failure leaves cameraConfig null.
        if (cameraConfig == null) {
            val configJson = AppConfig.getInstance().getCustomCameraConfig()
            if (configJson.isNotEmpty()) {
                try {
                    cameraConfig = JsonUtils.fromJson(configJson, CustomCameraConfigData::class.java)
                } catch (e: Exception) {
                    Logger2.logError("construct custom camera config data failed", e)
                }
            }
        }
    }

    private fun updateTitle(mode: CameraMode) {
        // A title passed by the caller wins for every mode. Without one, the title follows the
        // mode, and modes not listed get an empty title.
        val text = if (TextUtils.isEmpty(title)) {
            when (mode) {
                CameraMode.CommonMode -> getString(R.string.camera_qy_camera)
                CameraMode.CaptureMultiPartMode -> getString(R.string.camera_capture_multi_part_question)
                CameraMode.CaptureOneQuestionMode -> getString(R.string.camera_capture_one_question)
                CameraMode.CaptureWholePageMode -> getString(R.string.camera_capture_whole_page)
                CameraMode.CorrectWholePageMode -> getString(R.string.camera_correct_one_page)
                CameraMode.CorrectMultiPageMode -> getString(R.string.camera_correct_multi_page)
                CameraMode.CorrectHomeworkMultiPageMode -> getString(R.string.camera_correct_multi_page_homework)
                CameraMode.CorrectHomeworkMultiPageTeacherMode -> getString(R.string.camera_correct_multi_page_take_photo_enter)
                CameraMode.CorrectHomeworkMultiPageAddMode -> getString(R.string.camera_correct_multi_page_take_photo_enter)
                CameraMode.PhotoTakingTopicGroupAssignmentPageMode -> getString(R.string.camera_photo_taking_topic_group_assignment_title)
                CameraMode.WrongQuestionBookMultiPageMode -> getString(R.string.camera_wrong_question_book_title)
                CameraMode.CorrectAnswerSheetPageMode -> getString(R.string.camera_correct_multi_page_take_photo_enter)
                CameraMode.CorrectOneQuestionMode -> getString(R.string.camera_correct_one_question)
                else -> ""
            }
        } else {
            title
        }
        binding.tvTitle.text = text
    }

    private fun applyTrackBehaviorReport(mode: CameraMode) {
        Logger2.info(TAG, "applyTrackBehaviorReport called. mode:$mode")
        // Correction modes report subtype 3 and capture modes report subtype 2. Every other mode
        // sends no report.
        if (mode == CameraMode.CorrectWholePageMode || mode == CameraMode.CorrectOneQuestionMode
            || mode == CameraMode.CorrectMultiPageMode) {
            trackBehaviorReport("zhiqi_star", 2, 3)
        } else if (mode == CameraMode.CaptureMultiPartMode || mode == CameraMode.CaptureOneQuestionMode
            || mode == CameraMode.CaptureWholePageMode) {
            trackBehaviorReport("zhiqi_star", 2, 2)
        }
    }

    private fun showCapturedPreview() {
        // Does nothing when captureUri is null. The image is shown before any processing so the
        // user sees the capture at once.
        this@CustomCameraActivity.captureUri?.let { uri ->
            binding.ivCapturedPic.show()
            // 加载预览图
            Glide.with(this@CustomCameraActivity)
                .load(uri)
                .into(binding.ivCapturedPic)

            val angle = viewModel.targetRotation

            // CommonMode decision: needOcrQuestion always recognises. Otherwise recognition runs
            // only when the config loads, needOcrQuestionEnabled is set and common_ocr_list_new
            // contains the agent. Every other case decodes the image with fixed orientation
            // instead.
            if(viewModel.modeState.value.mode == CameraMode.CommonMode){
                if (needOcrQuestion) {
                    viewModel.ocrQuestion(
                        this@CustomCameraActivity,
                        uri,
                        scanType,
                        angle, agentId ?: "",
                        eduSource
                    )
                } else {
                    loadCameraConfig()
                    val config = cameraConfig
                    if (config != null) {
                        if (needOcrQuestionEnabled) {
                            if (config.common_ocr_list_new?.contains(agentId) == true) {
                                viewModel.ocrQuestion(
                                    this@CustomCameraActivity,
                                    uri,
                                    scanType,
                                    angle, agentId ?: "",
                                    eduSource
                                )
                            } else {
                                lifecycleScope.launch {
                                    viewModel.decodeFixedOrientationUri(this@CustomCameraActivity, uri)
                                }
                            }
                        } else {
                            lifecycleScope.launch {
                                viewModel.decodeFixedOrientationUri(this@CustomCameraActivity, uri)
                            }
                        }
                    } else {
                        lifecycleScope.launch {
                            viewModel.decodeFixedOrientationUri(this@CustomCameraActivity, uri)
                        }
                    }
                }
            } else {
                // 多页模式：先放入占位数据，再异步识别回填
                if (viewModel.modeState.value.mode.isMultiPageCorrection()) {
                    // The placeholder is added as Pending so the page appears at once.
                    // collectOcrResult later finds it by localUri and replaces it with the result.
                    val placeholder = OnceCaptureOutputData(
                        localUri = uri,
                        ocrStatus = OcrStatus.Pending,
                        addComplete = true,
                    )
                    val list = ArrayList<OnceCaptureOutputData>()
                    list.addAll(viewModel.ocrResultFlow.value)
                    list.add(placeholder)
                    viewModel.setOcrResult(list)
                    // The placeholder's lastSuccessStatus is passed along with the image so
                    // recognition can carry that status forward.
                    viewModel.ocrQuestion(
                        this@CustomCameraActivity, uri, scanType, angle,
                        agentId ?: "", eduSource, placeholder.lastSuccessStatus,
                    )
                } else {
                    viewModel.ocrQuestion(
                        this@CustomCameraActivity, uri, scanType, angle,
                        agentId ?: "", eduSource,
                    )
                }
            }
        }
    }

    /**
     * 获取 capturedList 中最后一个 item 的位置
     * @return FloatArray [x, y, width, height] 最后一个 item 的左上角坐标和尺寸
     */
    private fun getCapturedListLastItemPosition(): FloatArray {
        // (0, 0, 0, 0) is the failure value for every path in this method. performDropAnimation
        // checks the first two entries for it.
        if (binding.capturedList.visibility != View.VISIBLE) {
            Logger2.info(TAG, "getCapturedListLastItemPosition: capturedList is not visible")
            return floatArrayOf(0f, 0f, 0f, 0f)
        }

        try {
            val recyclerView = binding.capturedList.findViewById<RecyclerView>(R.id.rcvList)
            if (recyclerView == null) {
                Logger2.info(TAG, "getCapturedListLastItemPosition: recyclerView is null")
                return floatArrayOf(0f, 0f, 0f, 0f)
            }

            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
            val itemCount = layoutManager?.itemCount ?: 0
            Logger2.debug(TAG, "getCapturedListLastItemPosition: itemCount = $itemCount")
            // Example at density 3: item height 132 px and container height 144 px give y equal to
            // the list's top plus 18 plus 6, so 24 px. x is the list's left plus 60 px.
            if (itemCount <= 0) {
                // 列表为空时，按首个 item 的默认尺寸（44x44）与边距（左 20、上 6，容器高 48）估算位置
                val itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, Resources.getSystem().displayMetrics)
                val itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, Resources.getSystem().displayMetrics)
                val leftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
                val topPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics)
                val containerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, Resources.getSystem().displayMetrics)

                val location = IntArray(2)
                recyclerView.getLocationOnScreen(location)

                val x = location[0] + leftPadding
                val y = location[1] + topPadding + (containerHeight - itemHeight) / 2
                Logger2.debug(TAG, "getCapturedListLastItemPosition: empty list, first item location = ($x, $y)")
                return floatArrayOf(x, y, itemWidth, itemHeight)
            }

            // 获取最后一个 item 的 ViewHolder，带重试机制
            val lastPosition = itemCount - 1
            var itemView: View? = null

            // 最多尝试 6 次，每次失败后等待 10ms
            for (attempt in 0 until 6) {
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(lastPosition)
                itemView = viewHolder?.itemView
                if (itemView != null) {
                    break
                }
                // The sleep runs on the calling thread, so one call can block for up to 60 ms when
                // the holder never appears.
                Thread.sleep(10)
            }

            val foundView = itemView
            if (foundView != null) {
                val location = IntArray(2)
                foundView.getLocationOnScreen(location)
                val x = location[0].toFloat()
                val y = location[1].toFloat()
                val width = foundView.width.toFloat()
                val height = foundView.height.toFloat()
                Logger2.debug(TAG, "getCapturedListLastItemPosition: itemView location = ($x, $y), size = ($width, $height)")
                return floatArrayOf(x, y, width, height)
            } else {
                Logger2.info(TAG, "getCapturedListLastItemPosition: itemView is null for position $lastPosition")
            }
        } catch (e: Exception) {
           Logger2.error(TAG, "getCapturedListLastItemPosition error", e)
        }

        return floatArrayOf(0f, 0f, 0f, 0f)
    }


    private fun updateBottomViews(isCommonMode:Boolean,needSmallImage:Boolean){

        // In CommonMode the flip button depends on revertCameraEnabled. Every other mode hides it
        // and switches back from the front lens, so those modes always use the rear camera.
        if (isCommonMode) {
            if (revertCameraEnabled){
                binding.ivFlip.show()
            }else binding.ivFlip.hide()
        }
        else {
            binding.ivFlip.hide()
            // 非通用模式下切回后置摄像头
            if(viewModel.uiState.value.cameraLens == CameraSelector.LENS_FACING_FRONT) {
                viewModel.switchCamera()
            }
        }

        // With a thumbnail, the album entry is hidden except in WrongQuestionBookMultiPageMode.
        // The thumbnail is cleared before it is shown so an old image does not remain.
        if(needSmallImage){
            binding.albumContainer.hide()
            if(isMultiPageCorrectionMode()) {
                binding.albumContainer.show()
            }
            binding.ivSmallCapturedPic.setImageBitmap(null)
            binding.ivSmallCapturedPic.show()
        }
        else {
            binding.albumContainer.show()
            binding.ivSmallCapturedPic.hide()
        }
        // 拍题示例入口
        if(viewModel.modeState.value.mode == CameraMode.CaptureOneQuestionMode){
            if(!ModelIdMatcher.isSupported(agentId)){
              return
            }
            val configJson = AppConfig.getInstance().getCaptureConfig(this)
            if (configJson.isNotEmpty()) {
                try {
                    captureConfig = JsonUtils.fromJson(
                        configJson,
                        CaptureConfigData::class.java
                    )
                 binding.llExample.show()
                } catch (e: Exception) {
                   Logger2.logError( "construct capture example data failed", e)
                    binding.llExample.hide()
                }
            }
        }else  binding.llExample.hide()
    }

    fun finishWithCaptureResult() {
        // The question id is the first non-empty pageId, or an empty string. If serialisation
        // throws, the error is logged and the screen stays open with no result set.
        try{
            val value = viewModel.ocrResultFlow.value
            val questionId = value.firstOrNull { it.pageId?.isNotEmpty() == true }?.pageId ?: ""
            val finalData = CaptureQuestionOutputData(
                eduSource,
                true,
                viewModel.questionMode,
                CameraTracker.pds,
                value,
                viewModel.sessionId,
                questionId
            )
            val intent = Intent().apply {
                putExtra(KEY_OUTPUT_DATA, JsonUtils.toJson(finalData))
            }
            Logger2.info(TAG, "customCameraActivity finish, finalData: \n ${JsonUtils.toJson(finalData)}\n")
            setResult(RESULT_OK, intent)
            finish()
        }catch (e: Exception){
         Logger2.error(TAG, "whenClickGotoCorrect exception maybe json has problem", e)
        }
    }


    /**
     * 单次拍摄模式的结果：组装输出数据并返回给调用方。
     */
    private fun handleDisposableCaptureResult(data: Intent, path: String? = null) {
        val outPut = data.getStringExtra(KEY_OUTPUT_DATA)
        try {
            val outPutData = JsonUtils.fromJson(
                outPut, OnceCaptureOutputData::class.java
            )
            // A non-null path, such as the photo type from CommonMode, replaces
            // viewModel.questionMode as the result type.
            val type =  path ?: viewModel.questionMode
            val finalData = CaptureQuestionOutputData(
                eduSource,
                true,
                type,
                CameraTracker.pds,
                listOf(outPutData),
                viewModel.sessionId,
                outPutData.pageId ?: "",
            )
            val intent = Intent().apply {
                putExtra(KEY_OUTPUT_DATA, JsonUtils.toJson(finalData))
            }
            setResult(RESULT_OK, intent)
            finish()
        } catch (e: Exception) {
           Logger2.info(TAG, "handleDisposableCaptureResult construct output data failed")
        }
    }

    private fun gotoCropActivity(questionPositionData: QuestionPositionData, rotation:Int) {
        lifecycleScope.launch {
            // Runs in a coroutine because the base64 decode below suspends. The loading dialog is
            // dismissed and the preview hidden on every path, including a null captureUri.
            if (captureUri == null) {
                Logger2.info(TAG, "try gotoCropActivity but capture uri is null")
            } else {

                //base64 内容有值是需要处理
                if (!questionPositionData.imagebase64.isNullOrEmpty()) {
                    val newUrl = viewModel.getUriFromBase64(this@CustomCameraActivity, questionPositionData.imagebase64 ?: "")
                    newUrl?.let { uri -> captureUri = uri }
                }
                val tiledRects: MutableList<RectF> = mutableListOf()
                val questionIds: MutableList<String> = mutableListOf()
                // Boxes without relatecoords are skipped in both lists, so tiledRects and
                // questionIds stay aligned by index.
                questionPositionData.boxs.forEach { item ->
                    item.relatecoords?.let {
                        tiledRects.add(
                            RectF(
                                it.lefttop.x,
                                it.lefttop.y,
                                it.rightboom.x,
                                it.rightboom.y,
                            )
                        )
                        questionIds.add(item.question_id)
                    }
                }

                val mode = viewModel.modeState.value.mode
                val agent_id = agentId ?: ""
                val pageId = questionPositionData.page_id ?: ""
                val imgUrl = questionPositionData.img_url
                val inputPageData = HandleCaptureInputPageData(
                    tiledRects,
                    questionIds,
                    agent_id,
                    pageId,
                )
                Logger2.info(TAG, "gotoCropActivity called, base64:\n" + questionPositionData.imagebase64)
                // Topic-group assembly collects pages in the view model instead of opening the
                // crop screen. They are submitted later from the confirm button.
                if(viewModel.modeState.value.mode == CameraMode.PhotoTakingTopicGroupAssignmentPageMode){

                    val handleInputPageData = HandleInputPageData(
                        rotation,
                        agentId ?: "",
                        Uri.parse(captureUri.toString()),
                        false,
                        false,
                        needOcrQuestion,
                        inputPageData,
                        mode.toModeName(),
                        eduSource,
                        imgUrl ?: "",
                    )
                    this@CustomCameraActivity.viewModel.addInputPage(handleInputPageData)
                } else {
                    var intent = Intent(this@CustomCameraActivity,
                        HandleCaptureImageActivity  ::class.java)

                    if(viewModel.modeState.value.mode == CameraMode.WrongQuestionBookMultiPageMode){
                        intent =  Intent(this@CustomCameraActivity, ChooseWrongQuestionActivity::class.java)
                    }

                    intent.putExtra(KEY_AGENT_ID, agentId)
                    intent.putExtra(KEY_IMAGE_URI, captureUri)
                    intent.putExtra(KEY_ORIGIN_IMAGE_URL,imgUrl)
                    intent.putExtra(KEY_SCREEN_ROTATION,rotation)
                    intent.putExtra(EDU_SOURCE,eduSource)
                    intent.putExtra(KEY_NEED_OCR_QUESTION, needOcrQuestion)
                    if(ModelIdMatcher.isPrimaryModel(agentId)){
                        intent.putExtra(KEY_MUST_GET_QUESTION, true)
                    }
                    intent.putExtra(KEY_INPUT_DATA, JsonUtils.toJson(inputPageData))
                    intent.putExtra(KEY_CAMERA_MODE, mode.toModeName())
                    // The second-part flag is true when a first part is already stored.
                    if (mode == CameraMode.CaptureMultiPartMode) {
                        intent.putExtra(
                            KEY_IS_MULTI_PART_SECOND,
                            viewModel.cameraStates.value.isNotEmpty()
                        )
                    }
                    cropLauncher.launch(intent)
                }
            }

            LoadingDialogManager.getInstance().dismiss()
            binding.ivCapturedPic.hide()
        }
    }

    /** 多页模式下从相册选图：按格式过滤后立即加入列表并逐个识别；存在重拍目标时替换该项 */
    private fun handleAlbumPickedForImmediateDrop(pickedUris: List<Uri>) {
        // retakeUri is read and cleared at once, so a later pick cannot replace the same page
        // again.
        val current = viewModel.ocrResultFlow.value
        val retake = retakeUri
        retakeUri = null
        var replaceAt = -1
        if (retake != null) {
            replaceAt = current.indexOfFirst { it.localUri == retake }
        }
        // A replacement does not add to the count. Example: 8 pages, a retake target and 3 picks
        // give 8 + 2 = 10, which is allowed. 9 pages and 2 picks with no target give 11, which
        // shows the toast. The check uses the picked count, before the format filter runs.
        val addCount = if (replaceAt >= 0) pickedUris.size - 1 else pickedUris.size
        if (current.size + addCount > 10) {
            ToastUtils.showToastWithAppContext(getString(R.string.camera_album_max_select_tip, 10))
            return
        }
        val accepted = ArrayList<Uri>()
        for (uri in pickedUris) {
            val path = ImagePathUtil.getPathFromUri(this, uri)
            if (!path.isNullOrEmpty()) {
                // The format check only runs when a file path resolves. A Uri whose path is null
                // or empty is accepted without any check.
                if (path.endsWith(".gif", ignoreCase = true) || path.endsWith(".tiff") || isAnimatedWebP(this, uri)) {
                    continue
                }
            }
            accepted.add(uri)
        }
        if (accepted.isEmpty()) {
            Logger2.debug(TAG, "handleAlbumPickedForImmediateDrop: no URIs passed format filter")
            return
        }
        val newList = current.toMutableList()
        val toRecognize = ArrayList<OnceCaptureOutputData>()
        // The first accepted image takes the retaken slot with addComplete false. The rest are
        // appended with addComplete true.
        if (replaceAt >= 0 && accepted.isNotEmpty()) {
            val first = OnceCaptureOutputData(
                localUri = accepted[0],
                ocrStatus = OcrStatus.Pending,
                addComplete = false,
            )
            newList[replaceAt] = first
            toRecognize.add(first)
            for (i in 1 until accepted.size) {
                val data = OnceCaptureOutputData(
                    localUri = accepted[i],
                    ocrStatus = OcrStatus.Pending,
                    addComplete = true,
                )
                newList.add(data)
                toRecognize.add(data)
            }
        } else {
            for (uri in accepted) {
                val data = OnceCaptureOutputData(
                    localUri = uri,
                    ocrStatus = OcrStatus.Pending,
                    addComplete = true,
                )
                newList.add(data)
                toRecognize.add(data)
            }
        }
        Logger2.debug(TAG, "handleAlbumPickedForImmediateDrop adding ${accepted.size} pages, replaceAt=$replaceAt")
        dataChanged = true
        viewModel.setOcrResult(newList)
        // Recognition starts for each new entry with rotation 0, since album images have no
        // capture rotation. Results find their entries again by localUri.
        for (data in toRecognize) {
            val localUri = data.localUri
            if (localUri != null) {
                viewModel.ocrQuestion(
                    this, localUri, scanType, 0,
                    agentId ?: "", eduSource, data.lastSuccessStatus,
                )
            }
        }
    }

    private fun handleSingleAlbumResult(uri: Uri) {
        val path = ImagePathUtil.getPathFromUri(this, uri)
        // GIF, TIFF and animated WebP are rejected with a toast. When no file path resolves, the
        // image is accepted unchecked.
        if (!path.isNullOrEmpty()) {
            if (path.endsWith(".gif", ignoreCase = true) || path.endsWith(".tiff") || isAnimatedWebP(this, uri)) {
                ToastUtils.showToast(this, "不支持该格式文件，请尝试其他格式")
                return
            }
        }
        captureUri = uri
        if (uri != null) {
            binding.ivCapturedPic.show()
            Glide.with(this).load(uri).into(binding.ivCapturedPic)
        }
        // In CommonMode without needOcrQuestion, recognition runs only when the config lists the
        // agent. Otherwise the picked Uri is returned to the caller unchanged.
        if (viewModel.modeState.value.mode == CameraMode.CommonMode) {
            if (needOcrQuestion) {
                viewModel.ocrQuestion(this, uri, scanType, 0, agentId ?: "", eduSource)
            } else {
                loadCameraConfig()
                val config = cameraConfig
                if (config != null) {
                    if (config.common_ocr_list_new?.contains(agentId) == true) {
                        viewModel.ocrQuestion(this, uri, scanType, 0, agentId ?: "", eduSource)
                    } else {
                        setResult(RESULT_OK, Intent().apply { data = uri })
                        finish()
                    }
                } else {
                    setResult(RESULT_OK, Intent().apply { data = uri })
                    finish()
                }
            }
        } else {
            viewModel.ocrQuestion(this, uri, scanType, 0, agentId ?: "", eduSource)
        }
    }

    /** 重拍返回：有重拍目标时替换该项，否则追加，并立即开始识别 */
    private fun handleRetakeCaptureResultForImmediateDrop(uri: Uri) {
        val current = viewModel.ocrResultFlow.value
        val retake = retakeUri
        retakeUri = null
        var replaceAt = -1
        if (retake != null) {
            replaceAt = current.indexOfFirst { it.localUri == retake }
        }
        // Replacing an existing page skips the 10-page limit. Only an append is checked against
        // it.
        val replace = replaceAt >= 0
        val data = OnceCaptureOutputData(
            localUri = uri,
            ocrStatus = OcrStatus.Pending,
            addComplete = !replace,
        )
        val list = current.toMutableList()
        if (replace) {
            list[replaceAt] = data
        } else {
            if (list.size >= 10) {
                ToastUtils.showToastWithAppContext(getString(R.string.camera_album_max_select_tip, 10))
                return
            }
            list.add(data)
        }
        val lastSuccessStatus = data.lastSuccessStatus
        Logger2.debug(TAG, "handleRetakeCaptureResultForImmediateDrop replaceAt=$replaceAt uri=$uri lastSuccessStatus=$lastSuccessStatus")
        dataChanged = true
        viewModel.setOcrResult(list)
        viewModel.ocrQuestion(
            this, uri, scanType, 0,
            agentId ?: "", eduSource, data.lastSuccessStatus,
        )
    }

    override fun onDestroy() {
        // The callback references the activity's views, so it is removed before the activity goes
        // away.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeListener)
        // CaptureStore state is cleared when this screen is destroyed.
        CaptureStore.clear()
        super.onDestroy()
    }

    /**
     * The album opens through the AfterPermissionGranted method, so nothing is needed here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The settings dialog appears only when a permission was permanently denied. An ordinary
        // denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            CustomDialog(this).build()
                .reset()
                .setTitle("开启相册权限")
                .setMessage("请授权相册权限，以便使用智启相机功能")
                .setNegativeButton("取消", R.color.permission_tips_text, null)
                .setPositiveButton("去打开", R.color.permission_tips_text) {
                    ActionSheet(this).openAppSettings()
                }.show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The explanation dialog is dismissed before EasyPermissions runs the callbacks, which may
        // open the picker or the settings dialog.
        dismissCameraPermissionInfoDialog()

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onStart() {
        super.onStart()
        startOrientationListener()
        // The orientation listener starts on every onStart. The preview is rebound only from the
        // second onStart on.
        val isFirstStart = firstStart
        firstStart = false
        if (isFirstStart) return

        rebindPreviewAfterReturn()
    }

    override fun onStop() {
        // The listener stops before super.onStop so no rotation reaches the view model once the
        // activity is stopped.
        orientationListener?.stop()
        super.onStop()
    }

    private fun openQuestion(data: QuestionPositionData, orientation: Int) = gotoCropActivity(data, orientation)
    private fun setCaptureStatus(code: Int) = showCaptureTipDialog(code)
    private fun finishWithResult(data: Intent) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private suspend fun collectState(event: PicOrientationEvent) {
        // Start shows a blocking loading dialog. Failed still returns the uncorrected Uri to the
        // caller.
        when (event) {
            PicOrientationEvent.Start -> {
                LoadingDialogManager.getInstance().show(fragmentManager, "处理中...", false)
            }

            is PicOrientationEvent.Failed -> {
                // 图片矫正失败
                LoadingDialogManager.getInstance().dismiss()
                val intent = Intent()
                intent.data = event.uri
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
                    intent.data = event.uri
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private suspend fun collectStatus(event: MergeBitmapAndUploadEvent) {
        when (event) {
            MergeBitmapAndUploadEvent.Start -> {
                LoadingDialogManager.getInstance().show(fragmentManager, "上传中...", false)
            }

            is MergeBitmapAndUploadEvent.Success -> {
                try {
                    // The page id is the first non-empty pageId in the multi-page list. The
                    // uploaded item itself is returned as a single-entry list of type "single".
                    val pageId = viewModel.ocrResultFlow.value.firstOrNull { !it.pageId.isNullOrEmpty() }?.pageId ?: ""
                    val data = CaptureQuestionOutputData(
                        eduSource,
                        true,
                        "single",
                        CameraTracker.pds,
                        listOf(event.data),
                        viewModel.sessionId,
                        pageId
                    )
                    val intent = Intent()
                    intent.putExtra("key_output_data", JsonUtils.toJson(data))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } catch (e: Exception) {
                    Logger2.e("xuxm", "MergeBitmapAndUploadSuccess exception maybe json has problem", e)
                }
            }

            // On failure the screen stays open so the user can try again.
            MergeBitmapAndUploadEvent.Failed -> {
                // 生成bitmap或上传异常
                ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
                LoadingDialogManager.getInstance().dismiss()
            }
        }
    }

    private suspend fun collectOcrResult(event: OcrEvent) {
        when (event) {
            OcrEvent.Ask -> {}

            OcrEvent.Start -> {
                // Multi-page correction modes show each page's progress in the list, so no
                // blocking dialog is shown for them.
                if (!viewModel.modeState.value.mode.isMultiPageCorrection()) {
                    LoadingDialogManager.getInstance().show(fragmentManager, "识别中...", false)
                }
            }

            is OcrEvent.Success -> {
                // CommonMode with an unknown agent: a question opens the crop screen, and anything
                // else returns the image Uri directly.
                if (viewModel.modeState.value.mode == CameraMode.CommonMode && !ModelIdMatcher.isKnownModel(
                        (agentId)
                    )
                ) {
                    if (event.data.is_question) {
                        // 识题成功
                        LoadingDialogManager.getInstance().dismiss()
                        openQuestion(event.data, event.orientation)
                    } else {
                        // 识题失败
                        LoadingDialogManager.getInstance().dismiss()
                        val intent = Intent()
                        intent.data = event.uri
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    return
                }
                if (viewModel.modeState.value.mode.isMultiPageCorrection()) {
                    // 批改同页
                    val data = event.data
                    val imgUrl = data.img_url
                    // Success matches the entry by event.uri, while the failure branch below
                    // matches by event.originalUri. A missing image URL marks the entry Failed,
                    // not Success.
                    val index = viewModel.ocrResultFlow.value.indexOfFirst { uri -> uri.localUri == event.uri }
                    if (index >= 0) {
                        val newList = viewModel.ocrResultFlow.value.toMutableList()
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
                            newList[index] = viewModel.ocrResultFlow.value[index].copy(
                                ocrStatus = OcrStatus.Failed, isSingleQuestion = false
                            )
                        }

                        viewModel.setOcrResult(newList)
                    }
                } else if (viewModel.modeState.value.mode.isPhotoTakingTopicGroup()) {
                    // 拍照组卷
                    val data = event.data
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
                        val items = viewModel.ocrResultFlow.value
                        // Pages are appended only while fewer than 10 are stored. The dialog is
                        // dismissed whether or not the image URL was present.
                        if (items.size < 10 && outputData.imgUrls.isNotEmpty()) {
                            val newItems = arrayListOf<OnceCaptureOutputData>()
                            newItems.addAll(items)
                            newItems.add(outputData)
                            viewModel.setOcrResult(newItems)
                        }
                        // 单题流程时打开题目
                        val mode = viewModel.modeState.value.mode
                        if (mode.isSingleQuestionFlow() && data.is_question) {
                            openQuestion(data, event.orientation)
                        }
                    }
                    LoadingDialogManager.getInstance().dismiss()
                } else {
                    if (event.data.is_question) {
                        // 识题成功
                        LoadingDialogManager.getInstance().dismiss()
                        val cameraMode = viewModel.modeState.value.mode
                        // Whole-page modes return the page at once without cropping. Other modes
                        // open the crop screen for the recognised question.
                        if (cameraMode == CameraMode.CorrectWholePageMode || cameraMode == CameraMode.CaptureWholePageMode) {
                            val data = event.data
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
                            openQuestion(event.data, event.orientation)
                        }
                    } else {
                        // 识题失败
                        LoadingDialogManager.getInstance().dismiss()
                        // -9999 is passed as the tip dialog's error code for an image that is not
                        // a question.
                        setCaptureStatus(-9999)
                        binding.ivCapturedPic.hide()
                    }
                }
            }

            is OcrEvent.Failed -> {
                // CommonMode with an unknown agent returns the image to the caller even when
                // recognition fails.
                if (viewModel.modeState.value.mode == CameraMode.CommonMode && !ModelIdMatcher.isKnownModel(
                        (agentId)
                    )
                ) {
                    LoadingDialogManager.getInstance().dismiss()
                    val intent = Intent()
                    intent.data = event.uri
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    return
                }
                if (viewModel.modeState.value.mode.isMultiPageCorrection()) {
                    // 批改同页
                    val index = viewModel.ocrResultFlow.value.indexOfFirst { uri -> uri.localUri == event.originalUri }
                    if (index >= 0) {
                        val newList = viewModel.ocrResultFlow.value.toMutableList()
                        // The failed entry keeps its image and stores the error code, so the list
                        // can show the failure and the submit checks block on it.
                        newList[index] = viewModel.ocrResultFlow.value[index].copy(
                            ocrStatus = OcrStatus.Failed, ocrErrorCode = event.errorCode, isSingleQuestion = false
                        )
                        viewModel.setOcrResult(newList)
                    } else {
                        Logger2.d("xuxm", "OCRFailed: no entry matches originalUri=${event.originalUri}, list=${viewModel.ocrResultFlow.value.map { uri -> uri.localUri }}")
                    }
                } else {
                    LoadingDialogManager.getInstance().dismiss()
                    // 识题失败
                    setCaptureStatus(event.errorCode)
                    binding.ivCapturedPic.hide()
                }
            }
        }
    }

    private suspend fun collectList(list: List<OnceCaptureOutputData>) {
        // Syncs the shared CaptureStore list into the view model only in multi-page correction
        // modes and only when it differs, so an equal list does not cause another update.
        if (viewModel.modeState.value.mode.isMultiPageCorrection() && list != viewModel.ocrResultFlow.value) {
            viewModel.setOcrResult(list)
        }
    }

    /**
     * Pairs the two values for the combine call in observePermissionState.
     */
    private suspend fun combine(
        permissionState: PermissionState, uiState: CameraUiState
    ): Pair<PermissionState, CameraUiState> {
        return Pair(permissionState, uiState)
    }

    internal object CameraConfigure {
        /**
         * Returns a copy of the state with the shutter and lens-switch controls disabled.
         */
        fun configure(state: CameraPreviewScreenViewState): CameraPreviewScreenViewState {
            return state.withShutterEnabled(false).withSwitchLensEnabled(false)
        }
    }

    internal class BindPreview(
        private val activity: CustomCameraActivity
    ) {
        /**
         * Starts the preview on this activity's preview view without checking permission.
         */
        fun bindPreview() {
            val viewModel = activity.viewModel
            val previewView = activity.binding.previewView
            viewModel.startPreview(
                activity,
                previewView
            )
        }
    }

    companion object {
        /**
         * These accessors let the helper collector classes in this module reach private members
         * and methods without making them public.
         */
        internal fun getViewModel(activity: CustomCameraActivity) = activity.viewModel
        internal fun getBinding(activity: CustomCameraActivity) = activity.binding
        internal fun getAgentId(activity: CustomCameraActivity) = activity.agentId
        internal fun getCameraState(activity: CustomCameraActivity) = activity.captureViewState
        internal fun updateCameraMode(activity: CustomCameraActivity, mode: CameraMode) = activity.applyTrackBehaviorReport(mode)
        internal fun updateModeUi(activity: CustomCameraActivity, mode: CameraMode) = activity.updateTitle(mode)
        internal fun setControlsEnabled(activity: CustomCameraActivity, isCommonMode: Boolean, needSmallImage: Boolean) =
            activity.updateBottomViews(isCommonMode, needSmallImage)
        internal fun setResultUris(activity: CustomCameraActivity, uri: Uri?) {
            activity.captureUri = uri
        }
        internal fun navigateToResult(activity: CustomCameraActivity) = activity.showCapturedPreview()


        private const val TAG = "CameraDebug"

        /**
         * Extra keys shared with the screens this activity launches and with its callers.
         */
        const val KEY_AGENT_ID = "agent_id"
        const val KEY_NEED_OCR_QUESTION = "need_ocr_question"
        const val KEY_SCAN_TYPE = "scanType"
        const val EDU_SOURCE = "edu_source"
        const val SCAN_RESULT_TYPE = "scanResultType"

        const val PARAM_PDS = "param_pds"
        const val PARAM_FUN_ENABLE = "param_fun_enable"
        const val PARAM_AGENT_ID = "param_agent_id"

        const val KEY_INPUT_DATA = "key_input_data"
        const val KEY_INPUT_DATA_LIST = "key_input_data_list"
        const val KEY_RESULT_URI = "key_result_uri"
        const val KEY_COMMON_MODE_SELECT_RESULT = "key_common_mode_select_result"
        const val KEY_RESULT_QUESTION_ID = "key_result_question_id"
        const val KEY_IMAGE_URI = "key_image_uri"
        const val KEY_ORIGIN_IMAGE_URL = "key_origin_image_url"
        const val KEY_SCREEN_ROTATION = "key_screen_rotation"
        const val KEY_MUST_GET_QUESTION = "key_must_get_question"
        const val KEY_CAMERA_MODE = "key_camera_mode"
        const val KEY_IS_MULTI_PART_SECOND = "key_is_multi_part_second"


        const val KEY_OUTPUT_DATA = "key_output_data"

        /**
         * Read only by readIntentParams, so only intents built with these private names can set
         * these options.
         */
        private const val PARAM_COMMON_COULD_REVERT_CAMERA = "param_common_could_revert_camera"
        private const val PARAM_NEED_OCR_QUESTION = "param_need_ocr_question"

        private const val PARAM_CAMERA_TITLE= "param_camera_title"
        private const val PARAM_CAMERA_CENTER_MESSAGE = "param_camera_center_message"
        private const val PARAM_INIT_MODE = "param_init_mode"

        private const  val PARAM_STUDENT_NAME = "param_student_name"
    }
}
