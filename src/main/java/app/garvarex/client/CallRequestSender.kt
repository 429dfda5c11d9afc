package app.garvarex.client

import app.garvarex.callbacks2.CompleteDispatcher
import app.garvarex.data.model.VoypCall
import app.garvarex.util.getStringPref
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.delay

/**
 * After 5 s, builds the [VoypCall] record for the session and, when a
 * user is signed in, hands it to the client once the user's ID token
 * is available.
 */
suspend fun callRequestSender(
    session: CallManager,
    callId: String,
    target: ActiveCall,
) {
    // The record is built only after this wait, so it holds the messages and greeting gathered by
    // then.
    delay(5000L)
    val language = session.app.getStringPref("language", null)
    // A missing number or user id is sent as an empty string.
    val voypCall = VoypCall(
        callId,
        0,
        target.number ?: "",
        FirebaseAuth.getInstance().uid ?: "",
        "",
        session.conversationMessages,
        session.greetingText,
        null,
        language,
    )
    val client = session.app.client
    if (voypCall.messages != null) {
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            // The cached token is accepted without a forced refresh. The listener receives the
            // client and the record.
            currentUser.getIdToken(false)
                ?.addOnCompleteListener(CompleteDispatcher(5, client, voypCall))
        }
    }
}
