/*
 * Draws one of three dialog contents chosen by an integer variant, each reading a loosely typed
 * State whose value must match the cast for that branch.
 */
package app.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorlarix.osbot.R
import app.chat.ChatState
import app.call.ui.Icon
import app.call.ui.Text
import app.theme.AppColorPalettes
import app.di2.SharedUtils

@Composable
fun DeviceFilterContent(variant: Int, state: State<*>) {
    // The variant decides the expected type of state.value; a mismatch throws ClassCastException
    // when the content is composed.
    when (variant) {
        0 -> {
            val reason = state.value as String
            // An empty reason falls back to the generic access-denied message, so "" shows that
            // message.
            Text(reason.ifEmpty { SharedUtils.stringResource(R.string.access_denied_message) })
        }
        1 -> {
            val softClick = state.value as Boolean
            // True means everything is already selected, so the deselect icon is shown; false
            // shows the select icon.
            val icon = if (softClick) ChatState.deselectAllIcon() else ChatState.selectAllIcon()
            val description = if (softClick) SharedUtils.stringResource(R.string.device_filter_deselect_all) else SharedUtils.stringResource(R.string.device_filter_select_all)
            Icon(icon, description, tint = AppColorPalettes.paletteMaterial.current.textPrimary)
        }
        else -> {
            val softClick = state.value as Boolean
            val icon = if (softClick) ChatState.deselectAllIcon() else ChatState.selectAllIcon()
            // Same icon logic as variant 1, but the description uses fixed literals instead of
            // string resources.
            val description = if (softClick) "取消全选" else "全选"
            Icon(icon, description, tint = AppColorPalettes.paletteMaterial.current.textPrimary)
        }
    }
}
