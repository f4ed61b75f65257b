package app.cloud.client

import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.http.HttpClientSetup
import app.sandbox.CommandResult
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.sandbox.SandboxStandInServer

/**
 * Code runs in a sandbox of the stand-in service through SandboxManager, as run_code calls it
 * (run_code itself: com.lorlarix.osbot.tools.web.BuiltinToolsTest).
 * The MCP bridge is left without a registry: the sandbox's MCP server can't start here.
 */
@RunWith(RobolectricTestRunner::class)
class SandboxTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sandbox = SandboxStandInServer()
    private val holder = ClientHolder(HttpClient(OkHttp, HttpClientSetup))
    private val client = SandboxClient(holder)
    private val manager = SandboxManager(client, SettingsDataStore(context), SandboxMcpBridge(context, client, holder))

    init { SandboxClient.baseUrl = sandbox.baseUrl }

    @After fun stop() = sandbox.close()

    @Test
    fun codeRunsInTheSandboxAndAnExpiredSandboxIsReplaced() = runBlocking {
        val python = manager.executeWithArg("user", "python", "import sys\nprint(sum(range(10)))\nsys.stderr.write('careful')", 30)
        assertEquals(CommandResult("45\n", "careful", 0), python)
        assertEquals("45\n\n[stderr]\ncareful\n[exit code: 0]", python.toDisplayText())

        // Each run tears its sandbox down afterwards; the next run finds it gone (404) and makes a new one.
        withTimeout(5_000) { while (sandbox.live.isNotEmpty()) delay(20) }
        assertEquals(CommandResult("hi\n", "", 3), manager.executeWithArg("user", "shell", "echo hi; exit 3", 30))
        assertEquals(2, sandbox.created.size)
    }
}
