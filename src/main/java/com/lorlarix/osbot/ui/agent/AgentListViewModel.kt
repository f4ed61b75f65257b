package com.lorlarix.osbot.ui.agent

import agent.AgentManager
import androidx.lifecycle.ViewModel

/** The agent list screen's ViewModel, as app/di/ViewModelFactory builds it. */
class AgentListViewModel(val agentManager: AgentManager) : ViewModel()
