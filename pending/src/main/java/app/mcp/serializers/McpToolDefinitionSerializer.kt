/*
 * Reads and writes McpToolDefinition values made of a name, a description and an inputSchema JSON
 * object. Output goes to McpToolDefinition's own write method between beginStructure and
 * endStructure. Input reads elements in any order and sets bit 1, 2 or 4 as name, description or
 * inputSchema is read. When the decoder reports -1, it builds the definition from that mask and
 * the read values. Only name is marked required by the descriptor.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.McpToolDefinition
import kotlinx.serialization.GeneratedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer
import v4.ChatUiHelpers

object McpToolDefinitionSerializer : GeneratedSerializer<McpToolDefinition> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.McpToolDefinition", McpToolDefinitionSerializer, 3).apply {
            addElement("name", false)
            addElement("description", true)
            addElement("inputSchema", true)
        }

    override fun serialize(encoder: Encoder, value: McpToolDefinition) {
        val compositeOutput = encoder.beginStructure(descriptor)
        McpToolDefinition.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): McpToolDefinition {
        // bit n is set once element n has been read
        var seenBits = 0
        var decodedName: String? = null
        var decodedDescription: String? = null
        var decodedInputSchema: JsonObject? = null
        val compositeInput = decoder.beginStructure(descriptor)
        var continueDecoding = true
        while (continueDecoding) {
            val index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueDecoding = false
                0 -> {
                    decodedName = compositeInput.decodeStringElement(descriptor, 0)
                    seenBits = seenBits or 1
                }

                1 -> {
                    // description goes through the non-nullable string decode, unlike inputSchema
                    // below, which uses the nullable decode.
                    decodedDescription = compositeInput.decodeStringElement(descriptor, 1)
                    seenBits = seenBits or 2
                }

                2 -> {
                    // The schema is read by JsonObjectSerializer, so it must be a JSON object or
                    // null; the earlier value is passed as the previous one in case the key
                    // repeats.
                    decodedInputSchema = compositeInput.decodeNullableSerializableElement(descriptor, 2, JsonObjectSerializer, decodedInputSchema)
                    seenBits = seenBits or 4
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: a tool given only a name gets seenBits 1, with description and inputSchema left
        // null.
        return McpToolDefinition(seenBits, decodedName, decodedDescription, decodedInputSchema, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        ChatUiHelpers.makeNullableSerializer(JsonObjectSerializer)
    )
}
