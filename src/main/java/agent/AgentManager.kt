/*
 * Loads agent definitions from an "agents" directory beside the app's external files directory and
 * from bundled assets, then wires them into the tool registry and the message bus. initialize()
 * drives everything in order: it copies asset agent files out without overwriting, loads external
 * configs first and asset configs second, and registers four AgentTool instances. It then
 * registers one AgentMessageHandler per loaded agent plus a main handler with no agent. The agents
 * map is the shared state that loadAgents fills and the query methods read. Disabled agents stay
 * in the map but are filtered out by getAgent, getEnabledAgents and searchAgents.
 */
package agent

import android.content.Context
import android.util.Log
import app.conversation.ConversationRunner
import app.events.ConversationFlows
import app.log.AgentTool
import app.permission.PermissionManager
import app.prompt.PromptManager
import app.subagent.SubAgentManager
import app.tools3.ToolRegistry
import agent.messages.AgentMessageHandler
import agent.messages.UniversalMessageBus
import app.agent2.LlmSettingsRepository
import com.lorlarix.osbot.multiagent.model.SolsaNex
import dagger.Lazy
import java.io.File
import kotlinx.serialization.json.Json

/**
 * Agent Manager - loads agent definitions and registers the agent tools and message handlers.
 *
 * - Asset extraction: Copies the files of assets/agents/{id}/ to external storage
 *   without overwriting files that already exist there.
 * - Agents are loaded from the external directory first, then from assets for ids
 *   that are not loaded yet.
 * - Agent directories are discovered dynamically.
 */
class AgentManager(
    private val context: Context,
    private val toolRegistry: ToolRegistry,
    permissionManager: PermissionManager,
    private val conversationRunnerLazy: Lazy<ConversationRunner>,
    private val settingsRepository: LlmSettingsRepository,
    private val messageBus: UniversalMessageBus,
    private val promptManager: PromptManager,
    private val subAgentManagerLazy: Lazy<SubAgentManager>,
    private val eventNotifier: ConversationFlows
) {
    companion object {
        private const val TAG = "AgentManager"
    }

    /**
     * Resolved through dagger Lazy on each access, so the ConversationRunner is only obtained when
     * initialize builds handlers, not at construction.
     */
    private val conversationRunner: ConversationRunner
        get() = conversationRunnerLazy.get()

    private val subAgentContext: SubAgentManager
        get() = subAgentManagerLazy.get()

    private val json: Json = Json(builderAction = JsonSettingsConfigurer.JSON_SETTINGS)

    /**
     * Keyed by the id inside each config, not by directory name; the first config loaded for an id
     * wins and later ones are skipped. It stays empty until initialize runs, so the query methods
     * return nothing before then.
     */
    private val agents = mutableMapOf<String, AgentConfig>()

    /**
     * getExternalFilesDir(null) yields the app's "files" directory, so its parent places "agents"
     * as a sibling of "files". It is null when external storage is unavailable, which makes
     * copying and external loading no-ops.
     */
    private val agentsDir: File? = context.getExternalFilesDir(null)?.parentFile?.let { File(it, "agents") }

    /**
     * Set only at the very end of initialize, after all registrations have been done.
     */
    private var initialized = false

    /**
     * Extract the files of each agent directory in assets/agents/ to external storage.
     *
     * Only extracts files that don't yet exist externally (won't overwrite user edits).
     */
    private fun copyAssetAgents() {
        val baseDir = agentsDir ?: return

        try {
            // AssetManager.list returns an empty array for a plain file, so top-level files here
            // are skipped by the empty check below.
            val manifestDirs = context.assets.list("agents") ?: return

            for (agentId in manifestDirs) {    // directory names
                // Skip entries without any files in assets
                val assetFiles = try {
                    context.assets.list("agents/$agentId")
                } catch (_: Exception) {
                    null
                }
                if (assetFiles.isNullOrEmpty()) continue

                val extDir = File(baseDir, agentId)
                // The mkdirs result is ignored; it returns false when the directory already
                // exists, which is the normal case after first launch.
                extDir.mkdirs()

                // Copies one level only; each entry is opened as a file, and one that fails is
                // logged and skipped without stopping the rest.
                for (configFile in assetFiles) {
                    val extFile = File(extDir, configFile)
                    // Keeps user edits to external copies, but it also means a changed bundled
                    // file never replaces an existing external one.
                    if (extFile.exists()) continue  // Don't overwrite external files

                    try {
                        val content = context.assets.open("agents/$agentId/$configFile")
                            .bufferedReader().use { it.readText() }
                        extFile.writeText(content)
                        Log.d(TAG, "Extracted: agents/$agentId/$configFile -> ${extFile.absolutePath}")
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to extract agents/$agentId/$configFile", e)
                    }
                }
            }
        } catch (e: Exception) {
            // Catches failures of the top-level asset listing; per-agent and per-file errors are
            // handled inside the loop.
            Log.w(TAG, "Failed to extract agent assets", e)
        }
    }

    // =================================================================
    // Public query API
    // =================================================================

    fun getAgent(id: String): AgentConfig? = agents[id]?.takeIf { it.definition.enabled }

    fun getEnabledAgents(): List<AgentConfig> = agents.values.filter { it.definition.enabled }

    // =================================================================
    // Initialize
    // =================================================================

    fun initialize() {
        // Guards against registering tools and handlers twice when initialize is called again.
        if (initialized) {
            Log.d(TAG, "Already initialized, skipping")
            return
        }

        // 1. Extract assets → external storage (first launch, don't overwrite existing)
        copyAssetAgents()

        // 2. Load agent configs from external storage and assets
        loadAgents()

        // 3. Register 4 generic agent tools
        toolRegistry.register(AgentTool(this, 0))
        // The four tools differ only by the integer passed with this manager; each shares the same
        // agents map.
        toolRegistry.register(AgentTool(this, 1))
        toolRegistry.register(AgentTool(this, 2))
        toolRegistry.register(AgentTool(this, 3))
        Log.d(TAG, "Registered 4 agent tools")

        // 4. Register message handlers for each agent
        agents.values.forEach { agentConfig ->
            val handler = AgentMessageHandler(
                agent = agentConfig,
                toolRegistry = conversationRunner,
                settingsRepository = settingsRepository,
                eventNotifier = eventNotifier,
                sessionStore = null,
                config = null
            )
            // Registered for every loaded agent, disabled ones included, because agents.values is
            // not filtered. Per-agent handlers get no session store or config; only the main
            // handler below gets those.
            messageBus.registerHandler(handler)
            Log.d(TAG, "Registered message handler for agent: ${agentConfig.definition.id}")
        }

        // 5. Register main conversation handler
        val mainAgentHandler = AgentMessageHandler(
            agent = null,
            toolRegistry = conversationRunner,
            settingsRepository = settingsRepository,
            eventNotifier = eventNotifier,
            sessionStore = promptManager,
            config = subAgentContext
        )
        // Reading subAgentContext here is the first point where the SubAgentManager Lazy is
        // resolved.
        messageBus.registerHandler(mainAgentHandler)
        Log.d(TAG, "Registered main conversation message handler: default_conversation")

        initialized = true
        Log.i(TAG, "Initialized with ${agents.size} agents")
    }

    // =================================================================
    // Load agents: external directory + asset directories (merged)
    // =================================================================

    private fun loadAgents() {
        // 1. Load from external directory (user-customizable, higher priority)
        agentsDir?.let { dir ->
            if (dir.exists()) {
                // listFiles gives no ordering guarantee, so when two directories declare the same
                // id, which one wins depends on that order.
                dir.listFiles()?.filter { it.isDirectory }?.forEach { agentDir ->
                    val configFile = File(agentDir, "config.json")
                    // A directory without config.json yields null and is skipped silently;
                    // prompt.txt on its own is not enough.
                    val agentConfig = if (configFile.exists()) {
                        try {
                            val content = configFile.readText()
                            val definition: SolsaNex = json.decodeFromString(SolsaNex.serializer(), content)
                            val promptFile = File(agentDir, "prompt.txt")
                            // prompt.txt is optional; without it the agent is built with an empty
                            // prompt.
                            val prompt = if (promptFile.exists()) {
                                promptFile.readText()
                            } else {
                                ""
                            }
                            val loadedAgent = AgentConfig(definition, prompt, toolRegistry)
                            Log.d(TAG, "Loaded agent from dir: ${definition.id} (${definition.name})")
                            loadedAgent
                        } catch (e: Exception) {
                            // A malformed config is logged and skipped, and the remaining
                            // directories still load.
                            Log.e(TAG, "Failed to load agent from ${agentDir.absolutePath}", e)
                            null
                        }
                    } else {
                        null
                    }
                    if (agentConfig != null) {
                        val agentDef = agentConfig.definition
                        val existingAgent = agents[agentDef.id]
                        if (existingAgent != null) {
                            Log.w(
                                TAG,
                                "Duplicate agent id '${agentDef.id}': dir '${agentDir.name}' conflicts with already loaded '${existingAgent.definition.name}', skipping"
                            )
                            // Acts as a continue for this directory; the earlier agent with the
                            // same id is kept.
                            return@forEach
                        } else {
                            agents[agentDef.id] = agentConfig
                        }
                    }
                }
            }
        }

        // 2. Scan assets/agents/ directly to discover all agents
        try {
            // Asset scanning runs after external loading, so the external copy takes priority. For
            // example, if external dir "a" declares id "x", an asset dir "b" that also declares
            // "x" is skipped.
            val allAgentIds = context.assets.list("agents") ?: emptyArray()
            for (agentId in allAgentIds) {
                val assetFiles = try {
                    context.assets.list("agents/$agentId")
                } catch (_: Exception) {
                    null
                }
                if (assetFiles.isNullOrEmpty()) continue  // Skip dirs without asset config
                // Only config.json is required; the asset directory name is not checked against
                // the declared id.
                if (!assetFiles.contains("config.json")) continue  // Skip dirs without config.json

                val agentConfig = loadAssetAgent(agentId)
                if (agentConfig != null) {
                    // The comparison uses the declared id, so a renamed external directory still
                    // overrides the matching asset agent.
                    if (agents.containsKey(agentConfig.definition.id)) {
                        Log.d(TAG, "Agent '${agentConfig.definition.id}' already loaded from external, skipping assets/$agentId")
                    } else {
                        agents[agentConfig.definition.id] = agentConfig
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to scan assets agents", e)
        }

    }

    /**
     * Load agent config from bundled assets (used for ids not loaded from the external dir)
     */
    private fun loadAssetAgent(agentId: String): AgentConfig? {
        // Returns null on any read or parse failure of config.json, so one broken asset agent
        // doesn't stop the scan.
        return try {
            val configContent = context.assets.open("agents/$agentId/config.json")
                .bufferedReader().use { it.readText() }
            val definition: SolsaNex = json.decodeFromString(SolsaNex.serializer(), configContent)
            // A missing prompt.txt throws on open, and that exception is turned into an empty
            // prompt.
            val prompt = try {
                context.assets.open("agents/$agentId/prompt.txt")
                    .bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                // prompt.txt is optional, config.json is the definition file
                ""
            }
            AgentConfig(definition, prompt, toolRegistry).also {
                Log.d(TAG, "Loaded agent from assets: ${definition.id} (${definition.name})")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load agent from assets/$agentId", e)
            null
        }
    }

    // =================================================================
    // Helper methods
    // =================================================================

    fun searchAgents(query: String): List<AgentConfig> {
        // Matching is a case-insensitive substring test on name, description and each tag, limited
        // to enabled agents. For example, the query "Web" becomes "web" and matches an agent
        // tagged "WebSearch".
        val lowerQuery = query.lowercase()
        return getEnabledAgents().filter { agent ->
            val def = agent.definition
            val nameMatch = def.name.lowercase().contains(lowerQuery)
            val descMatch = def.description.lowercase().contains(lowerQuery)
            val tagMatch = def.tags.any { it.lowercase().contains(lowerQuery) }
            nameMatch || descMatch || tagMatch
        }
    }
}
