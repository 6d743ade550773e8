package matrix

/**
 * Matrix helpers of the AI erase canvas.
 */
object MatrixUtils {
    /** The zoom of a matrix from its x and y scale values (equal for the uniform zoom of a photo view). */
    fun getScale(scaleX: Float, scaleY: Float): Float = (scaleX + scaleY) / 2f
}
