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
import session.clearSession
import util.checkIfFragmentAttached
import util.logEvent2
import util.restartApp
import kotlin.jvm.internal.Lambda

// Account callbacks of the preferences screen; [kind] selects the behavior.
class AccountActionLambda(
    @JvmField val fragment: VoypPreferencesFragment,
    @JvmField val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> run {
            // Kind 0: a null response counts as not deleted.
            val error = p1 as VoypDeleteAccountResponse?
            val isDeleted = error?.deleted == true
            val auth = fragment
            if (isDeleted) {
                // The user is captured before signOut, since getCurrentUser returns null
                // afterwards.
                FirebaseAuth.getInstance().getCurrentUser()?.let { user ->
                    FirebaseAuth.getInstance().signOut()
                    user.delete()
                }
                clearSession(auth.requireContext())
                auth.app.appSettings.clear()
                auth.activity?.finish()
                // Restarts the app once the account is gone.
                MainScope().launch {
                    // The activity was finished just above, so the restart happens only if the
                    // fragment still reports one after 1000 ms.
                    delay(1000L)
                    auth.activity?.let { activity ->
                        restartApp(activity)
                    }
                }
            } else {
                auth.getActivity()?.let { activity ->
                    if (!error?.error.isNullOrEmpty()) {
                        Toast.makeText(activity, error?.error, Toast.LENGTH_LONG).show()
                    }
                }
            }
            Unit
        }
        1 -> run {
            val user = p1 as Boolean
            val quickSetup = fragment
            if (user) {
                // Kind 1: p1 true opens verification; false logs an event and shows a toast.
                quickSetup.startActivity(Intent(quickSetup.getActivity(), VerificationActivity::class.java))
            } else {
                quickSetup.getActivity()?.let { context ->
                    logEvent2(context, "preferences_verify_no_subscription", null)
                    Toast.makeText(context, 2131952325, Toast.LENGTH_LONG).show()
                }
            }
            Unit
        }
        2 -> run {
            val invoke = p1 as String?
            invoke?.let { fragment.checkIfFragmentAttached(LambdaDispatcher(3, fragment, invoke)) }
            Unit
        }

        else -> run {
            val calls = p1 as VoypUser?
            if (calls != null) fragment.mainActivity?.loadUserProfile() else null
        }
    }
}
