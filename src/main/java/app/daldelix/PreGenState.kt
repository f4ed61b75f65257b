/*
 * Holds one call's agent state: a synchronized message list, the stop flags, and two tools that
 * are registered in the ToolRegistry when the object is built. buildTurnConfig and buildTools
 * prepare each model turn. The tools' callbacks lead back into the service: the reply tool's
 * lambdas speak through onSpeak and record the text, while end_call only sets a flag. Silence
 * timeouts go through performAction, which either starts another agent turn or hangs up. release
 * ends the object's life.
 */
package app.daldelix

import android.util.Log
import app.agent.LlmAgent
import app.agent2.LlmSettingsRepository
import app.browser.BrowserTool
import app.call.settings.CallSettings
import app.nornedex.CallRecordManager
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolLoadMode
import app.tools3.ToolRegistry
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.llm.model.ToolDefinition
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import llm.client.LlmConfig

/**
 * The in-call agent session: the conversation with the caller, the tools it answers through
 * (reply_to_caller, end_call) and the callbacks into the call service.
 */
class PreGenState(
    val agent: LlmAgent,
    private val toolRegistry: ToolRegistry,
    private val settingsRepository: LlmSettingsRepository,
    private val callSettings: CallSettings,
    val callRecord: CallRecordManager,
    val environment: PermissionManager,
    private val onSpeak: suspend (String) -> Unit,
    private val onHangup: () -> Unit,
    private val onTurnComplete: () -> Any,
    private val purpose: String?,
) {
    /**
     * A supervisor job, so one failed child coroutine does not cancel the others; release()
     * cancels the whole scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val runMutex = Mutex()
    val messagesMutex = Mutex()
    val messages: MutableList<Message> = Collections.synchronizedList(ArrayList())
    val history: MutableList<Message> get() = messages

    @Volatile var composeUsed = false
    @Volatile var composedText: String? = null
    @Volatile var hangupRequested = false
    @Volatile var isReleased = false
    @Volatile var isEnding = false
    val isStopped: Boolean get() = isReleased || isEnding

    /**
     * The lambda given as onHangup speaks the text through speakToCaller, and the one given as
     * onSpeak stores it through recordReply.
     */
    private val replyTool = BrowserTool(onHangup = { text -> speakToCaller(text) }, onSpeak = { text -> recordReply(text) })

    /**
     * Takes no arguments (its schema is an empty object) and does not hang up by itself.
     */
    private val endCallTool = object : ToolDefinition2 {
        override val id: String? = null
        override val name = "end_call"
        override val title = "结束通话。先用 reply_to_caller 道别，再调用此工具挂断电话。"
        override val description: String get() = title
        override val tags: List<String> = emptyList()
        override val parameters: JsonObject = buildJsonObject { put("type", "object"); putJsonObject("properties") {} }
        override val isAvailable = false
        override val loadMode = ToolLoadMode.ON_DEMAND

        override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
            // Only a flag: the returned message tells the model that the hang-up comes after the
            // current turn ends.
            hangupRequested = true
            return ToolSuccess("通话将在本轮结束后挂断")
        }
    }

    init {
        // ToolExecutor looks tools up in the registry, so the call's tools are registered there.
        toolRegistry.register(replyTool)
        toolRegistry.register(endCallTool)
    }

    suspend fun buildTurnConfig(): LlmConfig {
        val config = settingsRepository.observeConfig(settingsRepository.selectedModelId.first()).first()
        val prompt = callSettings.systemPrompt.first()
        // A null or blank purpose leaves the prompt as it is. Otherwise a blank line and a purpose
        // label are appended, so prompt "Be brief" with purpose "confirm order" ends with the
        // label and "confirm order".
        return config.copy(systemPrompt = if (purpose.isNullOrBlank()) prompt else "$prompt\n\n通话目的：$purpose")
    }

    fun buildTools(): List<ToolDefinition> = listOf(replyTool, endCallTool).map { ToolDefinition(it.name, it.title, it.parameters) }

    /** The greeting the service played, kept as the assistant's first message. */
    fun recordGreeting(text: String) {
        messages.add(Message(id = UUID.randomUUID().toString(), role = MessageRole.ASSISTANT, content = text))
    }

    private fun recordReply(text: String) {
        // Adds the reply to messages the same way as the greeting, then logs it in the call
        // record, tagged reply_to_caller.
        recordGreeting(text)
        callRecord.addRecord("ASSISTANT", text, "reply_to_caller")
    }

    suspend fun speakToCaller(text: String) = onSpeak(text)

    fun hangup() {
        // Set before onHangup runs, so isStopped is already true for any code that the callback
        // triggers.
        isEnding = true
        onHangup()
    }

    fun onTurnFinished() {
        onTurnComplete()
    }

    /**
     * The caller stayed silent through timeout number [retry]: below [maxRetries] the agent gets a
     * turn to ask again, at the last one the call ends.
     */
    suspend fun performAction(retry: Int, maxRetries: Int) {
        if (isStopped) return
        // Example: with maxRetries 3, retries 0 and 1 give the agent a turn, and retry 2 hangs up.
        if (retry + 1 >= maxRetries) {
            Log.i("DaldeLix", "📵 对方持续沉默，挂断")
            hangup()
            return
        }
        // The note tells the agent how many times in a row the caller has stayed silent, counted
        // as retry + 1.
        SuspendTask().runAgent(this, "（对方已沉默 ${retry + 1} 次，没有说话）")
    }

    fun release() {
        isReleased = true
        scope.cancel()
    }
}
