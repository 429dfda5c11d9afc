/*
 * Carries one decoded place or an error text, each null when absent.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypPlaceResponse(
    val place: VoypPlace? = null,
    val error: String? = null,
)
