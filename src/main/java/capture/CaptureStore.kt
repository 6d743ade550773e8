package capture

import com.torrator.qingyan.bean.OnceCaptureOutputData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the captured pages of the camera screen so the preview page can show and delete them, and
 * carries the preview page's retake requests back to the camera screen.
 */
object CaptureStore {
    private val list = MutableStateFlow<List<OnceCaptureOutputData>>(emptyList())
    private val events = MutableSharedFlow<CaptureEvent>(extraBufferCapacity = 8)

    val captureEvents: SharedFlow<CaptureEvent> = events

    fun listFlow(): StateFlow<List<OnceCaptureOutputData>> = list

    fun upload(pages: List<OnceCaptureOutputData>) {
        list.value = pages
    }

    fun removeAt(index: Int) {
        list.value = list.value.toMutableList().also { it.removeAt(index) }
    }

    fun emit(event: CaptureEvent) {
        events.tryEmit(event)
    }

    fun clear() {
        list.value = emptyList()
    }
}
