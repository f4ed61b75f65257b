package app.agent2

/**
 * One provider's LLM settings as LlmSettingsRepository combines them.
 */
data class ProviderSettingsGroup(
    val provider: String,
    val modelName: String,
    val modelProviderId: String,
    val baseUrl: String,
    val contextWindow: Int,
    val apiKey: String
)
