/*
 * Handles activity results for MainActivity. Action 0 treats the result as the end of sign-in, and
 * success is judged only by whether FirebaseAuth now has a current user. Any other action treats
 * the result as a picked contact and starts a call to that contact's phone number.
 */
package app.garvarex.client

import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.garvarex.MainActivity
import app.garvarex.callbacks.LambdaDispatcher
import com.google.firebase.auth.FirebaseAuth
import app.garvarex.util.logEvent
import app.garvarex.util.readContactPhone

class ActivityResultHandler(val activity: MainActivity, val action: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult?) {

        // When action is 0 the result argument is not read at all, so a cancelled or empty result
        // counts as success whenever a user is signed in.
        when(action) {
            0 -> {
                val firebaseUser = FirebaseAuth.getInstance().currentUser
                // Sign in succeeded
                if (firebaseUser != null) {
                    activity.logEvent("sign_in_success", null)
                    activity.voypApplication.suggestionManager.reloadTerms()
                    activity.voypApplication.appSettings.ensureConfigured(null)

                    activity.voypApplication.appSettings.ensureConfigured(RestorePurchases(activity.voypApplication.appSettings))
                    // firebaseUser was checked non-null just above, so loadUser does get a token
                    // and send its request here.
                    activity.voypApplication.voypClient.loadUser(LambdaDispatcher(16, activity, firebaseUser))

                } else {
                    activity.logEvent("sign_in_fail", null)
                    activity.sendEmailLink()
                }
            }
            else -> {
                // result may be null, and its data is then passed on as null. A null number leaves
                // the dialer visible and starts no call.
                val number = readContactPhone(activity, result?.data)
                if (number != null) {
                    activity.dialerView.visibility = View.GONE
                    activity.startCall(number, null)
                }

            }
        }
    }
}
