/*
 * Builds the body of one experimental-feature card: a toggle bound to the group's enabled state,
 * then extra action buttons for specific group ids. Flipping the toggle calls
 * viewModel.setFeatureGroupEnabled with the group id. The switch shows the new value only after
 * enabledState changes and the card recomposes.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.tools3.ExperimentalFeatureGroup

// Lab card body: the feature toggle plus the entry buttons shown while the feature is enabled.
class SettingsLabCardContent(private val item: ExperimentalFeatureGroup, private val callSettingsContent: () -> Unit, private val callRecordsContent: () -> Unit, private val miniAppManagerContent: () -> Unit, private val agentListContent: () -> Unit, private val enabledState: State<Boolean>, private val viewModel: SettingsViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val itemDisplayName = item.displayName
        val itemId = item.id
        // Reading enabledState.value here subscribes this composable to it, so a change to the
        // state recomposes the card.
        val enabled = enabledState.value
        ToggleSettingItem(
            title = "启用 $itemDisplayName",
            subtitle = item.description,
            checked = enabled,
            onCheckedChange = { viewModel.setFeatureGroupEnabled(itemId, it) }
        )
        // Ids are matched as exact strings. A group with any other id gets only the toggle, and
        // each button runs its callback directly on click.
        if (itemId == "ai_call" && enabledState.value) {
            OutlinedActionButton(
                text = "通话设置",
                onClick = callSettingsContent
            )
            OutlinedActionButton(
                text = "通话记录",
                onClick = callRecordsContent
            )
        }
        if (itemId == "react_native" && enabledState.value) {
            OutlinedActionButton(
                text = "小程序管理",
                onClick = miniAppManagerContent
            )
        }
        if (itemId == "multi_agent" && enabledState.value) {
            OutlinedActionButton(
                text = "智能体列表",
                onClick = agentListContent
            )
        }
    }
}
