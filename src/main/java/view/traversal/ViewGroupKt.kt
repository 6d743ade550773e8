/*
 * Adds lazy sequences over a ViewGroup's views. children walks the direct children through a
 * removable iterator, and descendants walks the subtree depth-first.
 */
package view.traversal

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View> get() = Sequence { childIterator(this) }

val ViewGroup.descendants: Sequence<View>
  get() = sequence {
    for (index in 0 until childCount) {
      val child = getChildAt(index)
      yield(child)
      if (child is ViewGroup) yieldAll(child.descendants)
    }
  }

// Iterates over the direct children; remove() detaches the child last returned.
fun childIterator(group: ViewGroup): MutableIterator<View> =
  object : MutableIterator<View> {
    private var index: Int = 0
    override operator fun hasNext(): Boolean = index < group.childCount
    override operator fun next(): View = group.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    override fun remove() {
      // Decrementing first points back at the last returned child, so the view that shifts into
      // that slot is read next.
      group.removeViewAt(--index)
    }
  }
