/*
 * Converts ToolCall to and from kotlinx.serialization formats using a fixed eight-element
 * descriptor. Encoding delegates to ToolCall.write$Self between beginStructure and endStructure.
 * Decoding loops over element indices, fills nullable locals, and sets one mask bit per element
 * read, then builds ToolCall through its mask-taking constructor. The arguments field is carried
 * as a raw JsonElement, so its shape is not fixed here.
 */
package app.agent.event

import com.lorlarix.osbot.agent.model.ToolCall
import com.lorlarix.osbot.agent.model.ToolStatus
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer
import v4.ChatUiHelpers

public object ToolCallSerializer : GeneratedSerializer<ToolCall> {
    /**
     * Id, name and arguments are marked required. Result, status, images, startedAt and durationMs
     * may be missing, and their mask bits then stay clear.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.agent.model.ToolCall", this, 8).apply {
        addElement("id", isOptional = false)
        addElement("name", isOptional = false)
        addElement("arguments", isOptional = false)
        addElement("result", isOptional = true)
        addElement("status", isOptional = true)
        addElement("images", isOptional = true)
        addElement("startedAt", isOptional = true)
        addElement("durationMs", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ToolCall) {
        val compositeOutput = encoder.beginStructure(descriptor)
        ToolCall.`write$Self`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ToolCall {
        val compositeInput = decoder.beginStructure(descriptor)
        // Only entries 4 and 5 are read while decoding; the other elements use fixed serializers.
        val children = ToolCall.`$childSerializers`
        var id: String? = null
        var name: String? = null
        // Holds whatever JSON value the input carries, whether object, array or primitive, with no
        // schema applied.
        var arguments: JsonElement? = null
        var result: String? = null
        var status: ToolStatus? = null
        var images: List<ImageContent>? = null
        var startedAt: Long? = null
        var durationMs: Long? = null
        // Bit per decoded element; the serialization constructor uses it to apply defaults and check required fields
        var seenMask = 0

        loop@ while (true) {
            when (val index = compositeInput.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    id = compositeInput.decodeStringElement(descriptor, index)
                    seenMask = seenMask or 0x1
                }
                1 -> {
                    name = compositeInput.decodeStringElement(descriptor, index)
                    seenMask = seenMask or 0x2
                }
                2 -> {
                    // JsonElementSerializer only works with JSON-capable decoders, so this element
                    // limits ToolCall decoding to JSON formats.
                    arguments = compositeInput.decodeSerializableElement(descriptor, index, JsonElementSerializer, arguments)
                    seenMask = seenMask or 0x4
                }
                3 -> {
                    result = compositeInput.decodeNullableSerializableElement(descriptor, index, StringSerializer, result)
                    seenMask = seenMask or 0x8
                }
                4 -> {
                    // Status is optional in the descriptor but decoded as non-nullable. An
                    // explicit null value does not fit this branch; only leaving the key out
                    // avoids it.
                    status = compositeInput.decodeSerializableElement(descriptor, index, children[index], status) as ToolStatus
                    seenMask = seenMask or 0x10
                }
                5 -> {
                    images = compositeInput.decodeNullableSerializableElement(descriptor, index, children[index], images) as List<ImageContent>?
                    seenMask = seenMask or 0x20
                }
                6 -> {
                    // These two longs use nullable decoding, unlike Message's primitive timestamp,
                    // so absent and explicit null both end up as null locally.
                    startedAt = compositeInput.decodeNullableSerializableElement(descriptor, index, LongSerializer, startedAt)
                    seenMask = seenMask or 0x40
                }
                7 -> {
                    durationMs = compositeInput.decodeNullableSerializableElement(descriptor, index, LongSerializer, durationMs)
                    seenMask = seenMask or 0x80
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // This call closes the structure only after DECODE_DONE, matching the beginStructure call
        // above.
        compositeInput.endStructure(descriptor)
        // Example: id, name, arguments and status present gives mask 0x1 | 0x2 | 0x4 | 0x10 =
        // 0x17. Result, images, startedAt and durationMs keep clear bits.
        return ToolCall(
            seenMask,
            id,
            name,
            arguments,
            result,
            status,
            images,
            startedAt,
            durationMs,
            null
        )
    }

    /**
     * Same index order as the descriptor. Only status (4) and the three required elements are left
     * without a nullable wrapper.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val children = ToolCall.`$childSerializers`
        return arrayOf(
            StringSerializer,
            StringSerializer,
            JsonElementSerializer,
            ChatUiHelpers.makeNullableSerializer(StringSerializer),
            children[4],
            ChatUiHelpers.makeNullableSerializer(children[5]),
            ChatUiHelpers.makeNullableSerializer(LongSerializer),
            ChatUiHelpers.makeNullableSerializer(LongSerializer)
        )
    }
}
