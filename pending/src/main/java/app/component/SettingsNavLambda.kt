package app.component

import android.support.v4.media.session.a_2
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.chat.ChatItemList
import app.common.IndexedLambda
import app.coroutines.util.CallSettingsScreen
import app.di2.AgentListContent
import app.di2.StatefulContent
import app.listener.AgentChatPanel
import app.listener.BackgroundTasksPanel
import app.listener.ColoredCardRow
import app.listener.SpecFilterScreen
import app.login.coroutine.CallRecordScreen
import app.privacy.ui.PrivacySettingsScreen
import app.security.SecuritySettingsScreen
import app.ui.common.ShowFilterScreen
import app.ui.shell.ShellScreen
import app.util.RangeUtils
import app.util5.showReactNativeContent
import app.xiaomi.XiaomiAuthContent
import com.lorlarix.osbot.ui.settings.AccountScreen
import com.lorlarix.osbot.ui.settings.AppManagementScreen
import com.lorlarix.osbot.ui.settings.CredentialManagementScreen
import com.lorlarix.osbot.ui.settings.LlmProfilesScreen
import com.lorlarix.osbot.ui.settings.MainSettingsScreen
import com.lorlarix.osbot.ui.settings.SettingsNavGroup
import com.lorlarix.osbot.ui.settings.SettingsNavigationContent
import com.lorlarix.osbot.ui.settings.SettingsScaffold
import com.lorlarix.osbot.ui.settings.SimpleSettingsScreen
import com.lorlarix.osbot.ui.settings.ToolManagementScreen
import com.lorlarix.osbot.ui.settings.VoiceSettingsScreen
import com.lorlarix.osbot.ui.chat.MainChatScreen
import dagger.hilt.android.EntryPointAccessors
import app.navigation.o
import app.navigation.p_2

// Content of a navigation destination, chosen by its route index.
class SettingsNavLambda(
    private val navigator: NavController,
    val routeIndex: Int,
) {
    /**
     * Draws the screen for routeIndex. Callback indices given to SettingsNavAction use that
     * class's own table, where any index it does not list pops the back stack.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
  when (routeIndex) {
      27 -> {
          // Action 26 is not in SettingsNavAction's table, so it pops back.
          MainSettingsScreen(SettingsNavAction(navigator, 26), null)
      }
      26 -> {
          // Action 23 pops back, 24 opens settings/llm and 25 opens settings/prompt.
          SettingsNavigationContent(
              SettingsNavAction(navigator, 23),
              SettingsNavAction(navigator, 24),
              SettingsNavAction(navigator, 25),
          )
      }
      25 -> {
          AccountScreen(SettingsNavAction(navigator, 22), null)
      }
      24 -> {
          // Arguments are positional: actions 7–14 and 3–5 open account, debug, mcp, agents,
          // tools, xiaomi_home, voice, credentials, lab, privacy and about_osbot, and 6 pops back.
          // Reordering them rewires the buttons.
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
              null,
          )
      }
      23 -> {
          SettingsScaffold(SettingsNavAction(navigator, 21))
      }

      22 -> {
          StatefulContent(SettingsNavAction(navigator, 20))
      }
      21 -> {
          PrivacySettingsScreen(SettingsNavAction(navigator, 19))
      }

      20 -> {
          // Action 16 pops back, 17 opens settings/privacy/permissions and 18 opens
          // settings/privacy/withdraw.
          ColoredCardRow(
              SettingsNavAction(navigator, 16),
              SettingsNavAction(navigator, 17),
              SettingsNavAction(navigator, 18),
          )
      }
      19 -> {
          // A missing moduleName falls back to "OSBotDefault"; a missing bundlePath stays null and
          // is passed on as is.
          val m = backStackEntry.arguments?.getString("moduleName") ?: "OSBotDefault"
          val p = backStackEntry.arguments?.getString("bundlePath")
          val app = navigator.context.applicationContext
          // Read from the Hilt application component, since this class only receives a
          // NavController.
          val ep = EntryPointAccessors.fromApplication(app, ReactInstanceHolderEntryPoint::class.java)
          val reactHolder = ep.reactInstanceHolder()
          showReactNativeContent(m, p, SettingsNavAction(navigator, 15), reactHolder)
      }

       18 -> {
            BackgroundTasksPanel(p_2(navigator, 21), null)
        }
      17 -> {
            // Missing arguments become empty strings, so the panel still renders, unlike the
            // call-record branch.
            val agentId = backStackEntry.arguments?.getString("agentId") ?: ""
            val conversationId = backStackEntry.arguments?.getString("conversationId") ?: ""
            val agentName = backStackEntry.arguments?.getString("agentName") ?: ""
            AgentChatPanel(
                agentId,
                conversationId,
                agentName,
                SettingsNavAction(navigator, 2),
                null,
            )
      }
      16 -> {
            // Without a recordId the branch returns early and nothing is drawn for this
            // destination.
            val recordId = backStackEntry.arguments?.getString("recordId") ?: return
            val app = navigator.context.applicationContext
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
          SecuritySettingsScreen(
              SettingsNavAction(navigator, 0),
              o(navigator, 3),
              null,
          )
      }

    14 -> {
          CallSettingsScreen(p_2(navigator, 29), null)
      }
      13 -> {
          AgentListContent(p_2(navigator, 28), AgentChatNavigator(navigator, 1), null)
      }
      12 -> {
          LlmProfilesScreen(
              p_2(navigator, 23),
              p_2(navigator, 24),
              p_2(navigator, 25),
              p_2(navigator, 26),
              p_2(navigator, 27),
              null,
          )
      }
      11 -> {
          VoiceSettingsScreen(p_2(navigator, 22), null)
      }
      10 -> {
          MainChatScreen({ p_2(navigator, 2)() }, { p_2(navigator, 3)() }, AgentChatNavigator.run(navigator))
      }
      9 -> {
          CredentialManagementScreen(p_2(navigator, 20), null)
      }
      8 -> {
          RangeUtils.SettingsDetailScreen(p_2(navigator, 19))
      }

      7 -> {
          ChatItemList(p_2(navigator, 18))
      }
      6 -> {
          ShellScreen(p_2(navigator, 17))
      }

      5 -> {
           a_2.c(p_2(navigator, 16))
      }

      4 -> {
           ShowFilterScreen(p_2(navigator, 15))
      }
      3 -> {
          SpecFilterScreen(p_2(navigator, 14))
      }
      2 -> {
          XiaomiAuthContent(
              p_2(navigator, 7),
              p_2(navigator, 8),
              p_2(navigator, 9),
              p_2(navigator, 10),
              p_2(navigator, 11),
              p_2(navigator, 12),
              p_2(navigator, 13),
              o(navigator, 2),
          )
      }
      1 -> {
          AppManagementScreen(p_2(navigator, 5), IndexedLambda(22, navigator), p_2(navigator, 6), null)
        }
    0 -> {
        ToolManagementScreen(p_2(navigator, 4), null)
    }
    else -> {
        // Any routeIndex outside 0–27 draws SimpleSettingsScreen.
        SimpleSettingsScreen(SettingsNavAction(navigator, 27), null)
    }
  }
}
}
