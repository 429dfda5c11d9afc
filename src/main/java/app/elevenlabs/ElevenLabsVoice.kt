/*
 * Serializable models of a voices list response. The response holds voices, each voice holds its
 * verified languages, and a voice becomes a TtsVoice tagged with the provider string for one
 * chosen language.
 */
package app.elevenlabs

import app.garvarex.data2.TtsVoice
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One voice of the voices response. It is offered for the locales of its verified languages.
 */
@Serializable
@SerialName("app.garvarex.elevenlabs.ElevenLabsVoice")
data class ElevenLabsVoice(
    @SerialName("voice_id") val voiceId: String,
    val name: String,
    @SerialName("verified_languages") val verifiedLanguages: List<ElevenLabsVerifiedLanguage>? = null,
) {
    /**
     * Entries with a null locale are dropped and a missing list gives an empty one, so locales
     * en-US, null and de-DE give [en-US, de-DE].
     */
    val languages: List<String>
        get() = verifiedLanguages.orEmpty().mapNotNull { it.locale }

    fun toTtsVoice(language: String) = TtsVoice(voiceId, name, language, "elevenlabs")
}

@Serializable
@SerialName("app.garvarex.elevenlabs.ElevenLabsVerifiedLanguage")
data class ElevenLabsVerifiedLanguage(
    val language: String? = null,
    val locale: String? = null,
)

/**
 * A response without a voices key decodes to an empty list.
 */
@Serializable
@SerialName("app.garvarex.elevenlabs.ElevenLabsVoicesResponse")
data class ElevenLabsVoicesResponse(val voices: List<ElevenLabsVoice> = emptyList())
