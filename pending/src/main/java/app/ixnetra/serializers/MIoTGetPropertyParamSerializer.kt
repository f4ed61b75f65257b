/*
 * Converts MIoTGetPropertyParam, a did string plus the integers siid and piid, to and from
 * kotlinx.serialization formats. serialize hands element writing to
 * MIoTGetPropertyParam.write$Self inside one structure. deserialize reads the three elements in
 * any order, marks each in a bitmask, and passes the mask and values to the constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTGetPropertyParam
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object MIoTGetPropertyParamSerializer : GeneratedSerializer<MIoTGetPropertyParam> {
    /**
     * All three elements are required. Indices 0, 1 and 2 map to bits 0x1, 0x2 and 0x4.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTGetPropertyParam", this, 3).also {
            it.addElement("did", isOptional = false)
            it.addElement("siid", isOptional = false)
            it.addElement("piid", isOptional = false)
        }
    override fun serialize(encoder: Encoder, value: MIoTGetPropertyParam) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        MIoTGetPropertyParam.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): MIoTGetPropertyParam {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seenFields = 0
        var did: String? = null
        // siid and piid start at 0 and did at null, and these are the values the constructor gets
        // for any element missing from the input.
        var siid: Int = 0
        var piid: Int = 0
        while (true) {
            // Any index besides DECODE_DONE and 0..2 raises UnknownFieldException. A repeated
            // index keeps its last value.
            when (val decodeElementIndex = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    did = input.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 0x1
                }
                1 -> {
                    siid = input.decodeIntElement(descriptor, 1)
                    seenFields = seenFields or 0x2
                }
                2 -> {
                    piid = input.decodeIntElement(descriptor, 2)
                    seenFields = seenFields or 0x4
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        input.endStructure(descriptor)
        // Example: input with only did and siid gives mask 0x1 or 0x2 = 0x3, with piid left at 0.
        return MIoTGetPropertyParam(seenFields, did, siid, piid, null)
    }
    /**
     * Element serializers in index order, matching the decode call used for each element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        IntSerializer,
        IntSerializer
    )
}
