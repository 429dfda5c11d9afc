package o3

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer

/**
 * Wraps the call p1.loadProperty(p2) as a two-argument function value.
 */
object LoadPropertyReference : Function2<MemberDeserializer, ProtoBuf.Property, Any?> {
    override fun invoke(p1: MemberDeserializer, p2: ProtoBuf.Property): Any? = p1.loadProperty(p2, false)
}
