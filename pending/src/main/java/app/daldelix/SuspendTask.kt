package app.daldelix

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.agent.LlmAgent
import app.runtime.AgentRuntime
import app.strategy.StrategyRepository
import app.tools3.ExecutionContext
import app.ixnetra.MIoTStorage
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

class SuspendTask {

    // === Agent 运行 ===
    suspend fun runAgent(session: AgentSession, userText: String) {
        session.runMutex.withLock {
            // 追加用户消息（mutex 保护）
            val userMsg = Message(
                id = UUID.randomUUID().toString(),
                role = MessageRole.USER,
                content = userText
            )
            session.messagesMutex.withLock { session.messages.add(userMsg) }
            // Any exception from the agent run is only logged, so the compose broadcast and the
            // hangup or next-turn step below still run.
            try {
                // 重置本轮 compose 工具状态（每轮 LLM turn 开始）
                session.composeUsed = false
                session.composedText = null
                val turnConfig = session.buildTurnConfig()
                val tools = session.buildTools()
                // A null callId falls back to "unknown".
                val context = ExecutionContext("call", session.callRecord.callId ?: "unknown", session.environment)

                // snapshot（短暂持锁）
                val snapshot = session.messagesMutex.withLock { session.messages.toList() }

                Log.i("DaldeLix", "🤖 Agent.run() start (${snapshot.size} msgs, ${tools.size} tools)")

                // agent run，最多 5 轮
                session.agent.run(snapshot, tools, turnConfig, context, 5).collect { state ->
                    if (state is LlmAgent.LlmAgentState.Error) {
                        Log.e("DaldeLix", "❌ Agent error: ${state.message}")
                    }
                }

                Log.i("DaldeLix", "✅ Agent.run() completed")
            } catch (e: Exception) {
                Log.e("DaldeLix", "❌ Agent.run() failed", e)
            }
        }

        // ── 本轮是否用了 compose_message ────────────────────────
        val composedText = session.composedText
        // Read and cleared after runMutex is released; clearing stops the next turn from speaking
        // this text again.
        session.composedText = null   // 重置，等下一轮

        // 播报 compose_message 内容并入库
        if (composedText != null) {
            try {
                // If speaking throws, the record entry is skipped.
                session.speakToCaller(composedText)
                session.callRecord.addEntry("ASSISTANT", composedText, "reply_to_caller")
            } catch (e: Exception) {
                Log.e("DaldeLix", "自动播报失败", e)
            }
        }

        // A stopped session neither hangs up nor starts another turn, even if a hangup was
        // requested.
        if (!session.isStopped) {
            if (session.hangupRequested) {
                Log.i("DaldeLix", "📵 Agent 请求挂断，执行 hangup")
                session.hangup()
            } else {
                session.onTurnFinished()
            }
        }
    }

    // === MIoT 规格缓存写入 ===
    suspend fun saveJsonObject(storage: MIoTStorage, name: String, jsonObject: JsonObject): Boolean =
        storage.mutex.withLock {
            val file = storage.resolveFile("miot_specs", name, "dict")
            var saved = false
            try {
                val bytes = storage.json.encodeToString(JsonObject.serializer(), jsonObject)
                    .toByteArray(Charsets.UTF_8)
                saved = storage.writeBytes(file, bytes)
            } catch (e: Exception) {
                Log.e("MIoTStorage", "saveJsonObject serialize error: " + e.message, e)
            }
            // False when serialization throws or writeBytes reports failure.
            saved
        }

    // === 能力配置保存 ===
    suspend fun saveStrategyConfig(
        context: Context,
        onSaved: () -> Unit,
        capabilities: State<Map<String, *>>,
        selected: MutableState<Set<String>>,
        showEditor: MutableState<Boolean>,
        savedSelection: MutableState<Set<String>>,
        isSaving: MutableState<Boolean>
    ) {
        try {
            // 全部选中时保存为空集合
            val allKeys = capabilities.value.keys
            // containsAll also matches a selection holding extra keys, e.g. keys {a, b} with {a,
            // b, c} selected saves an empty set.
            val toSave = if (selected.value.containsAll(allKeys)) emptySet() else selected.value
            val store = StrategyRepository.store()
            withContext(Dispatchers.IO) { store.save(toSave) }
            // If reload throws, the store is already written, but the editor stays open and the
            // failure toast is shown.
            AgentRuntime.capabilitySync.reload(context)
            showEditor.value = false
            savedSelection.value = toSave
            Toast.makeText(context, "能力配置已保存", Toast.LENGTH_SHORT).show()
            onSaved()
        } catch (e: Exception) {
            Log.e("StrategyConfigScreen", "Save error", e)
            Toast.makeText(context, "保存失败: " + e.message, Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success and on failure, so the saving flag is always cleared.
            isSaving.value = false
        }
    }
}
