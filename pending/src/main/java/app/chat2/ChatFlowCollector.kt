/*
 * Feeds each value from a chat-related flow into the ChatViewModel state, and `kind` picks how the
 * untyped value is read. Kind 0 expects a bare conversation id and reloads the message list. Kind
 * 1 expects a Pair of id and Boolean generating flag. Every other kind expects a Pair of id and
 * AgentEvent. ChatFlowLauncher builds one of these per flow with kinds 0 to 2. Values tagged with
 * another conversation's id are dropped.
 */
package app.chat2

import app.agent.event.AgentEvent
import com.lorlarix.osbot.ui.chat.ChatViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects flow events and updates the chat state.
 */
class ChatFlowCollector(
    val conversationId: String,
    val viewModel: ChatViewModel,
    val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Reload the messages when this conversation was updated
                val updatedId = value as String
                // A failed reload is logged and swallowed, so emit returns normally and the flow
                // keeps being collected.
                if (updatedId == conversationId) {
                    android.util.Log.d("ChatViewModel", "Conversation updated by event, reloading messages")
                    try {
                        val messages = viewModel.chatAgentService.loadConversation(conversationId)
                        viewModel.state.update { it.copy(messages = messages, hasNewMessages = true) }
                    } catch (e: Exception) {
                        android.util.Log.e("ChatViewModel", "Error reloading messages after event", e)
                    }
                }
            }
            1 -> {
                // A value that is not a Pair with a String first element makes this cast throw out
                // of emit. That ends the collect call in ChatFlowLauncher.
                val conversationId = (value as Pair<*, *>).first as String
                val isGenerating = (value as Pair<*, *>).second as Boolean
                // Update the generating status if it belongs to this conversation
                if (conversationId == this.conversationId) {
                    viewModel.state.update { it.copy(isProcessing = isGenerating) }
                }
            }
            else -> {
                val conversationId = (value as Pair<*, *>).first as String
                val event = (value as Pair<*, *>).second as AgentEvent
                if (conversationId == this.conversationId) {
                    // Update the UI
                    viewModel.handleAgentEvent(event)
                }
            }
        }
    }

}
