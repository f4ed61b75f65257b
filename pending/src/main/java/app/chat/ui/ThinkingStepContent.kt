package app.chat.ui

import androidx.compose.runtime.Composable

/** Re-invokes [ThinkingItem] (mode 0) or [StatusIcon] for a thinking step. */
internal class ThinkingStepContent(
    private val mode: Int,
    private val step: ThinkingStep
) {
    @Composable
    operator fun invoke() {
        // Any mode other than 0 draws the status icon.
        when (mode) {
            0 -> ThinkingItem(step)
            else -> StatusIcon(step)
        }
    }
}
