package app.claude

import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import o.HistoryEntry

internal class SystemMessageFilter : Function1<HistoryEntry, Boolean> {
    override fun invoke(m: HistoryEntry): Boolean{
        // Shared by removeAll; entries whose message is not an LlmMessage fail the cast.
        return (m.message as LlmMessage).type== LlmMessageType.SYSTEM
    }
    companion object {
        val SYSTEM_FILTER = SystemMessageFilter()
    }
}
