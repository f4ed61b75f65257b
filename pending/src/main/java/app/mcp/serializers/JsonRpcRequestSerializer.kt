/*
 * Reads and writes JsonRpcRequest values as a four-element structure: jsonrpc, id, method and
 * params. Writing passes element output to JsonRpcRequest's own write method between
 * beginStructure and endStructure. Reading loops over the element indices the decoder reports and
 * stores each value in a local. It sets that element's bit in seenBits and, once the decoder
 * reports -1, builds the request from the mask and the locals. The descriptor order, the when
 * branches and childSerializers all use the same indices, 0 to 3.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.JsonRpcRequest
import kotlinx.serialization.GeneratedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer
import v4.ChatUiHelpers

object JsonRpcRequestSerializer : GeneratedSerializer<JsonRpcRequest> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.JsonRpcRequest", JsonRpcRequestSerializer, 4).apply {
            // jsonrpc and params may be absent from input; id and method are marked required.
            addElement("jsonrpc", true)
            addElement("id", false)
            addElement("method", false)
            addElement("params", true)
        }

    override fun serialize(encoder: Encoder, value: JsonRpcRequest) {
        val compositeOutput = encoder.beginStructure(descriptor)
        JsonRpcRequest.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): JsonRpcRequest {
        // bit n is set once element n has been read
        var seenBits = 0
        var decodedJsonrpc: String? = null
        // An Int local cannot be null, so it holds 0 until element 1 is read; only bit 2 in
        // seenBits tells a read 0 apart from an unread one.
        var decodedId = 0
        var decodedMethod: String? = null
        var decodedParams: JsonObject? = null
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
                    decodedId = compositeInput.decodeIntElement(descriptor, 1)
                    seenBits = seenBits or 2
                }

                2 -> {
                    decodedMethod = compositeInput.decodeStringElement(descriptor, 2)
                    seenBits = seenBits or 4
                }

                3 -> {
                    // The current params value is passed as the previous value, so a repeated
                    // params key receives what was read before; a JSON null leaves decodedParams
                    // null but still sets bit 8.
                    decodedParams = compositeInput.decodeNullableSerializableElement(descriptor, 3, JsonObjectSerializer, decodedParams)
                    seenBits = seenBits or 8
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: input with only id 7 and a method gives seenBits 2 or 4 = 6, leaving
        // decodedJsonrpc and decodedParams null.
        return JsonRpcRequest(seenBits, decodedJsonrpc, decodedId, decodedMethod, decodedParams, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        IntSerializer,
        StringSerializer,
        ChatUiHelpers.makeNullableSerializer(JsonObjectSerializer)
    )
}
