/*
 * Drives three AgentTool kinds through ToolHarness, each built from different constructor
 * arguments: credential filling uses a BrowserSession, CredentialStore and CredentialManager,
 * sandbox file transfer uses a SandboxManager pointed at SandboxStandInServer, and mini-app saving
 * uses an RNAppRepository. Each test calls the harness by tool name with a JSON argument string,
 * then checks the success text or, through failure, the ToolFailure error. The credential test
 * relies on fill, which runs the tool on its own thread and pumps the main looper, because the
 * fill waits on WebView script callbacks and on a prompt answer.
 */
package browser

import android.os.Looper
import android.webkit.ValueCallback
import app.browser.BrowserSession
import app.browser.CredentialManager
import app.browser.CredentialStore
import app.calls.data.SettingsDataStore
import app.cloud.client.SandboxClient
import app.cloud.client.SandboxManager
import app.cloud.client.SandboxMcpBridge
import app.coroutines.ClientHolder
import app.http.HttpClientSetup
import app.rn.RNAppRepository
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.tools.browser.Credential
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.sandbox.SandboxStandInServer

/** The three AgentTool kinds as DependencyFactory builds them, through ToolExecutor. */
@RunWith(RobolectricTestRunner::class)
class AgentToolTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The cast is unchecked, so a ToolSuccess here throws ClassCastException and fails the test
     * instead of yielding an error string.
     */
    private fun failure(result: ToolResult) = (result as ToolFailure).error

    /**
     * Robolectric's WebView runs no JavaScript: the call runs on another thread while the main
     * looper is driven here, each input script is answered as the page would, and the credential
     * prompt is answered with [typed].
     */
    private fun fill(h: ToolHarness, session: BrowserSession, prompts: CredentialManager, args: String, typed: Credential?, scripts: MutableList<String>): ToolResult {
        // Answers every prompt the tool sends on requestChannel with typed, and a null typed acts
        // as a dismissed prompt; the loop keeps running until it is cancelled after the call ends.
        val answerer = CoroutineScope(Dispatchers.Default).launch { for (r in prompts.requestChannel) r.resultChannel.send(typed) }
        var result: ToolResult? = null
        // h.run blocks until the tool finishes, so it runs off the test thread, which must stay
        // free to idle the main looper where the WebView callbacks are delivered.
        val call = thread { result = h.run("browser_fill_credentials", args) }
        // Starts from the callback already present before the call, so a callback left by an
        // earlier fill is not answered again as if it were new.
        var answered: ValueCallback<String>? = shadowOf(session.webView!!).lastEvaluatedJavascriptCallback
        while (call.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            val callback = shadowOf(session.webView!!).lastEvaluatedJavascriptCallback
            // The comparison is by identity: each evaluated script leaves a new callback object,
            // so a changed reference means a new script is waiting. In the first fill, the
            // username script becomes scripts[0] and the password script becomes scripts[1].
            if (callback != null && callback !== answered) {
                answered = callback
                scripts += shadowOf(session.webView!!).lastEvaluatedJavascript
                // Every script gets the same canned reply, written as a JSON string literal the
                // way evaluateJavascript hands back results.
                callback.onReceiveValue("\"已输入文本到: INPUT\"")
            }
            // The short sleep keeps the loop from spinning hot while the tool thread works between
            // scripts.
            Thread.sleep(2)
        }
        answerer.cancel()
        // This is non-null because the loop exits only once the thread has finished, after run
        // returned and result was assigned.
        return result!!
    }

    @Test
    fun browserFillCredentialsTypesTheSavedOrPromptedLogin() {
        val session = BrowserSession(context)
        val store = CredentialStore(context)
        val prompts = CredentialManager()
        val h = ToolHarness(AgentTool(session, store, prompts))
        session.getOrCreateWebView().loadUrl("https://example.org/login")
        session.onPageOpened()
        val scripts = mutableListOf<String>()
        // password_index is a JSON string and username_index a number, yet the scripts below show
        // both become plain integers: var idx = 2 and var idx = 3.
        val args = """{"username_index":2,"password_index":"3"}"""

        // Nothing saved: the user's answer to the prompt is typed and saved, and the password is not told to the LLM.
        val first = fill(h, session, prompts, args, Credential("ann", "s3cret"), scripts)
        assertEquals("已填入 example.org 的新输入凭据，请用 browser_click 提交登录", (first as ToolSuccess).result)
        assertTrue(scripts[0].contains("var idx = 2;") && scripts[0].contains("el.value = 'ann';"))
        assertTrue(scripts[1].contains("var idx = 3;") && scripts[1].contains("el.value = 's3cret';"))
        assertEquals(Credential("ann", "s3cret"), store.getCredential("example.org"))

        // Saved: no prompt (an answer would be a different login).
        scripts.clear()
        val second = fill(h, session, prompts, args, Credential("bob", "x"), scripts)
        assertEquals("已填入 example.org 的已保存凭据，请用 browser_click 提交登录", (second as ToolSuccess).result)
        // The password script still types the saved s3cret rather than the offered x, which shows
        // that no prompt answer was used.
        assertTrue(scripts[1].contains("el.value = 's3cret';"))

        // force drops the saved login; a dismissed prompt leaves none and fills nothing.
        scripts.clear()
        // The answerer sends null here, and the tool fails without evaluating any script, so fill
        // returns as soon as the tool does.
        assertEquals("用户未提供 example.org 的凭据", failure(fill(h, session, prompts, """{"username_index":2,"password_index":3,"force":true}""", null, scripts)))
        assertNull(store.getCredential("example.org"))
        assertTrue(scripts.isEmpty())
        // This call is made directly, without fill: the argument check fails before any prompt or
        // script, so nothing waits on the looper.
        assertEquals("必须提供 username_index 和 password_index", failure(h.run("browser_fill_credentials", """{"username_index":2}""")))
    }

    @Test
    fun sandboxFileMovesPhoneFilesIntoTheSandbox() {
        SandboxStandInServer().use { sandbox ->
            SandboxClient.baseUrl = sandbox.baseUrl
            val holder = ClientHolder(HttpClient(OkHttp, HttpClientSetup))
            val client = SandboxClient(holder)
            val manager = SandboxManager(client, SettingsDataStore(context), SandboxMcpBridge(context, client, holder))
            val h = ToolHarness(AgentTool(context, manager))
            // local_path values resolve against the parent of the app's external files directory,
            // so notes/data.csv below is the file the upload reads.
            val root = context.getExternalFilesDir(null)!!.parentFile!!
            File(root, "notes/data.csv").apply { parentFile!!.mkdirs(); writeText("a,b\n1,2\n") }

            // 8 bytes is the length of "a,b\n1,2\n": three characters and a newline, twice.
            assertEquals("已上传 notes/data.csv 到沙箱 /home/user/data.csv（8 字节）",
                h.text("sandbox_file", """{"action":"upload","local_path":"notes/data.csv","sandbox_path":"/home/user/data.csv"}"""))
            assertArrayEquals("a,b\n1,2\n".toByteArray(), sandbox.uploads["/home/user/data.csv"])

            // A file the sandbox does not hold fails the download, in that sandbox alone, and writes
            // nothing on the phone.
            val missing = failure(h.run("sandbox_file", """{"action":"download","local_path":"notes/out.csv","sandbox_path":"/home/user/out.csv"}"""))
            assertTrue(missing, missing.startsWith("沙箱文件传输失败: File download failed: 404"))
            assertEquals(2, sandbox.created.size)
            assertFalse(File(root, "notes/out.csv").exists())
            // An absolute path outside the root is refused with an Invalid local_path error
            // instead of being read.
            assertTrue(failure(h.run("sandbox_file", """{"action":"upload","local_path":"/etc/passwd","sandbox_path":"/home/user/p"}""")).startsWith("Invalid local_path"))
        }
    }

    @Test
    fun saveRnToolStoresGeneratedCodeAsAMiniApp() {
        val apps = RNAppRepository(context)
        val h = ToolHarness(AgentTool(apps))
        // The code is written to a file and passed by path, because the tool takes code_path
        // rather than inline source.
        val code = File(context.filesDir, "temp_rn_ui.js").apply { writeText("export default function App() { return null; }") }

        // The result text is not checked; success shows instead in the repository's apps list and
        // in the copied counter/index.js.
        h.text("save_rn_tool", """{"name":"counter","code_path":"${code.path}","description":"a tap counter"}""")
        assertEquals(listOf("counter" to "a tap counter"), apps.apps.value.map { it.name to it.description })
        assertEquals(code.readText(), File(apps.getAppsDir(), "counter/index.js").readText())

        // A name containing .. and a separator is refused with an Invalid name error.
        assertTrue(failure(h.run("save_rn_tool", """{"name":"../x","code_path":"${code.path}"}""")).startsWith("Invalid name"))
        // For a rejected code_path, the error names the path exactly as it was given.
        assertEquals("Code not found: /etc/hosts", failure(h.run("save_rn_tool", """{"name":"x","code_path":"/etc/hosts"}""")))
    }
}
