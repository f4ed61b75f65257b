/*
 * Converts MIoTSetPropertyParam to and from a four-element structure in which did, siid and piid
 * are required and value is an optional, nullable JsonElement. Writing is delegated to the model's
 * write$Self$app_release between beginStructure and endStructure. Reading loops on
 * decodeElementIndex until -1, stores each element in a local, and sets bits 1, 2, 4 and 8 for
 * did, siid, piid and value. This loop does not itself reject a missing required element; it only
 * records which ones arrived and hands that mask, with the values, to the model constructor.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSetPropertyParam
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonElement

@OptIn(InternalSerializationApi::class)
object MIoTSetPropertyParamSerializer : GeneratedSerializer<MIoTSetPropertyParam> {
    /**
     * Only value is marked optional here; the false flag on the first three elements is what tells
     * the format they are expected.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSetPropertyParam", this, 4).apply {
        addElement("did", false)
        addElement("siid", false)
        addElement("piid", false)
        addElement("value", true)
    }

    override fun serialize(encoder: Encoder, value: MIoTSetPropertyParam) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        MIoTSetPropertyParam.`write$Self$app_release`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): MIoTSetPropertyParam {
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit mask of the elements that were present in the input
        var seenMask = 0
        // Absent elements leave these placeholders in place: null for did and value, 0 for siid
        // and piid, each with its mask bit unset.
        var did: String? = null
        var siid = 0
        var piid = 0
        var value: JsonElement? = null
        var done = false
        while (!done) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> done = true
                0 -> {
                    // The index passed to each decode call must equal the descriptor index it was
                    // read for.
                    did = compositeDecoder.decodeStringElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
                1 -> {
                    siid = compositeDecoder.decodeIntElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                2 -> {
                    piid = compositeDecoder.decodeIntElement(descriptor, 2)
                    seenMask = seenMask or 4
                }
                3 -> {
                    // Only this element is decoded as nullable, so an explicit JSON null is
                    // accepted for value; for example, did, siid and piid alone give mask 7, and
                    // adding value gives 15.
                    value = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, JsonElement.serializer(), value)
                    seenMask = seenMask or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        return MIoTSetPropertyParam(seenMask, did, siid, piid, value, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Positions follow the descriptor order, and only the last entry is wrapped as nullable,
        // matching how value is decoded.
        return arrayOf(String.serializer(), Int.serializer(), Int.serializer(), JsonElement.serializer().nullable)
    }
}
