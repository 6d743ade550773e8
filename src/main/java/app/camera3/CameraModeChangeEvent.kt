/*
 * Carries the camera mode being switched to and whether the user triggered the switch.
 */
package app.camera3

data class CameraModeChangeEvent(
    val mode: CameraMode,
    val isUserTriggered: Boolean
) {
    override fun toString(): String {
        return "CameraModeChangeEvent(mode=$mode, isUserTriggered=$isUserTriggered)"
    }
}
