/*
 * Two composables share one name and draw two parts of the settings UI. The RowScope overload
 * draws the top-bar actions: an icon button and a confirm button. The ColumnScope overload lays
 * out a card with two switch rows and two tappable entries, separated by dividers. Both only read
 * state values to choose what is enabled, checked or shown as text. Every click and toggle is
 * passed, along with the MutableStates it needs, to top-level handlers such as onConfirmClick,
 * onAssistantToggle and onCameraRowClick. So any change to state happens in those handlers, not
 * here.
 */
package app.xiaomi.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.FirstEntryContent
import com.lorlarix.osbot.ui.settings.onActionIconClick
import kotlinx.coroutines.CoroutineScope
import miotactions.onConfirmClick
import settingstheme.settingsColors
import stateutil.isActionEnabled
import topbar.ActionIconContent

/** Actions of the top app bar. */
@Composable
fun RowScope.ConnectWifiContinuation(
    items: List<*>,
    selection: State<*>,
    selectedItems: MutableState<*>,
    expandedState: MutableState<*>,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    context: Context,
    onDone: () -> Unit,
    extraState: MutableState<*>
) {
    // The icon button exists only when there are items; with an empty list the bar shows the
    // confirm button alone.
    if (items.isNotEmpty()) {
        IconButton(onClick = { onActionIconClick(selection, items, selectedItems, expandedState) }) {
            ActionIconContent(selection)
        }
    }
    // Enabled only when isActionEnabled(selectedItems) is true and saving.value is false, so the
    // button stays disabled for as long as a save is marked in progress.
    TextButton(
        onClick = { onConfirmClick(scope, saving, context, onDone, items, extraState, selectedItems) },
        enabled = isActionEnabled(selectedItems) && !saving.value
    ) {
        ConfirmButtonContent(saving, selectedItems)
    }
}

/** Content of the Xiaomi section card. */
@Composable
fun ColumnScope.ConnectWifiContinuation(
    onFirstEntryClick: () -> Unit,
    onSecondEntryClick: () -> Unit,
    onAssistantClick: () -> Unit,
    context: Context,
    assistantEnabled: MutableState<Boolean>,
    scope: CoroutineScope,
    onCameraClick: () -> Unit,
    cameraEnabled: MutableState<Boolean>,
    entryState: MutableState<*>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left over after the Switch. Tapping the
        // text goes to onAssistantRowClick, a separate path from the switch toggle.
        Column(
            Modifier
                .weight(1f)
                .clickable { onAssistantRowClick(onAssistantClick, context, assistantEnabled) }
        ) {
            Text("米家智能助手", fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The subtitle follows assistantEnabled.value: true shows "enabled, tap to configure",
            // false shows the connect description.
            Text(
                if (assistantEnabled.value) {
                    "已开启，点击配置能力"
                } else {
                    "连接米家智能助手，支持设备问答和故障排查"
                },
                color = settingsColors().textSecondary,
                fontSize = 12.sp
            )
        }
        // The Switch is controlled: it only forwards the requested value to onAssistantToggle. Its
        // position changes only if that handler updates assistantEnabled.
        Switch(
            checked = assistantEnabled.value,
            onCheckedChange = { onAssistantToggle(scope, assistantEnabled, it) }
        )
    }
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = settingsColors().divider)
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            Modifier
                .weight(1f)
                .clickable { onCameraRowClick(onCameraClick, context, cameraEnabled) }
        ) {
            Text("授权访问摄像头", fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The enabled text is a literal, while the disabled hint comes from a string resource.
            Text(
                if (cameraEnabled.value) {
                    "已开启，点击配置拍照参数"
                } else {
                    stringResource(R.string.xiaomi_auth_camera_hint)
                },
                color = settingsColors().textSecondary,
                fontSize = 12.sp
            )
        }
        // Like the assistant switch, this reflects cameraEnabled and leaves any change to
        // onCameraToggle.
        Switch(
            checked = cameraEnabled.value,
            onCheckedChange = { onCameraToggle(scope, cameraEnabled, it) }
        )
    }
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = settingsColors().divider)
    // Surface with onClick makes the whole entry tappable. Zero corner radius keeps its edges
    // square against the dividers.
    Surface(
        onClick = onFirstEntryClick,
        shape = RoundedCornerShape(0.dp),
        color = settingsColors().surface
    ) {
        FirstEntryContent(entryState)
    }
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = settingsColors().divider)
    Surface(
        onClick = onSecondEntryClick,
        shape = RoundedCornerShape(0.dp),
        color = settingsColors().surface
    ) {
        // SecondEntryContent takes no state, unlike FirstEntryContent, which receives entryState.
        SecondEntryContent()
    }
}
