/*
 * Converts SpecFilterRules, which holds four Set<String> fields, to and from a structure.
 * serialize delegates to `write$Self`. deserialize decodes each set that is present with the
 * matching slot of the model's `$childSerializers`, marks it in seen and passes everything to the
 * constructor. childSerializers returns slots 0 to 3 unchanged, so both directions use one set
 * format.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** SpecFilterRules 的序列化器 */
object SpecFilterRulesSerializer : GeneratedSerializer<SpecFilterRules> {
    override fun serialize(encoder: Encoder, value: SpecFilterRules) {
        val composite = encoder.beginStructure(descriptor)
        SpecFilterRules.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SpecFilterRules {
        val composite = decoder.beginStructure(descriptor)
        var isDecoding = true
        // All four element serializers come from this array, looked up by index in each branch.
        val serializers = SpecFilterRules.`$childSerializers`
        // 已读取字段的位掩码，由生成的构造函数据此补默认值
        var seen = 0
        var excludedServices: Set<String>? = null
        var excludedProperties: Set<String>? = null
        var excludedActions: Set<String>? = null
        var excludedEvents: Set<String>? = null
        while (isDecoding) {
            // DECODE_DONE ends the loop, and any index above 3 throws UnknownFieldException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> isDecoding = false
                0 -> {
                    // The existing local is passed as previousValue, and the result is cast
                    // unchecked to Set<String>?.
                    excludedServices = composite.decodeSerializableElement(descriptor, 0, serializers[0], excludedServices) as Set<String>?
                    seen = seen or 1
                }
                1 -> {
                    excludedProperties = composite.decodeSerializableElement(descriptor, 1, serializers[1], excludedProperties) as Set<String>?
                    seen = seen or 2
                }
                2 -> {
                    excludedActions = composite.decodeSerializableElement(descriptor, 2, serializers[2], excludedActions) as Set<String>?
                    seen = seen or 4
                }
                3 -> {
                    excludedEvents = composite.decodeSerializableElement(descriptor, 3, serializers[3], excludedEvents) as Set<String>?
                    seen = seen or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Example: input with only excludedActions yields seen = 4 and leaves the other three
        // locals null for the constructor.
        return SpecFilterRules(seen, excludedServices, excludedProperties, excludedActions, excludedEvents, null)
    }

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules",
        this,
        4,
    ).apply {
        // Every element is optional, so an empty object leaves seen at 0 and all four locals null.
        addElement("excludedServices", true)
        addElement("excludedProperties", true)
        addElement("excludedActions", true)
        addElement("excludedEvents", true)
    }

    /**
     * Index order here must match the addElement order above.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val list = SpecFilterRules.`$childSerializers`
        return arrayOf(list[0], list[1], list[2], list[3])
    }
}
