/*
 * Dispatches on kind to set, flip or read one shared state holder. Only kind 27 returns data;
 * every other kind writes the state and returns Unit.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.config.DefaultSettings

/** Updates a state holder according to [kind]; kind 27 returns the stored map or the defaults. */
internal class StateToggleAction(
    private val kind: Int,
    private val state: MutableState<Any?>
) : Function0<Any> {
    override operator fun invoke(): Any {
        when (kind) {
            0 -> state.value = null
            // The toggling kinds 1, 3, 4 and 10 need the current value to be a Boolean, or the
            // cast fails.
            1 -> state.value = !(state.value as Boolean)
            2 -> state.value = null
            3 -> state.value = !(state.value as Boolean)
            4 -> state.value = !(state.value as Boolean)
            5 -> state.value = true
            6 -> state.value = false
            7 -> state.value = false
            8 -> state.value = false
            9 -> state.value = false
            10 -> state.value = !(state.value as Boolean)
            11 -> state.value = false
            12 -> state.value = false
            13 -> state.value = false
            14 -> state.value = null
            15 -> state.value = false
            16 -> state.value = true
            17 -> state.value = true
            18 -> state.value = true
            19 -> state.value = true
            20 -> state.value = false
            21 -> state.value = true
            // Kind 22 resets the value to an empty list rather than to null or false.
            22 -> state.value = emptyList<Any>()
            23 -> state.value = false
            24 -> state.value = false
            25 -> state.value = false
            26 -> state.value = false
            // Needs a Map value. An empty map falls back to DefaultSettings.values, and the state
            // itself is left unchanged.
            27 -> return if ((state.value as Map<*, *>).isNotEmpty()) state.value as Map<*, *> else DefaultSettings.values
            28 -> state.value = false
            else -> state.value = false
        }
        // Reached by every kind except 27.
        return Unit
    }
}
