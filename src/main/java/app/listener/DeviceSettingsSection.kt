package app.listener

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.component.LaunchChecks
import app.component.LocalHostViewModelFactory
import app.component.NavTransitions
import app.navigation.NavGraphRoutes
import app.ota.OtaManager
import app.ui.state.SettingsState
import kotlinx.coroutines.launch

/**
 * The app's navigation host on NavGraphRoutes' table. It starts on `chat` and runs the launch
 * checks (access state, update check) once; once [navigateTo] is set it opens that route (single
 * top) and reports it through [onNavigated].
 */
@Composable
fun DeviceSettingsSection(navigateTo: String?, onNavigated: () -> Unit) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // Screens take their ViewModels from the factory of the owner around the host (the
    // activity's), which builds them from the container; a back stack entry's own cannot.
    val factory = (LocalViewModelStoreOwner.current as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
    val accessState = remember { mutableStateOf<SettingsState?>(null) }
    val otaManager = remember { mutableStateOf<OtaManager?>(null) }
    LaunchedEffect(Unit) {
        launch(block = LaunchChecks.runs(context, accessState))
        launch(block = LaunchChecks.run(context, otaManager))
    }
    // A null route does nothing. The callback runs only after navigation has been requested.
    LaunchedEffect(navigateTo) {
        if (navigateTo != null) {
            navController.navigate(navigateTo, NavTransitions.singleTopNav)
            onNavigated()
        }
    }
    CompositionLocalProvider(LocalHostViewModelFactory provides factory) {
        NavHost(
            navController, "chat",
            enterTransition = NavTransitions.slideInFromEnd,
            exitTransition = NavTransitions.slideOutToStart,
            popEnterTransition = NavTransitions.popEnterSlide,
            popExitTransition = NavTransitions.fadeOutExit,
        ) {
            NavGraphRoutes(navController, 4)(this)
        }
    }
}
