/*
 * Turns raw orientation events into a Surface rotation and reports it only after it has held for
 * 500 ms. The listener buckets each angle, ignores the confirmed rotation, and starts a delayed
 * coroutine for a new one. That coroutine commits currentRotation and calls the callback only if
 * pendingRotation still matches. start enables the listener, and stop disables it and drops any
 * pending change.
 */
package app.camera2

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 监听设备方向变化，并做 500ms 防抖确认。
 *
 * 方向映射：
 * - 0..45 及 315..360：Surface.ROTATION_0
 * - 45..135：Surface.ROTATION_270
 * - 135..225：Surface.ROTATION_180
 * - 225..315：Surface.ROTATION_90
 */
class CameraRotationTracker(
    private val context: Context,
    private val onRotationConfirmed: (Int) -> Unit
) {
    /**
     * Seeded from the display's rotation at construction, so events in that bucket confirm
     * nothing.
     */
    private var currentRotation = readCurrentRotation()
    private var pendingRotation: Int? = null
    private var rotationJob: Job? = null

    private val orientationListener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            val newRotation = orientation.toSurfaceRotation() ?: return
            if (newRotation == currentRotation) {
                // For example, with ROTATION_0 confirmed, an angle of 100 followed by 10 within
                // 500 ms drops the pending ROTATION_270.
                cancelPending()
                return
            }
            // Repeated events in the pending bucket do not restart the timer, so jitter inside one
            // bucket cannot postpone confirmation.
            if (pendingRotation == newRotation) {
                return
            }
            pendingRotation = newRotation
            scheduleRotationConfirm(newRotation)
        }
    }

    fun start() {
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
    }

    fun stop() {
        orientationListener.disable()
        cancelPending()
    }

    private fun scheduleRotationConfirm(rotation: Int) {
        rotationJob?.cancel()
        rotationJob = CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            if (pendingRotation == rotation) {
                currentRotation = rotation
                pendingRotation = null
                onRotationConfirmed(rotation)
            }
        }
    }

    private fun cancelPending() {
        rotationJob?.cancel()
        pendingRotation = null
    }

    private fun readCurrentRotation(): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return wm.defaultDisplay.rotation
    }

    private fun Int.toSurfaceRotation(): Int? {
        // Angles outside 0..359, such as the negative unknown value, give null and the event is
        // ignored.
        return when (this) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            in 0 until 45, in 315 until 360 -> Surface.ROTATION_0
            else -> null
        }
    }
}
