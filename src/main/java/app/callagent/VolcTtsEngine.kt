/*
 * Turns text into audio one request at a time: settings choose the speaker and speech rate, a
 * mutex serializes requests, and a single VolcTtsEngine2 is created lazily and reused. Audio
 * chunks flow through SessionCallback into audioBuffer, and the suspended synthesize call resumes
 * when the engine reports the end or an error. release stops the engine and resumes any waiting
 * call with success, and synthesize calls it under the lock before each new session.
 */
package app.callagent

import app.calls.data.SettingsDataStore
import app.coroutines.VolcTokenProvider
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * TTS 合成入口：串行化合成请求，管理引擎与音频缓冲
 */
class VolcTtsEngine(
    private val settingsStore: SettingsDataStore,
    private val tokenProvider: VolcTokenProvider,
) {
    private var engine: VolcTtsEngine2? = null
    private val scope = Mutex()
    val audioBuffer = AudioBuffer()

    /**
     * Holds the continuation of the synthesize call that is waiting now. Both release and
     * SessionCallback.finish read and clear it inside synchronized(this).
     */
    @Volatile
    private var pendingResult: CancellableContinuation<Result<Unit>>? = null

    /**
     * 流式合成：发送文本到 TTS，返回合成是否成功。
     * 音频回调通过 engine.callback 传递。
     */
    suspend fun synthesize(text: String): Result<Unit> {
        // An unset speaker setting falls back to the first catalog voice, and an unset rate falls
        // back to 0.
        val speaker = settingsStore.ttsSpeakerFlow.first() ?: VoiceCatalog.VOICES.first().id
        val speechRate = settingsStore.ttsSpeechRateFlow.first() ?: 0
        val speakerConfig = TtsConfig(speaker, speechRate = speechRate)
        return scope.withLock {
            release()
            if (engine == null) {
                engine = VolcTtsEngine2(tokenProvider)
            }
            val e = engine ?: throw IllegalArgumentException("Engine should be initialized")
            audioBuffer.start(speakerConfig.sampleRate)
            // The mutex stays held while this call is suspended, so a concurrent synthesize waits
            // at withLock until this one resumes.
            suspendCancellableCoroutine { cont ->
                pendingResult = cont
                e.speak(text, speakerConfig, SessionCallback(cont))
                cont.invokeOnCancellation { release() }
            }
        }
    }

    /** Audio goes to the buffer; the end or an error resumes the waiting synthesize call. */
    private inner class SessionCallback(val cont: CancellableContinuation<Result<Unit>>) : SpeechCallback {
        override fun onAudio(data: ByteArray) = audioBuffer.write(data)
        override fun onFinished() = finish(Result.success(Unit))
        override fun onError(message: String) = finish(Result.failure(Exception(message)))
        private fun finish(result: Result<Unit>) {
            audioBuffer.stop()
            synchronized(this@VolcTtsEngine) {
                // The shared slot is cleared only if it still belongs to this session. The
                // isActive check prevents a second resume when release has already resumed the
                // continuation, because a second resume would throw.
                if (pendingResult === cont) pendingResult = null
                if (cont.isActive) cont.resume(result)
            }
        }
    }

    /**
     * 释放 TTS 资源和音频
     */
    fun release() {
        engine?.stop()
        audioBuffer.stop()
        synchronized(this) {
            pendingResult?.let { cont ->
                pendingResult = null
                if (cont.isActive) {
                    cont.resume(Result.success(Unit))
                }
            }
        }
    }
}
