/*
 * Acts as a flow collector with two unrelated modes, chosen by which constructor built it. In
 * stream mode it folds LLM stream events into Ref holders, a tool-state map and a call list, all
 * owned by the creator, and forwards agent events to a downstream collector. In pointer mode it
 * turns pointer offsets into a listening state, gives haptic feedback, and publishes the result to
 * a VoiceStateHolder and a Boolean state. The lateinit fields for the mode not chosen stay unset,
 * and emit reads only the set belonging to its own mode.
 */
package app.chat.ui

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import app.agent.ToolCallState
import app.settings.VoiceState as ListeningState
import app.settings.VoiceStateHolder
import com.lorlarix.osbot.agent.model.ToolCall
import com.lorlarix.osbot.agent.model.ToolStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import llm.client.ErrorEvent
import llm.client.FinishReason
import llm.client.FinishedEvent
import llm.client.ReasoningContentEvent
import llm.client.StreamEvent
import llm.client.TextDeltaEvent
import llm.client.ToolCallArgsDeltaEvent
import llm.client.ToolCallCompleteEvent
import llm.client.ToolCallStartEvent
import app.agent.event.Error
import app.agent.event.ReasoningDelta
import app.agent.event.TextDelta
import app.agent.event.ToolCallStarted

internal class StreamCollector : FlowCollector<Any?> {

    /**
     * This value is fixed by the constructor, 0 for pointer mode and 1 for stream mode, and emit
     * branches on it.
     */
    private val kind: Int

    /**
     * The fields from here down to finishedRef are set only by the stream constructor. The Ref
     * holders are shared with the creator, so it reads the results after collection ends.
     */
    private lateinit var textRef: Ref.ObjectRef<String>
    private lateinit var collector: FlowCollector<Any?>
    private lateinit var argsRef: Ref.ObjectRef<String>
    private lateinit var toolMap: MutableMap<String, ToolCallState>
    private lateinit var toolList: MutableList<ToolCall>
    private lateinit var finishReasonRef: Ref.ObjectRef<FinishReason?>
    private lateinit var finishedRef: Ref.BooleanRef

    /**
     * The fields from here down to overButton are set only by the pointer constructor.
     */
    private lateinit var buttonBounds: TargetBounds
    private lateinit var cancelBounds: TargetBounds
    private lateinit var editBounds: TargetBounds
    private lateinit var stateRef: Ref.ObjectRef<ListeningState>
    private lateinit var view: View
    private lateinit var stateHolder: VoiceStateHolder
    private lateinit var overButton: MutableState<Boolean>

    constructor(
        textRef: Ref.ObjectRef<String>,
        collector: FlowCollector<Any?>,
        argsRef: Ref.ObjectRef<String>,
        toolMap: MutableMap<String, ToolCallState>,
        toolList: MutableList<ToolCall>,
        finishReasonRef: Ref.ObjectRef<FinishReason?>,
        finishedRef: Ref.BooleanRef
    ) {
        kind = 1
        this.textRef = textRef
        this.collector = collector
        this.argsRef = argsRef
        this.toolMap = toolMap
        this.toolList = toolList
        this.finishReasonRef = finishReasonRef
        this.finishedRef = finishedRef
    }

    suspend fun handleChunk(event: StreamEvent) {
        when (event) {
            is TextDeltaEvent -> {
                // Text accumulates across deltas, for example "Hel" then "lo" gives "Hello", and
                // each delta is also emitted on its own.
                val current = textRef.element
                textRef.element = current + event.text
                collector.emit(TextDelta(event.text))
            }
            is ReasoningContentEvent -> {
                // Reasoning text accumulates in argsRef the same way that text does in textRef.
                val current = argsRef.element
                argsRef.element = current + event.text
                collector.emit(ReasoningDelta(event.text))
            }
            is ToolCallStartEvent -> {
                // A repeated id replaces the earlier state, and only the tool name is forwarded
                // downstream.
                toolMap[event.id] = ToolCallState(event.id, event.name)
                collector.emit(ToolCallStarted(event.name))
            }
            is ToolCallArgsDeltaEvent -> {
                // Argument deltas for an id with no started state are dropped, and no event is
                // emitted for them.
                val state = toolMap[event.id] ?: return
                state.arguments = state.arguments + event.argsDelta
            }
            is ToolCallCompleteEvent -> {
                // The completed call takes its arguments from the event itself, not from the
                // toolMap state, and is added even without a matching start event.
                val call = ToolCall(
                    event.id,
                    event.name,
                    event.arguments,
                    status = ToolStatus.PENDING
                )
                toolList.add(call)
            }
            is FinishedEvent -> {
                // Only the reason is recorded here; finishedRef is left unchanged.
                finishReasonRef.element = event.reason
            }
            is ErrorEvent -> {
                // The error is forwarded downstream, and this is the only branch that sets
                // finishedRef.
                collector.emit(Error(event.message, event.cause))
                finishedRef.element = true
            }
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // A null offset is ignored, so neither the state nor overButton changes.
                val offset = value as Offset?
                if (offset != null) {
                    // A bounds rect equal to Rect.Zero counts as having no target, and hit tests
                    // use the expandRect form of each rect.
                    val overButtonArea =
                        buttonBounds.rect != Rect.Zero && expandRect(buttonBounds.rect).contains(offset)
                    // Cancel wins over edit when the pointer is over both targets
                    val newState = if (cancelBounds.rect != Rect.Zero && expandRect(cancelBounds.rect).contains(offset)) {
                        ListeningState.LISTENING_CANCEL_ARMED
                    } else if (editBounds.rect != Rect.Zero && expandRect(editBounds.rect).contains(offset)) {
                        ListeningState.LISTENING_EDIT_ARMED
                    } else {
                        ListeningState.LISTENING_NORMAL
                    }
                    // Feedback and publishing happen only when the computed state differs from the
                    // last one stored.
                    val previous = stateRef.element
                    if (newState != previous) {
                        // Since newState here is one of three values and differs from previous,
                        // every change gives feedback, for example NORMAL to CANCEL_ARMED,
                        // CANCEL_ARMED to EDIT_ARMED, or EDIT_ARMED to NORMAL.
                        if (newState != ListeningState.LISTENING_CANCEL_ARMED &&
                            newState != ListeningState.LISTENING_EDIT_ARMED
                        ) {
                            if (previous != ListeningState.LISTENING_NORMAL &&
                                newState == ListeningState.LISTENING_NORMAL
                            ) {
                                view.performHapticFeedback(6)
                            }
                        } else {
                            view.performHapticFeedback(6)
                        }
                        // The flow is written only when its value differs, which avoids redundant
                        // emissions.
                        val listeningState = stateHolder.stateFlow
                        if (listeningState.value != newState) {
                            listeningState.value = newState
                        }
                    }
                    // With button bounds present, an offset inside the button while NORMAL gives
                    // true, and any armed state gives false. Without bounds, NORMAL alone gives
                    // true.
                    overButton.value = if (buttonBounds.rect != Rect.Zero) {
                        overButtonArea && newState == ListeningState.LISTENING_NORMAL
                    } else {
                        newState == ListeningState.LISTENING_NORMAL
                    }
                    // Storing the state last means the next offset is compared against this
                    // result.
                    stateRef.element = newState
                }
            }
            else -> handleChunk(value as StreamEvent)
        }
    }

    constructor(
        buttonBounds: TargetBounds,
        cancelBounds: TargetBounds,
        editBounds: TargetBounds,
        stateRef: Ref.ObjectRef<ListeningState>,
        view: View,
        stateHolder: VoiceStateHolder,
        overButton: MutableState<Boolean>
    ) {
        kind = 0
        this.buttonBounds = buttonBounds
        this.cancelBounds = cancelBounds
        this.editBounds = editBounds
        this.stateRef = stateRef
        this.view = view
        this.stateHolder = stateHolder
        this.overButton = overButton
    }
}
