/*
 * Handles incoming FCM messages and token changes. onMessageReceived first offers each data
 * payload to the Twilio Voice SDK, along with the call manager's twilioManager. If the SDK does
 * not handle it, the "message" field is parsed as a JSON object, and its "action" selects a step:
 * refresh Remote Config, reload the user, pass a call SID to HomeFragmentUpdate, or register the
 * push token again once the stored next_twilio_token time has passed. onNewToken sends a new FCM
 * token through VoypClient.syncUser when a Firebase user is signed in.
 */
package app.garvarex

import android.util.Log
import app.garvarex.data.model.VoypUser
import app.garvarex.client.HomeFragmentUpdate
import app.garvarex.client.ListenerRegistry
import app.garvarex.client.UserUpdateCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.twilio.voice.Voice
import org.json.JSONObject
import org.json.JSONTokener
import app.garvarex.util.getDefaultPrefs

class VoypFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("VoypFCMService", "From: " + remoteMessage.from)
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("VoypFCMService", "Message data payload: " + remoteMessage.data)
            // Check if message was from Twilio Programmable Voice and delegate handling to the SDK if it is.
            val handled = Voice.handleMessage(
                applicationContext,
                remoteMessage.data,
                VoypApplication.get(this).callManager.twilioManager
            )
            if (!handled) {
                // A payload without a "message" field gets no further handling.
                val message = remoteMessage.data["message"]
                if (message != null) {
                    Log.w("VoypFCMService", "FCM message $message")
                    val application = VoypApplication.get(this)
                    // The text must parse to a JSON object: invalid JSON makes nextValue throw
                    // JSONException, and any other JSON value fails the cast with
                    // ClassCastException.
                    val data = JSONTokener(message).nextValue() as JSONObject?
                    val action = data?.optString("action")
                    if ("remote_config" == action) {
                        val remoteConfig = FirebaseRemoteConfig.getInstance()
                        // A one-second minimum fetch interval makes the fetch skip the cache;
                        // activate runs once the fetch completes, whether it succeeded or not.
                        remoteConfig.fetch(1L).addOnCompleteListener { remoteConfig.activate() }
                    }
                    // The user is reloaded only when the message carries a number.
                    if ("number_verification" == action && data?.opt("number") != null) {
                        application.voypClient.loadUser(
                            UserUpdateCallback(
                                application,
                                0
                            )
                        )
                    }
                    if ("call" == action) {
                        val listenerRegistry = application.listenerRegistryLazy.value as ListenerRegistry
                        // action can equal "call" only when data is non-null, so the !! here
                        // cannot throw.
                        val callSid = data!!.optString(
                            "callSid"
                        )
                        HomeFragmentUpdate(listenerRegistry, callSid).update()
                    }
                    // getLong defaults to 0, so with no stored time the token is registered again.
                    // A stored 1000 ms against a current time of 2000 ms also triggers it.
                    if ("wakeup" == action && application.getDefaultPrefs()
                            .getLong("next_twilio_token", 0L) <= System.currentTimeMillis()
                    ) {
                        application.registerPushToken()
                    }
                }
            }
        }
        // A notification payload is only logged.
        val notification = remoteMessage.notification
        if (notification != null) {
            Log.d("VoypFCMService", "Message Notification Body: " + notification.body)
        }
    }

    override fun onNewToken(token: String) {
        Log.d("VoypFCMService", "Refreshed token")
        // Without a signed-in Firebase user, the new token is not sent.
        if (null != FirebaseAuth.getInstance().currentUser) {
            val application = VoypApplication.get(this)
            // The user object is built with only fcm given; its other fields take their defaults.
            val user = VoypUser(fcm = token)
            application.voypClient.syncUser(user, UserUpdateCallback(application, 1))
        }
    }


}
