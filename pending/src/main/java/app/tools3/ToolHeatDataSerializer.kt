/*
 * Hand-written kotlinx.serialization serializer for ToolHeatData that maps its four properties to
 * indexed elements of one structure. The descriptor fixes the order of the elements and which ones
 * may be omitted. serialize always writes all four elements in that order, while deserialize
 * accepts them in whatever order the decoder yields them. Only toolName is required; the other
 * three fall back to ToolHeatData's constructor defaults.
 */
package app.tools3

import com.lorlarix.osbot.tools.ToolHeatData
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ToolHeatDataSerializer : GeneratedSerializer<ToolHeatData> {
    /**
     * Element indices 0 to 3 declared here must match the indices in serialize and deserialize and
     * the order of childSerializers. The boolean passed to addElement marks whether that element
     * may be absent.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.ToolHeatData",
        this, 
        4
    ).apply {
        addElement("toolName", false)
        addElement("hotValue", true)
        addElement("lastAccessTime", true)
        addElement("totalCalls", true)
    }
    
    override fun serialize(encoder: Encoder, value: ToolHeatData) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.toolName)
        composite.encodeDoubleElement(descriptor, 1, value.hotValue)
        composite.encodeLongElement(descriptor, 2, value.lastAccessTime)
        composite.encodeLongElement(descriptor, 3, value.totalCalls)
        composite.endStructure(descriptor)
    }
    
    override fun deserialize(decoder: Decoder): ToolHeatData {
        val composite = decoder.beginStructure(descriptor)
        var toolName: String? = null
        var hotValue: Double? = null
        var lastAccessTime: Long? = null
        var totalCalls: Long? = null
        
        var index: Int
        do {
            // When decoding through a Json with ignoreUnknownKeys, unknown names are skipped
            // before an index comes back, so the else branch only fires for an index the
            // descriptor never declared. A repeated key overwrites the earlier value.
            index = composite.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> toolName = composite.decodeStringElement(descriptor, 0)
                1 -> hotValue = composite.decodeDoubleElement(descriptor, 1)
                2 -> lastAccessTime = composite.decodeLongElement(descriptor, 2)
                3 -> totalCalls = composite.decodeLongElement(descriptor, 3)
                else -> throw UnknownFieldException(index)
            }
        } while (true)
        
        composite.endStructure(descriptor)
        val name = toolName ?: throw MissingFieldException("toolName", descriptor.serialName)
        // 可选字段缺失时取构造函数的默认值
        val defaults = ToolHeatData(toolName = name)
        return ToolHeatData(
            toolName = name,
            hotValue = hotValue ?: defaults.hotValue,
            lastAccessTime = lastAccessTime ?: defaults.lastAccessTime,
            totalCalls = totalCalls ?: defaults.totalCalls
        )
    }
    
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            Double.serializer(),
            Long.serializer(),
            Long.serializer()
        )
    }
}
