package app.listener

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.component.AgentChatNavigator
import app.component.NavTransitions
import app.navigation.NavGraphActions
import com.lorlarix.osbot.ui.chat.MainChatScreen

/**
 * The app's navigation host. It starts on `chat`; once [navigateTo] is set it opens that route
 * (single top) and reports it through [onNavigated]. Only `chat` is registered while the other
 * screens of NavGraphRoutes' table do not build yet.
 */
@Composable
fun DeviceSettingsSection(navigateTo: String?, onNavigated: () -> Unit) {
    val navController = rememberNavController()
    // Screens take their ViewModels from the factory of the owner around the host (the
    // activity's), which builds them from the container; a back stack entry's own cannot.
    val factory = (LocalViewModelStoreOwner.current as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
    // A null route does nothing. The callback runs only after navigation has been requested.
    LaunchedEffect(navigateTo) {
        if (navigateTo != null) {
            navController.navigate(navigateTo, NavTransitions.singleTopNav)
            onNavigated()
        }
    }
    NavHost(
        navController, "chat",
        enterTransition = NavTransitions.slideInFromEnd,
        exitTransition = NavTransitions.slideOutToStart,
        popEnterTransition = NavTransitions.popEnterSlide,
        popExitTransition = NavTransitions.fadeOutExit,
    ) {
        composable("chat") {
            MainChatScreen({ NavGraphActions(navController, 2)() }, { NavGraphActions(navController, 3)() }, AgentChatNavigator.run(navController), viewModel(factory = factory))
        }
    }
}
