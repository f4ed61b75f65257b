package app.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The app theme around [content]: the light or dark scheme, as the system is set, with the app's
 * type scale, and status bar icons that stay readable on it. Material's schemes stand in for the
 * app's own (ThemedContainers), whose color tokens the tree lacks.
 */
@Composable
fun ThemedContainer(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val view = LocalView.current
    // Skipped in edit mode, where the view belongs to a layout preview rather than a running app.
    if (!view.isInEditMode) {
        SideEffect {
            WindowCompat.getInsetsController((view.context as Activity).window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }
    MaterialTheme(if (darkTheme) darkColorScheme() else lightColorScheme(), typography = TextStyleDefaults.textStyles, content = content)
}
