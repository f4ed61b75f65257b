/*
 * Acts on one MutableState as a zero-argument function, with the selector fixed at construction
 * choosing a single action. Selectors 0 and 1 read the value back as a list or a Boolean.
 * Selectors 2 and 20 flip a Boolean. Every other selector writes null, false or true and returns
 * Unit. Writes go to a Compose MutableState, so composables that read it see the new value on
 * recomposition.
 */
package app.ui.compose2

import androidx.compose.runtime.MutableState
import app.chat.ui.messageTextStyle

class StateReset(
    state: MutableState<Any?>,
    selector: Int,
) : () -> Any? {
    val selector: Int = selector
    val state: MutableState<Any?> = state

    override fun invoke(): Any? {
        when (selector) {
            // The nullable cast lets an empty state return null instead of throwing.
            0 -> return state.value as List<*>?

            1 -> return state.value as Boolean

            // The cast to Boolean is not nullable, so a null or non-Boolean value throws; for
            // example, true becomes false.
            2 -> {
                state.value = !(state.value as Boolean)
                return Unit
            }

            // Selectors 3, 4, 5, 9, 10, 11, 12, 24, 27 and 28 all clear the state to null.
            3 -> {
                state.value = null
                return Unit
            }

            4 -> {
                state.value = null
                return Unit
            }

            5 -> {
                state.value = null
                return Unit
            }

            // Selectors 6, 8, 14, 16, 17, 18, 21, 22, 25 and 26 all write false.
            6 -> {
                state.value = false
                return Unit
            }

            // Selectors 7, 13, 15, 19 and 23 all write true.
            7 -> {
                state.value = true
                return Unit
            }

            8 -> {
                state.value = false
                return Unit
            }

            9 -> {
                state.value = null
                return Unit
            }

            10 -> {
                state.value = null
                return Unit
            }

            11 -> {
                state.value = null
                return Unit
            }

            12 -> {
                state.value = null
                return Unit
            }

            13 -> {
                state.value = true
                return Unit
            }

            14 -> {
                state.value = false
                return Unit
            }

            15 -> {
                state.value = true
                return Unit
            }

            16 -> {
                state.value = false
                return Unit
            }

            17 -> {
                state.value = false
                return Unit
            }

            18 -> {
                state.value = false
                return Unit
            }

            19 -> {
                state.value = true
                return Unit
            }

            // Same flip as selector 2, with the same throw on null.
            20 -> {
                state.value = !(state.value as Boolean)
                return Unit
            }

            21 -> {
                state.value = false
                return Unit
            }

            22 -> {
                state.value = false
                return Unit
            }

            23 -> {
                state.value = true
                return Unit
            }

            24 -> {
                state.value = null
                return Unit
            }

            25 -> {
                state.value = false
                return Unit
            }

            26 -> {
                state.value = false
                return Unit
            }

            27 -> {
                state.value = null
                return Unit
            }

            28 -> {
                state.value = null
                return Unit
            }

            else -> {
                // Any selector outside 0 to 28, negatives included, lands here: it reads
                // messageTextStyle, discards the result, and then clears the state like the null
                // cases.
                messageTextStyle
                state.value = null
                return Unit
            }
        }
    }
}
