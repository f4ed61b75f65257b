/*
 * Composable callback that draws SettingsActionButton for kind 0 and renderStopButton for any
 * other kind, passing the stored modifier lambda to either one.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composer
import app.size.renderStopButton
import kotlin.jvm.functions.Function2

internal class SettingsPreviewLambda2(
    private val modifier: () -> Unit,
    private val action: Int,
    private val kind: Int,
) : Function2<Composer, Int, Unit> {
    // Re-runs the composable chosen by kind when its scope recomposes.
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // Sets the lowest bit of action before m0.p_2.S turns it into the flags argument,
                // the same in both branches.
                val flags = m0.p_2.S(action or 1)
                SettingsActionButton(modifier, composer, flags)
            }
            else -> {
                val flags = m0.p_2.S(action or 1)
                renderStopButton(modifier, composer, flags)
            }
        }
    }
}
