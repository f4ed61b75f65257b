/*
 * These are the modes a turn can run in; processInput branches on MainMode or AgentBasedMode to
 * choose the conversation title and tool list, and passes maxIterations to the agent loop.
 */
package app.conversation

import llm.client.LlmConfig

sealed class RunMode {
    abstract val llmConfig: LlmConfig
    abstract val systemPrompt: String
    abstract val maxIterations: Int

    /**
     * 主模式：默认选择LLM并处理工具的一些基本信息
     */
    data class MainMode private constructor(
        override val llmConfig: LlmConfig,
        override val systemPrompt: String,
        override val maxIterations: Int,
        val toolBlocklist: List<String>?
    ) : RunMode() {
        /**
         * This constructor sets maxIterations to 10; ConversationRunner.run builds its mode this
         * way with a null blocklist.
         */
        constructor(
            llmConfig: LlmConfig,
            systemPrompt: String,
            toolBlocklist: List<String>?
        ) : this(llmConfig, systemPrompt, 10, toolBlocklist)

        override fun toString(): String =
            "Main(llmConfig=$llmConfig, systemPrompt=$systemPrompt, maxIterations=$maxIterations, toolBlocklist=$toolBlocklist)"
    }

}
