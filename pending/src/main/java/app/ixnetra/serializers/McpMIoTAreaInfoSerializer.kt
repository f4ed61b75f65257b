/*
 * Converts McpMIoTAreaInfo, a pair of required strings areaId and areaName, to and from
 * kotlinx.serialization formats. serialize wraps the model's `write$Self$app_release` in a
 * structure. deserialize reads both elements in whatever order the decoder yields them, then
 * passes a presence bitmask, the two values and a trailing null to the constructor.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTAreaInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object McpMIoTAreaInfoSerializer : GeneratedSerializer<McpMIoTAreaInfo> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTAreaInfo", this, 2
    ).apply {
        addElement("areaId", false)
        addElement("areaName", false)
    }

    override fun serialize(encoder: Encoder, value: McpMIoTAreaInfo) {
        encoder.beginStructure(descriptor).apply {
            McpMIoTAreaInfo.`write$Self$app_release`(value, this, descriptor)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): McpMIoTAreaInfo {
        return decoder.beginStructure(descriptor).run {
            // bit n is set once element n has been read
            var flags = 0
            var areaId: String? = null
            var areaName: String? = null

            run {
                var done = false
                while (!done) {
                    // Any index other than 0, 1 or DECODE_DONE throws UnknownFieldException. A
                    // payload with only areaName leaves areaId null and flags at 2, while both
                    // elements present give 3.
                    when (val idx = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> done = true
                        0 -> { areaId = decodeStringElement(descriptor, 0); flags = flags or 1 }
                        1 -> { areaName = decodeStringElement(descriptor, 1); flags = flags or 2 }
                        else -> throw UnknownFieldException(idx)
                    }
                }
            }
            endStructure(descriptor)
            McpMIoTAreaInfo(flags, areaId, areaName, null)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // There is one String serializer per descriptor index, and the same instance is reused for
        // both.
        val strSer = String.serializer()
        return arrayOf(strSer, strSer)
    }
}
