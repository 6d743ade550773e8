/*
 * Immutable pair holding a value together with its integer index.
 */
package app.collections

public data class IndexedValue<out T>(public val index: Int, public val value: T)
