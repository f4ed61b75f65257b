/*
 * Composable holder that renders one FrequencyOptionRow from its stored title, summary, two
 * Boolean flags and click callback.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composable

class SettingsScreenLambda2(
    private val title: String,
    private val summary: String,
    private val iconResId: Boolean,
    private val delta: Boolean,
    private val callback: () -> Unit,
    changed: Int
) {
    @Composable
    operator fun invoke() {
        FrequencyOptionRow(title, summary, iconResId, delta, callback)
    }
}
