/*
 * Serializes CallSuggestion as four elements, id, title, description and text, in that index
 * order. The descriptor, childSerializers, deserialize and serialize all address elements by
 * index, so they must keep the same order. Decoding loops over whatever indices the format reports
 * and records each one in a bit mask. The result is rejected unless all four were seen.
 */
package app.garvarex.client

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object CallSuggestionSerializer : GeneratedSerializer<CallSuggestion> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("app.garvarex.CallSuggestion") {
            element("id", String.serializer().descriptor, isOptional = false)
            element("title", String.serializer().descriptor, isOptional = false)
            element("description", String.serializer().descriptor, isOptional = false)
            // text accepts null but is not optional, so the key must still appear in the input
            // even when its value is null.
            element("text", String.serializer().nullable.descriptor, isOptional = false)
        }

    /**
     * CallSuggestion has no type parameters, so there are no type parameter serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(), String.serializer(), String.serializer(),
            String.serializer().nullable,
        )
    }

    override fun deserialize(decoder: Decoder): CallSuggestion {
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var text: String? = null
        // Bit i is set when element i is read; for example, reading only id and title gives
        // 0b0011, which fails the check below.
        var readElements = 0
        val dec = decoder.beginStructure(descriptor)
        loop@ while (true) {
            when (val i = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop

                0 -> {
                    id = dec.decodeStringElement(descriptor, i)
                    readElements = readElements or (1 shl i)
                }

                1 -> {
                    title = dec.decodeStringElement(descriptor, i)
                    readElements = readElements or (1 shl i)
                }

                2 -> {
                    description = dec.decodeStringElement(descriptor, i)
                    readElements = readElements or (1 shl i)
                }

                3 -> {
                    // A null value read here leaves text null but still sets bit 3, so the element
                    // counts as present.
                    text = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), text)
                    readElements = readElements or (1 shl i)
                }

                else -> throw SerializationException("An unknown field for index $i")
            }
        }
        // endStructure runs before the field check, so a missing field is reported only after the
        // whole object has been consumed.
        dec.endStructure(descriptor)
        // all four fields are required
        if (readElements.and(0b1111) != 0b1111) {
            // Both the seen mask and the expected mask are passed so the exception can name the
            // missing elements from the descriptor.
            throwMissingFieldException(readElements, 0b1111, descriptor)
        }
        // The !! casts cannot fail here: the mask check guarantees bits 0 to 2 were set, and those
        // elements were decoded as non-null strings.
        return CallSuggestion(id!!, title!!, description!!, text)
    }

    override fun serialize(encoder: Encoder, value: CallSuggestion) {
        val enc = encoder.beginStructure(descriptor)
        enc.encodeStringElement(descriptor, 0, value.id)
        enc.encodeStringElement(descriptor, 1, value.title)
        enc.encodeStringElement(descriptor, 2, value.description)
        // text is the only element written through the nullable path, the same path the decoder
        // uses to read it.
        enc.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.text)
        enc.endStructure(descriptor)
    }
}
