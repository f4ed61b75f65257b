package app.xiaomi.ui

import kotlin.jvm.internal.Lambda
import widgets.RoomCheckbox

/**
 * Restart lambda that re-invokes [RoomCheckbox] with the captured arguments.
 */
class SettingsContentLambda(
    val modifier: RoomSelectionState,
    val flags: Int,
    val enabled: Boolean,
    val checked: Boolean,
    val onClick: () -> Unit,
    val onChange: () -> Unit,
    val changedBits: Int,
) : Lambda<Unit>(2), (m0.o, Int) -> Unit {
    override fun invoke(p1: m0.o, p2: Int) {
        // The lowest bit of changedBits is forced on before it goes to m0.p_2.S; the p2 argument
        // is not used.
        RoomCheckbox(modifier, flags, enabled, checked, onClick, onChange, p1, m0.p_2.S(changedBits or 1))
    }
}
