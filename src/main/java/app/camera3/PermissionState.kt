package app.camera3

/**
 * Camera permission as read when a camera screen is created.
 */
sealed class PermissionState {
    object PermissionGranted : PermissionState()
    data class PermissionDenied(val shouldShowRationale: Boolean) : PermissionState()
}
