/*
 * Mutable record of optional title, message, language, voice and icon, serializable through both
 * kotlinx and java.io.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class IncomingCallMenuItem(var title:String?=null,var message:String?=null,var language:String?=null,var voice:String?=null,var icon:Int?=null) : java.io.Serializable
