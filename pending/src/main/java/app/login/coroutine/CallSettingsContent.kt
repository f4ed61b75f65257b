/*
 * Two composables that render only from the state holders they are given. CallSettingsContent
 * shows the outbound and auto answer switches and forwards each change to the view model's
 * callbacks. Its delay and persona rows do not open dialogs themselves; they set the passed
 * MutableState flags. CapabilityListContent picks one of three views: a spinner while loading, a
 * retry panel when cloudState is true, and otherwise a header over a lazy list built from the
 * capabilities map. The retry button reruns reloadCapabilities with the same state holders, so the
 * reload's results reach this composable through them.
 */
package app.login.coroutine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel
import kotlinx.coroutines.CoroutineScope

/** Body of the call settings page, shown inside the collapsible top bar layout. */
@Composable
fun ColumnScope.CallSettingsContent(
    outboundEnabled: State<Boolean>,
    viewModel: CallSettingsViewModel,
    personaState: State<String>,
    autoAnswerState: State<Boolean>,
    delayState: State<Int>,
    showDelayDialog: MutableState<Boolean>,
    textState: MutableState<String>,
    showPersonaDialog: MutableState<Boolean>,
) {
    // Each group gets its own horizontally padded Column with a spacing_m gap above it, so the two
    // switch groups stand apart.
    Spacer(Modifier.height(dimensionResource(R.dimen.spacing_m)))
    Column(Modifier.padding(horizontal = dimensionResource(R.dimen.spacing_m))) {
        // The outbound switch has no dependent rows, so its position is always SINGLE.
        SettingsSection(
            stringResource(R.string.call_outbound_title),
            stringResource(R.string.call_outbound_desc),
            outboundEnabled.value,
            { viewModel.onOutboundChanged(it) },
            SettingsItemPosition.SINGLE,
        )
    }
    Spacer(Modifier.height(dimensionResource(R.dimen.spacing_m)))
    Column(Modifier.padding(horizontal = dimensionResource(R.dimen.spacing_m))) {
        // The position changes with the switch. When auto answer is on, this item is TOP and is
        // followed by MIDDLE and BOTTOM rows. When it is off, the item stands alone as SINGLE.
        SettingsSection(
            stringResource(R.string.call_auto_answer_title),
            stringResource(R.string.call_auto_answer_desc),
            autoAnswerState.value,
            { viewModel.onAutoAnswerChanged(it) },
            if (autoAnswerState.value) SettingsItemPosition.TOP else SettingsItemPosition.SINGLE,
        )
        // Delay and persona rows only exist while auto answer is on
        if (autoAnswerState.value) {
            // The subtitle formats delayState.value into the string resource, so a delay of 5 is
            // passed as that argument. The click lambda is remembered with no keys, so one
            // instance is reused across recompositions. It only sets showDelayDialog to true.
            SettingsActionRow(
                stringResource(R.string.call_answer_delay_title),
                stringResource(R.string.call_answer_delay_value, delayState.value),
                remember { { showDelayDialog.value = true } },
                SettingsItemPosition.MIDDLE,
            )
            // The lambda is keyed on the State object, not its value. It reads personaState.value
            // when clicked, so it still sees the current persona without being rebuilt on each
            // change.
            SettingsActionRow(
                stringResource(R.string.call_ai_persona_title),
                onClick = remember(personaState) {
                    {
                        // Copying the stored persona into textState before the flag is raised
                        // means the edit starts from the saved value rather than from leftover
                        // text of an earlier edit.
                        textState.value = personaState.value
                        showPersonaDialog.value = true
                    }
                },
                position = SettingsItemPosition.BOTTOM,
            )
        }
    }
    // The trailing gap uses settings_bottom_padding, not spacing_m.
    Spacer(Modifier.height(dimensionResource(R.dimen.settings_bottom_padding)))
}

/** Scaffold body listing the cloud capabilities, with loading and error states. */
@Composable
fun CapabilityListContent(
    paddingValues: PaddingValues,
    loadingState: MutableState<Boolean>,
    cloudState: MutableState<Boolean>,
    scope: CoroutineScope,
    errorState: MutableState<*>,
    refreshState: MutableState<*>,
    capabilities: State<Map<*, *>>,
    queryState: MutableState<*>,
    selectedState: MutableState<*>,
) {
    Box(Modifier.fillMaxSize().padding(paddingValues)) {
        // Loading is checked first, so the spinner hides both the retry panel and the list,
        // whatever cloudState holds.
        if (loadingState.value) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        } else {
            // When cloudState is true, the centered retry panel replaces the list.
            if (cloudState.value) {
                Column(
                    Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Filled.CloudOff,
                        null,
                        Modifier.size(48.dp),
                        tint = AppTheme.colors.textSecondary,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "\u65e0\u6cd5\u83b7\u53d6\u4e91\u7aef\u80fd\u529b\u5217\u8868",
                        color = AppTheme.colors.textPrimary,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "\u8bf7\u68c0\u67e5\u7c73\u5bb6\u662f\u5426\u5df2\u5f00\u542f\u667a\u80fd\u52a9\u624b\u6743\u9650",
                        color = AppTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(20.dp))
                    // Retry passes the same holders that drive this view, so the reload's updates
                    // to loadingState, cloudState and capabilities change what is shown here.
                    // selectedState is not passed.
                    Button(
                        onClick = {
                            reloadCapabilities(
                                scope,
                                loadingState,
                                cloudState,
                                errorState,
                                refreshState,
                                capabilities,
                                queryState,
                            )
                        },
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        RetryButtonLabel()
                    }
                }
            } else {
                Column(Modifier.fillMaxSize()) {
                    Surface(color = AppTheme.colors.surface) {
                        // The header gets the query, the full map and the selection. The Surface
                        // gives it the theme's surface color above the list.
                        CapabilityListHeader(queryState, capabilities, selectedState)
                    }
                    // The entries are converted to a list only when a new map instance arrives,
                    // and they keep the map's iteration order.
                    val list = remember(capabilities.value) { capabilities.value.entries.toList() }
                    // weight(1f) gives the list the height left below the header inside the
                    // Column.
                    LazyColumn(
                        Modifier.fillMaxSize().weight(1f),
                        contentPadding = PaddingValues(12.dp, 6.dp, 12.dp, 6.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // The list items get the same query and selection holders as the header,
                        // so both read and write one shared state.
                        capabilityItems(list, queryState, selectedState)
                    }
                }
            }
        }
    }
}
