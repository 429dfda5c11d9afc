/*
 * After a two-second wait, looks up the call with the given SID in the fragment's list. If it is
 * there, the current user's ID token is requested, and its completion goes to a listener along
 * with the client and a callback bound to that entry. If it is not there, the fragment reloads its
 * calls.
 */
package calls

import app.garvarex.ui.home.HomeFragment
import com.google.firebase.auth.FirebaseAuth
import app.garvarex.callbacks.CallbackDispatcher2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import app.garvarex.client.RequestTaskListener

class CallLookupJob(
    private val fragment: HomeFragment,
    private val callSid: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(2000)
        val existingCall = fragment.calls.find { it.call.callSid == callSid }
        if (existingCall != null) {
            val repository = fragment.voypApplication.voypClient
            val onResult = CallbackDispatcher2(scope, existingCall, fragment, callSid, 9)
            // without a signed-in user the callback is invoked with null
            val task = FirebaseAuth.getInstance().currentUser
                ?.getIdToken(false)
                ?.addOnCompleteListener(RequestTaskListener(repository, onResult, callSid, 3))
            if (task == null) {
                onResult.invoke(null)
            }
        } else {
            val currentCall = fragment.currentCall
            // The first argument is null, and the second is null when there is no current call.
            fragment.loadCalls(null, currentCall?.date)
        }
    }
}
