/*
 * One JSON reply from the speech socket; every field is optional and the client reads only audio,
 * a Base64 string of PCM bytes.
 */
package app.elevenlabs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.garvarex.elevenlabs.ServerResponse")
data class ServerResponse(
    val audio: String? = null,
    val message: String? = null,
    val error: String? = null,
    val code: Int? = null,
    val isFinal: Boolean? = null,
    val normalizedAlignment: Alignment? = null,
    val alignment: Alignment? = null,
)
