/*
 * Shows a captured page with selectable question regions drawn over it, lets the user pick regions
 * and confirm, then hands the result back to the caller through setResult. onCreate builds the
 * binding and CaptureViewModel, registers the edit-screen launcher and reads the intent extras,
 * which starts the Glide load; once the full image is ready, the region list from inputData is
 * placed on rectangleView. The confirm button routes through onSubmitClick, which chooses a branch
 * from needOcrQuestion, cameraMode and mode. Some branches return at once; others start view-model
 * work whose upload, split and OCR flows are collected in lifecycleScope and end in setResult plus
 * finish. The edit button opens HandleCaptureImageActivity, and its returned JSON replaces
 * inputData and reloads the regions.
 */
package com.torrator.qingyan

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torrator.qingyan.bean.HandleCaptureInputPageData
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.OneQuestionOutputData
import com.torrator.qingyan.camera.R
import app.camera3.CameraMode
import app.camera3.HandleImageEvent
import app.camera3.ImageToTextResult
import app.camera3.UploadFileEvent
import app.camera3.parseCameraMode
import app.camera3.toModeName
import binding.ChooseWrongQuestionBinding
import app.dialog.CustomDialog
import app.dialog.LoadingDialogManager
import app.home.ScreenUtils
import logging.Logger2
import camera.overlay.CapturePopupMenu
import fp.CameraTracker
import app.util.ImageUtils
import app.util.JsonUtils
import app.util.ModelIdMatcher
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.hide
import app.util.throttleClick
import app.util.show
import app.camera.CaptureViewModel
import kotlinx.coroutines.launch

/**
 * 支持多个错题框选择页面
 */
class ChooseWrongQuestionActivity : BaseAppCompatActivity() {

    /**
     * Assigned first in onCreate; every other method reads it, so none may run before inflation.
     */
    private lateinit var binding: ChooseWrongQuestionBinding
    private lateinit var viewModel: CaptureViewModel
    /**
     * Local image URI from the intent, used as the Glide thumbnail, forwarded to the edit screen
     * and returned as is in common mode 1.
     */
    private var imageUri: Uri? = null
    /**
     * Full-size image source loaded by Glide; also reported as pageOriginUrl in the split result.
     */
    private var originImageUrl: String = ""
    /**
     * Page data parsed from JSON; stays null when parsing throws, so pageId, ids, regionList and
     * agentId fall back to null or "" where read.
     */
    private var inputData: HandleCaptureInputPageData? = null
    /**
     * Stays CommonMode when the intent carries no mode name.
     */
    private var cameraMode: CameraMode = CameraMode.CommonMode
    // 是否自拍照多题模式的第二阶段
    private var multiPartSecond = false
    /**
     * Built on the first tap of the switch area and reused on later taps.
     */
    private var switchPopup: CapturePopupMenu? = null

    companion object {
        private const val TAG = "ChooseWrongQuestionActivity"
    }

    // 0解题 1 识别 2 批改作业
    private var mode = 0

    /**
     * Read only in common mode 1, where true uploads the original picture instead of returning its
     * URI directly.
     */
    private var mustGetQuestion = false
    /**
     * When true, onSubmitClick takes the OCR branch before any camera mode is checked, and
     * initView hides the mode switch.
     */
    private var needOcrQuestion = false

    /**
     * Overwritten with 0 right after it is read, so the rotation branch in onSubmitClick never
     * rotates and runSplitUpload always receives 0.
     */
    private var screenRotation = 0

    /**
     * Opens the edit screen; registered in onCreate, as the Activity Result API requires
     * registration before the activity starts.
     */
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>

    /**
     * Shrinks the whole page toward a point 74dp above the bottom of the screen while sliding it
     * left. Example with width 1080px at density 3: 30dp is 90px, translateX = (540 - 90) / 2 =
     * 225, so the centre moves by 225 - 540 = -315px. Vertically, centerY takes the status bar
     * into account, treating the root as starting below it, and the centre travels from there to
     * targetY.
     */
    private fun exitAnimation(): Animation {
        val fromWidth = binding.root.width.toFloat()
        val fromHeight = binding.root.height.toFloat()
        val targetY = ScreenUtils.getScreenHeight(this) -
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    74f, Resources.getSystem().displayMetrics
                )
        val centerY = fromHeight / 2f + ScreenUtils.getStatusBarHeight(this)
        val translateX = (fromWidth / 2f -
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    30f, Resources.getSystem().displayMetrics
                ).toInt()) / 2f

        val toHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40f, Resources.getSystem().displayMetrics
        )
        // Both axes use the same factor, taken from the height, so the page shrinks to about 40dp
        // tall and keeps its aspect ratio. At density 3, 40dp is 120px; with a 2000px height, scale =
        // 0.06.
        val scale = toHeight / fromHeight

        val animation = ScaleAnimation(
            1f,
            scale,
            1f,
            scale,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        val translateAnimation =
            TranslateAnimation(0f, translateX - fromWidth / 2f, 0f, targetY - centerY)
        // Passing true makes both child animations share the decelerate interpolator and duration
        // set on the set.
        val animationSet = AnimationSet(true)
        animationSet.interpolator =
            DecelerateInterpolator() // 设置插值器，使动画效果更自然
        animationSet.duration = 500 // 设置动画持续时间（毫秒）
        animationSet.addAnimation(animation)
        animationSet.addAnimation(translateAnimation)
        return animationSet
    }

    /**
     * In multi-part modes the real finish is deferred to the end of the shrink animation, and the
     * system transition is turned off so the two do not overlap. Every result path below calls
     * this override; only the cancel dialog calls super directly.
     */
    override fun finish() {
        if (cameraMode.isMultiPart()) {
            val animation = exitAnimation()

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    super@ChooseWrongQuestionActivity.finish()
                    overridePendingTransition(0, 0)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            binding.root.startAnimation(animation)
        } else {
            super.finish()
        }
    }

    /**
     * On RESULT_OK the edited page JSON replaces inputData and the image is reloaded with
     * firstLoad false, so rectangleView takes the new regions. A cancelled result or a parse
     * exception leaves the current state untouched.
     */
    private fun initLauncher() {
        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { output ->
            if (output.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }

            val outputData = output.data?.getStringExtra("key_output_data")
            Logger2.d("jdoe", "after data: $outputData")
            try {
                inputData =
                    JsonUtils.fromJson(outputData, HandleCaptureInputPageData::class.java)
                loadImage(false)
            } catch (e: Exception) {
                Logger2.e(TAG, "parse intent failed", e)
            }
        }
    }

    /**
     * Wires the tap handlers and starts collecting the view-model flows; called once from onCreate
     * after the extras are read, so cameraMode and inputData are already set.
     */
    private fun initListener() {
        binding.llSwitchType.throttleClick {

            if (switchPopup == null) {
                // The popup calls back with the chosen mode number, handled by onOcrModeSwitch.
                switchPopup = CapturePopupMenu(this, this::onOcrModeSwitch)
            }

            // Drops the menu 28dp to the left of and 8dp below the switch area.
            switchPopup?.showAsDropDown(
                binding.llSwitchType,
                -TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    28f, Resources.getSystem().displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f, Resources.getSystem().displayMetrics
                ).toInt()
            )

            CameraTracker.onNormChangeShow(agentId)
        }

        binding.ivCancel.throttleClick {
            CustomDialog(this).build()
                .setTitle(R.string.camera_choose_wrong_question_close_tips)
                .setNegativeButton(R.string.camera_cancel, R.color.camera_text_b1) {

                }.setPositiveButton(R.string.camera_choose_wrong_question_close_confirm, R.color.camera_115CF0) {
                    // 直接关闭，不播放退出动画
                    super@ChooseWrongQuestionActivity.finish()
                }.show()
        }

        binding.ivFinish.throttleClick {
            val count = binding.rectangleView.getSelectedWrongQuestionSize()
            // Nothing is submitted and no confirm event is tracked while no region is selected.
            if (count <= 0) {
                ToastUtils.showToastWithAppContext("请点击“+”添加错题")
                return@throttleClick
            }
            CameraTracker.onUploadConfirm()
            // Submits first; the tracking events below fire whether or not the chosen branch
            // finishes the page.
            onSubmitClick()
            if (cameraMode == CameraMode.CaptureMultiPartMode) {
                if (multiPartSecond) {
                    CameraTracker.onSecondPartConfirm()
                } else {
                    CameraTracker.onFirstPartConfirm()
                }
            } else {
                CameraTracker.onConfirmBtnClick(cameraMode)
            }
        }

        binding.tvEnterEdit.throttleClick {
            // Forwards the full current state so the edit screen can rebuild this page; its answer
            // comes back through cropLauncher.
            val intent = Intent(this, HandleCaptureImageActivity::class.java)
            intent.putExtra("agent_id", agentId)
            intent.putExtra("key_image_uri", imageUri)
            intent.putExtra("key_origin_image_url", originImageUrl)
            intent.putExtra("key_screen_rotation", screenRotation)
            intent.putExtra("edu_source", eduSource)
            intent.putExtra("need_ocr_question", needOcrQuestion)
            // The must-get-question flag is sent as true only for the primary model; otherwise the
            // extra is absent and the edit screen uses its own default.
            if (ModelIdMatcher.isPrimaryModel(agentId)) {
                intent.putExtra("key_must_get_question", true)
            }
            intent.putExtra("key_input_data", JsonUtils.toJson(inputData))
            intent.putExtra("key_camera_mode", cameraMode.toModeName())
            intent.putExtra("key_is_multi_part_second", multiPartSecond)
            intent.putExtra("key_is_from_choose_wrong_question", true)
            cropLauncher.launch(intent)
        }

        // These collectors live as long as lifecycleScope; each success event ends in setResult
        // and finish.
        lifecycleScope.launch {
            viewModel.uploadEvents.collect {
                invokeUploadStatus(it)
            }
        }

        lifecycleScope.launch {
            viewModel.splitEvents.collect {
                invokeSaveResult(it)
            }
        }

        observeCaptureState()
    }

    /**
     * Posting moves the capture to a later main-loop pass, after the interactive state set above
     * has been handled by the view.
     */
    private fun cropAndSubmit(bitmap: Bitmap?) {
        binding.rectangleView.setInteractive(true)

        binding.rectangleView.post {
            submitCroppedBitmap(bitmap)
        }
    }

    /**
     * Snapshots flContent, the image with its overlay, and sends it with the original bitmap and
     * the selected regions. agentId comes from inputData, not from the intent field of the same
     * name, and rotation is fixed at 0.
     */
    private fun submitCroppedBitmap(bitmap: Bitmap?) {
        val cropBitmap = viewModel.captureView(
            binding.flContent
        )

        val selectedRegions = binding.rectangleView.getSelectedRegions()

        val agentId = inputData?.agentId ?: ""
        viewModel.runSplitUpload(
            this,
            bitmap,
            selectedRegions,
            agentId,
            cropBitmap,
            0
        )
    }

    private fun observeCaptureState() {
        lifecycleScope.launch {
            viewModel.imageToTextState.collect {
                invokeOcrState(it)
            }
        }
    }

    /**
     * Start shows a loading dialog the user cannot cancel; Failed shows a toast and dismisses it.
     * Success wraps the single uploaded URL under the page id and reports select result 1, the
     * recognise mode.
     */
    private suspend fun invokeUploadStatus(status: UploadFileEvent) {
        if (status == UploadFileEvent.Start) {
            LoadingDialogManager.getInstance().show(fragmentManager, "上传中...", false)
        } else if (status == UploadFileEvent.Failed) {
            ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
            LoadingDialogManager.getInstance().dismiss()
        } else if (status is UploadFileEvent.Success) {
            val list = mutableListOf<OneQuestionOutputData>()

            val questionOutput = OneQuestionOutputData(
                questionId = inputData?.pageId ?: "",
                questionUrl = status.url
            )
            list.add(questionOutput)

            val output = OnceCaptureOutputData(
                pageId = inputData?.pageId,
                pageUrl = null,
                imgUrls = list
            )

            val outputStr = JsonUtils.toJson(output)

            val intent = Intent()
            intent.putExtra("key_output_data", outputStr)
            intent.putExtra("key_common_mode_select_result", 1)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Handles the split-upload events: Start and Failed mirror the upload handler, and Success
     * pairs the returned URLs with question ids and returns the page result.
     */
    private suspend fun invokeSaveResult(saveEvent: HandleImageEvent) {
        if (saveEvent == HandleImageEvent.Start) {
            LoadingDialogManager.getInstance().show(fragmentManager, "保存中...", false)
        } else if (saveEvent == HandleImageEvent.Failed) {
            ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
            LoadingDialogManager.getInstance().dismiss()
        } else if (saveEvent is HandleImageEvent.Success) {
            LoadingDialogManager.getInstance().dismiss()
            val list = saveEvent.imageUrlList

            Logger2.d(
                TAG,
                list.joinToString(" ; ")
            )

            val outputList = ArrayList<OneQuestionOutputData>()

            // 获取错题分配的ids 保持一一对应
            val ids = binding.rectangleView.getSelectedIndexes().mapNotNull { inputData?.ids?.getOrNull(it) }
            // URLs and ids are paired by index, and the list is cut to the shorter of the two.
            // With 3 URLs and 2 ids, two crops are sent and the third URL is used only as
            // pageUrl below.
            val totalSize = list.size.coerceAtMost(ids.size)

            for (i in 0 until totalSize) {
                val id = ids[i]
                val item = OneQuestionOutputData(id, list[i])
                outputList.add(item)
            }

            // pageUrl is the last returned URL, or "" when the list is empty.
            val output = OnceCaptureOutputData(
                pageId = inputData?.pageId,
                pageOriginUrl = originImageUrl,
                imgUrls = outputList,
                pageUrl = if (list.size >= 1) {
                    list[list.size - 1]
                } else ""
            )

            val outputStr = JsonUtils.toJson(output)

            val intent = Intent()
            intent.putExtra("key_output_data", outputStr)
            // Only common mode reports the chosen mode; a split result is reached there only from
            // modes 0 or 2, since mode 1 returns earlier.
            if (cameraMode == CameraMode.CommonMode) {
                intent.putExtra("key_common_mode_select_result", mode)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Loading here can be cancelled by the user. Success returns the recognised text under
     * value_image_to_text and closes; failure shows a toast and leaves the page open for another
     * try.
     */
    private suspend fun invokeOcrState(result: ImageToTextResult) {
        if (result is ImageToTextResult.ImageToTextLoading) {
            LoadingDialogManager.getInstance().show(fragmentManager, "识别中...", true)
        } else if (result is ImageToTextResult.ImageToTextSuccess) {
            LoadingDialogManager.getInstance().dismiss()
            val intent = Intent()
            intent.putExtra("value_image_to_text", result.data)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (result is ImageToTextResult.ImageToTextFailed) {
            LoadingDialogManager.getInstance().dismiss()
            ToastUtils.showToastWithAppContext("识别失败，请稍后再试")
        }
    }

    /**
     * Picking the current mode again does nothing. The tracker codes run in reverse of the mode
     * numbers: mode 1 sends 0, mode 2 sends 1, any other mode sends 2.
     */
    private fun onOcrModeSwitch(newMode: Int) {
        if (mode == newMode) {
            return
        }

        mode = newMode
        when (mode) {
            1 -> {
                binding.tvSwitchType.text = getString(R.string.camera_ocr_pic)
                CameraTracker.onNormChangeClick(
                    agentId,
                    0
                )
            }

            2 -> {
                binding.tvSwitchType.text = getString(R.string.camera_correct_homework)
                CameraTracker.onNormChangeClick(
                    agentId,
                    1
                )
            }

            else -> {
                binding.tvSwitchType.text = getString(R.string.camera_solve_question)
                CameraTracker.onNormChangeClick(
                    agentId,
                    2
                )
            }
        }

        // Mode 1 submits the whole picture, so the region overlay and its tips are hidden.
        if (mode == 1) {
            binding.rectangleView.hide()
            binding.ivTips.hide()
        } else {
            binding.rectangleView.show()
            binding.ivTips.show()
        }
    }

    /**
     * The mode switch is offered only in common mode without OCR, and the save button starts with
     * a count of 0.
     */
    private fun initView() {
        val isCommon = (cameraMode == CameraMode.CommonMode)

        if (isCommon && !needOcrQuestion) {
            binding.llSwitchType.show()
        } else {
            binding.llSwitchType.hide()
        }

        binding.ivFinish.text = formatSaveText(binding.ivFinish, 0)

    }

    /**
     * Fills the one integer placeholder of the save text, e.g. size 3 gives the label with 3 in
     * it.
     */
    private fun formatSaveText(textView: TextView, size: Int): String {
        val context = textView.context
        val stringResId = R.string.camera_choose_wrong_question_save_text
        val formatString = context.getString(stringResId)
        return String.format(formatString, size)
    }


    /**
     * Makes the status and navigation bars black and switches off the dark status-bar icons.
     */
    private fun initWindow() {
        WindowUtils.setNavigationBarColor(this, getColor(R.color.black))
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = getColor(R.color.black)
    }

    /**
     * Taken from the intent and used for tracking and the edit screen; uploads use
     * inputData.agentId instead.
     */
    private var agentId = ""
    private var eduSource = ""

    /**
     * Order matters: binding and viewModel come before any view access, the launcher is registered
     * before the activity starts, and extras are read before initView and initListener, which
     * depend on cameraMode and needOcrQuestion.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChooseWrongQuestionBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this)[CaptureViewModel::class.java]
        setContentView(binding.root)
        initWindow()
        initLauncher()
        readIntentExtras()
        initView()
        initListener()
    }


    /**
     * Fills all page state from the intent, sends the matching tracking event for this mode, then
     * starts the image load.
     */
    private fun readIntentExtras() {
        screenRotation = intent.getIntExtra("key_screen_rotation", 0)
        screenRotation = 0  // 不旋转

        agentId = intent.getStringExtra("agent_id") ?: ""

        imageUri = intent.getParcelableExtra("key_image_uri")
        originImageUrl = intent.getStringExtra("key_origin_image_url") ?: ""
        mustGetQuestion = intent.getBooleanExtra("key_must_get_question", false)

        // 自拍照多题模式下，题目拍摄类型 (true: 第二次拍摄；false 第一次拍摄)
        multiPartSecond = intent.getBooleanExtra("key_is_multi_part_second", false)
        // 是否需要全文识别返回文本
        needOcrQuestion = intent.getBooleanExtra("need_ocr_question", false)

        val inputDataStr = intent.getStringExtra("key_input_data")
        try {
            inputData =
                JsonUtils.fromJson(inputDataStr, HandleCaptureInputPageData::class.java)
        } catch (e: Exception) {
            Logger2.e(TAG, "parse intent failed", e)
        }

        val modeStr = intent.getStringExtra("key_camera_mode")
        if (modeStr != null) {
            cameraMode = modeStr.parseCameraMode()
        }

        eduSource = intent.getStringExtra("edu_source") ?: ""

        // Multi-part capture tracks which of its two shots is being adjusted; other modes send one
        // generic event.
        if (cameraMode == CameraMode.CaptureMultiPartMode) {
            if (multiPartSecond) {
                CameraTracker.onSecondPartAdjustShow()
            } else {
                CameraTracker.onFirstPartAdjustShow()
            }
        } else {
            CameraTracker.onTotalConfirmShow(
                cameraMode
            )
        }

        loadImage()
    }

    /**
     * Posting waits until ivPic has its new layout, then reloads so regions are placed for the new
     * display size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding.ivPic.post {
            loadImage(true)
        }
    }

    /**
     * Shows the local URI as a thumbnail while the full image loads at original size. The listener
     * is on the full request, so regions are set up only when the full bitmap arrives.
     */
    private fun loadImage(firstLoad: Boolean = true) {
        val thumbnail = Glide.with(this)
            .asBitmap()
            .load(imageUri)
            .placeholder(android.R.color.transparent)

        Glide.with(this)
            .asBitmap()
            .load(originImageUrl)
            .thumbnail(thumbnail)
            .override(Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide's normal handling.
                    Logger2.e(TAG, "load image failed", e)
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
                        // Setting the bitmap here and returning true below tells Glide the
                        // listener handled it, so the target is not updated again.
                        binding.ivPic.setImageBitmap(resource)
                        // Deferred until ivPic has laid out the new bitmap, so its display size
                        // can be measured.
                        binding.ivPic.post {
                            val displaySize = ImageUtils.getDisplaySize(binding.ivPic)

                            binding.rectangleView.setCameraMode(cameraMode)
                            binding.rectangleView.setDoNotShowNumber(true)

                            binding.rectangleView.setTouchChangeListener(
                                this@ChooseWrongQuestionActivity::whenTouchStateChanged
                            )

                            val regionList = inputData?.regionList
                            // Without a region list no boxes are placed, and confirming then stops
                            // at the empty-selection toast.
                            if (regionList != null) {
                                // rectangleView receives both the on-screen size of the image and
                                // the bitmap's pixel size, along with whether this is the first
                                // load.
                                binding.rectangleView.initRegions(
                                    displaySize.first.toFloat().toInt(),
                                    displaySize.second.toFloat().toInt(),
                                    0,
                                    resource.width,
                                    resource.height,
                                    regionList,
                                    firstLoad
                                )
                            }
                        }
                        return true
                    }
                    return false
                }
            }).into(binding.ivPic)
    }

    /**
     * Keeps the count on the save button in step with each change of the selection.
     */
    private fun whenTouchStateChanged(needAnimation: Boolean) {
        val count = binding.rectangleView.getSelectedWrongQuestionSize()
        val textView = binding.ivFinish
        textView.text = formatSaveText(textView, count)
    }

    /**
     * Reads the full bitmap that loadImage put into ivPic; it is null if the drawable is not a
     * BitmapDrawable. The OCR check comes before every mode check.
     */
    private fun onSubmitClick() {
        val preView = binding.ivPic
        val drawable = preView.drawable as? BitmapDrawable
        val bitmap = drawable?.bitmap

        if (needOcrQuestion) {
            // The selection is cropped to a URI and sent for recognition; a null URI starts
            // nothing.
            val uri = viewModel.cropRegionToUri(this, bitmap, binding.rectangleView.getSelectedRegions(), screenRotation)
            if (uri != null) {
                viewModel.imageToText(this, uri, eduSource)
            }
        } else if (cameraMode == CameraMode.CaptureMultiPartMode) {
            val uri = viewModel.cropRegionToUri(
                this,
                bitmap,
                binding.rectangleView.getSelectedRegions(),
                screenRotation
            )
            if (uri == null) {
                ToastUtils.showToastResIdAsync(R.string.camera_handle_fail_tips)
            } else {
                // Only the first id is returned with the cropped URI.
                val ids = inputData?.ids ?: emptyList()
                val id = if (ids.isNotEmpty()) {
                    ids[0]
                } else ""

                val resultIntent = Intent()
                resultIntent.putExtra("key_result_uri", uri)
                resultIntent.putExtra("key_result_question_id", id)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        } else if (cameraMode == CameraMode.CommonMode) {
            if (mode == 1) {
                if (mustGetQuestion) {
                    viewModel.uploadOriginPic(
                        imageUri,
                        inputData?.agentId ?: ""
                    )
                } else {
                    val intent = Intent()
                    intent.putExtra("key_result_uri", imageUri)
                    // 0解题 1 识别 2 批改作业
                    intent.putExtra("key_common_mode_select_result", 1)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } else {
                cropAndSubmit(bitmap)
            }
        } else if (cameraMode.isSingleQuestionFlow()) {
            cropAndSubmit(bitmap)
        } else {
            // Modes not matched above send the overlay snapshot, rotated by the negative screen
            // angle when that angle is not 0. A 90 would turn it by -90, but screenRotation is
            // always 0 here, so the snapshot goes through unchanged.
            val cropBitmap = viewModel.captureView(binding.flContent)
            val cropAndRotateBitmap = if (screenRotation != 0) {
                val matrix = Matrix()
                matrix.postRotate(screenRotation * -1f)
                Bitmap.createBitmap(
                    cropBitmap,
                    0,
                    0,
                    cropBitmap.width,
                    cropBitmap.height,
                    matrix,
                    true
                )
            } else cropBitmap
            val selectedRegions = binding.rectangleView.getSelectedRegions()
            viewModel.runSplitUpload(
                this,
                bitmap,
                selectedRegions,
                inputData?.agentId ?: "",
                cropAndRotateBitmap,
                screenRotation
            )
        }
    }

}
