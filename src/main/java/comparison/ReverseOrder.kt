/*
 * Swaps the arguments to compareTo, so compare(1, 2) calls 2.compareTo(1), which is positive, and
 * 2 sorts first; reversed() returns NaturalOrder.
 */
package comparison

internal object ReverseOrder : Comparator<Comparable<Any?>> {
    fun compareReverse(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return b.compareTo(a)
    }

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return compareReverse(a, b)
    }

    override fun reversed(): Comparator<Comparable<Any?>> {
        return NaturalOrder
    }
}
