package app.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map

class ConversationFlows {

    /**
     * Volatile, so a new id written on one thread is seen by readers on other threads.
     */
    @Volatile
    var conversationId: String = "default_conversation"
    val messageFlow = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val messages = messageFlow.asSharedFlow()
    val eventFlow = MutableSharedFlow<Any>(extraBufferCapacity = 16)
    val events = eventFlow.asSharedFlow()
    val commandFlow = MutableSharedFlow<Any>(extraBufferCapacity = 64)
    val commands = commandFlow.asSharedFlow()

    /** Texts to send in the open chat as if typed (for example a reply an agent hands back). */
    val sendRequests = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** The agent a conversation talks to, by conversation id; main conversations have none. */
    val agentIds = MutableStateFlow(emptyMap<String, String>())

    fun pendingAgentIds(conversationId: String) = agentIds.map { it[conversationId] }

    /**
     * Emits the pair (eventName, data) to eventFlow.
     */
    suspend fun sendEvent(eventName: String, data: Boolean) {
        eventFlow.emit(eventName to data)
    }

    suspend fun emitMessage(message: String) {
        messageFlow.emit(message)
    }
}
