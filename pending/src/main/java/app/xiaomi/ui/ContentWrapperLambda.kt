package app.xiaomi.ui

import androidx.compose.runtime.updateChangedFlags

/**
 * Recompose callback that runs DeviceChip again with the captured arguments.
 */
class ContentWrapperLambda(val state: DeviceSelectionState, val index: Int, val weight: Float, val onClick: () -> Unit, val changed: Int) : Function2<androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(p1: androidx.compose.runtime.Composer, p2: Int) {
        // Setting bit 0 of the changed flags makes DeviceChip recompose instead of skipping on
        // unchanged arguments.
        val c = updateChangedFlags(changed or 1)
        DeviceChip(state, index, weight, onClick, p1, c)
    }
}
