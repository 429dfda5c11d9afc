/*
 * Wraps a nullable list of VoypCall objects for kotlinx.serialization.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypCallsRequest(
    val calls: List<VoypCall>?
)
