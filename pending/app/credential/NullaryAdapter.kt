package app.credential

import functions.Callback
import functions.NullaryCallback
import kotlin.jvm.internal.Lambda

/**
 * Adapts a no-argument [NullaryCallback] into a one-argument [Callback]
 * that ignores its argument and returns the callback's result.
 */
class NullaryAdapter<R : Any>(
    @JvmField val action: NullaryCallback<R>,
    @JvmField val kind: Int
) : Lambda<R>(1), Callback<Any?, R> {
    /**
     * Both branches call action, and the argument is always ignored.
     */
    override fun invoke(unused: Any?): R = when (kind) {
        0 -> action()
        else -> action()
    }
}
