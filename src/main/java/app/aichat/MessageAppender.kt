/*
 * Updates one history entry: when its id matches, the new message text is joined to the stored
 * text with a space, the joined text is put in the shared ref, and the entry's message is
 * replaced, keeping its type.
 */
package app.aichat

import app.garvarex.data2.LlmMessage
import o.HistoryEntry
import java.util.function.UnaryOperator
import kotlin.jvm.internal.Ref

class MessageAppender(
    private val id: String, private val finalMessage: Ref.ObjectRef<String?>,
    private val message: LlmMessage
) : UnaryOperator<HistoryEntry> {
    override fun apply(entry: HistoryEntry): HistoryEntry {
        if (entry.id == id) {
            val historyText = entry.message.text
            val newText = message.text
            // For example, "Hello" and "world" give "Hello world".
            val newFinalText = historyText + " " + newText
            finalMessage.element = newFinalText
            entry.message =
                LlmMessage(
                    text = newFinalText,
                    type = entry.message.type
                )
        }
        return entry
    }
}
