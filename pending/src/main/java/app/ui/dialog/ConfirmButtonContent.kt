/*
 * Renders the confirm-action label as text inside a ButtonScope, using a string resource.
 */
package app.ui.dialog

import androidx.compose.runtime.Composable
import com.lorlarix.osbot.R
import app.layout.ButtonScope
import app.call.ui.Text
import app.di2.SharedUtils

@Composable
fun ButtonScope.ConfirmButtonContent() {
    Text(SharedUtils.stringResource(R.string.action_confirm))
}
