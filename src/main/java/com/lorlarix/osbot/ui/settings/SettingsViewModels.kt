package com.lorlarix.osbot.ui.settings

import androidx.lifecycle.ViewModel
import app.agent2.AccountRepository
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.browser.CredentialStore
import app.events.ConversationFlows
import app.rn.RNAppRepository
import app.rn.RNBundleManager
import app.tools3.ToolRegistry

// The settings screens' ViewModels, as app/di/ViewModelFactory builds them.

class AccountViewModel(val accountRepository: AccountRepository) : ViewModel()

class CredentialManagementViewModel(val credentialStore: CredentialStore) : ViewModel()

class RNAppManagementViewModel(val rnAppRepository: RNAppRepository, val rnBundleManager: RNBundleManager) : ViewModel()

class SettingsViewModel(
    val settingsRepository: LlmSettingsRepository,
    val messageRepository: MessageRepository,
    val conversationFlows: ConversationFlows,
) : ViewModel()

class ToolManagementViewModel(val toolRegistry: ToolRegistry, val settingsRepository: LlmSettingsRepository) : ViewModel()
