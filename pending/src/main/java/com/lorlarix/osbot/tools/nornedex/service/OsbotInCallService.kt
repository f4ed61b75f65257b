package com.lorlarix.osbot.tools.nornedex.service

import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.net.Uri
import android.os.Build
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.InCallService
import android.util.Log
import asr.AsrConnectContinuation
import asr.AsrEngine
import audio.AudioDataCallback
import callagent.CallAcceptLambda
import callagent.SuspendTask
import app.callagent.TtsConfig
import app.callagent.VolcTtsEngine2
import daldelix.CallerTurnTask
import app.daldelix.PreGenState
import app.calls.SessionCoroutine
import com.lorlarix.osbot.R
import di.AppComponentImpl
import app.draw.ActionLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.network.ToolFilter
import playback.StopPlaybackHandler
import takeover.AppComponent
import app.valmelia.CallServiceLambda
import app.valmelia.CallStateCallback
import app.valmelia.MediaTekDetector
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * OSBot InCallService — 来电接管服务
 */
class OsbotInCallService : InCallService() {
    companion object {
        @JvmField
        val requestIdCounter = AtomicInteger(2000)

        @JvmField
        val providerUri: Uri = Uri.parse("content://incallprovider")
    }

    enum class AssistantPhase {
        GREETING, LISTENING, PROCESSING, SPEAKING
    }

    private val appComponent: AppComponent by lazy {
        CallServiceLambda(this, 1).invoke() as AppComponent
    }
    lateinit var audioManager: AudioManager
    var currentCall: Call? = null

    var focusRequest: AudioFocusRequest? = null
    var playbackLock: ToolFilter? = null
    var asrClient: AsrEngine? = null
    var silenceTimer: Job? = null
    var processingJob: Job? = null
    var ttsEngine: VolcTtsEngine2? = null
    val pendingSpeech = ConcurrentLinkedQueue<String>()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var daldeLix: PreGenState? = null
    val phase = AtomicReference(AssistantPhase.GREETING)

    @Volatile
    var lastEventTime = 0L
    var retryCount = 0

    /** 标记是否已进入 AI 接管流程，未接管时跳过后处理 */
    var aiTakeover = false

    /**
     * Insertion-ordered and synchronized. It is cleared for each call in resetCallState.
     */
    val processedSnapshots = Collections.synchronizedSet(LinkedHashSet<Any?>())

    var callStartTime = 0L

    @Volatile
    var callEnding = false
    var hangupJob: Job? = null
    val isMtkPlatform: Boolean by lazy(MediaTekDetector)
    /**
     * -1 means no call volume is currently saved.
     */
    var savedCallVolume = -1
    fun getConversation() = (getAppComponent() as AppComponentImpl).conversationProvider.get()
    fun getAiConfig() = (getAppComponent() as AppComponentImpl).aiConfigProvider.get()
    fun getAppComponent(): AppComponent = appComponent

    override fun onCallAudioStateChanged(audioState: CallAudioState) {
    }

    /** 根据 appComponent 构建 PreGenState */
    fun createDaldeLix(service: OsbotInCallService, call: Call): PreGenState {
        return PreGenState(
            (service.getAppComponent() as AppComponentImpl).llmAgentProvider.get(),
            (service.getAppComponent() as AppComponentImpl).llmClientProvider.get(),
            (service.getAppComponent() as AppComponentImpl).toolRegistryProvider.get(),
            service.getAiConfig(),
            (service.getAppComponent() as AppComponentImpl).settingsProvider.get(),
            service.getConversation(),
            (service.getAppComponent() as AppComponentImpl).permissionManagerProvider.get(),
            // onLoopComplete 回调
            OnLoopComplete(service, null),
            ActionLambda(18, service, call),
            CallServiceLambda(service, 0),
        )
    }

    /** 取出积压的对方语句，交给 daldeLix 处理 */
    fun drainAndProcess() {
        if (callEnding) {
            Log.i("OsbotInCallService", "🛑 drainAndProcess: isCallEnding, skip")
            return
        }
        val batch = ArrayList<String>()
        while (true) {
            val sentence = pendingSpeech.poll() ?: break
            batch.add(sentence)
        }
        // Nothing was queued, so the service goes back to listening and restarts the silence
        // timer.
        if (batch.isEmpty()) {
            phase.set(AssistantPhase.LISTENING)
            scheduleUserSpeech()
            return
        }
        val text = batch.joinToString("\n")
        Log.i("OsbotInCallService", "🔄 处理 ${batch.size} 条积压句子")
        val conversation = getConversation()
        // 移除 pendingRecordId 对应的记录
        val pendingId = conversation.pendingRecordId
        if (pendingId != null) {
            conversation.records.value = conversation.records.value.filter { it.id != pendingId }
            conversation.pendingRecordId = null
        }
        conversation.latestCallerText = text
        conversation.addRecord("CALLER", text)
        val engine = daldeLix
        if (engine != null) {
            // At this point the batch has been drained and written to the conversation. Returning
            // here leaves the phase as it is and does not restart the silence timer.
            if (engine.isReleased || engine.isEnding || text.isBlank()) {
                return
            }
            Log.i("DaldeLix", "📝 对方: $text")
            engine.scope.launch(block = CallerTurnTask(engine, text, null))
            return
        }
        Log.w("OsbotInCallService", "⚠️ engine is null, falling back to LISTENING")
        phase.set(AssistantPhase.LISTENING)
        scheduleUserSpeech()
    }

    /** 等待 AudioManager 进入 MODE_IN_CALL，最多 3 秒 */
    suspend fun waitForInCallMode() {
        var waited = 0
        // This polls every 100 ms for up to 3000 ms. It returns even if MODE_IN_CALL was never
        // reached, and that case is only logged.
        while (audioManager.mode != AudioManager.MODE_IN_CALL && waited < 3000) {
            delay(100L)
            waited += 100
        }
        val mode = audioManager.mode
        val modeName =
            when (mode) {
                AudioManager.MODE_NORMAL -> "NORMAL"
                AudioManager.MODE_RINGTONE -> "RING"
                AudioManager.MODE_IN_CALL -> "IN_CALL"
                AudioManager.MODE_IN_COMMUNICATION -> "IN_COMM"
                else -> "MODE($mode)"
            }
        val mark = if (mode == AudioManager.MODE_IN_CALL) "✅" else "⚠️"
        Log.i("OsbotInCallService", "AudioMode=$mode($modeName) waited=${waited}ms $mark")
    }

    override fun onCallAdded(call: Call) {
        // Falls back to "unknown" when the call has no handle.
        val number = call.details?.handle?.schemeSpecificPart ?: "unknown"
        Log.i("OsbotInCallService", "📞 来电: $number")
        currentCall = call

        // 响铃中的来电：注册状态回调并启动接管；其他情况走另一流程
        val isVoipRinging =
            if (Build.VERSION.SDK_INT >= 29) {
                call.details?.callDirection == Call.Details.DIRECTION_INCOMING
            } else {
                call.state == Call.STATE_RINGING
            }
        if (isVoipRinging) {
            call.registerCallback(CallStateCallback(this))
            scope.launch(block = SuspendTask(this, call, null, 28))
            return
        }
        scope.launch(block = CallAcceptLambda(this, call, number, null))
    }

    override fun onCallRemoved(call: Call) {
        Log.i("OsbotInCallService", "📵 通话结束")
        // This is set before any branch, so drainAndProcess bails out from here on. resetCallState
        // clears it again at its end.
        callEnding = true

        // === 未接管通话：跳过 AI 后处理，直接清理 ===
        if (!aiTakeover) {
            Log.i("OsbotInCallService", "📞 普通通话结束，跳过 AI 后处理")
            resetCallState()
            return
        }

        // === AI 接管的通话：停止识别并后台处理对话历史 ===

        // 停静默计时、挂断任务、ASR 与播放锁
        cancelSilenceTimer()
        // The hangup job is cancelled so it cannot act after the call is gone.
        hangupJob?.cancel(null)
        hangupJob = null
        asrClient?.stop()
        asrClient = null
        playbackLock?.release()

        // 快照 daldeLix 历史
        val historySnapshot =
            daldeLix?.let { e ->
                synchronized(e.history) { e.history.toList() }
            } ?: emptyList()
        Log.i("OsbotInCallService", "📋 捕获历史快照: ${historySnapshot.size} 条消息")

        scope.launch(block = SuspendTask(this, historySnapshot, null, 29))
    }

    override fun onCreate() {
        super.onCreate()

        audioManager =
            getSystemService(AUDIO_SERVICE) as AudioManager
    }

    override fun onDestroy() {
        // 兜底：onCallRemoved 未触发时在此清理
        if (!callEnding) {
            resetCallState()
        }
        // Cancelling the scope also stops the silence timer and every task launched from this
        // service.
        scope.cancel(null)

        if (!callEnding) {
            daldeLix?.release()
            daldeLix = null
        }
        super.onDestroy()
    }

    /** 播放欢迎语 */
    suspend fun playGreeting(service: OsbotInCallService) {
        if (service.playbackLock == null) service.playbackLock = ToolFilter(9, false)
        val greeting = service.getString(R.string.call_greeting_text)
        service.getConversation().addRecord("ASSISTANT", greeting, toolName = "reply_to_caller")
        service.daldeLix?.recordGreeting(greeting)
        service.speak(greeting)
    }

    /** 启动 ASR 连续识别 */
    fun startRecognition() {
        // Every start creates a new engine and resets its counters and buffer before connecting.
        val asr = AsrEngine((getAppComponent() as AppComponentImpl).httpClientProvider.get())
        Log.i("OsbotInCallService", "ASR: connecting (continuous mode)...")
        asr.listener =
            AsrResultHandler(this)
        asr.sentFrames.set(0)
        asr.receivedFrames.set(0)
        asr.lastResult = null
        asr.reconnectCount.set(0)
        asr.isRunning.set(true)
        synchronized(asr.bufferLock) {
            asr.audioBuffer.reset()
        }
        asr.scope.launch(block = AsrConnectContinuation(asr, null, 1))
        asrClient = asr
    }

    /** 播放 TTS 语音到通话音频流 */
    suspend fun speak(text: String) {
        // The playback lock is created lazily, and only once per call, since resetCallState nulls
        // it.
        if (playbackLock == null) playbackLock = ToolFilter(9, false)

        val musicAttributes =
            AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

        // 记录 AudioAttributes 最终值
        val verUsage = musicAttributes.usage
        val verContent = musicAttributes.contentType
        val verFlags = musicAttributes.flags
        Log.i(
            "CallAudioManager",
            "AudioTrack attributes: usage=$verUsage contentType=$verContent flags=0x${Integer.toHexString(
                verFlags,
            )}",
        )

        // The track is fixed at 16 kHz mono PCM16. Data written in any other format plays back at
        // the wrong speed or pitch.
        val audioFormat =
            AudioFormat
                .Builder()
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(16000)
                .build()

        val playbackTrack =
            AudioTrack
                .Builder()
                .setAudioAttributes(musicAttributes)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setAudioFormat(audioFormat)
                .build()

        val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        // The telephony output is preferred. If none is listed, the track keeps its default route
        // and the available outputs are logged.
        val playbackDevice =
            outputDevices
                .firstOrNull { it.type == AudioDeviceInfo.TYPE_TELEPHONY }

        if (playbackDevice != null) {
            val ok = playbackTrack.setPreferredDevice(playbackDevice)
            Log.i("CallAudioManager", "setPreferredDevice(TYPE_TELEPHONY): $ok  device=$playbackDevice")
        } else {
            Log.w("CallAudioManager", "⚠️ TYPE_TELEPHONY device not found in output devices!")
            outputDevices.forEach {
                Log.w("CallAudioManager", "  output device: type=${it.type} name=${it.productName}")
            }
        }

        Log.i("CallAudioManager", "AudioTrack(USAGE_MEDIA+MUSIC+TELEPHONY) rate=16000 session=${playbackTrack.audioSessionId}")

        // ── MTK 平台听筒路由：TTS 期间把通话音量设为 0 ──
        if (!isMtkPlatform) {
            Log.i("OsbotInCallService", "saveAndMuteCallVolume: skip (Qualcomm platform relies on incall_music_mute)")
        } else {
            val route = if (isEarpieceRoute()) "earpiece" else "speaker"
            if (route != "earpiece") {
                Log.i("OsbotInCallService", "saveAndMuteCallVolume: skip (speaker/headset mode)")
            } else {
                savedCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0)
                Log.i("OsbotInCallService", "saveAndMuteCallVolume: MTK saved=$savedCallVolume → set=0")
            }
        }
        try {
            playbackTrack.play()

            // 惰性创建 TTS engine
            val engine = ttsEngine ?: VolcTtsEngine2((getAppComponent() as AppComponentImpl).httpClientProvider.get()).also { ttsEngine = it }

            val ttsConfig = TtsConfig("zh_female_vv_uranus_bigtts", 0, 24)

            // Suspends until the audio callback resumes cont. If the coroutine is cancelled,
            // StopPlaybackHandler runs instead.
            suspendCancellableCoroutine<Unit> { cont ->
                val carry = Ref.ObjectRef<Any?>()
                engine.synthesize(text, ttsConfig, AudioDataCallback(this@OsbotInCallService, carry, playbackTrack, cont, engine))
                cont.invokeOnCancellation(StopPlaybackHandler(engine, playbackTrack, this@OsbotInCallService, 10))
            }
        } catch (e: Exception) {
            try {
                playbackTrack.stop()
                playbackTrack.release()
            } catch (_: Exception) {
            }
            // MTK: restore call volume; Qualcomm: no-op
            restoreCallVolume()
            // Cancellation is rethrown so the caller's coroutine stops. Any other error is only
            // logged, and speak returns normally.
            if (e is CancellationException) throw e
            Log.e("OsbotInCallService", "TTS error: ${e.message}", e)
        }
    }

    /** 扬声器、有线耳机、蓝牙均未启用时视为听筒路由 */
    fun isEarpieceRoute(): Boolean =
        !audioManager.isSpeakerphoneOn &&
            !audioManager.isWiredHeadsetOn &&
            !audioManager.isBluetoothScoOn &&
            !audioManager.isBluetoothA2dpOn

    fun restoreCallVolume() {
        // 只有曾经保存过音量（MTK）且当前在听筒路由下才恢复
        if (!isMtkPlatform) return
        // -1 means nothing was saved. The restore happens only under the same MTK and earpiece
        // conditions that saved it. If the route changed since then, the saved value is kept.
        if (savedCallVolume < 0) return
        if (!isEarpieceRoute()) return
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedCallVolume, 0)
        Log.i("OsbotInCallService", "restoreCallVolume: MTK restored=$savedCallVolume")
        savedCallVolume = -1
    }

    /**
     * 设置上行静音（MTK）
     *
     * 听筒路由下只写 Set_SpeechCall_UL_Mute；其他路由同时切换 mRcvMux。
     */
    fun setUplinkMute(mute: Boolean) {
        val atCall = isEarpieceRoute()
        if (mute) {
            if (atCall) {
                audioManager.setParameters("Set_SpeechCall_UL_Mute=1")
                Log.d("OsbotInCallService", "MTK: Set_SpeechCall_UL_Mute=1")
            } else {
                audioManager.setParameters("Set_SpeechCall_UL_Mute=1;mRcvMux=off")
                Log.d("OsbotInCallService", "MTK: Set_SpeechCall_UL_Mute=1;mRcvMux=off")
            }
        } else {
            if (atCall) {
                audioManager.setParameters("Set_SpeechCall_UL_Mute=0")
                Log.d("OsbotInCallService", "MTK: Set_SpeechCall_UL_Mute=0")
            } else {
                audioManager.setParameters("Set_SpeechCall_UL_Mute=0;mRcvMux=on")
                Log.d("OsbotInCallService", "MTK: Set_SpeechCall_UL_Mute=0;mRcvMux=on")
            }
        }
    }

    /** 启动静默计时器，重试次数越多等待越长 */
    fun scheduleUserSpeech() {
        cancelSilenceTimer()
        // The wait grows by 2 s per retry: retryCount 0 gives 6000 ms, and retryCount 2 gives
        // 10000 ms. Any timer already running is cancelled first, so only one is ever pending.
        val timeoutMs = (6000L + retryCount * 2000L)
        Log.i("OsbotInCallService", "⏱ Silence timer: ${timeoutMs}ms (retry=$retryCount)")
        silenceTimer = scope.launch(block = SessionCoroutine(timeoutMs, this@OsbotInCallService, null, 1))
    }

    fun cancelSilenceTimer() {
        silenceTimer?.cancel(null)
        silenceTimer = null
    }

    fun resetCallState() {
        // callEnding is held true during teardown so drainAndProcess skips meanwhile. It is
        // cleared at the very end so the next call starts fresh.
        callEnding = true

        // 1. 停止计时、任务与 ASR
        cancelSilenceTimer()
        processingJob?.cancel(null)
        processingJob = null
        asrClient?.stop()
        asrClient = null

        // 2. 清空积压语句与状态
        pendingSpeech.clear()
        processedSnapshots.clear()
        // A retryCount of 0 makes the next call's first silence timeout 6000 ms.
        retryCount = 0

        // 3. 释放 TTS engine
        ttsEngine?.let {
            Log.d("VolcTtsEngine", "release()")
            it.isPlaying.set(false)
            it.completionListener = null
            it.audioListener = null
            it.streamJob?.cancel(null)
            it.streamJob = null
            it.closeConnection()
            it.scope.cancel(null)
            // These are OkHttp calls, so the engine's client cannot be reused afterwards.
            // ttsEngine is nulled so speak builds a new one.
            it.client.dispatcher.executorService.shutdown()
            it.client.connectionPool.evictAll()
        }
        ttsEngine = null

        // 4. 接管过的通话：取消麦克风静音、恢复音频参数与音量，释放焦点并通知录音
        if (aiTakeover) {
            try {
                audioManager.isMicrophoneMute = false
                // Non-MTK platforms use the incall_music_mute parameter. MTK undoes the uplink
                // mute instead.
                if (!isMtkPlatform) audioManager.setParameters("incall_music_mute=false")
                else setUplinkMute(false)
            } catch (_: Exception) {
            }
            restoreCallVolume()
            try {
                focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            } catch (_: Exception) {
            }
            playbackLock?.release()
            playbackLock = null
            try {
                val si = Intent("com.android.incallui.action.RECORDER")
                si.setPackage("com.android.incallui")
                si.putExtra("record", true)
                si.putExtra("sid", System.currentTimeMillis().toString())
                sendBroadcast(si)
            } catch (_: Exception) {
            }
        }

        currentCall = null

        // 5. 状态重置
        aiTakeover = false
        callEnding = false
    }
}
