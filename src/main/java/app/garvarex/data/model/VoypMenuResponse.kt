/*
 * Serializable wrapper for a menu item list; the null default lets decoding succeed without it.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypMenuResponse(
    val menu: List<IncomingCallMenuItem>? = null
)
