package camera.overlay

/**
 * The part of a selection frame a touch landed on: a corner or edge resizes it, INSIDE moves it.
 */
enum class ResizeHandle {
    NONE,
    LEFT_TOP,
    RIGHT_TOP,
    LEFT_BOTTOM,
    RIGHT_BOTTOM,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    INSIDE
}
