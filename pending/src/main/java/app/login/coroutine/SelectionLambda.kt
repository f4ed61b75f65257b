/*
 * Turns a checkbox-style Boolean into a selection update. Mode 0 writes the flag at index in a
 * state list, and any other mode adds the index to a state-held set or removes it.
 */
package app.login.coroutine

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

@Suppress("UNCHECKED_CAST")
class SelectionLambda(private val mode: Int, private val index: Int, private val target: Any) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        if (mode == 0) {
            (target as SnapshotStateList<Boolean>).set(index, value)
        } else {
            // Adds or removes the index from the selected set
            val state = target as MutableState<Set<Int>>
            // Assigning a new set, rather than mutating the old one, is what makes the state
            // change observable. Adding an index that is already present leaves the set unchanged.
            state.value = if (value) state.value + index else state.value - index
        }
    }
}
