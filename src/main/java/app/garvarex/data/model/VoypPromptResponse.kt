/*
 * Holds an optional prompt, serializable by both kotlinx.serialization and java.io.Serializable.
 */
package app.garvarex.data.model

import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class VoypPromptResponse(
    val prompt: String? = null
) : Serializable
