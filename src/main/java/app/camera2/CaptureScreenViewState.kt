/*
 * Wraps the preview screen state; update passes it through a transform and returns a new copy
 * holding the result.
 */
package app.camera2

data class CaptureScreenViewState(
    val cameraPreviewScreenViewState: CameraPreviewScreenViewState = CameraPreviewScreenViewState()
){

    fun update(block: (CameraPreviewScreenViewState) -> CameraPreviewScreenViewState): CaptureScreenViewState {
        return copy(cameraPreviewScreenViewState = block(cameraPreviewScreenViewState))
    }
}
