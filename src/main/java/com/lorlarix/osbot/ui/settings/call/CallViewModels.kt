package com.lorlarix.osbot.ui.settings.call

import androidx.lifecycle.ViewModel
import app.call.settings.CallSettings
import app.nornedex.CallRecordManager
import app.subagent.SubAgentManager

// The call screens' ViewModels, as app/di/ViewModelFactory builds them.

class CallRecordsViewModel(val callRecordManager: CallRecordManager) : ViewModel()

class CallSettingsViewModel(val callSettings: CallSettings, val subAgentManager: SubAgentManager) : ViewModel()
