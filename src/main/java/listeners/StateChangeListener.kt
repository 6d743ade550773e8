package listeners

/** Told whether the graffiti layer holds any stroke after it changed. */
interface StateChangeListener {
    fun onStateChanged(hasAnyGraffiti: Boolean)
}
