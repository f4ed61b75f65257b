/*
 * Adapts one provider tool to ToolDefinition2. It builds a sanitized name from the package and
 * tool name, exposes the tool's input schema as parameters, and forwards execute to
 * AppToolManager.callTool. The result is turned into ToolSuccess or ToolFailure, with call errors
 * marked retryable and tool-reported errors not.
 */
package app.background

import android.util.Log
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AppToolWrapper(
    private val appToolManager: AppToolManager,
    private val packageName: String,
    private val toolDef: AppToolDefinition,
    private val label: String?
) : ToolDefinition2 {

    /**
     * Example: package "com.example.app" with tool "my tool" gives "com_example_app__my tool", which
     * becomes "com_example_app__my_tool".
     */
    override val name: String = run {
        val excluded = setOf("debug", "test", "beta", "staging", "dev", "alpha", "internal")
        val segments = packageName.split(".")
        // Only trailing build-type words are dropped: "com.foo.app.debug" with tool "sync" gives
        // "com_foo_app__sync", while "com.dev.app" keeps "dev".
        val filtered = segments.dropLastWhile { it in excluded }
            .ifEmpty { segments }  // 防止全是排除词的极端情况（例如整个包名就叫 debug）
        "${filtered.joinToString("_")}__${toolDef.name}"
            .replace(Regex("[^a-zA-Z0-9_.-]"), "_")
    }

    private val toolName = toolDef.name
    /**
     * E.g. description "Send message" with label "Chat" gives "Send message [Chat]"; a null or
     * blank label leaves the description alone.
     */
    private val displayName = if (!label.isNullOrBlank()) "${toolDef.description} [${label}]" else toolDef.description
    override val description        get() = this.category
    override val title              = displayName
    override val parameters         = toolDef.inputSchema ?: JsonObject(emptyMap())
    override val isAvailable: Boolean = false
    override val loadMode = ToolLoadMode.ON_DEMAND

    override suspend fun execute(args: JsonObject, context: ExecutionContext): ToolResult {
        return try {
            val raw = appToolManager.callTool(packageName, toolName, args)
            toToolResult(raw)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("AppToolWrapper", "调用 App 工具失败 [$packageName/$toolName]: ${e.message}", e)
            // Binding, timeout, RPC and parsing failures all end here as retryable.
            ToolFailure("App 工具调用失败: ${e.message}", shouldRetry = true)
        }
    }

    private val category get() = "其它应用"

    private fun toToolResult(raw: kotlinx.serialization.json.JsonElement): ToolResult {
        val obj      = raw.jsonObject
        // A missing isError, or one that is not a boolean, counts as success.
        val isError  = obj["isError"]?.let { it.jsonPrimitive.booleanOrNull } ?: false
        val content  = obj["content"]?.let { it.jsonArray }
        // Content items are joined with newlines, and without a content key the raw JSON text is
        // returned. A non-array content, or a non-object raw such as JsonNull, throws and becomes
        // a retryable failure in execute.
        val content2 = content?.joinToString("\n") { JsonTextMapper.TEXT_EXTRACTOR(it) as String }
            ?: raw.toString()
        return if (isError) ToolFailure(content2, shouldRetry = false) else ToolSuccess(content2)
    }

    override val tags        = emptyList<String>()
    override val id             = null

}
