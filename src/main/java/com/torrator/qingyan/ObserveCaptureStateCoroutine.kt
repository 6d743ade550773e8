/*
 * Maps each capture result to an update of the activity's camera state, emitting a new value built
 * by applying an enable or disable transform to the current one. A started capture first clears
 * any earlier result URIs; a finished capture stores the saved URI and opens the result screen; a
 * failed capture is logged, restarts the preview and then re-enables the controls.
 */
package com.torrator.qingyan

import app.camera3.CaptureResult
import logging.Logger2

class ObserveCaptureStateCoroutine(
    private val activity: CustomCameraActivity,
) : suspend (CaptureResult) -> Unit {
    override suspend fun invoke(state: CaptureResult) {
        // The state holder is read once and reused by every branch, and each branch derives its
        // new state from the holder's current value.
        val cameraState = CustomCameraActivity.getCameraState(activity)
        when (state) {
            is CaptureResult.Idle -> {
                cameraState.emit(
                    cameraState.value.update(
                        EnableBothOptions
                    )
                )
            }

            is CaptureResult.Cancelled -> {
                cameraState.emit(cameraState.value.update(DisableBothOptions))
            }

            is CaptureResult.Started -> {
                CustomCameraActivity.setResultUris(activity,null)
                cameraState.emit(
                    cameraState.value.update(
                        EnableBothOptionsForFlash
                    )
                )
            }

            is CaptureResult.CaptureFinished -> {
                cameraState.emit(
                    cameraState.value.update(
                        EnableBothOptionsForRetry
                    )
                )
                CustomCameraActivity.setResultUris(activity,state.outputResults.savedUri)
                CustomCameraActivity.navigateToResult(activity)
            }

            is CaptureResult.CaptureFailed -> {
                Logger2.e("jdoe", "CaptureFailed Couldn't take photo", state.exception)
                with(CustomCameraActivity.getViewModel(activity)) {
                    with(CustomCameraActivity.getBinding(activity)) {
                        startPreview(activity, previewView)
                        cameraState.emit(
                            cameraState.value.update(
                                EnableBothOptionsForPreview
                            )
                        )
                    }
                }
            }
        }
    }
}
