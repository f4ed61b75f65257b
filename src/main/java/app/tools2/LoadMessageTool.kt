/*
 * Exposes a tool that loads one stored message by ID from the repository and returns it as text,
 * optionally with neighbouring messages. execute reads message_id and an optional integer context
 * from the JSON input and clamps context to 0..20. Each message is formatted as a header line with
 * role, local time and ID, followed by its content. A missing ID, an unknown ID or an exception
 * raised inside the try block is returned as a ToolFailure rather than thrown.
 */
package app.tools2

import app.agent2.MessageRepository
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class LoadMessageTool(private val conversationRepository: MessageRepository) : ToolDefinition2 {

    override val name: String = "load_message"
    override val title: String =
        "查看历史消息：按消息 ID 加载完整内容，可通过 context 参数同时加载前后 N 条消息获取上下文。配合 search_history 使用。"
    override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT
    override val isAvailable: Boolean = false
    override val id: String? = null
    override val tags: List<String> = emptyList()
    override val description: String? get() = title

    private val parametersSchema: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("message_id") {
                put("type", "string")
                put("description", "The message ID from search_history results")
            }
            putJsonObject("context") {
                put("type", "integer")
                put(
                    "description",
                    "Number of messages to load before and after the target message (default: 0, max: 20)"
                )
            }
        }
        putJsonArray("required") {
            add("message_id")
        }
    }

    override val parameters: JsonObject
        get() = parametersSchema

    override suspend fun execute(input: JsonObject, context: ExecutionContext): ToolResult {
        // The value is taken as the primitive's content, so a JSON number such as 42 is accepted
        // as the ID "42".
        val messageId = input["message_id"]?.let { it.jsonPrimitive.content }
            ?: return ToolFailure("Missing required parameter: message_id", false)

        // A context that is absent or not an integer, such as "abc" or 2.5, yields null from
        // intOrNull and so falls back to 0.
        val contextSize = input["context"]
            ?.let { it.jsonPrimitive.intOrNull }
            ?: 0
        // Clamping bounds the window: 50 becomes 20, and -3 becomes 0, which selects the
        // single-message branch.
        val clampedContext = contextSize.coerceIn(0, 20)

        return try {
            // An unknown ID returns from execute directly with a failure; this return is inside
            // the try but throws nothing.
            val message = conversationRepository.getMessageById(messageId)
                ?: return ToolFailure("Message not found: $messageId", false)

            // Times use the device's default time zone and locale; a new formatter per call avoids
            // sharing SimpleDateFormat, which is not thread-safe.
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            if (clampedContext == 0) {
                val time = fmt.format(Date(message.timestamp))
                val text = "--- [${message.role}] $time | id: ${message.id} ---\n" +
                        "${message.content}\n"
                // trim removes the trailing newline and any surrounding whitespace in the message
                // content.
                ToolSuccess(text.trim())
            } else {
                // The header below reports messages.size as the repository returns it, not a count
                // computed as 2 × clampedContext + 1.
                val messages = conversationRepository.getContextMessages(message, clampedContext)
                val sb = StringBuilder()
                sb.appendLine("Message with $clampedContext context messages (${messages.size} total):")
                sb.appendLine()
                for (msg in messages) {
                    val time = fmt.format(Date(msg.timestamp))
                    // Mark the requested message within its context
                    val marker = if (msg.id == messageId) " <<<" else ""
                    sb.appendLine("--- [${msg.role}] $time | id: ${msg.id}$marker ---")
                    sb.appendLine(msg.content)
                    sb.appendLine()
                }
                // trim drops the blank line appended after the last message.
                ToolSuccess(sb.toString().trim())
            }
        } catch (e: Exception) {
            // Only the exception's message text is kept, so a null message appears in the result
            // as the text null.
            ToolFailure("Failed to load message: ${e.message}", false)
        }
    }
}
