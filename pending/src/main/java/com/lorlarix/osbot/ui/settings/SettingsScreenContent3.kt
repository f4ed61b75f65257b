/*
 * Builds a settings bar whose content is a button bound to the same SettingsNavAction. Kind 1
 * draws the bar and nests a new instance with kind 0 as its content, which draws the button. Both
 * kinds skip their work during recomposition when changed masked with 0x0B equals 2 and the
 * composer allows skipping.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composer
import app.component.SettingsNavAction
import kotlin.jvm.functions.Function2

internal class SettingsScreenContent3(
    private val state: SettingsNavAction,
    private val kind: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            // Button that fires the navigation action.
            0 -> {
                if ((changed and 0x0B) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                // The button's content is the shared buttonIcon lambda, not one built here.
                val content = SettingsScreenLambdas.buttonIcon
                j0.v1.k(state, null, false, null, null, content, composer, 196608, 30)
            }
            // Bar that hosts the kind 0 button.
            else -> {
                if ((changed and 0x0B) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                j0.j0_2.a(
                    SettingsScreenLambdas.barTitle,
                    null,
                    u0.f_2.b(composer, -704525219, SettingsScreenContent3(state, 0)),
                    null,
                    null,
                    j0.v1.A(composer.consume(j0.n1_2.a).n, composer),
                    composer,
                    390,
                    90
                )
            }
        }
    }
}
