/*
 * Previews generated React Native code by turning a file the app wrote into a bundle and handing
 * back a route that opens it. execute resolves code_path to its canonical path and accepts it only
 * under the app's files directory or the saved-apps directory, and only if it is a regular file.
 * It then reads the text and passes it with the component name to
 * RNBundleManager.buildDynamicBundle. The reply gives the bundle path and an rn_preview route that
 * carries that path as its bundlePath query value.
 */
package subagent

import android.content.Context
import app.rn.RNAppRepository
import app.rn.RNBundleManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import java.io.File
import java.net.URLEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * preview_rn_ui: builds a React Native bundle from generated code (the code_path generate_rn_ui
 * wrote, or a saved app's index.js) and gives the rn_preview route that shows it.
 */
class RnAppTool(
    private val context: Context,
    private val bundleManager: RNBundleManager,
    private val appRepository: RNAppRepository
) : ToolDefinition2 {
    override val id: String? = null
    override val name = "preview_rn_ui"
    override val title = "预览 React Native 界面：用 code_path 指向的代码构建 bundle 并打开预览"
    override val description = title
    override val tags = emptyList<String>()
    override val isAvailable = true
    /**
     * ON_DEMAND keeps the tool out of the default set. The schema below makes code_path the only
     * required argument.
     */
    override val loadMode = ToolLoadMode.ON_DEMAND
    override val parameters = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("code_path") { put("type", "string"); put("description", "generate_rn_ui 或 list_rn_tools 给出的代码路径") }
            putJsonObject("component_name") { put("type", "string"); put("description", "组件名，默认 App") }
        }
        putJsonArray("required") { add(JsonPrimitive("code_path")) }
    }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        val path = arguments["code_path"]?.jsonPrimitive?.contentOrNull ?: return ToolFailure("Missing 'code_path'")
        val file = File(path)
        // Only code the app wrote itself can be previewed: its files or a saved app.
        val allowed = listOf(this.context.filesDir, appRepository.getAppsDir()).any { file.canonicalPath.startsWith(it.canonicalPath) }
        if (!allowed || !file.isFile) return ToolFailure("Code not found: $path")
        // A missing, null or whitespace-only component_name falls back to "App". For example, "  "
        // becomes App.
        val component = arguments["component_name"]?.jsonPrimitive?.contentOrNull?.ifBlank { null } ?: "App"
        val bundle = bundleManager.buildDynamicBundle(file.readText(), component)
        // URLEncoder encodes "/" as %2F and a space as "+", so the whole bundle path travels as
        // one query value of the route.
        return ToolSuccess("Preview bundle: $bundle\nRoute: rn_preview/$component?bundlePath=${URLEncoder.encode(bundle, "UTF-8")}")
    }
}
