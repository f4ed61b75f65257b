package app.ixnetra

import android.os.Looper
import androidx.navigation.NavController
import app.agent.ChatAgentService
import app.auth2.MIoTHttpClient
import app.component.SettingsStartupCoroutine
import app.component.ToolRegistryEntryPoint
import app.tools3.ExecutionContext
import app.permission.PermissionManager
import app.tools3.ToolFailure
import app.tools3.ToolSuccess
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.startApp
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import miot.spec.MIoTClientManager
import miot.spec.SpecStdLib
import miot.spec.fetchServiceToken
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.lorlarix.osbot.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stub.llm.LlmStubServer
import stub.mijia.MijiaCloudStandIn
import stub.miotspec.MiotSpecStandIn
import stub.miotspec.StandInUrns

/** The xiaomi_home sub-agent in the started app: its switch, a chat turn through it, no account. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class XiaomiHomeSubAgentTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = LlmStubServer()
    /**
     * Created inside start because it needs the application. It is nullable so stop still works if
     * start never ran.
     */
    private var cloud: MijiaCloudStandIn? = null

    @After
    fun stop() {
        server.stop()
        cloud?.stop()
        listOf("name", "serviceToken.mijia", "ssecurity.mijia").forEach { System.clearProperty("xiaomi.account.$it") }
    }

    private fun start(): OSbotApplication {
        val app = startApp(server.start())
        System.setProperty("xiaomi.account.serviceToken.mijia", "token-1")
        System.setProperty("xiaomi.account.ssecurity.mijia", "c3NlY3VyaXR5LTEyMzQ1Ng==")
        MIoTHttpClient.baseUrl = MijiaCloudStandIn(app).also { cloud = it }.start()
        // Drains main-looper work queued by the app start before MIoTClientManager is initialized.
        shadowOf(Looper.getMainLooper()).idle()
        MIoTClientManager.init(app)
        runBlocking { MIoTClientManager.logout() }
        return app
    }

    @Test
    fun theSwitchRegistersTheSubAgentWhoseToolTurnsTheLampOn() = runBlocking {
        val app = start()
        MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
        val registry = EntryPointAccessors.fromApplication(app, ToolRegistryEntryPoint::class.java).toolRegistry()
        // The chat's agent service sets up the sub-agents (the chat screen's ViewModel starts it).
        (app.component.chatSession.get() as ChatAgentService).initialize()
        val navController = NavController(app)
        // Run with true, the settings startup step registers the sub-agent's tool. The same call
        // with false at the end removes it again.
        SettingsStartupCoroutine(navController, true, 0).run()
        assertTrue(registry.getTool("agent_xiaomi_home") != null)

        val prompt = app.subAgentManager.subAgentsConfig!!.agents.single { it.name == "xiaomi_home" }.promptTxt
        assertTrue(prompt, prompt.contains("客厅 (room_id: 2001)"))
        // A chat turn hands the task to the sub-agent, whose turn calls the device tool: the lamp goes on.
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Drains the main looper and reports whether a node described as 发送 exists, meaning the
        // chat screen has composed.
        val idleBar = {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty()
        }
        compose.waitUntil(20_000, idleBar)
        // The inner /tool call is escaped so that it can sit as a JSON string inside the outer
        // task argument. The outer call reaches the sub-agent, whose own turn then runs
        // miot_set_property on the lamp.
        val task = """/tool miot_set_property {\"did\":\"lamp.1001\",\"siid\":2,\"piid\":1,\"value\":true}"""
        compose.onNode(hasSetTextAction()).performTextInput("""/tool agent_xiaomi_home {"task":"$task"}""")
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); cloud!!.props["lamp.1001/2/1"] == true }
        // The turn ends (its tool cards stop running) before the screen closes.
        compose.waitUntil(30_000) { idleBar() && compose.onAllNodesWithContentDescription("停止", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        scenario.close()

        SettingsStartupCoroutine(navController, false, 0).run()
        assertNull(registry.getTool("agent_xiaomi_home"))
    }

    @Test
    fun theToolsUseTheDeviceSpecByNameDownloadedOnce() = runBlocking {
        val app = start()
        MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
        val site = MiotSpecStandIn().also { SpecStdLib.specUrl = it.baseUrl; SpecStdLib.cdnUrl = it.baseUrl }
        val registry = EntryPointAccessors.fromApplication(app, ToolRegistryEntryPoint::class.java).toolRegistry()
        val context = ExecutionContext("u", "s", PermissionManager(app))
        // Runs a tool straight from the registry, bypassing the executor, with arguments parsed
        // from JSON text.
        val call = { tool: String, args: String -> runBlocking { registry.getTool(tool)!!.execute(Json.parseToJsonElement(args).jsonObject, context) } }
        // The spec maps property names to iids. light.brightness has iid 2.2, which is siid 2 and
        // piid 2, the key checked below.
        val spec = Json.parseToJsonElement((call("miot_get_device_spec", """{"did":"lamp.1001"}""") as ToolSuccess).result).jsonObject
        assertEquals("2.2", spec["properties"]!!.jsonObject["light.brightness"]!!.jsonObject["iid"]!!.jsonPrimitive.content)
        // Setting the property by name stores 40 under lamp.1001/2/2. The toggle action then turns
        // property 2/1 to true.
        assertTrue(call("miot_set_property", """{"did":"lamp.1001","name":"light.brightness","value":40}""") is ToolSuccess)
        assertTrue(call("miot_run_action", """{"did":"lamp.1001","name":"light.toggle"}""") is ToolSuccess)
        assertEquals(40, cloud!!.props["lamp.1001/2/2"])
        assertEquals(true, cloud!!.props["lamp.1001/2/1"])
        // A single entry after three calls means the spec was downloaded once and reused.
        assertEquals(listOf(StandInUrns.LAMP), site.instanceRequests)
        site.close()
    }

    @Test
    fun theCameraToolStopsAtTheSdkLicenceRefusal() = runBlocking {
        val app = start()
        MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
        // As the camera settings page stores its switch.
        MIoTClientManager.getTokenStorage().saveSetting("camera_enabled", "1")
        val registry = EntryPointAccessors.fromApplication(app, ToolRegistryEntryPoint::class.java).toolRegistry()
        val call = Json.parseToJsonElement("""{"did":"camera.1003"}""").jsonObject
        val result = registry.getTool("miot_camera_capture")!!.execute(call, ExecutionContext("u", "s", PermissionManager(app)))
        assertEquals("P2P SDK initialization failed", (result as ToolFailure).error)
    }

    @Test
    fun withoutASignedInAccountTheToolAnswersItsOwnError() = runBlocking {
        val app = start()
        System.clearProperty("xiaomi.account.name")
        val registry = EntryPointAccessors.fromApplication(app, ToolRegistryEntryPoint::class.java).toolRegistry()
        val tool = registry.getTool("miot_set_property")!!
        val call = Json.parseToJsonElement("""{"did":"lamp.1001","siid":2,"piid":1,"value":true}""").jsonObject
        val result = tool.execute(call, ExecutionContext("u", "s", PermissionManager(app)))
        assertEquals("未授权，请先在设置中授权米家", (result as ToolFailure).error)
        assertEquals(false, cloud!!.props["lamp.1001/2/1"])
    }
}
