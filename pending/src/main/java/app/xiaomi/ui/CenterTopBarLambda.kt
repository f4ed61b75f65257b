/*
 * Implements a three-argument callback that, unless the masked changed bits and composer.z() lead
 * to composer.L() alone, takes a SpecFilterSubmitAction from composer.H() or builds a new one,
 * then passes it as the click handler to j0.v1.t with ComposableSingletons.actionButtonContent. A
 * new action is built only when composer.g(isDeviceOverride) or composer.h(onSubmit) returns true,
 * or when the stored value is m0.k_2.a.
 */
package app.xiaomi.ui

import com.lorlarix.osbot.ui.settings.SettingsLambda
import kotlin.jvm.internal.Lambda

/** Top bar action: a button that submits the spec filter through a remembered [SpecFilterSubmitAction]. */
class CenterTopBarLambda(
    val isDeviceOverride: Boolean,
    val onSubmit: SettingsLambda,
    val firstRuleSet: m0.v0_2<Set<String>>,
    val secondRuleSet: m0.v0_2<Set<String>>,
    val thirdRuleSet: m0.v0_2<Set<String>>,
    val fourthRuleSet: m0.v0_2<Set<String>>,
    val overrideEnabled: m0.v0_2<Boolean>,
) : Lambda<Unit>(3), (w.v0_2, m0.o, Int) -> Unit {

    override fun invoke(rowScope: w.v0_2, composer: m0.o, changed: Int) {
        // changed and 0x51 keeps bits 0, 4 and 6, and it equals 16 only when bit 4 is set and the
        // other two are clear; for example, changed 16 gives 16, while changed 17 gives 17.
        if ((changed and 0x51) == 16 && composer.z()) {
            composer.L()
        } else {
            composer.Q(1319063902)
            val flagChanged = composer.g(isDeviceOverride)
            val onSubmit = this.onSubmit
            // This is a non-short-circuit or, so composer.h(onSubmit) still runs when composer.g
            // already returned true.
            val invalid = flagChanged or composer.h(onSubmit)
            var remembered = composer.H()
            if (invalid || remembered === m0.k_2.a) {
                // The five state holders are captured as holders, not as values, so the action
                // reads the current sets at click time rather than the sets present at
                // composition.
                val action = SpecFilterSubmitAction(isDeviceOverride, onSubmit, firstRuleSet, secondRuleSet, thirdRuleSet,
                        fourthRuleSet, overrideEnabled)
                composer.c0(action)
                remembered = action
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.r(false)
            j0.v1.t(onClick, null, false, null, null, null, null, ComposableSingletons.actionButtonContent, composer, 805306368, 510)
        }
    }
}
