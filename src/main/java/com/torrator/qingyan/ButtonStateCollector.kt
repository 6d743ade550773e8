/*
 * Copies enablement from each collected capture screen view state onto the activity's buttons: the
 * lens-switch state drives ivFlip and the shutter state drives ivCapture.
 */
package com.torrator.qingyan

import app.camera2.CaptureScreenViewState

/**
 * 按钮状态收集器
 */
class ButtonStateCollector(
    private val activity: CustomCameraActivity) : suspend (CaptureScreenViewState) -> Unit {

    /**
     * 异步处理捕获状态
     * @param value 捕获状态
     */
    override suspend fun invoke(value: CaptureScreenViewState) {
        with(activity.binding) {
            ivFlip.isEnabled =
                value.cameraPreviewScreenViewState.switchLensButtonViewState.isEnabled
            ivCapture.isEnabled =
                value.cameraPreviewScreenViewState.shutterButtonViewState.isEnabled
        }
    }
}
