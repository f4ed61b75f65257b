/*
 * Exercises the url_fetch, run_code and memory_search tools through a ToolHarness over three
 * BuiltinTools instances: one over the HTTP client, one over a SandboxManager and one over
 * MemoryManager. The web and sandbox servers are local. Their URLs are written into static fields
 * in init, so each test instance points the tools at its own servers. Successful calls are read
 * with text, and failures through failure, which takes the error of a ToolFailure.
 */
package com.lorlarix.osbot.tools.web

import androidx.datastore.preferences.core.edit
import app.calls.data.SettingsDataStore
import app.cloud.client.SandboxClient
import app.cloud.client.SandboxManager
import app.cloud.client.SandboxMcpBridge
import app.coroutines.ClientHolder
import app.http.HttpClientSetup
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import memory.MemoryManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.sandbox.SandboxStandInServer
import stub.web.WebSearchStandIn

/** url_fetch, run_code and memory_search as DependencyFactory builds and registers them. */
@RunWith(RobolectricTestRunner::class)
class BuiltinToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val http = HttpClient(OkHttp, HttpClientSetup)
    private val web = WebSearchStandIn()
    private val sandbox = SandboxStandInServer()
    private val holder = ClientHolder(http)
    private val settings = SettingsDataStore(context)
    private val sandboxClient = SandboxClient(holder)
    private val memory = MemoryManager(context)
    /**
     * All three tool sets share one harness, so a tool name resolves no matter which instance
     * registers it.
     */
    private val tools = ToolHarness(
        BuiltinTools(http),
        BuiltinTools(SandboxManager(sandboxClient, settings, SandboxMcpBridge(context, sandboxClient, holder))),
        BuiltinTools(memory),
    )

    init {
        // Reset for each test, since urlFetchReadsThroughTheReaderAndFallsBackToThePage changes
        // readerUrl and runCodeRunsInTheSandboxAndReportsItsFailures changes
        // SandboxClient.baseUrl.
        BuiltinTools.readerUrl = "${web.baseUrl}/reader/"
        SandboxClient.baseUrl = sandbox.baseUrl
    }

    @After fun stop() { web.close(); sandbox.close() }

    /**
     * The cast throws when the tool succeeds, so a wrong success fails the test.
     */
    private fun failure(name: String, args: String) = (tools.run(name, args) as ToolFailure).error

    @Test
    fun urlFetchReadsThroughTheReaderAndFallsBackToThePage() {
        val page = "${web.baseUrl}/page/kotlin-coroutines"
        assertEquals(
            "Title: Kotlin coroutines guide\nURL Source: $page\n\nMarkdown Content:\n# Kotlin coroutines guide\n\n" +
                "Coroutines are light-weight threads for asynchronous code in Kotlin.\n",
            tools.text("url_fetch", """{"url": "$page"}"""),
        )
        val text = "Kotlin coroutines guide\nKotlin coroutines guide\nCoroutines are light-weight threads for asynchronous code in Kotlin."
        // In text mode the markup is removed and the heading, title and paragraph become plain
        // lines.
        assertEquals(text, tools.text("url_fetch", """{"url": "$page", "extract_mode": "text"}"""))
        // The reader can't read this URL (422), so the page itself is fetched and cleaned.
        BuiltinTools.readerUrl = "${web.baseUrl}/reader/x/"
        assertEquals(text, tools.text("url_fetch", """{"url": "$page"}"""))
        // max_length is raised to at least 100.
        val html = "<html><head><title>Kotlin coroutines guide</title></head><body><h1>Kotlin coroutines guide</h1><p>Coroutines are"
        // 80 is raised to 100, so the first 100 characters of the raw HTML are kept, followed by
        // the truncation note.
        assertEquals(html.take(100) + "\n\n[Content truncated...]", tools.text("url_fetch", """{"url": "$page", "extract_mode": "raw", "max_length": 80}"""))
    }

    @Test
    fun urlFetchFailures() {
        assertEquals("Invalid URL: must start with http:// or https://", failure("url_fetch", """{"url": "ftp://example.org"}"""))
        assertEquals("Parameter 'url' is required", failure("url_fetch", "{}"))
        // A server started and closed at once leaves a base URL that nothing listens on, so the
        // fetch fails at connect.
        val gone = WebSearchStandIn().run { close(); baseUrl }
        assertTrue(failure("url_fetch", """{"url": "$gone/page/kotlin-coroutines"}""").startsWith("Failed to fetch URL: "))
    }

    @Test
    fun runCodeRunsInTheSandboxAndReportsItsFailures() {
        // Output is stdout, then an [stderr] block, then the nonzero exit code.
        assertEquals(
            "42\n\n[stderr]\nwarn\n[exit code: 2]",
            tools.text("run_code", """{"language": "python", "code": "import sys\nprint(6*7)\nsys.stderr.write('warn')\nsys.exit(2)"}"""),
        )
        assertEquals("Unsupported language: ruby. Use python, javascript, or shell.", failure("run_code", """{"language": "ruby", "code": "puts 1"}"""))
        // Points the client at a closed server, so execution fails at the connection.
        SandboxClient.baseUrl = SandboxStandInServer().run { close(); baseUrl }
        assertTrue(failure("run_code", """{"language": "shell", "code": "echo hi"}""").startsWith("Code execution failed: "))
        // The settings store outlives this test, so the switch is put back.
        runBlocking { settings.dataStore.edit { it[SettingsDataStore.SANDBOX_ENABLED] = false } }
        // The finally removes the key even when the assertion fails.
        try {
            assertTrue(failure("run_code", """{"language": "shell", "code": "echo hi"}""").startsWith("Sandbox is not enabled"))
        } finally {
            runBlocking { settings.dataStore.edit { it.remove(SettingsDataStore.SANDBOX_ENABLED) } }
        }
    }

    @Test
    fun memorySearchRanksEvergreenFilesAboveOldNotesAndReadsOnlyMemory() {
        val dir = memory.getMemoryDir()!!
        // 100 days: a 30-day half-life leaves 0.10 of its one hit at any time of that day.
        val old = LocalDate.now().minusDays(100)
        File(dir, "user_profile.md").writeText("Name: Lin\nLikes green tea\n")
        File(dir, "$old.md").writeText("went hiking\nBought tea\nrested\n")
        File(memory.rootDir, "MEMORY.md").writeText("Core: prefers short answers\n")
        // secret.md holds the query word but sits outside memory/, so it must not appear in the
        // results.
        File(memory.rootDir, "secret.md").writeText("tea")

        // Each hit lists its file and score, with the matching line marked "> L<n>:" among its
        // neighbours; the evergreen profile scores 1.00 and the 100-day note 0.10.
        assertEquals(
            "### memory/user_profile.md (score: 1.00)\n  Name: Lin\n> L2: Likes green tea\n\n" +
                "### memory/$old.md (score: 0.10)\n  went hiking\n> L2: Bought tea\n  rested",
            tools.text("memory_search", """{"action": "search", "query": "tea"}"""),
        )
        // MemoryManager seeded facts/RELATIONS.md from the bundled template.
        val seeded = tools.text("memory_search", """{"action": "search", "query": "关系"}""")
        assertTrue(seeded, seeded.startsWith("### memory/facts/RELATIONS.md (score: 2.00)\n  \n> L5: | 称呼 | 关系 | 备注 |"))
        assertTrue(tools.text("memory_search", """{"action": "search", "query": "quantum"}""").startsWith("No matching memories found for: quantum."))
        assertEquals("**MEMORY.md**\nCore: prefers short answers\n", tools.text("memory_search", """{"action": "read", "path": "MEMORY.md"}"""))
        val list = tools.text("memory_search", """{"action": "list"}""")
        // Four files: MEMORY.md, the profile, the dated note and facts/RELATIONS.md; secret.md is
        // not counted.
        assertTrue(list, list.startsWith("## Memory Files (4 total)\n\n### MEMORY.md (core)\n"))
        assertTrue(list, list.contains("### memory/$old.md (dated)") && list.contains("### memory/user_profile.md (evergreen)"))

        // Reading is refused outside memory/ and MEMORY.md, even though the file exists.
        assertEquals("Access denied: only memory/ and MEMORY.md are readable", failure("memory_search", """{"action": "read", "path": "secret.md"}"""))
        assertEquals("File not found: memory/none.md", failure("memory_search", """{"action": "read", "path": "memory/none.md"}"""))
        assertEquals("Unknown action: forget. Use 'search', 'read', or 'list'.", failure("memory_search", """{"action": "forget"}"""))
    }
}
