/*
 * Exposes an agent tool that reads and changes the auto-answer call settings held in CallSettings.
 * execute reads the action argument and branches on it. status reads the current value of three
 * settings flows. enable and disable switch the flag through setCallAutoAnswer, while the delay
 * and prompt are written directly into the DataStore under CallSettings keys. Every outcome,
 * including bad input, is returned as ToolSuccess or ToolFailure text.
 */
package app.tools

import androidx.datastore.preferences.core.edit
import app.call.settings.CallSettings
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * 管理 AI 自动接听电话功能
 * 支持开启/关闭自动接听、设置接听延迟、设置接听人设。
 */
class ManageCallEventTool(
    private val callSettings: CallSettings
) : ToolDefinition2 {

    override val id: String? = null
    override val title get() = description
    override val tags = emptyList<String>()

    override val loadMode: ToolLoadMode
        get() = ToolLoadMode.DEFAULT

    override val name = "manage_call_event"

    override val description: String
        get() = "管理AI自动接听电话功能。\nActions:\n- status: 查看当前自动接听配置（开关、延迟、AI人设）\n- enable: 开启自动接听，可选 delay_seconds(1-10, 默认3)\n- disable: 关闭自动接听\n- set_prompt: 设置AI接听人设（prompt参数）"

    val requiredPermissions: List<String>
        get() = emptyList()

    /**
     * Only action is required; delay_seconds and prompt are optional and each is read by one
     * action. The schema states no numeric range, so the 1 to 10 limit is applied in execute.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonArray("required") {
            add("action")
        }
        putJsonObject("properties") {
            putJsonObject("action") {
                put("type", "string")
                put("description", "要执行的操作")
                putJsonArray("enum") {
                    add("status")
                    add("enable")
                    add("disable")
                    add("set_prompt")
                }
            }
            putJsonObject("delay_seconds") {
                put("type", "integer")
                put("description", "自动接听延迟（秒），1-10，仅 enable 时使用")
            }
            putJsonObject("prompt") {
                put("type", "string")
                put("description", "AI接听人设 prompt，仅 set_prompt 时使用")
            }
        }
    }

    override val isAvailable: Boolean
        get() = false

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        // A missing action key returns a failure at once, before any settings are touched.
        val action = arguments["action"]?.let { it.jsonPrimitive.content } ?: return ToolFailure("Missing action parameter")

        return when (action) {
            "status" -> {
                // first() takes the current value of each flow once instead of collecting updates.
                val enabled = callSettings.autoAnswer.first()
                val delay = callSettings.autoAnswerDelay.first()
                val prompt = callSettings.systemPrompt.first()
                val sb = StringBuilder()
                sb.appendLine("自动接听: ${if (enabled) "✅ 已开启" else "❌ 已关闭"}")
                sb.appendLine("接听延迟: ${delay}秒")
                // Long prompts are cut for display: a 150-character prompt shows its first 100
                // characters followed by "...".
                sb.appendLine("AI人设: ${prompt.take(100)}${if (prompt.length > 100) "..." else ""}")
                ToolSuccess(sb.toString())
            }
            "enable" -> {
                // A missing or non-integer delay_seconds falls back to 3, and coerceIn clamps the
                // rest, so 0 becomes 1 and 25 becomes 10.
                val delay = (arguments["delay_seconds"]?.let { it.jsonPrimitive.intOrNull } ?: 3)
                    .coerceIn(1, 10)
                // The flag and the delay are written in two separate steps, the flag first.
                callSettings.setCallAutoAnswer(true)
                callSettings.dataStore.edit { prefs ->
                    prefs[CallSettings.AUTO_ANSWER_DELAY_KEY] = delay
                }
                ToolSuccess("已开启自动接听，延迟 ${delay}秒")
            }
            "disable" -> {
                callSettings.setCallAutoAnswer(false)
                ToolSuccess("已关闭自动接听")
            }
            "set_prompt" -> {
                // Only a missing prompt key fails; any value that is present is stored as given,
                // with no length check.
                val prompt = arguments["prompt"]?.let { it.jsonPrimitive.content }
                if (prompt != null) {
                    callSettings.dataStore.edit { prefs ->
                        prefs[CallSettings.SYSTEM_PROMPT_KEY] = prompt
                    }
                    ToolSuccess("已更新AI接听人设")
                } else {
                    ToolFailure("Missing prompt parameter")
                }
            }
            else -> ToolFailure("Unknown action: $action. Use status/enable/disable/set_prompt")
        }
    }
}
