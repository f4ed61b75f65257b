/*
 * Reads and writes McpServerConnectionConfig, the nested url and headers block that
 * McpServerConfigSerializer decodes as its config element. Output goes to
 * McpServerConnectionConfig's own write method inside one structure. Input reads the two elements
 * in any order, setting bit 1 for url and bit 2 for headers. After the decoder reports -1, the
 * mask and both values go to the constructor. Both elements are optional, so an empty object
 * yields seenBits 0 and two nulls.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.McpServerConnectionConfig
import kotlinx.serialization.GeneratedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object McpServerConnectionConfigSerializer : GeneratedSerializer<McpServerConnectionConfig> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.McpServerConnectionConfig", McpServerConnectionConfigSerializer, 2).apply {
            addElement("url", true)
            addElement("headers", true)
        }

    override fun serialize(encoder: Encoder, value: McpServerConnectionConfig) {
        val compositeOutput = encoder.beginStructure(descriptor)
        McpServerConnectionConfig.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): McpServerConnectionConfig {
        // The headers serializer comes from slot 1 of the model's own array, the same slot
        // childSerializers returns.
        val childSers = McpServerConnectionConfig.`$childSerializers`
        // bit n is set once element n has been read
        var seenBits = 0
        var decodedUrl: String? = null
        var decodedHeaders: Map<String, String>? = null
        val compositeInput = decoder.beginStructure(descriptor)
        var continueDecoding = true
        while (continueDecoding) {
            val index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueDecoding = false
                0 -> {
                    decodedUrl = compositeInput.decodeStringElement(descriptor, 0)
                    seenBits = seenBits or 1
                }

                1 -> {
                    // The cast restores the map type lost by the untyped serializer array; the
                    // previous headers value is passed in case the key repeats.
                    decodedHeaders = compositeInput.decodeSerializableElement(descriptor, 1, childSers[1], decodedHeaders) as Map<String, String>?
                    seenBits = seenBits or 2
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: input with only url gives seenBits 1 and decodedHeaders null.
        return McpServerConnectionConfig(seenBits, decodedUrl, decodedHeaders, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val childSers = McpServerConnectionConfig.`$childSerializers`
        return arrayOf(
            StringSerializer,
            childSers[1]
        )
    }
}
