/*
 * Converts MIoTDeviceInfo to and from any kotlinx.serialization format through a descriptor of 30
 * named elements. serialize opens a structure, hands the element writes to
 * MIoTDeviceInfo.write$Self, and closes it. deserialize reads elements in whatever order the
 * decoder reports them, records each in a bitmask, and passes the mask and all values to the
 * MIoTDeviceInfo constructor. The descriptor's element order, the index cases in deserialize, the
 * bit values and the childSerializers array all use the same numbering, so adding or moving a
 * field means changing all four together. The subDevices element reuses this same object for its
 * map values, so nested devices are handled recursively.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import kotlinx.serialization.InternalSerializationApi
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
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Stateless singleton: its only state is the descriptor, built once when the object is initialised
 * and shared by every call.
 */
object MIoTDeviceInfoSerializer : GeneratedSerializer<MIoTDeviceInfo> {
    /**
     * The serial name is the model's fully qualified class name, and 30 is the element count,
     * which must equal the number of addElement calls below. Each element's index is its position
     * in this list, starting at 0.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo", this, 30).also {
            // Elements 0 to 10 are declared non-optional and 11 to 29 optional. Formats can read
            // the flag through the descriptor's isElementOptional.
            it.addElement("did", isOptional = false)
            it.addElement("name", isOptional = false)
            it.addElement("uid", isOptional = false)
            it.addElement("urn", isOptional = false)
            it.addElement("model", isOptional = false)
            it.addElement("manufacturer", isOptional = false)
            it.addElement("connectType", isOptional = false)
            it.addElement("token", isOptional = false)
            it.addElement("online", isOptional = false)
            it.addElement("voiceCtrl", isOptional = false)
            it.addElement("orderTime", isOptional = false)
            // From subDevices onward every element is optional, so input that omits them still
            // reaches the constructor with the start values set in deserialize.
            it.addElement("subDevices", isOptional = true)
            it.addElement("isSetPincode", isOptional = true)
            it.addElement("pincodeType", isOptional = true)
            it.addElement("homeId", isOptional = true)
            it.addElement("homeName", isOptional = true)
            it.addElement("roomId", isOptional = true)
            it.addElement("roomName", isOptional = true)
            it.addElement("rssi", isOptional = true)
            it.addElement("lanStatus", isOptional = true)
            it.addElement("localIp", isOptional = true)
            it.addElement("ssid", isOptional = true)
            it.addElement("bssid", isOptional = true)
            it.addElement("icon", isOptional = true)
            it.addElement("parentId", isOptional = true)
            it.addElement("ownerId", isOptional = true)
            it.addElement("ownerNickname", isOptional = true)
            it.addElement("fwVersion", isOptional = true)
            it.addElement("mcuVersion", isOptional = true)
            it.addElement("platform", isOptional = true)
        }
    /**
     * Opens a structure with this descriptor, lets MIoTDeviceInfo.write$Self emit the elements
     * into it, then closes it. endStructure must follow the writes so the format can finish the
     * object.
     */
    override fun serialize(encoder: Encoder, value: MIoTDeviceInfo) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        MIoTDeviceInfo.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    /**
     * Pulls element indices from the decoder until DECODE_DONE, decodes each into a local and sets
     * its bit, then builds the model from the locals and the mask. Input keys map to indices
     * through the descriptor, so key order in the input does not matter.
     */
    override fun deserialize(decoder: Decoder): MIoTDeviceInfo {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seenFields = 0
        // Each local starts at null, 0 or false. An element that never appears keeps that start
        // value, and that value is what the constructor receives for it.
        var did: String? = null
        var name: String? = null
        var uid: String? = null
        var urn: String? = null
        var model: String? = null
        var manufacturer: String? = null
        var connectType: Int = 0
        var token: String? = null
        var online: Boolean = false
        var voiceCtrl: Int = 0
        var orderTime: Int = 0
        // Typed as a plain Map, but it is filled by LinkedHashMapSerializer, which keeps the entry
        // order of the input.
        var subDevices: Map<String, MIoTDeviceInfo>? = null
        var isSetPincode: Int = 0
        var pincodeType: Int = 0
        var homeId: String? = null
        var homeName: String? = null
        var roomId: String? = null
        var roomName: String? = null
        var rssi: Int? = null
        var lanStatus: Boolean? = null
        var localIp: String? = null
        var ssid: String? = null
        var bssid: String? = null
        var icon: String? = null
        var parentId: String? = null
        var ownerId: String? = null
        var ownerNickname: String? = null
        var fwVersion: String? = null
        var mcuVersion: String? = null
        var platform: String? = null
        // A repeated index overwrites the local and ORs in a bit that is already set, so the last
        // occurrence wins.
        while (true) {
            // Any value other than DECODE_DONE or 0..29 ends decoding with UnknownFieldException
            // carrying that index.
            when (val decodeElementIndex = input.decodeElementIndex(descriptor)) {
                // DECODE_DONE is the decoder's signal that the structure has no more elements.
                // Apart from an exception, it is the only way out of the loop.
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    // Elements 0 to 5 use decodeStringElement, which reads a plain String, while
                    // token at index 7 goes through a nullable serializer. These locals are
                    // nullable only so they can start as null.
                    did = input.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 0x1
                }
                1 -> {
                    name = input.decodeStringElement(descriptor, 1)
                    seenFields = seenFields or 0x2
                }
                2 -> {
                    uid = input.decodeStringElement(descriptor, 2)
                    seenFields = seenFields or 0x4
                }
                3 -> {
                    urn = input.decodeStringElement(descriptor, 3)
                    seenFields = seenFields or 0x8
                }
                4 -> {
                    model = input.decodeStringElement(descriptor, 4)
                    seenFields = seenFields or 0x10
                }
                5 -> {
                    manufacturer = input.decodeStringElement(descriptor, 5)
                    seenFields = seenFields or 0x20
                }
                6 -> {
                    connectType = input.decodeIntElement(descriptor, 6)
                    seenFields = seenFields or 0x40
                }
                7 -> {
                    // The current token is passed as the previous value, following the library's
                    // merge convention. A null in the input is accepted here and stored as null.
                    token = input.decodeNullableSerializableElement(descriptor, 7, StringSerializer, token)
                    seenFields = seenFields or 0x80
                }
                8 -> {
                    online = input.decodeBooleanElement(descriptor, 8)
                    seenFields = seenFields or 0x100
                }
                9 -> {
                    voiceCtrl = input.decodeIntElement(descriptor, 9)
                    seenFields = seenFields or 0x200
                }
                10 -> {
                    orderTime = input.decodeIntElement(descriptor, 10)
                    seenFields = seenFields or 0x400
                }
                11 -> {
                    // Map values are decoded by this same object, so each sub-device may carry its
                    // own subDevices map, and decoding recurses through deserialize once per
                    // nesting level.
                    subDevices = input.decodeSerializableElement(descriptor, 11, LinkedHashMapSerializer(StringSerializer, MIoTDeviceInfoSerializer), subDevices)
                    seenFields = seenFields or 0x800
                }
                12 -> {
                    isSetPincode = input.decodeIntElement(descriptor, 12)
                    seenFields = seenFields or 0x1000
                }
                13 -> {
                    pincodeType = input.decodeIntElement(descriptor, 13)
                    seenFields = seenFields or 0x2000
                }
                14 -> {
                    homeId = input.decodeNullableSerializableElement(descriptor, 14, StringSerializer, homeId)
                    seenFields = seenFields or 0x4000
                }
                15 -> {
                    homeName = input.decodeNullableSerializableElement(descriptor, 15, StringSerializer, homeName)
                    seenFields = seenFields or 0x8000
                }
                16 -> {
                    roomId = input.decodeNullableSerializableElement(descriptor, 16, StringSerializer, roomId)
                    seenFields = seenFields or 0x10000
                }
                17 -> {
                    roomName = input.decodeNullableSerializableElement(descriptor, 17, StringSerializer, roomName)
                    seenFields = seenFields or 0x20000
                }
                18 -> {
                    // Each bit is 1 shl index: rssi is element 18, and 1 shl 18 is 0x40000.
                    rssi = input.decodeNullableSerializableElement(descriptor, 18, IntSerializer, rssi)
                    seenFields = seenFields or 0x40000
                }
                19 -> {
                    lanStatus = input.decodeNullableSerializableElement(descriptor, 19, BooleanSerializer, lanStatus)
                    seenFields = seenFields or 0x80000
                }
                20 -> {
                    localIp = input.decodeNullableSerializableElement(descriptor, 20, StringSerializer, localIp)
                    seenFields = seenFields or 0x100000
                }
                21 -> {
                    ssid = input.decodeNullableSerializableElement(descriptor, 21, StringSerializer, ssid)
                    seenFields = seenFields or 0x200000
                }
                22 -> {
                    bssid = input.decodeNullableSerializableElement(descriptor, 22, StringSerializer, bssid)
                    seenFields = seenFields or 0x400000
                }
                23 -> {
                    icon = input.decodeNullableSerializableElement(descriptor, 23, StringSerializer, icon)
                    seenFields = seenFields or 0x800000
                }
                24 -> {
                    parentId = input.decodeNullableSerializableElement(descriptor, 24, StringSerializer, parentId)
                    seenFields = seenFields or 0x1000000
                }
                25 -> {
                    ownerId = input.decodeNullableSerializableElement(descriptor, 25, StringSerializer, ownerId)
                    seenFields = seenFields or 0x2000000
                }
                26 -> {
                    ownerNickname = input.decodeNullableSerializableElement(descriptor, 26, StringSerializer, ownerNickname)
                    seenFields = seenFields or 0x4000000
                }
                27 -> {
                    fwVersion = input.decodeNullableSerializableElement(descriptor, 27, StringSerializer, fwVersion)
                    seenFields = seenFields or 0x8000000
                }
                28 -> {
                    mcuVersion = input.decodeNullableSerializableElement(descriptor, 28, StringSerializer, mcuVersion)
                    seenFields = seenFields or 0x10000000
                }
                // Index 29 sets 0x20000000, which is bit 29. The Int mask has room for two more
                // elements, at bits 30 and 31.
                29 -> {
                    platform = input.decodeNullableSerializableElement(descriptor, 29, StringSerializer, platform)
                    seenFields = seenFields or 0x20000000
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        // Called after DECODE_DONE and before the constructor, so the format has consumed the
        // whole structure before the object is built. An exception earlier in the loop skips this
        // call.
        input.endStructure(descriptor)
        // After the mask come the 30 values in descriptor order, from did to platform, then a null
        // for the constructor's last parameter.
        return MIoTDeviceInfo(seenFields, did, name, uid, urn, model, manufacturer, connectType, token, online, voiceCtrl, orderTime, subDevices, isSetPincode, pincodeType, homeId, homeName, roomId, roomName, rssi, lanStatus, localIp, ssid, bssid, icon, parentId, ownerId, ownerNickname, fwVersion, mcuVersion, platform, null)
    }

    /**
     * One serializer per element, in descriptor index order. The nullable entries match the
     * elements decoded with decodeNullableSerializableElement, and index 11 reuses this object
     * exactly as deserialize does.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        StringSerializer.nullable,
        BooleanSerializer,
        IntSerializer,
        IntSerializer,
        LinkedHashMapSerializer(StringSerializer, MIoTDeviceInfoSerializer),
        IntSerializer,
        IntSerializer,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        IntSerializer.nullable,
        BooleanSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable
    )
}
