/*
 * Runs one subscription for a single conversation, chosen by `kind`. Kinds 0, 1 and 2 collect
 * conversationUpdates, generatingStatus or agentEvents from viewModel.authStore, each into a
 * ChatFlowCollector of the same kind. Any other kind does a one-off message reload instead.
 * Collecting suspends until the flow completes or the calling coroutine is cancelled, so each
 * launcher needs its own coroutine.
 */
package app.chat2

import com.lorlarix.osbot.ui.chat.ChatViewModel
import kotlinx.coroutines.flow.update

/**
 * Collects flow events and updates the chat state.
 */
class ChatFlowLauncher(
    val kind: Int,
    val viewModel: ChatViewModel,
    val conversationId: String
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                // Listen for messages and status updates for this conversation
                viewModel.authStore.conversationUpdates.collect(
                    ChatFlowCollector(conversationId, viewModel, 0)
                )
            }
            1 -> {
                // Listen for generating status updates
                viewModel.authStore.generatingStatus.collect(
                    ChatFlowCollector(conversationId, viewModel, 1)
                )
            }
            2 -> {
                // Listen for agent events
                viewModel.authStore.agentEvents.collect(
                    ChatFlowCollector(conversationId, viewModel, 2)
                )
            }
            else -> {
                // Unlike the kind 0 reload in ChatFlowCollector, this one leaves hasNewMessages
                // untouched. On failure it logs, and run returns without changing state.
                try {
                    val messages = viewModel.chatAgentService.loadConversation(conversationId)
                    android.util.Log.d("ChatViewModel", "Force reload messages: ${messages.size}")
                    viewModel.state.update { it.copy(messages = messages) }
                } catch (e: Exception) {
                    android.util.Log.e("ChatViewModel", "Error force reloading messages", e)
                }
            }
        }
    }
}
