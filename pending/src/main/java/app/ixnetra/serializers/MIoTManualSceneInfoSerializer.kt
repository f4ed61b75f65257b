/*
 * Converts MIoTManualSceneInfo to and from kotlinx.serialization formats using a ten-element
 * descriptor. It has five required fields (sceneId, sceneName, uid, updateTs, homeId) followed by
 * five optional, nullable ones. Writing is delegated to the model's `write$Self$app_release`
 * inside an opened structure. Reading collects elements by index, records each one in a bitmask,
 * and passes the mask, the values and a trailing null to the model constructor. childSerializers
 * must list serializers in the same index order as the descriptor.
 */
package app.ixnetra.serializers

import v4.ChatUiHelpers
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTManualSceneInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object MIoTManualSceneInfoSerializer : GeneratedSerializer<MIoTManualSceneInfo> {
    /**
     * Indices 5 to 9 are marked optional through addElement's second argument, so a format may
     * leave them out.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTManualSceneInfo", this, 10
    ).apply {
        addElement("sceneId", false)
        addElement("sceneName", false)
        addElement("uid", false)
        addElement("updateTs", false)
        addElement("homeId", false)
        addElement("roomId", true)
        addElement("icon", true)
        addElement("enable", true)
        addElement("dids", true)
        addElement("pdIds", true)
    }

    override fun serialize(encoder: Encoder, value: MIoTManualSceneInfo) {
        encoder.beginStructure(descriptor).apply {
            MIoTManualSceneInfo.`write$Self$app_release`(value, this, descriptor)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): MIoTManualSceneInfo {
        return decoder.beginStructure(descriptor).run {
            val childSer = MIoTManualSceneInfo.`$childSerializers`
            // bit n is set once element n has been read
            var flags = 0
            var sceneId: String? = null
            var sceneName: String? = null
            var uid: String? = null
            // updateTs defaults to 0 if element 3 never appears, while the nullable fields simply
            // stay null.
            var updateTs = 0
            var homeId: String? = null
            var roomId: String? = null
            var icon: String? = null
            var enable: Boolean? = null
            var dids: List<String>? = null
            var pdIds: List<Int>? = null

            run {
                var done = false
                while (!done) {
                    // The loop ends only on DECODE_DONE. Any index beyond 9 throws
                    // UnknownFieldException, and a repeated index replaces the previous value.
                    when (val idx = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> done = true
                        0 -> { sceneId = decodeStringElement(descriptor, 0); flags = flags or 1 }
                        1 -> { sceneName = decodeStringElement(descriptor, 1); flags = flags or 2 }
                        2 -> { uid = decodeStringElement(descriptor, 2); flags = flags or 4 }
                        3 -> { updateTs = decodeIntElement(descriptor, 3); flags = flags or 8 }
                        4 -> { homeId = decodeStringElement(descriptor, 4); flags = flags or 16 }
                        5 -> { roomId = decodeNullableSerializableElement(descriptor, 5, String.serializer(), roomId); flags = flags or 32 }
                        6 -> { icon = decodeNullableSerializableElement(descriptor, 6, String.serializer(), icon); flags = flags or 64 }
                        7 -> { enable = decodeNullableSerializableElement(descriptor, 7, Boolean.serializer(), enable); flags = flags or 128 }
                        // dids and pdIds use the model's `$childSerializers` entries 8 and 9 with
                        // the nullable decode, passing the current value as the previous one. The
                        // cast restores List<String> or List<Int>.
                        8 -> { dids = decodeNullableSerializableElement(descriptor, 8, childSer[8], dids) as List<String>?; flags = flags or 256 }
                        9 -> { pdIds = decodeNullableSerializableElement(descriptor, 9, childSer[9], pdIds) as List<Int>?; flags = flags or 512 }
                        else -> throw UnknownFieldException(idx)
                    }
                }
            }
            endStructure(descriptor)
            // For example, a payload with sceneId, sceneName, uid, updateTs, homeId and icon gives
            // flags 1+2+4+8+16+64 = 95. Bit 32 stays clear because roomId was absent.
            MIoTManualSceneInfo(flags, sceneId, sceneName, uid, updateTs, homeId, roomId, icon, enable, dids, pdIds, null)
        }
    }

    /**
     * Every entry for indices 5 to 9 goes through ChatUiHelpers.makeNullableSerializer, including
     * the list serializers taken from `$childSerializers`. This mirrors the nullable decoding of
     * those indices.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSer = MIoTManualSceneInfo.`$childSerializers`
        val strSer = String.serializer()
        return arrayOf(
            strSer, strSer, strSer, Int.serializer(), strSer,
            ChatUiHelpers.makeNullableSerializer(strSer),
            ChatUiHelpers.makeNullableSerializer(strSer),
            ChatUiHelpers.makeNullableSerializer(Boolean.serializer()),
            ChatUiHelpers.makeNullableSerializer(childSer[8]),
            ChatUiHelpers.makeNullableSerializer(childSer[9])
        )
    }
}
