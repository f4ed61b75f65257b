/*
 * Converts MIoTRoomInfo with a four-element descriptor in which every element is required: roomId,
 * roomName, createTs and dids. serialize delegates the element writes to the model's
 * `write$Self$app_release` between beginStructure and endStructure. deserialize reads elements in
 * any order, marks each one in a bitmask, and hands the mask, the values and a trailing null to
 * the constructor.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTRoomInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object MIoTRoomInfoSerializer : GeneratedSerializer<MIoTRoomInfo> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTRoomInfo", this, 4
    ).apply {
        addElement("roomId", false)
        addElement("roomName", false)
        addElement("createTs", false)
        addElement("dids", false)
    }

    override fun serialize(encoder: Encoder, value: MIoTRoomInfo) {
        encoder.beginStructure(descriptor).apply {
            MIoTRoomInfo.`write$Self$app_release`(value, this, descriptor)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): MIoTRoomInfo {
        return decoder.beginStructure(descriptor).run {
            val childSer = MIoTRoomInfo.`$childSerializers`
            // bit n is set once element n has been read
            var flags = 0
            var roomId: String? = null
            var roomName: String? = null
            // createTs stays 0 when element 2 is absent; only bit 4 in flags tells a missing value
            // from a real 0.
            var createTs = 0
            var dids: List<String>? = null

            run {
                var done = false
                while (!done) {
                    // Reading continues until DECODE_DONE, and an index of 4 or higher raises
                    // UnknownFieldException.
                    when (val idx = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> done = true
                        0 -> { roomId = decodeStringElement(descriptor, 0); flags = flags or 1 }
                        1 -> { roomName = decodeStringElement(descriptor, 1); flags = flags or 2 }
                        2 -> { createTs = decodeIntElement(descriptor, 2); flags = flags or 4 }
                        // Entry 3 of `$childSerializers` decodes the dids list, with the list read
                        // so far passed as the previous value. Reading all four elements gives
                        // flags = 1+2+4+8 = 15.
                        3 -> { dids = decodeSerializableElement(descriptor, 3, childSer[3], dids) as List<String>?; flags = flags or 8 }
                        else -> throw UnknownFieldException(idx)
                    }
                }
            }
            endStructure(descriptor)
            MIoTRoomInfo(flags, roomId, roomName, createTs, dids, null)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Only index 3 needs the model's stored serializer; the others are plain String and Int
        // serializers, listed in descriptor order.
        val arrSer = MIoTRoomInfo.`$childSerializers`[3]
        val strSer = String.serializer()
        return arrayOf(strSer, strSer, Int.serializer(), arrSer)
    }
}
