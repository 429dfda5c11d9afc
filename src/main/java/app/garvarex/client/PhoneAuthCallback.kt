package app.garvarex.client

import app.garvarex.MainActivity
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.ActionCodeSettings

/**
 * Gets the Remote Config "phone_auth" flag and opens the sign-in screen: e-mail link sign-in
 * always, phone sign-in too when the flag is on. The result comes back through the activity's
 * emailLinkLauncher.
 */
class PhoneAuthCallback(private val actionCodeSettings: ActionCodeSettings, private val activity: MainActivity) : (Any?) -> Unit {
    override fun invoke(phoneAuth: Any?) {
        val providers = arrayListOf(
            AuthUI.IdpConfig.EmailBuilder().enableEmailLinkSignIn().setActionCodeSettings(actionCodeSettings).build()
        )
        if (phoneAuth == true) {
            providers.add(AuthUI.IdpConfig.PhoneBuilder().build())
        }
        val intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build()
        activity.emailLinkLauncher.launch(intent)
    }
}
