/*
 * Shows a text button that passes the slot state and three visibility/content holders to
 * onSettingsSlotClick. Its label comes from SettingsSlotLabel.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.compose2.x1_2

@Composable
fun SettingsSlot(
    state: x1_2,
    enabled: Boolean,
    visibleState: MutableState<Boolean>,
    sheetState: MutableState<Boolean>,
    sheetContent: MutableState<String>,
) {
    // The click action is recreated only when the state changes
    val onClick = remember(state) {
        { onSettingsSlotClick(state, visibleState, sheetState, sheetContent) }
    }
    // When enabled is false, the button ignores clicks and onClick never runs.
    TextButton(onClick = onClick, enabled = enabled) {
        SettingsSlotLabel()
    }
}
