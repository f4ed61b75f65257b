package com.lorlarix.osbot.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import app.ota.OtaManager
import app.ota2.PreferenceKeys
import app.ota2.otaDataStore
import app.update2.RepeatInterval
import com.lorlarix.osbot.R
import kotlinx.serialization.Serializable

// Small types and helpers the settings screens name.

/** One entry of the asset about/features.json. */
@Serializable
data class Feature(val title: String, val description: String)

/** The values a credential row or its edit dialog holds; key is the stored key. */
data class CredentialDraft(val name: String, val key: String, val value: String)

enum class ListPosition { TOP, MIDDLE, BOTTOM, SINGLE }

/** The stored check frequency; unset reads as DAILY, as OtaManager reads it. */
fun Preferences.toCheckFrequency(): RepeatInterval =
    this[PreferenceKeys.otaCheckFrequencyKey]?.let { RepeatInterval.valueOf(it) } ?: RepeatInterval.DAILY

suspend fun PreferenceKeys.setCheckFrequency(frequency: RepeatInterval) {
    context.otaDataStore.edit { it[PreferenceKeys.otaCheckFrequencyKey] = frequency.name }
}

/** A check asked for on screen skips the 24-hour limit; the endpoint is the one the launch check uses. */
suspend fun OtaManager.checkForUpdate() = checkForUpdates(otaCheckEndpoint, true)

var otaCheckEndpoint = "https://ota-server.example/ota/ota-version-02"

/** The settings screens' colors, taken from the Material scheme ThemedContainer sets (the tree lacks the app's color tokens). */
object AppColorPalettes {
    class Palette(val background: Color, val cardBg: Color, val border: Color, val accent: Color, val textPrimary: Color, val textSecondary: Color, val textDescription: Color, val textLabel: Color)

    val current: Palette
        @Composable @ReadOnlyComposable
        get() = MaterialTheme.colorScheme.run {
            Palette(background, surfaceContainer, outlineVariant, primary, onSurface, onSurfaceVariant, onSurfaceVariant, primary)
        }
}

