/*
 * Runs one of four account callbacks for the preferences fragment, chosen by the constructor's
 * kind, and the type of the single argument depends on that kind. Kind 0 handles a delete-account
 * response, kind 1 a boolean that either opens verification or shows a toast, and kind 2 a message
 * that is handed on through runIfAdded. Any other kind takes a user and reloads the profile if one
 * is present.
 */
package app.garvarex.callbacks

import android.content.Intent
import android.widget.Toast
import app.garvarex.data.model.VoypDeleteAccountResponse
import app.garvarex.data.model.VoypUser
import app.garvarex.ui.preferences.VoypPreferencesFragment
import app.garvarex.ui.verification.VerificationActivity
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.garvarex.extensions.resetAppState
import app.garvarex.util.logEvent
import app.garvarex.util.restartApp
import app.garvarex.util.runIfAdded
import kotlin.jvm.internal.Lambda

// Account callbacks of the preferences screen; [kind] selects the behavior.
class AccountActionLambda(
    @JvmField val fragment: VoypPreferencesFragment,
    @JvmField val kind: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?): Unit = when (kind) {
        0 -> run {
            // Nullable cast: a null response counts as not deleted, and the else branch then shows
            // nothing because the error check also sees null.
            val response = p1 as VoypDeleteAccountResponse?
            val isDeleted = response?.deleted == true
            if (isDeleted) {
                // Signing out comes before delete on the captured user; the app state and settings
                // below are reset even when no Firebase user is signed in.
                FirebaseAuth.getInstance().getCurrentUser()?.let { user ->
                    FirebaseAuth.getInstance().signOut()
                    user.delete()
                }
                fragment.requireContext().resetAppState()
                fragment.app.appSettings.logOut()
                // Restarts the app once the account is gone.
                MainScope().launch {
                    // The activity is finished only after the restart: finished first, it left the
                    // fragment without an activity to restart from.
                    delay(1000L)
                    fragment.activity?.let { activity ->
                        activity.restartApp()
                        activity.finish()
                    }
                }
            } else {
                // A toast needs an activity, so a fragment that is already detached drops the
                // error silently.
                fragment.getActivity()?.let { activity ->
                    if (!response?.error.isNullOrEmpty()) {
                        Toast.makeText(activity, response?.error, Toast.LENGTH_LONG).show()
                    }
                }
            }
            Unit
        }
        1 -> run {
            // Non-null cast, so a null argument throws here.
            val user = p1 as Boolean
            val quickSetup = fragment
            if (user) {
                quickSetup.startActivity(Intent(quickSetup.getActivity(), VerificationActivity::class.java))
            } else {
                quickSetup.getActivity()?.let { context ->
                    context.logEvent("preferences_verify_no_subscription", null)
                    Toast.makeText(context, 2131952325, Toast.LENGTH_LONG).show()
                }
            }
            Unit
        }
        2 -> run {
            val message = p1 as String?
            message?.let { fragment.runIfAdded(LambdaDispatcher(3, fragment, message)) }
            Unit
        }

        else -> run {
            // Every kind other than 0, 1 or 2 lands here, so the argument must be a VoypUser or
            // null.
            val user = p1 as VoypUser?
            if (user != null) fragment.mainActivity?.loadUserProfile()
            Unit
        }
    }
}
