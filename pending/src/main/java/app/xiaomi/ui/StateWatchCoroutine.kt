/*
 * A callable object of suspend function type, so an instance can be passed wherever a suspend
 * (CoroutineScope) -> Unit block is expected. The guards are read each time it is invoked, not at
 * construction.
 */
package app.xiaomi.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import miotsync.isFlagSet
import miotsync.syncStates

/** Runs [syncStates] unless one of the two guard flags is already set. */
class StateWatchCoroutine(
    private val inProgress: MutableState<Boolean>,
    private val completed: MutableState<Boolean>,
    private val syncSource: MutableState<Boolean>,
    private val syncTarget: MutableState<Boolean>,
    private val syncResult: MutableState<Boolean>,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Variant 0 checks completed through isFlagSet; any other value reads completed.value
        // directly. Both branches then call syncStates with the same three states.
        when (variant) {
            0 -> if (!inProgress.value && !isFlagSet(completed)) {
                syncStates(syncSource, syncTarget, syncResult)
            }
            else -> if (!inProgress.value && !completed.value) {
                syncStates(syncSource, syncTarget, syncResult)
            }
        }
    }
}
