package app.garvarex.callbacks

import app.garvarex.VoypApplication
import app.garvarex.client.ClientTaskListener
import app.garvarex.data.model.IncomingCallMenuItem
import com.google.firebase.auth.FirebaseAuth

/**
 * Holds the incoming-call menu items and, once the signed-in user's ID token
 * request completes, hands them over together with the given callback.
 */
class CallMenuTokenSender(val app: VoypApplication) {

    val menuItems: ArrayList<IncomingCallMenuItem> = ArrayList()

    var hasPendingChanges: Boolean = false

    fun sendMenuWithToken(callback: (Any?) -> Unit) {
        val repository = app.voypClient
        // Copies the list now, so items changed after this call are not part of what gets sent.
        val items = menuItems.toTypedArray()
        val listener = LambdaDispatcher(1, this, callback)
        val currentUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user nothing is requested and the callback is never invoked.
        if (currentUser != null) {
            // false reuses the cached ID token and only fetches a new one when the cached one has
            // expired.
            val idToken = currentUser.getIdToken(false)
            idToken?.addOnCompleteListener(
                ClientTaskListener(repository, 4, items, listener)
            )
        }
    }
}
