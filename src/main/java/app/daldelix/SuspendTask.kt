/*
 * Runs one conversation turn: it appends the user's text to the history, runs the agent over a
 * copy of it, and takes out any compose-tool text. After runMutex is released, that text is spoken
 * and recorded, and then the session hangs up or finishes the turn unless it has stopped.
 */
package app.daldelix

import android.util.Log
import app.agent.LlmAgent
import app.tools3.ExecutionContext
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import java.util.UUID
import kotlinx.coroutines.sync.withLock

class SuspendTask {

    // === Agent 运行 ===
    suspend fun runAgent(session: PreGenState, userText: String) {
        // runMutex keeps turns one at a time, while messagesMutex is held only for the add and the
        // copy, not for the whole agent run.
        val composedText = session.runMutex.withLock {
            // 追加用户消息（mutex 保护）
            val userMsg = Message(
                id = UUID.randomUUID().toString(),
                role = MessageRole.USER,
                content = userText
            )
            session.messagesMutex.withLock { session.messages.add(userMsg) }
            try {
                // 重置本轮 compose 工具状态（每轮 LLM turn 开始）
                session.composeUsed = false
                session.composedText = null
                val turnConfig = session.buildTurnConfig()
                val tools = session.buildTools()
                val context = ExecutionContext("call", session.callRecord.currentSessionId ?: "unknown", session.environment)

                // snapshot（短暂持锁）
                val snapshot = session.messagesMutex.withLock { session.messages.toList() }

                Log.i("DaldeLix", "🤖 Agent.run() start (${snapshot.size} msgs, ${tools.size} tools)")

                // agent run，最多 5 轮
                session.agent.run(snapshot, tools, turnConfig, context, 5).collect { state ->
                    if (state is LlmAgent.LlmAgentState.Error) {
                        Log.e("DaldeLix", "❌ Agent error: ${state.error}")
                    }
                }

                Log.i("DaldeLix", "✅ Agent.run() completed")
            } catch (e: Exception) {
                Log.e("DaldeLix", "❌ Agent.run() failed", e)
            }

            // ── 本轮是否用了 compose_message ────────────────────────
            // Read and cleared before runMutex is released; clearing stops the next turn from speaking
            // this text again.
            val turnText = session.composedText
            session.composedText = null   // 重置，等下一轮
            turnText
        }

        // 播报 compose_message 内容并入库
        if (composedText != null) {
            try {
                session.speakToCaller(composedText)
                session.callRecord.addRecord("ASSISTANT", composedText, "reply_to_caller")
            } catch (e: Exception) {
                Log.e("DaldeLix", "自动播报失败", e)
            }
        }

        if (!session.isStopped) {
            // A stopped session does nothing further; otherwise a hangup request takes precedence
            // over finishing the turn.
            if (session.hangupRequested) {
                Log.i("DaldeLix", "📵 Agent 请求挂断，执行 hangup")
                session.hangup()
            } else {
                session.onTurnFinished()
            }
        }
    }
}
