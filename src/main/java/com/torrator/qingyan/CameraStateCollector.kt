/*
 * Reacts to each pair of permission state and camera UI state. A denied permission shows a toast.
 * The camera state then drives setup: NOT_READY applies CameraConfigure.configure to the
 * activity's capture view state and asks the view model to load cameras, READY binds the preview
 * once the preview view is attached, and the two preview states are only logged.
 */
package com.torrator.qingyan

import app.camera3.CameraState
import app.camera3.CameraUiState
import app.camera3.PermissionState
import logging.Logger2
import app.util.ToastUtils
import app.util.runWhenAttached
internal class CameraStateCollector(
    private val activity: CustomCameraActivity
) : suspend (Pair<PermissionState, CameraUiState>) -> Unit {
    override suspend fun invoke(pair: Pair<PermissionState, CameraUiState>) {
        val permissionState = pair.first
        val state = pair.second
        if (permissionState == PermissionState.PermissionGranted) {

        } else if (permissionState is PermissionState.PermissionDenied) {
            // The toast can show again on every emission with a denied state, and the camera-state
            // handling below still runs after it.
            ToastUtils.showToastAsync("请先授予相机权限，再进入此页面")
        }
        when (state.cameraState) {
            CameraState.NOT_READY -> {
                Logger2.log("jdoe","Camera is not ready")
                activity.captureViewState.emit(activity.captureViewState.value.update(CustomCameraActivity.CameraConfigure::configure))
                activity.viewModel.loadAvailableCameras()
            }

            CameraState.READY -> {
                Logger2.log("jdoe","Camera is ready")
                val previewView = activity.binding.previewView
                previewView.runWhenAttached(CustomCameraActivity.BindPreview(activity)::bindPreview)
            }

            CameraState.PREVIEW_ACTIVE -> {
                Logger2.log("jdoe","Camera preview is active")
            }

            CameraState.PREVIEW_STOPPED -> {
                Logger2.log("jdoe","Camera preview is stopped")
            }
        }
    }
}
