package o3

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer

/**
 * Wraps the call deserializer.loadProperty(proto) as a two-argument function value.
 */
object LoadPropertyReference : Function2<MemberDeserializer, ProtoBuf.Property, Any?> {
    override fun invoke(deserializer: MemberDeserializer, proto: ProtoBuf.Property): Any? = deserializer.loadProperty(proto, false)
}
