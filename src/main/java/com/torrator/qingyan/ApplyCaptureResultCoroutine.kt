package com.torrator.qingyan

import focus.FocusPoint

class ApplyCaptureResultCoroutine(
    private val activity: CustomCameraActivity,
    private val point: FocusPoint
) {
    suspend operator fun invoke() {
        with(CustomCameraActivity.getViewModel(activity)) {
            // Only forwards the point to focusAt; nothing else is applied.
            focusAt(point)
        }
    }
}
