package app.claude

import app.garvarex.conversation.HistoryEntry
import app.garvarex.data.LlmMessage
import app.garvarex.data.LlmMessageType

internal class SystemMessageFilter : Function1<HistoryEntry, Boolean> {
    override fun invoke(m: HistoryEntry): Boolean{
        // Shared by removeAll; entries whose message is not an LlmMessage fail the cast.
        return (m.message as LlmMessage).type== LlmMessageType.SYSTEM
    }
    companion object {
        val SYSTEM_FILTER = SystemMessageFilter()
    }
}
