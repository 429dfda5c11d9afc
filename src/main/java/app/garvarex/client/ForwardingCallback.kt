package app.garvarex.client

import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult

/**
 * Passes a result on to callback. kind 4 takes a smart reply result and passes the suggested
 * texts (an empty list unless the result succeeded); other kinds pass the value unchanged.
 */
class ForwardingCallback(
    private val callback: (Any?) -> Any?,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            4 -> {
                val result = value as SmartReplySuggestionResult
                val texts = if (result.status == SmartReplySuggestionResult.STATUS_SUCCESS) {
                    result.suggestions.map { it.text }
                } else emptyList()
                callback(texts)
            }
            else -> callback(value)
        }
    }
}
