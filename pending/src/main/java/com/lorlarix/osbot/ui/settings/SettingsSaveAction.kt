/*
 * Connects the save button to the view model. On save, a coroutine in the view model's scope reads
 * the current API settings and passes them to setCorrectionType, together with the name the button
 * supplies.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

@Composable
fun SettingsSaveAction(
    llmProvider: MutableState<String>,
    apiKey: MutableState<String>,
    modelName: MutableState<String>,
    openaiBaseUrl: MutableState<String>,
    anthropicBaseUrl: MutableState<String>,
    modelProviderId: MutableState<String>,
    temperature: MutableState<String>,
    isSaving: MutableState<Boolean>,
    viewModel: SettingsViewModel
) {
    // launch returns at once, so isSaving is set to false right away. This happens before
    // setCorrectionType has finished.
    SaveButton(onSave = { name: String ->
        viewModel.viewModelScope.launch {
            // The values are read when the coroutine runs, not when the button was composed. A
            // temperature text of "0.85" becomes 0.85, while "" or "abc" falls back to 0.7.
            viewModel.setCorrectionType(
                name = name,
                llmProvider = llmProvider.value,
                apiKey = apiKey.value,
                modelName = modelName.value,
                openaiBaseUrl = openaiBaseUrl.value,
                anthropicBaseUrl = anthropicBaseUrl.value,
                modelProviderId = modelProviderId.value,
                temperature = temperature.value.toDoubleOrNull() ?: 0.7
            )
        }
        isSaving.value = false
    })
}
