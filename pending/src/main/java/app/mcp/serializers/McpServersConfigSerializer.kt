/*
 * Reads and writes McpServersConfig, a wrapper holding one optional servers list of
 * McpServerConfig entries. Output goes through McpServersConfig's own write method. Input reads
 * that single element with the list serializer at slot 0 of McpServersConfig.$childSerializers,
 * then hands the mask and the list to the constructor.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.McpServerConfig
import com.lorlarix.osbot.mcp.model.McpServersConfig
import kotlinx.serialization.GeneratedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object McpServersConfigSerializer : GeneratedSerializer<McpServersConfig> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.McpServersConfig", McpServersConfigSerializer, 1).apply {
            addElement("servers", true)
        }

    override fun serialize(encoder: Encoder, value: McpServersConfig) {
        val compositeOutput = encoder.beginStructure(descriptor)
        McpServersConfig.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): McpServersConfig {
        val childSers = McpServersConfig.`$childSerializers`
        // bit 0 is set once the only element has been read
        var seenBits = 0
        var decodedServers: List<McpServerConfig>? = null
        val compositeInput = decoder.beginStructure(descriptor)
        var continueDecoding = true
        while (continueDecoding) {
            val index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueDecoding = false
                0 -> {
                    // The cast restores the list type lost in the untyped array; with one element
                    // the mask is set outright to 1, and a missing servers key leaves seenBits 0
                    // and decodedServers null.
                    decodedServers = compositeInput.decodeSerializableElement(descriptor, 0, childSers[0], decodedServers) as List<McpServerConfig>?
                    seenBits = 0x1
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        return McpServersConfig(seenBits, decodedServers, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val childSers = McpServersConfig.`$childSerializers`
        // Slot 0 is the same one deserialize reads, so both directions use one list serializer.
        return arrayOf(
            childSers[0]
        )
    }
}
