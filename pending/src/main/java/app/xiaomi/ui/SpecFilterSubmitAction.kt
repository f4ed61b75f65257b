/*
 * Reads the four rule-set holders at click time into one SpecFilterRules and passes it to onSubmit
 * in one of two argument slots. In the override case the first slot is null and the second is a
 * DeviceSpecOverride, whose rules are null while overrideEnabled is false. Otherwise the rules go
 * first and the second slot is null.
 */
package app.xiaomi.ui

import app.specfilter.RoomSelectionContent
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceSpecOverride
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import com.lorlarix.osbot.ui.settings.SettingsLambda
import kotlin.jvm.internal.Lambda

/** Builds the spec filter rules and hands them on, as a device override when [isDeviceOverride] is set. */
class SpecFilterSubmitAction(
    val isDeviceOverride: Boolean,
    val onSubmit: SettingsLambda,
    val firstRuleSet: m0.v0_2<Set<String>>,
    val secondRuleSet: m0.v0_2<Set<String>>,
    val thirdRuleSet: m0.v0_2<Set<String>>,
    val fourthRuleSet: m0.v0_2<Set<String>>,
    val overrideEnabled: m0.v0_2<Boolean>,
) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        val rules = SpecFilterRules(firstRuleSet.value, secondRuleSet.value, thirdRuleSet.value, fourthRuleSet.value)
        if (isDeviceOverride) {
            // The enabled flag comes from RoomSelectionContent.isOverrideEnabled given the holder,
            // while the choice of rules reads the holder's value directly; the rules are built
            // even when they are then dropped.
            onSubmit.invoke(null, DeviceSpecOverride(RoomSelectionContent.isOverrideEnabled(overrideEnabled),
                    if (!overrideEnabled.value) null else rules))
        } else {
            onSubmit.invoke(rules, null)
        }
    }
}
