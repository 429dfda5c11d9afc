/*
 * Completion callback with two uses, chosen by constructor. The CallManager constructor (kind 0)
 * finishes starting an outgoing call: it shows any error as a toast, preloads TTS voices, resets
 * the conversation, stores auto_reply from the greeting, makes the result the current call, opens
 * CallActivity and may start transcription. The HomeFragment constructor (kind 1) receives a
 * loaded call list and, while the fragment is added, hands it with both dates and the error to
 * BranchingLambda.
 */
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
     * In kind 1, subject is the fragment, and extra and extraDate hold the two dates in the order
     * they are passed to BranchingLambda.
     */
    constructor(fragment: HomeFragment, date: Date, date1: Date) : this(1, fragment, date, date1)

    /**
     * The manager constructor gives kind 0. Subject holds the call's language, extra holds
     * callNumber and extraDate holds the manager.
     */
    constructor(manager: CallManager, language: String, callNumber: String) : this(0, language, callNumber, manager)

    override fun invoke(result: Any?, e: Throwable?) {
        when (kind) {
            0 -> {
                val newCall = result as ActiveCall?
                val manager = extraDate as CallManager
                // An error does not end the branch. The steps below still run, and the call may be
                // null.
                if (e != null) {
                    manager.app.logError(e)
                    Log.e("VoypPhone", "Error starting call", e)
                    val context: Context = manager.app
                    Toast.makeText(context, context.getString(R.string.error_dispatch) + " - " + e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
                val language = subject as String
                // The voices of the call's language are loaded ahead, only for a non-blank language.
                if (!language.isBlank()) {
                    manager.app.ttsVoiceManager.loadVoicesForLanguage(language, PresetLambda.IGNORE_LIST_SECOND)
                }
                // conversationMessages is emptied before the new call becomes current, so messages
                // from a previous call are not carried into this one.
                manager.conversationMessages.clear()
                val greeting = manager.greetingText
                val autoReply = !greeting.isNullOrBlank()
                val app: VoypApplication = manager.app
                app.setBooleanPref("auto_reply", autoReply)
                // The mute state is read from isAutoReplyEnabled() after auto_reply has been
                // stored just above.
                newCall?.mute(manager.isAutoReplyEnabled())
                manager.currentCall = newCall
                // The call screen receives callNumber in E.164 form.
                val formattedNumber = app.formatE164(extra as String)
                val intent = Intent(app, CallActivity::class.java)
                intent.putExtra("number", formattedNumber)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                app.startActivity(intent)
                if (manager.isAutoReplyEnabled() || app.isTranscriptionAll()) {
                    val twilio = manager.twilioManager
                    val channelCount = twilio.audioDevice.rendererFormat.channelCount
                    val sampleRate = twilio.audioDevice.rendererFormat.sampleRate
                    val transcriber = SpeechStreamManager(app, channelCount, sampleRate)
                    manager.micTranscriber = transcriber
                    val recognitionLanguage = app.getStringPref("language", "en-US")!!
                    // Results go to TranscriptionLambda kind 1. Like kind 0, it records the id and
                    // forwards non-blank text to handleTranscription.
                    transcriber.startRecognition(recognitionLanguage.replace('_', '-'), TranscriptionLambda(manager, 1))
                }
            }

            else -> {
                val list = result as List<*>?
                Log.w("HomeFragment", "calls " + (subject as HomeFragment).calls, e)
                val date = extra as Date
                val date1 = extraDate as Date
                val fragment = subject as HomeFragment
                // The list may be null and e non-null. Both reach BranchingLambda unchanged, so it
                // decides how a failed load is shown.
                fragment.runIfAdded { BranchingLambda(6, date, e, fragment, list, date1)(it) }
            }
        }
    }
}
