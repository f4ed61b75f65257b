/*
 * Three remembered values drive the screen: page picks which content is drawn, checked enables the
 * confirm button, and withdrawn shows the closing dialog. They use remember rather than
 * rememberSaveable, so a configuration change sends the screen back to the notice page with the
 * box unchecked. The dialog is composed beside the scaffold, not inside it, so it covers either
 * page.
 */
package app.di2

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.privacy.ui.WithdrawNoticeLambda
import app.ui.dialog.FinishAffinityAction
import com.lorlarix.osbot.R
import components.SettingsPageScaffold
import storage.CtaPrefs

/**
 * Withdrawing consent (route settings/privacy/withdraw): page 0 tells what withdrawing does, page 1
 * asks to confirm with a checkbox; withdrawing clears "cta_accepted", so the next launch asks for
 * consent again, and the app closes once the user has read the notice.
 */
@Composable
fun StatefulContent(onBack: () -> Unit) {
    // Used for the preferences and for the Activity given to FinishAffinityAction. The as? cast
    // passes null when the context is not an Activity.
    val context = LocalContext.current
    val appName = stringResource(R.string.app_name)
    var page by remember { mutableIntStateOf(0) }
    // Going back to the notice does not reset this, so on returning to the confirmation the box
    // stays ticked.
    var checked by remember { mutableStateOf(false) }
    var withdrawn by remember { mutableStateOf(false) }
    // Back from the confirmation returns to the notice; the title shows on the notice only.
    SettingsPageScaffold(if (page == 0) stringResource(R.string.privacy_withdraw_title) else "", { if (page == 0) onBack() else page = 0 }) {
        if (page == 0) {
            Text(stringResource(R.string.privacy_withdraw_notice, appName))
            // Takes the leftover height, which keeps the button at the bottom of the notice.
            Spacer(Modifier.weight(1f))
            Button(onClick = { page = 1 }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.privacy_withdraw_consent)) }
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Icon(painterResource(R.drawable.ic_withdraw_notice), null, Modifier.size(48.dp))
                Text(stringResource(R.string.privacy_withdraw_confirm_title, appName))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = checked, onCheckedChange = { checked = it })
                    Text(stringResource(R.string.privacy_withdraw_checkbox, appName))
                }
                OutlinedButton(onClick = { page = 0 }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.privacy_withdraw_cancel)) }
                // apply() writes in the background, and withdrawn is set at once, so the dialog
                // does not wait for the disk write.
                OutlinedButton(onClick = {
                    CtaPrefs(context).prefs.edit().remove("cta_accepted").apply()
                    withdrawn = true
                }, modifier = Modifier.fillMaxWidth(), enabled = checked) { Text(stringResource(R.string.privacy_withdraw_confirm)) }
            }
        }
    }
    if (withdrawn) {
        // The empty onDismissRequest means back presses and outside taps do nothing; only the
        // button leaves, through FinishAffinityAction.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { TextButton(onClick = FinishAffinityAction(context as? Activity, 0)) { Text(stringResource(R.string.privacy_withdraw_acknowledge)) } },
            text = { WithdrawNoticeLambda.NOTICE() },
        )
    }
}
