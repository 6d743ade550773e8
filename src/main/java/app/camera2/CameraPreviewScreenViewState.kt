/*
 * Immutable state for the preview screen's shutter and lens-switch buttons; each with-method
 * returns a new copy with one button's enabled flag changed, leaving the other untouched.
 */
package app.camera2

data class CameraPreviewScreenViewState(
    val shutterButtonViewState: ShutterButtonViewState = ShutterButtonViewState(),
    val switchLensButtonViewState: SwitchLensButtonViewState = SwitchLensButtonViewState()
){
    fun withShutterEnabled(enabled: Boolean): CameraPreviewScreenViewState {
        return this.copy(shutterButtonViewState = shutterButtonViewState.copy(isEnabled = enabled))
    }

    fun withSwitchLensEnabled(enabled: Boolean): CameraPreviewScreenViewState {
        return this.copy(switchLensButtonViewState = switchLensButtonViewState.copy(isEnabled = enabled))
    }
}
