/*
 * Builds the call settings screens: a toggle screen for outbound calls and auto answer, with
 * dialogs for the answer delay and the persona; a list of recorded AI calls; and one call's
 * detail. The settings screen reads StateFlows from CallSettingsViewModel and writes back through
 * its setters. The list reads CallRecordsViewModel and deletes a call on a swipe. The detail
 * screen reads a record and its messages by id straight from CallRecordManager. It decodes the
 * record's JSON actionItems and keeps three parallel state lists for them, which
 * SummaryCardContent reads and updates by index.
 */
package com.lorlarix.osbot.ui.settings.call

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.call.settings.CallRecordEntity
import app.login.coroutine.ActionItemDisplay
import app.login.coroutine.RunState
import app.login.coroutine.SummaryCardContent
import app.tools3.ToolRegistry
import com.lorlarix.osbot.tools.nornedex.engine.CallConversationEngine
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import app.nornedex.CallRecordManager
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.agent.BackTitleBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/** A settings row: [title] and [subtitle], with a switch when [checked] is given, else clickable. */
@Composable
fun CallSettingRow(title: String, subtitle: String?, checked: Boolean? = null, onClick: () -> Unit) {
    // The whole row and the switch both call onClick, so the caller flips the value itself; the
    // switch's new value is ignored.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title)
            // A long subtitle, such as the persona text, is cut to two lines.
            subtitle?.let { Text(it, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis) }
        }
        checked?.let { Switch(checked = it, onCheckedChange = { onClick() }) }
    }
}

/**
 * The `settings/call` route: AI outbound calls, AI auto answer and, while auto answer is on, its
 * delay and the AI persona (the call agent's system prompt), each edited in a dialog.
 */
@Composable
fun CallSettingsScreen(onBack: () -> Unit, viewModel: CallSettingsViewModel = viewModel()) {
    val outbound by viewModel.outboundEnabled.collectAsState()
    val autoAnswer by viewModel.autoAnswer.collectAsState()
    val delay by viewModel.autoAnswerDelay.collectAsState()
    val persona by viewModel.systemPrompt.collectAsState()
    var showDelayDialog by remember { mutableStateOf(false) }
    var showPersonaDialog by remember { mutableStateOf(false) }
    // The persona dialog edits a draft, reset to the stored persona on each open.
    var draft by remember { mutableStateOf("") }
    Scaffold(topBar = { BackTitleBar(stringResource(R.string.call_auto_answer_title), onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            CallSettingRow(stringResource(R.string.call_outbound_title), stringResource(R.string.call_outbound_desc), outbound) {
                viewModel.onOutboundChanged(!outbound)
            }
            CallSettingRow(stringResource(R.string.call_auto_answer_title), stringResource(R.string.call_auto_answer_desc), autoAnswer) {
                viewModel.onAutoAnswerChanged(!autoAnswer)
            }
            // The delay and persona rows exist only while auto answer is on; nothing here clears
            // their stored values when it is turned off.
            if (autoAnswer) {
                CallSettingRow(stringResource(R.string.call_answer_delay_title), stringResource(R.string.call_answer_delay_value, delay)) {
                    showDelayDialog = true
                }
                CallSettingRow(stringResource(R.string.call_ai_persona_title), persona) {
                    // The draft is refilled from the stored persona on each open, so an edit that
                    // was cancelled is dropped.
                    draft = persona
                    showPersonaDialog = true
                }
            }
        }
    }
    if (showDelayDialog) {
        // Remembered inside the if, so the slider's state is dropped when the dialog closes and
        // each open starts from the stored delay.
        var seconds by remember { mutableFloatStateOf(delay.toFloat()) }
        CallSettingDialog(stringResource(R.string.call_answer_delay_title), { showDelayDialog = false }, {
            // Rounding makes the saved delay a whole number even if the slider stopped between
            // steps.
            viewModel.setAnswerDelay(seconds.roundToInt())
            showDelayDialog = false
        }) {
            Column {
                Text(stringResource(R.string.call_answer_delay_value, seconds.roundToInt()))
                // Nine steps between 0 and 10 give eleven stops, one for each whole number from 0
                // to 10.
                Slider(seconds, { seconds = it }, valueRange = 0f..10f, steps = 9)
            }
        }
    }
    if (showPersonaDialog) {
        CallSettingDialog(stringResource(R.string.call_ai_persona_title), { showPersonaDialog = false }, {
            // Confirm saves the draft as typed, blank text included.
            viewModel.setPersona(draft)
            showPersonaDialog = false
        }) {
            OutlinedTextField(draft, { draft = it }, Modifier.fillMaxWidth(), maxLines = 10)
        }
    }
}

@Composable
private fun CallSettingDialog(title: String, onDismiss: () -> Unit, onConfirm: () -> Unit, content: @Composable () -> Unit) {
    // Tapping outside the dialog and Cancel both close it without saving; only Confirm calls
    // onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.action_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(title) },
        text = content,
    )
}

/**
 * Shows the start time as local month-day and hour:minute, then the duration split into minutes
 * and two-digit seconds; a null duration shows 0:00. Example: a duration of 125 gives 2:05.
 */
private fun CallRecordEntity.timeText() =
    SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(startTime)) + " · " + (duration ?: 0).let { "%d:%02d".format(it / 60, it % 60) }

/**
 * The `settings/call/records` route: the AI-answered and AI-dialled calls, newest first. A call
 * opens through [onOpenRecord] with its id. Calls left ongoing are ended when the list opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallRecordListScreen(onBack: () -> Unit, onOpenRecord: (String) -> Unit, viewModel: CallRecordsViewModel = viewModel()) {
    val records by viewModel.records.collectAsState()
    // Runs once each time the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) { viewModel.cleanupStaleRecords() }
    Scaffold(topBar = { BackTitleBar(stringResource(R.string.call_auto_answer_title), onBack) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each row's swipe state with its call when the list changes.
            items(records, key = { it.id }) { call ->
                // A swipe from the end deletes the call; the other direction is off.
                val dismiss = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
                    (value == SwipeToDismissBoxValue.EndToStart).also { if (it) viewModel.deleteRecord(call.id) }
                })
                // The background is empty, so the row slides away over nothing.
                SwipeToDismissBox(dismiss, backgroundContent = {}, enableDismissFromStartToEnd = false) {
                Surface(Modifier.fillMaxWidth().clickable { onOpenRecord(call.id) }, tonalElevation = 1.dp) {
                    Column(Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                // The contact name falls back to the number, which also shows on
                                // the line below.
                                Text(call.contactName ?: call.phoneNumber, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                                Text(call.phoneNumber, fontSize = 13.sp)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                // The label is picked from callType: INCOMING gives the first
                                // string and any other type the second.
                                Text(if (call.callType == "INCOMING") "AI接听" else "AI拨打", fontSize = 11.sp)
                                Text(call.timeText(), fontSize = 12.sp)
                            }
                        }
                        // The purpose and summary lines appear only when present and not blank;
                        // the summary is cut to two lines.
                        call.purpose?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp) }
                        call.summary?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis) }
                    }
                }
                }
            }
        }
    }
}

/** The `settings/call/records/{recordId}` route: one call's summary with its to-do card, and its transcript. */
@Composable
fun CallRecordScreen(recordId: String, onBack: () -> Unit, callRecordManager: CallRecordManager, toolRegistry: ToolRegistry) {
    // Each flow is made once per recordId; record starts as null and messages as empty until they
    // first emit.
    val record by remember(recordId) { callRecordManager.record(recordId) }.collectAsState(null)
    val messages by remember(recordId) { callRecordManager.messages(recordId) }.collectAsState(emptyList())
    // A local copy lets the null check below smart-cast, which a delegated property cannot do.
    val call = record
    // The post-call to-do items, each with its tick, run state and result note for the card.
    val actions = remember(call?.actionItems) {
        // A null actionItems gives no items; the list is decoded again only when that string
        // changes.
        call?.actionItems?.let { Json.decodeFromString(ListSerializer(CallConversationEngine.CallActionItem.serializer()), it) }.orEmpty()
            .map { ActionItemDisplay(it.description, it.toolName, it.toolArgs) }
    }
    // checked, statuses and notes run parallel to actions by index and start as unticked, IDLE and
    // null; a new actions list resets all three.
    val checked = remember(actions) { actions.map { false }.toMutableStateList() }
    val statuses = remember(actions) { actions.map { RunState.IDLE }.toMutableStateList() }
    val notes = remember(actions) { actions.map<ActionItemDisplay, String?> { null }.toMutableStateList() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The title is blank until the record loads.
    Scaffold(topBar = { BackTitleBar(call?.let { it.contactName ?: it.phoneNumber } ?: "", onBack) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (call != null) {
                item {
                    Text(call.phoneNumber + "  " + call.timeText(), fontSize = 13.sp)
                    // SummaryCardContent returns a composable that is called at once. The third
                    // argument is true while any ticked item is still IDLE, and the fourth while
                    // any item is RUNNING. Example: ticks [true, false] with states [RUNNING,
                    // IDLE] give false and then true.
                    SummaryCardContent(call.summary, actions, checked.indices.any { checked[it] && statuses[it] == RunState.IDLE },
                        statuses.any { it == RunState.RUNNING }, statuses, checked, notes, toolRegistry, scope, context)()
                    // The detailed summary shows only when present and not blank.
                    call.detailedSummary?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 14.sp) }
                }
            }
            items(messages, key = { it.id }) { message ->
                val mine = message.role != "CALLER"
                // A message with any role other than CALLER sits at the end side with higher
                // elevation; a CALLER message sits at the start.
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    // A message with a tool name shows that name above its text.
                    message.toolName?.let { Text(it, fontSize = 11.sp) }
                    Surface(tonalElevation = if (mine) 3.dp else 1.dp) { Text(message.content, Modifier.padding(12.dp, 8.dp), fontSize = 14.sp) }
                }
            }
        }
    }
}
