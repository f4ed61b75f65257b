/*
 * Wires the conversation, settings, prompt and sub-agent components into a few entry points.
 * initialize() starts the sub-agent and agent managers once. loadConversation and streamResponses
 * hand work to the conversation manager and runner. runTask runs one turn and folds its processing
 * states into a single AgentEvent. The timer and notifier constructor parameters are accepted but
 * not kept as fields.
 */
package app.agent

import android.content.Context
import agent.AgentManager
import app.agent.event.AgentEvent
import app.agent.event.Completed
import app.agent.event.Error
import app.agent.event.ExecutionResult
import app.agent.event.StopReason
import app.agent.event.UserInput
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.agent2.TimerDao
import app.conversation.ConversationManager
import app.conversation.ConversationRunner
import app.conversation.ProcessingState
import app.conversation.RunMode
import app.events.ConversationFlows
import app.permission.PermissionManager
import app.prompt.PromptManager
import app.subagent.SubAgentManager
import app.timer.TimerScheduler
import app.tools3.ToolHeatPolicy
import app.tools3.ToolRegistry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import llm.client.LlmConfig
import com.lorlarix.osbot.agent.model.Message

/**
 * Service entry point — thin wrapper over domain components.
 */
class ChatAgentService(
    private val context: Context,
    private val llmAgent: LlmAgent,
    private val toolRegistry: ToolRegistry,
    private val permissionManager: PermissionManager,
    private val conversationRepository: MessageRepository,
    private val conversationManager: ConversationManager,
    private val conversationRunner: ConversationRunner,
    private val promptManager: PromptManager,
    private val settingsRepository: LlmSettingsRepository,
    private val subAgentManager: SubAgentManager,
    timerRepository: TimerDao,
    timerScheduler: TimerScheduler,
    eventNotifier: ConversationFlows,
    private val agentManager: AgentManager,
    private val toolHeatPolicy: ToolHeatPolicy
) {
    /**
     * Guard flags that make repeated initialize() calls skip components already started.
     */
    private var subAgentsInitialized: Boolean = false
    private var agentManagerStarted: Boolean = false

    fun initialize() {
        if (!subAgentsInitialized) {
            // The provider is a lambda, so each call reads settingsRepository.currentSettings
            // afresh rather than a value captured at initialization.
            subAgentManager.configProvider = app.config.ActionRefProvider { settingsRepository.currentSettings }
            subAgentManager.initialize()
            subAgentsInitialized = true
        }
        if (!agentManagerStarted) {
            agentManager.initialize()
            agentManagerStarted = true
        }
    }

    /**
     * Takes only the first emission, so the caller gets a one-time snapshot and later changes to
     * the conversation are not delivered.
     */
    suspend fun loadConversation(conversationId: String): List<Message> =
        conversationManager.loadConversation(conversationId).first()

    /**
     * Wrapping in flow defers calling conversationRunner.run until collection, and calls it again
     * for each new collector.
     */
    fun streamResponses(input: UserInput, config: LlmConfig): Flow<Message> = flow {
        emitAll(conversationRunner.run(input, config))
    }

    /**
     * Runs [input] as one main-mode turn with the selected model, the system prompt and the
     * disabled tools, and ends with Completed (the turn's last message) or the turn's Error.
     */
    fun runTask(input: UserInput): Flow<AgentEvent> = flow {
        // Reads the currently selected model id once, then takes the first config emitted for that
        // id.
        val config = settingsRepository.observeConfig(settingsRepository.selectedModelId.first()).first()
        // Disabled tools are null when the sub-agent manager has no config.
        val mode = RunMode.MainMode(config, promptManager.promptFlow.first(), subAgentManager.subAgentsConfig?.osagentDisabledTools)
        val produced = mutableListOf<Message>()
        var error: String? = null
        // Collects the whole turn before emitting anything; messages keep their arrival order and
        // a later Error overwrites an earlier one.
        conversationRunner.process(input, mode).collect { state ->
            when (state) {
                is ProcessingState.LLMResponse -> produced += state.message
                is ProcessingState.Processing -> produced += state.message
                is ProcessingState.Error -> error = state.error
                else -> {}
            }
        }
        // Any error wins over the produced messages, which are then discarded. Example:
        // LLMResponse(a), Processing(b), LLMResponse(c) with no Error gives Completed with last
        // message c and list [a, b, c]. The success path needs at least one produced message for
        // last().
        emit(error?.let { Error(it, null) } ?: Completed(ExecutionResult(produced.last(), produced, StopReason.STOP)))
    }

    /** Stores [messages] (for example tool calls the user cancelled) in the conversation. */
    suspend fun persistMessages(conversationId: String, messages: List<Message>) =
        conversationRepository.saveMessages(messages, conversationId)
}
