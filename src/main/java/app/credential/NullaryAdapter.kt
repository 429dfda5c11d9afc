package app.credential

import kotlin.jvm.internal.Lambda

/**
 * Adapts a no-argument callback into a one-argument one
 * that ignores its argument and returns the callback's result.
 */
class NullaryAdapter<R : Any>(
    @JvmField val action: () -> R,
    @JvmField val kind: Int
) : Lambda<R>(1), (Any?) -> R {
    /**
     * Both branches call action, and the argument is always ignored.
     */
    override fun invoke(unused: Any?): R = when (kind) {
        0 -> action()
        else -> action()
    }
}
