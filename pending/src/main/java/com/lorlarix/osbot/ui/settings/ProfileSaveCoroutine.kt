/*
 * Two suspend extensions on SettingsViewModel persist a connection profile and report the outcome
 * through _profileSaveState. Each sets a success or error state, holds it with a delay (2000 ms on
 * success, 3000 ms on failure) and then sets Idle, so an observer sees a short-lived status.
 * saveProfile passes every field to the repository, while overwriteProfile reads the stored
 * profile, copies it with the new values and saves it back. Callers stay suspended for the whole
 * delay.
 */
package com.lorlarix.osbot.ui.settings

import android.util.Log
import kotlinx.coroutines.delay

suspend fun SettingsViewModel.saveProfile(
    profileId: String,
    profileName: String,
    host: String,
    username: String,
    password: String,
    server: String,
    region: String,
    multiplier: Double
) {
    try {
        settingsRepository.saveProfile(
            profileId = profileId,
            profileName = profileName,
            host = host,
            username = username,
            password = password,
            server = server,
            region = region,
            multiplier = multiplier
        )
        _profileSaveState.value = ProfileSaveState.SaveSuccess
        delay(2000)
    } catch (e: Exception) {
        Log.e("SettingsViewModel", "Failed to save profile", e)
        // A null exception message falls back to a fixed text, so SaveError always carries a
        // string.
        _profileSaveState.value = ProfileSaveState.SaveError(e.message ?: "Save failed")
        delay(3000)
    }

    // Both the success and the failure paths reach this reset to Idle.
    _profileSaveState.value = ProfileSaveState.Idle
}


suspend fun SettingsViewModel.overwriteProfile(
    profileId: String,
    profileName: String,
    host: String,
    username: String,
    password: String,
    server: String,
    region: String,
    multiplier: Double
) {
    try {
        // A missing profile throws here, so the catch reports SaveError with "Profile not found".
        val existing = settingsRepository.getProfileManager().getProfile(profileId)
            ?: throw IllegalStateException("Profile not found")
        if (existing != null) {
            // copy keeps the stored profile's unlisted fields and stamps updatedAt with the
            // current time.
            settingsRepository.getProfileManager().saveProfile(
                existing.copy(
                    profileName = profileName,
                    host = host,
                    username = username,
                    password = password,
                    server = server,
                    region = region,
                    multiplier = multiplier,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
        _profileSaveState.value = ProfileSaveState.UpdateSuccess
        delay(2000)
    } catch (e: Exception) {
        Log.e("SettingsViewModel", "Failed to overwrite profile", e)
        _profileSaveState.value = ProfileSaveState.SaveError(e.message ?: "Update failed")
        delay(3000)
    }

    _profileSaveState.value = ProfileSaveState.Idle
}
