package app.component

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.lorlarix.osbot.ui.settings.JsonConfigEditorScreen

/**
 * The JSON editor destinations: kind 1 is `settings/mcp` and kind 0 `settings/agents`, the other
 * way round from JsonConfigEditorScreen's kind. Back pops the back stack.
 */
class NavRouteLambdaAlt(
    private val navigator: NavController,
    private val kind: Int,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        DestinationViewModels(backStackEntry) { JsonConfigEditorScreen(1 - kind, { navigator.navigateUp() }) }
    }
}
