/*
 * Exposes a single tool that lets the model discover and invoke on-demand tools through the
 * registry. execute reads the action argument and dispatches to search, list or call. Search and
 * list format registry results as text. Call first asks the registry to activate the named tool,
 * then hands the arguments to the injected ToolExecutor by name. The toolExecutor property must be
 * set after construction and before any call action runs.
 */
package app.tool

import android.util.Log
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolExecutor
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolRegistry
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * call_tool 工具：按需发现和调用扩展工具。
 * - action=search：按关键词搜索扩展工具，返回名称、描述、参数
 * - action=list：列出所有可用的扩展工具
 * - action=call：调用指定的扩展工具，转发到 [ToolExecutor.executeTool]
 */
class CallToolTool(
    private val registry: ToolRegistry
) : ToolDefinition2 {
    /**
     * 延迟注入的 ToolExecutor 引用，用于将 call 操作转发到具体工具执行。
     */
    lateinit var toolExecutor: ToolExecutor

    /**
     * Only action is required by the schema; query and tool_name are checked at runtime by the
     * matching branch.
     */
    private val schema: JsonObject = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject {
            put("action", buildJsonObject {
                put("type", "string")
                put("description", "操作类型: search / list / call")
                put("enum", buildJsonArray {
                    add(JsonPrimitive("search")); add(JsonPrimitive("list")); add(JsonPrimitive("call"))
                })
            })
            put("query", buildJsonObject {
                put("type", "string")
                put("description", "搜索关键词（action=search 时必填）")
            })
            put("tool_name", buildJsonObject {
                put("type", "string")
                put("description", "要调用的工具名称（action=call 时必填）")
            })
            put("tool_arguments", buildJsonObject {
                put("type", "object")
                put("description", "传递给目标工具的参数（action=call 时使用）")
            })
        })
        put("required", buildJsonArray { add(JsonPrimitive("action")) })
    }

    override val id: String? get() = null
    override val name: String get() = "call_tool"
    override val title: String get() = """
        动态工具调用：搜索、列举和调用扩展工具。
        action:
          - "search": 按 query 搜索扩展工具，返回名称、描述和参数说明
          - "list": 列出所有可用的扩展工具
          - "call": 调用指定扩展工具，需提供 tool_name 和 tool_arguments
    """.trimIndent()

    /**
     * Description reuses the multi-line title text, so the two always match.
     */
    override val description: String get() = title
    override val isAvailable: Boolean get() = true
    override val tags: List<String> get() = listOf()
    override val loadMode: ToolLoadMode get() = ToolLoadMode.DEFAULT
    override val parameters: JsonObject get() = schema

    override suspend fun execute(args: JsonObject, context: ExecutionContext): ToolResult {
        // jsonPrimitive throws IllegalArgumentException if action is an object or array, while an
        // explicit JSON null yields null from contentOrNull and falls into the missing-action
        // branch.
        return when (val action = args["action"]?.jsonPrimitive?.contentOrNull) {
            "search" -> executeSearch(args)
            "list" -> executeList()
            "call" -> executeCall(args, context)
            null -> ToolFailure("缺少 action 参数", false)
            else -> ToolFailure("未知 action: $action，支持 search / list / call", false)
        }
    }

    private suspend fun executeSearch(args: JsonObject): ToolResult {
        val query = args["query"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("action=search 时需要 query 参数", false)
        val results = registry.searchTools(query)
        // No match is reported as a success message rather than a failure.
        if (results.isEmpty()) return ToolSuccess("未找到匹配「$query」的扩展工具")
        // Each tool becomes a trimmed block of name, title and the parameter schema printed as
        // JSON, with blocks separated by a blank line.
        val formatted = results.joinToString("\n\n") { tool ->
            buildString {
                appendLine("📦 ${tool.name}")
                appendLine("   描述: ${tool.title}")
                appendLine("   参数: ${tool.parameters}")
            }.trim()
        }
        return ToolSuccess(formatted)
    }

    private suspend fun executeList(): ToolResult {
        // Lists from getEnabledOnDemandTools, a different registry call from the searchTools call
        // that search uses.
        val enabled = registry.getEnabledOnDemandTools()
        if (enabled.isEmpty()) return ToolSuccess("当前没有可用的扩展工具")
        val formatted = enabled.joinToString("\n\n") { tool ->
            buildString {
                appendLine("📦 ${tool.name}")
                appendLine("   描述: ${tool.title}")
                appendLine("   参数: ${tool.parameters}")
            }.trim()
        }
        return ToolSuccess(formatted)
    }

    private suspend fun executeCall(args: JsonObject, context: ExecutionContext): ToolResult {
        val targetName = args["tool_name"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("action=call 时需要 tool_name 参数", false)
        // The activated tool is only used as an existence check; execution goes through the
        // executor by name.
        val tool = registry.activateOnDemand(targetName) ?: return ToolFailure(
            "未找到扩展工具: $targetName", false
        )
        // Missing tool_arguments becomes an empty object; a non-object value makes jsonObject
        // throw IllegalArgumentException.
        val toolArgs = args["tool_arguments"]?.jsonObject ?: JsonObject(emptyMap())
        // Delegate to ToolExecutor for actual execution
        Log.d("CallToolTool", "Delegating call to ON_DEMAND tool: $targetName with args: $toolArgs")
        // Throws UninitializedPropertyAccessException if toolExecutor has not been assigned yet.
        return toolExecutor.executeTool(targetName, toolArgs, context)
    }
}
