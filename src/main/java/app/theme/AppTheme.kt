package app.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The app palette's colors by their names, taken from the Material scheme [ThemedContainer] sets. */
object AppTheme {
    val colors: Colors @Composable get() = MaterialTheme.colorScheme.run { Colors(onSurface, primary, surface) }

    class Colors(val textPrimary: Color, val primary: Color, val surface: Color)
}

/** Fixed colors of the light and dark themes. */
object ColorValues {
    val LightTableHeader = lightColorScheme().surfaceVariant
    val DarkTableHeader = darkColorScheme().surfaceVariant
}

/** The color of hint and secondary text. */
val HintTextColor = Color.Gray

/** The palette the dialogs read: their surface follows the light Material scheme. */
val LocalAppColors = staticCompositionLocalOf { DialogColors(lightColorScheme().surfaceContainerHigh) }

class DialogColors(val dialogSurface: Color)
