package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.lifecycle.viewmodel.compose.viewModel

// The JSON editors' work on SettingsViewModel: the personal MCP servers and the sub-agents.

/** Saves the MCP servers' config; malformed JSON or a server without url shows in [error] and saves nothing. */
fun SettingsViewModel.saveMcpConfig(text: String, saved: MutableState<Boolean>, error: MutableState<String?>) {
    try {
        settingsRepository.saveMcpConfig(text)
        saved.value = true
        error.value = null
    } catch (e: Exception) {
        error.value = e.message ?: "保存失败"
    }
}

/** Drops the personal MCP config: its servers disconnect and the default (none) applies. */
fun SettingsViewModel.resetMcpConfig() = settingsRepository.personalMcpManager.run {
    disconnect()
    configFile.delete()
    configTextState.value = ""
    loadConfig()
}

/** Saves the sub-agents' config (malformed JSON throws) and registers its agents anew. */
fun SettingsViewModel.saveAgentsConfig(text: String) = settingsRepository.subAgentManager.get().run {
    saveConfig(text)
    refreshSubAgents()
}

/** Puts back the bundled sub-agents config. */
fun SettingsViewModel.resetAgentsConfig() {
    val manager = settingsRepository.subAgentManager.get()
    saveAgentsConfig(manager.context.assets.open("agents/sub_agents_config.json").bufferedReader().use { it.readText() })
}

/**
 * The `settings/mcp` ([kind] 0) and `settings/agents` (1) routes: the JSON of the personal MCP
 * servers or of the sub-agents in [ConfigEditorPanel], which takes the stored text on opening and
 * after each save or reset.
 */
@Composable
fun JsonConfigEditorScreen(kind: Int, onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val repository = viewModel.settingsRepository
    val stored by (if (kind == 0) repository.mcpServersFlow else repository.subAgentManager.get().scope).collectAsState()
    val value = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val saved = remember { mutableStateOf(false) }
    val reset = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        repository.personalMcpManager.configFile.takeIf { kind == 0 && it.exists() }?.let { repository.mcpServersFlow.value = it.readText() }
    }
    LaunchedEffect(stored) { value.value = stored }
    Scaffold(topBar = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { if (kind == 0) mcpBackButton() else subAgentBackButton() }
            if (kind == 0) mcpServerTitle() else subAgentTitle()
        }
    }) { ConfigEditorPanel(value, error, saved, reset, viewModel, kind)(it) }
}
