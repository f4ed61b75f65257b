/*
 * Runs one suspend action on a Compose state, picked by switchId. Id 8 sets a ProgressDialog's
 * progress to the stored stage. Id 9 reads the saved language code off the main thread and stores
 * the matching LanguageCode, or DEFAULT, logging any failure. Other ids clear a Boolean flag after
 * a delay.
 */
package com.lorlarix.osbot.ui.settings

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.ixnetra.serializers.LanguageCode
import miuix.appcompat.app.ProgressDialog
import app.network.TokenStorage

class LanguageProgressCoroutine(
    private val state: MutableState<*>,
    private val switchId: Int
) {
    private var stage = 0

    /**
     * Fixes switchId at 8, the only branch that reads stage.
     */
    constructor(stage: Int, state: MutableState<*>) : this(state, 8) {
        this.stage = stage
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun invoke() {
        when (switchId) {
            8 -> (state.value as ProgressDialog?)?.setProgress(stage)
            9 -> {
                try {
                    val languageStore = TokenStorage.languageStore()
                    val saved = withContext(Dispatchers.IO) { languageStore.readLanguage() }
                    val loadedLang = LanguageCode.findByCode(saved) ?: LanguageCode.DEFAULT
                    (state as MutableState<LanguageCode>).value = loadedLang

                } catch (e: Exception) {
                    Log.w("SpecLanguageScreen", "Failed to load language", e)
                }
            }
            else -> {
                val flag = state as MutableState<Boolean>
                while (flag.value) {
                    // Id 7 waits 150 ms, other ids 2000 ms; the flag is cleared with no suspension
                    // before the next check, so the loop runs at most once.
                    delay(if (switchId == 7) 150L else 2000L)
                    flag.value = false
                }
            }
        }
    }
}
