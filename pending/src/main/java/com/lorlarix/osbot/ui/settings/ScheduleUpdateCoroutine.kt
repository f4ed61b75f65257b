/*
 * Writes the OTA update repeat interval into the OTA preferences DataStore.
 */
package com.lorlarix.osbot.ui.settings

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import app.update2.RepeatInterval
import app.ota2.PreferenceKeys
import schedule.getOtaDataStore
import updates.setUpdateInterval

class ScheduleUpdateCoroutine(
    private val keysRef: PreferenceKeys,
    private val switchId: Int
) {
    suspend fun invoke(scope: CoroutineScope) {
        // switchId 0 selects WEEKLY; any other value, such as 1, selects DAILY.
        val interval = if (switchId == 0) RepeatInterval.WEEKLY else RepeatInterval.DAILY
        // edit applies the change as one atomic DataStore transaction and suspends until it is
        // written.
        keysRef.context.getOtaDataStore().edit { preferences ->
            preferences.setUpdateInterval(interval)
        }
    }
}
