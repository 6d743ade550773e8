/*
 * State transform that turns off both the shutter and the lens switch in the given preview view
 * state; applied when a capture is cancelled.
 */
package com.torrator.qingyan

import app.camera2.CameraPreviewScreenViewState

object DisableBothOptions : (CameraPreviewScreenViewState) -> CameraPreviewScreenViewState {
    override fun invoke(state: CameraPreviewScreenViewState): CameraPreviewScreenViewState {
        return state.withShutterEnabled(false).withSwitchLensEnabled(false)
    }
}
