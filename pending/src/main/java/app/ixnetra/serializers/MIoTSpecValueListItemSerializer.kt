/*
 * Converts MIoTSpecValueListItem, made of a name, a free-form JSON value and a description, to and
 * from serialized form. serialize wraps MIoTSpecValueListItem.write$Self in one structure.
 * deserialize reads the three elements in any order, records each in a bitmask, and constructs the
 * item from the mask and values. The value element is carried as a JsonElement, so it may take any
 * JSON shape.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueListItem
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer

object MIoTSpecValueListItemSerializer : GeneratedSerializer<MIoTSpecValueListItem> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueListItem", this, 3).also {
            // All three elements are required. Indices 0 to 2 give bits 0x1, 0x2 and 0x4.
            it.addElement("name", isOptional = false)
            it.addElement("value", isOptional = false)
            it.addElement("description", isOptional = false)
        }
    override fun serialize(encoder: Encoder, value: MIoTSpecValueListItem) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        MIoTSpecValueListItem.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): MIoTSpecValueListItem {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seenFields = 0
        var name: String? = null
        // Kept as a raw JsonElement, so a number, string, boolean, array or object all decode
        // without conversion.
        var value: JsonElement? = null
        var description: String? = null
        while (true) {
            when (val decodeElementIndex = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    name = input.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 0x1
                }
                1 -> {
                    // JsonElementSerializer works only with the Json format's decoder, so this
                    // element, and the item that holds it, cannot be read by other formats.
                    value = input.decodeSerializableElement(descriptor, 1, JsonElementSerializer, value)
                    seenFields = seenFields or 0x2
                }
                2 -> {
                    description = input.decodeStringElement(descriptor, 2)
                    seenFields = seenFields or 0x4
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        // Called after DECODE_DONE so the whole structure is consumed before construction.
        input.endStructure(descriptor)
        return MIoTSpecValueListItem(seenFields, name, value, description, null)
    }
    /**
     * Index 1 uses JsonElementSerializer, the same serializer deserialize uses for value.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        JsonElementSerializer,
        StringSerializer
    )
}
