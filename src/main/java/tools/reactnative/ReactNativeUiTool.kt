/*
 * Turns a free-text UI request into React Native code through RNCodeGenerator.generateWithReview,
 * writes it to one fixed file in the app's files directory, and returns the file path, the code
 * and hints for the follow-up preview and save calls. With ON_DEMAND load mode, ToolRegistry
 * leaves it out of the per-turn definitions and offers it only through activation or search, and
 * only once the "react_native" key is first-time approved.
 */
package tools.reactnative

import android.content.Context
import app.rn.RNCodeGenerator
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File

/**
 * RN tool that generates UI code on demand.
 */
class ReactNativeUiTool(
    private val context: Context,
    private val rnCodeGenerator: RNCodeGenerator
) : ToolDefinition2 {

    override val id: String? = null
    override val name: String = "generate_rn_ui"
    /**
     * ToolRegistry.searchTools matches lowercased query words against this title, so the example
     * phrases, Chinese ones included, let the tool be found by search.
     */
    override val title: String = """Generate React Native UI code based on user requirements.
This tool uses AI to create interactive UI components that can be previewed and saved as reusable tools.
创建小程序、小游戏
Examples:
- "Create a counter with increment/decrement buttons"
- "Build a todo list with add/delete functionality"
- "Make a simple calculator
- "给我写一个贪吃蛇小游戏"
- "给我写一个计算器小程序""""
    override val description = title
    override val tags = emptyList<String>()
    override val isAvailable = true
    /**
     * ToolRegistry.setModeOverride can replace this mode by name.
     */
    override val loadMode = ToolLoadMode.ON_DEMAND
    override val settingKey = "react_native"
    override val parameters = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject {
            put("request", buildJsonObject {
                put("type", "string")
                put("description", "User's UI requirement description")
            })
        })
        put("required", buildJsonArray {
            add("request")
        })
    }

    override suspend fun execute(arguments: JsonObject, executionContext: ExecutionContext): ToolResult {
        // An absent request ends the call here with a non-retryable failure, before any code is
        // generated.
        val request = arguments["request"]?.jsonPrimitive?.content
            ?: return ToolFailure(
                error = "Missing 'request' parameter",
                shouldRetry = false
            )

        return try {
            // Generate code
            val code = rnCodeGenerator.generateWithReview(request)

            // Save to temp file for preview
            val tempFile = File(context.filesDir, "temp_rn_ui.js")
            // The file name never changes, so each call overwrites the previous code and the
            // returned path always points at the latest result.
            tempFile.writeText(code)

            ToolSuccess(
                result = """
React Native UI generated successfully!

Code saved to: ${tempFile.absolutePath}

To preview this UI, use the preview_rn_ui tool:
preview_rn_ui(code_path="${tempFile.absolutePath}")

To save as a reusable tool, use:
save_rn_tool(name="my_tool", code_path="${tempFile.absolutePath}", description="...")

Generated code:
```javascript
$code
```
                """.trimIndent()
            )
        } catch (e: Exception) {
            // Generation and file-write errors both end up here, with the exception message placed
            // in the error text.
            ToolFailure(
                error = "Failed to generate RN UI: ${e.message}",
                shouldRetry = false
            )
        }
    }
}
