/*
 * Reads and writes McpProviderInfo records with five elements: id, name, transport, connected and
 * toolCount. Output goes to McpProviderInfo's own write method between beginStructure and
 * endStructure. Input is read in any element order: each branch decodes one primitive, stores it
 * in a local and sets its bit in seenBits. When the decoder reports -1, the mask and locals go to
 * the McpProviderInfo constructor. Only id and name are marked required; the other three may be
 * left out of the input.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.McpProviderInfo
import kotlinx.serialization.GeneratedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object McpProviderInfoSerializer : GeneratedSerializer<McpProviderInfo> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.McpProviderInfo", McpProviderInfoSerializer, 5).apply {
            addElement("id", false)
            addElement("name", false)
            addElement("transport", true)
            addElement("connected", true)
            addElement("toolCount", true)
        }

    override fun serialize(encoder: Encoder, value: McpProviderInfo) {
        val compositeOutput = encoder.beginStructure(descriptor)
        McpProviderInfo.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): McpProviderInfo {
        // bit n is set once element n has been read
        var seenBits = 0
        var decodedId: String? = null
        var decodedName: String? = null
        var decodedTransport: String? = null
        // false and 0 are only starting values; bits 8 and 16 record whether connected and
        // toolCount were actually present.
        var decodedConnected = false
        var decodedToolCount = 0
        val compositeInput = decoder.beginStructure(descriptor)
        var continueDecoding = true
        while (continueDecoding) {
            val index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueDecoding = false
                0 -> {
                    decodedId = compositeInput.decodeStringElement(descriptor, 0)
                    seenBits = seenBits or 1
                }

                1 -> {
                    decodedName = compositeInput.decodeStringElement(descriptor, 1)
                    seenBits = seenBits or 2
                }

                2 -> {
                    // transport is decoded with decodeStringElement, not a nullable decode, so
                    // when the key is present the input must give a string value.
                    decodedTransport = compositeInput.decodeStringElement(descriptor, 2)
                    seenBits = seenBits or 4
                }

                3 -> {
                    decodedConnected = compositeInput.decodeBooleanElement(descriptor, 3)
                    seenBits = seenBits or 8
                }

                4 -> {
                    decodedToolCount = compositeInput.decodeIntElement(descriptor, 4)
                    seenBits = seenBits or 16
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: input with id, name and toolCount gives seenBits 1 or 2 or 16 = 19; transport
        // stays null and connected stays false.
        return McpProviderInfo(seenBits, decodedId, decodedName, decodedTransport, decodedConnected, decodedToolCount, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One string serializer fills all three string slots, at indices 0 to 2.
        val stringSerializer = StringSerializer as KSerializer<*>
        return arrayOf(
            stringSerializer,
            stringSerializer,
            stringSerializer,
            BooleanSerializer,
            IntSerializer,
        )
    }
}
