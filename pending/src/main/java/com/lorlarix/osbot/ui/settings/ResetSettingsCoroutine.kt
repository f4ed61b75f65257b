/*
 * Runs one of six settings clear or reset actions against the given SettingsViewModel, chosen by
 * the mode fixed at construction. Mode 0 clears history, modes 1 and 2 set themeState to
 * ResetSettingsItem.instance after a wait, and modes 3 and 4 rewrite the sub-agent and MCP
 * configs. Any other mode rewrites the agent prompt. Each config or prompt reset writes its file
 * before updating the matching state flow, so a failed write leaves that state unchanged.
 */
package com.lorlarix.osbot.ui.settings

import android.util.Log
import com.lorlarix.osbot.mcp.model.McpServersConfig
import kotlinx.coroutines.delay

// Coroutine bodies of the settings view model's clear and reset actions, selected by mode
internal class ResetSettingsCoroutine(
    private val mode: Int,
    private val viewModel: SettingsViewModel
) {

    /**
     * Only mode 0 and the prompt reset's external write catch exceptions; failures elsewhere
     * propagate to the caller.
     */
    suspend fun run() {
        when (mode) {
            0 -> {
                // Clear all history
                try {
                    // Clear the stored history inside a database transaction
                    val dao = viewModel.conversationRepository.messageDao
                    i4.b_2.d(
                        dao.db,
                        VerifyTask(1, dao)
                    )
                    // Both notifications run only when the clear succeeds; any exception skips
                    // them and is only logged, not rethrown.
                    viewModel.eventNotifier.emitMessage("default_conversation")
                    viewModel.eventNotifier.emitMessage("__background_tasks__")
                } catch (e: Exception) {
                    Log.e("SettingsViewModel", "Error clearing all history", e)
                }
            }

            1 -> {
                // Reset the state after 2 seconds
                delay(2000L)
                // delay suspends cancellably, so if the calling scope is cancelled during the
                // wait, themeState is not reset.
                viewModel.themeState.value = ResetSettingsItem.instance
            }

            2 -> {
                // Reset the state after 3 seconds
                delay(3000L)
                viewModel.themeState.value = ResetSettingsItem.instance
            }

            3 -> {
                // ResetSubAgents
                Log.d("SettingsViewModel", "Resetting agents config to default")
                val settingsRepository = viewModel.settingsRepository
                val subAgentManager = settingsRepository.subAgentManager.get()
                val default = subAgentManager.loadDefaultConfig()
                val subAgentManager2 = subAgentManager
                val metadataMap = subAgentManager.agentsDir
                val path = subAgentManager.externalConfigFile
                // loadDefaultConfig has already run; a missing agents directory or external config
                // file aborts with IllegalStateException, which is not caught here.
                if (metadataMap == null || path == null) {
                    throw IllegalStateException("外部存储不可用，无法重置 SubAgent 配置")
                }
                metadataMap.mkdirs()
                path.writeText(default)
                // configState is updated only after writeText returns, so it then matches the file
                // contents.
                val mutableStateFlow = subAgentManager2.configState
                mutableStateFlow.value = default
                Log.i("SubAgentManager", "SubAgent 配置已重置为默认")
                Log.d("SettingsViewModel", "Agents config reset")
            }

            4 -> {
                // ResetMcp
                Log.d("SettingsViewModel", "Resetting MCP config to default")
                val mcpManager = viewModel.settingsRepository.personalMcpManager
                mcpManager.disconnect()
                val jsonString = mcpManager.json
                val kSerializer = McpServersConfig.serializer()
                // DEFAULT_CONFIG is serialized with the manager's own json instance; the
                // disconnect above is not undone if this or the write throws.
                val configText = jsonString.encodeToString(
                    kSerializer,
                    PersonalMcpManager.DEFAULT_CONFIG
                )
                val configDir = mcpManager.mcpDir
                configDir.mkdirs()
                val configFile = mcpManager.configFile
                configFile.writeText(configText)
                val configTextStateFlow = mcpManager.configTextState
                configTextStateFlow.value = configText
                val toolsStateFlow = mcpManager.toolsFlow
                val emptyList = emptyList<Nothing>()
                // The tool list is set empty after the disconnect rather than reloaded from the
                // new config.
                toolsStateFlow.value = emptyList
                Log.i("PersonalMcpManager", "个人 MCP 配置已重置")
                Log.d("SettingsViewModel", "MCP config reset")
            }

            else -> {
                // Reset the OSAgent prompt
                Log.d("SettingsViewModel", "Resetting OSAgent Prompt to default")
                val promptManager = viewModel.settingsRepository.promptManager
                val internalPromptFile = promptManager.internalPromptFile
                val internalPromptsDir = promptManager.internalPromptsDir
                val bundledContent = promptManager.readBundledPrompt()
                // With no runtime prompt file, the bundled text goes to the internal file, and the
                // return inside the inline run block exits run() early, skipping the external
                // path.
                val runtimePromptFile =
                    promptManager.runtimePromptFile ?: run {
                        internalPromptsDir.mkdirs()
                        internalPromptFile.writeText(bundledContent)
                        promptManager.promptFlow.value = promptManager.buildPrompt()
                        Log.d("SettingsViewModel", "OSAgent Prompt reset")
                        return
                    }
                try {
                    // A null promptsDir throws NullPointerException here, which the catch turns
                    // into the internal-file fallback; a failing fallback write propagates.
                    val promptsDir = promptManager.promptsDir!!
                    promptsDir.mkdirs()
                    runtimePromptFile.writeText(bundledContent)
                } catch (e: Exception) {
                    Log.e("PromptManager", "重置到外部目录失败，回退到私有目录", e)
                    internalPromptsDir.mkdirs()
                    internalPromptFile.writeText(bundledContent)
                }
                // promptFlow is rebuilt from buildPrompt after either write path; it is not set to
                // the raw bundled text.
                promptManager.promptFlow.value = promptManager.buildPrompt()
                Log.d("SettingsViewModel", "OSAgent Prompt reset")
            }
        }
    }
}
