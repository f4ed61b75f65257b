/*
 * Converts Message to and from kotlinx.serialization formats using a fixed ten-element descriptor.
 * Encoding opens a structure, hands it to Message.write$Self, then closes it. Decoding reads
 * elements in whatever order the format yields, keeps each in a local, and records which ones
 * arrived in a bit mask. It then passes the mask and all locals to Message's mask-taking
 * constructor. The element order in the descriptor, the decode branches and childSerializers must
 * stay aligned, because all three refer to fields by the same index.
 */
package app.agent.event

import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.agent.model.ToolCall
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
import v4.ChatUiHelpers

public object MessageSerializer : GeneratedSerializer<Message> {
    /**
     * Positions 0 to 9 are the indices used by decodeElementIndex, the when branches and
     * childSerializers. Only id and role are marked required; every other key may be absent from
     * the input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.agent.model.Message", this, 10).apply {
        addElement("id", isOptional = false)
        addElement("role", isOptional = false)
        addElement("content", isOptional = true)
        addElement("toolCalls", isOptional = true)
        addElement("toolCallId", isOptional = true)
        addElement("reasoningContent", isOptional = true)
        addElement("images", isOptional = true)
        addElement("audioContents", isOptional = true)
        addElement("videoContents", isOptional = true)
        addElement("timestamp", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: Message) {
        val compositeOutput = encoder.beginStructure(descriptor)
        // write$Self gets the open composite encoder and this same descriptor, so the element
        // indices it writes refer to the positions declared above.
        Message.`write$Self`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Message {
        val compositeInput = decoder.beginStructure(descriptor)
        // Indexed by element position; decoding only reads entries 1, 3, 6, 7 and 8, while strings
        // and the long use built-in serializers directly.
        val children = Message.`$childSerializers`
        var id: String? = null
        var role: MessageRole? = null
        var content: String? = null
        var toolCalls: List<ToolCall>? = null
        var toolCallId: String? = null
        var reasoningContent: String? = null
        var images: List<ImageContent>? = null
        var audioContents: List<AudioContent>? = null
        var videoContents: List<VideoContent>? = null
        // A primitive Long cannot start as null, so an absent timestamp shows up as a clear 0x200
        // bit rather than as null.
        var timestamp = 0L
        // Bit per decoded element; the serialization constructor uses it to apply defaults and check required fields
        var seenMask = 0

        loop@ while (true) {
            // Returns the next present element's index or DECODE_DONE. Keys can arrive in any
            // order, and a repeated key re-enters its branch and overwrites the earlier local.
            when (val index = compositeInput.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    id = compositeInput.decodeStringElement(descriptor, index)
                    seenMask = seenMask or 0x1
                }
                1 -> {
                    // The cast is needed because children holds KSerializer<*>; role is decoded as
                    // non-nullable, unlike the nullable optional fields.
                    role = compositeInput.decodeSerializableElement(descriptor, index, children[index], role) as MessageRole
                    seenMask = seenMask or 0x2
                }
                2 -> {
                    content = compositeInput.decodeStringElement(descriptor, index)
                    seenMask = seenMask or 0x4
                }
                3 -> {
                    toolCalls = compositeInput.decodeNullableSerializableElement(descriptor, index, children[index], toolCalls) as List<ToolCall>?
                    seenMask = seenMask or 0x8
                }
                4 -> {
                    toolCallId = compositeInput.decodeNullableSerializableElement(descriptor, index, StringSerializer, toolCallId)
                    seenMask = seenMask or 0x10
                }
                5 -> {
                    reasoningContent = compositeInput.decodeNullableSerializableElement(descriptor, index, StringSerializer, reasoningContent)
                    seenMask = seenMask or 0x20
                }
                6 -> {
                    images = compositeInput.decodeNullableSerializableElement(descriptor, index, children[index], images) as List<ImageContent>?
                    seenMask = seenMask or 0x40
                }
                7 -> {
                    audioContents = compositeInput.decodeNullableSerializableElement(descriptor, index, children[index], audioContents) as List<AudioContent>?
                    seenMask = seenMask or 0x80
                }
                8 -> {
                    videoContents = compositeInput.decodeNullableSerializableElement(descriptor, index, children[index], videoContents) as List<VideoContent>?
                    seenMask = seenMask or 0x100
                }
                9 -> {
                    timestamp = compositeInput.decodeLongElement(descriptor, index)
                    seenMask = seenMask or 0x200
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must follow the DECODE_DONE break so the decoder can finish the structure
        // it opened.
        compositeInput.endStructure(descriptor)
        // Example: input with only id, role and content gives mask 0x1 | 0x2 | 0x4 = 0x7.
        // Toolcalls through timestamp then carry bits that are clear, and the constructor is left
        // to handle them.
        return Message(
            seenMask,
            id,
            role,
            content,
            toolCalls,
            toolCallId,
            reasoningContent,
            images,
            audioContents,
            videoContents,
            timestamp,
            null
        )
    }

    /**
     * Same order as the descriptor. Entries 3 to 8 are wrapped with
     * ChatUiHelpers.makeNullableSerializer, while content (2) and timestamp (9) stay non-null even
     * though they are optional.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val children = Message.`$childSerializers`
        return arrayOf(
            StringSerializer,
            children[1],
            StringSerializer,
            ChatUiHelpers.makeNullableSerializer(children[3]),
            ChatUiHelpers.makeNullableSerializer(StringSerializer),
            ChatUiHelpers.makeNullableSerializer(StringSerializer),
            ChatUiHelpers.makeNullableSerializer(children[6]),
            ChatUiHelpers.makeNullableSerializer(children[7]),
            ChatUiHelpers.makeNullableSerializer(children[8]),
            LongSerializer
        )
    }
}
