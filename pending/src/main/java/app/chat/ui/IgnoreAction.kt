package app.chat.ui

import androidx.compose.runtime.mutableStateOf

/** No-op action; kind 3 creates a `false` state instead. */
internal class IgnoreAction(private val kind: Int) : Function0<Any> {
    override operator fun invoke(): Any = when (kind) {
        // Each kind-3 call creates a new, unshared state.
        3 -> mutableStateOf(false)
        else -> Unit
    }
}
