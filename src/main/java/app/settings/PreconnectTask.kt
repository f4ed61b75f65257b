/*
 * Runs as a coroutine block for a VoiceRecognizer and reaches directly into the owner's settings,
 * engine provider and recognition state.
 */
package app.settings

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Background work of [VoiceRecognizer]: kind 0 preconnects the engine for the
 * current voice mode, any other kind clears an error state after 2 seconds.
 */
class PreconnectTask(
    private val owner: VoiceRecognizer,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                try {
                    // first() takes only the current voice mode and stops collecting. If the mode
                    // changed, getEngine may replace the cached engine before the preconnect
                    // starts.
                    val recognitionMode = owner.settingsRepository.voiceMode.first()
                    owner.engineProvider.getEngine(recognitionMode)
                        .startPreconnect(owner.context, AsrConfig())
                    Log.d("VoiceInputManager", "Preconnect initiated for mode=$recognitionMode")
                } catch (e: Exception) {
                    // A failed preconnect is only logged and does not put the recognizer into an
                    // error state.
                    Log.w("VoiceInputManager", "Preconnect failed", e)
                }
            }
            else -> {
                delay(2000L)
                // If the state moved on during the delay, it is left untouched; only an error
                // still showing after two seconds is cleared.
                if (owner.recognitionState.value is RecognitionError) {
                    owner.recognitionStateMut.value = SilentState
                }
            }
        }
    }
}
