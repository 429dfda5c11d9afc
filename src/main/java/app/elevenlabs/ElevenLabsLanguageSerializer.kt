/*
 * Serializable language entry of a model, read by ModelLanguagesCollector through languageId.
 */
package app.elevenlabs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.garvarex.elevenlabs.ElevenLabsLanguage")
data class ElevenLabsLanguage(
    @SerialName("language_id") val languageId: String, @SerialName("name") val name: String
)
