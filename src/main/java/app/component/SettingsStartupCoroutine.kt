/*
 * Runs one suspend startup step chosen by kind, casting target to whatever that step needs. Kind 0
 * uses a NavController's application context to get the sub-agent manager, then reloads or
 * unregisters depending on flag. Any other kind passes flag to a VolcAsrEngine's connectWithToken.
 */
package app.component

import androidx.navigation.NavController
import app.settings.VolcAsrEngine
import app.continuation.SettingsPrefs
import app.subagent.SubAgentHelper
import dagger.hilt.android.EntryPointAccessors

class SettingsStartupCoroutine(
    private val target: Any,
    private val flag: Boolean,
    private val kind: Int,
) {
    suspend fun run() {
    when (kind) {
          0 -> {
          // A target of another type throws ClassCastException here, before any other work; the
          // cast on the else branch fails the same way.
          val navController = target as NavController
          val ep = EntryPointAccessors.fromApplication(
              navController.context.applicationContext,
              ComponentEntryPoint::class.java
          )
          val subAgentManager = ep.subAgentManager()
          // True reloads the sub-agent through ixneTraTool; false unregisters the "xiaomi_home"
          // agent.
          if (flag) {
              SettingsPrefs.ixneTraTool.applySubAgentReload(subAgentManager, navController.context)
          } else {
              SubAgentHelper.unregisterAgent(subAgentManager, "xiaomi_home")
          }
       }
      else -> {
           val engine = target as VolcAsrEngine
         engine.connectWithToken(flag) 
       }}
  }
}
