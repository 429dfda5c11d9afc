/*
 * Holds a deserialized voice list and language list; either stays null when absent.
 */
package app.garvarex.data.model

import app.garvarex.data2.TtsVoice
import kotlinx.serialization.Serializable

@Serializable
data class VoypVoicesResponse(
    val voices: List<TtsVoice>? = null,
    val languages: List<String>? = null
)
