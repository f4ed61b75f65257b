/*
 * Runs three React Native tools through AgentCore's executor. generate_rn_ui asks the LLM server
 * for code and writes it to temp_rn_ui.js, list_rn_tools reports the apps RNAppRepository keeps
 * under its apps directory, and preview_rn_ui turns a code file into a bundle and returns an
 * rn_preview route. The route's name and decoded bundlePath then feed showReactNativeContent in a
 * Robolectric activity, where the root view and the ReactInstanceHolder's manager are inspected.
 * The React Native classes here run no JavaScript, so the tests check bundle text, root-view
 * fields and manager state.
 */
package tools.reactnative

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.children
import app.conversation.AgentCore
import app.coroutines.ClientHolder
import app.openai.ProviderRouter
import app.rn.RNAppRepository
import app.rn.RNCodeGenerator
import app.rn.ReactInstanceHolder
import app.tools3.ExecutionContext
import app.tools3.ToolFailure
import app.tools3.ToolSuccess
import app.util5.showReactNativeContent
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.lorlarix.osbot.tools.web.BuiltinTools
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.llm.LlmStubServer

/**
 * generate_rn_ui against the stand-in LLM, list_rn_tools over the apps RNAppRepository stores, and the
 * rn_preview screen running a bundle preview_rn_ui built on ReactInstanceHolder (React Native stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class ReactNativeUiToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    private val server = LlmStubServer()
    /**
     * AgentCore gets the started LLM server's base URL, so model calls go to that server and are
     * counted in server.requests.
     */
    private val core = AgentCore(context, server.start())
    private val apps = RNAppRepository(context)
    private val execution = ExecutionContext("u", "s", core.permissions)

    init {
        // The code generator reaches the model through a ProviderRouter over core's HTTP client
        // and core's LLM settings.
        core.registry.register(ReactNativeUiTool(context, RNCodeGenerator(ProviderRouter(ClientHolder(core.http)), core.llmSettings)))
        core.registry.register(BuiltinTools(apps))
        core.registry.register(subagent.RnAppTool(context, app.rn.RNBundleManager(context), apps))
    }

    @After
    fun stop() = server.stop()

    /**
     * Blocks on the executor so each test gets a ToolSuccess or ToolFailure directly; args default
     * to an empty object, which is how missing parameters are tested.
     */
    private fun run(tool: String, args: JsonObject = JsonObject(emptyMap())) = runBlocking { core.executor.executeTool(tool, args, execution) }

    @Test
    fun generatedCodeIsReviewedSavedAndListed() {
        val result = run("generate_rn_ui", buildJsonObject { put("request", "a tap counter") }) as ToolSuccess
        // One generation call, then one review call whose reply (not PASS) replaces the code.
        assertEquals(2, server.requests.size)
        // The final, reviewed code sits in filesDir/temp_rn_ui.js; it keeps the original request
        // and appears whole in the tool's result.
        val code = File(context.filesDir, "temp_rn_ui.js").readText()
        assertTrue(code.contains("Original request: a tap counter"))
        assertTrue(result.result.contains(code))

        // list_rn_tools reads what the repository saved, and it reports the app's code path as
        // <apps dir>/counter/index.js.
        apps.createApp("counter", "a tap counter", code)
        assertEquals(listOf("counter"), apps.apps.value.map { it.name })
        val listed = (run("list_rn_tools") as ToolSuccess).result
        assertTrue(listed, listed.contains("- **counter** [enabled]"))
        assertTrue(listed.contains("code_path: " + File(apps.getAppsDir(), "counter/index.js").absolutePath))
    }

    @Test
    fun failuresAndUnreadableAppsAreReported() {
        assertTrue((run("generate_rn_ui") as ToolFailure).error.contains("Missing 'request'"))
        // The preview builds only code the app wrote itself.
        assertTrue((run("preview_rn_ui") as ToolFailure).error.contains("Missing 'code_path'"))
        assertTrue((run("preview_rn_ui", buildJsonObject { put("code_path", "/etc/hosts") }) as ToolFailure).error.startsWith("Code not found"))
        // An app directory whose meta.json does not parse is left out of the list.
        File(apps.getAppsDir(), "broken").mkdirs()
        File(apps.getAppsDir(), "broken/meta.json").writeText("{not json")
        // With only the unparsable app present the list is empty, so the tool answers with its
        // empty-list text rather than a failure.
        assertEquals("No React Native tools saved yet.", (run("list_rn_tools") as ToolSuccess).result)
        // The preview file cannot be written when a directory holds its name.
        File(context.filesDir, "temp_rn_ui.js").mkdirs()
        val failed = run("generate_rn_ui", buildJsonObject { put("request", "x") })
        // The whole result's toString is the assertion message, so an unexpected success shows up
        // in the report.
        assertTrue(failed.toString(), (failed as ToolFailure).error.startsWith("Failed to generate RN UI"))
    }

    @Test
    fun previewRouteRunsTheBundleTheToolBuilt() {
        val code = File(context.filesDir, "temp_rn_ui.js")
        code.writeText("var React = require('react');\nvar sizes = [1, 2].map(n => Math.max(n, 2) * 2);\n" +
            "module.exports = function () { return React.createElement('Text', null, 'hi'); };")
        // The text after "Route: " has the form rn_preview/<name>?bundlePath=<url-encoded path>.
        // The bundle path is decoded next, and the name between "rn_preview/" and "?" is taken
        // below.
        val route = (run("preview_rn_ui", buildJsonObject { put("code_path", code.path) }) as ToolSuccess).result.substringAfter("Route: ")
        val bundle = URLDecoder.decode(route.substringAfter("bundlePath="), "UTF-8")
        // The base bundle asset comes first, then the app's code registered as OSBotDefault.
        assertTrue(File(bundle).readText().startsWith(context.assets.open("index.android.bundle").reader().readText()))
        // An arrow with an expression body becomes a function closed where the expression ends.
        assertTrue(File(bundle).readText().contains("var sizes = [1, 2].map(function(n) { return Math.max(n, 2) * 2 });"))

        val holder = ReactInstanceHolder(context)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // showReactNativeContent gets the module name, the bundle path, an empty callback and the
        // holder, which ends up owning the manager checked below.
        activity.get().setContent { showReactNativeContent(route.substringBefore("?").substringAfter("rn_preview/"), bundle, {}, holder) }
        // The Compose node with text "App" shows the screen composed before the view tree is
        // searched.
        compose.onNodeWithText("App").assertExists()
        // Depth-first search of the activity's views for the first ReactRootView, since it is
        // nested inside the Compose hierarchy.
        fun rootOf(v: View): ReactRootView? = v as? ReactRootView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { rootOf(it) }
        val root = rootOf(activity.get().window.decorView)!!
        val manager = holder.reactInstanceManager!!
        assertEquals("OSBotDefault", root.jsModuleName)
        assertEquals(manager, root.reactInstanceManager)
        assertEquals(bundle, manager.jsBundleFile)
        // The packages create exactly one native module, OSBotToolBridge.
        assertEquals(listOf("OSBotToolBridge"), manager.nativeModules!!.map { it.getName() })
        // RESUMED after setup() shows the activity's resume reached the manager.
        assertEquals(LifecycleState.RESUMED, manager.lifecycleState)
        // The screen's lifecycle reaches the manager through ReactHostLifecycleObserver.
        activity.pause()
        assertEquals(LifecycleState.BEFORE_RESUME, manager.lifecycleState)
    }

    @Test
    fun anotherBundleReplacesTheManagerAndAMissingOneKeepsIt() {
        val holder = ReactInstanceHolder(context)
        // Two empty bundle files are enough, since no JavaScript runs.
        val (a, b) = listOf("a", "b").map { File(context.filesDir, "$it.bundle").apply { writeText("") }.path }
        // path is Compose state, so assigning it recomposes showReactNativeContent with the new
        // bundle.
        var path by mutableStateOf(a)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { showReactNativeContent("x", path, {}, holder) }
        // waitForIdle lets recomposition and its effects finish before the holder is read.
        compose.waitForIdle()
        val first = holder.reactInstanceManager!!
        path = b
        compose.waitForIdle()
        // Switching to bundle b destroyed the first manager and built a second one for b.
        assertTrue(first.destroyed)
        val second = holder.reactInstanceManager!!
        assertEquals(b, second.jsBundleFile)
        path = File(context.filesDir, "missing.bundle").path
        compose.waitForIdle()
        // A bundle path with no file behind it keeps the current manager instance.
        assertSame(second, holder.reactInstanceManager)
    }
}
