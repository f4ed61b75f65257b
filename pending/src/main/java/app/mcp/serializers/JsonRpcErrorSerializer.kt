/*
 * Converts JsonRpcError values to and from a structured format with three elements: code, message
 * and data. Writing hands the value to JsonRpcError's own write method inside one opened
 * structure. Reading takes elements in whatever order the input gives them, records each read in a
 * bit mask, and passes that mask with the read values to the JsonRpcError constructor. The
 * descriptor sets the element names, indices and optionality, and both directions and
 * childSerializers depend on that order.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.JsonRpcError
import kotlinx.serialization.GeneratedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer
import v4.ChatUiHelpers

object JsonRpcErrorSerializer : GeneratedSerializer<JsonRpcError> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.JsonRpcError", JsonRpcErrorSerializer, 3).apply {
            // Code and message are marked required (false); data is optional and may be missing
            // from input.
            addElement("code", false)
            addElement("message", false)
            addElement("data", true)
        }

    override fun serialize(encoder: Encoder, value: JsonRpcError) {
        val compositeOutput = encoder.beginStructure(descriptor)
        JsonRpcError.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): JsonRpcError {
        // bit n is set once element n has been read
        var seenBits = 0
        var decodedCode = 0
        var decodedMessage: String? = null
        var decodedData: JsonElement? = null
        val compositeInput = decoder.beginStructure(descriptor)
        var continueDecoding = true
        while (continueDecoding) {
            // Returns -1 once the input has no more elements; any index past 2 is rejected by the
            // else branch.
            val index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueDecoding = false
                0 -> {
                    decodedCode = compositeInput.decodeIntElement(descriptor, 0)
                    seenBits = seenBits or 1
                }

                1 -> {
                    decodedMessage = compositeInput.decodeStringElement(descriptor, 1)
                    seenBits = seenBits or 2
                }

                2 -> {
                    decodedData = compositeInput.decodeNullableSerializableElement(descriptor, 2, JsonElementSerializer, decodedData)
                    seenBits = seenBits or 4
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: input with only code and message gives seenBits 1 or 2 = 3, with bit 4 clear
        // and decodedData still null.
        return JsonRpcError(seenBits, decodedCode, decodedMessage, decodedData, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer,
        StringSerializer,
        ChatUiHelpers.makeNullableSerializer(JsonElementSerializer)
    )
}
