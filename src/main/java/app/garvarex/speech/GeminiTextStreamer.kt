/*
 * Speaks a complete Gemini reply or function call through the owner's listener, one character per
 * onSpeechChunk call. A CancelHandler shares a BooleanRef with the loops here; once that flag is
 * set, the remaining characters are dropped. Hang-up speaks its message, closes the reply and ends
 * the call. A copilot request that carries a question returns early. Otherwise the text is spoken
 * and onFinalResult closes the reply.
 */
package app.garvarex.speech

import android.util.Log
import app.garvarex.data.model.FunctionCallRequest
import app.claude.CancelHandler
import kotlin.jvm.internal.Ref
import a.ConversationTools

class GeminiTextStreamer(private val request: FunctionCallRequest?, private val owner: GeminiConversation, private val text: String?) {
    private fun runInner() {
        val cancelled = Ref.BooleanRef()
        val canceller = CancelHandler(cancelled, 2)
        if (this.request != null) {
            Log.i("GeminiConversation",
                    "gemini function called: " + request.name + ", parameters " + request.parameters)
            if (request.name == ConversationTools.hangupFunctionCall().name) {
                val message = request.parameters?.get("message")
                if (message != null) {
                    for (ch in message.toCharArray()) {
                        owner.listener?.onSpeechChunk(ch.toString(), canceller)
                        // The flag is checked after each chunk, so the chunk during which
                        // cancellation happened has already been passed to the listener.
                        if (cancelled.element) {
                            break
                        }
                    }
                }
                // The farewell is closed as a reply, so it is said before the hang-up.
                owner.listener?.onFinalResult()
                owner.app.callManager.hangUp()
                return
            }
            if (request.name == ConversationTools.pressKeyFunctionCall().name) owner.pressKey(request)
            if (request.name == ConversationTools.copilotFunctionCall(owner).name) {
                val question = request.parameters?.get("question")
                if (question != null) {
                    owner.pendingCallId = question
                    owner.pendingFunctionCall = request
                    owner.listener?.startCopilot(question, null)
                    // Unlike in GeminiResponseHandler, this path returns, so no text is spoken and
                    // onFinalResult is not sent from here.
                    return
                }
            }
        }
        if (text != null) {
            for (ch in text.toCharArray()) {
                owner.listener?.onSpeechChunk(ch.toString(), canceller)
                if (cancelled.element) {
                    break
                }
            }
        }
        owner.listener?.onFinalResult()
    }

    public fun run() {
        return this.runInner()
    }
}
