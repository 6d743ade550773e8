/*
 * Commands sent to the camera: idle, focus on a metering point, reset, scale by a factor, lock,
 * unlock and release.
 */
package app.camera3

import androidx.camera.core.MeteringPoint

sealed class CameraAction {
    object Idle : CameraAction()
    data class Focus(val meteringPoint: MeteringPoint) : CameraAction()
    object Reset : CameraAction()
    data class Scale(val scaleFactor: Float) : CameraAction()
    object Lock : CameraAction()
    object Unlock : CameraAction()
    object Release : CameraAction()
}
