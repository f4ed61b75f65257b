/*
 * Run mode bound to one agent: its round cap comes from the agent's definition, and processInput
 * takes its tools from the agent's registry.
 */
package app.conversation

import agent.AgentConfig
import llm.client.LlmConfig

/**
 * Agent模式：具体的agent配置，工具由agent配置决定
 */
data class AgentBasedMode(
    override val llmConfig: LlmConfig,
    val agent: AgentConfig
) : RunMode() {
    override val systemPrompt: String get() = agent.name ?: ""
    override val maxIterations: Int get() = agent.definition.maxIterations

    override fun toString(): String = "AgentBased(llmConfig=$llmConfig, agent=$agent)"
}
