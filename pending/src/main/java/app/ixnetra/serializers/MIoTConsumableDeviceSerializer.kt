/*
 * Converts MIoTConsumableDevice to and from a six-field structure. Five scalar fields are read
 * directly. The details list at index 5 uses the serializer stored at slot 5 of the model's
 * `$childSerializers` array. serialize delegates to `write$Self`, and deserialize collects fields
 * into locals plus a bit mask and passes them to the model constructor. childSerializers reuses
 * the same slot 5 entry, so both directions agree on the list format.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTConsumableDevice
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

/** MIoTConsumableDevice 的序列化器 */
object MIoTConsumableDeviceSerializer : GeneratedSerializer<MIoTConsumableDevice> {
    override fun serialize(encoder: Encoder, value: MIoTConsumableDevice) {
        val composite = encoder.beginStructure(descriptor)
        MIoTConsumableDevice.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): MIoTConsumableDevice {
        val composite = decoder.beginStructure(descriptor)
        var isDecoding = true
        // 已读取字段的位掩码，由生成的构造函数据此校验必填字段
        var seen = 0
        var did: String? = null
        var name: String? = null
        var model: String? = null
        var isOnline = false
        var overallState: Int = 0
        var details: List<String>? = null
        // Fetched once before the loop so the details branch uses the serializer from slot 5.
        val serializers = MIoTConsumableDevice.`$childSerializers`
        while (isDecoding) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> isDecoding = false
                0 -> {
                    did = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    name = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    model = composite.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    // isOnline is the only Boolean field. Its false starting value is used only
                    // when bit 8 is clear.
                    isOnline = composite.decodeBooleanElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    overallState = composite.decodeIntElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    // The current details value is passed as previousValue. The cast to
                    // List<String>? is unchecked, which the annotation on deserialize suppresses.
                    details = composite.decodeSerializableElement(descriptor, 5, serializers[5], details) as List<String>?
                    seen = seen or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Example: input with did, name and details only yields seen = 1 or 2 or 0x20 = 0x23.
        return MIoTConsumableDevice(seen, did, name, model, isOnline, overallState, details, null)
    }

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTConsumableDevice",
        this,
        6,
    ).apply {
        // All six elements are non-optional and follow the same order as the when branches.
        addElement("did", false)
        addElement("name", false)
        addElement("model", false)
        addElement("isOnline", false)
        addElement("overallState", false)
        addElement("details", false)
    }

    /**
     * Slot 5 comes from the model's array rather than being built here, so the descriptor and the
     * decoder share one details serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer, StringSerializer, BooleanSerializer, IntSerializer,
        MIoTConsumableDevice.`$childSerializers`[5],
    )
}
