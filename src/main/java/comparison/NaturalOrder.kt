/*
 * Orders values by their own compareTo; reversed() returns the ReverseOrder singleton, so
 * reversing twice gives back this same object.
 */
package comparison

internal object NaturalOrder : Comparator<Comparable<Any?>> {
    fun compareNatural(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return a.compareTo(b)
    }

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return compareNatural(a, b)
    }

    override fun reversed(): Comparator<Comparable<Any?>> {
        return ReverseOrder
    }
}
