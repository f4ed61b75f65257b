/*
 * Writes an incoming value into one MutableState as a one-argument function, with the selector
 * fixed at construction picking how. Most selectors cast the value and store it as is. Some first
 * wrap it in ToolPart, ThinkingPart, the result of r1.x0_2.k or an m2.i_2. Selectors 1 and 18
 * instead call something held in the state. A value of the wrong type fails its cast with
 * ClassCastException.
 */
package app.ui.compose2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import app.chat.state.PermissionRequestState
import app.chat.ui.ThinkingPart
import app.chat.ui.ToolPart
import com.lorlarix.osbot.agent.model.ToolCall

class StateUpdater(
    state: MutableState<Any?>,
    selector: Int,
) : (Any?) -> Unit {
    val selector: Int = selector
    val state: MutableState<Any?> = state

    override fun invoke(value: Any?) {
        when (selector) {
            0 -> {
                state.value = value as List<*>?
            }
            // Here the state holds a callback, not data; the Offset is handed to it and the state
            // itself is left unchanged.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (state.value as (Offset) -> Unit).invoke(value as Offset)
            }
            2 -> state.value = value as String
            3 -> state.value = value as String
            4 -> state.value = value as String
            5 -> state.value = value as Boolean
            6 -> state.value = value as String
            7 -> state.value = value as String
            8 -> state.value = value as String
            9 -> state.value = value as String
            10 -> state.value = value as String
            11 -> state.value = value as String
            12 -> state.value = value as String
            13 -> state.value = value as String
            14 -> state.value = value as String
            15 -> state.value = value as e0.u_2?
            16 -> state.value = ToolPart(
                value as ToolCall,
            )
            17 -> state.value = ThinkingPart(
                value as String,
            )
            // Passes the Boolean to the PermissionRequestState held in the state; when the state
            // is null, nothing happens and nothing is written.
            18 -> {
                val b = value as Boolean
                (state.value as PermissionRequestState?)?.onResult(b)
            }
            // Only false acts, setting the state to true, while true returns early, so once false
            // arrives the state stays true through later calls of this selector.
            19 -> {
                val b = value as Boolean
                if (b) return
                state.value = true
            }
            20 -> state.value = value as String
            21 -> state.value = value as String
            22 -> state.value = value as String
            23 -> state.value = value as String
            // Selectors 24 and 25 store r1.x0_2.k of the coordinates, not the coordinates
            // themselves.
            24 -> state.value = r1.x0_2.k(value as LayoutCoordinates)
            25 -> state.value = r1.x0_2.k(value as LayoutCoordinates)
            26 -> state.value = value as b2.x_2
            27 -> state.value = value as String
            28 -> state.value = value as String
            else -> {
                // Every selector above 28 or below 0 lands here and expects a b2.x_2, storing an
                // m2.i_2 built from it.
                val scheme = value as b2.x_2
                // Single-line layouts get 2, anything longer gets 1.
                val merged = if (scheme.b.f > 1) 1 else 2
                state.value = m2.i_2(merged)
            }
        }
    }
}
