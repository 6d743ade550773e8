/*
 * Holds camera state and lenses; by default it is not ready, and the back lens is both the only
 * one available and the one chosen.
 */
package app.camera3

import androidx.camera.core.CameraSelector

data class CameraUiState(
    val cameraState: CameraState = CameraState.NOT_READY,
    val availableCameraLenses: List<Int> = listOf(CameraSelector.LENS_FACING_BACK),
    val cameraLens: Int = CameraSelector.LENS_FACING_BACK
)
