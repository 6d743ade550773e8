/*
 * Immutable enabled flag for the lens-switch button, disabled by default.
 */
package app.camera2

data class SwitchLensButtonViewState(
    val isEnabled: Boolean = false
)
