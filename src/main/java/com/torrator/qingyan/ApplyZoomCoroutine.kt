/*
 * When invoked, hands the pinch gesture's current scale factor to the activity's view model as its
 * zoom ratio.
 */
package com.torrator.qingyan

import android.view.ScaleGestureDetector

class ApplyZoomCoroutine(
    private val activity: CustomCameraActivity,
    private val event: ScaleGestureDetector
) {
    suspend operator fun invoke() {
        with(CustomCameraActivity.getViewModel(activity)) {
            setZoomRatio(event.scaleFactor)
        }
    }
}
