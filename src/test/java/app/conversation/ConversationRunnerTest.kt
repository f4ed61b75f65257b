package app.conversation

import androidx.room.Room
import app.agent.LlmAgent
import app.agent.event.TextDelta
import app.agent.event.UserInput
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
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.data.local.AppDatabase
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.llm.LlmStubServer

/** One chat turn through the runner as the container joins it, against the stand-in LLM. */
@RunWith(RobolectricTestRunner::class)
class ConversationRunnerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = LlmStubServer()
    private val baseUrl = server.start()

    @After
    fun stop() = server.stop()

    private fun database() = Room.databaseBuilder(context, AppDatabase::class.java, "osbot_database")
        .addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4, AppDatabase.MIGRATION_4_5)
        .build()

    @Test
    fun aTurnStreamsTheReplyAndStoresBothMessagesForTheNextOpening() = runBlocking {
        val settings = SettingsDataStore(context)
        settings.setOpenAiBaseUrl(baseUrl)
        settings.setApiKey("test-key")
        settings.setModelName("stub-model")
        val http = HttpClient(OkHttp, HttpClientSetup)
        val registry = ToolRegistry(settings)
        val agent = LlmAgent(ProviderRouter(ClientHolder(http)), ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context))), registry)
        val llmSettings = LlmSettingsRepository(
            settings, PromptManager(context), McpManager(context, ClientHolder(http)), PersonalMcpManager(context, http),
            ProfileManager(context), SubAgentManager(context, agent, registry)
        )
        val db = database()
        val repository = MessageRepository(db.conversationDao(), db.messageDao())
        val flows = ConversationFlows()
        val runner = ConversationRunner(agent, registry, PermissionManager(context), ConversationManager(repository, llmSettings), repository, llmSettings, flows)

        val streamed = StringBuilder()
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch(start = CoroutineStart.UNDISPATCHED) { flows.events.collect { if (it is TextDelta) streamed.append(it.text) } }
        val config = llmSettings.observeConfig(llmSettings.selectedModelId.first()).first()
        val produced = runner.run(UserInput("你好", "conv-1"), config).toList()
        scope.cancel()

        assertEquals("你说：你好", produced.single().content)
        assertEquals("你说：你好", streamed.toString())
        val request = server.requests.single().toString()
        assertTrue(request.contains("\"model\":\"stub-model\"") && request.contains("当前时间"))
        db.close()

        val reopened = database()
        val stored = MessageRepository(reopened.conversationDao(), reopened.messageDao()).observeMessages("conv-1").first()
        assertEquals(listOf(MessageRole.USER to "你好", MessageRole.ASSISTANT to "你说：你好"), stored.map { it.role to it.content })
        reopened.close()
    }
}
