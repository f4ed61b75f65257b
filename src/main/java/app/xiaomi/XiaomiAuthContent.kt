package app.xiaomi

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ixnetra.serializers.CodeEnumLookup
import app.ixnetra.serializers.MiCountry
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTUserInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import com.lorlarix.osbot.ui.settings.ConfirmDialog
import com.lorlarix.osbot.ui.settings.SettingsGroupCard
import com.lorlarix.osbot.ui.settings.SettingsNavigationItem
import com.lorlarix.osbot.ui.settings.ToggleSettingItem
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import components.SettingsPageScaffold
import kotlinx.coroutines.launch
import miot.spec.MIoTClientManager
import miot.spec.fetchServiceToken

/** What the authorization page shows, read from the token store. */
private class XiaomiAuthState(
    val user: MIoTUserInfo?,
    val assistantEnabled: Boolean,
    val country: String,
    val language: String,
)

private suspend fun loadAuthState(): XiaomiAuthState {
    val storage = MIoTClientManager.getTokenStorage()
    val user = if (MIoTClientManager.isAuthenticated()) MIoTClientManager.getUserDisplayInfo() else null
    val code = storage.selectedCountryCode()
    val country = MiCountry.countries.find { it.countryCode == code }?.displayName ?: "自动检测"
    val language = CodeEnumLookup.findByCode(storage.language())?.description ?: "简体中文"
    return XiaomiAuthState(user, storage.assistantEnabled(), country, language)
}

/**
 * Signs in with the Xiaomi account on the phone: its mijia service token, uid and nickname go to the
 * token store, with the account's server. Returns the message to show.
 */
private suspend fun signInWithPhoneAccount(context: Context): String? {
    val info = fetchServiceToken() ?: return context.getString(R.string.xiaomi_auth_error)
    val storage = MIoTClientManager.getTokenStorage()
    storage.storeInfo(info)
    val am = XiaomiAccountManager.get(context)
    val nickname = am.getXiaomiAccount()?.let { am.getUserData(it, "acc_user_name") }
    storage.saveSetting("uid", info.userId)
    storage.saveSetting("nickname", nickname ?: context.getString(R.string.xiaomi_auth_default_user))
    storage.saveSetting("cloud_server", MIoTClientManager.getCountryCode())
    return null
}

/** The Xiaomi home authorization page (route settings/xiaomi_home) and the way into its settings pages. */
@Composable
fun XiaomiAuthContent(
    onBack: () -> Unit,
    onOpenSpecConfig: () -> Unit,
    onOpenDeviceFilter: () -> Unit,
    onOpenStrategy: () -> Unit,
    onOpenCamera: () -> Unit,
    onOpenCountry: () -> Unit,
    onOpenLanguage: () -> Unit,
    onAssistantChanged: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var state by remember { mutableStateOf<XiaomiAuthState?>(null) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var showRevokeDialog by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        MIoTClientManager.init(context)
        state = loadAuthState()
    }
    SettingsPageScaffold("米家授权", onBack) {
        val current = state ?: return@SettingsPageScaffold
        // The passport page's credentials, as WebViewLoginHandler takes them: only the token is required.
        val passportLogin = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            val token = data?.getStringExtra("service_token")
            if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
            if (token.isNullOrEmpty()) {
                message = "登录未完成，缺少凭证信息"
                return@rememberLauncherForActivityResult
            }
            val cUserId = data.getStringExtra("c_user_id") ?: ""
            scope.launch {
                val storage = MIoTClientManager.getTokenStorage()
                storage.storeInfo(MiServiceTokenInfo(token, data.getStringExtra("ssecurity") ?: "", cUserId,
                    data.getStringExtra("user_id") ?: cUserId, data.getStringExtra("pass_token") ?: ""))
                storage.saveSetting("uid", data.getStringExtra("user_id") ?: cUserId)
                data.getStringExtra("nickname")?.let { storage.saveSetting("nickname", it) }
                state = loadAuthState()
            }
        }
        val user = current.user
        Text(text = "授权状态", style = MaterialTheme.typography.titleSmall)
        Text(text = if (user != null) "已授权：${user.nickname} (${user.uid})" else "未授权")
        Spacer(Modifier.height(16.dp))
        if (user == null) {
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        message = signInWithPhoneAccount(context)
                        state = loadAuthState()
                        busy = false
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = stringResource(if (busy) R.string.xiaomi_auth_authorizing else R.string.xiaomi_auth_authorize))
            }
            // Another account signs in on the passport login page.
            OutlinedButton(
                onClick = {
                    passportLogin.launch(
                        Intent().setComponent(ComponentName(context.packageName, "com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity"))
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "使用其他小米账号登录")
            }
        } else {
            SettingsGroupCard {
                ToggleSettingItem("米家智能助手", "启用 xiaomi_home 子智能体", current.assistantEnabled) { enabled ->
                    scope.launch {
                        MIoTClientManager.getTokenStorage().saveSetting("assistant_enabled", if (enabled) "1" else "0")
                        state = loadAuthState()
                        onAssistantChanged(enabled)
                    }
                }
                SettingsNavigationItem(stringResource(R.string.xiaomi_auth_spec_config_label), onOpenSpecConfig)
                SettingsNavigationItem(stringResource(R.string.device_filter_title), onOpenDeviceFilter)
                SettingsNavigationItem("智能助手能力配置", onOpenStrategy)
                SettingsNavigationItem("摄像头设置", onOpenCamera)
                SettingsNavigationItem("国家/地区：${current.country}", onOpenCountry)
                SettingsNavigationItem("SPEC 语言：${current.language}", onOpenLanguage)
            }
            Spacer(Modifier.height(16.dp))
            Button(onClick = { showRevokeDialog = true }, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.xiaomi_auth_logout_button))
            }
        }
        message?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        Text(text = stringResource(R.string.xiaomi_auth_description), style = MaterialTheme.typography.bodySmall)
    }
    if (showRevokeDialog) {
        ConfirmDialog(
            "取消授权",
            "取消授权后将清除所有米家账号数据，包括设备配置和缓存信息。确定要取消授权吗？",
            { showRevokeDialog = false },
        ) {
            showRevokeDialog = false
            scope.launch {
                MIoTClientManager.logout()
                state = loadAuthState()
            }
        }
    }
}
