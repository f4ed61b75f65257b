/*
 * Shows the access-denied title as a text element, reading its wording from a string resource.
 */
package app.ui.dialog

import androidx.compose.runtime.Composable
import com.lorlarix.osbot.R
import app.call.ui.Text
import app.di2.SharedUtils

@Composable
fun AccessDeniedTitleContent() {
    Text(SharedUtils.stringResource(R.string.access_denied_title))
}
