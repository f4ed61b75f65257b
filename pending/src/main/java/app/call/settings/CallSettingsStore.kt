package app.call.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * 电话接管设置 DataStore
 */
private val Context.callSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "call_settings")
