/*
 * Serializable entry of the models listing; a null languages list leaves ModelLanguagesCollector
 * with only its en-US fallback.
 */
package app.elevenlabs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.garvarex.elevenlabs.ElevenLabsModel")
public data class ElevenLabsModel(
    @SerialName("model_id") val modelId: String,
    @SerialName("name") val name: String,
    @SerialName("languages") val languages: List<ElevenLabsLanguage>?
)
