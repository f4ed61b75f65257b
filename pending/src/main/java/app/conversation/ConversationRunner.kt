package app.conversation

import app.agent.LlmAgent
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.events.ConversationFlows
import app.permission.PermissionManager
import app.tools3.ToolRegistry
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 对话运行器
 * 负责管理对话运行和工具调用流程
 */
class ConversationRunner(
    val llmAgent: LlmAgent,
    val toolRegistry: ToolRegistry,
    val permissionManager: PermissionManager,
    val conversationManager: ConversationManager,
    val conversationRepository: MessageRepository,
    val settingsRepository: LlmSettingsRepository,
    val eventNotifier: ConversationFlows
) {
    /**
     * SupervisorJob keeps one failing child from cancelling the others, and IO suits the blocking
     * repository and network work.
     */
    private val runnerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * ConcurrentHashMap allows concurrent reads and writes of sessions without external locking.
     */
    private val runningSessions = ConcurrentHashMap<String, Any>()
}
