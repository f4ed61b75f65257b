/*
 * Converts McpMIoTDeviceInfo, which has four required elements (did, name, online and homeInfo),
 * to and from kotlinx.serialization formats. serialize opens a structure around the model's
 * `write$Self$app_release`. deserialize reads elements by index in any order, sets one mask bit
 * per element seen, and constructs the model from the mask, the values and a trailing null.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTDeviceInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object McpMIoTDeviceInfoSerializer : GeneratedSerializer<McpMIoTDeviceInfo> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTDeviceInfo", this, 4
    ).apply {
        addElement("did", false)
        addElement("name", false)
        addElement("online", false)
        // homeInfo is declared as a plain string element and is decoded with decodeStringElement,
        // not as a nested structure.
        addElement("homeInfo", false)
    }

    override fun serialize(encoder: Encoder, value: McpMIoTDeviceInfo) {
        encoder.beginStructure(descriptor).apply {
            McpMIoTDeviceInfo.`write$Self$app_release`(value, this, descriptor)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): McpMIoTDeviceInfo {
        return decoder.beginStructure(descriptor).run {
            // bit n is set once element n has been read
            var flags = 0
            var did: String? = null
            var name: String? = null
            // online starts false and stays false if element 2 is missing, so its value alone
            // cannot show absence; bit 4 in flags does.
            var online = false
            var homeInfo: String? = null

            run {
                var done = false
                while (!done) {
                    // The loop stops at DECODE_DONE and rejects indices above 3 with
                    // UnknownFieldException. With only did and online present, flags = 1 or 4 = 5.
                    when (val idx = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> done = true
                        0 -> { did = decodeStringElement(descriptor, 0); flags = flags or 1 }
                        1 -> { name = decodeStringElement(descriptor, 1); flags = flags or 2 }
                        2 -> { online = decodeBooleanElement(descriptor, 2); flags = flags or 4 }
                        3 -> { homeInfo = decodeStringElement(descriptor, 3); flags = flags or 8 }
                        else -> throw UnknownFieldException(idx)
                    }
                }
            }
            endStructure(descriptor)
            McpMIoTDeviceInfo(flags, did, name, online, homeInfo, null)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val strSer = String.serializer()
        // The order must match the descriptor: String, String, Boolean, String.
        return arrayOf(strSer, strSer, Boolean.serializer(), strSer)
    }
}
