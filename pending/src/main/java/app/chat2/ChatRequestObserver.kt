/*
 * Bridges the view model's permission channels and settings flows into the chat state, with `kind`
 * choosing which source one run serves. Kinds 0 and 1 loop on consentRequests or
 * permissionRequests from permissionManager. Each received request is turned into a state object
 * whose callbacks send the user's answer back on that request's resultChannel and then clear the
 * state field. Kinds 2 to 4 and the default collect selectedModel, ttsEnabled, webSearchEnabled
 * and thinkingMode into a ChatStateCollector. Every branch suspends for as long as its source
 * keeps delivering, so each run needs its own coroutine.
 */
package app.chat2

import androidx.lifecycle.viewModelScope
import app.chat.state.ConsentRequestState
import app.chat.state.PermissionRequestState
import app.log.GeneralUtils
import com.lorlarix.osbot.ui.chat.ChatViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Collects flow events and updates the chat state.
 */
class ChatRequestObserver(
    val kind: Int,
    val viewModel: ChatViewModel
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                try {
                    // receive suspends until the next request arrives. The loop leaves only when
                    // receive or the state update throws, and the catch below handles that. A new
                    // request replaces consentRequest in state even if the previous one was never
                    // answered.
                    while (true) {
                        val req = viewModel.permissionManager.consentRequests.receive()
                        android.util.Log.d("ChatViewModel", "Received consent request: ${req.action}")
                        viewModel.state.update {
                            it.copy(
                                consentRequest = ConsentRequestState(
                                    action = req.action,
                                    details = req.details,
                                    onApprove = {
                                        GeneralUtils.logDebug("User approved: ", req.action, "ChatViewModel")
                                        viewModel.viewModelScope.launch {
                                            // The callbacks are plain lambdas run from the UI, so
                                            // the suspending send is launched in viewModelScope.
                                            // consentRequest is cleared only after send completes,
                                            // so the prompt stays in state until the answer is
                                            // delivered.
                                            req.resultChannel.send(true)
                            viewModel.state.update { s -> s.copy(consentRequest = null) }
                                        }
                                    },
                                    onDeny = {
                                        GeneralUtils.logDebug("User denied: ", req.action, "ChatViewModel")
                                        viewModel.viewModelScope.launch {
                                            req.resultChannel.send(false)
                            viewModel.state.update { s -> s.copy(consentRequest = null) }
                                        }
                                    }
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Once any exception lands here, run returns and no later consent requests
                    // reach the state.
                    android.util.Log.e("ChatViewModel", "Error receiving consent request", e)
                }
            }
            1 -> {
                try {
                    while (true) {
                        // Mirrors the consent loop, but the state holds a single onResult callback
                        // taking the grant decision instead of separate approve and deny lambdas.
                        val req = viewModel.permissionManager.permissionRequests.receive()
                        android.util.Log.d("ChatViewModel", "Received permission request: ${req.permission}")
                        viewModel.state.update {
                            it.copy(
                                pendingPermission = PermissionRequestState(
                                    permission = req.permission,
                                    onResult = { isGranted ->
                                        if (isGranted) {
                                            // Both branches differ only in the Boolean sent. Each
                                            // clears pendingPermission after the send, for the
                                            // same reason as the consent callbacks.
                                            viewModel.viewModelScope.launch {
                                                req.resultChannel.send(true)
                            viewModel.state.update { s -> s.copy(pendingPermission = null) }
                                            }
                                        } else {
                                            viewModel.viewModelScope.launch {
                                                req.resultChannel.send(false)
                            viewModel.state.update { s -> s.copy(pendingPermission = null) }
                                            }
                                        }
                                    }
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("ChatViewModel", "Error receiving permission request", e)
                }
            }
            // The ChatStateCollector kind is this observer's kind minus two, so kind 3 collects
            // ttsEnabled with ChatStateCollector kind 1. The default branch uses kind 3 for
            // thinkingMode.
            2 -> {
                // Listen for model changes from settings
                viewModel.settings.selectedModel.collect(
                    ChatStateCollector(viewModel, 0)
                )
            }
            3 -> {
                // Listen for TTS changes from settings
                viewModel.settings.ttsEnabled.collect(
                    ChatStateCollector(viewModel, 1)
                )
            }
            4 -> {
                // Listen for web search changes from settings
                viewModel.settings.webSearchEnabled.collect(
                    ChatStateCollector(viewModel, 2)
                )
            }
            else -> {
                // Listen for thinking mode updates
                viewModel.agentSettings.thinkingMode.collect(
                    ChatStateCollector(viewModel, 3)
                )
            }
        }
    }

}
