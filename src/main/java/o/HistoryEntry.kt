package o

import app.garvarex.data2.LlmMessage

/**
 * One history item. A streamed reply keeps its id while its text grows.
 */
data class HistoryEntry(val id: String, var message: LlmMessage)
