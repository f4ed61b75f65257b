/*
 * Holds the state behind the settings screens: one ViewModel each for the account, browser
 * credentials, React Native apps, model and voice settings, and tool permissions. Flows from
 * DataStore and the repositories become StateFlows that start collecting at once and hold a
 * default until the store first emits; the other values are MutableStateFlows that each class
 * refills after its own writes. Writes run in viewModelScope. SettingsViewModel routes
 * model-setting failures into llmConnectionStatus, the access token reports through SaveResult,
 * and the other writes either log or do not catch. A screen collects the flows and calls the write
 * methods.
 */
package com.lorlarix.osbot.ui.settings

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent2.AccountRepository
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.browser.CredentialStore
import app.callagent.VoiceCatalog
import app.calls.data.SettingsDataStore
import app.events.ConversationFlows
import app.rn.RNApp
import app.rn.RNAppRepository
import app.rn.RNBundleManager
import app.tools3.ToolExecutor
import app.tools3.ToolRegistry
import com.lorlarix.osbot.R
import com.lorlarix.osbot.profile.Profile
import com.lorlarix.osbot.rn.RNAppMeta
import com.lorlarix.osbot.tools.ToolPermissionMode
import com.lorlarix.osbot.tools.browser.Credential
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// The settings screens' ViewModels, as app/di/ViewModelFactory builds them.

private fun <T> ViewModel.state(flow: Flow<T>, initial: T): StateFlow<T> = flow.stateIn(viewModelScope, SharingStarted.Eagerly, initial)

/** The signed-in account, or null when there is none. */
class AccountViewModel(val accountRepository: AccountRepository) : ViewModel() {
    // A session whose isLoggedIn is false maps to null, so the screen sees null both before the
    // first emission and while signed out.
    val account = state(accountRepository.accountStateFlow.map { it.takeIf { s -> s.isLoggedIn } }, null)
}

/** Credentials as the browser tools store them: the stored key, its user name as name and its password as value. */
class CredentialManagementViewModel(val credentialStore: CredentialStore) : ViewModel() {
    /**
     * Filled once at construction and then only after this class's own save or delete, so writes
     * made to the store from elsewhere show up only on the next such call.
     */
    val credentials = MutableStateFlow(load())

    /**
     * Every key in the backing preferences becomes a row, in sorted order; a key for which
     * getCredential gives null is skipped rather than shown empty.
     */
    private fun load() = credentialStore.preferences.all.keys.sorted().mapNotNull { key ->
        credentialStore.getCredential(key)?.let { CredentialDraft(it.username, key, it.password) }
    }

    /**
     * Saving under an existing key replaces that entry; the list is then rebuilt from the store
     * rather than patched.
     */
    fun saveCredential(name: String, key: String, value: String) {
        credentialStore.saveCredential(key, Credential(name, value))
        credentials.value = load()
    }

    fun deleteCredential(key: String) {
        // Removes the entry straight from the backing preferences; apply changes the in-memory map
        // at once, so the reload below no longer lists the key.
        credentialStore.preferences.edit().remove(key).apply()
        credentials.value = load()
    }
}

/** id is the module the bundle registers and name the bundle file, as the rn_preview route takes them. */
class OpenAppEvent(val id: String, val name: String)

/**
 * Lists the apps the repository holds and turns an open request into a one-shot navigation event.
 */
class RNAppManagementViewModel(val rnAppRepository: RNAppRepository, val rnBundleManager: RNBundleManager) : ViewModel() {
    val apps: StateFlow<List<RNApp>> = rnAppRepository.apps
    /**
     * With no replay, an event sent while no screen collects is lost; the one-slot buffer lets a
     * collector lag by a single event, and a second tryEmit in that time returns false and that
     * event is dropped.
     */
    val openAppEvents = MutableSharedFlow<OpenAppEvent>(extraBufferCapacity = 1)

    /** Builds the app's bundle; the bundle registers its component as OSBotDefault. */
    fun openApp(app: RNApp) {
        // Runs on the caller's thread; a missing index.js or a failed build is logged and no event
        // is sent.
        try {
            // Example: an app named notes reads index.js from the notes folder under the apps
            // directory.
            val code = File(File(rnAppRepository.getAppsDir(), app.name), "index.js").readText()
            openAppEvents.tryEmit(OpenAppEvent("OSBotDefault", rnBundleManager.buildDynamicBundle(code, app.name)))
        } catch (e: Exception) {
            Log.e("RNAppManagementViewModel", "Failed to open ${app.name}", e)
        }
    }

    /** Rewrites the app's meta.json with the new flag; an app without one is left as it is. */
    fun setAppEnabled(app: RNApp, enabled: Boolean) {
        val metaFile = File(File(rnAppRepository.getAppsDir(), app.name), "meta.json")
        if (!metaFile.exists()) return
        // Only the enabled field changes; the rest of the decoded meta is written back as it was
        // read.
        val meta = rnAppRepository.json.decodeFromString(RNAppMeta.serializer(), metaFile.readText())
        metaFile.writeText(rnAppRepository.json.encodeToString(RNAppMeta.serializer(), meta.copy(enabled = enabled)))
        // Asks the repository to reload its apps once the file has changed.
        rnAppRepository.loadApps()
    }

    fun deleteApp(id: String) {
        // launch returns at once, so deleteApp returns before the delete has run.
        viewModelScope.launch { FeatureFileCoroutine(rnAppRepository.application).delete(this@RNAppManagementViewModel, id) }
    }
}

/**
 * success is true with a null message when the write went through; otherwise it carries the
 * exception's message, which may itself be null.
 */
class SaveResult(val success: Boolean, val message: String?)

@OptIn(ExperimentalCoroutinesApi::class)
class SettingsViewModel(
    val settingsRepository: LlmSettingsRepository,
    val messageRepository: MessageRepository,
    val conversationFlows: ConversationFlows,
) : ViewModel() {
    private val store = settingsRepository.settingsStore
    private val prompts = settingsRepository.promptManager

    /**
     * Only these two names are offered; each branch below treats any value other than openai as
     * anthropic.
     */
    val llmProviders = listOf("openai", "anthropic")
    val llmConnectionStatus = MutableStateFlow<String?>(null)
    val llmProvider = state(settingsRepository.providerSetting, "")
    /**
     * flatMapLatest drops the old provider's URL flow on each switch, so the field shows the URL
     * of the provider now chosen.
     */
    val llmBaseUrl = state(settingsRepository.providerSetting.flatMapLatest { if (it == "openai") settingsRepository.openaiConfigFlow else settingsRepository.anthropicConfigFlow }, "")
    val llmApiKey = state(settingsRepository.apiKeySetting, "")
    val llmModel = state(settingsRepository.modelNameSetting, "")
    val llmOrganization = state(settingsRepository.modelProviderSetting, "")
    /**
     * Starts from the external prompt file if it exists, else the private one, else the bundled
     * text. Example: with no external file and a private one present, the private file's text is
     * used.
     */
    val llmSystemPrompt = MutableStateFlow((prompts.runtimePromptFile?.takeIf { it.exists() } ?: prompts.internalPromptFile).let { if (it.exists()) it.readText() else prompts.readBundledPrompt() })
    /**
     * An unset temperature reads as 0.7 and an unset token limit as 0, both before and after the
     * store emits.
     */
    val llmTemperature = state(settingsRepository.temperatureSetting.map { (it ?: 0.7f).toDouble() }, 0.7)
    val llmMaxTokens = state(settingsRepository.maxOutputSetting.map { it ?: 0 }, 0)
    val llmProfiles = MutableStateFlow(settingsRepository.profileManager.loadProfiles())
    /**
     * Set only by applyLlmProfile and cleared only by deleteLlmProfile, so a new ViewModel starts
     * with no profile marked active.
     */
    val activeLlmProfileId = MutableStateFlow<String?>(null)

    /**
     * Keys come from the companion below; an unset key reads as an empty string or false.
     */
    val accessToken = state(store.dataStore.data.map { it[ACCESS_TOKEN] ?: "" }, "")
    val accessTokenSaveResult = MutableStateFlow<SaveResult?>(null)
    val userName = state(store.dataStore.data.map { it[USER_NAME] ?: "" }, "")
    val wakeWord = state(store.dataStore.data.map { it[WAKE_WORD] ?: "" }, "")
    val voiceEnabled = state(store.dataStore.data.map { it[VOICE_ENABLED] ?: false }, false)
    val selectedVoice = state(store.ttsSpeakerFlow.map { it ?: "" }, "")
    /**
     * A fixed list taken from the catalog once; nothing here refreshes it.
     */
    val availableVoices = MutableStateFlow(VoiceCatalog.VOICES.map { it.id })

    /**
     * Any exception from a save becomes the status text: its message if it has one, else its
     * string form. A successful save clears the status only where the block does so itself.
     */
    private fun launchSaving(block: suspend () -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            llmConnectionStatus.value = e.message ?: e.toString()
        }
    }

    fun selectLlmProvider(provider: String) = launchSaving { store.dataStore.edit { it[SettingsDataStore.LLM_PROVIDER] = provider } }

    /** Writes each field to its store: the base URL under the chosen provider; a temperature or token count that did not parse keeps the stored one. */
    fun saveLlmSettings(baseUrl: String, apiKey: String, model: String, organization: String, systemPrompt: String, temperature: Double?, maxTokens: Int?) = launchSaving {
        // llmProvider.value is read at the time of the save; any value other than openai writes
        // the Anthropic URL.
        if (llmProvider.value == "openai") store.setOpenAiBaseUrl(baseUrl) else store.setAnthropicBaseUrl(baseUrl)
        store.setApiKey(apiKey)
        store.setModelName(model)
        store.setModelProviderId(organization)
        // Both numbers go in one edit; a null leaves that key untouched.
        store.dataStore.edit { p ->
            temperature?.let { p[SettingsDataStore.TEMPERATURE] = it.toFloat() }
            maxTokens?.let { p[SettingsDataStore.MAX_OUTPUT] = it }
        }
        // The prompt file is rewritten only when the text differs from the one held here.
        if (systemPrompt != llmSystemPrompt.value) writePrompt(systemPrompt)
        // Reached only when every write above succeeded, so a cleared status means a full save.
        llmConnectionStatus.value = null
    }

    /** The prompt file the agent reads: the external one, else the private one; then the agent's prompt is rebuilt. */
    private fun writePrompt(text: String) {
        try {
            // A null external path throws at !! and takes the same fallback as a failed write.
            prompts.promptsDir!!.mkdirs()
            prompts.runtimePromptFile!!.writeText(text)
        } catch (e: Exception) {
            Log.e("PromptManager", "写入外部目录失败，回退到私有目录", e)
            // If this fallback also throws, the error leaves writePrompt, and the held prompt and
            // the agent's prompt below keep their old values.
            prompts.internalPromptsDir.mkdirs()
            prompts.internalPromptFile.writeText(text)
        }
        llmSystemPrompt.value = text
        // The agent's prompt is rebuilt only after the file write has finished.
        prompts.promptFlow.value = prompts.buildPrompt()
    }

    fun saveOsAgentPrompt(text: String) = launchSaving { writePrompt(text) }

    /** Puts the bundled prompt back. */
    fun resetOsAgentPrompt() = launchSaving { writePrompt(prompts.readBundledPrompt()) }

    /**
     * The profile counts as active only once applyProfileSettings returns without throwing.
     */
    fun applyLlmProfile(profile: Profile) = launchSaving {
        settingsRepository.applyProfileSettings(profile.id)
        activeLlmProfileId.value = profile.id
    }

    /** The base URL goes to the profile's provider; the other provider keeps its stored one. */
    fun saveLlmProfile(name: String, provider: String, baseUrl: String, apiKey: String, model: String, organization: String, systemPrompt: String, temperature: Double?) = launchSaving {
        // first() takes each flow's present value. Example: provider anthropic with base URL X
        // stores the current OpenAI URL unchanged and X as the Anthropic URL.
        val openai = if (provider == "openai") baseUrl else settingsRepository.openaiConfigFlow.first()
        val anthropic = if (provider == "openai") settingsRepository.anthropicConfigFlow.first() else baseUrl
        // A temperature that did not parse is stored as 0.7.
        settingsRepository.saveProfile(name, provider, apiKey, model, openai, anthropic, organization, temperature ?: 0.7)
        llmProfiles.value = settingsRepository.profileManager.profiles
    }

    fun updateLlmProfile(id: String, provider: String, baseUrl: String, apiKey: String, model: String, organization: String, systemPrompt: String, temperature: Double?) = launchSaving {
        val manager = settingsRepository.profileManager
        // An id with no profile does nothing and reports nothing.
        val old = manager.getProfile(id) ?: return@launchSaving
        val urls = if (provider == "openai") old.copy(openaiBaseUrl = baseUrl) else old.copy(anthropicBaseUrl = baseUrl)
        // Replaces the stored profile with the same id; only the chosen provider's URL changes, a
        // null temperature keeps the old one, and updatedAt is set to now.
        manager.saveProfile(urls.copy(llmProvider = provider, apiKey = apiKey, modelName = model, modelProviderId = organization, temperature = temperature ?: old.temperature, updatedAt = System.currentTimeMillis()))
        llmProfiles.value = manager.profiles
    }

    fun deleteLlmProfile(id: String) {
        // Runs on the caller's thread and removes the file directly; the list is then read back
        // from disk, and the active marker is cleared if it named this profile.
        File(settingsRepository.profileManager.profilesDir, "$id.json").delete()
        llmProfiles.value = settingsRepository.profileManager.loadProfiles()
        if (activeLlmProfileId.value == id) activeLlmProfileId.value = null
    }

    /**
     * The result is stored for the screen to show; a failed write is caught here, not by
     * launchSaving, so it never touches llmConnectionStatus.
     */
    fun saveAccessToken(token: String) = viewModelScope.launch {
        accessTokenSaveResult.value = try {
            store.dataStore.edit { it[ACCESS_TOKEN] = token }
            SaveResult(true, null)
        } catch (e: Exception) {
            SaveResult(false, e.message)
        }
    }

    fun saveUserName(name: String) = viewModelScope.launch { store.dataStore.edit { it[USER_NAME] = name } }

    fun saveWakeWord(word: String) = viewModelScope.launch { store.dataStore.edit { it[WAKE_WORD] = word } }

    fun setVoiceEnabled(enabled: Boolean) = viewModelScope.launch { store.dataStore.edit { it[VOICE_ENABLED] = enabled } }

    fun selectVoice(voice: String) = viewModelScope.launch { store.setTtsSpeaker(voice) }

    /** The lab's feature groups switched on: ToolRegistry offers a tool whose settingKey is among these first-time approved keys. */
    val enabledFeatureGroups = state(store.firstTimeApprovedToolsSetFlow, emptySet())

    fun setFeatureGroupEnabled(id: String, enabled: Boolean) = viewModelScope.launch {
        // The set is read and then written in two separate steps. Example: with {a} stored,
        // enabling b writes ["a","b"]; enabling an id already present, or disabling one that is
        // absent, leaves the set as it was.
        val keys = store.firstTimeApprovedToolsSetFlow.first().let { if (enabled) it + id else it - id }
        // The whole set is written back as one JSON array string.
        store.dataStore.edit { it[SettingsDataStore.FIRST_TIME_APPROVED_TOOLS] = JSONArray(keys).toString() }
    }

    /** Clears every conversation's messages, tells the open conversations, and says so. */
    fun clearData(context: Context) = viewModelScope.launch {
        try {
            // The delete runs on the IO dispatcher; the rest resumes on viewModelScope's main
            // dispatcher, where the Toast is shown.
            withContext(Dispatchers.IO) {
                // One raw DELETE removes every row of the messages table, inside a transaction.
                messageRepository.conversationDao.database.run { runInTransaction { openHelper.writableDatabase.execSQL("DELETE FROM messages") } }
            }
            // Signals the two fixed conversation ids through conversationFlows, only after the
            // delete has finished.
            conversationFlows.emitMessage("default_conversation")
            conversationFlows.emitMessage("__background_tasks__")
            Toast.makeText(context, R.string.settings_clear_all_success, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // A failure is only logged; no Toast is shown and no conversation is signalled.
            Log.e("SettingsViewModel", "Error clearing all history", e)
        }
    }

    companion object {
        /**
         * These names are the stored keys; renaming one leaves the value saved under the old name
         * unread.
         */
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val USER_NAME = stringPreferencesKey("user_name")
        val WAKE_WORD = stringPreferencesKey("wake_word")
        val VOICE_ENABLED = booleanPreferencesKey("voice_enabled")
    }
}

/** Each tool's permission mode as ToolExecutor reads it from tool_permission_modes. */
class ToolManagementViewModel(val toolRegistry: ToolRegistry, val settingsRepository: LlmSettingsRepository) : ViewModel() {
    private val store = settingsRepository.settingsStore
    /**
     * Empty until loadTools runs.
     */
    val tools = MutableStateFlow<List<ToolUiItem>>(emptyList())
    val isLoading = MutableStateFlow(false)

    fun loadTools() = viewModelScope.launch {
        isLoading.value = true
        // The stored modes map a tool name to a mode name; with none stored, each tool gets its
        // default.
        val modes = store.toolPermissionModesMap.first().orEmpty()
        // Tools are sorted by name; a tool with no stored entry gets defaultMode.
        tools.value = toolRegistry.getAllTools().sortedBy { it.name }.map { tool ->
            ToolUiItem(tool.name, tool.description.orEmpty(), modes[tool.name]?.let { ToolPermissionMode.valueOf(it) } ?: defaultMode(tool.name))
        }
        // isLoading is true only while this coroutine runs.
        isLoading.value = false
    }

    /** As ToolExecutor decides for a tool with no stored mode. */
    private fun defaultMode(name: String) = if (name in ToolExecutor.SIDE_EFFECT_TOOLS) ToolPermissionMode.ASK_EVERY_TIME else ToolPermissionMode.ALWAYS_ALLOW

    fun setPermissionMode(tool: ToolUiItem, mode: ToolPermissionMode) = viewModelScope.launch {
        // The JSON object is read and rewritten inside one edit, so the other tools' entries are
        // kept. Example: {"a":"ALWAYS_ALLOW"} with tool b set to ASK_EVERY_TIME becomes
        // {"a":"ALWAYS_ALLOW","b":"ASK_EVERY_TIME"}.
        store.dataStore.edit { p ->
            val modes = JSONObject(p[SettingsDataStore.TOOL_PERMISSION_MODES] ?: "{}").put(tool.name, mode.name)
            p[SettingsDataStore.TOOL_PERMISSION_MODES] = modes.toString()
        }
        // Only the changed row is replaced in memory, without reloading from the registry.
        tools.value = tools.value.map { if (it.name == tool.name) it.copy(permissionMode = mode) else it }
    }

    /** Forgets every stored mode and first-time approval, then reloads. */
    fun resetPermissions() = viewModelScope.launch {
        // Removing both keys sends every tool back to defaultMode on the reload; because the
        // second key is the one setFeatureGroupEnabled writes, the lab's enabled feature groups
        // are cleared too.
        store.dataStore.edit {
            it.remove(SettingsDataStore.TOOL_PERMISSION_MODES)
            it.remove(SettingsDataStore.FIRST_TIME_APPROVED_TOOLS)
        }
        // loadTools starts its own coroutine, so this one ends before the list is rebuilt.
        loadTools()
    }
}
