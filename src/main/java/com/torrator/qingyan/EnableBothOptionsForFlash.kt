/*
 * State transform that turns on both the shutter and the lens switch; applied when a capture has
 * started.
 */
package com.torrator.qingyan

import app.camera2.CameraPreviewScreenViewState

object EnableBothOptionsForFlash : (CameraPreviewScreenViewState) -> CameraPreviewScreenViewState {
    override fun invoke(state: CameraPreviewScreenViewState): CameraPreviewScreenViewState {
        return state.withShutterEnabled(true).withSwitchLensEnabled(true)
    }
}
