package to

/** A volume reading of the speech recognizer, 0..30. */
data class Volume(val amplitude: Int) : Comparable<Int> {
    override fun compareTo(other: Int): Int = amplitude.compareTo(other)

    fun toFloat(): Float = amplitude.toFloat()
}
