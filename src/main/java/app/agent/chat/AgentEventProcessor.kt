/*
 * Turns each agent event into an EventResult for the chat screen: NoChange, or a UiUpdate carrying
 * a replacement message list, a chat state, a processing flag or an error. Text and reasoning
 * deltas are only accumulated in two state flows. ExecutingTool folds them into a temporary
 * assistant message whose id starts with "temp_assistant_", and ToolCompleted or ToolFailed then
 * patch the tool calls of the last such message. Completed and StopTrigger read the stored
 * conversation through the service, and Completed also merges it with local non-temporary
 * messages. Events must arrive in order, because each step reads what earlier deltas accumulated.
 */
package app.agent.chat

import android.util.Log
import app.agent.ChatAgentService
import app.agent.event.AgentEvent
import app.agent.event.Completed
import app.agent.event.ContinueTrigger
import app.agent.event.Error
import app.agent.event.ExecutingTool
import app.agent.event.NavigateToAgent
import app.agent.event.PendingMessagesProcessing
import app.agent.event.PermissionRequired
import app.agent.event.ReasoningDelta
import app.agent.event.StopTrigger
import app.agent.event.TextDelta
import app.agent.event.ToolCallStarted
import app.agent.event.ToolCompleted
import app.agent.event.ToolFailed
import app.chat.state.Executing
import app.chat.state.Finished
import app.chat.state.Idle
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.agent.model.ToolStatus
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Single Responsibility: Process AgentEvents and return state updates
 */
class AgentEventProcessor {
    // Streaming text accumulator (owned by processor)
    private val _streamingText = MutableStateFlow("")
    /**
     * Read-only view that grows with every TextDelta and is emptied by ExecutingTool, Error,
     * commitMessages and clearStreamingText.
     */
    val streamingText = _streamingText.asStateFlow()

    // Reasoning text accumulator for thinking models (owned by processor)
    private val _reasoningText = MutableStateFlow("")
    /**
     * Reasoning only reaches a message when ExecutingTool appends a new one; every other clearing
     * path discards it.
     */
    val reasoningText = _reasoningText.asStateFlow()

    // Pending messages tracking for cleanup (owned by processor)
    private val pendingMessageIds = java.util.concurrent.CopyOnWriteArrayList<Message>()

    /**
     * Process an AgentEvent and return UI updates
     * @return UiUpdate with state changes, or NoChange
     */
    suspend fun processEvent(
        event: AgentEvent,
        currentMessages: List<Message>,
        conversationId: String,
        mainRunner: ChatAgentService
    ): EventResult {
        // Every branch returns at once; only TextDelta, ReasoningDelta, NavigateToAgent and
        // PendingMessagesProcessing yield NoChange.
        return when (event) {
            is StopTrigger -> {
                // StopTrigger swaps in the stored conversation but leaves the accumulators and the
                // chat state as they are.
                loadHistory(conversationId, mainRunner)
            }

            is ContinueTrigger -> {
                UiUpdate(currentState = Finished)
            }

            is TextDelta -> {
                // Accumulate text owned by processor
                _streamingText.update { it + event.text }
                NoChange // No state change, just accumulating
            }

            is ReasoningDelta -> {
                // Accumulate reasoning text for thinking models
                _reasoningText.update { it + event.text }
                NoChange // No state change, just accumulating
            }

            is ToolCallStarted -> {
                // Only the state changes here; the message carrying the call is built later by
                // ExecutingTool.
                UiUpdate(currentState = Executing(event.toolName))
            }

            is ExecutingTool -> {
                val updatedMessages = currentMessages.toMutableList()

                // Use processor-owned streamingText if event content is empty
                val assistantContent = event.assistantContent.ifEmpty { _streamingText.value }
                // Without an id from the event, one is made from the clock and the first 8 UUID
                // characters, e.g. "1712_ab12cd34", so such events never find an existing message.
                val messageId = event.assistantMessageId ?: "${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}"
                val messageIdWithPrefix="temp_assistant_" + messageId
                // The first call in the event with this tool name that is still PENDING; null when
                // none qualifies.
                val realToolCallId = event.toolCalls.firstOrNull { it.name == event.toolName && it.status == ToolStatus.PENDING }?.id


                // Repeated ExecutingTool events with the same assistantMessageId land on one
                // message instead of appending copies.
                val existingIndex = updatedMessages.indexOfFirst { it.id==messageIdWithPrefix }

                if (updatedMessages.isNotEmpty() && existingIndex >= 0) {
                    // Update existing message - set THIS SPECIFIC tool call to RUNNING
                    val existingMessage = updatedMessages[existingIndex]
                    // An existing message keeps its stored content and tool list; only the chosen
                    // PENDING call moves to RUNNING, with its start time.
                    val updatedToolCalls = existingMessage.toolCalls?.map { toolCall ->
                        if (toolCall.id==realToolCallId &&
                            toolCall.status == ToolStatus.PENDING) {
                            toolCall.copy(status = ToolStatus.RUNNING, startedAt = System.currentTimeMillis())
                        } else {
                            toolCall
                        }
                    }
                    updatedMessages[existingIndex] = existingMessage.copy(toolCalls = updatedToolCalls)
                } else {
                    // Add new message with tool call RUNNING immediately
                    val startTime = System.currentTimeMillis()
                    // A new message takes the event's tool calls, with the chosen one already
                    // RUNNING, and its content falls back to the accumulated text.
                    val runningToolCalls = event.toolCalls.map { toolCall ->
                        if (toolCall.id==realToolCallId && toolCall.status == ToolStatus.PENDING) {
                            toolCall.copy(status = ToolStatus.RUNNING, startedAt = startTime)
                        } else {
                            toolCall
                        }
                    }
                    // Appended at the end; an empty tool list is stored as null, and so is empty
                    // reasoning.
                    updatedMessages.add(
                        Message(
                            id = messageIdWithPrefix,
                            role = MessageRole.ASSISTANT,
                            content = assistantContent,
                            toolCalls = runningToolCalls.ifEmpty { null },
                            reasoningContent = _reasoningText.value.ifEmpty { null },
                            timestamp = System.currentTimeMillis()
                        )
                    )
                }

                // Clear processor-owned streaming text after committing to message
                _streamingText.value = ""
                // Both accumulators restart empty so the next round of deltas is not prefixed with
                // text already in this message.
                _reasoningText.value = ""

                // Track pending message for cleanup
                synchronized(pendingMessageIds) {
                    val tmp_textStartsWTH="temp_"
                    // The tracked list is replaced with every temp_ message in the updated list,
                    // not just this one; the lock makes clear plus addAll one step for other
                    // synchronized users.
                    pendingMessageIds.clear()
                    pendingMessageIds.addAll(updatedMessages.filter { it.id.startsWith(tmp_textStartsWTH) })
                }

                UiUpdate(
                    messages = updatedMessages,
                    currentState = Executing(event.toolName)
                )
            }


            is ToolCompleted -> {
                // ToolCompleted stores the result and images on the matching call in the last temp
                // assistant message, then sets Idle even if other calls are still running.
                android.util.Log.d("AgentEventProcessor", "Tool completed: ${event.toolName} -> ${event.result}")

                // Update tool call in message
                val updatedMessages = updateToolCall(
                    currentMessages,
                    event.toolName,
                    event.result,
                    ToolStatus.COMPLETED,
                    event.images,
                    event.toolCallId
                )

                UiUpdate(
                    messages = updatedMessages,
                    currentState = Idle
                )
            }

            is ToolFailed -> {
                android.util.Log.d("AgentEventProcessor", "Tool ${event.toolName} failed: ${event.error}")

                // A failure is stored as the result text "Error: <error>" with status FAILED and
                // no images.
                val updatedMessages = updateToolCall(
                    currentMessages,
                    event.toolName,
                    "Error: ${event.error}",
                    ToolStatus.FAILED,
                    null,
                    event.toolCallId
                )

                // Unlike ToolCompleted, the chat state is not changed here.
                UiUpdate(messages = updatedMessages)
            }

            is PermissionRequired -> {
                // UI state is left unchanged
                UiUpdate(error = "Permission required: ${event.permission}")
            }

            is NavigateToAgent -> {
                // No-op
                NoChange
            }

            is PendingMessagesProcessing -> {
                // Only log how many pending messages are tracked
                Log.d("AgentEventProcessor", "Tracking ${event.pendingMessageIds.size} pending messages for cleanup")
                // The ids carried by the event are only counted; the processor's own tracked list
                // is not touched.
                NoChange
            }

            is Completed -> {


                // Completed replaces the list with the stored conversation plus any unsaved
                // non-temporary local messages.
                commitMessages(currentMessages, conversationId, mainRunner)
            }


            is Error -> {
                android.util.Log.e("AgentEventProcessor", "Agent error: ${event.message}")

                // Clear streaming state on error
                _streamingText.value = ""
                // Clearing here keeps a failed run's partial text out of the next one; the tracked
                // pending list is kept.
                _reasoningText.value = ""

                // Error is the only branch that sets shouldCancelTools to true.
                UiUpdate(
                    currentState = Idle,
                    isProcessing = false,
                    error = event.message,
                    shouldCancelTools = true
                )
            }

        }
    }



    /**
     * Worked example: the local list is [u1 at t=10, not yet stored; temp_assistant_x at t=12] and
     * the stored list is [m0 at t=1]. temp_assistant_x is dropped, u1 is kept because its id is
     * not stored, and the result is [m0, u1], sorted by timestamp.
     */
    private suspend fun commitMessages(
        currentMessages: List<Message>,
        conversationId: String,
        mainRunner: ChatAgentService
    ): UiUpdate {

        // Commit any remaining accumulated streaming text (for final response without tools)
        val textToCommit = _streamingText.value
        val messagesWithPendingText = if (textToCommit.isNotEmpty()) {
            // Create a temporary message with the accumulated text
            val tempMessage = Message(
                id = "temp_assistant_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}",
                role = MessageRole.ASSISTANT,
                content = textToCommit,
                timestamp = System.currentTimeMillis()
            )
            // Placement does not matter because the merged list is re-sorted by timestamp below.
            listOf(tempMessage) + currentMessages
        } else {
            currentMessages
        }

        // Merge loaded messages with local messages that are not in the loaded set
        val loadedMessages = mainRunner.loadConversation(conversationId)

        // Stored messages win: a local message whose id is also loaded is dropped in favour of the
        // stored one.
        val loadedIds = loadedMessages.map { it.id }.toSet()

        // Keep only non-temporary messages that were not loaded
        val regularMessages = messagesWithPendingText.filter { it.id !in loadedIds && !it.id.startsWith("temp_") }

        // Merge: regular messages not in DB yet + loaded messages, ordered by timestamp
        val mergedMessages = (regularMessages + loadedMessages)
            .sortedBy { it.timestamp }

        _streamingText.value = ""
        // Accumulators are cleared only after the load, so a failing loadConversation leaves the
        // accumulated text in place.
        _reasoningText.value = ""
        // Clear pending messages list on successful completion
        synchronized(pendingMessageIds) {
            pendingMessageIds.clear()
        }

        return UiUpdate(
            messages = mergedMessages,
            currentState = Idle,
            isProcessing = false,
            error = null,
            shouldCancelTools = false
        )
    }

    /**
     * Load conversation history
     */
    private suspend fun loadHistory(
        conversationId: String,
        mainRunner: ChatAgentService
    ): UiUpdate {
        android.util.Log.d("AgentEventProcessor", "Started event")
        // The returned list replaces the UI list wholesale; nothing local is merged in.
        val savedMessages = mainRunner.loadConversation(conversationId)
        android.util.Log.d("AgentEventProcessor", "Started - loaded ${savedMessages.size} messages")
        return UiUpdate(
                messages = savedMessages
            )
    }

    /**
     * Clear processor-owned streaming text
     */
    fun clearStreamingText() {
        // Resets only the two accumulators; the tracked pending messages are left as they are.
        _streamingText.update { "" }
        _reasoningText.update { "" }
    }

    companion object {
        /**
         * Helper: Update the matching tool call in the last temp assistant message that has tool calls
         */
        private fun updateToolCall(
            messages: List<Message>,
            toolName: String,
            result: String,
            status: ToolStatus,
            images: List<com.lorlarix.osbot.agent.model.ImageContent>?,
            toolCallId: String?
        ): MutableList<Message> {
            val updatedMessages = messages.toMutableList()

            // Only the last temp_assistant_ message that has tool calls is searched; earlier
            // temporary messages are never patched.
            val lastAssistantIndex = updatedMessages.indexOfLast {
                it.id.startsWith("temp_assistant_") &&
                it.toolCalls?.isNotEmpty() == true
            }

            if (lastAssistantIndex >= 0) {
                val message = updatedMessages[lastAssistantIndex]
                // With a toolCallId, only the call with that id changes, whatever its status.
                // Without one, every call with that name still PENDING or RUNNING changes, so two
                // pending "search" calls would both receive the same result.
                val updatedToolCalls = message.toolCalls?.map { toolCall ->
                    // Match by toolCallId if available, else by name and PENDING/RUNNING status
                    val matches = if (toolCallId != null) {
                        toolCall.id == toolCallId
                    } else {
                        toolCall.name == toolName &&
                            (toolCall.status == ToolStatus.PENDING || toolCall.status == ToolStatus.RUNNING)
                    }
                    if (matches) {
                        // images is overwritten, so a null argument clears images stored earlier.
                        toolCall.copy(result = result, status = status, images = images)
                    } else {
                        toolCall
                    }
                }

                updatedMessages[lastAssistantIndex] = message.copy(toolCalls = updatedToolCalls)
            }

            return updatedMessages
        }
    }
}
