package app.config

import llm.client.LlmConfig

/**
 * Gives the LLM settings in force when it is asked, so sub-agents follow later setting changes.
 */
fun interface ActionRefProvider {
    fun get(): LlmConfig
}
