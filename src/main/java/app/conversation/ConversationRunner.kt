package app.conversation

import app.agent.LlmAgent
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.events.ConversationFlows
import app.permission.PermissionManager
import app.tools3.ToolRegistry
import app.agent.event.UserInput
import com.lorlarix.osbot.agent.model.Message
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import app.agent.event.AgentEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import llm.client.LlmConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 对话运行器
 * 负责管理对话运行和工具调用流程
 */
class ConversationRunner(
    val llmAgent: LlmAgent,
    val toolRegistry: ToolRegistry,
    val permissionManager: PermissionManager,
    val conversationManager: ConversationManager,
    val conversationRepository: MessageRepository,
    val settingsRepository: LlmSettingsRepository,
    val eventNotifier: ConversationFlows
) {
    /**
     * SupervisorJob keeps one failing child from cancelling the others, and IO suits the blocking
     * repository and network work.
     */
    private val runnerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * ConcurrentHashMap allows concurrent reads and writes of sessions without external locking.
     */
    val runningJobs = ConcurrentHashMap<String, Job>()

    /** Conversations with a turn in progress. */
    private val running = MutableStateFlow(emptySet<String>())

    /** Events of turns the app runs in the background (timers, SMS, other apps), for an open chat. */
    val backgroundEvents = MutableSharedFlow<AgentEvent>(extraBufferCapacity = 16)

    suspend fun loadMessages(conversationId: String): List<Message> =
        conversationRepository.observeMessages(conversationId).first()

    fun observeMessages(conversationId: String): Flow<List<Message>> = conversationRepository.observeMessages(conversationId)

    fun observeTitle(conversationId: String): Flow<String> = conversationRepository.observeMessages(conversationId)
        .map { conversationRepository.getConversation(conversationId)?.title.orEmpty() }.distinctUntilChanged()

    fun observeRunning(conversationId: String): Flow<Boolean> = running.map { conversationId in it }.distinctUntilChanged()

    /**
     * Runs one turn in main mode with the config's system prompt and emits each message the LLM
     * and the tools add, as they come.
     */
    fun run(input: UserInput, config: LlmConfig): Flow<Message> =
        process(input, RunMode.MainMode(config, config.systemPrompt, null)).transform { state ->
            when (state) {
                is ProcessingState.LLMResponse -> emit(state.message)
                is ProcessingState.Processing -> emit(state.message)
                else -> {}
            }
        }

    /**
     * Runs one turn: processInput stores the user and tool messages, and each assistant message
     * is stored here as the LLM finishes it. The agent's context budget follows the settings.
     */
    fun process(input: UserInput, mode: RunMode, useConversationManager: Boolean = true): Flow<ProcessingState> = flow {
        llmAgent.contextBudgetTokens = settingsRepository.settingsStore.maxLlmContextTokensFlow.first() ?: 32000
        processInput(input, mode, this@ConversationRunner, useConversationManager)
    }.onStart { running.update { it + input.conversationId } }
        .onCompletion { running.update { it - input.conversationId } }.onEach { state ->
        if (state is ProcessingState.LLMResponse) {
            conversationManager.saveNewMessages(arrayListOf(state.message), input.conversationId)
        }
    }
}

/**
 * One turn as a flow of its progress. Turns of the agents' conversations keep their history
 * through the ConversationManager.
 */
fun ProcessInputCoroutine(
    input: UserInput,
    mode: RunMode,
    deps: ConversationRunner?,
    isAgentConversation: Boolean
): Flow<ProcessingState> = deps!!.process(input, mode, isAgentConversation)
