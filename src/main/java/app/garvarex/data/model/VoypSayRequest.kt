/*
 * Serializable request for speaking text; every field is required, since none has a default.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypSayRequest(
    val text: String,
    val language: String,
    val voice: String,
    val engine: String,
    val sampleRate: Int,
)
