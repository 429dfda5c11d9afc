/*
 * Serializable verification result holding optional code and error strings, both defaulting to
 * null.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypNumberVerificationResponse(
    val code: String? = null,
    val error: String? = null
)
