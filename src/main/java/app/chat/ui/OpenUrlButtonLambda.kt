/*
 * Supplies the confirm and cancel button labels for the open-URL dialog as RowScope composable
 * lambdas, each showing one string resource.
 */
package app.chat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lorlarix.osbot.R

object OpenUrlButtonLambda {
    val confirmButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.md_open_url_confirm))
    }

    val cancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.md_open_url_cancel))
    }
}
