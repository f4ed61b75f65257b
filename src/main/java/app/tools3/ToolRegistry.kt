package app.tools3

import app.calls.data.SettingsDataStore
import com.lorlarix.osbot.llm.model.ToolDefinition
import java.util.concurrent.ConcurrentHashMap

/**
 * Tool registry with on-demand activation.
 */
class ToolRegistry(
    private val settingsDataStore: SettingsDataStore
) {
    /**
     * Keyed by tool name, so names must be unique across all registered tools.
     */
    private val tools = ConcurrentHashMap<String, ToolDefinition2>()
    private val modeOverrides = ConcurrentHashMap<String, ToolLoadMode>()

    fun register(tool: ToolDefinition2) {
        // A second tool with the same name replaces the first one.
        tools[tool.name] = tool
    }

    fun getTool(name: String): ToolDefinition2? {
        return tools[name]
    }

    /**
     * Get all registered tools including unavailable ones.
     */
    fun getAllTools(): List<ToolDefinition2> {
        return tools.values.toList()
    }

    /**
     * Overrides a tool's own loadMode, e.g. when its heat moves it between DEFAULT and ON_DEMAND.
     */
    fun setModeOverride(name: String, mode: ToolLoadMode) {
        modeOverrides[name] = mode
    }

    /**
     * Resolve effective load mode for a tool, considering overrides.
     */
    fun resolveMode(tool: ToolDefinition2): ToolLoadMode {
        // An override always wins over the tool's own loadMode, so a tool can be moved between
        // DEFAULT and ON_DEMAND without re-registering it.
        return modeOverrides[tool.name] ?: tool.loadMode
    }

    /**
     * Activate an ON_DEMAND tool (if first-granted), returning it if available.
     */
    suspend fun activateOnDemand(name: String): ToolDefinition2? {
        val tool = tools[name] ?: return null
        if (resolveMode(tool) != ToolLoadMode.ON_DEMAND) return null
        // A tool without a settingKey needs no approval and is returned as soon as its mode
        // matches.
        val grantKey = tool.settingKey ?: return tool
        return if (settingsDataStore.isFirstTimeApproved(grantKey)) tool else null
    }

    /**
     * Get tool definitions available to the LLM (first-granted).
     */
    suspend fun getAvailableDefinitions(blockedTools: List<String>? = null): List<ToolDefinition> {
        val available = tools.values
            .filter { tool ->
                val mode = resolveMode(tool)
                // Only DEFAULT tools are offered up front; ON_DEMAND tools are reached through
                // searchTools and activateOnDemand instead.
                if (mode != ToolLoadMode.DEFAULT) return@filter false

                val grantKey = tool.settingKey
                val isGranted = if (grantKey != null) {
                    settingsDataStore.isFirstTimeApproved(grantKey)
                } else {
                    true
                }
                // A null list blocks nothing; blocking matches exact tool names.
                isGranted && (blockedTools == null || !blockedTools.contains(tool.name))
            }
            .map { ToolDefinition(it.name, it.title, it.parameters) }

        val blockedInfo = if (blockedTools != null) " (blocked: ${blockedTools.size})" else ""
        android.util.Log.d("ToolRegistry", "Loaded ${available.size} tools$blockedInfo (total: ${tools.size})")
        return available
    }


    /**
     * Get enabled ON_DEMAND tools.
     */
    suspend fun getEnabledOnDemandTools(): List<ToolDefinition2> {
        return tools.values
            .filter { resolveMode(it) == ToolLoadMode.ON_DEMAND }
            .filter { tool ->
                val key = tool.settingKey
                if (key != null) settingsDataStore.isFirstTimeApproved(key) else true
            }
    }

    /**
     * Search for ON_DEMAND tools (only first-granted).
     */
    suspend fun searchTools(query: String): List<ToolDefinition2> {
        // Splits on single spaces and drops the empty pieces, so "snake  game" gives ["snake",
        // "game"] and an all-blank query returns nothing rather than every tool.
        val keywords = query.lowercase().split(" ").filter { it.isNotBlank() }
        if (keywords.isEmpty()) return emptyList()

        return tools.values
            .filter { resolveMode(it) == ToolLoadMode.ON_DEMAND }
            .filter { tool ->
                val key = tool.settingKey
                if (key != null) settingsDataStore.isFirstTimeApproved(key) else true
            }
            .filter { tool ->
                // Search in name and title
                val name = tool.name.lowercase()
                val title = tool.title.lowercase()

                // Any one keyword is enough; each is a substring check on the lowercased name or
                // title.
                keywords.any { keyword ->
                    name.contains(keyword) || title.contains(keyword)
                }
            }
    }

    /**
     * The equipment section of the system prompt: the tools offered every turn, and the ON_DEMAND
     * ones reachable through call_tool. Regenerated when the heat policy moves a tool.
     */
    fun generateEquipmentPrompt(): String {
        val (equipped, onDemand) = tools.values.sortedBy { it.name }.partition { resolveMode(it) == ToolLoadMode.DEFAULT }
        equipmentPrompt = "已装备工具: " + equipped.joinToString { it.name } + "\n按需工具(经 call_tool 调用): " + onDemand.joinToString { it.name + "(" + it.title + ")" }
        return equipmentPrompt
    }

    @Volatile
    var equipmentPrompt: String = ""
        private set

    /**
     * Remove all tools whose names start with the given prefix.
     */
    fun removeByPrefix(prefix: String) {
        // Matching keys are copied into a list before any are removed.
        tools.keys.filter { it.startsWith(prefix) }.forEach { tools.remove(it) }
    }

}
