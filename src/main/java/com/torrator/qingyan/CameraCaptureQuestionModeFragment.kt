/*
 * Renders the tab strip and tip text for the question-capture camera screen, driven by an
 * activity-scoped CustomCameraViewModel. Tapping a tab sends that mode to the view model. Three
 * flows feed the views back: modeState sets tab highlighting and which tip views appear,
 * cameraStates sets the tip text and tab visibility from its list size, and zoomChanges rotates
 * the tip views with an animation. All collectors run in the view lifecycle scope, so they stop
 * when the view is torn down.
 */
package com.torrator.qingyan

import android.animation.ValueAnimator
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.camera.CustomCameraViewModel
import app.camera3.CameraMode
import app.home.DeviceUtils
import app.util.hide
import app.util.throttleClick
import app.util.show
import fp.CameraTracker
import binding.CaptureQuestionCameraBinding
import com.torrator.qingyan.camera.R
import com.torrator.qingyan.common.BaseViewBindingFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CameraCaptureQuestionModeFragment :
    BaseViewBindingFragment<CaptureQuestionCameraBinding>() {

    /**
     * Scoped to the activity, so this fragment shares one instance, and its mode and capture
     * state, with the host and any sibling fragment.
     */
    private val viewModel: CustomCameraViewModel by activityViewModels()

    /**
     * Last animator started by rotateTo, kept so the next call can see whether it is still
     * running.
     */
    private var rotationAnimator: ValueAnimator? = null

    companion object {
        fun newInstance(): CameraCaptureQuestionModeFragment {
            return CameraCaptureQuestionModeFragment()
        }
    }

    /**
     * Sets up the tab click handlers and starts the three collectors on the binding.
     */
    override fun onBindingReady() {
        with(requireBinding()) {
            //拍题
            tvTabOneQuestion.throttleClick {
                viewModel.changeMode(CameraMode.CaptureOneQuestionMode)
                viewModel.updateMode(CameraMode.CaptureOneQuestionMode)
            }

            //多题
            tvTabMultiPart.throttleClick {
                viewModel.changeMode(CameraMode.CaptureMultiPartMode)
                viewModel.updateMode(CameraMode.CaptureMultiPartMode)
            }

            //整页
            tvTabWholePage.throttleClick {
                viewModel.changeMode(CameraMode.CaptureWholePageMode)
                viewModel.updateMode(CameraMode.CaptureWholePageMode)
            }
        }

        // Collecting in viewLifecycleOwner's scope cancels the loop when the view goes away, so
        // requireBinding is not reached without a view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.zoomChanges
                .collect {
                    // Other angles pass through unchanged. For example, 90 goes to rotateTo as 90,
                    // while 180 goes as 0.
                    var targetRotation = it.angle

                    // 180 degrees is shown the same as 0
                    if (targetRotation == 180f) {
                        targetRotation = 0f
                    }
                    rotateTo(targetRotation)
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.cameraStates.collect {
                // Branches on the number of entries in cameraStates: none restores the first-part
                // tip, one shows the second-part tip, and two or more show the later tip, with
                // onLimitedShow reported on each such emission.
                when (it.size) {
                    0 -> {
                        requireBinding().tvTips.text = getString(R.string.camera_capture_problem_first_part)
                        // Same previewRotation check as initView, so an empty list does not bring
                        // back tabs that initView hid.
                        if (viewModel.previewRotation != 3) {
                            requireBinding().llTabs.show()
                        }
                    }

                    1 -> {
                        requireBinding().tvTips.text = getString(R.string.camera_capture_problem_second_part)
                        // From one entry up, the tabs stay hidden, so the mode cannot be tapped
                        // while entries exist.
                        requireBinding().llTabs.hide()
                    }

                    else -> {
                        requireBinding().tvTips.text =
                            getString(R.string.camera_capture_problem_after_second_part)
                        requireBinding().llTabs.hide()
                        CameraTracker.onLimitedShow()
                    }
                }
            }
        }

        observeTabState()
    }

    /**
     * On each modeState emission all three tabs are restyled. The selected tab gets the selected
     * background and camera_text_b1 color; the other two get no background and white text.
     */
    private fun observeTabState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.modeState.collect {
                val mode = it.mode
                with(requireBinding()) {
                    when (mode) {
                        // Whole page is the only mode that shows tvWholePageTips and the split
                        // line and hides flTips.
                        CameraMode.CaptureWholePageMode -> {
                            tvWholePageTips.show()
                            splitLineView.show()
                            flTips.hide()
                            tvTabOneQuestion.background = null
                            tvTabOneQuestion.setTextColor(
                                tvTabOneQuestion.resources.getColor(
                                    R.color.white
                                )
                            )

                            tvTabMultiPart.background = null
                            tvTabMultiPart.setTextColor(
                                tvTabMultiPart.resources.getColor(
                                    R.color.white
                                )
                            )

                            tvTabWholePage.background = ContextCompat.getDrawable(
                                tvTabWholePage.context, R.drawable.bg_camera_second_tab_selected
                            )
                            tvTabWholePage.setTextColor(
                                tvTabWholePage.resources.getColor(
                                    R.color.camera_text_b1
                                )
                            )
                        }

                        CameraMode.CaptureMultiPartMode -> {
                            tvWholePageTips.hide()
                            splitLineView.hide()
                            flTips.show()
                            // tvTips is also written by the cameraStates collector, so whichever
                            // flow emits last decides the shown text.
                            tvTips.text = getString(R.string.camera_capture_problem_first_part)
                            tvTabOneQuestion.background = null
                            tvTabOneQuestion.setTextColor(
                                tvTabOneQuestion.resources.getColor(
                                    R.color.white
                                )
                            )

                            tvTabMultiPart.background = ContextCompat.getDrawable(
                                tvTabMultiPart.context, R.drawable.bg_camera_second_tab_selected
                            )
                            tvTabMultiPart.setTextColor(
                                tvTabMultiPart.resources.getColor(
                                    R.color.camera_text_b1
                                )
                            )

                            tvTabWholePage.background = null
                            tvTabWholePage.setTextColor(
                                tvTabWholePage.resources.getColor(
                                    R.color.white
                                )
                            )
                        }

                        else -> {
                            // Reached for CaptureOneQuestionMode and any mode not matched above,
                            // so such a mode highlights the one-question tab.
                            tvWholePageTips.hide()
                            splitLineView.hide()
                            flTips.show()
                            tvTips.text = getString(R.string.camera_capture_problem_tips)
                            tvTabOneQuestion.background = ContextCompat.getDrawable(
                                tvTabOneQuestion.context, R.drawable.bg_camera_second_tab_selected
                            )
                            tvTabOneQuestion.setTextColor(
                                tvTabOneQuestion.resources.getColor(
                                    R.color.camera_text_b1
                                )
                            )

                            tvTabMultiPart.background = null
                            tvTabMultiPart.setTextColor(
                                tvTabMultiPart.resources.getColor(
                                    R.color.white
                                )
                            )

                            tvTabWholePage.background = null
                            tvTabWholePage.setTextColor(
                                tvTabWholePage.resources.getColor(
                                    R.color.white
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): CaptureQuestionCameraBinding {
        // attachToRoot is false because the returned root is not added to container here.
        return CaptureQuestionCameraBinding.inflate(inflater, container, false)
    }

    /**
     * Sets tab visibility from previewRotation alone; the cameraStates collector may hide or show
     * the tabs again later.
     */
    override fun initView() {
        if (viewModel.previewRotation == 3) {
            requireBinding().llTabs.hide()
        } else {
            requireBinding().llTabs.show()
        }
    }

    /**
     * Tablets never rotate. Otherwise the tip views turn by the shortest way to angle while flTips
     * is resized to fit the guide area.
     */
    private fun rotateTo(angle: Float) {
        if (DeviceUtils.isPad(context)) {
            return
        }
        // A request that arrives during the 300 ms animation is dropped, not queued, so only a
        // later zoomChanges emission can rotate again.
        if (rotationAnimator?.isRunning == true) {
            // animation in progress, ignore requests to rotate
            return
        }


        val initialRotation = requireBinding().flTips.rotation
        var diff = angle - initialRotation
        // Normalizes diff to between -180 and 180. For example, a current rotation of 270 and a
        // target of 0 give -270, which becomes +90, so the view turns to 360 rather than back
        // through 180.
        if (diff > 180) {
            diff -= 360
        } else if (diff < -180) {
            diff += 360
        }

        // Because of the normalization, rotation can build up past 360 or below 0 over many calls;
        // the view draws it the same as its value modulo 360.
        val targetRotation = initialRotation + diff
        val initialWidth = requireBinding().flTips.width
        val padding =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
                .toInt() // 40dp padding
        // When turned sideways, the tips span the guide's height. For example, with a 1000x1600 px
        // guide and 120 px of padding (40dp at 3x density), angle 90 gives 1480 and angle 0 gives
        // 880.
        var targetWidth = requireBinding().guideView.height - padding
        if (angle == 0f || angle == 180f) { // upright or upside down: fit the width instead of the height
            targetWidth = requireBinding().guideView.width - padding
        }

        // animate the rotation and width at the same time
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            addUpdateListener { animation ->
                val fraction = animation.animatedFraction
                // Rotation and width both interpolate linearly by the same fraction, so they
                // finish together.
                val currentRotation = initialRotation + (targetRotation - initialRotation) * fraction
                val currentWidth = (initialWidth + (targetWidth - initialWidth) * fraction).toInt()
                // When getBindingOrNull returns null, the frame does nothing, so frames that run
                // after the view is gone touch no views.
                getBindingOrNull()?.apply {
                    tvWholePageTips.setRotation(currentRotation)
                    flTips.setRotation(currentRotation)
                    // Assigning layoutParams again requests a layout, which the new width needs in
                    // order to take effect.
                    flTips.layoutParams = flTips.layoutParams.apply {
                        width = currentWidth
                    }
                }
            }
        }
        // start animation
        animator.start()
        // Assigned right after start, so the running check in the next call sees this animator.
        rotationAnimator = animator
    }
}
