/*
 * Packs one of four click actions into a single no-argument function. The constructor used fixes
 * kind and stores its arguments in six untyped slots. invoke casts the slots back and launches the
 * matching suspend function in the given scope. Each invoke starts a new coroutine and returns at
 * once, without waiting for or cancelling an earlier one.
 */
package app.login.coroutine

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.auth2.miAssistantCoroutine
import app.devicefilter.deviceFilterCoroutine
import app.navigation.NavGraphActions
import app.task.coroutine.appTaskLambda
import app.tools3.ToolRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click handlers that launch a coroutine; kind selects which one runs.
@Suppress("UNCHECKED_CAST")
internal class LaunchActionLambda private constructor(
    private val kind: Int,
    private val scope: CoroutineScope,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?
) : Function0<Unit> {

    /**
     * Kind 0 stores the registry, then context, calls, enabled flags, statuses and messages.
     * executeTools writes its results straight into these same list objects.
     */
    constructor(
        registry: ToolRegistry?,
        scope: CoroutineScope,
        context: Context,
        calls: List<ActionItemDisplay>,
        enabled: MutableList<Boolean>,
        statuses: MutableList<RunState>,
        messages: MutableList<String>
    ) : this(0, scope, registry, context, calls, enabled, statuses, messages)

    /**
     * Kind 1 stores items before navigation, in the third and fourth slots, so invoke swaps them
     * back when it calls deviceFilterCoroutine.
     */
    constructor(
        scope: CoroutineScope,
        running: MutableState<Boolean>,
        context: Context,
        navigation: NavGraphActions,
        items: List<*>,
        firstState: MutableState<*>,
        secondState: MutableState<*>
    ) : this(1, scope, running, context, items, navigation, firstState, secondState)

    /**
     * Callers pass kind here. 2 selects miAssistantCoroutine, and any value other than 0, 1 or 2
     * selects appTaskLambda, with watchedState as its only read-only state.
     */
    constructor(
        scope: CoroutineScope,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        fourthState: MutableState<*>,
        watchedState: State<*>,
        sixthState: MutableState<*>,
        kind: Int
    ) : this(kind, scope, firstState, secondState, thirdState, fourthState, watchedState, sixthState)

    override fun invoke() {
        when (kind) {
            0 -> {
                // A null registry makes the click do nothing: no coroutine starts and no status
                // changes.
                val registry = first as ToolRegistry?
                if (registry != null) scope.launch {
                    executeTools(
                        second as Context,
                        third as List<ActionItemDisplay>,
                        fourth as MutableList<Boolean>,
                        fifth as MutableList<RunState>,
                        sixth as MutableList<String>,
                        registry
                    )
                }
            }
            1 -> {
                val running = first as MutableState<Boolean>
                // This is set on the calling thread before launch, so the flag is already true
                // before the coroutine is first dispatched. The same state is also passed into the
                // coroutine.
                running.value = true
                scope.launch {
                    deviceFilterCoroutine(
                        second as Context,
                        fourth as NavGraphActions,
                        third as List<*>,
                        fifth as MutableState<*>,
                        sixth as MutableState<*>,
                        running
                    )
                }
            }
            2 -> scope.launch {
                miAssistantCoroutine(
                    first as MutableState<*>,
                    second as MutableState<*>,
                    third as MutableState<*>,
                    fourth as MutableState<*>,
                    fifth as MutableState<*>,
                    sixth as MutableState<*>
                )
            }
            else -> scope.launch {
                appTaskLambda(
                    first as MutableState<*>,
                    second as MutableState<*>,
                    third as MutableState<*>,
                    fourth as MutableState<*>,
                    fifth as State<*>,
                    sixth as MutableState<*>
                )
            }
        }
    }
}
