/*
 * Shows credential prompts from a request channel one at a time and sends each answer back on that
 * request's own result channel. CredentialRequestHost collects requests, holds the current one in
 * a state, and renders CredentialDialog while that state is non-null. Confirming sends the typed
 * username and password, and dismissing sends null. Either way, the state is then cleared so the
 * next request can be taken.
 */
package app.credential

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import app.browser.CredentialRequest
import com.lorlarix.osbot.tools.browser.Credential
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * 监听凭据请求，有待处理的请求时弹出凭据对话框。
 */
@Composable
fun CredentialRequestHost() {
    val context = LocalContext.current
    // The manager is fetched once through a Hilt entry point on the application context and kept
    // across recompositions.
    val manager = remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            CredentialEntryPoint::class.java,
        ).credentialManager()
    }
    val requestState = remember { mutableStateOf<CredentialRequest?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, collection starts once and lasts while the host stays composed. Each emitted
    // request waits until the current one is answered.
    LaunchedEffect(Unit) {
        manager.requestChannel.receiveAsFlow().collect {
            requestState.value = it
            // snapshotFlow starts with the value just set, so first() suspends the collector until
            // either answer handler writes null.
            snapshotFlow { requestState.value }.first { current -> current == null }
        }
    }
    val request = requestState.value
    if (request != null) {
        CredentialDialog(
            title = request.domain,
            credential = request.existingCredential,
            onConfirm = { username, password ->
                scope.launch {
                    // The answer is sent before the state is cleared, so the collector moves on to
                    // the next request only after this answer has been handed over.
                    request.resultChannel.send(Credential(username, password))
                    requestState.value = null
                }
            },
            onDismiss = {
                scope.launch {
                    // Dismissing, whether by the cancel button or by leaving the dialog, answers
                    // the request with null.
                    request.resultChannel.send(null)
                    requestState.value = null
                }
            },
        )
    }
}

/**
 * 凭据输入对话框，输入框以 [credential] 中已有的用户名和密码为初始值。
 */
@Composable
fun CredentialDialog(
    title: String,
    credential: Credential?,
    onConfirm: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on the title and credential, a new request arriving while the dialog stays shown loads
    // the new credential into the fields.
    val usernameState = remember(title, credential) { mutableStateOf(credential?.username ?: "") }
    val passwordState = remember(title, credential) { mutableStateOf(credential?.password ?: "") }
    // Unlike the fields, this state has no keys, so it starts masked and is reset only when the
    // dialog leaves composition.
    val showPasswordState = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onConfirm(usernameState.value, passwordState.value) }) {
                DialogButtonContent.CONFIRM()
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                DialogButtonContent.CANCEL()
            }
        },
        title = { Text(text = title) },
        text = { CredentialForm(0, usernameState, passwordState, showPasswordState)() },
    )
}
