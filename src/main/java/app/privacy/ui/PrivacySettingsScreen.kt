/*
 * Reads the permissions the app declares from its package info, looks each one up in the system,
 * and keeps only those whose protection level is dangerous. Each kept permission becomes a row
 * with its granted state. Tapping a row or the bottom button never grants anything: both open the
 * system's details page for this app.
 */
package app.privacy.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.SettingsGroupCard
import com.lorlarix.osbot.ui.settings.ToggleSettingItem
import components.SettingsPageScaffold

/** The permissions page (route settings/privacy/permissions): each runtime permission the app asks for, whether granted, and the system's app settings to change them. */
@Composable
fun PrivacySettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val pm = context.packageManager
    // The list is built once and kept across recompositions. An empty declared list gives no rows,
    // and a name the system cannot resolve is dropped.
    val permissions = remember {
        pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty().mapNotNull { name ->
            runCatching { pm.getPermissionInfo(name, 0) }.getOrNull()?.takeIf { it.protection == PermissionInfo.PROTECTION_DANGEROUS }
        }
    }
    SettingsPageScaffold("权限管理", onBack) { Column(Modifier.verticalScroll(rememberScrollState())) {
        SettingsGroupCard {
            for (info in permissions) {
                // The granted state is read on every composition rather than remembered, so a row
                // shows the permission as it stood when the screen last recomposed.
                val granted = context.checkSelfPermission(info.name) == PackageManager.PERMISSION_GRANTED
                // The toggle's callback does not change the permission; it only opens the app's
                // system settings.
                ToggleSettingItem(info.loadLabel(pm).toString(), if (granted) "已授权" else "未授权", granted) { openAppSettings(context) }
            }
        }
        Button(onClick = { openAppSettings(context) }) { Text(stringResource(R.string.voice_permission_go_settings)) }
    } }
}

/**
 * The package URI opens the details page for this app only.
 */
private fun openAppSettings(context: android.content.Context) =
    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
