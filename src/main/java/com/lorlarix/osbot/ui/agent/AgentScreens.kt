package com.lorlarix.osbot.ui.agent

import agent.AgentConfig
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.chat.ChatScreen
import com.lorlarix.osbot.ui.chat.ChatViewModel

/** A bar with the back button and [title]. */
@Composable
fun BackTitleBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = stringResource(R.string.navigate_back))
        }
        Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The `agent_list` route: the enabled agents as cards. A card opens the agent's chat through
 * [onOpenAgent] (agent id, conversation id `magent_<id>`, agent name).
 */
@Composable
fun AgentListContent(
    onBack: () -> Unit,
    onOpenAgent: (String, String, String) -> Unit,
    viewModel: AgentListViewModel = viewModel(),
) {
    val agents by viewModel.agentState.collectAsState()
    Scaffold(topBar = { BackTitleBar(stringResource(R.string.agent_list_title), onBack) }) { padding ->
        if (agents.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.agent_list_empty), fontSize = 14.sp)
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(agents, key = { it.definition.id }) { agent ->
                    val definition = agent.definition
                    AgentCard(agent) { onOpenAgent(definition.id, "magent_${definition.id}", definition.name) }
                }
            }
        }
    }
}

/** One agent: its name, description and at most three tags. */
@Composable
fun AgentCard(agent: AgentConfig, onClick: () -> Unit) {
    val definition = agent.definition
    Surface(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick), tonalElevation = 1.dp) {
        Column(Modifier.padding(16.dp)) {
            Text(definition.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(definition.description, fontSize = 14.sp, lineHeight = 20.sp, maxLines = 6)
            if (definition.tags.isNotEmpty()) {
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    definition.tags.take(3).forEach { TagChip(it) }
                }
            }
        }
    }
}

@Composable
fun TagChip(text: String) {
    val shape = RoundedCornerShape(4.dp)
    Text(
        text,
        Modifier.clip(shape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), shape).padding(8.dp, 4.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp,
    )
}

/**
 * The `agent_chat/{agentId}/{conversationId}` route: the chat of [conversationId], whose turns run
 * agent [agentId], under a bar with [agentName]. Each conversation keeps its own ViewModel.
 */
@Composable
fun AgentChatPanel(
    agentId: String,
    conversationId: String,
    agentName: String,
    onBack: () -> Unit,
    viewModel: ChatViewModel = viewModel(key = "agent_$conversationId"),
) {
    // Declared before the chat's own start, so the agent is set when the conversation starts.
    LaunchedEffect(conversationId) { viewModel.openAgentChat(agentId, conversationId) }
    Scaffold(topBar = { BackTitleBar(agentName.ifEmpty { agentId }, onBack) }) { padding ->
        ChatScreen(viewModel, Modifier.padding(padding), conversationId)
    }
}

/**
 * The `background_tasks` route: the conversation the app's own events (SMS, timers) run their
 * turns in, under a bar with the back button.
 */
@Composable
fun BackgroundTasksPanel(onBack: () -> Unit, viewModel: ChatViewModel = viewModel(key = "background_tasks")) {
    Scaffold(topBar = { BackTitleBar(stringResource(R.string.tasks_title), onBack) }) { padding ->
        ChatScreen(viewModel, Modifier.padding(padding), "__background_tasks__")
    }
}
