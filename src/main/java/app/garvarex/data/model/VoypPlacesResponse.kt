/*
 * Carries a list of decoded places or an error text, each null when absent.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypPlacesResponse(
    val places: List<VoypPlace>? = null,
    val error: String? = null,
)
