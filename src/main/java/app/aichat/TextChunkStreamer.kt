/*
 * Replays finished text to the owner's listener one character per speech chunk, stopping early
 * once the shared done flag is set, then calls onFinalResult, also after an early stop.
 */
package app.aichat

import app.claude.CancelHandler
import kotlin.jvm.internal.Ref

class TextChunkStreamer (
    private val text: String,
    private val owner: OpenAiConversation
) {
    fun run() {
        val done = Ref.BooleanRef()
        val handler = CancelHandler(done, 1)
        val textChars = text.toCharArray()
        for (c in textChars) {
            owner.listener?.onSpeechChunk(
                c.toString(),
                handler
            )
            if (done.element) {
                break
            }
        }
        owner.listener?.onFinalResult()
    }
}
