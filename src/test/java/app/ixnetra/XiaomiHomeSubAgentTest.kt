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
import kotlinx.serialization.json.put
import miot.spec.MIoTClientManager
import miot.spec.fetchServiceToken
import org.junit.After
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

/** The xiaomi_home sub-agent in the started app: its switch, its device tools, no account. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class XiaomiHomeSubAgentTest {
    private val server = LlmStubServer()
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
        // The chat's agent service sets up the sub-agents (nothing in the running app calls it yet).
        (app.component.chatSession.get() as ChatAgentService).initialize()
        val navController = NavController(app)
        SettingsStartupCoroutine(navController, true, 0).run()
        assertTrue(registry.getTool("agent_xiaomi_home") != null)

        val prompt = app.subAgentManager.subAgentsConfig!!.agents.single { it.name == "xiaomi_home" }.promptTxt
        assertTrue(prompt, prompt.contains("客厅 (room_id: 2001)"))
        // The sub-agent's device tool turns the lamp on in the stand-in.
        val setProperty = registry.getTool("miot_set_property")!!
        val call = Json.parseToJsonElement("""{"did":"lamp.1001","siid":2,"piid":1,"value":true}""").jsonObject
        assertTrue(setProperty.execute(call, ExecutionContext("u", "s", PermissionManager(app))) is ToolSuccess)
        assertEquals(true, cloud!!.props["lamp.1001/2/1"])

        SettingsStartupCoroutine(navController, false, 0).run()
        assertNull(registry.getTool("agent_xiaomi_home"))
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
