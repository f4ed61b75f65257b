/*
 * Bundles many unrelated zero-argument callbacks into one class: the integer kind picks a branch
 * of invoke, which casts the two captured values to the types that branch expects and acts on
 * them. Branches cover building a draw cache for CachedDrawNode, removing a constraint listener,
 * text input and selection magnifier positioning, settings and app-management actions that launch
 * coroutines, navigation, ending a call, anchored-drag snapping, sheet handling and expand toggles
 * kept in a state map. Most branches return UnitValue, kinds 2 and 21 return a Boolean and kinds
 * 14 and 15 return a PointValue. The class holds only the three constructor values, so nothing is
 * shared between invocations.
 */
package app.draw

import android.os.Handler
import android.os.Looper
import android.telecom.Call
import android.util.Log
import android.view.View
import androidx.datastore.preferences.protobuf.j1_2
import androidx.lifecycle.p0_2
import app.component.AgentChatNavigator
import agents.AgentCard
import app.chat.state.IntermediateSteps
import chatstate.MessageEntry
import app.chat.ui.PopupController
import app.chat.ui.ToolbarState
import collections.CollectionOps
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.profile.Profile
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import com.lorlarix.osbot.ui.settings.CheckOtaVersionLambda
import com.lorlarix.osbot.ui.settings.EditState
import com.lorlarix.osbot.ui.settings.ProfileCoroutine
import com.lorlarix.osbot.ui.settings.RNAppManagementViewModel
import com.lorlarix.osbot.ui.settings.SettingsOption
import com.lorlarix.osbot.ui.settings.SettingsViewModel
import com.lorlarix.osbot.ui.settings.TextSubmitAction
import com.lorlarix.osbot.ui.settings.ToolManagementViewModel
import app.constraints.ConstraintController
import constraints.ConstraintListener
import core.UnitValue
import coroutines.CoroutineDispatchers
import coroutines.CoroutineLauncher
import functions.NoArgFunction
import geometry.PointValue
import geometryutil.PackedGeometry
import input.TextInputValue
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import material.AnchoredDragState
import material.HostedItem
import material.HostedItemFilter
import material.HostedItemsState
import material.SheetCoroutine
import material.SheetState
import material.SheetValue
import navigation.BackStackEntry
import navigation.NavigationState
import navigator.EntryNavigator
import app.ota.OtaManager
import app.chat2.QuickAction
import quickaction.QuickActionHandler
import ranges.Clamping
import app.rn.RNApp
import runtime.CompositionState
import runtime.MutableIntValue
import runtime.MutableValue
import runtimecollection.IdentitySet
import scope.LaunchScope
import selection.SelectionGeometry
import selection.SelectionManager
import selection.SelectionManagerMappings
import selection.TextFieldSelectionManager
import selection.TextFieldSelectionMappings
import snapshot.StateMap
import strings.Strings
import strings.TextMatcher
import app.callagent.SuspendTask
import text.AnnotatedText
import text.TextRanges
import textfield.HandleType
import tools.ToolsCoroutine
import ui.TargetNode
import unit.DensityScale
import unit.IntSizeValue

/**
 * Zero-argument action whose behaviour is selected by [kind]; [receiver] and
 * [argument] are the two values it captured.
 */
class ActionLambda(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?
) : Lambda<Any?>(0), NoArgFunction {

    /**
     * Builds a kind-16 action, which passes the back-stack entry to the navigation state's
     * handleEntry.
     */
    constructor(state: NavigationState, entry: BackStackEntry, flag: Boolean) : this(16, state, entry)

    /**
     * A receiver or argument of the wrong type for the chosen kind fails with ClassCastException
     * at the cast, before any side effect of that branch.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // Runs the node's build block with the cache as its argument; CachedDrawNode.draw runs
            // this inside observeReads, so any state read by the block is tracked.
            0 -> {
                (receiver as CachedDrawNode).onBuildDrawCache.invoke(argument as DrawCache)
                UnitValue.INSTANCE
            }
            1 -> {
                val tracker = (receiver as ConstraintController).tracker
                val listener = argument as ConstraintListener
                // Holding the tracker's lock makes the remove, the emptiness check and
                // stopTracking one step with respect to other code that takes the same lock.
                synchronized(tracker.lock) {
                    // remove returns false for a listener that is not registered, so a duplicate
                    // or stale removal never stops tracking; tracking stops only when this removal
                    // empties the set.
                    if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                        tracker.stopTracking()
                    }
                }
                UnitValue.INSTANCE
            }
            // Returns the matcher's Boolean result for the captured text.
            2 -> (receiver as TextMatcher).matches(argument as CharSequence)
            3 -> {
                val newValue = receiver as TextInputValue
                val selection = newValue.selection
                val state = argument as MutableValue
                // The stored value is replaced only when the selection range or the composition
                // differs from what it already holds.
                if (!TextRanges.sameRange(selection, (state.value as TextInputValue).selection) ||
                    newValue.composition != (state.value as TextInputValue).composition
                ) {
                    state.value = newValue
                }
                UnitValue.INSTANCE
            }
            4 -> {
                // Stores the node's freshly computed value in the shared reference, so the caller
                // can read it after this runs.
                @Suppress("UNCHECKED_CAST")
                (receiver as Ref.ObjectRef<Any?>).element = (argument as TargetNode).computeValue()
                UnitValue.INSTANCE
            }
            5 -> {
                Log.d("AboutOsbotScreen", "Check update button clicked")
                // Starts CheckOtaVersionLambda for the captured OtaManager in the captured scope.
                CoroutineLauncher.launch(
                    receiver as LaunchScope, null, null,
                    CheckOtaVersionLambda(argument as OtaManager, null, 0), 3
                )
                UnitValue.INSTANCE
            }
            // Copies the option's value into the state.
            6 -> {
                (argument as MutableValue).value = (receiver as SettingsOption).value
                UnitValue.INSTANCE
            }
            // Gives haptic feedback on the view, then replaces the edit state with an EditState of
            // empty strings and the flag true.
            7 -> {
                (receiver as View).performHapticFeedback(1)
                (argument as MutableValue).value = EditState("", "", true, "")
                UnitValue.INSTANCE
            }
            8 -> {
                val viewModel = receiver as SettingsViewModel
                val id = (argument as Profile).id
                // Launches ProfileCoroutine with the profile's id in the scope that p0_2.h returns
                // for the view model.
                CoroutineLauncher.launch(p0_2.h(viewModel), null, null, ProfileCoroutine(viewModel, id, null, 0), 3)
                UnitValue.INSTANCE
            }
            // Submits the trimmed text held in the state; for example "  hi " is submitted as
            // "hi".
            9 -> {
                (receiver as TextSubmitAction).invoke(
                    Strings.trim((argument as MutableValue).value as String).toString()
                )
                UnitValue.INSTANCE
            }
            10 -> {
                val viewModel = receiver as RNAppManagementViewModel
                val name = (argument as RNApp).name
                // Unlike kind 8, this launch passes CoroutineDispatchers.background as the
                // dispatcher.
                CoroutineLauncher.launch(
                    p0_2.h(viewModel), CoroutineDispatchers.background, null,
                    SuspendTask(viewModel, name, null, 9), 2
                )
                UnitValue.INSTANCE
            }
            // Copies the app's name into the state.
            11 -> {
                (argument as MutableValue).value = (receiver as RNApp).name
                UnitValue.INSTANCE
            }
            12 -> {
                // Fires the action after five taps and resets the counter.
                val taps = argument as MutableIntValue
                // Example: a count of 4 becomes 5, which reaches the threshold, so the count goes
                // back to 0 and the receiver runs; the next four taps do nothing.
                taps.setIntValue(taps.getIntValue() + 1)
                if (taps.getIntValue() >= 5) {
                    taps.setIntValue(0)
                    (receiver as NoArgFunction).invoke()
                }
                UnitValue.INSTANCE
            }
            13 -> {
                val viewModel = receiver as ToolManagementViewModel
                // The flag is set to false right after the launch, without waiting for
                // ToolsCoroutine to finish.
                CoroutineLauncher.launch(p0_2.h(viewModel), null, null, ToolsCoroutine(viewModel, null, 3), 3)
                (argument as MutableValue).value = false
                UnitValue.INSTANCE
            }
            14 -> {
                val manager = receiver as SelectionManager
                val size = ((argument as MutableValue).value as IntSizeValue).packed
                val selection = manager.selection
                val center: Long
                // With no selection there is nothing to magnify, so the result is
                // PointValue.UNSPECIFIED.
                if (selection == null) {
                    center = PointValue.UNSPECIFIED
                } else {
                    val handle = manager.draggingHandle
                    // A null dragging handle maps to -1 and yields UNSPECIFIED; mapping value 1
                    // centers on the selection start, 2 on its end, 3 throws IllegalStateException
                    // and any other value throws.
                    val branch = if (handle == null) -1 else SelectionManagerMappings.handleType[handle.ordinal]
                    if (branch != -1) {
                        if (branch != 1) {
                            if (branch != 2) {
                                if (branch != 3) {
                                    throw j1_2(0)
                                }
                                throw IllegalStateException("SelectionContainer does not support cursor")
                            }
                            center = SelectionGeometry.magnifierCenter(manager, size, selection.end)
                        } else {
                            center = SelectionGeometry.magnifierCenter(manager, size, selection.start)
                        }
                    } else {
                        center = PointValue.UNSPECIFIED
                    }
                }
                PointValue(center)
            }
            15 -> {
                val manager = receiver as TextFieldSelectionManager
                val size = ((argument as MutableValue).value as IntSizeValue).packed
                val dragPosition = manager.dragPosition
                val center: Long
                // Without an ongoing drag position there is no magnifier, so the result is
                // UNSPECIFIED.
                if (dragPosition != null) {
                    val position = dragPosition.packed
                    var fieldText: AnnotatedText? = null
                    val state = manager.state
                    if (state != null) {
                        fieldText = state.textDelegate.text as AnnotatedText?
                    }
                    // Missing state or empty text also gives UNSPECIFIED, so the layout is never
                    // queried for an empty field.
                    if (fieldText != null && fieldText.content.length != 0) {
                        val handle = manager.handleState.value as HandleType?
                        val branch = if (handle == null) -1 else TextFieldSelectionMappings.handleType[handle.ordinal]
                        if (branch != -1) {
                            val packedOffset: Long
                            // Values 1 and 2 take the high 32 bits of the packed selection and 3
                            // takes the low 32 bits; for a selection packed with 3 high and 7 low,
                            // that picks 3 or 7.
                            if (branch != 1 && branch != 2) {
                                if (branch != 3) {
                                    throw j1_2(0)
                                }
                                packedOffset = manager.textValue.selection and 0xffffffffL
                            } else {
                                packedOffset = manager.textValue.selection shr 32
                            }
                            val offset = packedOffset.toInt()
                            val layout = manager.state?.layoutResult()
                            if (layout != null) {
                                val currentText = manager.state?.textDelegate?.text as AnnotatedText?
                                if (currentText != null) {
                                    // The offset is mapped into transformed text and clamped to
                                    // 0..length, so an offset past the end still resolves to a
                                    // valid line.
                                    val index = Clamping.clampInt(
                                        manager.offsetMapping.originalToTransformed(offset), 0, currentText.content.length
                                    )
                                    val x = PointValue.xOf(layout.translateToLocal(position))
                                    val paragraphs = layout.paragraphs
                                    val line = paragraphs.getLineForOffset(index)
                                    val lineLeft = paragraphs.getLineLeft(line)
                                    val lineRight = paragraphs.getLineRight(line)
                                    // Taking min and max keeps the clamp range valid whatever
                                    // order the line edges come in; with a magnifier 200 wide, a
                                    // drag more than 100 from the clamped x gives UNSPECIFIED.
                                    val clampedX = Clamping.clampFloat(x, min(lineLeft, lineRight), max(lineLeft, lineRight))
                                    // Hide the magnifier once the drag is more than half its width off the line.
                                    if (abs(x - clampedX) > (size shr 32).toInt() / 2) {
                                        center = PointValue.UNSPECIFIED
                                    } else {
                                        // The center's y is the line's vertical midpoint: a line
                                        // from top 40 to bottom 80 gives (80 - 40) / 2 + 40 = 60.
                                        val lineTop = paragraphs.getLineTop(line)
                                        center = PackedGeometry.packOffset(
                                            clampedX, (paragraphs.getLineBottom(line) - lineTop) / 2 + lineTop
                                        )
                                    }
                                } else {
                                    center = PointValue.UNSPECIFIED
                                }
                            } else {
                                center = PointValue.UNSPECIFIED
                            }
                        } else {
                            center = PointValue.UNSPECIFIED
                        }
                    } else {
                        center = PointValue.UNSPECIFIED
                    }
                } else {
                    center = PointValue.UNSPECIFIED
                }
                PointValue(center)
            }
            16 -> {
                (receiver as NavigationState).handleEntry(argument as BackStackEntry)
                UnitValue.INSTANCE
            }
            17 -> {
                (receiver as EntryNavigator).popBackStack(argument as BackStackEntry, false)
                UnitValue.INSTANCE
            }
            18 -> {
                // The isEnding flag makes the hang-up run once: later calls only log and return.
                if ((receiver as OsbotInCallService).isEnding) {
                    Log.d("OsbotInCallService", "\ud83d\udcf5 hangupFn: already ending, skip")
                } else {
                    (receiver as OsbotInCallService).isEnding = true
                    (receiver as OsbotInCallService).cleanup()
                    // The flag is set before cleanup, so a call made during cleanup already skips;
                    // asrEngine is stopped if present, then cleared so a later read sees null.
                    val service = receiver as OsbotInCallService
                    val engine = service.asrEngine
                    if (engine != null) {
                        engine.stop()
                    }
                    service.asrEngine = null
                    // The task built from the call is posted to the main looper, so it runs on the
                    // main thread after this method has returned.
                    val handler = Handler(Looper.getMainLooper())
                    val call = argument as Call
                    handler.post(androidx.activity.d_2(11, call))
                }
                UnitValue.INSTANCE
            }
            19 -> {
                val dragState = receiver as AnchoredDragState
                val dragScope = dragState.dragScope
                val target = argument
                // A target with no anchor position gives NaN, which leaves offset, velocity and
                // animation target unchanged.
                val position = dragState.anchors.positionOf(target)
                if (!position.isNaN()) {
                    val scopeState = dragScope.state
                    scopeState.offsetState.setFloatValue(position)
                    scopeState.velocityState.setFloatValue(0.0f)
                    dragState.setAnimationTarget(null)
                }
                // The current value is set to the target even when it has no anchor.
                dragState.setCurrentValue(target)
                UnitValue.INSTANCE
            }
            20 -> {
                (receiver as SheetState).density = argument as DensityScale
                UnitValue.INSTANCE
            }
            21 -> {
                val sheetState = receiver as SheetState
                // The coroutine is launched only if the sheet's confirmValueChange accepts
                // PartiallyExpanded.
                if (sheetState.anchoredState.confirmValueChange.invoke(SheetValue.PartiallyExpanded) as Boolean) {
                    CoroutineLauncher.launch(argument as LaunchScope, null, null, SheetCoroutine(sheetState, null, 3), 3)
                }
                // This branch yields true whether or not the change was confirmed.
                true
            }
            22 -> {
                val item = receiver as HostedItem
                val hostState = argument as HostedItemsState
                // Nothing happens when the item is the host's current one; otherwise the entries
                // matched by HostedItemFilter are removed and the recompose scope, if present and
                // attached, is invalidated.
                if (item != hostState.current) {
                    CollectionOps.removeAll(hostState.items, HostedItemFilter(item, 1))
                    val recomposeScope = hostState.recomposeScope
                    if (recomposeScope != null) {
                        val composition = recomposeScope.composition
                        if (composition != null) {
                            composition.invalidate(recomposeScope, null)
                        }
                    }
                }
                UnitValue.INSTANCE
            }
            23 -> {
                val card = receiver as AgentCard
                val id = card.definition.id
                // Example: an agent with id "42" opens the chat with session key "magent_42" and
                // the agent's name.
                val sessionKey = "magent_$id"
                val navigator = argument as AgentChatNavigator
                val definition = card.definition
                navigator.invoke(definition.id, sessionKey, definition.name)
                UnitValue.INSTANCE
            }
            // Hands the quick action's payload to the handler.
            24 -> {
                (receiver as QuickActionHandler).invoke((argument as QuickAction).payload)
                UnitValue.INSTANCE
            }
            25 -> {
                val set = receiver as IdentitySet
                val composition = argument as CompositionState
                val values = set.values
                val count = set.size
                // The loop runs over the set's size, not over the length of the values array.
                for (index in 0 until count) {
                    val value = values[index]
                    composition.recordModified(value as Any)
                }
                UnitValue.INSTANCE
            }
            26 -> {
                (argument as MutableValue).value = (receiver as ImageContent).base64Data
                UnitValue.INSTANCE
            }
            // Dismisses the popup, then clears the toolbar's selected value.
            27 -> {
                (receiver as PopupController).onDismiss.invoke()
                (argument as ToolbarState).selected.value = null
                UnitValue.INSTANCE
            }
            28 -> {
                // Toggles the expanded flag of a message.
                val expanded = receiver as StateMap
                val message = (argument as MessageEntry).message
                val id = message.id
                // A missing entry counts as false, so the first toggle of a message stores true.
                val current = expanded.get(message.id) as Boolean?
                expanded.put(id, !(current ?: false))
                UnitValue.INSTANCE
            }
            else -> {
                // Toggles the expanded flag of a step group.
                val expanded = receiver as StateMap
                // Every kind not matched above, including negative kinds and kinds above 28, lands
                // here; as in kind 28, a missing key counts as false.
                val key = (argument as IntermediateSteps).key
                val current = expanded.get(key) as Boolean?
                expanded.put(key, !(current ?: false))
                UnitValue.INSTANCE
            }
        }
    }
}
