/*
 * Builds the object graph field by field, each field using only those declared above it. Runner
 * and sub-agents reach AgentManager and LlmSettingsRepository wrapped in dagger Lazy. init then
 * writes the base URL, API key and model name into SettingsDataStore with runBlocking, after every
 * field exists. database() opens a named, file-backed Room database, so a test can close db and
 * open the same file again through the companion.
 */
package app.conversation

import agent.AgentManager
import agent.messages.UniversalMessageBus
import android.content.Context
import androidx.room.Room
import app.agent.LlmAgent
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.events.ConversationFlows
import app.http.HttpClientSetup
import app.mcp2.McpManager
import app.mcp2.PersonalMcpManager
import app.openai.ProviderRouter
import app.permission.PermissionManager
import app.profile.ProfileManager
import app.prompt.PromptManager
import app.subagent.SubAgentManager
import app.tools3.ToolExecutor
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolRegistry
import com.lorlarix.osbot.data.local.AppDatabase
import dagger.Lazy
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/** The agent core wired as DependencyFactory wires it, with the LLM settings pointing at [baseUrl]. */
class AgentCore(val context: Context, baseUrl: String) {
    val settings = SettingsDataStore(context)
    val http = HttpClient(OkHttp, HttpClientSetup)
    val registry = ToolRegistry(settings)
    val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
    /**
     * Each component gets its own ClientHolder, but all of them wrap the one http client.
     */
    val agent = LlmAgent(ProviderRouter(ClientHolder(http)), executor, registry)
    val prompts = PromptManager(context)
    val subAgents = SubAgentManager(context, agent, registry)
    val llmSettings = LlmSettingsRepository(
        settings, prompts, McpManager(context, ClientHolder(http)), PersonalMcpManager(context, http), ProfileManager(context), Lazy { subAgents }
    )
    val db: AppDatabase = database(context)
    val repository = MessageRepository(db.conversationDao(), db.messageDao())
    val flows = ConversationFlows()
    val permissions = PermissionManager(context)
    val runner = ConversationRunner(agent, registry, permissions, ConversationManager(repository, llmSettings), repository, llmSettings, flows)
    val bus = UniversalMessageBus()
    val agents = AgentManager(context, registry, permissions, Lazy { runner }, llmSettings, bus, prompts, Lazy { subAgents }, flows)

    init {
        kotlinx.coroutines.runBlocking {
            // These settings are written after construction; the tests read config from
            // llmSettings only afterwards.
            settings.setOpenAiBaseUrl(baseUrl)
            settings.setApiKey("test-key")
            settings.setModelName("stub-model")
        }
    }

    companion object {
        /**
         * The same file name on every call is what lets a reopened database see earlier writes.
         * The migrations chain versions 1 through 5.
         */
        fun database(context: Context) = Room.databaseBuilder(context, AppDatabase::class.java, "osbot_database")
            .addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4, AppDatabase.MIGRATION_4_5)
            .build()
    }
}
