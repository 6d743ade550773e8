/*
 * Shows a captured photo full-screen with a region-selection overlay and turns the user's
 * confirmation into a result Intent for the caller. parseIntent reads the launch extras into
 * fields, then loadImage fetches the full-size picture and passes its size and any preset regions
 * to the overlay. On confirm, onConfirm picks a path from needOcrQuestion, cameraMode and ocrMode.
 * Some paths finish at once with a local Uri. Others start work in CaptureViewModel, which reports
 * back through flows collected in initListener and observeImageToText; their success branches
 * write output JSON, set RESULT_OK and finish.
 */
package com.torrator.qingyan

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.WindowInsets
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.camera.CaptureViewModel
import app.dialog.LoadingDialogManager
import app.util.ImageUtils
import app.util.JsonUtils
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.hide
import app.util.setVisible
import app.util.show
import app.util.throttleClick
import fp.CameraTracker
import binding.HandleCaptureImageBinding
import app.camera3.CameraMode
import app.camera3.HandleImageEvent
import app.camera3.ImageToTextResult
import app.camera3.UploadFileEvent
import app.camera3.parseCameraMode
import camera.overlay.CapturePopupMenu
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torrator.qingyan.bean.HandleCaptureInputPageData
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.OneQuestionOutputData
import com.torrator.qingyan.bean.cloneAndResetRegionList
import com.torrator.qingyan.camera.R
import logging.Logger2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HandleCaptureImageActivity : BaseAppCompatActivity() {

    companion object

    private lateinit var binding: HandleCaptureImageBinding
    private lateinit var viewModel: CaptureViewModel

    /**
     * Local Uri of the capture. loadImage uses it as the thumbnail source, and the image-to-text
     * path of CommonMode returns or uploads it.
     */
    private var imageUri: Uri? = null
    private var originImageUrl: String = "" // 原始图片地址
    private var originImageBase64: String = "" // 原始的Base64字符串
    /**
     * Page description decoded from the "key_input_data" JSON. If that JSON fails to parse it
     * stays null, so ids fall back to an empty list, agentId to "" and no preset regions are
     * drawn.
     */
    private var inputData: HandleCaptureInputPageData? = null

    private var isMultiPartSecond: Boolean = false
    private var isFromChooseWrongQuestion: Boolean = false
    private var popupMenu: CapturePopupMenu? = null
    /**
     * Selected by the popup through onOcrModeSwitch. Value 1 means image-to-text and hides the
     * overlay. In CommonMode the value is also returned as "key_common_mode_select_result".
     */
    private var ocrMode: Int = 0
    private var mustGetQuestion: Boolean = false // 是否必须要拿到题目的信息
    private var needOcrQuestion: Boolean = false // 是否只识图
    /**
     * Degrees the picture is turned. applyRotation lays out the tips differently for 90 and 270,
     * and onConfirm turns the page snapshot back by this amount before uploading.
     */
    private var rotation: Int = 0

    private var cameraMode: CameraMode = CameraMode.CommonMode

    private var eduSource: String = ""
    private var agentId: String = ""

    /**
     * Registered as an enabled callback that does nothing, so it consumes every system back press.
     * The screen can then only be left through ivCancel, ivFinish or a finish() from a result
     * path.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // 屏蔽返回键
        }
    }

    private fun initBackPress() {
        // Passing the activity as lifecycle owner ties the callback to this screen's lifecycle, so
        // it is dropped when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressBlocker())
    }

    /**
     * Bottom navigation-bar inset in pixels, used by applyRotation to lift the tips above the bar.
     * Below API 30 this returns 0. It also returns 0 while the decor view has no root insets, for
     * example before it is attached.
     */
    private fun getNavigationBarHeight(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets: WindowInsets? = window.decorView.rootWindowInsets
            val navBarInsets = insets?.getInsets(WindowInsets.Type.navigationBars())
            return navBarInsets?.bottom ?: 0
        } else {
            return 0
        }
    }

    private fun captureSelection(bitmap: Bitmap?) {
        // Switching the overlay to outline mode first and capturing in post lets the overlay
        // redraw before captureView snapshots flContent, so the snapshot shows the outlined
        // regions. The rotation argument is always 0 on this path.
        binding.rectangleView.setOutlineMode(true)
        binding.rectangleView.post {
            val img = viewModel.captureView(binding.flContent)
            val rectFList = binding.rectangleView.selectedRegions
            val inputAgentId = inputData?.agentId ?: ""
            viewModel.runSplitUpload(this, bitmap, rectFList, inputAgentId, img, 0)
        }
    }


    private fun observeImageToText() {
        // The flow is collected in lifecycleScope, so collection stops when the activity is
        // destroyed. collectLatest drops an unfinished handler when a newer state arrives.
        lifecycleScope.launch {
            viewModel.imageToTextState.collectLatest { result ->
                when (result) {
                    is ImageToTextResult.ImageToTextIdle -> {

                    }
                    is ImageToTextResult.ImageToTextLoading -> {
                        // 显示加载动画
                        LoadingDialogManager.getInstance().show(fragmentManager, "识别中...", true)
                    }
                    is ImageToTextResult.ImageToTextSuccess -> {
                        // 处理成功逻辑
                        LoadingDialogManager.getInstance().dismiss()
                        // On success the recognized text goes back under "value_image_to_text" and
                        // the screen closes. On failure it stays open so the user can confirm
                        // again.
                        val intent = Intent()
                        intent.putExtra("value_image_to_text", result.data)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    is ImageToTextResult.ImageToTextFailed -> {
                        // 处理失败逻辑
                        LoadingDialogManager.getInstance().dismiss()
                        ToastUtils.showToastAsync("识别失败，请稍后再试")
                    }
                }
            }
        }
    }


    private fun loadImage() {
        // The view starts fully transparent. It fades in only after the full-size bitmap has been
        // set in onResourceReady.
        binding.ivPic.alpha = 0f

        // 本地图片作为缩略图
        val thumbnailRequest =
            Glide.with(this)
                .asBitmap()
                .load(imageUri)
                .placeholder(android.R.color.transparent)

        // The remote original URL is the main request, and the local Uri is its thumbnail.
        // SIZE_ORIGINAL decodes at full resolution, so bmp.width and bmp.height are the source
        // pixel size handed to the overlay.
        val mainRequest =
            Glide.with(this)
                .asBitmap()
                .load(originImageUrl)
                .placeholder(android.R.color.transparent)
                .thumbnail(thumbnailRequest) // ⭐⭐⭐ 核心一行
                .override(Target.SIZE_ORIGINAL)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Logger2.e("HandleCaptureImageActivity", "load image failed", e)
                        // Returning false lets Glide finish the failure on the target as usual;
                        // this listener only logs it.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true tells Glide the resource was handled, so Glide does not
                        // set it on the target itself. That is why the bitmap is set manually here
                        // before the fade-in.
                        resource?.let { bmp ->
                            // 1⃣️ 设置
                            binding.ivPic.setImageBitmap(bmp)

                            // 2⃣️ 显示
                            binding.ivPic.animate()
                                .alpha(1f)
                                .setDuration(150)
                                .start()

                            // Posting waits for the ImageView to lay out with the new bitmap, so
                            // getDisplaySize measures the image as it is shown on screen and not
                            // its pre-load size.
                            binding.ivPic.post {
                                val displaySize = ImageUtils.getDisplaySize(binding.ivPic)

                                binding.rectangleView.cameraMode = cameraMode

                                // Region numbers are hidden in OCR-only mode, in any flow that is
                                // not whole-page, and when editing regions for the wrong-question
                                // picker.
                                binding.rectangleView.doNotShowNumber = needOcrQuestion || !cameraMode.isWholePageFlow() || isFromChooseWrongQuestion

                                // Hides the tips while a touch is inside a region and shows them
                                // otherwise (see whenTouchStateChanged).
                                binding.rectangleView.touchChangeListener = { isInner ->
                                    whenTouchStateChanged(isInner)
                                }

                                // 3⃣️ 再绘制框
                                inputData?.regionList?.let {
                                    // The overlay gets both the on-screen size and the bitmap's
                                    // pixel size together with the preset regions. Without
                                    // inputData or its regionList this call is skipped and the
                                    // overlay starts empty.
                                    binding.rectangleView.setPictureData(
                                        displaySize.first.toInt(),
                                        displaySize.second.toInt(),
                                        0,
                                        bmp.width,
                                        bmp.height,
                                        it
                                    )
                                }

                                applyRotation(displaySize)
                            }
                            return true
                        }
                        return false
                    }
                })
                .into(binding.ivPic)
    }

    private fun onConfirm() {
        // The bitmap can only be recovered when Glide left a BitmapDrawable in the view. Otherwise
        // null is passed on to the ViewModel.
        val drawable = binding.ivPic.drawable
        val bitmap: Bitmap? = if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            null
        }

        // Branches are checked in a fixed order: OCR-only first, then multi-part, then CommonMode,
        // then single-question versus whole-page. Each earlier branch returns, so a later one
        // never sees its case.
        if (needOcrQuestion) {
            // 只做图片识别
            val rectList = binding.rectangleView.selectedRegions
            // The bitmap is cropped to the selected regions into a Uri and sent for text
            // recognition. The result arrives through observeImageToText. A null Uri ends the tap
            // silently.
            val imageUri = viewModel.cropRegionToUri(this, bitmap, rectList, rotation)
            if (imageUri != null) {
                viewModel.imageToText(this, imageUri, eduSource)
            }
            return
        }

        if (cameraMode == CameraMode.CaptureMultiPartMode) {
            // 多部分框选模式
            val rectFList = binding.rectangleView.selectedRegions
            val uri = viewModel.cropRegionToUri(this, bitmap, rectFList, rotation)
            if (uri == null) {
                ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
                return
            }
            val result = Intent()
            // Only the first question id is returned. For ids ["a", "b"], "key_result_question_id"
            // is "a"; for an empty list it is "".
            val ids = inputData?.ids ?: emptyList()
            // 只取第一个id
            result.putExtra("key_result_uri", uri)
            result.putExtra("key_result_question_id", if (ids.isNotEmpty()) ids[0] else "")
            setResult(RESULT_OK, result)
            finish()
            return
        }

        if (cameraMode == CameraMode.CommonMode) {
            if (ocrMode == 1) {
                // 图转文
                if (mustGetQuestion) {
                    val inputAgentId = inputData?.agentId ?: ""
                    // The upload result comes back through uploadEvents in initListener, which
                    // builds the output JSON and finishes.
                    viewModel.uploadOriginPic(imageUri, inputAgentId)
                } else {
                    val result = Intent()
                    // Without the need for question data, the local Uri goes back at once with
                    // select result 1, and no upload happens.
                    result.putExtra("key_result_uri", imageUri)
                    result.putExtra("key_common_mode_select_result", 1)
                    setResult(RESULT_OK, result)
                    finish()
                }
                return
            } else {
                // Any ocrMode other than 1 in CommonMode uploads the region split, handled by the
                // splitEvents collector.
                captureSelection(bitmap)
                return
            }
        }

        if (cameraMode.isSingleQuestionFlow()) {
            // 单题模式: 拍摄
            captureSelection(bitmap)
        } else {
            // Whole-page flow: the content container is snapshotted with its overlay, and the
            // snapshot is turned back by -rotation so it is upright again. With rotation 90,
            // postRotate(-90) swaps width and height, so a 1080x1920 snapshot becomes 1920x1080.
            var img = viewModel.captureView(binding.flContent)
            if (rotation != 0) {
                val matrix = Matrix()
                // 逆向旋转
                matrix.postRotate(-rotation.toFloat())
                img = Bitmap.createBitmap(
                    img,
                    0,
                    0,
                    img.width,
                    img.height,
                    matrix,
                    true,
                )
            }
            val inputAgentId = inputData?.agentId ?: ""
            viewModel.runSplitUpload(
                this,
                bitmap,
                binding.rectangleView.selectedRegions,
                inputAgentId,
                img,
                rotation,
            )
        }
    }

    fun onOcrModeSwitch(mode: Int) {
        // Choosing the mode already active does nothing, and nothing is tracked for it.
        if (ocrMode == mode) return
        ocrMode = mode
        // Tracker index and mode differ: mode 1 reports 0, mode 2 reports 1, and any other mode
        // reports 2.
        when (mode) {
            1 -> {
                binding.tvSwitchType.text = getString(R.string.camera_ocr_pic)
                CameraTracker.onNormChangeClick(agentId, 0)
            }

            2 -> {
                binding.tvSwitchType.text = getString(R.string.camera_correct_homework)
                CameraTracker.onNormChangeClick(agentId, 1)
            }

            else -> {
                binding.tvSwitchType.text = getString(R.string.camera_solve_question)
                CameraTracker.onNormChangeClick(agentId, 2)
            }
        }

        // Image-to-text uses the whole picture, so the region overlay and its tips are hidden.
        // Every other mode shows them again.
        if (ocrMode == 1) {
            binding.rectangleView.hide()
            binding.ivTips.hide()
        } else {
            binding.rectangleView.show()
            binding.ivTips.show()
        }
    }

    private fun parseIntent() {
        intent.getIntExtra("key_screen_rotation", 0)
        this.rotation = 0

        val agentId = intent.getStringExtra("agent_id")
        this.agentId = agentId ?: ""

        // Every extra has a fallback (null, "", false or the default mode), so a missing extra
        // never throws here.
        imageUri = intent.getParcelableExtra<Uri>("key_image_uri")
        originImageUrl = intent.getStringExtra("key_origin_image_url") ?: ""
        originImageBase64 = intent.getStringExtra("key_origin_image_base64") ?: ""
        mustGetQuestion = intent.getBooleanExtra("key_must_get_question", false)
        isMultiPartSecond = intent.getBooleanExtra("key_is_multi_part_second", false)
        needOcrQuestion = intent.getBooleanExtra("need_ocr_question", false)
        isFromChooseWrongQuestion = intent.getBooleanExtra("key_is_from_choose_wrong_question", false)

        val data = intent.getStringExtra("key_input_data")
        Logger2.d("capture_debug", "before data: $data")
        // A malformed or missing JSON string is only logged, and inputData keeps its previous
        // value, null on first launch.
        try {
            inputData = JsonUtils.fromJson(data, HandleCaptureInputPageData::class.java)
        } catch (e: Exception) {
            Logger2.e("HandleCaptureImageActivity", "parse intent failed", e)
        }

        val modeString = intent.getStringExtra("key_camera_mode")
        // Without "key_camera_mode" the field keeps its CommonMode default.
        modeString?.let {
            cameraMode = it.parseCameraMode()
        }

        val otherSource = intent.getStringExtra("edu_source")
        if (otherSource != null) {
            eduSource = otherSource
        }

        // Tracking of the screen being shown: multi-part screens report first or second part, and
        // all other modes report the camera mode.
        if (cameraMode == CameraMode.CaptureMultiPartMode) {
            if (isMultiPartSecond) {
                CameraTracker.onSecondPartAdjustShow()
            } else {
                CameraTracker.onFirstPartAdjustShow()
            }
        } else {
            CameraTracker.onTotalConfirmShow(cameraMode)
        }
        // loadImage runs last, so it sees the final cameraMode, needOcrQuestion and inputData when
        // it sets up the overlay.
        loadImage()
    }

    private fun showPopup() {
        // The popup is created once and reused. Its callback routes the chosen mode to
        // onOcrModeSwitch.
        if (popupMenu == null) {
            popupMenu = CapturePopupMenu(this) { mode ->
                onOcrModeSwitch(mode)
            }
        }
        // Offsets are dp turned into pixels with the system density. At density 3.0 the popup sits
        // 84 px left of and 24 px below llSwitchType.
        popupMenu?.showAsDropDown(
            binding.llSwitchType,
            -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, Resources.getSystem().displayMetrics)
                .toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)
                .toInt()
        )
        CameraTracker.onNormChangeShow(agentId)
    }


    /**
     * Places the tips image and turns the cancel and confirm icons to match the rotation.
     * displaySize is accepted but not read here.
     */
    private fun applyRotation(displaySize: androidx.core.util.Pair<Float, Float>) {
        when (rotation) {
            90 -> {
                // The tips are measured inside post, after layout. Rotation turns the view around
                // its center, so translationX shifts it by half the difference of its sides plus
                // 16dp. For width 200, height 60 and density 3.0 that is (60 - 200) / 2 + 48 = -22
                // px.
                binding.ivTips.post {
                    binding.ivTips.rotation = 90f
                    val tx = (binding.ivTips.height - binding.ivTips.width) / 2f +
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)
                    binding.ivTips.translationX = tx
                    binding.ivTips.show()
                }
                binding.ivCancel.rotation = 90f
                binding.ivFinish.rotation = 90f
            }

            270 -> {
                // For 270 the tips are re-anchored to the parent's end edge before they are
                // turned, so the offset below counts from the right side.
                ConstraintSet().apply {
                    clone(binding.root)

                    clear(R.id.ivTips, ConstraintSet.START)

                    connect(
                        R.id.ivTips,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END
                    )

                    applyTo(binding.root)
                }
                binding.ivTips.post {
                    val w = binding.ivTips.width
                    val h = binding.ivTips.height
                    binding.ivTips.rotation = -90f
                    // Mirror of the 90 case: for width 200, height 60 and density 3.0, tx = (200 -
                    // 60) / 2 - 48 = 22 px.
                    val tx = (w - h) / 2f -
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)
                    binding.ivTips.translationX = tx
                    binding.ivTips.show()
                }
                binding.ivCancel.rotation = -90f
                binding.ivFinish.rotation = -90f
            }

            else -> {
                // Upright layout: the tips are pinned to the bottom-end corner, lifted by the
                // navigation bar plus 164dp. With a 126 px bar at density 3.0 the bottom margin is
                // 126 + 492 = 618 px. Running in post means the insets are read after the window
                // is attached.
                binding.ivTips.post {
                    val navigationBarHeight = getNavigationBarHeight()
                    ConstraintSet().also { c ->
                        c.clone(binding.root)
                        c.clear(R.id.ivTips, ConstraintSet.TOP)
                        c.clear(R.id.ivTips, ConstraintSet.BOTTOM)
                        c.connect(
                            R.id.ivTips,
                            ConstraintSet.END,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.END
                        )
                        c.connect(
                            R.id.ivTips,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM,
                            navigationBarHeight + TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 164f, Resources.getSystem().displayMetrics
                            ).toInt()
                        )
                        c.applyTo(binding.root)
                    }
                    binding.ivTips.show()
                }
            }
        }
    }

    private fun whenTouchStateChanged(isInner: Boolean) {
        binding.ivTips.setVisible(!isInner)
    }

    /**
     * Zero enter and exit animations make every path that calls finish() close the screen without
     * a transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    private fun initListener() {
        binding.llSwitchType.throttleClick {
            showPopup()
        }

        binding.ivCancel.throttleClick {
            if (isFromChooseWrongQuestion) {
                // Calling super.finish() goes straight to the base class, so cancelling skips the
                // zero-duration transition set in the finish() override above.
                super.finish()
            } else {
                // Cancel tracking mirrors the show tracking in parseIntent: part-specific for
                // multi-part, otherwise per camera mode. The wrong-question path tracks nothing.
                if (cameraMode == CameraMode.CaptureMultiPartMode) {
                    if (isMultiPartSecond) {
                        CameraTracker.onSecondPartCancel()
                    } else {
                        CameraTracker.onFirstPartCancel()
                    }
                } else {
                    CameraTracker.onCancelBtnClick(cameraMode)
                }
                super.finish()
            }
        }

        binding.ivFinish.throttleClick {
            if (isFromChooseWrongQuestion) {
                // The wrong-question picker does not call onConfirm. It returns the input data
                // with its region list replaced by the overlay's regions in original-image terms,
                // as JSON under "key_output_data".
                val rectFList = binding.rectangleView.selectedRegionFsOriginal  // 获取多个区域
                Logger2.d("capture_debug", "rectFList : $rectFList")
                val data = JsonUtils.toJson(inputData?.cloneAndResetRegionList(rectFList.toMutableList()))
                Logger2.d("capture_debug", "after setResykt data : $data")
                val result = Intent()
                result.putExtra("key_output_data", data)
                setResult(RESULT_OK, result)
                finish()
            } else {
                // onConfirm may already have called finish(). finish() only schedules the close,
                // so the tracking below still runs.
                onConfirm()
                if (cameraMode == CameraMode.CaptureMultiPartMode) {
                    if (isMultiPartSecond) {
                        CameraTracker.onSecondPartConfirm()
                    } else {
                        CameraTracker.onFirstPartConfirm()
                    }
                } else {
                    CameraTracker.onConfirmBtnClick(cameraMode)
                }
            }
        }

        lifecycleScope.launch {
            // Result of uploadOriginPic in CommonMode image-to-text with mustGetQuestion set.
            viewModel.uploadEvents.collectLatest { event ->
                when (event) {
                    UploadFileEvent.Start -> {
                        LoadingDialogManager.getInstance().show(fragmentManager, "上传中...", false)
                    }
                    UploadFileEvent.Failed -> {
                        ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
                        LoadingDialogManager.getInstance().dismiss()
                    }
                    is UploadFileEvent.Success -> {
                        // The single output entry uses pageId as its question id and the uploaded
                        // URL as its image. pageUrl is left null and the select result is fixed at
                        // 1.
                        val pageId = inputData?.pageId ?: ""
                        val list = listOf(
                            OneQuestionOutputData(
                                questionId = pageId,
                                questionUrl = event.url
                            )
                        )
                        val outputData = JsonUtils.toJson(
                            OnceCaptureOutputData(
                                pageId = inputData?.pageId,
                                pageUrl = null,
                                imgUrls = list
                            )
                        )
                        val result = Intent()
                        result.putExtra("key_output_data", outputData)
                        result.putExtra("key_common_mode_select_result", 1)
                        setResult(RESULT_OK, result)
                        finish()
                    }
                }
            }
        }

        lifecycleScope.launch {
            // Result of runSplitUpload, started either from captureSelection or from the
            // whole-page branch of onConfirm.
            viewModel.splitEvents.collectLatest { event ->
                when (event) {
                    HandleImageEvent.Start -> {
                        LoadingDialogManager.getInstance().show(fragmentManager, "上传中...", false)
                    }
                    HandleImageEvent.Failed -> {
                        ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
                        LoadingDialogManager.getInstance().dismiss()
                    }
                    is HandleImageEvent.Success -> {
                        LoadingDialogManager.getInstance().dismiss()
                        Logger2.d("HandleCaptureImageActivity", event.imageUrlList.joinToString(" ; "))
                        val questionList = ArrayList<OneQuestionOutputData>()
                        event.imageUrlList.let { imgList ->
                            (
                                    inputData?.ids ?: emptyList()
                                    ).let { idList ->
                                    val count = minOf(imgList.size, idList.size)
                                    for (i in 0 until count) {
                                        val item = OneQuestionOutputData(
                                            questionId = idList[i],
                                            questionUrl = imgList[i]
                                        )
                                        questionList.add(item)
                                    }
                                }
                        }
                        val imgList = event.imageUrlList
                        val outputUrl = originImageUrl
                        // The last url in the list becomes pageUrl; an empty list gives "".
                        val croppedUrl = if (
                            imgList.size >= 1
                        ) imgList[imgList.size - 1] else ""
                        val outputData = JsonUtils.toJson(
                            OnceCaptureOutputData(
                                pageId = inputData?.pageId,
                                pageUrl = croppedUrl,
                                pageOriginUrl = outputUrl,
                                imgUrls = questionList
                            )
                        )

                        val result = Intent()
                        result.putExtra("key_output_data", outputData)
                        // The chosen ocrMode goes back only in CommonMode. Other modes return the
                        // JSON alone.
                        if (cameraMode == CameraMode.CommonMode) {
                            result.putExtra("key_common_mode_select_result", ocrMode)
                        }
                        setResult(RESULT_OK, result)
                        finish()
                    }
                }
            }
        }
        observeImageToText()
    }

    private fun initView() {
        val isCommonMode = cameraMode == CameraMode.CommonMode
        // The mode switch only makes sense in CommonMode when this launch is not OCR-only.
        if (isCommonMode && !needOcrQuestion) {
            binding.llSwitchType.show()
        } else {
            binding.llSwitchType.hide()
        }
    }

    private fun initWindow() {
        WindowUtils.setNavigationBarColor(this, getColor(R.color.black))
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = getColor(R.color.black)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the activity handles a configuration change itself, the image is reloaded after the
        // next layout, so the overlay receives display sizes for the new screen.
        binding.ivPic.post {
            loadImage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding and ViewModel must exist before parseIntent, because parseIntent ends in
        // loadImage, which uses both. initView and initListener read cameraMode, so they run after
        // parsing.
        binding = HandleCaptureImageBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this)[CaptureViewModel::class.java]
        setContentView(binding.root)
        initWindow()
        initBackPress()
        parseIntent()
        initView()
        initListener()
    }
}
