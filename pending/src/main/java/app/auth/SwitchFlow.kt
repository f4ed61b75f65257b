/*
 * Routes an upstream source into a downstream collector, choosing by kind which collector wrapper,
 * or which combine step, sits between them. The casts of upstream and extra are unchecked, so each
 * kind needs matching argument types when the object is built. A mismatch shows up as a
 * ClassCastException only when collect runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.auth

import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.calls.data.SettingsCollector
import app.coroutine.ArrayFlowSource
import app.coroutine.DispatchingCollector
import app.coroutine.FlowSource
import app.events.TaskEventRouter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/** Flow whose upstream and collector wiring are selected by [kind]. */
class SwitchFlow(
    val kind: Int,
    val upstream: Any,
    val extra: Any,
) : Flow<Any?> {
    /**
     * Each collection builds a fresh wrapper, so two collections share no wrapper state; kind 0
     * also gets a new BooleanRef every time.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Any kind outside 0 to 3, including a negative one, takes the last branch, which expects
        // extra to be an LlmSettingsRepository.
        when (kind) {
            0 -> (upstream as Flow<Any?>).collect(
                TaskEventRouter(Ref.BooleanRef(), collector, extra as FlowMapFunction)
            )
            1 -> (upstream as Flow<Any?>).collect(DispatchingCollector(7, collector, extra as FlowMapAction))
            // This branch alone needs upstream to be a FlowSource rather than a Flow.
            2 -> (upstream as FlowSource).collect(
                SettingsCollector(collector, extra as MessageRepository, 12)
            )
            // Combines the upstream flows and emits a config built from their latest values.
            3 -> collector.combineInternal(
                upstream as Array<Flow<Any?>>,
                ArrayFlowSource(upstream, 1),
                TokenCookieLambda(extra as String),
            )
            else -> (upstream as Flow<Any?>).collect(DispatchingCollector(8, collector, extra as LlmSettingsRepository))
        }
    }
}
