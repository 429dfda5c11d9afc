/*
 * Holds an optional list of available numbers and an optional error, each null when omitted.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypAvailableNumbersResponse(
    val numbers: List<VoypAvailableNumber>? = null,
    val error: String? = null
)
