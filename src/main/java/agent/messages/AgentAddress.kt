package agent.messages

/**
 * Agent 消息地址，作为消息的发送方/接收方标识。
 */
data class AgentAddress(val agentId: String) : MessageAddress() {
    override fun toString(): String = "agent://$agentId"
}
