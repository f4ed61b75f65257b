package app.ota2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import lf.SetUtils

/**
 * Changing this name points at a different, empty preferences store.
 */
private val otaDataStoreDelegate = SetUtils.dataStoreDelegate(name = "ota_preferences")

val Context.otaDataStore: DataStore<Preferences> by otaDataStoreDelegate
