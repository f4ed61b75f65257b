/*
 * Converts MIoTSpecValueRange, three doubles named min, max and step, to and from
 * kotlinx.serialization formats. serialize writes through MIoTSpecValueRange.write$Self inside one
 * structure. deserialize reads the elements in any order, flags each in a bitmask, and passes the
 * mask and values to the constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueRange
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object MIoTSpecValueRangeSerializer : GeneratedSerializer<MIoTSpecValueRange> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueRange", this, 3).also {
            // All three elements are required. Indices 0 to 2 correspond to bits 0x1, 0x2 and 0x4.
            it.addElement("min", isOptional = false)
            it.addElement("max", isOptional = false)
            it.addElement("step", isOptional = false)
        }
    override fun serialize(encoder: Encoder, value: MIoTSpecValueRange) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        MIoTSpecValueRange.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): MIoTSpecValueRange {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seenFields = 0
        // Each local starts at 0.0, which is the value the constructor receives for any element
        // absent from the input.
        var min: Double = 0.0
        var max: Double = 0.0
        var step: Double = 0.0
        while (true) {
            // Values are taken as decoded. This loop does not check that min and max are in order,
            // nor the sign or size of step.
            when (val decodeElementIndex = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    min = input.decodeDoubleElement(descriptor, 0)
                    seenFields = seenFields or 0x1
                }
                1 -> {
                    max = input.decodeDoubleElement(descriptor, 1)
                    seenFields = seenFields or 0x2
                }
                2 -> {
                    step = input.decodeDoubleElement(descriptor, 2)
                    seenFields = seenFields or 0x4
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        input.endStructure(descriptor)
        // Example: input with min and max but no step yields mask 0x3, with step left at 0.0.
        return MIoTSpecValueRange(seenFields, min, max, step, null)
    }
    /**
     * One DoubleSerializer per element, matching the decodeDoubleElement calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        DoubleSerializer,
        DoubleSerializer,
        DoubleSerializer
    )
}
