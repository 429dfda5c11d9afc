/*
 * Handles completion of two Firebase string tasks, with the type picking the branch: type 0
 * receives the installation ID and any other type receives the messaging registration token. Each
 * successful result is stored as a string preference on the application before anything else
 * happens. With a signed-in user, type 0 asks the application to register the push token. The
 * token branch instead fetches a fresh ID token and hands it to TwilioTokenCallback, together with
 * a LambdaDispatcher that carries the registration token.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.util.logError
import app.garvarex.util.setStringPref
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import app.garvarex.callbacks2.FailureListener

class AppInitCompleteListener(val application: VoypApplication, val type: Int): OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        when (type) {
            0 -> {
                if (task.isSuccessful) {
                    application.setStringPref("installation_id", task.result)
                    Log.d("VoypApplication", "Firebase Installation ID: ${task.result}")
                    // Push registration is only attempted when FirebaseAuth has a current user;
                    // without one, only the preference is written.
                    FirebaseAuth.getInstance().currentUser?.also {
                        application.registerPushToken()
                    }
                } else {
                    task.exception?.let { application.logError(it) }
                    Log.e("VoypApplication", "Firebase Installation ID: ${task.exception}")
                }
            }
            else -> {
                // On failure the token is neither stored nor sent, and the topic subscription
                // below is skipped as well.
                if (!task.isSuccessful) {
                    Log.w("VoypApplication", "Fetching FCM registration token failed", task.exception)
                    return
                }

                val registrationToken = task.result
                application.setStringPref("fcm_token", registrationToken)
                val client = application.voypClient
                val tokenRegistrationHandler = LambdaDispatcher(18, application, registrationToken)

                FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                    ?.addOnCompleteListener(TwilioTokenCallback(client, tokenRegistrationHandler))
                    ?.addOnFailureListener(FailureListener(1))

                // The flag is set right after subscribing, so later token results skip the
                // subscription while it stays true.
                if (!application.hasStartedSession) {
                    FirebaseMessaging.getInstance().subscribeToTopic("RC")
                    application.hasStartedSession = true
                }
            }
        }
    }
}
