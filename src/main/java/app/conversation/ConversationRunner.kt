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
    private val runningSessions = ConcurrentHashMap<String, Any>()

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
    }.onEach { state ->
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
