/*
 * Each call creates a new, separate Compose mutable state that starts at false.
 */
package app.login.coroutine

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class FalseStateProvider : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
