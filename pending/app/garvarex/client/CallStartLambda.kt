package app.garvarex.client

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.ui.call.CallActivity
import app.garvarex.ui.home.HomeFragment
import app.garvarex.util.formatE164
import app.garvarex.util.getStringPref
import app.garvarex.util.isTranscriptionAll
import app.garvarex.util.logError
import app.garvarex.util.runIfAdded
import app.garvarex.util.setBooleanPref
import app.garvarex.speech.SpeechStreamManager
import app.garvarex.async.BranchingLambda
import java.util.Date

class CallStartLambda private constructor(
    private val kind: Int,
    private val subject: Any?,
    private val extra: Any?,
    private val extraDate: Any?
) : (Any?, Throwable?) -> Unit {
    /**
     * The fragment constructor gives kind 1. Subject holds the fragment, and extra and extraDate
     * hold the two dates.
     */
    constructor(fragment: HomeFragment, date: Date, date1: Date) : this(1, fragment, date, date1)

    /**
     * The manager constructor gives kind 0. Subject holds number, extra holds callNumber and
     * extraDate holds the manager.
     */
    constructor(manager: CallManager, number: String, callNumber: String) : this(0, number, callNumber, manager)

    override fun invoke(o: Any?, e: Throwable?) {
        when (kind) {
            0 -> {
                val newCall = o as ActiveCall?
                val manager = extraDate as CallManager
                // An error shows a short toast, but setup goes on. A null call leaves currentCall
                // null and skips mute.
                if (e != null) {
                    logError(manager.app, e)
                    Log.e("VoypPhone", "Error starting call", e)
                    val context: Context = manager.app
                    Toast.makeText(context, context.getString(R.string.error_dispatch) + " - " + e.localizedMessage, 0).show()
                }
                val number = subject as String
                // The start event is logged only for a non-blank number.
                if (!number.isBlank()) {
                    manager.app.getRemoteSettings().logEvent(number, CallEvent.CALL_STARTED)
                }
                // Messages from the previous call are cleared before the new call is set up.
                manager.conversationMessages.clear()
                val greeting = manager.greetingText
                val autoReply = !greeting.isNullOrBlank()
                val app: VoypApplication = manager.app
                setBooleanPref(app, "auto_reply", autoReply)
                newCall?.mute(manager.isAutoReplyEnabled())
                manager.currentCall = newCall
                // The call screen receives callNumber in E.164 form, not the logged number.
                val formattedNumber = formatE164(app, extra as String)
                val intent = Intent(app, CallActivity::class.java)
                intent.putExtra("number", formattedNumber)
                intent.addFlags(268435456)
                app.startActivity(intent)
                if (manager.isAutoReplyEnabled() || isTranscriptionAll(app)) {
                    val twilio = manager.twilioManager
                    val channelCount = twilio.audioDevice.rendererFormat.channelCount
                    val sampleRate = twilio.audioDevice.rendererFormat.sampleRate
                    val transcriber = SpeechStreamManager(app, channelCount, sampleRate)
                    manager.micTranscriber = transcriber
                    val language = getStringPref(app, "language", "en-US")!!
                    // Kind 1 here, where call setup passes kind 0. Both kinds reach
                    // handleTranscription the same way.
                    transcriber.startRecognition(language.replace('_', '-'), TranscriptionLambda(manager, 1))
                }
            }

            else -> {
                // The list may be null. It goes to runIfAdded with the error and both dates.
                val list = o as List<*>?
                Log.w("HomeFragment", "calls " + (subject as HomeFragment).calls, e)
                val date = extra as Date
                val date1 = extraDate as Date
                val fragment = subject as HomeFragment
                runIfAdded(fragment, BranchingLambda(6, date, e, fragment, list, date1))
            }
        }
    }
}
