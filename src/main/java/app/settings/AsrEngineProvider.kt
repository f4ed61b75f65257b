/*
 * Keeps one VolcAsrEngine and the RecognitionMode it was built for, and returns that engine while
 * the mode stays the same. On a mode change, the old engine is reset, its started flag is cleared,
 * and its connect job and scope are cancelled. A new engine is then built with the matching
 * AsrMode.
 */
package app.settings

import android.content.Context
import kotlinx.coroutines.cancel
import app.coroutines.VolcTokenProvider

/**
 * Caches a VolcAsrEngine keyed by mode.
 * When mode changes, the old engine is shut down and a new one is created.
 */
class AsrEngineProvider(
    private val context: Context,
    private val tokenProvider: VolcTokenProvider,
) {

    private var cachedEngine: VolcAsrEngine? = null
    private var currentMode: RecognitionMode? = null

    fun getEngine(voiceMode: RecognitionMode): VolcAsrEngine {
        val existing = cachedEngine
        if (existing != null && this.currentMode == voiceMode) {
            return existing
        }
        existing?.run {
            reset()
            started.set(false)
            connectJob?.cancel()
            // After this call, the old engine's scope cannot launch any more work.
            scope.cancel()
        }
        val asrMode = when (voiceMode) {
            RecognitionMode.NORMAL -> AsrMode.BIDIRECTIONAL
            RecognitionMode.ADVANCED -> AsrMode.STREAMING_INPUT
        }
        val engine = VolcAsrEngine(context, asrMode, tokenProvider).apply {
            callback = AsrConfig()
        }
        cachedEngine = engine
        currentMode = voiceMode
        return engine
    }
}
