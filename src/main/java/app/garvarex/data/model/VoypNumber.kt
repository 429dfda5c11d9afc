/*
 * Serializable number record with provider name and id; every field defaults to null.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypNumber(
    val number: String? = null,
    val provider: String? = null,
    val providerId: String? = null
)
