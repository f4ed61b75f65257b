/*
 * Forwards values from chat flows into ChatViewModel, with kind choosing how each value is
 * handled: agent events, cancellation requests, the processing flag, or auto-send requests. Kind 1
 * only launches a coroutine, so emit returns before that work ends, while the other kinds do their
 * work inside emit.
 */
package app.chat2

import app.agent.event.AgentEvent
import androidx.lifecycle.viewModelScope
import app.agent.chat.AutoSendRequest
import app.agent.chat.CancellationRequest
import app.chat.state.ChatScreenState
import com.lorlarix.osbot.ui.chat.ChatViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import launchers.ChatLaunchLambda

final class ChatStateCollector(
    val viewModel: ChatViewModel,
    val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val event = value as AgentEvent
                viewModel.handleAgentEvent(event)
            }
            1 -> {
                val request = value as CancellationRequest
                viewModel.viewModelScope.launch(
                    block = ChatLaunchLambda(viewModel, request, null, 25),
                )
            }
            2 -> {
                val processing = value as Boolean
                val stateFlow = viewModel.uiState
                while (true) {
                    val current = stateFlow.value as ChatScreenState
                    // The compare-and-set loop retries on a fresh copy until no other writer has
                    // changed uiState in between, so only isProcessing changes and other
                    // concurrent updates are kept.
                    if (stateFlow.compareAndSet(current, current.copy(isProcessing = processing))) {
                        break
                    }
                }
            }
            else -> {
                // Any kind other than 0, 1 or 2 treats the value as an AutoSendRequest.
                handleUpdate(value as AutoSendRequest)
            }
        }
    }

    suspend fun handleUpdate(d: AutoSendRequest) {
        // The send signal is emitted before the message is sent, and the send context is loaded at
        // that moment.
        viewModel.sendRequests.tryEmit(Unit)
        viewModel.sendMessage(d.text, d.images, viewModel.loadSendContext())
    }
}
