/*
 * Lays out the authorization screen as one vertically scrolling column. While loading it shows
 * only a spinner. Otherwise it shows a status card, then a configuration card when signed out or a
 * settings card when signed in, an optional error banner, a description text and a bottom button.
 * isAuthenticated decides which middle card and which button appear. The screen keeps no state of
 * its own: it reads the MutableStates it receives and hands them, with the callbacks, to child
 * composables and to the button click handlers.
 */
package app.xiaomi.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R
import kotlinx.coroutines.CoroutineScope

/**
 * Most parameters are only forwarded to child composables or click handlers; the screen itself
 * reads isLoading, isAuthenticated, statusMessage and cameraFlag to decide what to compose.
 */
@Composable
fun XiaomiAuthScreen(
    paddingValues: PaddingValues,
    isLoading: MutableState<Boolean>,
    isAuthenticated: MutableState<Boolean>,
    userNickname: MutableState<String>,
    userUid: MutableState<String>,
    currentFilterConfig: MutableState<Any?>,
    onAuthorize: () -> Unit,
    onRevoke: () -> Unit,
    currentServerCode: MutableState<String>,
    assistantEnabled: MutableState<Boolean>,
    cameraEnabled: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    onXiaomiLogin: () -> Unit,
    onLogout: () -> Unit,
    onRefresh: () -> Unit,
    context: Context,
    shareHomeEnabled: MutableState<Boolean>,
    onSettingsAction: () -> Unit,
    selectedCountryDisplay: MutableState<String>,
    selectedLanguageDisplay: MutableState<String>,
    statusMessage: MutableState<String?>,
    cameraFlag: MutableState<Boolean>,
    accountRepository: Any,
    authFlow: MutableState<Any?>,
    onDone: Any,
    userFlow: MutableState<Boolean>
) {
    // Padding by paddingValues comes before verticalScroll, so the scroll area sits inside the
    // given insets, while the horizontal padding after it indents the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
    ) {
        if (isLoading.value) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = 80.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
            // Column's content lambda is inline, so this return leaves XiaomiAuthScreen entirely
            // and nothing below is composed while loading.
            return
        }
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_s)))
        SectionTitle("授权状态")
        SettingsCard {
            AuthStatusContent(isAuthenticated, userNickname, userUid, currentFilterConfig)
        }
        Spacer(modifier = Modifier.height(28.dp))
        // This check and the next one on isAuthenticated are complementary, so exactly one of the
        // configuration and settings cards appears.
        if (!isAuthenticated.value) {
            SectionTitle("授权配置")
            SettingsCard {
                AuthConfigContent(onAuthorize, onRevoke, currentServerCode, assistantEnabled, cameraEnabled, coroutineScope)
            }
            Spacer(modifier = Modifier.height(28.dp))
        }
        if (isAuthenticated.value) {
            SectionTitle("设置")
            SettingsCard {
                SettingsContent(
                    onXiaomiLogin, onLogout, onRefresh, context, shareHomeEnabled, coroutineScope,
                    onSettingsAction, selectedCountryDisplay, selectedLanguageDisplay
                )
            }
            Spacer(modifier = Modifier.height(28.dp))
        }
        // Copying the state value into a local lets the null check smart-cast it to String, which
        // cannot be done on the delegated property directly.
        val message = statusMessage.value
        if (message != null) {
            // The banner uses the error colour at 8% opacity and appears only while a message is
            // set.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = AppTheme.colors.error.copy(alpha = 0.08f)
            ) {
                StatusMessageContent(message)
            }
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_l)))
        }
        Text(
            text = stringResource(R.string.xiaomi_auth_description),
            modifier = Modifier.padding(horizontal = 4.dp),
            color = AppTheme.colors.textSecondary,
            fontSize = 12.sp
        )
        Spacer(modifier = Modifier.height(40.dp))
        // Signed-out users get the login button, which stays disabled while cameraFlag is true and
        // passes the same flag to its content.
        if (!isAuthenticated.value) {
            Button(
                onClick = { startXiaomiLogin(accountRepository, authFlow, context, onDone) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !cameraFlag.value,
                shape = RoundedCornerShape(16.dp),
                contentPadding = PaddingValues(vertical = 14.dp)
            ) {
                LoginButtonContent(cameraFlag)
            }
        } else {
            // The signed-in button only sets userFlow to true; it does not call onLogout itself.
            Button(
                onClick = { userFlow.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppTheme.colors.error,
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(vertical = 14.dp)
            ) {
                LogoutButtonContent()
            }
        }
        Spacer(modifier = Modifier.height(40.dp))
    }
}
