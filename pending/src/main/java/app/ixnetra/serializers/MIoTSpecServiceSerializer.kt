/*
 * Converts MIoTSpecService to and from an eleven-field structure: four required header fields,
 * then optional descriptionTrans, three lists, an enum level and two flags. serialize delegates
 * field output to `write$Self`. deserialize loops over the indices the decoder reports, storing
 * each value in a local and a bit in seen, then builds the service through the model constructor.
 * The serializers at indices 5 to 8 come from the model's `$childSerializers`, and
 * childSerializers returns those same slots so the descriptor and decoding agree.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecService
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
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
import kotlinx.serialization.internal.StringSerializer

/** MIoTSpecService 的序列化器 */
object MIoTSpecServiceSerializer : GeneratedSerializer<MIoTSpecService> {
    override fun serialize(encoder: Encoder, value: MIoTSpecService) {
        val composite = encoder.beginStructure(descriptor)
        MIoTSpecService.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): MIoTSpecService {
        val composite = decoder.beginStructure(descriptor)
        var isDecoding = true
        // 已读取字段的位掩码，由生成的构造函数据此补默认值并校验必填字段
        var seen = 0
        // Starting values matter only for fields left unread. iid is 0 and both flags are false
        // until decoded.
        var iid: Int = 0
        var name: String? = null
        var type: String? = null
        var description: String? = null
        var descriptionTrans: String? = null
        var properties: List<String>? = null
        var actions: List<String>? = null
        var events: List<String>? = null
        var typeLevel: MIoTSpecTypeLevel? = null
        var proprietary = false
        var needFilter = false
        // Slots 5 to 8 provide the properties, actions, events and typeLevel serializers; slots 0
        // to 4, 9 and 10 are not read here.
        val serializers = MIoTSpecService.`$childSerializers`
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
                    // properties, actions and events each pass their current value as
                    // previousValue and are cast unchecked to List<String>?.
                    properties = composite.decodeSerializableElement(descriptor, 5, serializers[5], properties) as List<String>?
                    seen = seen or 0x20
                }
                6 -> {
                    actions = composite.decodeSerializableElement(descriptor, 6, serializers[6], actions) as List<String>?
                    seen = seen or 0x40
                }
                7 -> {
                    events = composite.decodeSerializableElement(descriptor, 7, serializers[7], events) as List<String>?
                    seen = seen or 0x80
                }
                8 -> {
                    // typeLevel is cast to MIoTSpecTypeLevel? and decoded with the non-nullable
                    // call.
                    typeLevel = composite.decodeSerializableElement(descriptor, 8, serializers[8], typeLevel) as MIoTSpecTypeLevel?
                    seen = seen or 0x100
                }
                9 -> {
                    // Indices 9 and 10 are the only Boolean fields.
                    proprietary = composite.decodeBooleanElement(descriptor, 9)
                    seen = seen or 0x200
                }
                10 -> {
                    needFilter = composite.decodeBooleanElement(descriptor, 10)
                    seen = seen or 0x400
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs once the loop sees DECODE_DONE, before the instance is constructed.
        composite.endStructure(descriptor)
        // Example: input with iid, name, type, description and needFilter gives seen = 0xF or
        // 0x400 = 0x40F.
        return MIoTSpecService(
            seen, iid, name, type, description, descriptionTrans, properties, actions,
            events, typeLevel, proprietary, needFilter, null,
        )
    }

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecService",
        this,
        11,
    ).apply {
        // Only the first four elements are required; indices 4 to 10 pass isOptional true.
        addElement("iid", false)
        addElement("name", false)
        addElement("type", false)
        addElement("description", false)
        addElement("descriptionTrans", true)
        addElement("properties", true)
        addElement("actions", true)
        addElement("events", true)
        addElement("typeLevel", true)
        addElement("proprietary", true)
        addElement("needFilter", true)
    }

    /**
     * Order follows element index: one Int, four Strings, slots 5 to 8 from the model, then two
     * Booleans.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val list = MIoTSpecService.`$childSerializers`
        return arrayOf(
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            list[5],
            list[6],
            list[7],
            list[8],
            BooleanSerializer,
            BooleanSerializer,
        )
    }
}
