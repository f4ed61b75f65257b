/*
 * Two ViewModels for the call screens: one mirrors the call-record list and passes cleanup and
 * deletion to the record manager, and the other exposes the call settings as StateFlows and writes
 * changes back. Each write runs in viewModelScope, so it is cancelled with the ViewModel. The UI
 * state comes only from the collected flows and never from the values handed to the setters.
 */
package com.lorlarix.osbot.ui.settings.call

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.call.settings.CallSettings
import app.login.coroutine.CallSettingsToggle
import app.nornedex.CallRecordManager
import app.subagent.SubAgentManager
import com.lorlarix.osbot.subagent.model.SubSolsaNex
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// The call screens' ViewModels, as app/di/ViewModelFactory builds them.

class CallRecordsViewModel(val callRecordManager: CallRecordManager) : ViewModel() {
    /**
     * Eagerly starts collecting when the ViewModel is built, so the list is live before any UI
     * subscribes; it reads as empty until the first emission.
     */
    val records = callRecordManager.allRecords().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Ends the calls left ongoing or summarizing (the call in progress excepted). */
    fun cleanupStaleRecords() = viewModelScope.launch { callRecordManager.cleanupStaleRecords() }

    fun deleteRecord(id: String) = viewModelScope.launch { callRecordManager.deleteRecord(id) }
}

class CallSettingsViewModel(val callSettings: CallSettings, val subAgentManager: SubAgentManager) : ViewModel() {
    /**
     * Each settings flow is collected for the ViewModel's whole lifetime; the initial value is
     * what the UI sees before the flow first emits.
     */
    private fun <T> Flow<T>.state(initial: T) = stateIn(viewModelScope, SharingStarted.Eagerly, initial)
    /**
     * These initial values, such as false or a delay of 3, are only shown until the stored value
     * arrives; nothing here writes them back.
     */
    val outboundEnabled = callSettings.outboundEnabled.state(false)
    val autoAnswer = callSettings.autoAnswer.state(false)
    val autoAnswerDelay = callSettings.autoAnswerDelay.state(3)
    val systemPrompt = callSettings.systemPrompt.state(CallSettings.DEFAULT_SYSTEM_PROMPT)

    fun onOutboundChanged(enabled: Boolean) = viewModelScope.launch { callSettings.setOutboundEnabled(enabled) }

    /**
     * Unlike the other handlers, this one writes nothing itself and hands the switch to
     * CallSettingsToggle along with this ViewModel.
     */
    fun onAutoAnswerChanged(enabled: Boolean) = CallSettingsToggle(0, this).invoke(enabled)

    /**
     * Edits the DataStore key directly rather than going through a CallSettings setter; the
     * seconds are stored as given, with no range check, so 0 or a negative number reaches the
     * store unchanged.
     */
    fun setAnswerDelay(seconds: Int) = viewModelScope.launch { callSettings.dataStore.edit { it[CallSettings.AUTO_ANSWER_DELAY_KEY] = seconds } }

    fun setPersona(prompt: String) = viewModelScope.launch { callSettings.dataStore.edit { it[CallSettings.SYSTEM_PROMPT_KEY] = prompt } }

    companion object {
        /** The sub-agent the auto-answer switch adds: the main agent hands phone calls to it. */
        val defaultDefinition = SubSolsaNex(
            name = "call_agent",
            description = "电话助手：拨打电话（可带通话目的由 AI 代为沟通）、挂断电话、管理通话事件。",
            tools = listOf("dial_phone", "hangup_phone", "manage_call_event"),
        )
    }
}
