/*
 * Renders the label text of a credential input field from string resources, picking the username
 * or password text by the integer kind held in the shared USERNAME and PASSWORD instances.
 */
package app.credential

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lorlarix.osbot.R

/**
 * 用户名、密码输入框的标签文字。
 */
internal class CredentialFieldContent(
    private val kind: Int,
) {

    @Composable
    operator fun invoke() {
        // Other kinds emit nothing.
        when (kind) {
            0 -> Text(
                text = stringResource(R.string.credential_username),
            )

            1 -> Text(
                text = stringResource(R.string.credential_password),
            )
        }
    }

    companion object {
        val USERNAME = CredentialFieldContent(0)
        val PASSWORD = CredentialFieldContent(1)
    }
}
