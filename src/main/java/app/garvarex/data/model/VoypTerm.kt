/*
 * Serializable term whose count defaults to 1 and weight to 0 when omitted.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypTerm(
    val text: String,
    val count: Int = 1,
    val weight: Float = 0f,
)
