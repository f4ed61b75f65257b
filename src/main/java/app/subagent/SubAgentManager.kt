package app.subagent

import android.content.Context
import android.util.Log
import app.agent.LlmAgent
import app.config.ActionRefProvider
import app.tools3.ToolRegistry
import com.lorlarix.osbot.llm.model.ToolDefinition
import com.lorlarix.osbot.subagent.model.SubAgentsConfig
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Ties bundled assets, an agents folder on external storage and the tool registry together. The
 * config JSON is read from the external file first, then from the bundled asset, and otherwise an
 * empty config is used. Each enabled agent in it is registered as an AgentTool.
 */
class SubAgentManager(val context: Context, private val agentLoop: LlmAgent, private val toolRegistry: ToolRegistry) {
    /**
     * Assigned by each refreshSubAgents call; being lateinit, it makes subAgentsConfig return null
     * until the first refresh.
     */
    private lateinit var config: SubAgentsConfig

    /** The sub-agents config last loaded, or null before the first refresh. */
    val subAgentsConfig: SubAgentsConfig? get() = if (::config.isInitialized) config else null
    /**
     * Must be set before refreshSubAgents runs, otherwise registerSubAgents logs a warning and
     * registers nothing.
     */
    var configProvider: ActionRefProvider? = null
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * The agents and prompts folders sit in the parent of the app's external files directory. They
     * are null when getExternalFilesDir returns null, and then disk extraction and disk loading
     * are skipped and saving throws.
     */
    private val agentsDir = context.getExternalFilesDir(null)?.parentFile?.let { File(it, "agents") }
    private val promptsDir = context.getExternalFilesDir(null)?.parentFile?.let { File(it, "prompts") }
    private val externalConfigFile = agentsDir?.let { File(it, "sub_agents_config.json") }
    /**
     * Holds the raw config JSON text, empty until reloadConfig or saveConfig sets it; scope
     * exposes it read-only.
     */
    private val configState = MutableStateFlow("")
    val scope: StateFlow<String> = configState.asStateFlow()

    /**
     * Recursively mirrors an asset subtree into targetDir, keeping existing files unless their
     * name is in protectedFiles. An entry counts as a directory only when listing it returns
     * names, so an empty asset directory is treated as a file, and a failed open is only logged.
     */
    fun extractAssets(targetDir: File, assetSubdir: String) {
        val assets = context.assets.list(assetSubdir) ?: return
        if (assets.isEmpty()) return
        targetDir.mkdirs()
        for (name in assets) {
            val assetPath = "$assetSubdir/$name"; val targetFile = File(targetDir, name)
            val assetList = context.assets.list(assetPath); val isDir = assetList != null && assetList.isNotEmpty()
            if (isDir) extractAssets(targetFile, assetPath)
            else {
                val isProtected = name in protectedFiles
                // Example: if both README.md and a.json already exist on disk, only README.md is
                // rewritten.
                if (!targetFile.exists() || isProtected) {
                    try { val content = context.assets.open(assetPath).bufferedReader().use { it.readText() }; targetFile.writeText(content); if (isProtected) Log.d("SubAgentManager", "Overwritten protected asset: $assetPath") else Log.d("SubAgentManager", "Extracted asset: $assetPath -> ${targetFile.absolutePath}") } catch (e: Exception) { Log.w("SubAgentManager", "Failed to extract $assetPath", e) }
                }
            }
        }
    }

    /**
     * A single-level copy of assets/prompts: unlike extractAssets it does not descend into
     * subdirectories and has no protected files.
     */
    fun extractPrompts() {
        val targetDir = promptsDir ?: return
        try {
            val promptFiles = context.assets.list("prompts") ?: return; if (promptFiles.isEmpty()) return; targetDir.mkdirs()
            for (fileName in promptFiles) {
                // An existing prompt file is never replaced, so prompts edited on disk survive
                // later initializations.
                val targetFile = File(targetDir, fileName); if (targetFile.exists()) continue
                try { val content = context.assets.open("prompts/$fileName").bufferedReader().use { it.readText() }; targetFile.writeText(content); Log.d("SubAgentManager", "Extracted prompt: prompts/$fileName -> ${targetFile.absolutePath}") } catch (e: Exception) { Log.w("SubAgentManager", "Failed to extract prompts/$fileName", e) }
            }
        } catch (e: Exception) { Log.w("SubAgentManager", "Failed to extract prompts assets", e) }
    }

    /**
     * Keeps the registry tools whose names appear in toolNames, and drops any name starting with
     * agent_ even if it is listed. Order follows the registry, not toolNames, and names with no
     * matching tool are dropped silently.
     */
    private fun filterTools(toolNames: List<String>): List<ToolDefinition> {
        return toolRegistry.getAllTools().filter { !it.name.startsWith("agent_") && toolNames.contains(it.name) }
            .map { tool -> ToolDefinition(tool.name, tool.title, tool.parameters) }
    }

    /**
     * A parse failure in the external file is logged and falls through to the bundled asset rather
     * than aborting.
     */
    private fun loadConfig(): SubAgentsConfig {
        val externalFile = agentsDir?.let { File(it, "sub_agents_config.json") }; val j = json
        if (externalFile != null && externalFile.exists()) { try { val content = externalFile.readText(); val parsed = j.decodeFromString<SubAgentsConfig>(content); Log.i("SubAgentManager", "Loaded config from ${externalFile.absolutePath}: ${parsed.agents.size} agents"); return parsed } catch (e: Exception) { Log.e("SubAgentManager", "Failed to parse external config", e) } }
        // A missing or unparsable asset is ignored without logging, leaving the empty config
        // below.
        try { val content = context.assets.open("agents/sub_agents_config.json").bufferedReader().use { it.readText() }; val parsed = j.decodeFromString<SubAgentsConfig>(content); Log.d("SubAgentManager", "Loaded config from assets: ${parsed.agents.size} agents"); return parsed } catch (e: Exception) {}
        Log.d("SubAgentManager", "No agents config found, using empty config"); return SubAgentsConfig()
    }

    /**
     * Returns the count actually registered. Disabled agents, and agents whose prompt loading or
     * registration throws, are skipped without stopping the loop.
     */
    private fun registerSubAgents(config: SubAgentsConfig): Int {
        if (config.agents.isEmpty()) { Log.d("SubAgentManager", "No sub-agents configured"); return 0 }
        val provider = configProvider ?: run { Log.w("SubAgentManager", "ConfigProvider not set, skipping sub-agent registration"); return 0 }
        var registered = 0
        for (agentDef in config.agents) {
            if (!agentDef.enabled) { Log.d("SubAgentManager", "Sub-agent '${agentDef.name}' is disabled, skipping"); continue }
            try {
                // Inline promptTxt takes precedence over promptFile; with neither set, the system
                // prompt is empty.
                val systemPrompt = if (agentDef.promptTxt.isNotEmpty()) { agentDef.promptTxt } else if (agentDef.promptFile.isNotEmpty()) { loadPrompt(agentDef.promptFile) } else { "" }
                val preResolvedTools = filterTools(agentDef.tools)
                val tool = AgentTool(definition = agentDef, agentLoop = agentLoop, resolvedTools = preResolvedTools, systemPrompt = systemPrompt, configProvider = provider)
                toolRegistry.register(tool); registered++; Log.i("SubAgentManager", "Registered sub-agent tool: ${tool.identifier} with ${preResolvedTools.size} tools")
            } catch (e: Exception) { Log.e("SubAgentManager", "Failed to register sub-agent '${agentDef.name}'", e) }
        }
        return registered
    }

    /**
     * Copies the bundled agents and prompts to external storage, publishes the config text and
     * registers the sub-agent tools.
     */
    fun initialize() { agentsDir?.let { extractAssets(it, "agents") }; extractPrompts(); reloadConfig(); refreshSubAgents() }

    /**
     * Removing every agent_-prefixed tool before registering keeps repeated refreshes from leaving
     * stale or duplicate sub-agent tools.
     */
    fun refreshSubAgents() { toolRegistry.removeByPrefix("agent_"); config = loadConfig(); registerSubAgents(config) }

    /**
     * Only publishes the text to configState and neither parses nor registers it, so
     * refreshSubAgents is still needed for agents to change. A read error on the external file
     * falls back to the asset text.
     */
    fun reloadConfig() { val content = externalConfigFile?.takeIf { it.exists() }?.let { try { it.readText() } catch (e: Exception) { Log.e("SubAgentManager", "读取外部配置文件失败", e); loadDefaultConfig() } } ?: loadDefaultConfig(); configState.value = content }

    /**
     * The last fallback is the JSON encoding of an empty SubAgentsConfig.
     */
    private fun loadDefaultConfig(): String { try { return context.assets.open("agents/sub_agents_config.json").bufferedReader().use { it.readText() } } catch (e: Exception) { Log.w("SubAgentManager", "读取 assets 默认配置失败，使用空配置: ${e.message}") }; return json.encodeToString(SubAgentsConfig.serializer(), SubAgentsConfig()) }

    /**
     * Looks in the external prompts folder, then in the bundled asset, then returns an empty
     * string. A read error on an existing external file is not caught here, so registerSubAgents'
     * catch skips that agent.
     */
    private fun loadPrompt(promptName: String): String { val promptFile = promptsDir?.let { File(it, promptName) }; if (promptFile != null && promptFile.exists()) { val content = promptFile.readText(); Log.d("SubAgentManager", "Loaded prompt from ${promptFile.absolutePath}"); return content }; try { return context.assets.open("prompts/$promptName").bufferedReader().use { it.readText() } } catch (e: Exception) {}; Log.w("SubAgentManager", "Prompt file not found: prompts/$promptName, using empty prompt"); return "" }

    // Parsing first rejects invalid JSON before anything is written
    fun saveConfig(configJson: String) { json.decodeFromString<SubAgentsConfig>(configJson); val dir = agentsDir ?: throw IllegalStateException("外部存储不可用，无法保存 SubAgent 配置"); val file = externalConfigFile ?: throw IllegalStateException("外部存储不可用，无法保存 SubAgent 配置"); dir.mkdirs(); file.writeText(configJson); configState.value = configJson; Log.i("SubAgentManager", "SubAgent 配置已保存到: ${file.absolutePath}") }

    // Assets that are overwritten on every extraction, even if already present
    companion object { private val protectedFiles = setOf("README.md") }
}
