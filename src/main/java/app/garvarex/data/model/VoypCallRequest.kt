/*
 * Wraps one nullable VoypCall so kotlinx.serialization can encode or decode it.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypCallRequest(
    val call: VoypCall?
)
