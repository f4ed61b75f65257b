/*
 * Draws the privacy settings page inside SettingsPageScaffold. The first card leads to permission
 * management, and after a spacer a second card holds the user agreement, the privacy policy and
 * consent withdrawal. Only the two documents are handled here, by launching an external viewer;
 * back, permissions and withdrawal go straight to the caller's callbacks.
 */
package app.listener

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.SettingsGroupCard
import com.lorlarix.osbot.ui.settings.SettingsNavigationItem
import components.SettingsPageScaffold

/** The privacy page (route settings/privacy): the app's permissions, the two documents, and withdrawing consent. */
@Composable
fun ColoredCardRow(onBack: () -> Unit, onPermissions: () -> Unit, onWithdraw: () -> Unit) {
    val context = LocalContext.current
    // The documents open in whichever app views the link.
    val open = { url: String -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    SettingsPageScaffold(stringResource(R.string.settings_privacy), onBack) {
        // This entry's label is a literal rather than a string resource, so it does not follow the
        // app's string translations.
        SettingsGroupCard { SettingsNavigationItem("权限管理", onPermissions) }
        Spacer(Modifier.height(dimensionResource(R.dimen.spacing_l)))
        SettingsGroupCard {
            SettingsNavigationItem(stringResource(R.string.privacy_user_agreement)) { open("https://terms.vendor.example/doc/eula/zh_CN.html") }
            SettingsNavigationItem(stringResource(R.string.privacy_policy)) { open("https://privacy.vendor.example/assistant/zh_CN/") }
            SettingsNavigationItem(stringResource(R.string.privacy_withdraw_consent), onWithdraw)
        }
    }
}
