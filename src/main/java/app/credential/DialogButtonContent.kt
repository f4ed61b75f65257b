/*
 * Renders the confirm or cancel label of the credential dialog from string resources, selected by
 * the integer kind of the shared CONFIRM and CANCEL instances.
 */
package app.credential

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lorlarix.osbot.R

/**
 * 凭据对话框中确认按钮与取消按钮的文字内容。
 */
internal class DialogButtonContent(
    private val kind: Int,
) {

    @Composable
    operator fun invoke() {
        // Any kind but 0 shows the cancel text.
        when (kind) {
            0 -> Text(text = stringResource(R.string.confirm_action))
            else -> Text(text = stringResource(R.string.cancel))
        }
    }

    companion object {
        val CONFIRM = DialogButtonContent(0)
        val CANCEL = DialogButtonContent(1)
    }
}
