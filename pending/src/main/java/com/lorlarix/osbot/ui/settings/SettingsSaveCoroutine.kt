/*
 * Runs one settings task chosen by caseIndex, using action as its only string input and field as
 * the SettingsViewModel whose repository and states it touches. Most cases write a single value to
 * settingsStore and log before and after. Cases 5, 10 and every other index switch to the store's
 * dispatcher with a PreferenceWrite. Profile loading and MCP saving show a status for a fixed
 * delay, then reset it. Prompt saving writes a file and rebuilds the prompt flow.
 */
package com.lorlarix.osbot.ui.settings

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import preferences.PreferenceWrite

/**
 * Background work of [SettingsViewModel], one coroutine body per [caseIndex].
 *
 * @param caseIndex selects which coroutine body to execute
 */
class SettingsSaveCoroutine(
    val field: SettingsViewModel,
    val action: String,
    val caseIndex: Int,
) {

    /**
     * Same object as the primary constructor, with the first two arguments taken in the opposite
     * order.
     */
    constructor(action: String, field: SettingsViewModel, caseIndex: Int) : this(field, action, caseIndex)

    /** Entry point — dispatches to the appropriate coroutine body. */
    suspend fun run(coroutineScope: CoroutineScope) {
        when (caseIndex) {
            0 -> loadProfile()
            1 -> {

                Log.d("SettingsViewModel", "Saving agents config")
                field.settingsRepository.subAgentManagerProvider.get().reloadConfig(action)
                Log.d("SettingsViewModel", "Agents config saved")
            }
            2 -> saveMcpConfig()
            3 -> {

                Log.d("SettingsViewModel", "Saving Anthropic Base URL: $action")
                field.settingsRepository.settingsStore.setAnthropicBaseUrl(action)
                Log.d("SettingsViewModel", "Anthropic Base URL saved")
            }
            4 -> {

                // The key itself never reaches the log. Only *** or (empty) is printed.
                Log.d("SettingsViewModel", "Saving API Key: ${if (action.isNotEmpty()) "***" else "(empty)"}")
                field.settingsRepository.settingsStore.setApiKey(action)
                Log.d("SettingsViewModel", "API Key saved")
            }
            5 -> {

                // Cases 5, 10 and the default differ only in the last PreferenceWrite argument: 5,
                // 6 and 11. Any caseIndex that is negative or above 10 takes the default.
                withContext(field.settingsRepository.settingsStore.dispatcher, PreferenceWrite(action, null, 5))
            }
            6 -> {

                Log.d("SettingsViewModel", "Saving Model Name: $action")
                field.settingsRepository.settingsStore.setModelName(action)
                Log.d("SettingsViewModel", "Model Name saved")
            }
            7 -> {

                Log.d("SettingsViewModel", "Saving Model Provider ID: $action")
                field.settingsRepository.settingsStore.setModelProviderId(action)
                Log.d("SettingsViewModel", "Model Provider ID saved")
            }
            8 -> {

                Log.d("SettingsViewModel", "Saving OpenAI Base URL: $action")
                field.settingsRepository.settingsStore.setOpenAiBaseUrl(action)
                Log.d("SettingsViewModel", "OpenAI Base URL saved")
            }
            9 -> saveOsAgentPrompt()
            10 -> {
                withContext(field.settingsRepository.settingsStore.dispatcher, PreferenceWrite(action, null, 6))
            }
            else -> {

                withContext(field.settingsRepository.settingsStore.dispatcher, PreferenceWrite(action, null, 11))
            }
        }
    }

    private suspend fun loadProfile() {
        val mutableState = field.mutableLogState
        try {

            // Success only requires that this call returns without throwing. LoadedStatus then
            // stays visible for 2 seconds.
            field.settingsRepository.getProviderSettings(action)
            mutableState.value = LoadedStatus
            delay(2000L)
        } catch (e: CancellationException) {
            mutableState.value = ResetSettingsItem
            throw e
        } catch (e: Exception) {

            Log.e("SettingsViewModel", "Failed to load profile", e)
            // The error stays visible for 3 seconds. "Load failed" is used when the exception has
            // no message.
            mutableState.value = ErrorState(e.message ?: "Load failed")
            delay(3000L)
        }

        // Every run that is not cancelled ends here, whether it succeeded or failed.
        mutableState.value = ResetSettingsItem
    }

    private suspend fun saveMcpConfig() {
        val mutableState = field.mcpConfigState
        try {
            Log.d("SettingsViewModel", "Saving MCP config")
            field.settingsRepository.saveMcpConfig(action)
            Log.d("SettingsViewModel", "MCP config saved")
            mutableState.value = ClearCacheItem
            delay(2000L)
        } catch (e: Exception) {

            Log.e("SettingsViewModel", "Failed to save MCP config", e)
            mutableState.value = ErrorState3(e.message ?: "保存失败")
            delay(5000L)
        }

        // After success or failure, the state returns to McpConfigIdle.
        mutableState.value = McpConfigIdle
    }

    /**
     * Not suspending, so the file writes run directly in the caller's coroutine context.
     */
    private fun saveOsAgentPrompt() {
        Log.d("SettingsViewModel", "Saving OSAgent Prompt")
        val promptMgr = field.settingsRepository.promptManager
        val runtimeFile = promptMgr.runtimePromptFile
        val internalDir = promptMgr.internalPromptFile
        val externalDir = promptMgr.promptsDir

        // A non-null promptsDir selects the external path. There, externalPromptsDir is created
        // and promptsDir receives the text. Any exception on that path writes runtimePromptFile
        // under internalPromptFile instead.
        if (externalDir != null) {
            try {
                // 尝试直接写入外部目录（绕过应用私有目录）
                promptMgr.externalPromptsDir!!.mkdirs()
                externalDir.writeText(action)
            } catch (e: Exception) {
                Log.e("PromptManager", "写入外部目录失败，回退到私有目录", e)
                internalDir.mkdirs()
                runtimeFile.writeText(action)
            }
        } else {
            // 没有外部目录配置，使用私有目录
            internalDir.mkdirs()
            runtimeFile.writeText(action)
        }

        // Runs after either write path, so collectors of promptFlow receive the prompt rebuilt
        // from the saved text.
        promptMgr.promptFlow.value = promptMgr.buildPrompt()
        Log.d("SettingsViewModel", "OSAgent Prompt saved")
    }
}
