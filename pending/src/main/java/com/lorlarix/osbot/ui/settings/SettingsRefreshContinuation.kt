package com.lorlarix.osbot.ui.settings

import app.chat.ChatUiSupport
import data.DoubleSettingTransform

// Applies the transform built from [value] to the settings store.
class SettingsRefreshContinuation(private val viewModel: SettingsViewModel, private val value: Double) {
    /**
     * Suspends until runRequest finishes. The transform always gets value with a null second
     * argument.
     */
    public suspend fun run() {
        ChatUiSupport.runRequest(
            store = viewModel.settingsRepository.settingsStore.dataStore,
            transform = DoubleSettingTransform(value, null)
        )
    }
}
