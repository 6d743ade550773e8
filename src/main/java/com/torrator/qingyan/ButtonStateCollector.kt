package com.torrator.qingyan

import app.camera2.CaptureScreenViewState

/**
 * 按钮状态收集器
 */
class ButtonStateCollector(
    private val activity: CustomCameraActivity) {

    /**
     * 异步处理捕获状态
     * @param value 捕获状态
     */
    suspend fun invokeState(value: CaptureScreenViewState) {
        // Every emitted state re-applies both enabled flags from the preview state, replacing any
        // value set elsewhere.
        with(activity.binding) {
            flipImage.isEnabled =
                value.cameraPreviewScreenViewState.flipControl.enabled
            captureImage.isEnabled =
                value.cameraPreviewScreenViewState.captureControl.enabled
        }
    }
}
