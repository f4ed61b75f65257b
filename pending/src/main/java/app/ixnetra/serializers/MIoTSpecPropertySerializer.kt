/*
 * Converts MIoTSpecProperty to and from a thirteen-field structure that mixes scalars, lists, a
 * nested value range and an enum level. serialize delegates to `write$Self`. deserialize reads
 * fields in decoder order into locals and a bit mask, then calls the model constructor once.
 * Indices 7 to 9 may hold explicit nulls and are decoded with nullable variants, which
 * childSerializers mirrors with .nullable wrappers. Whenever a field is added or moved, the
 * branch, the descriptor and the array must stay in step.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecProperty
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueRange
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/** MIoTSpecProperty 的序列化器 */
object MIoTSpecPropertySerializer : GeneratedSerializer<MIoTSpecProperty> {
    override fun serialize(encoder: Encoder, value: MIoTSpecProperty) {
        val composite = encoder.beginStructure(descriptor)
        MIoTSpecProperty.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): MIoTSpecProperty {
        val composite = decoder.beginStructure(descriptor)
        var isDecoding = true
        // 已读取字段的位掩码，由生成的构造函数据此补默认值并校验必填字段
        var seen = 0
        // iid and the two Booleans start at 0 and false. These values reach the constructor only
        // for fields whose bit stays clear.
        var iid: Int = 0
        var name: String? = null
        var type: String? = null
        var description: String? = null
        var descriptionTrans: String? = null
        var format: String? = null
        var access: List<String>? = null
        var unit: String? = null
        var valueRange: MIoTSpecValueRange? = null
        var valueList: List<String>? = null
        var typeLevel: MIoTSpecTypeLevel? = null
        var proprietary = false
        var needFilter = false
        // Slots 6, 9 and 10 of this array supply the access, valueList and typeLevel serializers.
        val serializers = MIoTSpecProperty.`$childSerializers`
        while (isDecoding) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> isDecoding = false
                0 -> {
                    iid = composite.decodeIntElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    name = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    type = composite.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    description = composite.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    descriptionTrans = composite.decodeStringElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    format = composite.decodeStringElement(descriptor, 5)
                    seen = seen or 0x20
                }
                6 -> {
                    // access uses the non-nullable decode call, while indices 7 to 9 use the
                    // nullable one.
                    access = composite.decodeSerializableElement(descriptor, 6, serializers[6], access) as List<String>?
                    seen = seen or 0x40
                }
                7 -> {
                    // unit, valueRange and valueList go through decodeNullableSerializableElement.
                    // An explicit null sets the local to null and still sets that field's bit.
                    unit = composite.decodeNullableSerializableElement(descriptor, 7, StringSerializer, unit)
                    seen = seen or 0x80
                }
                8 -> {
                    // valueRange is decoded with MIoTSpecValueRangeSerializer directly instead of
                    // an array slot.
                    valueRange = composite.decodeNullableSerializableElement(descriptor, 8, MIoTSpecValueRangeSerializer, valueRange)
                    seen = seen or 0x100
                }
                9 -> {
                    valueList = composite.decodeNullableSerializableElement(descriptor, 9, serializers[9], valueList) as List<String>?
                    seen = seen or 0x200
                }
                10 -> {
                    // typeLevel is optional but is read with the non-nullable call, unlike indices
                    // 7 to 9.
                    typeLevel = composite.decodeSerializableElement(descriptor, 10, serializers[10], typeLevel) as MIoTSpecTypeLevel?
                    seen = seen or 0x400
                }
                11 -> {
                    proprietary = composite.decodeBooleanElement(descriptor, 11)
                    seen = seen or 0x800
                }
                12 -> {
                    needFilter = composite.decodeBooleanElement(descriptor, 12)
                    seen = seen or 0x1000
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Example: input holding only iid, name, type, description, format and access gives seen =
        // 0x6F. Bits 0x10 and 0x80 through 0x1000 stay clear.
        return MIoTSpecProperty(
            seen, iid, name, type, description, descriptionTrans, format, access,
            unit, valueRange, valueList, typeLevel, proprietary, needFilter, null,
        )
    }

    /**
     * Passing this lets the descriptor obtain element descriptors from childSerializers, so those
     * entries must match the element order below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecProperty",
        this,
        13,
    ).apply {
        // The second argument is isOptional. iid, name, type, description, format and access are
        // required, while descriptionTrans and indices 7 to 12 may be absent.
        addElement("iid", false)
        addElement("name", false)
        addElement("type", false)
        addElement("description", false)
        addElement("descriptionTrans", true)
        addElement("format", false)
        addElement("access", false)
        addElement("unit", true)
        addElement("valueRange", true)
        addElement("valueList", true)
        addElement("typeLevel", true)
        addElement("proprietary", true)
        addElement("needFilter", true)
    }

    /**
     * The unchecked cast is needed to call .nullable on slot 9, whose element type is not known
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        val list = MIoTSpecProperty.`$childSerializers`
        return arrayOf(
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            list[6],
            StringSerializer.nullable,
            MIoTSpecValueRangeSerializer.nullable,
            (list[9] as KSerializer<Any>).nullable,
            list[10],
            BooleanSerializer,
            BooleanSerializer,
        )
    }
}
