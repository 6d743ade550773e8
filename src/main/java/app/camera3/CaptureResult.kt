/*
 * Steps of one image capture: idle, started, cancelled, finished with CameraX's saved-file
 * results, or failed with its exception.
 */
package app.camera3

import androidx.camera.core.ImageCapture

sealed class CaptureResult {
    object Idle : CaptureResult()
    object Started : CaptureResult()
    object Cancelled : CaptureResult()
    data class CaptureFinished(val outputResults: ImageCapture.OutputFileResults) :
        CaptureResult()

    data class CaptureFailed(val exception: Exception) : CaptureResult()
}
