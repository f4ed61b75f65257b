package app.ui.compose2

import app.callagent.SuspendTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/** Starts both gesture handlers right away in this scope. */
internal fun CoroutineScope.cacheCleanupLaunch(
    coroutineScope: o1.f0,
    appSettings: c0.l1_2,
    coroutineScope2: e0.o1_2,
) {
    // UNDISPATCHED runs each block in the caller until its first suspension, so both start before
    // this function returns.
    launch(start = CoroutineStart.UNDISPATCHED) {
        settingsDataStore0(coroutineScope, appSettings)
    }
    // SuspendTask with selector 5 is cast to a suspending block and launched the same way.
    @Suppress("UNCHECKED_CAST")
    launch(
        start = CoroutineStart.UNDISPATCHED,
        block = SuspendTask(coroutineScope, coroutineScope2, null, 5) as suspend CoroutineScope.() -> Unit,
    )
}

/**
 * Once the transition has settled, marks the listed entries as complete and
 * drops every map entry whose key is not the current entry's.
 */
internal fun CoroutineScope.cacheCleanupPrune(
    transition: s.d1_2,
    currentScreen: MutableMap<Any?, Any?>,
    canGoBack: m0.j2_2,
    navController: f4.i_2,
) {
    val current = transition
    val target = current.c
    // Nothing is marked or pruned while the transition's current state differs from its target.
    if (current.b() == target.value) {
        @Suppress("UNCHECKED_CAST")
        for (entry in (canGoBack.value as List<e4.k_2>)) {
            navController.b().b(entry)
        }
        // Keys are gathered first and removed afterwards, because removing from a map while
        // iterating it can throw ConcurrentModificationException.
        val stale = LinkedHashMap<Any?, Any?>()
        for ((key, value) in currentScreen) {
            if (key != (target.value as e4.k_2).p) {
                stale[key] = value
            }
        }
        for (key in stale.keys) {
            currentScreen.remove(key)
        }
    }
}
