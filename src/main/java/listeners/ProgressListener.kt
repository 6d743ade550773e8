package listeners

/** Told the slider's progress and when the user starts or stops dragging it. */
interface ProgressListener {
    fun onProgressChanged(progress: Int)

    fun onDraggingChanged(isDragging: Boolean)
}
