/*
 * Keeps the correction camera's secondary tab bar and tip views in step with the activity-scoped
 * CustomCameraViewModel. Tab clicks push a CameraMode into the view model. Three collectors tied
 * to the view lifecycle react to zoomChanges by rotating the tips, to modeState by highlighting a
 * tab and choosing a tip, and to ocrResultFlow by showing or hiding the tab bar and refreshing the
 * tip. The modeState and ocrResultFlow collectors both write tvMultiQuestionTips, so whichever
 * emits last decides its text. The animator field is shared between rotation requests so that only
 * one rotation animation runs at a time.
 */
package com.torrator.qingyan

import android.animation.ValueAnimator
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import fp.CameraTracker
import app.camera.CustomCameraViewModel
import app.camera3.CameraMode
import app.home.DeviceUtils
import app.util.hide
import app.util.throttleClick
import app.util.show
import binding.CorrectWorkCameraBinding
import com.torrator.qingyan.camera.R
import com.torrator.qingyan.common.BaseViewBindingFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Holds no mode state of its own; it only renders the view model's state and forwards tab clicks
 * to it.
 */
class CameraCorrectWorkModeFragment : BaseViewBindingFragment<CorrectWorkCameraBinding>() {
    companion object {
        fun newInstance() = CameraCorrectWorkModeFragment()
    }

    /**
     * Kept so animateRotation can tell whether an earlier animation is still running.
     */
    private var animator: ValueAnimator? = null
    /**
     * Scoped to the activity, so this fragment shares the same mode, zoom and OCR state with the
     * other camera screens of that activity.
     */
    private val viewModel: CustomCameraViewModel by activityViewModels()

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ): CorrectWorkCameraBinding {
        // attachToParent is false, so the fragment machinery adds the view itself.
        return CorrectWorkCameraBinding.inflate(inflater, parent, false)
    }

    /**
     * The collectors launched here run on viewLifecycleOwner's scope, so they stop when the view
     * is destroyed and start again when it is recreated.
     */
    override fun onBindingReady() {
        with(requireBinding()) {
            // 整页模式
            tvTabOnePage.throttleClick {
                // Each tab calls changeMode and then updateMode with the same mode; the selected
                // look itself is applied later by the modeState collector, not here.
                viewModel.changeMode(CameraMode.CorrectWholePageMode)
                viewModel.updateMode(CameraMode.CorrectWholePageMode)
            }

            // 多页模式
            tvTabMultiPage.throttleClick {
                viewModel.changeMode(CameraMode.CorrectMultiPageMode)
                viewModel.updateMode(CameraMode.CorrectMultiPageMode)
            }

            //拍单题
            tvTabOneQuestion.throttleClick {
                viewModel.changeMode(CameraMode.CorrectOneQuestionMode)
                viewModel.updateMode(CameraMode.CorrectOneQuestionMode)
            }
        }

        // 监听屏幕旋转
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops unfinished work for an older zoom value. An angle of 180 is
            // mapped to 0, so upside-down is drawn like upright.
            viewModel.zoomChanges.collectLatest { zoom ->
                val angle = if (zoom.angle == 180f) 0f else zoom.angle
                // 根据角度启动旋转动画
                animateRotation(angle)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Exactly one tab gets the selected background and the camera_text_b1 colour, and the
            // other two are cleared to no background and white text.
            viewModel.modeState.collectLatest { mode ->
                with(requireBinding()) {
                    when (mode.mode) {
                        CameraMode.CorrectWholePageMode -> {
                            flTips.hide()
                            splitLineView.show()
                            tvMultiQuestionTips.show()
                            tvTabOnePage.background =
                                ContextCompat.getDrawable(
                                    tvTabOnePage.context,
                                    R.drawable.bg_camera_second_tab_selected,
                                )
                            tvTabOnePage.setTextColor(tvTabOnePage.resources.getColor(R.color.camera_text_b1))
                            tvTabMultiPage.background = null
                            tvTabMultiPage.setTextColor(tvTabMultiPage.resources.getColor(R.color.white))
                            tvTabOneQuestion.background = null
                            tvTabOneQuestion.setTextColor(tvTabOneQuestion.resources.getColor(R.color.white))
                        }

                        // Every multi-page variant highlights the same multi-page tab and differs
                        // only in the tip text chosen below. CorrectMultiPageMode has no branch of
                        // its own, so it keeps whatever tip text was set last.
                        CameraMode.CorrectMultiPageMode,
                        CameraMode.CorrectHomeworkMultiPageMode,
                        CameraMode.CorrectHomeworkMultiPageTeacherMode,
                        CameraMode.WrongQuestionBookMultiPageMode,
                        CameraMode.CorrectAnswerSheetPageMode,
                        CameraMode.CorrectHomeworkMultiPageAddMode,
                        CameraMode.PhotoTakingTopicGroupAssignmentPageMode,
                        -> {
                            flTips.hide()
                            splitLineView.show()
                            tvMultiQuestionTips.show()
                            // A non-empty lastResultUri wins over the mode tip, matching the
                            // ocrResultFlow collector.
                            val lastResult = viewModel.lastResultUri
                            // setText with a CharSequence shows the stored value verbatim.
                            if (!TextUtils.isEmpty(lastResult)) {
                                tvMultiQuestionTips.setText(lastResult)
                            } else if (mode.mode == CameraMode.CorrectHomeworkMultiPageMode ||
                                mode.mode == CameraMode.CorrectHomeworkMultiPageTeacherMode
                            ) {
                                tvMultiQuestionTips.text =
                                    "请将作业对齐参考线\n一次性拍完所有题目（可拍多张）"
                            } else if (mode.mode == CameraMode.WrongQuestionBookMultiPageMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_question_tips)
                            } else if (mode.mode == CameraMode.CorrectAnswerSheetPageMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_answer_sheet_tips)
                            } else if (mode.mode == CameraMode.PhotoTakingTopicGroupAssignmentPageMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_photo_taking_topic_group_assignment_tips)
                            } else if (mode.mode == CameraMode.CorrectHomeworkMultiPageAddMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_homework_add_tips)
                            }
                            tvTabOnePage.background = null
                            tvTabOnePage.setTextColor(tvTabOnePage.resources.getColor(R.color.white))
                            tvTabMultiPage.background =
                                ContextCompat.getDrawable(
                                    tvTabMultiPage.context,
                                    R.drawable.bg_camera_second_tab_selected,
                                )
                            tvTabMultiPage.setTextColor(tvTabMultiPage.resources.getColor(R.color.camera_text_b1))
                            tvTabOneQuestion.background = null
                            tvTabOneQuestion.setTextColor(tvTabOneQuestion.resources.getColor(R.color.white))
                        }

                        else -> {
                            // 其他模式：显示顶部提示，隐藏分割线和多题提示，选中单题标签
                            flTips.show()
                            splitLineView.hide()
                            tvMultiQuestionTips.hide()
                            tvTabOnePage.background = null
                            tvTabOnePage.setTextColor(tvTabOnePage.resources.getColor(R.color.white))
                            tvTabMultiPage.background = null
                            tvTabMultiPage.setTextColor(tvTabMultiPage.resources.getColor(R.color.white))
                            tvTabOneQuestion.background =
                                ContextCompat.getDrawable(
                                    tvTabOneQuestion.context,
                                    R.drawable.bg_camera_second_tab_selected,
                                )
                            tvTabOneQuestion.setTextColor(tvTabOneQuestion.resources.getColor(R.color.camera_text_b1))
                        }
                    }
                }
            }
        }

        // 根据已拍图片更新标签栏和提示文案
        viewLifecycleOwner.lifecycleScope.launch {
            // Each new list of captured URIs recomputes both the visibility of the tab bar and the
            // tip text.
            viewModel.ocrResultFlow.collectLatest { uris ->
                with(requireBinding()) {
                    // Tabs are shown only before the first capture and only while previewRotation
                    // is none of 5, 6, 7 or 8. One capture hides them even in a normal rotation.
                    if (uris.isEmpty() &&
                        viewModel.previewRotation != 5 &&
                        viewModel.previewRotation != 6 &&
                        viewModel.previewRotation != 7 &&
                        viewModel.previewRotation != 8
                    ) {
                        llTabs.show()
                    } else {
                        llTabs.hide()
                    }

                    // 达到张数上限时提示
                    if (uris.size == 10) {
                        // This fires only when the size is exactly 10.
                        // CameraTracker.onPigaiLimitedShow is called on every emission that has
                        // that size.
                        tvMultiQuestionTips.text =
                            getString(R.string.camera_correct_capture_max_limit_tips)
                        CameraTracker.onPigaiLimitedShow()
                    } else {
                        // Same priority as the modeState collector: a non-empty lastResultUri
                        // overrides the tip chosen for the mode.
                        val lastResult = viewModel.lastResultUri
                        if (!TextUtils.isEmpty(lastResult)) {
                            tvMultiQuestionTips.setText(lastResult)
                        } else {
                            // The mode is read from modeState.value at this moment, not collected,
                            // so a later mode change reaches the tip only through the modeState
                            // collector.
                            val mode = viewModel.modeState.value.mode
                            if (mode == CameraMode.CorrectHomeworkMultiPageMode ||
                                mode == CameraMode.CorrectHomeworkMultiPageTeacherMode
                            ) {
                                tvMultiQuestionTips.text =
                                    "请将作业对齐参考线\n一次性拍完所有题目（可拍多张）"
                            } else if (mode == CameraMode.WrongQuestionBookMultiPageMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_question_tips)
                            } else if (mode == CameraMode.CorrectAnswerSheetPageMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_answer_sheet_tips)
                            } else if (mode == CameraMode.PhotoTakingTopicGroupAssignmentPageMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_photo_taking_topic_group_assignment_tips)
                            } else if (mode == CameraMode.CorrectHomeworkMultiPageAddMode) {
                                tvMultiQuestionTips.text =
                                    tvMultiQuestionTips.context.getString(R.string.camera_capture_homework_add_tips)
                            } else {
                                // Unlike the modeState collector, any other mode, including
                                // CorrectMultiPageMode and the whole-page mode, falls back to
                                // camera_capture_question_tips.
                                tvMultiQuestionTips.text =
                                    getString(R.string.camera_capture_question_tips)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initView() {
        with(requireBinding()) {
            // Sets the first visibility from rotation alone, before ocrResultFlow has emitted. The
            // same 5 to 8 rule is applied again in that collector.
            if (viewModel.previewRotation != 5 &&
                viewModel.previewRotation != 6 &&
                viewModel.previewRotation != 7 &&
                viewModel.previewRotation != 8
            ) {
                llTabs.show()
            } else {
                llTabs.hide()
            }
        }
    }

    /**
     * Rotates both tip views toward targetAngle and resizes flTips to fit the guide view's width
     * at that angle.
     */
    private fun animateRotation(targetAngle: Float) {
        // On a pad the tips never rotate, so zoom changes leave them as they are.
        if (DeviceUtils.isPad(context)) return

        // A target that arrives mid-animation is ignored, not queued. The next emission starts
        // from whatever rotation was reached.
        if (animator?.isRunning == true) return

        // use current flTips rotation as start
        val startRotate = requireBinding().flTips.rotation

        // compute delta normalized to [-180,180] and apply to avoid long rotations when crossing 360->0
        var delta = (targetAngle - startRotate)
        // This picks the shorter way round. Start 270 with target 0 gives -270, which becomes +90,
        // so it ends at 360 instead of spinning back through 180. Start 0 with target 270 gives
        // 270, which becomes -90.
        if (delta > 180f) delta -= 360f
        else if (delta < -180f) delta += 360f
        // endRotate can fall outside 0 to 360. That is harmless because View.rotation accepts any
        // degree value.
        val endRotate = startRotate + delta

        // Starts from the current laid-out width of flTips, so a fresh animation continues from
        // any partial width left before.
        val startWidth = requireBinding().flTips.width
        // When the target is 0 or 180 the tips span the guide's width, otherwise its height, minus
        // 40dp of margin. The margin is converted with the system display metrics. Example: target
        // 90, guide height 1200px and density 3 give 1200 - 120 = 1080px.
        val endWidth = (
            if (targetAngle == 0f || targetAngle == 180f) {
                requireBinding().guideView.width
            } else {
                requireBinding().guideView.height
            }
        ) - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40f,
            Resources.getSystem().displayMetrics,
        ).toInt()

        // The animator runs from 0 to 1 and is used only as progress. Rotation and width are
        // interpolated in updateRotation.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener { animation ->
                updateRotation(startRotate, endRotate, startWidth, endWidth, animation)
            }
            start()
        }
    }

    /**
     * Applies one animation frame. It uses the start and end values fixed when the animation
     * began, so resizing the guide view mid-animation has no effect.
     */
    private fun updateRotation(
        startRotate: Float,
        endRotate: Float,
        startWidth: Int,
        endWidth: Int,
        animation: ValueAnimator,
    ) {
        // animatedFraction already includes the interpolator, so the default ease curve shapes
        // both rotation and width.
        val progress = animation.animatedFraction
        val rotation = startRotate + (endRotate - startRotate) * progress
        // Linear interpolation, truncated to whole pixels. Example: from 600 to 1080 at progress
        // 0.5 gives 840. The same progress turns 0 to 90 degrees into 45.
        val width = (startWidth + (endWidth - startWidth) * progress).toInt()
        // The update listener can still fire after the view is destroyed, so it works only through
        // the nullable binding.
        binding?.let {
            it.tvMultiQuestionTips.rotation = rotation
            it.flTips.rotation = rotation
            // The params object is reassigned to the view so it asks for a new layout with the
            // changed width.
            val params = it.flTips.layoutParams
            params.width = width
            it.flTips.layoutParams = params
        }
    }
}
