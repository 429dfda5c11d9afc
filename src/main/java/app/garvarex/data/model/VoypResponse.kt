/*
 * Carries an optional error; a missing JSON field decodes to null.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypResponse(
    val error: String? = null
)
