package com.torrator.qingyan

import capture.CaptureEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Records the page to retake for every event, including those that fall to else, before the success
 * or failure callback.
 */
internal class CaptureEventCollector(
    private val activity: CustomCameraActivity
) : FlowCollector<CaptureEvent> {
    override suspend fun emit(value: CaptureEvent) {
        activity.retakeUri = value.result
        when (value) {
            is CaptureEvent.CaptureSuccess -> {
                activity.launchRetakeCamera()
            }

            is CaptureEvent.CaptureFailure -> {
                activity.requestAlbumPermission()
            }

            else -> {}
        }
    }
}
