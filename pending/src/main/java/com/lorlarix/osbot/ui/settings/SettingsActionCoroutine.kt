/*
 * Applies one enable or disable toggle to a settings target, and the public constructor used to
 * build it fixes the target kind. Branch 0 rewrites the enabled field in an app's meta.json and
 * then reloads the apps. Branch 1 updates a SwitchState's checked and active values. Branch 2 may
 * stop a pending download. Branch 3 adds or removes a server address in the preferences being
 * edited.
 */
package com.lorlarix.osbot.ui.settings

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.MutablePreferences
import com.lorlarix.osbot.rn.RNAppManager.RNAppMeta
import java.io.File
import kotlinx.serialization.decodeFromString
import app.calls.data.SettingsDataStore
import toggle.SwitchState
import app.network.IoUtils

/**
 * Each public constructor fixes switchId and packs its typed inputs into receiver and argument,
 * which invoke casts back per branch.
 */
class SettingsActionCoroutine private constructor(
    private val switchId: Int,
    private val enabled: Boolean,
    private val receiver: Any?,
    private val argument: Any?
) {
    constructor(viewModel: RNAppManagementViewModel, appId: String, enabled: Boolean) :
        this(0, enabled, viewModel, appId)

    constructor(switchState: SwitchState, enabled: Boolean, source: x.u_2) :
        this(1, enabled, switchState, source)

    constructor(enabled: Boolean, controller: c1.n_2, isDownloading: MutableState<Boolean>) :
        this(2, enabled, controller, isDownloading)

    constructor(enabled: Boolean, serverAddress: String) :
        this(3, enabled, null, serverAddress)

    // For the preferences variant the input is the MutablePreferences being edited.
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(input: Any?) {
        when (switchId) {
            0 -> {
                val viewModel = receiver as RNAppManagementViewModel
                val appId = argument as String
                val rnAppManager = viewModel.rnAppManager
                val appDir = File(rnAppManager.getAppsDir(), appId)
                val metaFile = File(appDir, "meta.json")
                
                // A missing meta.json leaves the app untouched and logs nothing.
                if (metaFile.exists()) {
                    try {
                        val metaJson = metaFile.readText()
                        val meta = rnAppManager.json.decodeFromString<RNAppMeta>(metaJson)
                        val updatedMeta = meta.copy(enabled = enabled)
                        metaFile.writeText(
                            rnAppManager.json.encodeToString(RNAppMeta.serializer(), updatedMeta)
                        )
                        // Reload runs only after a successful write; read, decode, write or reload
                        // errors are caught and logged.
                        rnAppManager.loadApps()
                    } catch (e: Exception) {
                        Log.e("RNAppManager", "Failed to update enabled state for $appId", e)
                    }
                }
            }
            1 -> {
                val switchState = receiver as SwitchState
                val source = argument as x.u_2
                switchState.checked.value = enabled
                // Enabling asks IoUtils.isEnabled(source) for active; disabling forces active
                // false without asking.
                if (enabled) {
                     switchState.active.value = IoUtils.isEnabled(source)
                } else {
                     switchState.active.value = false
                }
            }
            2 -> {
                val isDownloading = argument as MutableState<Boolean>
                // Only an enable during an active download acts, clearing the flag before calling
                // a() on the controller.
                if (enabled && isDownloading.value) {
                    isDownloading.value = false
                    (receiver as c1.n_2).a()
                }
            }
            else -> {
                // Any input other than MutablePreferences throws ClassCastException here.
                val preferences = input as MutablePreferences
                val serverAddress = argument as String
                val key = SettingsDataStore.serverAddresses
                // A missing key counts as an empty set.
                val currentServers = preferences[key] ?: emptySet()
                // Set arithmetic makes repeats no-ops: {a} + a stays {a}, and {a} - b stays {a}.
                val updatedServers = if (enabled) {
                    currentServers + serverAddress
                } else {
                    currentServers - serverAddress
                }
                preferences[key] = updatedServers
            }
        }
    }
}
