/*
 * Joins the Twilio Voice SDK and the custom audio device to a single TwilioCallListener. On
 * construction it installs its CallAudioDevice as the SDK audio device. It then tracks one
 * currentCall, either an incoming invite or an outgoing call, and clears it on connect failure, on
 * a matching cancel or on disconnect. SDK Call events are forwarded as TwilioCallListener events
 * only when they concern currentCall's Call. Registration results set or clear the stored tokens.
 * Audio and mute events from the device, and TwilioCallListener events it receives, go on to
 * listener.
 */
package app.garvarex.audio

import android.util.Log
import android.widget.Toast
import androidx.core.os.bundleOf
import app.garvarex.VoypApplication
import app.garvarex.data.model.TwilioCall
import call.CallAudioDevice
import call.AudioDeviceListener
import app.garvarex.client.TwilioCallListener
import app.garvarex.client.ActiveCall
import com.twilio.voice.AudioCodec
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.OpusCodec
import com.twilio.voice.PcmuCodec
import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import com.twilio.voice.UnregistrationListener
import com.twilio.voice.Voice
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.util.logError
import app.garvarex.util.logEvent

class TwilioManager(val app: VoypApplication) : MessageListener,
    RegistrationListener, Call.Listener, UnregistrationListener, AudioDeviceListener,
    TwilioCallListener {

    /**
     * CallManager feeds this device directly: it sets silent, gives it a stream and restarts it.
     */
    @JvmField val audioDevice = CallAudioDevice(app)

    /**
     * Preference order handed to preferAudioCodecs: PCMU first, then Opus.
     */
    val audioCodecs = arrayListOf<AudioCodec>(PcmuCodec(), OpusCodec())

    /**
     * Holds at most one call, and onCallInvite rejects new invites while this is non-null. It is
     * set by onCallInvite or ConnectCallAction and cleared on connect failure, on a matching
     * cancel or on disconnect.
     */
    var currentCall: TwilioCall? = null

    var listener: TwilioCallListener? = null

    fun getCaptureSampleRate(): Int {
        // CallManager.playAudioBytes uses this same rate for local playback.
        return audioDevice.capturerFormat.sampleRate
    }

    /**
     * Non-null only between onRegistered and a later registration error or unregistration, which
     * both reset it along with registeredFcmToken.
     */
    var registeredAccessToken: String? = null

    var registeredFcmToken: String? = null

    override fun onSayAudioReady(data: ByteArray?) {
        if (data != null) {
            listener?.onSayAudioReady(data)
        }
    }

    override fun onAudioReceived(data: ByteArray?) {
        if (data != null) {
            listener?.onAudioReceived(data)
        }
    }

    override fun onMuteChanged(mute: Boolean) {
        // When the device goes silent, the call seen through app.callManager.currentCall is
        // unmuted if it was muted. Errors there are only logged.
        if (mute) {
            // Keep the Twilio call itself unmuted
            try {
                val callProxy = app.callManager.currentCall
                if (callProxy?.isMuted == true) {
                    callProxy.mute(false)
                }
            } catch (e: Exception){
                app.logError(e)
            }
        }
        // The listener is told on the main thread for both true and false.
        MainScope().launch {
            listener?.onMuteChanged(mute)
        }
    }

    init {
        // Routes all SDK call audio through this device, whose events come back here through
        // listener = this.
        Voice.setAudioDevice(audioDevice)
        audioDevice.listener = this
    }

    /**
     * Only TwilioCall instances are rejected. Any other ActiveCall is ignored and currentCall is
     * kept.
     */
    fun rejectCall(call: ActiveCall) {
        if (call is TwilioCall) {
            app.logEvent("twilio_reject", null)
            // After acceptTwilioCall the invite is null, so for an accepted call this only clears
            // currentCall.
            call.invite?.reject(app)
            currentCall = null
        }
    }

    fun isMicEnabled(): Boolean {
        return !audioDevice.silent
    }

    /** True while queued speech is being sent down the line. */
    fun isPlaying(): Boolean {
        return audioDevice.isPlaying()
    }

    /** Ends a connected call, or declines a call that is still ringing. */
    fun disconnect(call: ActiveCall) {
        if (call is TwilioCall) {
            val twilioCall = call.call
            // A call that has a Call object is disconnected. One that only has an invite is
            // declined through rejectCall.
            if (twilioCall != null) twilioCall.disconnect() else rejectCall(call)
        }
    }

    override fun onCallInvite(callInvite: CallInvite) {
        app.logEvent("twilio_call_incoming", null)
        if (currentCall != null) {
            //already on a call ignore
            app.logEvent("twilio_call_incoming_ignored", null)
            callInvite.reject(app)
        } else {
            currentCall = TwilioCall()
            currentCall?.invite = callInvite
            currentCall?.number = callInvite.from
            // Null when the invite carries no parent parameter.
            val parent = callInvite.customParameters["parent"]
            currentCall?.parent = parent
            currentCall?.let {
                listener?.onCallRinging(it)
            }

        }
    }

    override fun onCancelledCallInvite(
        cancelledCallInvite: CancelledCallInvite,
        callException: CallException?
    ) {
        app.logEvent("twilio_call_incoming_canceled", null)
        if (callException != null) {
            Log.e("TwilioPhone", "Twilio call error: ${callException.message}", callException)
        }
        // Only a cancel for the held invite ends it. A cancel for any other callSid, such as one
        // rejected above as busy, leaves currentCall untouched.
        if (currentCall?.invite?.callSid == cancelledCallInvite.callSid) {
            currentCall?.let {
                listener?.onCallFailure(it, callException)
            }
            currentCall = null
        }
    }

    override fun onError(
        registrationException: RegistrationException,
        accessToken: String,
        fcmToken: String
    ) {
        app.logEvent(
            "twilio_registration_error",
            bundleOf(
                "error_code" to registrationException.errorCode,
                "explanation" to registrationException.explanation,
            )
        )

        Log.e("TwilioPhone", "Twilio Registration Error", registrationException)

        Toast.makeText(app, registrationException.explanation, Toast.LENGTH_SHORT).show()
        // Cleared so the tokens don't look registered after a failure.
        registeredAccessToken = null
        registeredFcmToken = null
    }

    override fun onRegistered(accessToken: String, fcmToken: String) {
        app.logEvent("twilio_registration", null)
        registeredAccessToken = accessToken
        registeredFcmToken = fcmToken
        Log.i("TwilioPhone", "registration successful")
    }

    override fun onUnregistered(accessToken: String?, fcmToken: String?) {
        app.logEvent("twilio_unregistered", null)
        registeredAccessToken = null
        registeredFcmToken = null
        Log.i("TwilioPhone", "Unregistration successful")
    }


    override fun onCallConnecting(call: TwilioCall) {
        listener?.onCallConnecting(call)
    }

    override fun onCallRinging(call: TwilioCall) {
        listener?.onCallRinging(call)
    }

    override fun onCallConnected(call: TwilioCall) {
        listener?.onCallConnected(call)
    }

    override fun onConnectFailure(call: Call, callException: CallException) {
        app.logEvent("twilio_connect_failure", null)

        Log.e("TwilioPhone", "Twilio Connect Failure", callException)

        // The listener is told only when the failing Call is the current one, but currentCall is
        // cleared below in every case.
        if (currentCall?.call == call) {
            currentCall?.let {
                listener?.onCallConnectFailure(it, callException)
            }


        }
        if (callException.errorCode == 20104) {
            // Register the push token again on error 20104
            app.registerPushToken()
        }

        currentCall?.call = null
        currentCall?.invite = null
        currentCall = null


    }

    override fun onConnected(call: Call) {
        app.logEvent("twilio_connected", null)

        Log.d("TwilioPhone", "Twilio Call Connected ${call.from}")
        if (currentCall?.call == call) {
            currentCall?.let {
                listener?.onCallConnected(it)
            }

        }
    }

    /**
     * A reconnect attempt reaches the listener as onCallReconnectFailure with the exception.
     * onReconnected later reports connected again, and CallManager skips setup because started is
     * already set.
     */
    override fun onReconnecting(call: Call, callException: CallException) {
        Log.e("TwilioPhone", "Twilio Call Reconnecting ${call.from}", callException)
        if (currentCall?.call == call) {
            currentCall?.let {
                listener?.onCallReconnectFailure(it, callException)
            }

        }
    }

    override fun onReconnected(call: Call) {
        Log.d("TwilioPhone", "Twilio Call Reconnected ${call.from}")
        if (currentCall?.call == call) {
            currentCall?.let {
                listener?.onCallConnected(it)
            }
        }
    }

    override fun onDisconnected(call: Call, callException: CallException?) {
        Log.e("TwilioPhone", "Twilio Call Disconnected ${call.from}", callException)
        // Disconnects of any other Call are only logged and leave currentCall alone.
        if (currentCall?.call == call) {
            currentCall?.let {
                listener?.onCallDisconnected(it)
            }

            currentCall?.call = null
            currentCall?.invite = null
            currentCall = null
        }

    }

    override fun onCallCancelled() {
        // From here on, TwilioCallListener events received by this manager are passed to listener
        // unchanged.
        listener?.onCallCancelled()
    }

    override fun onCallDisconnected(call: TwilioCall) {
        listener?.onCallDisconnected(call)
    }

    override fun onCallReconnectFailure(call: TwilioCall, exception: Throwable?) {
        listener?.onCallReconnectFailure(call, exception)
    }

    override fun onCallFailure(call: TwilioCall, exception: Throwable?) {
        listener?.onCallFailure(call, exception)
    }

    override fun onCallConnectFailure(call: TwilioCall, exception: Throwable?) {
        listener?.onCallConnectFailure(call, exception)
    }


}
