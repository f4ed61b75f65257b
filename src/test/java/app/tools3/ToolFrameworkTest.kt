/*
 * Exercises ToolRegistry and ToolExecutor against a real SettingsDataStore under Robolectric,
 * using EchoTool instances that count their runs and reply with their own arguments. approve and
 * setMode write settings into the same store that the registry and executor are built on, so a
 * test writes them before it calls the tool. Consent prompts arrive on the shared
 * PermissionManager's consentRequests channel. answeringConsent drains that channel on a
 * background scope while its block runs, and reports how many prompts came. Because every tool
 * name carries this instance's random prefix, assertions pick out the test's own tools by that
 * prefix.
 */
package app.tools3

import androidx.datastore.preferences.core.edit
import app.calls.data.SettingsDataStore
import app.permission.PermissionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** ToolRegistry's offer to the LLM and ToolExecutor's permission modes, on the real settings store. */
@RunWith(RobolectricTestRunner::class)
class ToolFrameworkTest {
    private val context = RuntimeEnvironment.getApplication()
    private val settings = SettingsDataStore(context)
    private val registry = ToolRegistry(settings)
    /**
     * The executor gets its own heat policy. The heat test builds a second ToolHeatPolicy over a
     * new ToolHeatStore on the same context and applies it to the registry directly.
     */
    private val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
    private val permissions = PermissionManager(context)
    /**
     * All calls in this class share one ExecutionContext, so every consent request goes to the
     * PermissionManager that answeringConsent listens on.
     */
    private val execution = ExecutionContext("u", "s", permissions)
    // Names are unique per test because the settings store outlives one test.
    private val prefix = UUID.randomUUID().toString().take(8)

    /**
     * An inner class, so it can read prefix. Its result is "echo " followed by the arguments
     * object's string form, so {"city":"北京"} gives echo {"city":"北京"}. runs shows whether the
     * executor actually ran the tool or refused.
     */
    private inner class EchoTool(
        suffix: String,
        override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT,
        override val settingKey: String? = null,
    ) : ToolDefinition2 {
        // Counts execute calls. After a denied consent, it stays where it was.
        var runs = 0
        override val id: String? = null
        override val name = "${prefix}_$suffix"
        override val title = "$suffix tool"
        override val description = "echoes its text"
        override val tags = emptyList<String>()
        override val parameters = buildJsonObject { put("type", "object") }
        override val isAvailable = true
        override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
            runs++
            return ToolSuccess("echo $arguments")
        }
    }

    /**
     * Replaces the whole approved list with keys, written as a JSON array string, so each call
     * overwrites the approvals before it rather than adding to them.
     */
    private fun approve(vararg keys: String) = runBlocking {
        settings.dataStore.edit { it[SettingsDataStore.FIRST_TIME_APPROVED_TOOLS] = JSONArray(keys.toList()).toString() }
    }

    /**
     * Writes a JSON object holding only this tool's mode, which replaces any modes written before.
     */
    private fun setMode(tool: String, mode: String) = runBlocking {
        settings.dataStore.edit { it[SettingsDataStore.TOOL_PERMISSION_MODES] = JSONObject().put(tool, mode).toString() }
    }

    /** Answers every consent request with [answer] and counts them. */
    private fun <T> answeringConsent(answer: Boolean, block: suspend () -> T): Pair<T, Int> = runBlocking {
        var asked = 0
        // The listener runs in its own scope rather than as a child of runBlocking. A child would
        // keep runBlocking from returning, because the for loop over the channel never ends by
        // itself.
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            for (request in permissions.consentRequests) {
                asked++
                request.resultChannel.send(answer)
            }
        }
        // asked is read once block returns, so it counts only the prompts answered by then. The
        // finally cancels the listener even when block throws.
        try { block() to asked } finally { scope.cancel() }
    }

    @Test
    fun offersOnlyApprovedUnblockedDefaultToolsAndFindsOnDemandByKeyword() = runBlocking {
        val plain = EchoTool("plain")
        val approved = EchoTool("approved", settingKey = "${prefix}_grant")
        val unapproved = EchoTool("unapproved", settingKey = "${prefix}_missing")
        val blocked = EchoTool("blocked")
        val weather = EchoTool("weather", ToolLoadMode.ON_DEMAND)
        val lockedSnake = EchoTool("snake", ToolLoadMode.ON_DEMAND, settingKey = "${prefix}_snake")
        listOf(plain, approved, unapproved, blocked, weather, lockedSnake).forEach(registry::register)
        approve("${prefix}_grant")

        // blocked is left out by the exclusion list and unapproved because its settingKey was
        // never approved. The two ON_DEMAND tools are not in the default offer at all.
        val offered = registry.getAvailableDefinitions(listOf(blocked.name)).map { it.name }
        assertEquals(setOf(plain.name, approved.name), offered.toSet())
        // The upper-case WEATHER in a two-word query still finds the weather tool. lockedSnake is
        // not found because its key is unapproved, and a blank query finds nothing.
        assertEquals(listOf(weather.name), registry.searchTools("WEATHER  forecast").map { it.name })
        assertTrue(registry.searchTools("snake").isEmpty())
        assertTrue(registry.searchTools("   ").isEmpty())
        // Activation follows the same gate: the locked tool yields null, and the enabled one
        // yields the very instance that was registered.
        assertEquals(null, registry.activateOnDemand(lockedSnake.name))
        assertEquals(weather, registry.activateOnDemand(weather.name))
    }

    @Test
    fun alwaysAllowRunsWithoutAsking() {
        val tool = EchoTool("free").also(registry::register)
        setMode(tool.name, "ALWAYS_ALLOW")
        // Consent would be refused here, so a success with zero prompts shows that ALWAYS_ALLOW
        // never asks.
        val (result, asked) = answeringConsent(false) { executor.executeTool(tool.name, JsonObject(emptyMap()), execution) }
        assertTrue(result is ToolSuccess)
        assertEquals(0, asked)
        assertEquals(1, tool.runs)
    }

    @Test
    fun askFirstTimeAsksOnceAndRemembersTheApproval() {
        val tool = EchoTool("once").also(registry::register)
        setMode(tool.name, "ASK_FIRST_TIME")
        // Two calls with consent granted. Only the first one prompts, and the approval it records
        // lets the second one run unasked.
        val (results, asked) = answeringConsent(true) {
            List(2) { executor.executeTool(tool.name, JsonObject(emptyMap()), execution) }
        }
        assertTrue(results.all { it is ToolSuccess })
        assertEquals(1, asked)
        assertEquals(2, tool.runs)
        // The approval is kept in the settings store, not just for the executor's lifetime.
        assertTrue(runBlocking { settings.isFirstTimeApproved(tool.name) })
    }

    @Test
    fun askEveryTimeAsksEachCallAndADenialReachesTheLlmAsAFailure() {
        val tool = EchoTool("every").also(registry::register)
        setMode(tool.name, "ASK_EVERY_TIME")
        // Two calls produce two prompts, because nothing is remembered in this mode.
        val (results, asked) = answeringConsent(true) {
            List(2) { executor.executeTool(tool.name, JsonObject(emptyMap()), execution) }
        }
        assertTrue(results.all { it is ToolSuccess })
        assertEquals(2, asked)

        // A refused prompt yields a ToolFailure whose error names the tool, and the tool does not
        // run, so runs stays at 2.
        val (denied, _) = answeringConsent(false) { executor.executeTool(tool.name, JsonObject(emptyMap()), execution) }
        assertTrue((denied as ToolFailure).error.contains(tool.name))
        assertEquals(2, tool.runs)
    }

    @Test
    fun callToolFindsAndRunsOnDemandTools() = runBlocking {
        val weather = EchoTool("weather", ToolLoadMode.ON_DEMAND).also(registry::register)
        // toolExecutor is assigned after construction and before the first call, and CallToolTool
        // is registered like any other tool.
        val callTool = app.tool.CallToolTool(registry).also { it.toolExecutor = executor; registry.register(it) }
        // Nested JsonObjects stay objects. Every other value is sent as its string form, so a
        // number would arrive as a JSON string.
        fun args(vararg pairs: Pair<String, Any>) = buildJsonObject {
            pairs.forEach { (k, v) -> if (v is JsonObject) put(k, v) else put(k, v.toString()) }
        }
        val found = executor.executeTool(callTool.name, args("action" to "search", "query" to "weather"), execution)
        assertTrue((found as ToolSuccess).result.contains(weather.name))
        // tool_arguments reaches the weather tool unchanged, as the exact echo text shows.
        val ran = executor.executeTool(callTool.name, args("action" to "call", "tool_name" to weather.name, "tool_arguments" to args("city" to "北京")), execution)
        assertEquals("echo {\"city\":\"北京\"}", (ran as ToolSuccess).result)
        assertEquals(1, weather.runs)
        // Both an unknown tool_name and an argument object with no action come back as failures,
        // not exceptions.
        assertTrue(executor.executeTool(callTool.name, args("action" to "call", "tool_name" to "${prefix}_none"), execution) is ToolFailure)
        assertTrue(executor.executeTool(callTool.name, args(), execution) is ToolFailure)
    }

    @Test
    fun heatMovesColdToolsOnDemandAndKeepsHotOnesOffered() = runBlocking {
        val heat = ToolHeatPolicy(ToolHeatStore(context))
        val tools = (1..12).map { EchoTool("hot$it").also(registry::register) }
        // Six calls make the first tool hot by heat; of the rest, called once each, only the top
        // ten by heat stay offered.
        tools.forEachIndexed { i, tool -> heat.pendingCallCounts[tool.name] = if (i == 0) 6 else 1 }
        // The pending call counts reach the registry only through refreshHeat followed by applyTo.
        heat.refreshHeat()
        heat.applyTo(registry)
        val offered = registry.getAvailableDefinitions().map { it.name }.filter { it.startsWith(prefix) }
        assertTrue(tools[0].name in offered)
        // Of the twelve prefixed tools, ten stay offered, including the one with six calls. The
        // other two become enabled on-demand tools: 10 + 2 = 12.
        assertEquals(10, offered.size)
        assertEquals(2, registry.getEnabledOnDemandTools().count { it.name.startsWith(prefix) })
    }

    @Test
    fun unknownToolIsAFailure() = runBlocking {
        // No tool has this name, so the executor answers with a "Tool not found" failure.
        val result = executor.executeTool("${prefix}_nothing", JsonObject(emptyMap()), execution)
        assertTrue((result as ToolFailure).error.startsWith("Tool not found"))
    }
}
