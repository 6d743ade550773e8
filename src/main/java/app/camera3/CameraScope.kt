package app.camera3

/**
 * A unit of camera work that CameraScopeAction runs.
 */
interface CameraScope {
    suspend fun process()
}
