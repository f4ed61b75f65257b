/*
 * Loads the feature list from a bundled JSON asset into Compose state, and deletes an installed
 * app's directory before reloading the app list.
 */
package com.lorlarix.osbot.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class FeatureFileCoroutine(
    private val context: Context,
) {
    suspend fun load(state: MutableState<List<Feature>>) {
        // Falls back to an empty list when the asset cannot be read or parsed
        val list: List<Feature> =
            try {
                // Unknown JSON keys are ignored. Any failure, including a missing asset, leaves
                // the state as an empty list.
                context.assets.open("about/features.json")
                    .bufferedReader()
                    .use { Json { ignoreUnknownKeys = true }.decodeFromString(ListSerializer(Feature.serializer()), it.readText()) }
            } catch (e: Throwable) {
                emptyList()
            }
        state.value = list
    }

    suspend fun delete(model: RNAppManagementViewModel, name: String) {
        val repository = model.rnAppRepository
        val dir2 = File(repository.getAppsDir(), name)
        if (dir2.exists()) {
            dir2.deleteRecursively()
        }
        // Runs even when no directory existed, so the list is always refreshed.
        repository.loadApps()
    }
}
