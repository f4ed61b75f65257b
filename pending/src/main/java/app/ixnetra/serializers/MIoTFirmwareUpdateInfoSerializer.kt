/*
 * Converts MIoTFirmwareUpdateInfo to and from kotlinx.serialization formats using an 11-element
 * descriptor. serialize wraps MIoTFirmwareUpdateInfo.write$Self between beginStructure and
 * endStructure. deserialize reads elements in input order into typed locals, marks each in a
 * bitmask, and builds the model from the mask and the locals. Descriptor order, the when cases,
 * the bits and childSerializers share one index numbering and must change together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTFirmwareUpdateInfo
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Stateless: the descriptor is its only field and is shared by all calls.
 */
object MIoTFirmwareUpdateInfoSerializer : GeneratedSerializer<MIoTFirmwareUpdateInfo> {
    /**
     * Eleven elements: indices 0 to 8 are required, while 9 and 10, uploadTime and otaType, are
     * optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTFirmwareUpdateInfo", this, 11).also {
            it.addElement("did", isOptional = false)
            it.addElement("isLatest", isOptional = false)
            it.addElement("updating", isOptional = false)
            it.addElement("currentVersion", isOptional = false)
            it.addElement("latestVersion", isOptional = false)
            it.addElement("description", isOptional = false)
            it.addElement("otaProgress", isOptional = false)
            it.addElement("otaStatus", isOptional = false)
            it.addElement("timeout", isOptional = false)
            it.addElement("uploadTime", isOptional = true)
            it.addElement("otaType", isOptional = true)
        }
    override fun serialize(encoder: Encoder, value: MIoTFirmwareUpdateInfo) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        MIoTFirmwareUpdateInfo.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
    /**
     * Loops over decoder-reported indices until DECODE_DONE, so elements may arrive in any order.
     * A repeated element overwrites its local, and an index outside 0..10 ends decoding with
     * UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): MIoTFirmwareUpdateInfo {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seenFields = 0
        var did: String? = null
        var isLatest: Boolean = false
        var updating: Boolean = false
        var currentVersion: String? = null
        var latestVersion: String? = null
        var description: String? = null
        var otaProgress: Int = 0
        // otaStatus is text, decoded with decodeStringElement at index 7, unlike the numeric
        // otaProgress at index 6.
        var otaStatus: String? = null
        var timeout: Int = 0
        // uploadTime is the only Long element. If the input omits it, 0L goes to the constructor.
        var uploadTime: Long = 0L
        var otaType: Int = 0
        while (true) {
            when (val decodeElementIndex = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    did = input.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 0x1
                }
                1 -> {
                    isLatest = input.decodeBooleanElement(descriptor, 1)
                    seenFields = seenFields or 0x2
                }
                2 -> {
                    updating = input.decodeBooleanElement(descriptor, 2)
                    seenFields = seenFields or 0x4
                }
                3 -> {
                    currentVersion = input.decodeStringElement(descriptor, 3)
                    seenFields = seenFields or 0x8
                }
                4 -> {
                    latestVersion = input.decodeStringElement(descriptor, 4)
                    seenFields = seenFields or 0x10
                }
                5 -> {
                    description = input.decodeStringElement(descriptor, 5)
                    seenFields = seenFields or 0x20
                }
                6 -> {
                    otaProgress = input.decodeIntElement(descriptor, 6)
                    seenFields = seenFields or 0x40
                }
                7 -> {
                    otaStatus = input.decodeStringElement(descriptor, 7)
                    seenFields = seenFields or 0x80
                }
                8 -> {
                    timeout = input.decodeIntElement(descriptor, 8)
                    seenFields = seenFields or 0x100
                }
                9 -> {
                    // Read with decodeLongElement to match the LongSerializer at index 9 of
                    // childSerializers.
                    uploadTime = input.decodeLongElement(descriptor, 9)
                    seenFields = seenFields or 0x200
                }
                10 -> {
                    // otaType is element 10, so its bit is 1 shl 10 = 0x400, the highest bit this
                    // mask uses.
                    otaType = input.decodeIntElement(descriptor, 10)
                    seenFields = seenFields or 0x400
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        // Closes the structure after the last element and before the object is built.
        input.endStructure(descriptor)
        // The mask comes first, then the 11 values in descriptor order, then null for the
        // constructor's last parameter.
        return MIoTFirmwareUpdateInfo(seenFields, did, isLatest, updating, currentVersion, latestVersion, description, otaProgress, otaStatus, timeout, uploadTime, otaType, null)
    }

    /**
     * One serializer per element in index order. None are nullable, matching the non-nullable
     * decode calls in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        BooleanSerializer,
        BooleanSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        StringSerializer,
        IntSerializer,
        LongSerializer,
        IntSerializer
    )
}
