/*
 * Runs one suspending settings or list action picked by kind, casting the untyped target to the
 * type that branch needs. Kinds 0 and 4 save index into a preferences DataStore, kind 1 passes it
 * to the call session, and the rest scroll a list by or to index. A target of the wrong type
 * throws ClassCastException.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.lazy.LazyListState
import androidx.datastore.preferences.core.edit
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import app.chat2.ListStateHolder

internal class SettingsSuspendAction(
    private val target: Any,
    private val index: Int,
    private val kind: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val store = (target as SettingsViewModel).settingsRepository.store
                store.dataStore.edit { prefs -> prefs[store.indexKey] = index }
            }
            // With no active callSession the safe call makes this do nothing.
            1 -> (target as OsbotInCallService).callSession?.performAction(index, 3)
            2 -> {
                val holder = target as ListStateHolder
                holder.isScrolling.value = true
                try {
                    holder.listState.scroll(MutatePriority.Default) { scrollBy(index.toFloat()) }
                } finally {
                    // The finally block clears the flag even if the scroll throws or is cancelled,
                    // so isScrolling does not stay true.
                    holder.isScrolling.value = false
                }
            }
            3 -> {
                val listState = target as LazyListState
                if (index > 0) {
                    val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()
                    // Only follow along when the list is already near the requested item
                    if ((lastVisible?.index ?: 0) >= index - 3 || index <= listState.layoutInfo.visibleItemsInfo.size + 1) {
                        // Index 10 with last visible item 8 passes the check (8 >= 7) and scrolls
                        // to item 9.
                        listState.animateScrollToItem(index - 1)
                    }
                }
            }
            4 -> {
                val repository = (target as CallSettingsViewModel).callSettingsRepository
                repository.dataStore().edit { prefs -> prefs[repository.indexKey] = index }
            }
            else -> (target as x.b_2).a.scrollToItem(index)
        }
    }
}
