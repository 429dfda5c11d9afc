/*
 * Holds a number with its context text, language, time zone and on/off flags, and can be encoded
 * both as JSON and as a Java Serializable object.
 */
package app.garvarex.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys match the property names, except time_zone and contact_details.
 */
@Serializable
data class VoypContext(
    val number: String,
    val context: String,
    val language: String,
    @SerialName("time_zone") val timeZone: String,
    @SerialName("contact_details") val contactDetails: Boolean,
    val engine: String,
    val incoming: Boolean,
    val copilot: Boolean,
    val calendar: Boolean,
) : java.io.Serializable
