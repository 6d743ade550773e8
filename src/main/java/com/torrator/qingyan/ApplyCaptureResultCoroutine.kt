/*
 * Asks the camera activity's view model to focus at the given metering point when invoked.
 */
package com.torrator.qingyan

import androidx.camera.core.MeteringPoint

class ApplyCaptureResultCoroutine(
    private val activity: CustomCameraActivity,
    private val point: MeteringPoint
) {
    suspend operator fun invoke() {
        with(CustomCameraActivity.getViewModel(activity)) {
            focusAt(point)
        }
    }
}
