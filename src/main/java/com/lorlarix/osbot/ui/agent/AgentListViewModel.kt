package com.lorlarix.osbot.ui.agent

import agent.AgentConfig
import agent.AgentManager
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The agent list screen's ViewModel, as app/di/ViewModelFactory builds it. */
class AgentListViewModel(val agentManager: AgentManager) : ViewModel() {
    /** The enabled agents, as loaded when the screen opens. */
    val agentState: StateFlow<List<AgentConfig>> = MutableStateFlow(agentManager.getEnabledAgents())
}
