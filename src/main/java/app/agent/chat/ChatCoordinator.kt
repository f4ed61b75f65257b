package app.agent.chat

import android.util.Log
import app.agent.ChatAgentService
import app.agent.event.Completed
import app.agent.event.Error
import app.agent.event.ExecutionResult
import app.agent.event.StopReason
import app.agent.event.UserInput
import app.agent2.LlmSettingsRepository
import app.conversation.ConversationRunner
import app.conversation.ProcessingState
import app.conversation.RunMode
import app.util.mergeUserMessages
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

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
    var executionJob: Job? = null

    // Task queue
    val queue = MutableStateFlow<List<QueuedTask>>(emptyList())

    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    // Queued messages, in the queue's order
    val queuedMessages = MutableStateFlow<List<Message>>(emptyList())
    val pendingMessages = queuedMessages.asStateFlow()

    // Ids of the queued messages folded into the running turn
    val processingMessageIds: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

    // Processing lock
    private val mutex = kotlinx.coroutines.sync.Mutex()

    /**
     * Launches a flush in [scope] and returns without waiting for the mutex.
     */
    fun processQueue(conversationId: String, scope: CoroutineScope) {
        scope.launch { flush(conversationId, scope) }
    }

    /**
     * Drains the queued messages into one run. tryLock, not lock: if another flush holds the
     * mutex, this one does nothing. Nothing happens while the queue is empty or a run is
     * processing; the items stay queued for a later flush.
     */
    private fun flush(conversationId: String, scope: CoroutineScope) {
        if (!mutex.tryLock()) return
        try {
            val tasks = queue.value
            if (tasks.isEmpty() || _isProcessing.value) return
            val merged = tasks.map { it.message }.mergeUserMessages()
            val ids = tasks.map { it.message.id }.toSet()
            // The queue must merge into exactly one message. Any other count drops every item in
            // this snapshot from the queue and the message list and emits an error, so the queue
            // cannot stay stuck. Items queued meanwhile survive.
            if (merged.size != 1) {
                Log.e("MessageQueueExecutor", "Unexpected merge result: ${merged.size} messages from ${tasks.size} queue items, clearing queue to prevent deadlock")
                queue.update { q -> q.filter { it.message.id !in ids } }
                queuedMessages.update { q -> q.filter { it.id !in ids } }
                conversationRunner.eventNotifier.eventFlow.tryEmit(Error("消息队列合并异常，请重试", null))
                return
            }
            val message = merged.first()
            // processingMessageIds is replaced, not extended, with exactly the ids folded into
            // this run. The last queued item's run mode applies to the merged message.
            processingMessageIds.clear()
            processingMessageIds.addAll(ids)
            eventProcessor.clearStreamingText()
            _isProcessing.value = true
            executionJob = scope.launch {
                runTurn(message.content, conversationId, message.images ?: emptyList(), tasks.last().config, ids, scope)
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Runs one turn while holding the wake and Wi-Fi locks, then reports Completed (or Error) to
     * the chat, drops the run's messages from the queue and flushes what was queued meanwhile.
     */
    private suspend fun runTurn(
        text: String,
        conversationId: String,
        images: List<ImageContent>,
        mode: RunMode,
        ids: Set<String>,
        scope: CoroutineScope
    ) {
        val events = conversationRunner.eventNotifier.eventFlow
        conversationRunner.runningJobs[conversationId] = currentCoroutineContext()[Job]!!
        resourceManager.runInBackground()
        val produced = mutableListOf<Message>()
        var error: String? = null
        var reason = StopReason.STOP
        try {
            conversationRunner.process(UserInput(text, conversationId, images), mode).collect { state ->
                when (state) {
                    is ProcessingState.LLMResponse -> produced += state.message
                    is ProcessingState.Processing -> produced += state.message
                    is ProcessingState.Error -> error = state.error
                    else -> {}
                }
            }
        } catch (e: CancellationException) {
            reason = StopReason.USER_CANCELLED
        } catch (e: Exception) {
            error = e.message ?: e.toString()
        } finally {
            conversationRunner.runningJobs.remove(conversationId)
            resourceManager.releaseLocks()
            queue.update { q -> q.filter { it.message.id !in ids } }
            queuedMessages.update { q -> q.filter { it.id !in ids } }
            _isProcessing.value = false
        }
        val final = produced.lastOrNull() ?: Message(id = "", role = com.lorlarix.osbot.agent.model.MessageRole.ASSISTANT, content = "")
        events.emit(
            if (error != null && reason != StopReason.USER_CANCELLED) Error(error!!, null)
            else Completed(ExecutionResult(final, produced, reason))
        )
        if (reason != StopReason.USER_CANCELLED) processQueue(conversationId, scope)
    }
}
