/*
 * Edits the agent's system prompt in one text field and sends it to SettingsViewModel, either to
 * save it or to reset it to the bundled prompt. The field holds a local copy of llmSystemPrompt.
 * That copy is refilled whenever the view model's prompt changes, so after a save or reset the
 * field shows the text that was written.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorlarix.osbot.R

/** The system prompt editor (route settings/prompt): edits the agent's prompt file, saves it or puts the bundled one back. */
@Composable
fun SimpleSettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val prompt by viewModel.llmSystemPrompt.collectAsState()
    // Local edits live here until saved; the view model's value only seeds and refills it.
    var text by remember { mutableStateOf(prompt) }
    // Set by either button and never cleared while the screen stays, so the saved note remains
    // after further edits.
    var done by remember { mutableStateOf(false) }
    // A saved or reset prompt comes back through the view model and refills the field.
    LaunchedEffect(prompt) { text = prompt }
    Scaffold(topBar = {
        Row {
            IconButton(onClick = onBack) {
                promptBackButton()
            }
            promptEditorTitle()
        }
    }) { padding ->
        Column(modifier = Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // weight(1f) gives the field the column height left over after the note and the
            // buttons.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().weight(1f),
                label = { promptEditorLabel() },
                placeholder = { promptEditorHint() },
            )
            if (done) Text(text = stringResource(R.string.settings_saved))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Reset puts the stored prompt back at once; the bundled prompt refills it when written.
                OutlinedButton(onClick = {
                    viewModel.resetOsAgentPrompt()
                    text = prompt
                    done = true
                }, modifier = Modifier.weight(1f)) { SettingsButtonContent.ResetOutlinedButton(this) }
                // done is set at once, before the write in the view model has finished, and
                // whether or not it succeeds.
                Button(onClick = {
                    viewModel.saveOsAgentPrompt(text)
                    done = true
                }, modifier = Modifier.weight(1f)) { SettingsButtonContent.PromptSaveButton(this) }
            }
        }
    }
}
