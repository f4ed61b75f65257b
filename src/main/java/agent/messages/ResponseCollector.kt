package agent.messages

import android.util.Log
import app.conversation.ProcessingState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a bus-triggered turn into the reply's body: the final answer, or the error text with
 * hasError set.
 */
class ResponseCollector(
    private val handler: AgentMessageHandler,
    private val conversationId: String,
    private val hasError: Ref.BooleanRef,
    private val content: Ref.ObjectRef<String>
) : FlowCollector<ProcessingState> {
    override suspend fun emit(value: ProcessingState) {
        when (value) {
            is ProcessingState.Complete -> content.element = value.finalResult
            is ProcessingState.Error -> {
                hasError.element = true
                content.element = value.error
                Log.w("AgentMessageHandler", "[${handler.selfAddress}] turn in $conversationId failed: ${value.error}")
            }
            else -> {}
        }
    }
}
