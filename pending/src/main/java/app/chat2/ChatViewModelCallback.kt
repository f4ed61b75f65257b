/*
 * Adapts one-argument callbacks to a ChatViewModel, with variant choosing how the argument is cast
 * and applied. Variant 0 wraps a prompt string in an h2.v_2, stores it through inputText.i and
 * then calls sendInput. Variants 1 and 3 or higher store an h2.v_2 as given. Variant 2 adds a
 * message to the messages in uiState.
 */
package app.chat2

import app.chat.state.ChatScreenState
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.ui.chat.ChatViewModel
import kotlin.jvm.internal.Lambda

class ChatViewModelCallback : Lambda<Unit>, Function1<Any?, Unit> {
    // Selects which of the merged lambda bodies runs.
    @JvmField
    val variant: Int
    @JvmField
    val viewModel: ChatViewModel

    constructor(viewModel: ChatViewModel, variant: Int) : super(1) {
        this.variant = variant
        this.viewModel = viewModel
    }

    internal fun invoke(value: h2.v_2) {
        viewModel.inputText.i(null, value)
    }

    internal fun invoke(prompt: String) {
        val value = h2.v_2(prompt, 0L, 6)
        viewModel.inputText.i(null, value)
        viewModel.sendInput()
    }

    internal fun invoke(message: Message) {
        val uiState = viewModel.uiState
        // Retries until the state flow accepts the updated message list.
        while (true) {
            val current = uiState.value
            val state = current as ChatScreenState
            // Each pass reads uiState.value again and builds the copy from it, and the loop ends
            // only when g returns true.
            if (uiState.g(current, state.copy(messages = fd.m_2.s0(message, state.messages)))) break
        }
    }

    override fun invoke(p1: Any?) {
        when (variant) {
            // An argument of the wrong type for the variant fails here with a ClassCastException.
            0 -> invoke(p1 as String)
            1 -> invoke(p1 as h2.v_2)
            2 -> invoke(p1 as Message)
            else -> invoke(p1 as h2.v_2)
        }
    }
}
