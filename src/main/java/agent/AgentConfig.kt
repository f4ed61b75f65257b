package agent

import com.lorlarix.osbot.multiagent.model.SolsaNex
import app.tools3.ToolRegistry

/**
 * Agent配置
 */
class AgentConfig(
    val definition: SolsaNex,
    val name: String?,
    val toolRegistry: ToolRegistry
)
