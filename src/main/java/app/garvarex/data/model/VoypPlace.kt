/*
 * Holds one place record decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package app.garvarex.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys absent from the JSON decode as null instead of failing.
 */
@Serializable
data class VoypPlace(
    @SerialName("voyp_number")
    val voypNumber: String? = null,
    @SerialName("place_id")
    val placeId: String? = null,
    @SerialName("business_status")
    val businessStatus: String? = null,
    val name: String? = null,
    @SerialName("formatted_address")
    val formattedAddress: String? = null,
    val number: String? = null,
    val types: List<String>? = null,
    val rating: String? = null,
)
