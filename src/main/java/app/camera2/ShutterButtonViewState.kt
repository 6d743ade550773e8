/*
 * Immutable enabled flag for the shutter button, disabled by default.
 */
package app.camera2

data class ShutterButtonViewState(
    val isEnabled: Boolean = false
)
