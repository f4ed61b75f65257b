package app.agent.chat

import app.agent.ChatAgentService
import app.agent2.LlmSettingsRepository
import app.conversation.ConversationRunner
import com.lorlarix.osbot.agent.model.Message
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Coordinates agent execution across multiple conversations
 */
class ChatCoordinator(
    private val mainRunner: ChatAgentService,
    private val conversationRunner: ConversationRunner,
    settingsRepository: LlmSettingsRepository,
    private val resourceManager: ChatResourceManager,
    private val eventProcessor: AgentEventProcessor
) {
    private var activeJob: Job? = null

    // Event stream
    private val _events = MutableSharedFlow<ToolEvent>(
        extraBufferCapacity = 64
    )
    /**
     * With a subscriber that is 64 events behind, emit suspends and tryEmit returns false. With no
     * subscribers, events are dropped.
     */
    val events = _events.asSharedFlow()

    // Task queue
    private val _queue = MutableSharedFlow<QueuedTask>(
        extraBufferCapacity = 1
    )
    /**
     * There is no replay and only one buffer slot, so a task emitted while nobody collects is
     * lost.
     */
    val queue = _queue.asSharedFlow()


    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    // Messages state
    private val _messagesState = MutableStateFlow<List<Message>>(emptyList())

    // Accumulated messages state
    private val _stateSource = MutableStateFlow<List<Message>>(emptyList())
    private val stateSource = _stateSource.asStateFlow()

    // Cancellation support
    private val cancelledIds = ConcurrentHashMap.newKeySet<String>()

    // Processing lock
    private val mutex = kotlinx.coroutines.sync.Mutex()

}
