package app.chat.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Hides the input hint after a short delay when nothing is in progress. */
internal class HintAutoHideAction(
    private val isSending: Boolean,
    private val isRecording: Boolean,
    private val isBusy: Boolean,
    private val controller: c1.f_2,
    private val visibleState: MutableState<Boolean>,
    private val hintState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flags are constructor values, and `visibleState` is read only before the delay.
        // Nothing is checked again after the 50 ms wait.
        if (!isSending && visibleState.value && !isRecording && !isBusy) {
            delay(50)
            c1.f_2.a(controller)
            // Visibility and the hint flag are cleared together, only after the controller call.
            visibleState.value = false
            hintState.value = false // Reset hint state
        }
    }
}
