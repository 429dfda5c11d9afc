/*
 * Holds one call message that can be serialized by both kotlinx.serialization and Java
 * serialization.
 */
package app.garvarex.data.model

import java.io.Serializable
import java.util.UUID
import kotlinx.serialization.Transient
import kotlinx.serialization.Serializable as KSerializable

/**
 * The alias avoids a name clash with java.io.Serializable, and a message created without an id
 * gets a random UUID.
 */
@KSerializable
data class VoypCallMessage(
    val time: Long,
    var text: String,
    val sent: Boolean,
    val id: String = UUID.randomUUID().toString(),
    // not serialized; decoded messages start out final
    @Transient
    var final: Boolean = true
): Serializable
