/*
 * Settings for a model call, where only model and temperature must be given. The other fields
 * default to no token limit, topP 1.0, an empty system prompt, thinking disabled and the provider
 * "openai".
 */
package llm.client

/**
 * 配置
 */
data class LlmConfig(
    val model: String,
    val temperature: Double,
    val maxTokens: Int? = null,
    val topP: Double = 1.0,
    val baseUrl: String? = null,
    val modelProviderId: String? = null,
    val systemPrompt: String = "",
    val apiKey: String? = null,
    val enableThinking: Boolean = false,
    val provider: String = "openai"
) {
    /**
     * Replaces the data-class default text, labelling the output LLMConfig while listing every
     * constructor property in declaration order.
     */
    override fun toString(): String =
        "LLMConfig(model=$model, temperature=$temperature, maxTokens=$maxTokens, topP=$topP, baseUrl=$baseUrl, " +
            "modelProviderId=$modelProviderId, systemPrompt=$systemPrompt, apiKey=$apiKey, " +
            "enableThinking=$enableThinking, provider=$provider)"
}
