/*
 * Reads and writes JsonRpcResponse values with four elements: jsonrpc, id, result and error.
 * Output goes through JsonRpcResponse's own write method inside one structure. Input is read
 * element by element in any order, and each read sets one bit of seenBits. When the decoder
 * signals -1, the mask and the read values go to the JsonRpcResponse constructor. Result and error
 * are both kept as untyped JSON elements, not model types.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.JsonRpcResponse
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

object JsonRpcResponseSerializer : GeneratedSerializer<JsonRpcResponse> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.JsonRpcResponse", JsonRpcResponseSerializer, 4).apply {
            addElement("jsonrpc", true)
            // All four elements are optional, so an empty object decodes with seenBits 0 and every
            // local null.
            addElement("id", true)
            addElement("result", true)
            addElement("error", true)
        }

    override fun serialize(encoder: Encoder, value: JsonRpcResponse) {
        val compositeOutput = encoder.beginStructure(descriptor)
        JsonRpcResponse.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): JsonRpcResponse {
        // bit n is set once element n has been read
        var seenBits = 0
        var decodedJsonrpc: String? = null
        // Nullable here, unlike the request's Int id, so the id goes through the nullable decode
        // below and can stay null.
        var decodedId: Int? = null
        var decodedResult: JsonElement? = null
        var decodedError: JsonElement? = null
        val compositeInput = decoder.beginStructure(descriptor)
        var continueDecoding = true
        while (continueDecoding) {
            val index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueDecoding = false
                0 -> {
                    decodedJsonrpc = compositeInput.decodeStringElement(descriptor, 0)
                    seenBits = seenBits or 1
                }

                1 -> {
                    decodedId = compositeInput.decodeNullableSerializableElement(descriptor, 1, IntSerializer, decodedId)
                    seenBits = seenBits or 2
                }

                2 -> {
                    decodedResult = compositeInput.decodeNullableSerializableElement(descriptor, 2, JsonElementSerializer, decodedResult)
                    seenBits = seenBits or 4
                }

                3 -> {
                    // error uses the same JsonElementSerializer as result; this loop does not
                    // check which of the two is present.
                    decodedError = compositeInput.decodeNullableSerializableElement(descriptor, 3, JsonElementSerializer, decodedError)
                    seenBits = seenBits or 8
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: a reply carrying only id and result gives seenBits 2 or 4 = 6, with
        // decodedJsonrpc and decodedError left null.
        return JsonRpcResponse(seenBits, decodedJsonrpc, decodedId, decodedResult, decodedError, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        ChatUiHelpers.makeNullableSerializer(IntSerializer),
        ChatUiHelpers.makeNullableSerializer(JsonElementSerializer),
        ChatUiHelpers.makeNullableSerializer(JsonElementSerializer)
    )
}
