package app.xiaomi.ui

import actions.ClickLambdaGroup
import com.lorlarix.osbot.ui.settings.SettingsContentLambda4
import kotlin.jvm.internal.Lambda

class DropdownMenuItemsLambda(
    val items: List<TypeLevelOption>,
    val onSelect: (Any?) -> Unit,
    val labelFlags: Int,
    val selectedState: m0.v0_2<*>,
) : Lambda<Unit>(3), (w.s_2, m0.o, Int) -> Unit {
    override fun invoke(p1: w.s_2, p2: m0.o, p3: Int) {
        // (p3 and 0x51) == 16 holds when bit 4 is the only one set among bits 0, 4 and 6; together
        // with p2.z() the whole list is skipped via p2.L().
        if ((p3 and 0x51) == 16 && p2.z()) {
            p2.L()
        } else {
            // One entry per option in list order; an empty list adds no entries.
            for (opt in items) {
                val content = u0.f_2.b(p2, 105673686, SettingsContentLambda4(labelFlags, 4, opt))
                p2.Q(-986998545)
                val onSelect = this.onSelect
                // Recreate the click handler only when its inputs change
                val invalid = p2.h(onSelect) or p2.f(opt)
                var remembered = p2.H()
                // A new ClickLambdaGroup is stored with p2.c0 when onSelect or opt changed or
                // p2.H() returns the m0.k_2.a marker; otherwise the stored handler is reused.
                if (invalid || remembered == m0.k_2.a) {
                    remembered = ClickLambdaGroup(onSelect, opt, selectedState, 28)
                    p2.c0(remembered)
                }
                val onClick = remembered as () -> Unit
                p2.r(false)
                j0.v1.f(content, onClick, null, false, null, null, null, p2, 6)
            }
        }
    }
}
