package app.credential

import androidx.credentials.provider.PendingIntentHandler
import androidx.credentials.provider.utils.BeginCreateCredentialUtil
import androidx.credentials.provider.utils.BeginGetCredentialUtil
import functions.Callback
import java.util.function.Function

/**
 * [java.util.function.Function] that passes its argument to [function]
 * directly or through one of the credential-provider helpers chosen by [kind].
 */
class DelegatingFunction(
    @JvmField val function: Callback<Any?, Any?>,
    @JvmField val kind: Int
) : Function<Any?, Any?> {
    /**
     * kind picks the call path. 0 calls function directly, 1 to 9 go through the listed helpers,
     * and any other value, including negatives, uses g.
     */
    override fun apply(t: Any?): Any? = when (kind) {
        0 -> function(t)
        1 -> PendingIntentHandler.a(function, t)
        2 -> BeginCreateCredentialUtil.a(function, t)
        3 -> BeginCreateCredentialUtil.c(function, t)
        4 -> BeginGetCredentialUtil.i(function, t)
        5 -> BeginGetCredentialUtil.f(function, t)
        6 -> BeginGetCredentialUtil.d(function, t)
        7 -> BeginGetCredentialUtil.e(function, t)
        8 -> BeginGetCredentialUtil.c(function, t)
        9 -> BeginGetCredentialUtil.h(function, t)
        else -> BeginGetCredentialUtil.g(function, t)
    }
}
