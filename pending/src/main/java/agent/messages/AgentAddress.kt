package agent.messages

import app.util5.AppUtils

/**
 * Agent 消息地址，作为消息的发送方/接收方标识。
 */
data class AgentAddress(val agentId: String) : AppUtils() {
    override fun toString(): String = "agent://$agentId"
}
