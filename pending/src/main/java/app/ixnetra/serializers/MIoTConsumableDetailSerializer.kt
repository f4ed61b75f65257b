/*
 * Converts MIoTConsumableDetail to and from a ten-field structure. serialize hands field writing
 * to the model's `write$Self` inside one beginStructure/endStructure pair. deserialize reads
 * fields in whatever order the decoder reports them and records each one in a bit mask. The when
 * branches, the addElement calls and the childSerializers array all rely on the same element
 * order, so indices 0 to 9 must line up across all three.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTConsumableDetail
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

/** MIoTConsumableDetail 的序列化器 */
object MIoTConsumableDetailSerializer : GeneratedSerializer<MIoTConsumableDetail> {
    /**
     * `write$Self` receives the composite encoder that is already open, so endStructure must
     * follow it for the format to close the object.
     */
    override fun serialize(encoder: Encoder, value: MIoTConsumableDetail) {
        val composite = encoder.beginStructure(descriptor)
        MIoTConsumableDetail.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): MIoTConsumableDetail {
        val composite = decoder.beginStructure(descriptor)
        var isDecoding = true
        // 已读取字段的位掩码，由生成的构造函数据此校验必填字段
        var seen = 0
        // Each local holds one field until the loop ends. The null and zero starting values are
        // what reach the constructor for any field whose bit stays clear.
        var typeName: String? = null
        var description: String? = null
        var consumableValue: String? = null
        var leftTime: String? = null
        var state = 0
        var resetState = 0
        var totalLife: String? = null
        var consumableType: String? = null
        var exhaust: String? = null
        var inadeq: String? = null
        while (isDecoding) {
            // Fields arrive in decoder order, not index order, so the loop runs until DECODE_DONE.
            // An index outside 0 to 9 throws UnknownFieldException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> isDecoding = false
                0 -> {
                    typeName = composite.decodeStringElement(descriptor, 0)
                    // Bit n marks index n. For example, reading only typeName and state gives seen
                    // = 1 or 0x10 = 0x11.
                    seen = seen or 1
                }
                1 -> {
                    description = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    // The serial name of index 2 is value, not consumableValue, so the input key
                    // is value.
                    consumableValue = composite.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    leftTime = composite.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    // Indices 4 and 5 are the only Int fields; all the others are read as strings.
                    state = composite.decodeIntElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    resetState = composite.decodeIntElement(descriptor, 5)
                    seen = seen or 0x20
                }
                6 -> {
                    totalLife = composite.decodeStringElement(descriptor, 6)
                    seen = seen or 0x40
                }
                7 -> {
                    consumableType = composite.decodeStringElement(descriptor, 7)
                    seen = seen or 0x80
                }
                8 -> {
                    exhaust = composite.decodeStringElement(descriptor, 8)
                    seen = seen or 0x100
                }
                9 -> {
                    inadeq = composite.decodeStringElement(descriptor, 9)
                    seen = seen or 0x200
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs after DECODE_DONE so the decoder finishes the object before the
        // instance is built.
        composite.endStructure(descriptor)
        return MIoTConsumableDetail(
            seen, typeName, description, consumableValue, leftTime, state, resetState,
            totalLife, consumableType, exhaust, inadeq, null,
        )
    }

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTConsumableDetail",
        this,
        10,
    ).apply {
        // Every element is added with isOptional false, so no key here is marked as having a
        // default.
        addElement("typeName", false)
        addElement("description", false)
        addElement("value", false)
        addElement("leftTime", false)
        addElement("state", false)
        addElement("resetState", false)
        addElement("totalLife", false)
        addElement("consumableType", false)
        addElement("exhaust", false)
        addElement("inadeq", false)
    }

    /**
     * Entry order matches element indices: Int at 4 and 5, String everywhere else.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = StringSerializer
        val intSerializer = IntSerializer
        return arrayOf(
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, intSerializer,
            intSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
        )
    }
}
