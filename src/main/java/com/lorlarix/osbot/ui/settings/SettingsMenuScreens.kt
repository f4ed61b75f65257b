/*
 * Builds the settings menu, the debug page and the lab page, each as cards in a scrolling column
 * under a page scaffold with a back button and a title. Menu items mostly just call the navigation
 * callbacks they are given. Two actions are handled here: clearing history through a confirm
 * dialog and the view model, and opening the system bug report app. The lab page reads the enabled
 * feature groups from the view model and builds one card per tool category with its own enabled
 * flag.
 */
package com.lorlarix.osbot.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.tools3.ToolCategories
import com.lorlarix.osbot.R
import components.ClearDataDialog
import components.SettingsPageScaffold

/** A scrolling column of setting cards under a page's back button and title. */
@Composable
private fun SettingsCards(title: String, onBack: () -> Unit, content: @Composable () -> Unit) = SettingsPageScaffold(title, onBack) {
    // The column scrolls on its own, so pages with many cards stay reachable, and cards are spaced
    // by the spacing_l dimension.
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_l))) { content() }
}

/** The settings menu (route settings): the header opens About, the cards open each settings page. */
@Composable
fun SettingsNavGroup(
    onBack: () -> Unit,
    onAccount: () -> Unit,
    onDebug: () -> Unit,
    onMcp: () -> Unit,
    onAgents: () -> Unit,
    onTools: () -> Unit,
    onXiaomiHome: () -> Unit,
    onVoice: () -> Unit,
    onCredentials: () -> Unit,
    onLab: () -> Unit,
    onPrivacy: () -> Unit,
    onAbout: () -> Unit,
    viewModel: SettingsViewModel = viewModel(),
) {
    // The context is used both for the bug report intent and for clearData.
    val context = LocalContext.current
    // Kept with remember, not saved, so the confirm dialog closes if the activity is recreated.
    var showClearDialog by remember { mutableStateOf(false) }
    SettingsCards(stringResource(R.string.settings_title), onBack) {
        // The header and the first item of the last card both open About.
        SettingsHeader(onClick = onAbout)
        SettingsGroupCard { SettingsNavigationItem(stringResource(R.string.settings_my_account), onAccount) }
        SettingsGroupCard {
            SettingsNavigationItem("MCP 服务器", onMcp)
            SettingsNavigationItem("SubAgent 配置", onAgents)
            SettingsNavigationItem(stringResource(R.string.settings_tools), onTools)
            SettingsNavigationItem("米家", onXiaomiHome)
        }
        SettingsGroupCard {
            SettingsNavigationItem(stringResource(R.string.settings_voice_engine), onVoice)
            SettingsNavigationItem(stringResource(R.string.settings_lab_beta), onLab)
        }
        SettingsGroupCard {
            SettingsNavigationItem(stringResource(R.string.settings_credential_management), onCredentials)
            SettingsNavigationItem(stringResource(R.string.settings_privacy), onPrivacy)
            // Does not navigate; it only opens the confirm dialog below.
            SettingsNavigationItem(stringResource(R.string.settings_clear_history)) { showClearDialog = true }
        }
        SettingsGroupCard { SettingsNavigationItem(stringResource(R.string.settings_debug_mode), onDebug) }
        SettingsGroupCard {
            SettingsNavigationItem(stringResource(R.string.about_osbot_version_info), onAbout)
            SettingsNavigationItem(stringResource(R.string.settings_feedback_report)) {
                // The system bug report app, told which app the report is about; without it a toast says so.
                val intent = Intent("miui.intent.action.BUGREPORT").setPackage("com.miui.bugreport")
                    .putExtra("packageName", context.packageName).putExtra("appTitle", context.getString(R.string.app_name))
                // setPackage limits the intent to that single package, so when that package has no
                // matching activity, startActivity throws ActivityNotFoundException and the toast
                // shows instead.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.feedback_app_not_available, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    // Confirm clears the data through the view model and then closes the dialog; dismiss only
    // closes it.
    if (showClearDialog) {
        ClearDataDialog(onDismiss = { showClearDialog = false }, onConfirm = {
            viewModel.clearData(context)
            showClearDialog = false
        })
    }
}

/** The debug page (route settings/debug): the LLM settings and the system prompt editor. */
@Composable
fun SettingsNavigationContent(onBack: () -> Unit, onLlm: () -> Unit, onPrompt: () -> Unit) {
    // Uses the same card layout as the menu, with the two debug entries in one card.
    SettingsCards(stringResource(R.string.settings_debug_mode), onBack) {
        SettingsGroupCard {
            SettingsNavigationItem(stringResource(R.string.settings_llm), onLlm)
            SettingsNavigationItem(stringResource(R.string.prompt_editor_title), onPrompt)
        }
    }
}

/**
 * A full-width outlined button with a text label.
 */
@Composable
fun OutlinedActionButton(text: String, onClick: () -> Unit) = OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(text) }

/**
 * The lab (route settings/lab): one card per feature group with its switch; an enabled group shows
 * its entries (call settings and records, mini apps, agent list).
 */
@Composable
fun LlmProfilesScreen(
    onBack: () -> Unit,
    onCallSettings: () -> Unit,
    onCallRecords: () -> Unit,
    onRnApps: () -> Unit,
    onAgentList: () -> Unit,
    viewModel: SettingsViewModel = viewModel(),
) {
    // Collected once for the whole page; each card derives its own flag from this state.
    val groups = viewModel.enabledFeatureGroups.collectAsState()
    SettingsCards(stringResource(R.string.settings_lab_beta), onBack) {
        for (item in ToolCategories.CATEGORIES) {
            // derivedStateOf makes a card recompose only when its own category enters or leaves
            // the enabled set, not on every change to the set; remember keyed on the item keeps
            // one derived state per category.
            val enabled = remember(item) { derivedStateOf { item.id in groups.value } }
            // The lab card content is built from the callbacks, the enabled flag and the view
            // model, then invoked in the card's scope.
            SettingsGroupCard { SettingsLabCardContent(item, onCallSettings, onCallRecords, onRnApps, onAgentList, enabled, viewModel)(this) }
        }
    }
}
