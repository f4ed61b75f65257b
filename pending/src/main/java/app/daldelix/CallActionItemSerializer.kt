/*
 * Encodes and decodes CallActionItem as a three-element structure: a required description string,
 * then nullable tool_name and tool_args strings. Encoding hands the open structure to the class's
 * own write method. Decoding reads elements in whatever order the input gives, records which ones
 * appeared, and builds the item from that record.
 */
package app.daldelix

import com.lorlarix.osbot.tools.nornedex.engine.CallConversationEngine.CallActionItem
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

// kotlinx.serialization 生成的串行化器
object CallActionItemSerializer : GeneratedSerializer<CallActionItem> {
    /**
     * Element order here fixes the indices 0, 1 and 2 that deserialize matches on; only
     * description is marked as required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.tools.nornedex.engine.CallConversationEngine.CallActionItem",
        this@CallActionItemSerializer,
        3
    ).apply {
        addElement("description", isOptional = false)
        addElement("tool_name", isOptional = true)
        addElement("tool_args", isOptional = true)
    }

    /**
     * Listed in the same order as the descriptor elements; the last two accept null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable
        )

    override fun serialize(
        encoder: Encoder, value: CallActionItem
    ) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // The item's fields are written by CallActionItem itself, inside the
        // beginStructure/endStructure pair.
        CallActionItem.`write$Self$app_release`(value, output, desc)
        output.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): CallActionItem {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Bitmask of decoded elements: 1 is description, 2 is tool_name and 4 is tool_args. For
        // example, input holding only description and tool_args gives 1 or 4 = 5.
        var seen = 0
        var done = false
        var description: String? = null
        var toolName: String? = null
        var toolArgs: String? = null
        while (!done) {
            when (val index = input.decodeElementIndex(desc)) {
                0 -> {
                    description = input.decodeStringElement(desc, 0)
                    seen = seen or 1
                }
                1 -> {
                    // The value decoded so far is passed as the previous value, so a repeated key
                    // replaces the earlier value.
                    toolName = input.decodeNullableSerializableElement(desc, 1, String.serializer(), toolName)
                    seen = seen or 2
                }
                2 -> {
                    toolArgs = input.decodeNullableSerializableElement(desc, 2, String.serializer(), toolArgs)
                    seen = seen or 4
                }
                // DECODE_DONE ends the loop; any other index not listed above fails with
                // UnknownFieldException.
                CompositeDecoder.DECODE_DONE -> done = true
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        // 合成构造函数按 seen 位掩码检查必需字段并补上默认值
        return CallActionItem(seen, description, toolName, toolArgs, null)
    }
}
