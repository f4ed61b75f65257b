package app.di

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.credential.CredentialRequestHost
import app.listener.DeviceSettingsSection
import app.theme.ThemedContainer

/**
 * The activity's content: the app theme, a surface in its background color and the navigation
 * host, which opens [navigateTo] once; [onNavigated] then clears it. The browser's credential
 * requests show as a dialog over it.
 */
@Composable
fun MainScreenContent(navigateTo: String?, onNavigated: () -> Unit = {}) {
    ThemedContainer {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            DeviceSettingsSection(navigateTo, onNavigated)
            CredentialRequestHost()
        }
    }
}
