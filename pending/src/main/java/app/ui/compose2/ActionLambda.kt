/*
 * A zero-argument callback over a TextFieldState: kind 0 returns the state's current() value, and
 * kind 1 sends PromptMessage(1) to the state's onMessage handler and returns true.
 */
package app.ui.compose2

import app.textinput.MessageOptions
import app.textinput.PromptMessage

class ActionLambda private constructor(private val kind: Int, private val state: TextFieldState) : () -> Any? {
    constructor(state: TextFieldState) : this(0, state)

    // The options argument only selects this variant; it is not stored.
    constructor(state: TextFieldState, options: MessageOptions) : this(1, state)

    override fun invoke(): Any? {
        return if (kind == 0) {
            state.current()
        } else {
            val msg = PromptMessage(1)
            state.onMessage.invoke(msg)
            true
        }
    }
}
