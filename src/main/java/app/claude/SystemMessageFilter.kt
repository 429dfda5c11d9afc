package app.claude

import app.garvarex.data2.LlmMessageType
import o.HistoryEntry

internal class SystemMessageFilter : Function1<HistoryEntry, Boolean> {
    override fun invoke(entry: HistoryEntry): Boolean{
        // Shared by removeAll: true for the system prompt's entry.
        return entry.message.type== LlmMessageType.SYSTEM
    }
    companion object {
        val SYSTEM_FILTER = SystemMessageFilter()
    }
}
