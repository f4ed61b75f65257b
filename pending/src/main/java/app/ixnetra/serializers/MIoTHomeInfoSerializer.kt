/*
 * Converts MIoTHomeInfo to and from kotlinx.serialization formats through one twelve-element
 * descriptor that all three methods share. serialize opens a structure and hands the value to
 * MIoTHomeInfo.`write$Self$app_release`. deserialize reads elements by index into locals, records
 * in a bitmask which ones arrived, and builds the object through a constructor that takes that
 * mask first. childSerializers lists one serializer per descriptor index, so the descriptor's
 * element order, the decode branches and that array must stay aligned.
 */
package app.ixnetra.serializers

import v4.ChatUiHelpers
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTHomeInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object MIoTHomeInfoSerializer : GeneratedSerializer<MIoTHomeInfo> {
    /**
     * The second argument to addElement is isOptional. homeId through groupId (indices 0 to 7) are
     * required, and cityId, longitude, latitude and address (8 to 11) are optional. The count 12
     * sizes the descriptor's element tables, so it has to match the number of addElement calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTHomeInfo", this, 12
    ).apply {
        addElement("homeId", false)
        addElement("homeName", false)
        addElement("shareHome", false)
        addElement("uid", false)
        addElement("roomList", false)
        addElement("createTs", false)
        addElement("dids", false)
        addElement("groupId", false)
        addElement("cityId", true)
        addElement("longitude", true)
        addElement("latitude", true)
        addElement("address", true)
    }

    override fun serialize(encoder: Encoder, value: MIoTHomeInfo) {
        encoder.beginStructure(descriptor).apply {
            // endStructure runs only after every element write has finished, which closes the
            // structure that beginStructure opened.
            MIoTHomeInfo.`write$Self$app_release`(value, this, descriptor)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): MIoTHomeInfo {
        return decoder.beginStructure(descriptor).run {
            // The model's stored serializers are loaded once here, for the collection elements at
            // indices 4 and 6.
            val childSer = MIoTHomeInfo.`$childSerializers`
            // bit n is set once element n has been read
            var flags = 0
            var homeId: String? = null
            var homeName: String? = null
            // Non-nullable fields need a starting value and keep it when their element never
            // appears; for example, a missing createTs stays 0 and a missing shareHome stays
            // false.
            var shareHome = false
            var uid: String? = null
            var roomList: Map<String, String>? = null
            var createTs = 0
            var dids: List<String>? = null
            var groupId: String? = null
            var cityId: Int? = null
            var longitude: Double? = null
            var latitude: Double? = null
            var address: String? = null

            run {
                var done = false
                // Elements are read in whatever order decodeElementIndex reports them until it
                // returns DECODE_DONE. An index outside 0 to 11 aborts with UnknownFieldException,
                // and a repeated index overwrites the earlier value while setting the same bit
                // again.
                while (!done) {
                    when (val idx = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> done = true
                        0 -> { homeId = decodeStringElement(descriptor, 0); flags = flags or 1 }
                        1 -> { homeName = decodeStringElement(descriptor, 1); flags = flags or 2 }
                        2 -> { shareHome = decodeBooleanElement(descriptor, 2); flags = flags or 4 }
                        3 -> { uid = decodeStringElement(descriptor, 3); flags = flags or 8 }
                        // Indices 4 and 6 use the model's `$childSerializers` entries, with the
                        // value read so far passed as the previous value. The unchecked cast
                        // restores the Map and List element types.
                        4 -> { roomList = decodeSerializableElement(descriptor, 4, childSer[4], roomList) as Map<String, String>?; flags = flags or 16 }
                        5 -> { createTs = decodeIntElement(descriptor, 5); flags = flags or 32 }
                        6 -> { dids = decodeSerializableElement(descriptor, 6, childSer[6], dids) as List<String>?; flags = flags or 64 }
                        7 -> { groupId = decodeStringElement(descriptor, 7); flags = flags or 128 }
                        // Optional elements go through the nullable decode, so an explicit null is
                        // accepted. If only homeId and cityId are read, flags = 1 or 256 = 257.
                        8 -> { cityId = decodeNullableSerializableElement(descriptor, 8, Int.serializer(), cityId); flags = flags or 256 }
                        9 -> { longitude = decodeNullableSerializableElement(descriptor, 9, Double.serializer(), longitude); flags = flags or 512 }
                        10 -> { latitude = decodeNullableSerializableElement(descriptor, 10, Double.serializer(), latitude); flags = flags or 1024 }
                        11 -> { address = decodeNullableSerializableElement(descriptor, 11, String.serializer(), address); flags = flags or 2048 }
                        else -> throw UnknownFieldException(idx)
                    }
                }
            }
            endStructure(descriptor)
            // The bitmask goes first, and a trailing null fills the last constructor parameter. A
            // required element that never arrived is passed as null, and its bit stays clear.
            MIoTHomeInfo(
                flags, homeId, homeName, shareHome, uid,
                roomList, createTs, dids, groupId,
                cityId, longitude, latitude, address, null
            )
        }
    }

    /**
     * Entries follow descriptor order. Indices 8 to 11 go through
     * ChatUiHelpers.makeNullableSerializer, which matches the nullable decode used for those
     * indices.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSer = MIoTHomeInfo.`$childSerializers`
        val strSer = String.serializer()
        return arrayOf(
            strSer, strSer, Boolean.serializer(),
            strSer, childSer[4], Int.serializer(), childSer[6],
            strSer,
            ChatUiHelpers.makeNullableSerializer(Int.serializer()),
            ChatUiHelpers.makeNullableSerializer(Double.serializer()),
            ChatUiHelpers.makeNullableSerializer(Double.serializer()),
            ChatUiHelpers.makeNullableSerializer(String.serializer())
        )
    }
}
