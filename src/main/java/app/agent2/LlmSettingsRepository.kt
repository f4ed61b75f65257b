/*
 * Presents the stored LLM settings as flows and writes profiles and MCP server configuration back
 * to storage. Selecting one of the predefined model names switches on built-in mode. In that mode
 * the provider, API key and both base URLs are forced to the companion defaults, and the model
 * name to the selected one, whatever is stored. observeConfig merges the provider-specific group
 * from getProviderSettings with the temperature into one LlmConfig. applyProfileSettings copies a
 * saved profile into the same store those flows read.
 */
package app.agent2

import android.util.Log
import androidx.datastore.preferences.core.edit
import app.calls.data.SettingsDataStore
import app.mcp2.McpManager
import app.mcp2.PersonalMcpManager
import app.profile.ProfileManager
import app.settings.RecognitionMode
import app.prompt.PromptManager
import app.subagent.SubAgentManager
import dagger.Lazy
import com.lorlarix.osbot.mcp.model.McpServersConfig
import com.lorlarix.osbot.profile.Profile
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.runBlocking
import llm.client.LlmConfig
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import java.util.UUID

/**
 * LLM 设置仓库：封装预定义模型和 LLM 相关设置
 */
class LlmSettingsRepository(
    val settingsStore: SettingsDataStore,
    val promptManager: PromptManager,
    mcpManager: McpManager,
    val personalMcpManager: PersonalMcpManager,
    val profileManager: ProfileManager,
    val subAgentManager: Lazy<SubAgentManager>
) {

    companion object {
        /**
         * The literal is not empty, so ifEmpty keeps it and the default provider is always openai.
         */
        val defaultProvider: String = "openai".ifEmpty { "anthropic" }
        val defaultBaseUrl: String = "https://llm.example/llm-proxy/mify/v1"
    }

    /**
     * Splitting, trimming and dropping empty pieces turns the comma list into four ids. The first
     * of them becomes defaultModel.
     */
    val modelNames: List<String> = "xiaomi/mimo-claw-0301,xiaomi/MiniMax-M2.5,xiaomi/kimi-k2.5,xiaomi/glm-5"
        .split(",")
        .map { it.trim() }
        .filter { it.length > 0 }

    // 当前选择的预定义模型（不在预定义列表中时为 null）
    val builtinModelFlow = settingsStore.mifySelectedModelFlow.map { name -> name.takeIf { it in modelNames } }

    /**
     * These flows are assigned in init, which must come after builtinModelFlow because property
     * initializers and init blocks run in the order they are written.
     */
    val providerSetting: Flow<String>

    val apiKeySetting: Flow<String>

    val modelNameSetting: Flow<String>

    val modelProviderSetting: Flow<String>

    val openaiConfigFlow: Flow<String>

    val anthropicConfigFlow: Flow<String>

    init {
        // For example, a stored selected model equal to the second list entry gives true here, so
        // the provider reads openai and the API key reads empty. A name outside the list gives
        // false, and the stored values pass through.
        val usesBuiltinModel = builtinModelFlow.map { it != null }
        providerSetting = combine(usesBuiltinModel, settingsStore.llmProviderSetting.map { it ?: defaultProvider }) { builtin, stored ->
            if (builtin) defaultProvider else stored
        }
        apiKeySetting = combine(usesBuiltinModel, settingsStore.apiKeySetting.map { it ?: "" }) { builtin, stored ->
            if (builtin) "" else stored
        }
        // The built-in name wins when it is set; otherwise the stored name is used, or
        // defaultModel when nothing is stored. defaultModel is read only when the flow is
        // collected, after construction, so its lazy declaration further down has already run.
        modelNameSetting = combine(builtinModelFlow, settingsStore.modelNameSetting.map { it ?: defaultModel }) { builtinModel, stored ->
            builtinModel ?: stored
        }
        // Unlike the other settings, the model provider id is not overridden in built-in mode.
        modelProviderSetting = settingsStore.modelProviderIdFlow.map { it ?: "" }
        openaiConfigFlow = combine(usesBuiltinModel, settingsStore.openAiBaseUrlSetting.map { it ?: defaultBaseUrl }) { builtin, stored ->
            if (builtin) defaultBaseUrl else stored
        }
        anthropicConfigFlow = combine(usesBuiltinModel, settingsStore.anthropicBaseUrlFlow.map { it ?: defaultBaseUrl }) { builtin, stored ->
            if (builtin) defaultBaseUrl else stored
        }
    }

    /**
     * An unset history limit reads as 1000 messages.
     */
    val contextWindowSetting = settingsStore.maxHistoryMessagesFlow.map { it ?: 1000 }

    val defaultPromptFlow = promptManager.promptFlow.asStateFlow()

    val mcpServersFlow = personalMcpManager.configTextState

    /**
     * An empty model list would give an empty default name.
     */
    val defaultModel: String by lazy { modelNames.firstOrNull() ?: "" }

    val streamingSetting = settingsStore.streaming

    val timeoutSetting = settingsStore.timeout

    val retryCountSetting = settingsStore.retryCount

    val maxOutputSetting = settingsStore.maxOutput

    /** The voice input mode ("voice_mode"); unset or unknown reads as NORMAL. */
    val voiceMode = settingsStore.voiceModeFlow.map { runCatching { RecognitionMode.valueOf(it ?: "NORMAL") }.getOrDefault(RecognitionMode.NORMAL) }

    val seedSetting = settingsStore.seed

    val presencePenaltySetting = settingsStore.presencePenalty

    val frequencyPenaltySetting = settingsStore.frequencyPenalty

    val toolChoiceSetting = settingsStore.toolChoice

    val responseFormatSetting = settingsStore.responseFormat

    val customHeadersSetting = settingsStore.customHeaders

    val reasoningEffortSetting = settingsStore.reasoningEffort

    val temperatureSetting = settingsStore.temperatureSetting

    /** The model the settings select: the built-in one when chosen, else the stored model name. */
    val selectedModelId: Flow<String> get() = modelNameSetting

    /**
     * The LLM settings in force as one config: the provider's base URL, key and model ids, and the
     * stored temperature (0.7 when unset).
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeConfig(modelId: String): Flow<LlmConfig> = providerSetting.flatMapLatest { provider ->
        combine(getProviderSettings(provider), temperatureSetting) { group, temperature ->
            LlmConfig(
                model = modelId.ifEmpty { group.modelName },
                temperature = (temperature ?: 0.7f).toDouble(),
                baseUrl = group.baseUrl,
                modelProviderId = group.modelProviderId.ifEmpty { null },
                apiKey = group.apiKey,
                provider = provider
            )
        }
    }

    /** The config in force now, for callers that cannot suspend. */
    val currentSettings: LlmConfig get() = runBlocking { observeConfig(selectedModelId.first()).first() }

    /**
     * Any provider string other than openai takes the Anthropic base URL flow. combine emits only
     * after all five flows have emitted, then again on each change, and builds a fresh group each
     * time.
     */
    fun getProviderSettings(provider: String): Flow<ProviderSettingsGroup> {
        val providerConfigFlow = if (provider == "openai") openaiConfigFlow else anthropicConfigFlow
        return combine(
            modelNameSetting,
            modelProviderSetting,
            providerConfigFlow,
            contextWindowSetting,
            apiKeySetting
        ) { modelName, modelProviderId, baseUrl, contextWindow, apiKey ->
            ProviderSettingsGroup(provider, modelName, modelProviderId, baseUrl, contextWindow, apiKey)
        }
    }

    suspend fun applyProfileSettings(profileId: String) {
        // An unknown profile id returns without writing anything.
        val profile = profileManager.getProfile(profileId) ?: return

        val llmProvider = profile.llmProvider
        // Each write here is a separate store update, so collectors of the flows above may see
        // some fields from the profile and others still from before until the last write lands.
        settingsStore.dataStore.edit { preferences ->
            preferences[SettingsDataStore.LLM_PROVIDER] = llmProvider
        }
        settingsStore.setApiKey(profile.apiKey)
        settingsStore.setModelName(profile.modelName)
        settingsStore.setOpenAiBaseUrl(profile.openaiBaseUrl)
        settingsStore.setAnthropicBaseUrl(profile.anthropicBaseUrl)
        settingsStore.setModelProviderId(profile.modelProviderId)
        val temperature = profile.temperature
        // The profile's Double temperature is stored as Float, the type that observeConfig later
        // widens back to Double.
        settingsStore.dataStore.edit { preferences ->
            preferences[SettingsDataStore.TEMPERATURE] = temperature.toFloat()
        }
    }

    fun saveProfile(
        name: String,
        llmProvider: String,
        apiKey: String,
        modelName: String,
        openaiBaseUrl: String,
        anthropicBaseUrl: String,
        modelProviderId: String,
        temperature: Double
    ) {
        // For a new profile, createdAt and updatedAt share this one timestamp.
        val now = System.currentTimeMillis()
        // A random UUID without its dashes is 32 hex digits, and the first 12 become the id. For
        // example, 1a2b3c4d-5e6f-… gives 1a2b3c4d5e6f.
        val id = UUID.randomUUID().toString().replace("-", "").take(12)
        profileManager.saveProfile(
            Profile(
                id = id,
                name = name,
                llmProvider = llmProvider,
                apiKey = apiKey,
                modelName = modelName,
                openaiBaseUrl = openaiBaseUrl,
                anthropicBaseUrl = anthropicBaseUrl,
                modelProviderId = modelProviderId,
                temperature = temperature,
                createdAt = now,
                updatedAt = now
            )
        )
    }

    fun saveMcpConfig(configContent: String) {
        val manager = personalMcpManager
        val configFile = manager.configFile
        // Parsing comes first. Malformed JSON throws here, and a server without a resolved url
        // throws below; in both cases this happens before the file, the text state or the
        // connections are touched.
        val config = manager.json.decodeFromString(McpServersConfig.serializer(), configContent)
        // 每个服务器都必须提供 url
        config.servers.forEachIndexed { index, server ->
            if (server.resolvedUrl.isBlank()) {
                throw IllegalArgumentException(
                    "servers[$index] \"${server.name}\": \u7f3a\u5c11 url\u3002\u8bf7\u5728\u9876\u5c42\u5199 \"url\": \"...\" \u6216\u5728 \"config\" \u4e2d\u63d0\u4f9b"
                )
            }
        }
        // The manager disconnects before the file is written; the new text is then published and
        // the config reloaded, so loadConfig reads the file just written.
        manager.disconnect()
        manager.configDir.mkdirs()
        configFile.writeText(configContent)
        manager.configTextState.value = configContent
        Log.i("PersonalMcpManager", "\u4e2a\u4eba MCP \u914d\u7f6e\u5df2\u4fdd\u5b58: " + configFile.absolutePath)
        manager.loadConfig()
    }
}
