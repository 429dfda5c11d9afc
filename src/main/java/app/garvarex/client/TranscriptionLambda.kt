/*
 * Receives speech recognition results and turns final sentences from the other side into replies.
 * Kinds 0 and 1 record the result id as lastCallId and pass non-blank text to handleTranscription
 * on MainScope; other kinds only show the text. handleTranscription forwards the text to the call
 * screen and may interrupt playback. For final text it adds the text to the LLM conversation,
 * waits, then sends at most one reply: a stored function result, a parked reply or an auto reply
 * through the audio pipe.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.setStringPref
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID

class TranscriptionLambda(
    private val manager: CallManager,
    private val kind: Int
) : (String, String, Boolean) -> Unit {
    override fun invoke(text: String, id: String, isFinal: Boolean) {
        when (kind) {
            0 -> {
                if (!text.isBlank()) {
                    // lastCallId is written before the coroutine starts, so a newer result can
                    // overwrite it during the wait in handleTranscription.
                    manager.lastCallId = id
                    MainScope().launch { handleTranscription(manager, text, id, isFinal) }
                }
            }

            1 -> {
                if (!text.isBlank()) {
                    manager.lastCallId = id
                    MainScope().launch { handleTranscription(manager, text, id, isFinal) }
                }
            }

            else -> {
                // Other kinds (the user's own microphone) only log and show the text as the user's.
                // lastCallId is not touched.
                Log.w(
                    "VoypPhone",
                    "Mic transcription $text, $id,$isFinal"
                )
                MainScope().launch { manager.showMessageOnScreen(text, id, isFinal) }
            }
        }
    }
}

suspend fun handleTranscription(manager: CallManager, text: String, id: String, isFinal: Boolean) {
    val screen = manager.callScreen
    if (screen != null) {
        (screen as CallActivity).sendMessageAsync(text, id, isFinal)
    }
    val pipe = manager.audioPipe
    val app: VoypApplication = manager.app
    // When the pipe is not connected, speech is playing and the other side talks past 20
    // characters, queued audio is dropped and playback silenced.
    if ((pipe == null || !pipe.isConnected()) && text.length > 20 && app.callManager.twilioManager.isPlaying()) {
        val callManager = app.callManager
        callManager.audioRequestQueue.clear()
        callManager.stopAudioTrack()
        callManager.twilioManager.audioDevice.setSilenced(true)
    }
    // otherSideTalking stays true while partial results arrive and turns false on a final one.
    manager.otherSideTalking = !isFinal
    if (!isFinal) {
        return
    }
    app.setStringPref("transcription", null)
    val conversation = manager.llmConversation
    if (conversation != null) {
        val type = LlmMessageType.USER
        conversation.addMessage(id, LlmMessage(text, type))
    }
    // The wait is final_delay from Remote Config with a floor of 200 ms. A value of 0 or 150 gives
    // 200, and 800 gives 800.
    val max = Math.max(200L, FirebaseRemoteConfig.getInstance().getLong("final_delay"))
    delay(max)
    val lastCallId = manager.lastCallId
    // If a newer result arrived during the wait, its id differs (id a, then b), and this older
    // call ends without replying. A null lastCallId does not stop the reply.
    if (lastCallId != null && lastCallId != id) {
        Log.w("VoypPhone", "Started talking again we'll wait...")
        return
    }
    // Replies run in priority order: a queued message first, then a parked reply, then
    // auto reply.
    val lastMessage = manager.lastMessage
    if (lastMessage != null) {
        val handler = manager.llmCallback
        // generation is set from the count of unsent messages before the stored function result is
        // passed back to the conversation.
        handler.generation = CallManager.countUnsentMessages(handler.manager)
        manager.llmConversation?.onFunctionResult(lastMessage)
        manager.lastMessage = null
        return
    }
    val parkedReply = manager.parkedReply
    if (parkedReply != null && !parkedReply.isBlank()) {
        val transfer = manager.parkedText
        if (transfer != null) {
            val parkedReplyId = manager.parkedReplyId
            app.callManager.speakText(
                transfer,
                parkedReplyId ?: UUID.randomUUID().toString(),
                PresetLambda.IGNORE_BYTES_FOURTH
            )
        }
        // All three parked fields are cleared even when parkedText was null, so a parked reply is
        // used at most once.
        manager.parkedReply = null
        manager.parkedReplyId = null
        manager.parkedText = null
        return
    }
    val greeting = manager.greetingText
    if (greeting != null && !greeting.isBlank() && app.callManager.isAutoReplyEnabled()) {
        val copilot = manager.llmConversation
        if (copilot != null && copilot.isCopilotEnabled()) {
            Log.w("VoypPhone", "Ignoring auto reply because the copilot is on")
            return
        }
        val currentPipe = manager.audioPipe
        // Auto reply is skipped while speech is playing without a connected pipe.
        if ((currentPipe == null || !currentPipe.isConnected()) && app.callManager.twilioManager.isPlaying()) {
            Log.w("VoypPhone", "Ignoring auto reply because the file is playing")
            return
        }
        manager.startAudioPipe()
    }
}
