/*
 * Callback that sets up a call through CallManager, with its behaviour picked by kind. Kind 0
 * stores the received text as the system prompt and accepts the Twilio call with value. Kind 1
 * takes a new ActiveCall, makes call the current incoming call, opens CallActivity and starts
 * transcription of the renderer audio when auto reply or full transcription is on. Any other kind
 * shows the call's greeting on screen once audio bytes arrive, with value as the message id.
 */
package app.garvarex.client

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.garvarex.VoypApplication
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.getStringPref
import app.garvarex.util.isTranscriptionAll
import app.garvarex.speech.SpeechStreamManager
import app.garvarex.speech.SpeechToText
import app.garvarex.util.setBooleanPref

class CallSetupLambda(
    private val manager: CallManager,
    private val call: ActiveCall,
    private val value: String,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(argument: Any?) {
        when (kind) {
            0 -> {
                manager.systemPrompt = argument as String?
                manager.acceptTwilioCall(call, value)
            }

            1 -> {
                val newCall = argument as ActiveCall?
                manager.currentCall = call
                newCall?.language = value
                val app: VoypApplication = manager.app
                var greeting: String? = null
                newCall?.voice = app.getStringPref("voice", null)
                manager.currentCall?.incoming = true
                val currentCall = manager.currentCall
                if (currentCall != null) {
                    greeting = currentCall.greeting
                }
                // auto_reply is stored as true only when the current call has a non-blank
                // greeting. A null current call, a null greeting or a greeting such as " " stores
                // false.
                app.setBooleanPref("auto_reply", !greeting.isNullOrBlank())
                call.mute(manager.isAutoReplyEnabled())
                val callNumber = call.number ?: ""
                val intent = Intent(app, CallActivity::class.java)
                intent.putExtra("number", callNumber)
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                app.startActivity(intent)
                if (manager.isAutoReplyEnabled() || app.isTranscriptionAll()) {
                    val previousSession: SpeechToText? = manager.micTranscriber
                    // A transcriber left from an earlier session is stopped before a new one
                    // replaces it in micTranscriber.
                    if (previousSession != null) {
                        (previousSession as SpeechStreamManager).stopRecognition()
                    }
                    val twilio = manager.twilioManager
                    // The recognizer is sized to the channel count and sample rate of the Twilio
                    // audio device's renderer format.
                    val transcriber = SpeechStreamManager(
                        app,
                        twilio.audioDevice.rendererFormat.channelCount,
                        twilio.audioDevice.rendererFormat.sampleRate
                    )
                    manager.micTranscriber = transcriber
                    val language = app.getStringPref("language", "en-US")!!
                    // A stored value such as en_US becomes en-US before recognition. Results go to
                    // TranscriptionLambda kind 0, which forwards non-blank text to
                    // handleTranscription.
                    transcriber.startRecognition(language.replace('_', '-'), TranscriptionLambda(manager, 0))
                }
                (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(0)
            }

            else -> {
                val audio = argument as ByteArray?
                if (audio != null) {
                    val greeting = call.greeting
                    manager.showMessageOnScreen(greeting ?: "", value, true)
                }
            }
        }
    }
}
