/*
 * Reacts to each camera mode change event by recording the new mode on the activity, refreshing
 * its mode UI and then adjusting the controls and the captured list for that mode. Only events the
 * user triggered are reported to the camera tracker, so mode changes made by code leave no
 * tracking record. Each branch calls setControlsEnabled, and common mode is the only one that
 * passes true as its first flag.
 */
package com.torrator.qingyan

import fp.CameraTracker
import app.camera3.CameraMode
import app.camera3.CameraModeChangeEvent

class ObserveCameraStateCoroutine(
    private val activity: CustomCameraActivity,
) : suspend (CameraModeChangeEvent) -> Unit {
    override suspend fun invoke(state: CameraModeChangeEvent) {
        if (state.isUserTriggered) {
            CameraTracker.onCameraShow(state.mode)
        }
        // 更新当前模式
        CustomCameraActivity.updateCameraMode(activity, state.mode)
        CustomCameraActivity.updateModeUi(activity, state.mode)
        // Both flags are false for every mode except common mode, whose first flag is true; only
        // the multi-part capture mode and the multi-page style modes also touch the captured list.
        when (state.mode) {
            CameraMode.CommonMode -> {
                CustomCameraActivity.setControlsEnabled(activity, true, false)
            }

            CameraMode.CaptureMultiPartMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                // Multi-part capture is the only branch that turns the captured list's multi-part
                // flag on.
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = true
            }

            CameraMode.CaptureOneQuestionMode -> {
                // The single-question and whole-page capture and correction modes leave the
                // captured list's multi-part flag as the previous mode set it, so switching from
                // multi-part capture to one of them keeps the flag true.
                CustomCameraActivity.setControlsEnabled(activity, false, false)
            }

            CameraMode.CaptureWholePageMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
            }

            CameraMode.CorrectWholePageMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
            }

            CameraMode.CorrectOneQuestionMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
            }

            CameraMode.CorrectMultiPageMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                // The remaining multi-page, answer sheet, add and topic group modes all clear the
                // multi-part flag.
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = false
            }

            CameraMode.CorrectHomeworkMultiPageMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = false
            }

            CameraMode.CorrectHomeworkMultiPageTeacherMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = false
            }

            CameraMode.WrongQuestionBookMultiPageMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = false
            }

            CameraMode.PhotoTakingTopicGroupAssignmentPageMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = false
            }

            CameraMode.CorrectAnswerSheetPageMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = false
            }

            CameraMode.CorrectHomeworkMultiPageAddMode -> {
                CustomCameraActivity.setControlsEnabled(activity, false, false)
                CustomCameraActivity.getBinding(activity).capturedList.multiPartMode = false
            }
        }
    }
}
