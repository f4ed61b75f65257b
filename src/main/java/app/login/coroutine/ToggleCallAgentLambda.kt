package app.login.coroutine

import app.subagent.SubAgentHelper
import com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel

/** Stores the outbound call switch. */
suspend fun saveOutboundEnabled(viewModel: CallSettingsViewModel, enabled: Boolean) {
    viewModel.callSettings.setOutboundEnabled(enabled)
}

/** Stores the auto answer switch, then registers or unregisters the call agent to match it. */
suspend fun toggleCallAgent(viewModel: CallSettingsViewModel, enabled: Boolean) {
    // The switch is saved before the agent change. If registering or unregistering throws, the
    // saved value stays updated.
    viewModel.callSettings.setCallAutoAnswer(enabled)
    val agents = viewModel.subAgentManager
    if (enabled) {
        SubAgentHelper.registerAgent(agents, CallSettingsViewModel.defaultDefinition)
    } else {
        // The agent is removed by the literal id "call_agent".
        SubAgentHelper.unregisterAgent(agents, "call_agent")
    }
}
