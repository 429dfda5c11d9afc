/*
 * Holds one call record whose id, duration, number, uid and time are required, while the other
 * fields default to null.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

/**
 * Also implements java.io.Serializable, so instances can go through Java serialization.
 */
@Serializable
data class VoypCall(
    val callSid: String,
    val duration: Int,
    val number: String,
    val uid: String,
    val time: String,
    val messages: List<VoypCallMessage>? = null,
    val context: String? = null,
    val summary: String? = null,
    val language: String? = null,
    val from: String? = null,
    val direction: String? = null,
) : java.io.Serializable
