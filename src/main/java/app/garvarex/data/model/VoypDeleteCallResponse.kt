/*
 * Decodes a call-deletion reply whose deleted field is an integer; it becomes 0 when absent, and
 * error becomes null.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypDeleteCallResponse(
    val deleted: Int? = 0,
    val error: String? = null,
)
