/*
 * Routes values from several flows through one collector, and its integer kind chooses the handler
 * and sets how the three untyped fields are cast. Kinds 0 and 1 handle task stream events and
 * assistant replies, updating the foreground service's conversation state or an assistant session.
 * Kind 2 drops values until a predicate first fails. Kind 4 restarts a block for each new value,
 * kind 5 writes a combined boolean, and any other kind relays sub-agent stream events to an
 * optional listener while collecting text. The fields are cast again on every emit, so a kind that
 * does not match the field layout fails only when a value arrives.
 */
package app.events

import android.util.Log
import assistant.AssistantReply
import com.lorlarix.osbot.R
import com.lorlarix.osbot.event.OSEvent
import com.lorlarix.osbot.event.TaskForegroundService
import com.lorlarix.osbot.subagent.model.SubSolsaNex
import app.tools3.ExecutionContext
import home.AssistantSession
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.task.coroutine.h1_2
import app.task.coroutine.v0_2
import s.d1_2
import app.agent.event.Completed
import stream.Failed
import stream.Heartbeat
import stream.PlanUpdate
import stream.Started
import stream.StatusUpdate
import stream.StreamEvent
import app.agent.event.TextDelta
import stream.ThinkingDelta
import stream.ToolArgumentsDelta
import stream.ToolCallFinished
import app.agent.event.ToolCallStarted
import stream.ToolOutput
import stream.ToolResult
import app.subagent.AgentTool

/**
 * Flow collector shared by several collect blocks; [kind] selects which block runs
 * and decides how [source], [target] and [sink] are read.
 */
class TaskEventRouter(
    val source: Any?,
    val target: Any?,
    val sink: Any?,
    val kind: Int
) : FlowCollector<Any?> {

    /**
     * Kind 2 layout: the shared flag records whether the predicate has failed once; after that,
     * every value goes straight to the collector.
     */
    constructor(
        matched: Ref.BooleanRef,
        collector: FlowCollector<Any?>,
        predicate: suspend (Any?) -> Boolean
    ) : this(matched, collector, predicate, 2)

    /**
     * Kind 3 layout keeps the given context as the source field.
     */
    constructor(
        collector: FlowCollector<Any?>,
        context: CoroutineContext
    ) : this(context, ie.a_2.l(context), he.b0_2(collector, null, 0), 3)

    /**
     * Sends non-empty reply text to the execution context's event callback and buffer, then copies
     * session identifiers into the session. Empty strings and timestamps of zero or less leave
     * earlier values in place, so a later reply without them does not erase them.
     */
    suspend fun handleAssistantReply(reply: AssistantReply) {
        if (reply.text.isNotEmpty()) {
            (source as ExecutionContext).onEvent?.invoke(TextDelta(reply.text))
            (target as StringBuilder).append(reply.text)
        }
        val session: AssistantSession = this.sink as AssistantSession
        val dialogId: String = reply.dialogId
        val sessionId: String = reply.sessionId
        if (sessionId.isNotEmpty()) {
            session.sessionId = sessionId
        }
        val timestamp: Long = reply.timestamp
        if (timestamp > 0) {
            session.timestamp = timestamp
        }
        if (dialogId.isNotEmpty()) {
            session.dialogId = dialogId
        }
        val error: String? = reply.error
        // An error is only logged, and the session fields above have already been updated.
        if (error != null) {
            Log.w("IxneTraTool", "Assistant API error: ${error}")
        }
    }

    /**
     * Every event is republished with its conversation id. Only Completed and Failed finish the
     * island display, mark the conversation inactive and release it.
     */
    suspend fun handleTaskEvent(event: StreamEvent) {
        val service = source as TaskForegroundService
        val osEvent = target as OSEvent
        service.conversationEvents.events.emit(Pair(osEvent.conversationId, event))
        if (event is Completed) {
            Log.d(
                "TaskForegroundService",
                "Event ${osEvent.id} completed for conversation ${osEvent.conversationId}"
            )
            var summary: String = be.m_2.H0(100, event.result.message.content)
            // If the summary comes back empty, the island shows the default summary string
            // instead.
            if (summary.isEmpty()) {
                summary = service.getString(R.string.island_default_summary)
            }
            service.islandController.markCompleted(sink as String, summary)
            service.conversationEvents.setActive(osEvent.conversationId, false)
        } else if (event is Failed) {
            Log.e(
                "TaskForegroundService",
                "Event ${osEvent.id} error: ${event.error}"
            )
            service.islandController.markFailed()
            service.conversationEvents.setActive(osEvent.conversationId, false)
        } else {
            // Intermediate events end here, so the conversation is not released while the task is
            // still running.
            return
        }
        service.conversationEvents.release(osEvent.conversationId)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (this.kind) {
            0 -> {
                return handleTaskEvent(value as StreamEvent)
            }

            1 -> {
                return handleAssistantReply(value as AssistantReply)
            }

            // Drops values while the predicate holds, then passes everything on.
            2 -> {
                // Once the flag is set, the predicate is not called again.
                if ((this.source as Ref.BooleanRef).element) {
                    (target as FlowCollector<Any?>).emit(value)
                    return
                }
                // A value that passes the predicate is discarded. The first value that fails it
                // sets the flag and is emitted.
                if (!(sink as suspend (Any?) -> Boolean).invoke(value)) {
                    (source as Ref.BooleanRef).element = true
                    (target as FlowCollector<Any?>).emit(value)
                }
            }

            // Emits downstream inside the captured context without dispatching.
            3 -> return he.c_2.c(
                source as CoroutineContext,
                value,
                target,
                sink as he.b0_2
            )

            // Cancels the previous block and starts a new one for the latest value.
            4 -> {
                val job: Job? =
                    (source as Ref.ObjectRef<Job?>).element
                // The cancelled job is joined before the relaunch, so the previous block has
                // finished before the next one starts.
                if (job != null) {
                    job.cancel(j0.i_2())
                    job.join()
                }
                (source as Ref.ObjectRef<Job?>).element = (target as CoroutineScope).launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = a5.l_2(sink as Function2<*, *, *>, value, target as CoroutineScope, null, 18)
                        as suspend CoroutineScope.() -> Unit
                )
            }

            // The value is cast to Boolean. If it is false, the function is not invoked and false
            // is stored; otherwise the function's result on the two values read from target is
            // stored.
            5 -> {
                (source as h1_2).value = value as Boolean && ((sink as v0_2).value as (Any?, Any?) -> Any?).invoke(
                    (target as d1_2).b(),
                    (target as d1_2).c.value
                ) as Boolean
            }

            else -> {
                // Default kind: source is the text buffer, target is a listener that may be null,
                // and sink is the agent tool.
                val event = value as StreamEvent
                val listener = target as (suspend (StreamEvent) -> Unit)?
                val forward: (suspend (StreamEvent) -> Unit)? =
                    when (event) {
                        is TextDelta -> {
                            (this.source as StringBuilder).append(event.text)
                            // Text deltas are both accumulated and forwarded, so the buffer holds
                            // the text streamed so far.
                            listener
                        }
                        is ThinkingDelta, is ToolCallStarted, is ToolArgumentsDelta, is ToolCallFinished, is ToolResult, is PlanUpdate -> listener
                        is Completed -> {
                            (this.source as StringBuilder).setLength(0)
                            (this.source as StringBuilder).append(event.result.message.content)
                            // Completed replaces the accumulated text with the final message
                            // content and is not forwarded.
                            null
                        }
                        is Failed -> {
                            Log.e(
                                "SubAgentTool",
                                "SubAgent '${((this.sink as AgentTool).definition as SubSolsaNex).name}' error: ${event.error}"
                            )
                            // Failed is logged with the sub-agent's name, and the listener is not
                            // told.
                            null
                        }
                        is Heartbeat -> null
                        is ToolOutput -> listener
                        is Started -> null
                        is StatusUpdate -> listener
                        else -> null
                    }
                // Heartbeat, Started and unmatched events stop here, and so does every event when
                // the listener is null.
                if (forward != null) {
                    forward.invoke(event)
                }
            }
        }
    }
}
