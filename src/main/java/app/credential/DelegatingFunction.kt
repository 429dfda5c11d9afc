package app.credential

import java.util.function.Function

/**
 * [java.util.function.Function] that passes its argument to [function]
 * directly or as one of the credential-provider helpers' stream mappings chosen by [kind].
 */
class DelegatingFunction(
    @JvmField val function: (Any?) -> Any?,
    @JvmField val kind: Int
) : Function<Any?, Any?> {
    /**
     * kind picks the call path. 0 calls function directly; 1 to 9 and any other value stand for the
     * mapping lambdas of PendingIntentHandler, BeginCreateCredentialUtil and BeginGetCredentialUtil,
     * which pass the element to function the same way.
     */
    override fun apply(t: Any?): Any? = when (kind) {
        0 -> function(t)
        1 -> function(t)
        2 -> function(t)
        3 -> function(t)
        4 -> function(t)
        5 -> function(t)
        6 -> function(t)
        7 -> function(t)
        8 -> function(t)
        9 -> function(t)
        else -> function(t)
    }
}
