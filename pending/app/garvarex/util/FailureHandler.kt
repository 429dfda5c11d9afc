package app.garvarex.util

import android.content.Context
import com.firebase.ui.auth.data.remote.GenericIdpSignInHandler
import com.firebase.ui.auth.data.remote.SignInKickstarter
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.OAuthProvider

class FailureHandler(
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        // Kind decides how target and extra are cast; a mismatched pair throws ClassCastException
        // only when a failure arrives.
        when (kind) {
            0 -> {
                val ctx = target as Context
                val listener = extra as (Any?) -> Unit
                ctx.logError(exception)
                // After logging, the listener always gets null, so callers see failure as an
                // absent result.
                listener.invoke(null)
            }
            1 -> GenericIdpSignInHandler.a(target as GenericIdpSignInHandler, extra as OAuthProvider, exception)
            else -> SignInKickstarter.b(target as SignInKickstarter, extra as Credential, exception)
        }
    }
}
