/*
 * Pairs a result with the callback to run on cancellation, and treats two holders as equal only
 * when both results and both callbacks are equal.
 */
package app.garvarex.coroutines

internal class CompletedWithCancellation(
    @JvmField val onCancellation: (cause: Throwable) -> Unit,
    @JvmField val result: Any?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompletedWithCancellation) return false
        if (result != other.result) return false
        if (onCancellation != other.onCancellation) return false
        return true
    }

    /**
     * A null result counts as 0 in the hash.
     */
    override fun hashCode(): Int = (result?.hashCode() ?: 0) * 31 + onCancellation.hashCode()

    override fun toString(): String =
        "CompletedWithCancellation(result=$result, onCancellation=$onCancellation)"
}
