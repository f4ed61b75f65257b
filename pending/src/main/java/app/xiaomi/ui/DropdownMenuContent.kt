/*
 * Draws the selected option's label as the anchor and, through menuBoxScope.a, the option items;
 * the expanded value and the dismiss callback both come from selectedState.
 */
package app.xiaomi.ui

import com.lorlarix.osbot.ui.settings.StateComposableLambda
import app.call.ui.e4_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import kotlin.jvm.internal.Lambda

class DropdownMenuContent(
    val selectedOption: TypeLevelOption,
    val selectedState: m0.v0_2<Boolean>,
    val options: List<TypeLevelOption>,
    val onSelect: (TypeLevelOption) -> Unit,
    val selectedIndex: Int
) : Lambda<Unit>(3), Function3<j0.h2_2, m0.o, Int, Unit> {
    override fun invoke(menuBoxScope: j0.h2_2, composer: m0.o, changed: Int) {
        // When changed's bits 0xe are empty, dirty gains 4 or 2 from composer.f(menuBoxScope).
        // With changed 18, bits 0xe hold 2, so dirty stays 18, masks with 0x5b to 18 and goes to
        // composer.L() when composer.z() holds; changed 0 gives 4 or 2 and always runs the body.
        val dirty = if ((changed and 0xe) == 0) changed or (if (composer.f(menuBoxScope)) 4 else 2) else changed
        if ((dirty and 0x5b) == 18 && composer.z()) {
            composer.L()
        } else {
            val label = selectedOption.label
            val anchorModifier = menuBoxScope.b(androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1f))
            val shape = b0.e_2.a(8)
            val textStyle = (composer.k(x7_2.a) as v7_2).k
            val onValueChange = DeviceScreenLambdas.typeLevelValueChange
            val state = selectedState
            e4_2.a(label, onValueChange, anchorModifier, false, true, textStyle, null, null,
                u0.f_2.b(composer, 923917044, StateComposableLambda(state, 22)), null, null, null, null, false,
                0, 0, null, shape, null, composer, 805330992, 0, 6290888)
            val expanded = state.value
            composer.Q(1015453756)
            // Remembered dismiss callback
            var remembered = composer.H()
            if (remembered == m0.k_2.a) {
                remembered = m8.e0_2(state, 28)
                composer.c0(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onDismiss = remembered as () -> Unit
            composer.r(false)
            // dirty is shifted left by 15 and masked with 0x70000: dirty 4 gives 0x20000, so the
            // last argument is 0x26030.
            menuBoxScope.a(expanded, onDismiss, null, null,
                u0.f_2.b(composer, 361141198, DropdownMenuItemsLambda(options, { option: Any? -> onSelect(option as TypeLevelOption) }, selectedIndex, state)), composer,
                0x6030 or ((dirty shl 15) and 0x70000))
        }
    }
}
