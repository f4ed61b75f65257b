package com.lorlarix.osbot.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorlarix.osbot.R

/**
 * The `chat` route: a bar that opens the background tasks and the settings above [ChatScreen].
 * An agent the model hands the conversation to opens through [onOpenAgentChat] (agent id,
 * conversation id, agent name).
 */
@Composable
fun MainChatScreen(
    onOpenTasks: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAgentChat: (String, String, String) -> Unit,
    viewModel: ChatViewModel = viewModel(),
) {
    LaunchedEffect(viewModel) {
        viewModel.commandsChannel.collect { onOpenAgentChat(it.agentId, it.conversationId, it.agentName) }
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.app_name), Modifier.weight(1f).padding(start = 8.dp), fontSize = 20.sp)
            IconButton(onClick = onOpenTasks) {
                Icon(Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.tasks_title))
            }
            IconButton(onClick = onOpenSettings) {
                Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.settings_title))
            }
        }
        // The empty chat still fills the screen, so the input bar stays at the bottom.
        ChatScreen(viewModel, Modifier.weight(1f), emptyContent = { Spacer(it) })
    }
}
