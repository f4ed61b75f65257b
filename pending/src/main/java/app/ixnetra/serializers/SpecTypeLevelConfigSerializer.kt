/*
 * Converts SpecTypeLevelConfig, made of four Int levels and one Boolean flag, to and from a
 * structure. serialize delegates to `write$Self` between beginStructure and endStructure.
 * deserialize reads whichever fields the decoder reports and records each one in seen before
 * calling the constructor. No serializers are read from the model; childSerializers lists the
 * built-in Int and Boolean ones in element order.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** SpecTypeLevelConfig 的序列化器 */
object SpecTypeLevelConfigSerializer : GeneratedSerializer<SpecTypeLevelConfig> {
    override fun serialize(encoder: Encoder, value: SpecTypeLevelConfig) {
        val composite = encoder.beginStructure(descriptor)
        SpecTypeLevelConfig.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SpecTypeLevelConfig {
        val composite = decoder.beginStructure(descriptor)
        var isDecoding = true
        // 已读取字段的位掩码，由生成的构造函数据此补默认值
        var seen = 0
        // Zero and false are placeholders that reach the constructor only when that field's bit is
        // clear.
        var serviceLevel: Int = 0
        var propertyLevel = 0
        var actionLevel = 0
        var eventLevel = 0
        var showProprietary = false
        while (isDecoding) {
            // Fields may arrive in any order, and an index above 4 throws UnknownFieldException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> isDecoding = false
                0 -> {
                    serviceLevel = composite.decodeIntElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    propertyLevel = composite.decodeIntElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    actionLevel = composite.decodeIntElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    eventLevel = composite.decodeIntElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    // showProprietary is the only Boolean, at index 4 with bit 0x10.
                    showProprietary = composite.decodeBooleanElement(descriptor, 4)
                    seen = seen or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Example: input with only serviceLevel and showProprietary gives seen = 1 or 0x10 = 0x11.
        return SpecTypeLevelConfig(seen, serviceLevel, propertyLevel, actionLevel, eventLevel, showProprietary, null)
    }

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig",
        this,
        5,
    ).apply {
        // All five elements are optional. A structure with any subset of keys, including none,
        // passes through this loop without a missing-field check.
        addElement("serviceLevel", true)
        addElement("propertyLevel", true)
        addElement("actionLevel", true)
        addElement("eventLevel", true)
        addElement("showProprietary", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val intSerializer = IntSerializer
        // Four Int entries come first, then the Boolean, matching indices 0 to 4.
        return arrayOf(intSerializer, intSerializer, intSerializer, intSerializer, BooleanSerializer)
    }
}
