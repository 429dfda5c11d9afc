/*
 * Holds a lower and an upper bound of the same type.
 */
package typeutil

data class ApproximationBounds<out T>(val lower: T, val upper: T)
