package listeners

import android.graphics.Matrix

/** Gives the matrix that maps the edited image onto the view. */
interface MatrixProvider {
    fun getMatrix(): Matrix?
}
