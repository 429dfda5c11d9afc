package app.claude

import app.garvarex.conversation.ConversationResult
import kotlin.jvm.internal.Ref.BooleanRef

internal class CancelHandler (private val cancelled: BooleanRef) : ConversationResult {
    override fun cancel() {
        // Speech loops check this shared flag after every chunk.
        cancelled.element = true
    }
}
