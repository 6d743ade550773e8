/*
 * State transform that turns on both the shutter and the lens switch; applied after a failed
 * capture restarts the preview.
 */
package com.torrator.qingyan

import app.camera2.CameraPreviewScreenViewState

object EnableBothOptionsForPreview : (CameraPreviewScreenViewState) -> CameraPreviewScreenViewState {
    override fun invoke(state: CameraPreviewScreenViewState): CameraPreviewScreenViewState {
        return state.withShutterEnabled(true).withSwitchLensEnabled(true)
    }
}
