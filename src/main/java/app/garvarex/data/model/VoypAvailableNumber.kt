/*
 * Immutable serializable record describing one available number, with every field optional and
 * defaulting to null.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypAvailableNumber(val sid:String?=null, val number:String?=null, val lata:String?=null, val locality:String?=null, val region:String?=null, val isoCountry:String?=null, val provider:String?=null)
