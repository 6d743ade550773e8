package app.camera3

/**
 * Stage of the camera as the screens see it: NOT_READY until the lenses are known, READY once they
 * are and the preview can be bound.
 */
enum class CameraState {
    NOT_READY,
    READY,
    PREVIEW_ACTIVE,
    PREVIEW_STOPPED
}
