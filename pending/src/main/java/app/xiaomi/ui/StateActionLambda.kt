package app.xiaomi.ui

import androidx.compose.runtime.MutableState
import x.d_2
import x.i_2

internal class StateActionLambda(
    private val state: MutableState<Any?>,
    /** 0: set false, 1: set true, 2: wrap the stored function, else: call the stored factory */
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> {
                state.value = false
                Unit
            }
            1 -> {
                state.value = true
                Unit
            }
            // Mode 2 and any other mode need state.value to hold a function of the matching shape,
            // or the cast throws ClassCastException.
            2 -> d_2(state.value as (Any?) -> Unit)
            else -> (state.value as () -> Any?).invoke() as i_2
        }
    }
}
