package com.torrator.qingyan

import capture.CaptureEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs applyCaptureResult for every event, including those that fall to else, before the success
 * or failure callback.
 */
internal class CaptureEventCollector(
    private val activity: CustomCameraActivity
) : FlowCollector<CaptureEvent> {
    override suspend fun emit(value: CaptureEvent) {
        activity.applyCaptureResult(value.result)
        when (value) {
            is CaptureEvent.CaptureSuccess -> {
                activity.onCaptureSuccess()
            }

            is CaptureEvent.CaptureFailure -> {
                activity.onCaptureFailure()
            }

            else -> {}
        }
    }
}
