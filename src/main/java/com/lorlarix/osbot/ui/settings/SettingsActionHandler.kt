/*
 * Handles three settings buttons by kind. Kinds 0 and 1 reset the MCP or agents config, and any
 * other kind saves the edited agents JSON. Every path that does not throw sets loading to true and
 * clears errorMessage; the resets also empty jsonText.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class SettingsActionHandler(
    private val viewModel: SettingsViewModel,
    private val jsonText: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                // The reset runs in a coroutine, so the state writes below happen before it
                // finishes.
                viewModel.viewModelScope.launch { viewModel.resetMcpConfig() }
                jsonText.value = ""
                loading.value = true
                errorMessage.value = null
            }
            1 -> {
                viewModel.viewModelScope.launch { viewModel.resetAgentsConfig() }
                jsonText.value = ""
                loading.value = true
                errorMessage.value = null
            }
            else -> {
                try {
                    // The config is checked as it is saved, so malformed JSON ends in the catch.
                    val value = jsonText.value
                    // The save runs on the calling thread, and loading is only set once it returns
                    // without throwing.
                    viewModel.saveAgentsConfig(value)
                    loading.value = true
                    errorMessage.value = null
                } catch (e: Exception) {
                    // A fixed message prefix is joined with the exception message, which shows as
                    // "null" when the exception carries none.
                    errorMessage.value = "JSON \u683c\u5f0f\u9519\u8bef\uff1a" + e.message
                }
            }
        }
    }

}
