/*
 * Wraps the app's preferences DataStore in typed, read-only flows and a few suspend setters for
 * LLM, tool-permission, sandbox, voice, TTS and request options. Every flow maps the same shared
 * `dataStore.data` stream and returns the raw stored value, or null when the key was never
 * written. Three settings are kept as JSON text and decoded on read: SMS categories with
 * kotlinx.serialization, tool permission modes and first-time approvals with org.json. Writes go
 * through `dataStore.edit` and suspend until the change is committed, after which every flow
 * re-emits. All keys are declared in the companion object, so their string names are the on-disk
 * identifiers.
 */
package app.calls.data

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import com.lorlarix.osbot.event.model.SmsCategory
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

class SettingsDataStore(context: Context) {

    /**
     * The field is internal because several keys have no flow or setter in this class and are read
     * or written directly through it. Among them are MCP_SERVER_URL, VOICE_API_BASE_URL,
     * HAS_EVER_HAD_CONVERSATION, EXPERIMENTAL_GROUPS_ENABLED and queueInitializedKey.
     */
    internal val dataStore = context.dataStore

    /**
     * Each flow maps the whole Preferences snapshot, so it emits after an edit to any key,
     * possibly repeating the same value. A null emission means the key has never been set.
     */
    val llmProviderSetting: Flow<String?> = dataStore.data.map { it[LLM_PROVIDER] }

    val apiKeySetting: Flow<String?> = dataStore.data.map { it[API_KEY] }

    val modelNameSetting: Flow<String?> = dataStore.data.map { it[MODEL_NAME] }

    val maxIterationsFlow: Flow<Int?> = dataStore.data.map { it[MAX_ITERATIONS] }

    val temperatureSetting: Flow<Float?> = dataStore.data.map { it[TEMPERATURE] }

    val autoExecuteSetting: Flow<Boolean?> = dataStore.data.map { it[AUTO_EXECUTE] }

    val openAiBaseUrlSetting: Flow<String?> = dataStore.data.map { it[OPENAI_BASE_URL] }

    val anthropicBaseUrlFlow: Flow<String?> = dataStore.data.map { it[ANTHROPIC_BASE_URL] }

    val modelProviderIdFlow: Flow<String?> = dataStore.data.map { it[MODEL_PROVIDER_ID] }

    val maxHistoryMessagesFlow: Flow<Int?> = dataStore.data.map { it[MAX_HISTORY_MESSAGES] }

    /**
     * This is the undecoded JSON string. getSmsCategories turns it into a list and falls back to
     * an empty list when the value is missing or cannot be parsed.
     */
    val smsEventCategoriesFlow: Flow<String?> = dataStore.data.map { it[SMS_EVENT_CATEGORIES] }

    /** The stored SMS event categories (a JSON list); unset or malformed reads as none. */
    suspend fun getSmsCategories(): List<SmsCategory> =
        smsEventCategoriesFlow.first()?.let { runCatching { Json.decodeFromString<List<SmsCategory>>(it) }.getOrNull() } ?: emptyList()

    /**
     * Replaces the whole stored list rather than merging. The encoding matches the decoder in
     * getSmsCategories, so an empty list is saved as "[]" and reads back as empty.
     */
    suspend fun persistSmsEventCategories(categories: List<SmsCategory>) {
        dataStore.edit { it[SMS_EVENT_CATEGORIES] = Json.encodeToString(categories) }
    }

    val maxLlmContextMessagesFlow: Flow<Int?> = dataStore.data.map { it[MAX_LLM_CONTEXT_MESSAGES] }

    val maxLlmContextTokensFlow: Flow<Int?> = dataStore.data.map { it[MAX_LLM_CONTEXT_TOKENS] }

    /**
     * This is the raw JSON object text behind toolPermissionModesMap, useful when the caller wants
     * to rewrite the whole object.
     */
    val toolPermissionModesFlow: Flow<String?> = dataStore.data.map { it[TOOL_PERMISSION_MODES] }

    // Tool name -> permission mode, parsed from the stored JSON object
    val toolPermissionModesMap: Flow<Map<String, String>?> = dataStore.data.map { preferences ->
        preferences[TOOL_PERMISSION_MODES]?.let {
            // A parse failure discards the whole map and yields null rather than a partial map, so
            // null covers both an unset key and unreadable text. For example,
            // {"search":"ask","shell":"deny"} becomes a map with those two entries.
            runCatching {
                JSONObject(it)
                    .keys()
                    .asSequence()
                    .associateWith { key -> JSONObject(it).getString(key) }
            }.getOrNull()
        }
    }

    /**
     * This is the raw JSON array text behind firstTimeApprovedToolsSetFlow.
     */
    val firstTimeApprovedToolsFlow: Flow<String?> = dataStore.data.map { it[FIRST_TIME_APPROVED_TOOLS] }

    // Tool names parsed from the stored JSON array; empty when missing or malformed
    val firstTimeApprovedToolsSetFlow: Flow<Set<String>> = dataStore.data.map { preferences ->
        preferences[FIRST_TIME_APPROVED_TOOLS]?.let {
            // Unlike the permission map, malformed text gives an empty set instead of null.
            // Callers therefore cannot tell corrupt data from no approvals. Duplicates collapse,
            // so ["a","a","b"] becomes {"a","b"}.
            runCatching {
                val array = JSONArray(it)
                (0 until array.length()).map { i -> array.getString(i) }.toSet()
            }.getOrNull() ?: emptySet()
        } ?: emptySet()
    }

    /**
     * Takes a single snapshot with first() and returns false when the key is unset or unparseable.
     */
    suspend fun isFirstTimeApproved(toolName: String): Boolean {
        return toolName in firstTimeApprovedToolsSetFlow.first()
    }

    val sandboxTemplateIdFlow: Flow<String?> = dataStore.data.map { it[SANDBOX_TEMPLATE_ID] }

    val sandboxEnabledFlow: Flow<Boolean?> = dataStore.data.map { it[SANDBOX_ENABLED] }

    val voiceModeFlow: Flow<String?> = dataStore.data.map { it[VOICE_MODE] }

    /**
     * The voice settings are separate from the main model's provider, key and model name, so each
     * can be configured on its own.
     */
    val voiceFeatureTypeSetting: Flow<String?> = dataStore.data.map { it[VOICE_FEATURE_TYPE] }
    val voiceCustomSystemPromptFlow: Flow<String?> = dataStore.data.map { it[VOICE_CUSTOM_SYSTEM_PROMPT] }
    val voiceApiKeySetting: Flow<String?> = dataStore.data.map { it[VOICE_API_KEY] }
    val voiceModelNameSetting: Flow<String?> = dataStore.data.map { it[VOICE_MODEL_NAME] }
    val voiceProviderSetting: Flow<String?> = dataStore.data.map { it[VOICE_PROVIDER] }
    val voiceSystemPromptFlow: Flow<String?> = dataStore.data.map { it[VOICE_SYSTEM_PROMPT] }

    val preferredInputModeFlow: Flow<String?> = dataStore.data.map { it[PREFERRED_INPUT_MODE] }

    val ttsSpeakerFlow: Flow<String?> = dataStore.data.map { it[TTS_SPEAKER] }
    /**
     * The speech rate is stored as a whole number. Nothing here checks its range.
     */
    val ttsSpeechRateFlow: Flow<Int?> = dataStore.data.map { it[TTS_SPEECH_RATE] }

    val mifySelectedModelFlow: Flow<String?> = dataStore.data.map { it[MIFY_SELECTED_MODEL] }

    // LLM request options, null until set
    val streaming: Flow<Boolean?> = dataStore.data.map { it[STREAMING] }
    val timeout: Flow<Int?> = dataStore.data.map { it[TIMEOUT] }
    val retryCount: Flow<Int?> = dataStore.data.map { it[RETRY_COUNT] }
    val maxOutput: Flow<Int?> = dataStore.data.map { it[MAX_OUTPUT] }
    val seed: Flow<Int?> = dataStore.data.map { it[SEED] }
    val presencePenalty: Flow<Float?> = dataStore.data.map { it[PRESENCE_PENALTY] }
    val frequencyPenalty: Flow<Float?> = dataStore.data.map { it[FREQUENCY_PENALTY] }
    val toolChoice: Flow<String?> = dataStore.data.map { it[TOOL_CHOICE] }
    val responseFormat: Flow<String?> = dataStore.data.map { it[RESPONSE_FORMAT] }
    /**
     * The header text is returned exactly as stored. Any parsing into individual headers happens
     * wherever it is read.
     */
    val customHeaders: Flow<String?> = dataStore.data.map { it[CUSTOM_HEADERS] }
    val reasoningEffort: Flow<String?> = dataStore.data.map { it[REASONING_EFFORT] }

    /**
     * The key itself is never logged; only "***" or "(empty)" is. The second log line runs only
     * after edit returns, so a failed write throws past it and logs no success.
     */
    suspend fun setApiKey(key: String) {
        Log.d("SettingsDataStore", "Writing API Key to DataStore: ${if (key.isNotEmpty()) "***" else "(empty)"}")
        dataStore.edit { it[API_KEY] = key }
        Log.d("SettingsDataStore", "API Key written successfully")
    }

    suspend fun setModelName(name: String) {
        // Unlike the API key, the model name is logged in plain text.
        Log.d("SettingsDataStore", "Writing Model Name to DataStore: $name")
        dataStore.edit { it[MODEL_NAME] = name }
        Log.d("SettingsDataStore", "Model Name written successfully")
    }

    suspend fun setOpenAiBaseUrl(url: String) {
        Log.d("SettingsDataStore", "Writing OpenAI Base URL to DataStore: $url")
        dataStore.edit { it[OPENAI_BASE_URL] = url }
        Log.d("SettingsDataStore", "OpenAI Base URL written successfully")
    }

    suspend fun setAnthropicBaseUrl(url: String) {
        Log.d("SettingsDataStore", "Writing Anthropic Base URL to DataStore: $url")
        dataStore.edit { it[ANTHROPIC_BASE_URL] = url }
        Log.d("SettingsDataStore", "Anthropic Base URL written successfully")
    }

    /**
     * This setter overwrites the previous voice id without any logging. ttsSpeakerFlow emits the
     * new id after the commit.
     */
    suspend fun setTtsSpeaker(voiceId: String) {
        dataStore.edit { it[TTS_SPEAKER] = voiceId }
    }

    suspend fun setModelProviderId(providerId: String) {
        Log.d("SettingsDataStore", "Writing Model Provider ID to DataStore: $providerId")
        dataStore.edit { it[MODEL_PROVIDER_ID] = providerId }
        Log.d("SettingsDataStore", "Model Provider ID written successfully")
    }

    /** Set once the chat's message queue has completed a turn. */
    val queueInitializedKey = booleanPreferencesKey("queue_initialized")

    /**
     * These string names are what is stored on disk. Renaming one leaves the old value unread.
     * Changing a key's type while data saved under the same name exists can make typed reads of it
     * fail.
     */
    companion object {
        val LLM_PROVIDER = stringPreferencesKey("llm_provider")
        val API_KEY = stringPreferencesKey("api_key")
        val MODEL_NAME = stringPreferencesKey("model_name")
        val MAX_ITERATIONS = intPreferencesKey("max_iterations")
        val TEMPERATURE = floatPreferencesKey("temperature")
        val AUTO_EXECUTE = booleanPreferencesKey("auto_execute")
        val OPENAI_BASE_URL = stringPreferencesKey("openai_base_url")
        val ANTHROPIC_BASE_URL = stringPreferencesKey("anthropic_base_url")
        val MODEL_PROVIDER_ID = stringPreferencesKey("model_provider_id")
        val MAX_HISTORY_MESSAGES = intPreferencesKey("max_history_messages")
        val SMS_EVENT_CATEGORIES = stringPreferencesKey("sms_event_categories")
        val MAX_LLM_CONTEXT_MESSAGES = intPreferencesKey("max_llm_context_messages")
        val MAX_LLM_CONTEXT_TOKENS = intPreferencesKey("max_llm_context_tokens")
        val TOOL_PERMISSION_MODES = stringPreferencesKey("tool_permission_modes")
        val FIRST_TIME_APPROVED_TOOLS = stringPreferencesKey("first_time_approved_tools")
        val SANDBOX_TEMPLATE_ID = stringPreferencesKey("sandbox_template_id")
        val SANDBOX_ENABLED = booleanPreferencesKey("sandbox_enabled")
        /** Replaces `${MCP_SERVER_URL}` in mcp_servers.json. */
        val MCP_SERVER_URL = stringPreferencesKey("mcp_server_url")
        val VOICE_MODE = stringPreferencesKey("voice_mode")
        val VOICE_FEATURE_TYPE = stringPreferencesKey("voice_feature_type")
        val VOICE_CUSTOM_SYSTEM_PROMPT = stringPreferencesKey("voice_custom_system_prompt")
        val VOICE_API_BASE_URL = stringPreferencesKey("voice_api_base_url")
        val VOICE_API_KEY = stringPreferencesKey("voice_api_key")
        val VOICE_MODEL_NAME = stringPreferencesKey("voice_model_name")
        val VOICE_PROVIDER = stringPreferencesKey("voice_provider")
        val VOICE_SYSTEM_PROMPT = stringPreferencesKey("voice_system_prompt")
        val PREFERRED_INPUT_MODE = stringPreferencesKey("preferred_input_mode")
        val TTS_SPEAKER = stringPreferencesKey("tts_speaker")
        val TTS_SPEECH_RATE = intPreferencesKey("tts_speech_rate")
        val MIFY_SELECTED_MODEL = stringPreferencesKey("mify_selected_model")
        // This key has no flow or setter in this class, so it is read and written through
        // dataStore directly.
        val HAS_EVER_HAD_CONVERSATION = booleanPreferencesKey("has_ever_had_conversation")
        val EXPERIMENTAL_GROUPS_ENABLED = booleanPreferencesKey("experimental_groups_enabled")
        // The request option keys below back the nullable flows declared above. An unset key gives
        // null, leaving the choice of default to the reader.
        val STREAMING = booleanPreferencesKey("streaming")
        val TIMEOUT = intPreferencesKey("timeout")
        val RETRY_COUNT = intPreferencesKey("retry_count")
        val MAX_OUTPUT = intPreferencesKey("max_output")
        val SEED = intPreferencesKey("seed")
        val PRESENCE_PENALTY = floatPreferencesKey("presence_penalty")
        val FREQUENCY_PENALTY = floatPreferencesKey("frequency_penalty")
        val TOOL_CHOICE = stringPreferencesKey("tool_choice")
        val RESPONSE_FORMAT = stringPreferencesKey("response_format")
        val CUSTOM_HEADERS = stringPreferencesKey("custom_headers")
        val REASONING_EFFORT = stringPreferencesKey("reasoning_effort")
    }
}
