/*
 * Builds Twilio connect options for an outgoing call and places it with Voice.connect, with the
 * manager as the call listener. The parameters carry the E.164-formatted number, the signed-in
 * user's uid, the conversation engine name, an optional language and, when invoked with true, a
 * caller id. On success a fresh TwilioCall becomes the manager's currentCall and goes to the
 * callback. If connect throws, the callback gets null and the error.
 */
package app.garvarex.audio

import android.util.Log
import app.garvarex.data.model.TwilioCall
import com.google.firebase.auth.FirebaseAuth
import com.twilio.voice.ConnectOptions
import com.twilio.voice.Voice
import app.garvarex.util.formatE164
import app.garvarex.util.getRemoteString
import app.garvarex.util.getStringPref

class ConnectCallAction(
    private val accessToken: String,
    private val manager: TwilioManager,
    private val number: String,
    private val language: String?,
    private val callback: (TwilioCall?, Throwable?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(mutedOnStart: Boolean) {
        val connectOptions = ConnectOptions
            .Builder(accessToken)
            .enableIceGatheringOnAnyAddressPorts(true)
            .preferAudioCodecs(manager.audioCodecs)
            .params(
                buildMap {
                    put("call", manager.app.formatE164(number))
                    // The !! throws if no user is signed in. The map is built before the try
                    // block, so that error goes to the invoker and the callback is never called.
                    val uid = FirebaseAuth.getInstance().currentUser!!.uid
                    put("uid", uid)
                    // Falls back to chatgpt when the remote setting is null.
                    val llm = getRemoteString("llm_conversation") ?: "chatgpt"
                    put("llm", llm)

                    language?.let {
                        put("language", it)
                    }

                    // Add caller_id from the stored setting or the user's number if available
                    if (mutedOnStart) {
                        val callerId = manager.app.getStringPref("caller_id", null)
                        // A non-blank stored pref wins. A blank or missing one falls through to
                        // the user's own number, and if that is also empty no caller_id is sent.
                        if (!callerId.isNullOrBlank()) {
                            put("caller_id", callerId)
                        } else {
                            val user = manager.app.currentUser
                            val userNumber = user?.number
                            if (!userNumber.isNullOrEmpty()) {
                                put("caller_id", userNumber)
                            }
                        }
                    }
                }
            )

        try {
            val call = Voice.connect(manager.app, connectOptions.build(), manager)
            manager.currentCall = TwilioCall()
            manager.currentCall?.number = number
            // Language and voice come from the prefs, not from the language argument, which only
            // goes into the connect params.
            manager.currentCall?.language = manager.app.getStringPref("language", null)
            manager.currentCall?.voice = manager.app.getStringPref("voice", null)
            manager.currentCall?.call = call

            manager.currentCall.let {
                callback(it, null)
            }
        } catch (e: Exception) {
            Log.e("TwilioPhone", "Error starting call", e)
            callback(null, e)
        }
    }

}
