package app.calls.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Singleton DataStore instance using preferences delegate.
 * Lazy-loaded on first access.
 */
internal val dataStoreDelegate = preferencesDataStore("settings")

/**
 * The delegate keeps one DataStore per process for the "settings" file, which DataStore requires.
 */
internal val Context.dataStore: DataStore<Preferences> by dataStoreDelegate
