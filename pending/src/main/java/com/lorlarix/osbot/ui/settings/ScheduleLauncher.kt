/*
 * No-argument callback that, on each call, launches ScheduleUpdateCoroutine in the given scope to
 * store the update interval chosen by switchId.
 */
package com.lorlarix.osbot.ui.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ota2.PreferenceKeys

class ScheduleLauncher(
    private val scope: CoroutineScope,
    private val keysRef: PreferenceKeys,
    private val switchId: Int
) : () -> Unit {
    override fun invoke() {
        scope.launch { ScheduleUpdateCoroutine(keysRef, switchId).invoke(this) }
    }
}
