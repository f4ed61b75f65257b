/*
 * Keeps the chat screen's state in StateFlows for the UI: the screen state (messages, processing
 * flag, title, permission and consent prompts, error), the text field, and the images attached to
 * the next message. start() binds the view model to one conversation by launching a group of
 * collectors under a single supervisor job, and they all write into the one screen-state flow.
 * Typed text, voice requests and external send requests all pass through enqueueMessage, which
 * shows a pending user message at once, queues it on ChatCoordinator and starts queue processing.
 * Agent events go to AgentEventProcessor, and its UiUpdate is merged into state; a Completed event
 * also removes duplicates from the queue and posts a plain-text summary to the island notifier.
 */
package com.lorlarix.osbot.ui.chat

import agent.AgentManager
import android.app.Application
import android.util.Log
import androidx.compose.ui.text.input.TextFieldValue
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.chat.AgentEventProcessor
import app.agent.chat.ChatCoordinator
import app.agent.chat.ChatResourceManager
import app.agent.chat.QueuedTask
import app.agent.chat.UiUpdate
import app.settings.VoiceState
import app.settings.VoiceStateHolder
import kotlinx.coroutines.flow.StateFlow
import app.chat.state.ChatScreenState
import app.chat.state.ConsentRequestState
import app.chat.state.Idle
import app.chat.state.PermissionRequestState
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.agent.model.ToolStatus
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.agent.ChatAgentService
import app.agent.context.MarkdownPatterns
import app.agent.context.RenderCacheKey
import app.agent.event.AgentEvent
import app.agent.event.Completed
import app.agent.event.NavigateToAgent
import app.agent.event.StopTrigger
import app.events.ConversationFlows
import app.permission.PermissionManager
import app.prompt.PromptManager
import app.conversation.AgentBasedMode
import app.conversation.ConversationRunner
import app.conversation.RunMode
import app.agent2.LlmSettingsRepository
import app.subagent.SubAgentManager
import app.tools3.ActiveJobHolder
import app.island.IslandNotifier
import java.util.UUID
import kotlin.math.roundToInt

/**
 * 聊天ViewModel
 *
 * 管理聊天界面的状态和逻辑，使用事件驱动架构实现流式显示。
 */
class ChatViewModel(
    application: Application,
    
    private val mainRunner: ChatAgentService,
    
    private val conversationRunner: ConversationRunner,
    
    private val settingsRepository: LlmSettingsRepository,
    
    private val permissionManager: PermissionManager,
    
    private val eventNotifier: ConversationFlows,
    
    private val toolStopController: ActiveJobHolder,
    
    private val agentManager: AgentManager,
    
    private val promptManager: PromptManager,
    
    private val subAgentManager: SubAgentManager,
    
    private val resourceManager        : ChatResourceManager,
    
    private val eventProcessor         : AgentEventProcessor,
    
    private val messageExecutor        : ChatCoordinator,
    
    private val voiceCoordinator       : VoiceControl? = null
) : ViewModel() {
    
    
    companion object {
        private const val TAG = "ChatViewModel"
    }

    // Sets up the sub-agents and the agent manager once; ChatAgentService.initialize has no other caller.
    init { viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) { mainRunner.initialize() } }
    
    /**
     * Set by start(); together with conversationId it decides whether a later start() only reloads
     * messages or rebuilds all collectors.
     */
    @Volatile
    private var _started: Boolean = false
    
    /**
     * When non-null, resolveRunMode builds an AgentBasedMode for this agent instead of the main
     * mode; openAgentChat and observePendingAgent both write it.
     */
    private var pendingAgentId: String? = null
    
    /**
     * Parent job of every collector launched by start(); cancelling it on the next start() stops
     * the previous conversation's collectors.
     */
    private var collectorJob: Job? = null
    
    /**
     * In-memory guard so the queue-initialized preference is written at most once per view model
     * instance.
     */
    @Volatile
    private var _queueInitialized: Boolean = false
    
    
    
    /**
     * Every write goes through update, so collectors changing different fields at the same time do
     * not overwrite each other's changes.
     */
    private val mutableUiState = MutableStateFlow(ChatScreenState(emptyList(), false, Idle, null, null, null, false))
    
    val immutableUiState = mutableUiState.asStateFlow()
    
    
    
    private val mutableInputState = MutableStateFlow(TextFieldValue(""))
    
    val immutableInputState = mutableInputState.asStateFlow()
    
    
    
    /**
     * Holds the images attached to the next message; sendMessage takes them and clears the list.
     */
    private val mutableQueuedTasks = MutableStateFlow<List<ImageContent>>(emptyList())
    
    val immutableQueuedTasks = mutableQueuedTasks.asStateFlow()
    
    
    val mutableActiveTasks = eventProcessor.streamingText
    
    val mutableActiveThoughts = eventProcessor.reasoningText
    
    /**
     * Emits once per send; the extra buffer slot lets tryEmit succeed from non-suspending code
     * when a collector is one emission behind, and with no collector the value is dropped.
     */
    private val cancelChannel = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val mutableSetInputReceiveChannel = cancelChannel.asSharedFlow()
    
    /**
     * Carries NavigateToAgent events, which processAgentEvent forwards here instead of handing
     * them to the event processor.
     */
    private val commandChannel = MutableSharedFlow<NavigateToAgent>(extraBufferCapacity = 1)
    val commandsChannel = commandChannel.asSharedFlow()
    
    /**
     * Placeholder id until start() assigns the real conversation; enqueueMessage and
     * processAgentEvent read the current value.
     */
    private var conversationId: String = "default_conversation"
    
    val _cancelRequestedFlow = toolStopController.activeJobCancelRequestedFlow
    
    /**
     * Releases the voice controller, cancels any running turn and releases the resource manager's
     * locks when the view model is destroyed.
     */
    override fun onCleared() {
        voiceCoordinator?.release()
        messageExecutor.executionJob?.cancel()
        resourceManager.releaseLocks()
    }
    
    /**
     * Only tool calls in PENDING or RUNNING are rewritten, so a message with tools [SUCCESS,
     * RUNNING] becomes [SUCCESS, CANCELLED], and the cancelled call gets the cancel text as its
     * result; messages without tool calls are kept as they are.
     */
    fun cancelRunningTools() {
        mutableUiState.update { state ->
            state.copy(
                messages = state.messages.map { msg ->
                    val toolCalls = msg.toolCalls
                    if (!toolCalls.isNullOrEmpty()) {
                        msg.copy(
                            toolCalls = toolCalls.map { tool ->
                                if (tool.status == ToolStatus.PENDING || tool.status == ToolStatus.RUNNING) {
                                    tool.copy(result = "用户已取消", status = ToolStatus.CANCELLED)
                                } else {
                                    tool
                                }
                            }
                        )
                    } else {
                        msg
                    }
                }
            )
        }
    }
    
    fun updateInput(value: TextFieldValue) {
        mutableInputState.value = value
    }

    fun addImage(image: ImageContent) {
        mutableQueuedTasks.update { it + image }
    }

    /**
     * Removes by position: [a, b, c] with index 1 becomes [a, c], and an index out of range leaves
     * the list unchanged.
     */
    fun removeImage(index: Int) {
        mutableQueuedTasks.update { it.filterIndexed { i, _ -> i != index } }
    }

    /** Stops the running turn: its job is cancelled and its unfinished tool calls shown as cancelled. */
    fun stopGeneration() {
        messageExecutor.executionJob?.cancel()
        cancelRunningTools()
    }

    fun stopVoiceInput() {
        voiceCoordinator?.interrupt()
    }

    /** Whether the input bar shows press-to-talk instead of the text field. */
    val voiceMode = MutableStateFlow(false)

    /** Where the finger is while press-to-talk records (the voice overlay arms cancel or edit from it). */
    val voiceState = VoiceStateHolder()

    /**
     * Without a voice controller this is a fixed empty flow, so releaseVoiceInput commits nothing
     * useful and the UI still has a value to show.
     */
    val voiceText: StateFlow<String> = voiceCoordinator?.outputState ?: MutableStateFlow("")

    fun toggleInputMode() {
        voiceMode.update { !it }
    }

    fun startVoiceInput() {
        voiceState.stateFlow.value = VoiceState.LISTENING_NORMAL
        // The controller gets the cursor offset of the current text field selection.
        voiceCoordinator?.start(mutableInputState.value.selection.start)
    }

    /**
     * Release: over cancel the speech is dropped, over edit its text stays in the field for the
     * keyboard, anywhere else it is sent.
     */
    fun releaseVoiceInput() {
        // The finger position is read before the state is reset to IDLE, so the branch below acts
        // on where the finger was at release.
        val state = voiceState.stateFlow.value
        voiceState.stateFlow.value = VoiceState.IDLE
        voiceState.editFlow.value = null
        when (state) {
            VoiceState.LISTENING_CANCEL_ARMED -> voiceCoordinator?.interrupt()
            VoiceState.LISTENING_EDIT_ARMED -> {
                voiceMode.value = false
                voiceCoordinator?.stopInput()
            }
            else -> voiceCoordinator?.commit(voiceText.value)
        }
    }
    
    
    
    private val appContext = application
    
    
    
    /**
     * Runs after a Completed event; the first call also saves a persisted flag in the settings
     * DataStore.
     */
    private suspend fun onConversationCompleted(l1: UiUpdate) {
        if (!_queueInitialized) {
            _queueInitialized = true
            settingsRepository.settingsStore.dataStore.edit { preferences ->
                preferences[settingsRepository.settingsStore.queueInitializedKey] = true
            }
        }
        
        val dbMessages = l1.messages ?: emptyList()
        // Drops queued tasks that are already in the database: a queued USER "hi " matches a
        // stored USER "hi" because both sides are trimmed and the roles are equal.
        messageExecutor.queue.update { prev ->
            val cleaned = prev.filter { queuedTask ->
                val msg = queuedTask.message
                !dbMessages.any { dbMsg ->
                    dbMsg.content.trim() == msg.content.trim() && dbMsg.role == msg.role
                }
            }
            if (cleaned.size < prev.size) {
                Log.w("MessageQueueExecutor", "Cleaned ${prev.size - cleaned.size} duplicate tasks from queue")
            }
            cleaned
        }
        // Keeps the exposed list of queued messages in step with the cleaned queue.
        messageExecutor.queuedMessages.value = messageExecutor.queue.value.map { it.message }
        
        // If the update carries no messages, the summary is taken from what the screen already
        // shows.
        val messages = l1.messages ?: mutableUiState.value.messages
        
        val lastDbMsg = messages.lastOrNull { it.role == MessageRole.ASSISTANT }
        // An empty or missing assistant reply falls back to the default island summary text.
        val summary = lastDbMsg?.content?.takeIf { it.isNotEmpty() } ?: appContext.getString(R.string.island_default_summary)
        
        // 按屏幕宽度计算灵动岛可显示的最大字符数，并按宽度缓存
        val context = resourceManager.context
        // The character limit depends only on the screen width in pixels, so the cached value is
        // reused until the width changes.
        val cacheKey = RenderCacheKey(context.resources.displayMetrics.widthPixels)
        val cached = IslandNotifier.maxCharsCache
        val maxLength = if (cached != null && cached.first == cacheKey) {
            (cached.second as Number).toInt()
        } else {
            // For example, a baseChars of 20 gives round(20 * 2 * 1.1) = 44 characters.
            val computed = (IslandNotifier.baseChars(context) * 2 * 1.1f).roundToInt()
            IslandNotifier.maxCharsCache = Pair(cacheKey, computed)
            computed
        }
        // A non-positive limit throws IllegalArgumentException, which processAgentEvent catches
        // and shows as an error.
        require(maxLength > 0) { "maxLength must be positive, got: $maxLength" }
        
        // 去除 Markdown 标记并压缩空白
        var plainSummary = ""
        if (!summary.isBlank()) {
            // The text is cut to twice the limit before the regex passes, so with a limit of 44 at
            // most 88 characters are processed.
            val limited = if (summary.length > maxLength * 2) summary.take(maxLength * 2) else summary
            // A fenced code block is replaced by its contents without the backticks around it.
            var text = MarkdownPatterns.codeFence.replace(limited) { it.value.trim('`').trim() }
            // Each emphasis pattern is replaced by its first capture group; the pattern set comes
            // from MarkdownPatterns.
            text = MarkdownPatterns.bold.replace(text, "\$1")
            text = MarkdownPatterns.boldUnderscore.replace(text, "\$1")
            text = MarkdownPatterns.italicUnderscore.replace(text, "\$1")
            text = MarkdownPatterns.italic.replace(text, "\$1")
            text = MarkdownPatterns.strikethrough.replace(text, "\$1")
            // Headings, images, blockquotes and list patterns are deleted outright, not unwrapped.
            text = MarkdownPatterns.heading.replace(text, "")
            text = MarkdownPatterns.image.replace(text, "")
            text = MarkdownPatterns.blockquote.replace(text, "")
            text = MarkdownPatterns.bulletList.replace(text, "")
            text = MarkdownPatterns.orderedList.replace(text, "")
            // Horizontal rules are removed first, then newline matches become single spaces.
            val joined = MarkdownPatterns.newlines.replace(MarkdownPatterns.horizontalRule.replace(text, ""), " ").trim()
            plainSummary = Regex("\\s{2,}").replace(joined, " ")
            // The final cut happens after stripping, so the markup does not count toward the
            // limit.
            if (plainSummary.length > maxLength) {
                plainSummary = plainSummary.take(maxLength)
            }
        }
        resourceManager.islandNotifier.showCompleted(resourceManager.context.getString(R.string.app_name), plainSummary)
    }
    
    
    
    
    /**
     * Keeps pending messages on screen that the database has not caught up with yet. A pending
     * message is dropped if its id is being processed, or if the last stored USER message has the
     * same content and the same image count, or begins with the pending message's first 100
     * characters and has at least as many images. For example, pending "abc" with one image
     * against stored "abcdef" with one image is dropped. If nothing is pending, or nothing
     * survives the filter, the state is not touched.
     */
    fun appendPendingMessages(dbMessages: List<Message>) {
        val currentPending = messageExecutor.pendingMessages.value
        if (currentPending.isNotEmpty()) {
            val committedIds = messageExecutor.processingMessageIds.toSet()
            val lastUserMsg = dbMessages.lastOrNull { it.role == MessageRole.USER }
            
            val filtered = currentPending.filter { msg ->
                msg.id !in committedIds &&
                    !(lastUserMsg != null && (
                        (msg.content == lastUserMsg.content && (msg.images?.size ?: 0) == (lastUserMsg.images?.size ?: 0)) ||
                        lastUserMsg.content.startsWith(msg.content.take(100)) && (msg.images?.size ?: 0) <= (lastUserMsg.images?.size ?: 0)
                    ))
            }
            
            if (filtered.isNotEmpty()) {
                Log.d(TAG, "Started: Appending ${filtered.size} unique pending messages")
                // The whole list is replaced by the stored messages followed by the surviving
                // pending ones.
                mutableUiState.update { state ->
                    state.copy(messages = dbMessages + filtered)
                }
            } else {
                Log.d(TAG, "Started: All pending messages accounted for, using DB only")
            }
        }
    }
    
    fun sendMessage() {
        val currentInputMessage = mutableInputState.value
        val currentText = currentInputMessage.text
        val inputBuffer = mutableQueuedTasks.value
        
        // Whitespace-only text is still sent when images are attached.
        if (currentText.isBlank() && inputBuffer.isEmpty()) return
        
        // 清空输入
        mutableInputState.value = TextFieldValue("")
        mutableQueuedTasks.value = emptyList()
        
        // 语音输入进行中则停止
        voiceCoordinator?.stopInput()
        
        // 通知取消
        cancelChannel.tryEmit(Unit)
        
        // 启动异步发送
        viewModelScope.launch {
            try {
                // resolveRunMode throws IllegalStateException for an unknown agent, and the catch
                // below turns it into a visible error.
                enqueueMessage(currentText, inputBuffer, resolveRunMode())
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Failed to send message", e)
                mutableUiState.update { it.copy(error = e.message) }
            }
        }
    }
    
    /**
     * Shows the message at once under a pending_ id, adds it to the coordinator's queue and
     * queued-message list, then launches processQueue; a blank text shows the default summary on
     * the island.
     */
    fun enqueueMessage(text: String, images: List<ImageContent>, config: RunMode) {
        val summary = if (text.isBlank()) appContext.getString(R.string.island_default_summary) else text
        resourceManager.islandNotifier.showRunning(summary, summary)
        
        val conversationId = this.conversationId
        val scope = viewModelScope
        val onQueued: (Message) -> Unit = { message ->
            mutableUiState.update { it.copy(messages = it.messages + message) }
        }
        
        val executor = messageExecutor
        val pendingId = "pending_" + UUID.randomUUID()
        // An empty image list is stored as null.
        val pendingMessage = Message(
            id = pendingId,
            role = MessageRole.USER,
            content = text,
            images = if (images.isEmpty()) null else images,
            timestamp = System.currentTimeMillis()
        )
        // The pending message appears on screen before it enters the queue.
        onQueued(pendingMessage)
        val task = QueuedTask(pendingMessage, config)
        executor.queue.update { it + task }
        executor.queuedMessages.update { it + pendingMessage }
        // Each enqueue launches its own processQueue call in viewModelScope.
        scope.launch { executor.processQueue(conversationId, scope) }
    }
    
    /** Makes [convId] the chat with agent [agentId]: its turns run that agent. */
    fun openAgentChat(agentId: String, convId: String) {
        pendingAgentId = agentId
        // The convId-to-agentId pair goes into the shared notifier map.
        eventNotifier.agentIds.update { it + (convId to agentId) }
    }
    
    /**
     * A repeat start() for the same conversation only reloads the messages and leaves the running
     * collectors in place. Otherwise the old collectors are cancelled and new ones start under a
     * fresh supervisor job.
     */
    fun start(convId: String, includeHistory: Boolean) {
        if (_started && this.conversationId == convId) {
            viewModelScope.launch { reloadMessages(convId) }
            return
        }
        
        this.conversationId = convId
        _started = true
        eventNotifier.conversationId = convId
        
        collectorJob?.cancel()
        // The supervisor job is a child of viewModelScope's job, so one failing collector does not
        // cancel the others, and all of them end with the view model.
        val job = SupervisorJob(viewModelScope.coroutineContext[Job]).also { collectorJob = it }
        val scope = CoroutineScope(viewModelScope.coroutineContext + job)
        
        // Only the main conversation (no agent) restores the processing flag from the runner's
        // active job for this conversation.
        if (pendingAgentId == null) {
            val isActive = conversationRunner.runningJobs[convId]?.isActive == true
            if (isActive) {
                mutableUiState.update { it.copy(isProcessing = true) }
                Log.d(TAG, "Restored main conversation background execution state")
            }
        }
        
        scope.launch { observeAgentEvents() }
        scope.launch { observeToolStopRequests() }
        scope.launch { observeSendRequests() }
        
        // 启动语音响应监听
        // A voice request to send goes through the same path as a typed message, including the
        // blank-input check.
        voiceCoordinator?.listen(scope, { mutableInputState.value }, { mutableInputState.value = it }) { request ->
            mutableInputState.value = TextFieldValue(request.text)
            sendMessage()
        }
        
        scope.launch { observePermissionRequests() }
        scope.launch { observeConversationTitle(convId) }
        scope.launch { loadMessages(convId) }
        scope.launch { observePendingAgent(convId) }
        scope.launch { observeRunningState(convId) }
        
        // History merging and background responses run only when the caller asks for history.
        if (includeHistory) {
            scope.launch { loadHistory() }
            scope.launch { observeBackgroundResponses() }
        }
    }
    
    private suspend fun reloadMessages(convId: String) {
        val messages = conversationRunner.loadMessages(convId)
        mutableUiState.update { it.copy(messages = messages) }
    }
    
    private suspend fun observeAgentEvents() {
        // Items that are not AgentEvent are ignored.
        eventNotifier.events.collect { event -> if (event is AgentEvent) processAgentEvent(event) }
    }
    
    private suspend fun observeToolStopRequests() {
        toolStopController.activeJobCancelRequestedFlow.collect { requested ->
            if (requested) cancelRunningTools()
        }
    }
    
    private suspend fun observeSendRequests() {
        eventNotifier.sendRequests.collect { text ->
            try {
                enqueueMessage(text, emptyList(), resolveRunMode())
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Failed to send requested message", e)
                mutableUiState.update { it.copy(error = e.message) }
            }
        }
    }
    
    private suspend fun observePermissionRequests() {
        // Both loops iterate channels and suspend until the channel closes, so consent requests
        // run in a child coroutine that shares the current job, and the permission loop runs here.
        CoroutineScope(currentCoroutineContext()).launch {
            for (req in permissionManager.consentRequests) {
                Log.d(TAG, "Received consent request: ${req.action}")
                // Each request replaces whatever consent prompt is in state. The answer is sent
                // first, and the prompt cleared after it.
                val answer: (Boolean) -> Unit = { approved ->
                    viewModelScope.launch {
                        req.resultChannel.send(approved)
                        mutableUiState.update { s -> s.copy(consentRequest = null) }
                    }
                }
                mutableUiState.update {
                    it.copy(consentRequest = ConsentRequestState(req.action, req.details, { answer(true) }, { answer(false) }))
                }
            }
        }
        for (req in permissionManager.permissionRequests) {
            Log.d(TAG, "Received permission request: ${req.permission}")
            mutableUiState.update {
                // The callback sends the result first and clears the prompt after it; each new
                // request replaces the one shown.
                it.copy(pendingPermission = PermissionRequestState(req.permission) { isGranted ->
                    viewModelScope.launch {
                        req.resultChannel.send(isGranted)
                        mutableUiState.update { s -> s.copy(pendingPermission = null) }
                    }
                })
            }
        }
    }
    
    private suspend fun observeConversationTitle(convId: String) {
        conversationRunner.observeTitle(convId).collect { title ->
            mutableUiState.update { it.copy(title = title) }
        }
    }
    
    private suspend fun loadMessages(convId: String) {
        // Each emission replaces the whole message list on screen.
        conversationRunner.observeMessages(convId).collect { messages ->
            mutableUiState.update { it.copy(messages = messages) }
        }
    }
    
    private suspend fun observePendingAgent(convId: String) {
        // Each emitted value overwrites pendingAgentId, so later sends use the most recent agent
        // for this conversation.
        eventNotifier.pendingAgentIds(convId).collect { agentId -> pendingAgentId = agentId }
    }
    
    private suspend fun observeRunningState(convId: String) {
        conversationRunner.observeRunning(convId).collect { running ->
            mutableUiState.update { it.copy(isProcessing = running) }
        }
    }
    
    private suspend fun loadHistory() {
        val messages = conversationRunner.loadMessages(conversationId)
        appendPendingMessages(messages)
    }
    
    private suspend fun observeBackgroundResponses() {
        conversationRunner.backgroundEvents.collect { event -> processAgentEvent(event) }
    }
    
    /**
     * Reads a snapshot of the settings with first() at send time. With a pending agent it returns
     * an AgentBasedMode and throws IllegalStateException if the agent does not exist; otherwise it
     * returns MainMode with the current system prompt and the tools disabled in the sub-agent
     * config.
     */
    private suspend fun resolveRunMode(): RunMode {
        val agentId = pendingAgentId
        if (agentId != null) {
            val agent = agentManager.getAgent(agentId)
                ?: throw IllegalStateException("Agent not found: $pendingAgentId")
            val modelId = settingsRepository.selectedModelId.first()
            val config = settingsRepository.observeConfig(modelId).first()
            return AgentBasedMode(config, agent)
        }
        val modelId = settingsRepository.selectedModelId.first()
        val config = settingsRepository.observeConfig(modelId).first()
        val systemPrompt = promptManager.promptFlow.first()
        val disabledTools = subAgentManager.subAgentsConfig?.osagentDisabledTools
        return RunMode.MainMode(config, systemPrompt, disabledTools)
    }
    
    /**
     * Sends every non-navigation event through AgentEventProcessor and merges the UiUpdate it
     * returns. Fields left null in the update keep their old values, and results that are not a
     * UiUpdate change nothing. Any exception resets the screen to not processing and Idle and
     * shows the error.
     */
    private suspend fun processAgentEvent(event: AgentEvent) {
        // 导航事件直接转发
        if (event is NavigateToAgent) {
            commandChannel.tryEmit(event)
            return
        }
        
        try {
            // 委托给 EventProcessor 处理
            val currentMessages = mutableUiState.value.messages
            val result = eventProcessor.processEvent(event, currentMessages, conversationId, mainRunner)
            
            if (result !is UiUpdate) return
            
            // 更新 UI 状态
            mutableUiState.update { prevState ->
                var newState = prevState
                result.messages?.let { newState = newState.copy(messages = it) }
                result.currentState?.let { newState = newState.copy(currentState = it) }
                result.isProcessing?.let { newState = newState.copy(isProcessing = it) }
                result.error?.let { newState = newState.copy(error = it) }
                newState
            }
            
            // 取消仍在运行的工具调用
            if (result.shouldCancelTools) {
                cancelRunningTools()
                // Every message with any cancelled tool call is persisted, not only the ones
                // changed just now, except messages whose id starts with temp_.
                val cancelledMessages = mutableUiState.value.messages.filter { msg ->
                    !msg.id.startsWith("temp_") && (msg.toolCalls?.any { it.status == ToolStatus.CANCELLED } == true)
                }
                if (cancelledMessages.isNotEmpty()) {
                    // Launched in viewModelScope so saving keeps going even if the collector job
                    // is cancelled by a new start().
                    viewModelScope.launch { mainRunner.persistMessages(conversationId, cancelledMessages) }
                }
            }
            
            // 处理一次性标记
            if (event is StopTrigger) {
                // On a stop, pending messages not yet in the database are merged back after the
                // updated list.
                appendPendingMessages(result.messages ?: mutableUiState.value.messages)
            }
            
            if (event is Completed) {
                onConversationCompleted(result)
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error processing agent event: $event", e)
            mutableUiState.update { it.copy(isProcessing = false, currentState = Idle, error = "处理事件异常: ${e.message}") }
        }
    }
}
