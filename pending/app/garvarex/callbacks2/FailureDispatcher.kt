package app.garvarex.callbacks2

import android.util.Log

import app.garvarex.VoypApplication

import com.firebase.ui.auth.KickoffActivity
import com.firebase.ui.auth.data.remote.AnonymousSignInHandler
import com.firebase.ui.auth.data.remote.GenericIdpAnonymousUpgradeLinkingHandler
import com.firebase.ui.auth.data.remote.SignInKickstarter
import com.firebase.ui.auth.viewmodel.email.EmailLinkSignInHandler
import com.firebase.ui.auth.viewmodel.email.EmailProviderResponseHandler
import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler
import com.firebase.ui.auth.viewmodel.phone.PhoneProviderResponseHandler
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.google.firebase.perf.config.RemoteConfigManager

import app.garvarex.util.logError

import s2.j_2

// Forwards a failure to the handler of the target object selected by kind.
class FailureDispatcher(val target: Any, val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // target must have the type that its kind case casts to, or the listener throws
        // ClassCastException.
        when (kind) {
            0 -> LinkingSocialProviderResponseHandler.b(target as LinkingSocialProviderResponseHandler, e)
            1 -> PhoneProviderResponseHandler.b(target as PhoneProviderResponseHandler, e)
            2 -> KickoffActivity.v(target as KickoffActivity, e)
            3 -> AnonymousSignInHandler.b(target as AnonymousSignInHandler, e)
            4 -> GenericIdpAnonymousUpgradeLinkingHandler.g(target as GenericIdpAnonymousUpgradeLinkingHandler, e)
            5 -> SignInKickstarter.d(target as SignInKickstarter, e)
            6 -> EmailLinkSignInHandler.e(target as EmailLinkSignInHandler, e)
            7 -> EmailProviderResponseHandler.a(target as EmailProviderResponseHandler, e)
            8 -> DefaultTokenRefresher.a(target as DefaultTokenRefresher, e)
            // For kind 9, target must be a j_2, not an InAppMessageStreamManager.
            9 -> InAppMessageStreamManager.f(target as j_2, e)
            10 -> RemoteConfigManager.a(target as RemoteConfigManager, e)
            else -> {
                (target as VoypApplication).logError(e)
                // This message carries no exception; e reaches only logError above.
                Log.e("VoypApplication", "Firebase Remote Config Fetch Failed")
            }
        }
    }
}
