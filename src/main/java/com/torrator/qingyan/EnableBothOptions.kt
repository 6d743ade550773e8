/*
 * State transform that turns on both the shutter and the lens switch in the given preview view
 * state; applied when capture is idle.
 */
package com.torrator.qingyan

import app.camera2.CameraPreviewScreenViewState

object EnableBothOptions : (CameraPreviewScreenViewState) -> CameraPreviewScreenViewState {
    override fun invoke(state: CameraPreviewScreenViewState): CameraPreviewScreenViewState {
        return state.withShutterEnabled(true).withSwitchLensEnabled(true)
    }
}
