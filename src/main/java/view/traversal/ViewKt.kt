/*
 * Yields a view first, then every view below it, depth-first.
 */
package view.traversal

import android.view.View
import android.view.ViewGroup

fun View.descendantsAndSelf(): Sequence<View> = sequence {
  yield(this@descendantsAndSelf)
  if (this@descendantsAndSelf is ViewGroup) {
    yieldAll(this@descendantsAndSelf.descendants)
  }
}
