package app.camera3

/**
 * A confirmed screen rotation in degrees (0, 90, 180 or 270); the mode pages turn their tips by it.
 */
data class ZoomChange(val angle: Float)
