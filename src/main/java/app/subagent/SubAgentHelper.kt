package app.subagent

import android.util.Log
import com.lorlarix.osbot.subagent.model.SubSolsaNex
import com.lorlarix.osbot.subagent.model.SubAgentsConfig
import kotlinx.serialization.json.Json

/**
 * Helper for registering, unregistering, and updating sub-agent definitions
 * in the stored config JSON.
 */
object SubAgentHelper {

    /**
     * Built with STRICT, so every load and save in this object uses the same settings.
     */
    val json: Json = Json(builderAction = JsonConfigurer.STRICT)

    /**
     * Load the current config from the [SubAgentManager].
     * Falls back to an empty config if reading or parsing fails.
     */
    suspend fun loadConfig(context: SubAgentManager): SubAgentsConfig {
        // Any failure, whether the read or malformed JSON, yields an empty config instead of an
        // error.
        return try {
            val configJson: String = context.scope.value
            json.decodeFromString(SubAgentsConfig.serializer(), configJson)
        } catch (e: Exception) {
            SubAgentsConfig()
        }
    }

    /** Decode the current config, read from storage first if not yet published; malformed text throws. */
    private fun decodeStoredConfig(context: SubAgentManager): SubAgentsConfig {
        if (context.scope.value.isEmpty()) context.reloadConfig()
        return json.decodeFromString(SubAgentsConfig.serializer(), context.scope.value)
    }

    /**
     * Register a new agent with the [SubAgentManager].
     * Saves the updated config and refreshes the sub-agent registry.
     */
    suspend fun registerAgent(context: SubAgentManager, agentDef: SubSolsaNex) {
        try {
            val currentConfig = decodeStoredConfig(context)
            val existingAgents: List<SubSolsaNex> = currentConfig.agents

            // Already in the config: only refresh the registry
            val alreadyExists: Boolean = existingAgents.any { it.name == agentDef.name }
            // Matching is by name only, so a differing definition under an existing name is left
            // as stored.
            if (alreadyExists) {
                Log.d("SubAgentHelper", "Agent '${agentDef.name}' already in config, reloading")
                context.refreshSubAgents()
                return
            }

            // Write updated config
            val updatedConfig =
                currentConfig.copy(agents = listOf(agentDef) + existingAgents)
            val updatedJson = json.encodeToString(SubAgentsConfig.serializer(), updatedConfig)
            // Refresh runs only after the save returns. If the save throws, the refresh is skipped
            // and the error is logged.
            context.saveConfig(updatedJson)
            context.refreshSubAgents()

            Log.i("SubAgentHelper", "Agent '${agentDef.name}' registered")
        } catch (e: Exception) {
            // Errors are logged and not rethrown, so callers cannot tell whether registration took
            // effect.
            Log.e("SubAgentHelper", "Failed to register agent '${agentDef.name}'", e)
        }
    }

    /**
     * Unregister an agent from the [SubAgentManager].
     * Removes it from the config and refreshes the sub-agent registry.
     */
    suspend fun unregisterAgent(context: SubAgentManager, name: String) {
        try {
            val currentConfig = loadConfig(context)
            val existingAgents: List<SubSolsaNex> = currentConfig.agents

            // Check if agent is in config at all
            val existsInConfig: Boolean = existingAgents.any { it.name == name }
            // An absent name leaves the stored config untouched and triggers no refresh.
            if (existsInConfig) {
                // Drops every entry with this name, not only the first.
                val updatedAgents: List<SubSolsaNex> = existingAgents.filter { it.name != name }
                val updatedJson = json.encodeToString(SubAgentsConfig.serializer(), currentConfig.copy(agents = updatedAgents))
                context.saveConfig(updatedJson)
                context.refreshSubAgents()
                Log.i("SubAgentHelper", "Agent '$name' unregistered")
            } else {
                Log.d("SubAgentHelper", "Agent '$name' not in config, skipping")
            }
        } catch (e: Exception) {
            Log.e("SubAgentHelper", "Failed to unregister agent '$name'", e)
        }
    }

    /**
     * Update an existing agent definition, or register if no agent with the same name exists.
     *
     * Unlike [registerAgent], this does NOT skip on duplicate — it replaces
     * the existing definition with the given one.
     */
    suspend fun updateAgent(context: SubAgentManager, agentDef: SubSolsaNex) {
        try {
            val currentConfig = decodeStoredConfig(context)
            val existingAgents: List<SubSolsaNex> = currentConfig.agents

            val alreadyExists: Boolean = existingAgents.any { it.name == agentDef.name }
            val updatedAgents: List<SubSolsaNex> = if (alreadyExists) {
                // Replaces each entry with a matching name in place, keeping its position in the
                // list.
                existingAgents.map { a ->
                    if (a.name == agentDef.name) agentDef else a
                }
            } else {
                // Like registerAgent, a new name goes to the front of the list.
                listOf(agentDef) + existingAgents
            }

            val updatedJson = json.encodeToString(SubAgentsConfig.serializer(), currentConfig.copy(agents = updatedAgents))
            context.saveConfig(updatedJson)
            context.refreshSubAgents()
            Log.i("SubAgentHelper", "Agent '${agentDef.name}' ${if (alreadyExists) "updated" else "registered"}")
        } catch (e: Exception) {
            Log.e("SubAgentHelper", "Failed to update agent '${agentDef.name}'", e)
        }
    }
}
