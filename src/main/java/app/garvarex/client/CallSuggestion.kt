/*
 * One call suggestion, encoded by CallSuggestionSerializer; only text may be null.
 */
package app.garvarex.client

import kotlinx.serialization.Serializable

@Serializable(CallSuggestionSerializer::class)
data class CallSuggestion(
    val id: String,
    val title: String,
    val description: String,
    val text: String?
)
