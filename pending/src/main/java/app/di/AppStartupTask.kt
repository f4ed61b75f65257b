/*
 * Runs two startup steps for the application object: it copies bundled agent assets only when the
 * agents directory is absent or empty, then initializes the agent manager, and separately restores
 * pending timers. Extraction and initialization each sit in their own try block, so a failed
 * extraction is logged and initialization still runs. Both are suspend functions and must be
 * called from a coroutine.
 */
package app.di

import android.util.Log
import com.lorlarix.osbot.OSbotApplication
import java.io.File

object AppStartupTask {

    /**
     * Extracts agent assets to external storage when the agents directory is missing or empty,
     * then initializes the AgentManager.
     */
    suspend fun extractAssetsAndInitAgents(application: OSbotApplication) {
        try {
            val externalDir = application.getExternalFilesDir(null)
            // The agents directory sits beside the external files directory, so a path ending in
            // .../files gives .../agents; a null external directory or parent skips extraction
            // with a warning.
            val parentDir = externalDir?.parentFile
            val agentsDir = if (parentDir != null) {
                // Sibling "agents" directory of the external files directory
                File(parentDir, "agents")
            } else {
                null
            }
            if (agentsDir == null) {
                Log.w("OSbotApplication", "External storage not available, skipping assets extraction")
            } else if (!agentsDir.exists() || agentsDir.listFiles()?.isEmpty() == true) {
                Log.i("OSbotApplication", "Agents directory empty, extracting assets...")
                application.agentManager.copyAssetAgents()
                val subAgentManager = application.subAgentManager
                val subAgentsDir = subAgentManager.agentsDir
                if (subAgentsDir != null) {
                    // Caught locally so that a failed sub-agent asset copy still lets
                    // extractPrompts run.
                    try {
                        subAgentManager.extractAssets(subAgentsDir, "agents")
                    } catch (e: Exception) {
                        Log.w("SubAgentManager", "Failed to extract agents assets", e)
                    }
                }
                application.subAgentManager.extractPrompts()
                Log.i("OSbotApplication", "Assets extraction completed")
            } else {
                Log.d("OSbotApplication", "Agents directory not empty, skipping extraction")
            }
        } catch (e: Exception) {
            Log.e("OSbotApplication", "Failed to extract assets", e)
        }

        // Initialize AgentManager
        try {
            application.agentManager.initialize()
            Log.i("OSbotApplication", "AgentManager initialized with ${application.agentManager.getEnabledAgents().size} agents")
        } catch (e: Exception) {
            Log.e("OSbotApplication", "Failed to initialize AgentManager", e)
        }
    }

    /**
     * Restores pending timers through the timer scheduler.
     */
    suspend fun restoreTimers(application: OSbotApplication) {
        application.timerScheduler.restorePendingTimers()
    }
}
