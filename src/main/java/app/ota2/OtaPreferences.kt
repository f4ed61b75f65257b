/*
 * Declares one preferences DataStore named "ota_preferences", reachable as a Context extension
 * property or through getOtaDataStore2, both backed by one delegate.
 */
package app.ota2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val otaDataStoreDelegate = preferencesDataStore(name = "ota_preferences")

val Context.otaDataStore: DataStore<Preferences> by otaDataStoreDelegate

/** The OTA preferences store of the given context. */
fun getOtaDataStore2(context: Context): DataStore<Preferences> = context.otaDataStore
