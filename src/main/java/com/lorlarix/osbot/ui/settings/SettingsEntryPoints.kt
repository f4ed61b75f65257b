package com.lorlarix.osbot.ui.settings

import app.ota.OtaManager
import app.ota2.PreferenceKeys
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

// Entry points of the settings screens and the launch OTA check; app/di/AppComponent implements them.

@EntryPoint
@InstallIn(SingletonComponent::class)
interface UpdateSettingsViewModel {
    fun bannerStore(): OtaManager
}

@EntryPoint
@InstallIn(SingletonComponent::class)
interface SettingsEntryPoint {
    fun otaUpdateManager(): OtaManager
    fun otaPreferences(): PreferenceKeys
}
