/*
 * Takes over phone calls that the telecom framework hands to this app and runs an AI conversation
 * on them. A ringing incoming call is auto-answered when the setting allows, and an outgoing call
 * is taken over only when a non-blank purpose is stored. Once the call is active, onCallActive
 * starts the call record, mutes the microphone, takes audio focus, builds a PreGenState agent,
 * opens ASR and captures downlink audio on the IO dispatcher. Recognised sentences queue in
 * pendingSpeech, and listenLoop and drainAndProcess hand them to the agent in batches. A silence
 * timer prompts the agent after quiet periods, and speak plays its TTS replies into the call. When
 * the call is removed, the agent history is copied, an LLM writes a report into the call record,
 * and resetCallState releases every resource and clears the flags.
 */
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
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import asr.AsrEngine
import app.agent2.LlmSettingsRepository
import app.call.settings.CallSettings
import app.callagent.SpeechCallback
import app.callagent.TtsConfig
import app.callagent.VolcTtsEngine2
import app.coroutines.VolcTokenProvider
import app.daldelix.JSON_CONFIG
import app.daldelix.MESSAGE_FORMATTER
import app.daldelix.PostCallReport
import app.login.coroutine.CallTimelineUi
import com.lorlarix.osbot.tools.nornedex.engine.CallConversationEngine
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.daldelix.PreGenState
import app.daldelix.SuspendTask
import app.nornedex.CallRecordManager
import app.openai.LlmClient
import llm.client.TextDeltaEvent
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.Message
import app.di.AppComponent
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import app.valmelia.CallServiceLambda
import app.valmelia.CallStateCallback
import app.valmelia.MediaTekDetector
import app.valmelia.autoAnswer
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * OSBot InCallService — 来电接管服务
 */
class OsbotInCallService : InCallService() {
    /**
     * Shared by all instances; requestIdCounter starts at 2000 and is atomic, so concurrent
     * callers each get a distinct value.
     */
    companion object {
        @JvmField
        val requestIdCounter = AtomicInteger(2000)

        @JvmField
        val providerUri: Uri = Uri.parse("content://incallprovider")
    }

    /**
     * Held in phase; the silence timer uses compareAndSet from LISTENING to PROCESSING, so only
     * one path handles a given timeout.
     */
    enum class AssistantPhase {
        GREETING, LISTENING, PROCESSING, SPEAKING
    }

    /**
     * Resolved once, on first use, by invoking CallServiceLambda with argument 1 and casting the
     * result.
     */
    private val component: AppComponent by lazy {
        CallServiceLambda(this, 1).invoke() as AppComponent
    }
    lateinit var audioManager: AudioManager
    var currentCall: Call? = null

    var focusRequest: AudioFocusRequest? = null
    var playbackLock: Mutex? = null
    var asrClient: AsrEngine? = null
    var silenceTimer: Job? = null
    var processingJob: Job? = null
    var ttsEngine: VolcTtsEngine2? = null
    /**
     * Thread-safe queue of recognised caller sentences; drainAndProcess empties it in one batch.
     */
    val pendingSpeech = ConcurrentLinkedQueue<String>()
    /**
     * Main-dispatcher scope with a SupervisorJob, so one failing child does not cancel the others;
     * onDestroy cancels it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var daldeLix: PreGenState? = null
    /**
     * Starts at GREETING; listenLoop, drainAndProcess and the silence timer move it between
     * LISTENING and PROCESSING.
     */
    val phase = AtomicReference(AssistantPhase.GREETING)

    /**
     * Volatile so writers on other threads are seen; in this file it is read only by listenLoop
     * for a log line.
     */
    @Volatile
    var lastEventTime = 0L
    /**
     * Incremented on each silence timeout and added to the next timeout as 2 s per step;
     * resetCallState sets it back to 0.
     */
    var retryCount = 0

    /** 标记是否已进入 AI 接管流程，未接管时跳过后处理 */
    var aiTakeover = false

    val processedSnapshots = Collections.synchronizedSet(LinkedHashSet<Any?>())

    var callStartTime = 0L

    /**
     * Volatile because captureAudio reads it in its loop on an IO thread while the main thread
     * sets it.
     */
    @Volatile
    var callEnding = false
    var hangupJob: Job? = null
    /**
     * Computed once by MediaTekDetector; it chooses between volume muting plus uplink parameters
     * and the incall_music_mute parameter.
     */
    val isMtkPlatform: Boolean by lazy(MediaTekDetector)
    /**
     * -1 is the marker for "no volume saved"; only speak stores a real value, and
     * restoreCallVolume writes -1 back.
     */
    var savedCallVolume = -1
    /** The outbound call's purpose while this service places it; null for an incoming call. */
    var purpose: String? = null
    /**
     * Makes hangUp act once per call; only resetCallState clears it.
     */
    var isEnding = false
    fun getConversation() = getAppComponent().callRecordManagerProvider.get() as CallRecordManager
    fun getAiConfig() = getAppComponent().llmSettingsRepositoryProvider.get() as LlmSettingsRepository
    fun getAppComponent(): AppComponent = component

    /**
     * Route changes are ignored here; isEarpieceRoute reads AudioManager directly whenever a route
     * is needed.
     */
    override fun onCallAudioStateChanged(audioState: CallAudioState) {
    }

    /** 根据 appComponent 构建 PreGenState */
    fun createDaldeLix(service: OsbotInCallService, call: Call): PreGenState {
        // The agent gets the service's dependencies plus three callbacks: speaking through
        // TtsSpeakJob, hanging up this call, and CallServiceLambda with argument 0. purpose is
        // read at this point, so placeCall must set it before onCallActive builds the engine.
        return PreGenState(
            service.getAppComponent().llmAgentProvider.get() as app.agent.LlmAgent,
            service.getAppComponent().toolRegistryProvider.get() as app.tools3.ToolRegistry,
            service.getAiConfig(),
            service.getAppComponent().callSettingsProvider.get() as CallSettings,
            service.getConversation(),
            service.getAppComponent().permissionManagerProvider.get() as app.permission.PermissionManager,
            // onSpeak 回调：经 TtsSpeakJob 念给对方
            { text -> TtsSpeakJob(service).speak(text) },
            { hangUp(call) },
            CallServiceLambda(service, 0),
            service.purpose,
        )
    }

    /** 取出积压的对方语句，交给 daldeLix 处理 */
    fun drainAndProcess() {
        // After removal has begun, nothing more is sent to the agent and no timer is restarted.
        if (callEnding) {
            Log.i("OsbotInCallService", "🛑 drainAndProcess: isCallEnding, skip")
            return
        }
        // Takes every queued sentence so several utterances form one turn; for example, "A" and
        // "B" become "A\nB".
        val batch = ArrayList<String>()
        while (true) {
            val sentence = pendingSpeech.poll() ?: break
            batch.add(sentence)
        }
        // Nothing was queued, so the service returns to listening and restarts the silence timer.
        if (batch.isEmpty()) {
            phase.set(AssistantPhase.LISTENING)
            scheduleUserSpeech()
            return
        }
        val text = batch.joinToString("\n")
        Log.i("OsbotInCallService", "🔄 处理 ${batch.size} 条积压句子")
        val conversation = getConversation()
        // 移除 pendingRecordId 对应的记录
        val pendingId = conversation.pendingSummary
        if (pendingId != null) {
            conversation.recordsFlow.value = conversation.recordsFlow.value.filter { it.id != pendingId }
            conversation.pendingSummary = null
        }
        conversation.pendingTitle = text
        conversation.addRecord("CALLER", text)
        val engine = daldeLix
        if (engine != null) {
            // For a released or ending engine, or for blank text, the text is still recorded but
            // the phase is left unchanged and no timer is scheduled.
            if (engine.isReleased || engine.isEnding || text.isBlank()) {
                return
            }
            Log.i("DaldeLix", "📝 对方: $text")
            // The agent runs in the engine's own scope rather than the service scope.
            engine.scope.launch { SuspendTask().runAgent(engine, text) }
            return
        }
        // Without an engine nothing can answer, so the service keeps listening.
        Log.w("OsbotInCallService", "⚠️ engine is null, falling back to LISTENING")
        phase.set(AssistantPhase.LISTENING)
        scheduleUserSpeech()
    }

    /** 等待 AudioManager 进入 MODE_IN_CALL，最多 3 秒 */
    suspend fun waitForInCallMode() {
        // Polls every 100 ms for at most 3000 ms, which is 30 checks. It returns in either case
        // and only logs a warning if IN_CALL was not reached.
        var waited = 0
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
        // For a handle such as tel:123 the scheme-specific part is "123"; a missing handle gives
        // "unknown".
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
            // The state callback is registered before takeOver runs. Outgoing calls get a callback
            // only inside placeCall, and only when a purpose is pending.
            call.registerCallback(CallStateCallback(this))
            scope.launch { takeOver(call) }
            return
        }
        scope.launch { placeCall(call) }
    }

    override fun onCallRemoved(call: Call) {
        Log.i("OsbotInCallService", "📵 通话结束")
        // Set first so that the capture loop, the silence timer and drainAndProcess all stop
        // before teardown.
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
        // Cancels any pending hangup work; the ASR session is then released so no new sentences
        // arrive.
        hangupJob?.cancel(null)
        hangupJob = null
        asrClient?.release()
        asrClient = null
        // Unlocks playbackLock if it is held, so the mutex is not left locked after the call.
        playbackLock?.let { if (it.isLocked) it.unlock() }

        // 快照 daldeLix 历史
        val historySnapshot =
            daldeLix?.let { e ->
                synchronized(e.history) { e.history.toList() }
            } ?: emptyList()
        // The history is copied under its own lock, so later writes by the agent cannot change the
        // snapshot and resetCallState can release daldeLix.
        Log.i("OsbotInCallService", "📋 捕获历史快照: ${historySnapshot.size} 条消息")

        // finishCall runs in a new scope, not in the service scope, so cancelling scope in
        // onDestroy does not stop the report.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch { finishCall(historySnapshot) }
    }

    override fun onCreate() {
        super.onCreate()

        // audioManager is lateinit, so every method that uses it depends on onCreate having run.
        audioManager =
            getSystemService(AUDIO_SERVICE) as AudioManager
    }

    override fun onDestroy() {
        // 兜底：onCallRemoved 未触发时在此清理
        if (!callEnding) {
            resetCallState()
        }
        // Cancelling the scope also stops the silence timer and every task launched in this
        // scope.
        scope.cancel(null)

        if (!callEnding) {
            daldeLix?.release()
            daldeLix = null
        }
        super.onDestroy()
    }

    /** 来电：自动接听开启时按设置的延迟接听；关闭时不接管，来电照常响铃。 */
    suspend fun takeOver(call: Call) {
        // first() reads the current value of each settings flow once.
        val settings = getAppComponent().callSettingsProvider.get() as CallSettings
        if (!settings.autoAnswer.first()) {
            Log.i("OsbotInCallService", "自动接听未开启，不接管")
            return
        }
        // Set before answering so that onCallActive and onCallRemoved treat this call as taken
        // over. The delay setting is in seconds: 3 becomes 3000 ms.
        aiTakeover = true
        autoAnswer(call, settings.autoAnswerDelay.first() * 1000L)
    }

    /** 去电：dial_phone 留下了通话目的时由 AI 接管，接通后按目的沟通。 */
    suspend fun placeCall(call: Call) {
        val settings = getAppComponent().callSettingsProvider.get() as CallSettings
        val pending = settings.outboundPurpose.first()
        // A blank purpose leaves an ordinary outgoing call: aiTakeover stays false and no callback
        // is registered.
        if (pending.isBlank()) return
        // The stored purpose is used up here, so a later outgoing call is not taken over with the
        // same purpose.
        settings.setPendingCallPurpose("")
        purpose = pending
        aiTakeover = true
        call.registerCallback(CallStateCallback(this))
    }

    /** 通话接通：开始记录，建立 agent 会话、识别与采音，来电先念欢迎语。 */
    suspend fun onCallActive() {
        // Runs only for taken-over calls and only once per call; a non-null daldeLix means setup
        // is already done.
        val call = currentCall ?: return
        if (!aiTakeover || daldeLix != null) return
        val number = call.details?.handle?.schemeSpecificPart ?: "unknown"
        callStartTime = System.currentTimeMillis()
        // A null purpose marks an incoming call and a non-null purpose an outgoing one.
        getConversation().startRecord(number, null, if (purpose == null) "INCOMING" else "OUTGOING")
        waitForInCallMode()
        // Waits for the in-call audio mode, then mutes the phone's own microphone so it does not
        // reach the other party. Transient focus is kept in focusRequest so resetCallState can
        // abandon it.
        audioManager.isMicrophoneMute = true
        focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(app.valmelia.AudioFocusListener()).build()
            .also { audioManager.requestAudioFocus(it) }
        // The order matters. The agent exists before recognition produces sentences, and capture
        // starts after asrClient is set. The greeting, played only for incoming calls, suspends
        // until spoken, so listening begins after it.
        daldeLix = createDaldeLix(this, call)
        startRecognition()
        processingJob = scope.launch(Dispatchers.IO) { captureAudio() }
        if (purpose == null) playGreeting(this)
        listenLoop()
    }

    /** 一轮监听：ASR 断开则重连，有积压语句就处理，否则回到监听并启动静默计时。 */
    fun listenLoop() {
        if (callEnding) return
        val conversation = getConversation()
        conversation.pendingTitle = null
        conversation.pendingSummary = null
        val asr = asrClient
        // A missing session or one whose ready flag is false is replaced by a new connection.
        if (asr == null || !asr.ready.get()) {
            Log.w("OsbotInCallService", "⚠️ ASR WebSocket 已断开，重新连接...")
            asrClient?.release()
            startRecognition()
        }
        // Sentences that arrived during processing or speech are handled at once; otherwise the
        // silence timer starts.
        if (pendingSpeech.isNotEmpty()) {
            Log.i("OsbotInCallService", "🎧 队列中有 ${pendingSpeech.size} 条待处理句子")
            phase.set(AssistantPhase.PROCESSING)
            drainAndProcess()
        } else {
            phase.set(AssistantPhase.LISTENING)
            // The recent-activity check only writes a log line; the timer is scheduled either way.
            val sinceLastEvent = System.currentTimeMillis() - lastEventTime
            if (sinceLastEvent < 2000L) {
                Log.i("OsbotInCallService", "🎧 ASR 近期有活动 (${sinceLastEvent}ms ago)，延迟 silence timer")
            }
            scheduleUserSpeech()
            Log.i("OsbotInCallService", "🎧 继续监听...")
        }
    }

    /** 挂断：只执行一次；停止计时与识别后在主线程挂断电话。 */
    fun hangUp(call: Call) {
        if (isEnding) {
            Log.d("OsbotInCallService", "📵 hangupFn: already ending, skip")
            return
        }
        // Marked before any teardown so repeated requests from the agent are skipped.
        isEnding = true
        cancelSilenceTimer()
        asrClient?.release()
        asrClient = null
        // The disconnect is posted to the main looper because hangUp can be invoked from the
        // agent's threads.
        Handler(Looper.getMainLooper()).post { call.disconnect() }
    }

    /** 采集对方语音（16 kHz 单声道 PCM16），攒满 100 ms 送一帧给 ASR；读不到数据时送出余下的。 */
    @android.annotation.SuppressLint("MissingPermission")
    fun captureAudio() {
        // The record buffer is at least 3200 bytes, which is 100 ms of 16 kHz mono 16-bit audio
        // (16000 × 2 × 0.1).
        val minSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // VOICE_DOWNLINK captures the far end of the call, which is the caller's voice.
        val record = AudioRecord(MediaRecorder.AudioSource.VOICE_DOWNLINK, 16000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, 3200))
        // 640 bytes is 320 samples, which is 20 ms per read.
        val chunk = ByteArray(640)
        try {
            record.startRecording()
            // captureAudio blocks its thread and does not check coroutine cancellation; the loop
            // ends only when aiTakeover or callEnding changes.
            while (aiTakeover && !callEnding) {
                val n = record.read(chunk, 0, chunk.size)
                val asr = asrClient
                if (asr != null && asr.ready.get()) {
                    // The buffer is shared with startRecognition, which resets it under the same
                    // lock. A frame is taken at 3200 bytes (five full reads), or earlier when a
                    // read returns nothing and leftover bytes remain.
                    val frame = synchronized(asr.lock) {
                        if (n > 0) asr.buffer.write(chunk, 0, n)
                        val size = asr.buffer.size()
                        if (size >= 3200 || (n <= 0 && size > 0)) asr.buffer.toByteArray().also { asr.buffer.reset() } else null
                    }
                    if (frame != null) asr.sendAudio(frame)
                }
                // When no data arrives it waits 20 ms, one chunk's length, instead of spinning.
                if (n <= 0) Thread.sleep(20)
            }
        } finally {
            // The finally block stops and releases the recorder even when the loop fails.
            record.stop()
            record.release()
        }
    }

    /** 通话结束后：由 LLM 写通话报告（摘要与待办），写入通话记录（并把摘要交给等待的 dial_phone），再复位状态。 */
    suspend fun finishCall(history: List<Message>) {
        // The default report is used when the history is empty or the LLM step fails.
        var report = PostCallReport(null, null, emptyList())
        if (history.isNotEmpty()) {
            try {
                // The prompt asks for one JSON object with brief_summary, detailed_summary and
                // action_items, and lists the allowed tool names joined with "、". The formatted
                // history follows the "---" line.
                val prompt = "请总结这通电话，只回复一个 JSON 对象：{\"brief_summary\": 一两句话：对方是谁、为了什么事, " +
                    "\"detailed_summary\": 通话经过, \"action_items\": [{\"description\": 需要机主做的事, " +
                    "\"tool_name\": 能直接代办时填 ${CallTimelineUi.toolNames.joinToString("、")} 之一, \"tool_args\": 该工具参数的 JSON 字符串}]}。" +
                    "没有待办时 action_items 为空数组。\n---\n" +
                    history.joinToString("\n", transform = MESSAGE_FORMATTER)
                // Reads the config of the currently selected model from the LLM settings.
                val config = getAiConfig().observeConfig(getAiConfig().selectedModelId.first()).first()
                val text = StringBuilder()
                (getAppComponent().llmClientProvider.get() as LlmClient)
                    .streamChat(listOf(Message(id = UUID.randomUUID().toString(), role = com.lorlarix.osbot.agent.model.MessageRole.USER, content = prompt)), emptyList(), config)
                    .collect { if (it is TextDeltaEvent) text.append(it.text) }
                // Only the text deltas of the streamed reply are collected before parsing.
                report = readReport(text.toString().trim())
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still stops; any other failure is
                // logged and the default report is kept.
                if (e is CancellationException) throw e
                Log.e("OsbotInCallService", "通话总结失败", e)
            }
        }
        // No action items are stored as null; otherwise they are stored as a JSON array string.
        val items = report.actionItems.takeIf { it.isNotEmpty() }
            ?.let { Json.encodeToString(ListSerializer(CallConversationEngine.CallActionItem.serializer()), it) }
        // The record is finished before resetCallState clears purpose and releases the agent.
        getConversation().finishRecord(report.briefSummary, purpose, report.detailedSummary, items)
        resetCallState()
    }

    /** The report in the LLM's reply: its JSON object; a reply without one is the brief summary itself. */
    fun readReport(reply: String): PostCallReport {
        val json = Json(builderAction = JSON_CONFIG)
        return try {
            // Parses from the first '{' to the last '}', so text around the object is ignored.
            // Without braces, substring(-1, 0) throws and the whole reply becomes the brief
            // summary; an empty reply gives a null summary.
            val report = json.parseToJsonElement(reply.substring(reply.indexOf('{'), reply.lastIndexOf('}') + 1)).jsonObject
            PostCallReport(
                report["brief_summary"]?.jsonPrimitive?.contentOrNull,
                report["detailed_summary"]?.jsonPrimitive?.contentOrNull,
                report["action_items"]?.let { json.decodeFromJsonElement(ListSerializer(CallConversationEngine.CallActionItem.serializer()), it) } ?: emptyList(),
            )
        } catch (e: Exception) {
            PostCallReport(reply.ifEmpty { null }, null, emptyList())
        }
    }

    /**
     * Stop and release errors are ignored, for example when the track was already released, so
     * onPlaybackCompleted always runs.
     */
    fun stopTrack(track: AudioTrack) {
        try {
            track.stop()
            track.release()
        } catch (_: Exception) {
        }
        onPlaybackCompleted()
    }

    fun onPlaybackCompleted() {
        // Playback completion restores the call volume that speak may have saved.
        restoreCallVolume()
    }

    /** 播放欢迎语 */
    suspend fun playGreeting(service: OsbotInCallService) {
        // The greeting goes into the call record and the agent's history before it is spoken, so
        // the agent knows what was already said.
        if (service.playbackLock == null) service.playbackLock = Mutex(false)
        val greeting = service.getString(R.string.call_greeting_text)
        service.getConversation().addRecord("ASSISTANT", greeting, toolName = "reply_to_caller")
        service.daldeLix?.recordGreeting(greeting)
        service.speak(greeting)
    }

    /** 启动 ASR 连续识别 */
    fun startRecognition() {
        // A new engine is built on each call, with its counters and active flag reset. connect
        // runs asynchronously, and captureAudio skips audio until ready reports true.
        val asr = AsrEngine(getAppComponent().volcTokenProviderProvider.get() as VolcTokenProvider)
        Log.i("OsbotInCallService", "ASR: connecting (continuous mode)...")
        asr.transcriptListener =
            AsrResultHandler(this)
        asr.audioSeq.set(0)
        asr.sentenceCount.set(0)
        asr.retryCount.set(0)
        asr.active.set(true)
        synchronized(asr.lock) {
            // Reset under the lock because captureAudio writes to the same buffer from its IO
            // thread.
            asr.buffer.reset()
        }
        asr.scope.launch { asr.connect() }
        asrClient = asr
    }

    /** 播放 TTS 语音到通话音频流 */
    suspend fun speak(text: String) {
        if (playbackLock == null) playbackLock = Mutex(false)

        // Media usage and music content type are the attributes the new AudioTrack is built with.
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
        // Prefers the telephony output device; if there is none, the available outputs are logged
        // and the track keeps its default route.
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
            // Only when isMtkPlatform is true and the route is the earpiece is the voice-call
            // volume saved and set to 0; stopTrack or the catch path restores it.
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
            val engine = ttsEngine ?: VolcTtsEngine2(getAppComponent().volcTokenProviderProvider.get() as VolcTokenProvider).also { ttsEngine = it }

            val ttsConfig = TtsConfig("zh_female_vv_uranus_bigtts", "pcm", 16000)

            // Suspends until the audio callback resumes cont. If the coroutine is cancelled,
            // the synthesis stops and the track is released instead.
            suspendCancellableCoroutine<Unit> { cont ->
                engine.speak(text, ttsConfig, object : SpeechCallback {
                    override fun onAudio(data: ByteArray) { playbackTrack.write(data, 0, data.size) }
                    override fun onFinished() = done()
                    override fun onError(message: String) { Log.e("OsbotInCallService", "TTS error: $message"); done() }
                    fun done() {
                        stopTrack(playbackTrack)
                        if (cont.isActive) cont.resume(Unit)
                    }
                })
                cont.invokeOnCancellation {
                    engine.stop()
                    stopTrack(playbackTrack)
                }
            }
        } catch (e: Exception) {
            // Any failure, including cancellation, releases the track and restores the volume;
            // only cancellation is rethrown.
            try {
                playbackTrack.stop()
                playbackTrack.release()
            } catch (_: Exception) {
            }
            // MTK: restore call volume; Qualcomm: no-op
            restoreCallVolume()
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
        // 只有曾经保存过音量（MTK）才恢复
        if (!isMtkPlatform) return
        // -1 means nothing was saved. The restore happens whenever a value was saved on MTK,
        // even if the route changed since then.
        if (savedCallVolume < 0) return
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedCallVolume, 0)
        Log.i("OsbotInCallService", "restoreCallVolume: MTK restored=$savedCallVolume")
        // Writing -1 back makes a repeated call do nothing, for example when both stopTrack and
        // the catch path in speak call this.
        savedCallVolume = -1
    }

    /**
     * 设置上行静音（MTK）
     *
     * 听筒路由下只写 Set_SpeechCall_UL_Mute；其他路由同时切换 mRcvMux。
     */
    fun setUplinkMute(mute: Boolean) {
        // In this file it is called only from resetCallState, with false.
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
        // Grows by 2 s per retry: retry 0 waits 6000 ms, retry 2 waits 10000 ms.
        val timeoutMs = (6000L + retryCount * 2000L)
        Log.i("OsbotInCallService", "⏱ Silence timer: ${timeoutMs}ms (retry=$retryCount)")
        silenceTimer = scope.launch {
            delay(timeoutMs)
            // A call that is ending ignores the timeout without logging.
            if (!callEnding) {
                // Only the caller that moves LISTENING to PROCESSING handles the timeout
                if (phase.compareAndSet(AssistantPhase.LISTENING, AssistantPhase.PROCESSING)) {
                    // The first timeout is #0.
                    val count = retryCount
                    retryCount = count + 1
                    Log.i("OsbotInCallService", "⏱ Silence timeout #$count")
                    // Passes the timeout index and 3 to daldeLix.performAction in a separate
                    // child, so the timer job itself finishes.
                    scope.launch { daldeLix?.performAction(count, 3) }
                    return@launch
                }
                Log.i("OsbotInCallService", "⏱ Silence timeout skipped (state != LISTENING)")
            }
        }
    }

    fun cancelSilenceTimer() {
        // Cancelling an already finished or null timer is harmless; clearing the field marks that
        // no timer is pending.
        silenceTimer?.cancel(null)
        silenceTimer = null
    }

    fun resetCallState() {
        // Set first so the capture loop exits and any pending timer ignores its timeout during
        // teardown.
        callEnding = true

        // 1. 停止计时、任务与 ASR
        cancelSilenceTimer()
        // Cancels the capture job; the capture loop itself stops because callEnding is now true.
        processingJob?.cancel(null)
        processingJob = null
        asrClient?.release()
        asrClient = null

        // 2. 清空积压语句与状态
        pendingSpeech.clear()
        processedSnapshots.clear()
        retryCount = 0

        // 3. 释放 TTS engine
        ttsEngine?.let {
            // Stops the session, detaches the callback, closes the connection and cancels the
            // engine's scope, then shuts down the executor and connection pool of its HTTP client.
            Log.d("VolcTtsEngine", "release()")
            it.sessionActive.set(false)
            it.callback = null
            it.job?.cancel(null)
            it.job = null
            it.closeConnection()
            it.scope.cancel(null)
            it.client.dispatcher.executorService.shutdown()
            it.client.connectionPool.evictAll()
        }
        ttsEngine = null

        // 4. 接管过的通话：取消麦克风静音、恢复音频参数与音量，释放焦点并通知录音
        if (aiTakeover) {
            try {
                audioManager.isMicrophoneMute = false
                // Undoes the call's audio changes: on non-MTK platforms it clears
                // incall_music_mute, and on MTK it turns uplink mute off. Errors are ignored so
                // the remaining cleanup still runs.
                if (!isMtkPlatform) audioManager.setParameters("incall_music_mute=false")
                else setUplinkMute(false)
            } catch (_: Exception) {
            }
            restoreCallVolume()
            try {
                // Abandons the audio focus taken in onCallActive; a failure is ignored.
                focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            } catch (_: Exception) {
            }
            playbackLock?.let { if (it.isLocked) it.unlock() }
            playbackLock = null
            try {
                // Sends a broadcast to the com.android.incallui package with record=true and the
                // current time in milliseconds as sid; any failure is ignored.
                val si = Intent("com.android.incallui.action.RECORDER")
                si.setPackage("com.android.incallui")
                si.putExtra("record", true)
                si.putExtra("sid", System.currentTimeMillis().toString())
                sendBroadcast(si)
            } catch (_: Exception) {
            }
        }

        // Clears the per-call references and releases the agent after its history has already been
        // copied.
        currentCall = null
        purpose = null
        daldeLix?.release()
        daldeLix = null

        // 5. 状态重置
        isEnding = false
        aiTakeover = false
        callEnding = false
    }
}
