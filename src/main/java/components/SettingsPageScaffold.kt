/*
 * Two Compose building blocks for settings screens. The scaffold puts only a back icon button in
 * the top bar, wired to onBack, and stacks the title text and the caller's content in one column
 * padded by the scaffold insets plus 16 dp. The clear-data dialog keeps no state of its own: the
 * caller decides whether it is composed, and closing it is up to the caller.
 */
package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lorlarix.osbot.R

/** A settings page: back button and title above the content column. */
@Composable
fun SettingsPageScaffold(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(topBar = {
        IconButton(onClick = onBack) {
            Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = stringResource(R.string.navigate_back))
        }
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            // The title sits inside the padded column rather than in the top bar, so it shares the
            // 16 dp inset with the content placed after it.
            Text(text = title)
            content()
        }
    }
}

@Composable
fun ClearDataDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Tapping outside the dialog and pressing Cancel both call onDismiss, and only OK calls
    // onConfirm. Neither button hides the dialog itself, so the caller must stop composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(text = stringResource(android.R.string.ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(text = stringResource(android.R.string.cancel)) } },
        title = { Text(text = stringResource(R.string.settings_clear_data)) },
    )
}
