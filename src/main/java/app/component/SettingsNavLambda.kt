/*
 * Renders the composable content of one navigation destination, picked by routeIndex, and passes
 * each screen callbacks built from fixed indices on the same NavController. Every branch runs
 * inside DestinationViewModels, which swaps in a ViewModelStoreOwner that keeps the back stack
 * entry's store but takes its default factory from LocalHostViewModelFactory. Some branches read
 * string arguments from the entry, and some fetch dependencies from the application's Hilt
 * component through entry points. The callbacks are SettingsNavAction, NavGraphActions or
 * NavGraphRoutes objects, which are created and invoked only when a screen fires them.
 */
package app.component

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.lorlarix.osbot.ui.settings.call.CallSettingsScreen
import com.lorlarix.osbot.ui.agent.AgentListContent
import app.di2.StatefulContent
import com.lorlarix.osbot.ui.agent.AgentChatPanel
import com.lorlarix.osbot.ui.agent.BackgroundTasksPanel
import app.listener.ColoredCardRow
import com.lorlarix.osbot.ui.settings.call.CallRecordScreen
import app.privacy.ui.PrivacySettingsScreen
import com.lorlarix.osbot.ui.settings.call.CallRecordListScreen
import app.util5.showReactNativeContent
import app.xiaomi.XiaomiAuthContent
import app.xiaomi.ui.CameraSettingsScreen
import app.xiaomi.ui.CountryRegionScreen
import app.xiaomi.ui.DeviceFilterScreen
import app.xiaomi.ui.SpecFilterScreen
import app.xiaomi.ui.SpecLanguageScreen
import app.xiaomi.ui.StrategyConfigScreen
import com.lorlarix.osbot.ui.settings.AccountScreen
import com.lorlarix.osbot.ui.settings.RNAppManagementScreen
import com.lorlarix.osbot.ui.settings.CredentialManagementScreen
import com.lorlarix.osbot.ui.settings.LlmProfilesScreen
import com.lorlarix.osbot.ui.settings.LlmSettingsScreen
import com.lorlarix.osbot.ui.settings.SettingsNavGroup
import com.lorlarix.osbot.ui.settings.SettingsNavigationContent
import com.lorlarix.osbot.ui.settings.AboutScreen
import com.lorlarix.osbot.ui.settings.SimpleSettingsScreen
import com.lorlarix.osbot.ui.settings.ToolManagementScreen
import com.lorlarix.osbot.ui.settings.VoiceSettingsScreen
import com.lorlarix.osbot.ui.chat.MainChatScreen
import dagger.hilt.android.EntryPointAccessors
import app.navigation.NavGraphActions
import app.navigation.NavGraphRoutes

// Content of a navigation destination, chosen by its route index.
class SettingsNavLambda(
    private val navigator: NavController,
    val routeIndex: Int,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
  // Any ViewModel a screen asks for in this content is stored in backStackEntry's store, so it
  // lives exactly as long as that entry. When no host factory is provided, the content runs with
  // the ambient owner unchanged.
  DestinationViewModels(backStackEntry) {
  // Any routeIndex outside 0..27, negatives included, reaches the else branch.
  when (routeIndex) {
      27 -> {
          // SettingsNavAction has no branch for 26, so this callback falls to else and pops the
          // back stack.
          LlmSettingsScreen(SettingsNavAction(navigator, 26))
      }
      26 -> {
          // Order matters here. 23 pops back, 24 pushes "settings/llm" and 25 pushes
          // "settings/prompt".
          SettingsNavigationContent(
              SettingsNavAction(navigator, 23),
              SettingsNavAction(navigator, 24),
              SettingsNavAction(navigator, 25),
          )
      }
      25 -> {
          AccountScreen(SettingsNavAction(navigator, 22))
      }
      24 -> {
          // The twelve callbacks go in this parameter order. The first one (6) has no
          // SettingsNavAction branch and pops back. Each other one pushes its own route, for
          // example 7 to "settings/account", 9 to "settings/mcp" and 3 to "settings/lab". Swapping
          // two arguments swaps the routes the screen opens.
          SettingsNavGroup(
              SettingsNavAction(navigator, 6),
              SettingsNavAction(navigator, 7),
              SettingsNavAction(navigator, 8),
              SettingsNavAction(navigator, 9),
              SettingsNavAction(navigator, 10),
              SettingsNavAction(navigator, 11),
              SettingsNavAction(navigator, 12),
              SettingsNavAction(navigator, 13),
              SettingsNavAction(navigator, 14),
              SettingsNavAction(navigator, 3),
              SettingsNavAction(navigator, 4),
              SettingsNavAction(navigator, 5),
          )
      }
      23 -> {
          // Indices 21, 20, 19 and 15 used in the next branches all fall to SettingsNavAction's
          // else and pop the back stack.
          AboutScreen(SettingsNavAction(navigator, 21))
      }

      22 -> {
          StatefulContent(SettingsNavAction(navigator, 20))
      }
      21 -> {
          PrivacySettingsScreen(SettingsNavAction(navigator, 19))
      }

      20 -> {
          // 16 pops back, 17 pushes "settings/privacy/permissions" and 18 pushes
          // "settings/privacy/withdraw".
          ColoredCardRow(
              SettingsNavAction(navigator, 16),
              SettingsNavAction(navigator, 17),
              SettingsNavAction(navigator, 18),
          )
      }
      19 -> {
          // A missing arguments bundle or missing key gives a fixed default module name.
          // bundlePath, by contrast, stays null when it is absent.
          val m = backStackEntry.arguments?.getString("moduleName") ?: "OSBotDefault"
          val p = backStackEntry.arguments?.getString("bundlePath")
          val app = navigator.context.applicationContext
          // The holder is looked up through an entry point on the application component. Nothing
          // here remembers it, so the lookup repeats on every recomposition of this branch.
          val ep = EntryPointAccessors.fromApplication(app, ReactInstanceHolderEntryPoint::class.java)
          val reactHolder = ep.reactInstanceHolder()
          showReactNativeContent(m, p, SettingsNavAction(navigator, 15), reactHolder)
      }

       18 -> {
            // The NavGraphActions object is built and invoked only when the panel fires the
            // callback, not during composition.
            BackgroundTasksPanel({ NavGraphActions(navigator, 21)() })
        }
      17 -> {
            // Missing arguments become empty strings, so the panel is still shown, with blank ids
            // and name.
            val agentId = backStackEntry.arguments?.getString("agentId") ?: ""
            val conversationId = backStackEntry.arguments?.getString("conversationId") ?: ""
            val agentName = backStackEntry.arguments?.getString("agentName") ?: ""
            AgentChatPanel(
                agentId,
                conversationId,
                agentName,
                SettingsNavAction(navigator, 2),
            )
      }
      16 -> {
            // Without a recordId, the branch returns from the DestinationViewModels content
            // lambda, so this destination composes nothing.
            val recordId = backStackEntry.arguments?.getString("recordId") ?: return@DestinationViewModels
            val app = navigator.context.applicationContext
            // Both dependencies come from the application component and are fetched again on each
            // recomposition of this branch.
            val callRecordManager = EntryPointAccessors.fromApplication(app, CallRecordManagerEntryPoint::class.java).callRecordManager()
            val toolRegistry = EntryPointAccessors.fromApplication(app, ToolRegistryEntryPoint::class.java).toolRegistry()

           CallRecordScreen(
            recordId,
            SettingsNavAction(navigator, 1),
            callRecordManager,
            toolRegistry,
        )
      }
      15 -> {
          // Index 0 pops back. The second callback hands its argument to a NavGraphRoutes object
          // built with index 3.
          CallRecordListScreen(
              SettingsNavAction(navigator, 0),
              { NavGraphRoutes(navigator, 3)(it) },
          )
      }

    14 -> {
          CallSettingsScreen({ NavGraphActions(navigator, 29)() })
      }
      13 -> {
          AgentListContent({ NavGraphActions(navigator, 28)() }, AgentChatNavigator.run(navigator))
      }
      12 -> {
          LlmProfilesScreen(
              { NavGraphActions(navigator, 23)() },
              { NavGraphActions(navigator, 24)() },
              { NavGraphActions(navigator, 25)() },
              { NavGraphActions(navigator, 26)() },
              { NavGraphActions(navigator, 27)() },
          )
      }
      11 -> {
          VoiceSettingsScreen({ NavGraphActions(navigator, 22)() })
      }
      10 -> {
          MainChatScreen({ NavGraphActions(navigator, 2)() }, { NavGraphActions(navigator, 3)() }, AgentChatNavigator.run(navigator))
      }
      9 -> {
          CredentialManagementScreen({ NavGraphActions(navigator, 20)() })
      }
      8 -> {
          SpecLanguageScreen({ NavGraphActions(navigator, 19)() })
      }

      7 -> {
          CountryRegionScreen({ NavGraphActions(navigator, 18)() })
      }
      6 -> {
          CameraSettingsScreen({ NavGraphActions(navigator, 17)() })
      }

      5 -> {
           StrategyConfigScreen({ NavGraphActions(navigator, 16)() })
      }

      4 -> {
           DeviceFilterScreen({ NavGraphActions(navigator, 15)() })
      }
      3 -> {
          SpecFilterScreen({ NavGraphActions(navigator, 14)() })
      }
      2 -> {
          // The seven plain callbacks use NavGraphActions indices 7 through 13 in order. The last
          // one passes its argument on to NavGraphRoutes with index 2.
          XiaomiAuthContent(
              { NavGraphActions(navigator, 7)() },
              { NavGraphActions(navigator, 8)() },
              { NavGraphActions(navigator, 9)() },
              { NavGraphActions(navigator, 10)() },
              { NavGraphActions(navigator, 11)() },
              { NavGraphActions(navigator, 12)() },
              { NavGraphActions(navigator, 13)() },
              { NavGraphRoutes(navigator, 2)(it) },
          )
      }
      1 -> {
          // An opened app's preview: the bundle path is URL-encoded so '/', '?' and '&' stay in the query.
          val openPreview = { moduleName: String, bundlePath: String -> navigator.navigate("rn_preview/$moduleName?bundlePath=" + java.net.URLEncoder.encode(bundlePath, "UTF-8")) }
          RNAppManagementScreen({ NavGraphActions(navigator, 5)() }, openPreview, { NavGraphActions(navigator, 6)() })
        }
    0 -> {
        ToolManagementScreen({ NavGraphActions(navigator, 4)() })
    }
    else -> {
        // 27 has no branch in SettingsNavAction, so this screen's callback pops the back stack.
        SimpleSettingsScreen(SettingsNavAction(navigator, 27))
    }
  }
  }
}
}

/** The ViewModel factory of the owner around the navigation host (the activity's: the container's). */
val LocalHostViewModelFactory = staticCompositionLocalOf<ViewModelProvider.Factory?> { null }

/**
 * The destination's screens take their ViewModels in the back stack entry's store, built by the
 * host's factory, which the entry's own factory cannot build.
 */
@Composable
internal fun DestinationViewModels(entry: NavBackStackEntry, content: @Composable () -> Unit) {
    // The local defaults to null. When nothing provides a factory, content is invoked directly and
    // keeps whatever owner is already in scope.
    val factory = LocalHostViewModelFactory.current ?: return content()
    // Keyed on entry and factory, so the same wrapper is kept across recompositions and rebuilt
    // only when either one changes.
    val owner = remember(entry, factory) {
        // Delegation hands viewModelStore to the entry, so ViewModels are cleared together with
        // the back stack entry. Only the default factory is replaced, and
        // defaultViewModelCreationExtras keeps the interface's default.
        object : ViewModelStoreOwner by entry, HasDefaultViewModelProviderFactory {
            override val defaultViewModelProviderFactory = factory
        }
    }
    // Only LocalViewModelStoreOwner changes for content. Every other composition local passes
    // through unchanged.
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
}
