/*
 * Runs the web_search tool end to end through ToolExecutor against a local WebSearchStandIn
 * server. The init block registers a PageLoader and points its static bingUrl at the server, and
 * each test sets the static searchUrl before its first search call, so which endpoint answers
 * depends on that order. search parses the argument JSON, runs the tool by name and casts the
 * outcome to ToolSuccess, so any other result fails the test with a ClassCastException.
 */
package com.lorlarix.osbot.tools.web

import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.http.HttpClientSetup
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolExecutor
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolRegistry
import app.tools3.ToolSuccess
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.web.WebSearchStandIn

/** web_search against the search stand-in, as the container registers it (WebSearchTool = PageLoader). */
@RunWith(RobolectricTestRunner::class)
class WebSearchToolTest {
    private val context = RuntimeEnvironment.getApplication()
    private val settings = SettingsDataStore(context)
    private val registry = ToolRegistry(settings)
    private val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
    private val execution = ExecutionContext("u", "s", PermissionManager(context))
    private val web = WebSearchStandIn()

    init {
        registry.register(PageLoader(ClientHolder(HttpClient(OkHttp, HttpClientSetup))))
        // bingUrl and searchUrl are set through the class, not an instance, so they keep their
        // values across tests in the same JVM.
        PageLoader.bingUrl = "${web.baseUrl}/search"
    }

    @After fun stop() = web.close()

    private fun search(args: String) = runBlocking {
        (executor.executeTool("web_search", Json.parseToJsonElement(args).jsonObject, execution) as ToolSuccess).result
    }

    @Test
    fun searchApiResultsAreNumberedWithUrlsAndFilteredByFreshness() {
        // A reachable search endpoint answers here, and the expected text shows the format:
        // entries numbered from [1], each followed by an indented URL line and a snippet line.
        PageLoader.searchUrl = "${web.baseUrl}/llm-proxy/websearch/search"
        assertEquals(
            "[1] Kotlin coroutines guide\n    URL: ${web.baseUrl}/page/kotlin-coroutines\n" +
                "    Coroutines are light-weight threads for asynchronous code in Kotlin.\n",
            search("""{"query": "kotlin android coroutines", "count": 5, "freshness": "Week"}"""),
        )
        // A query with no hits gives this plain message instead of an empty string.
        assertEquals("No results found for: quantum", search("""{"query": "quantum"}"""))
    }

    @Test
    fun anApiErrorFallsBackToBing() {
        // The server serves nothing at this path, so the API call fails and the single result must
        // come from the bingUrl page.
        PageLoader.searchUrl = "${web.baseUrl}/llm-proxy/missing"
        val result = search("""{"query": "android webview javascript", "count": 1}""")
        assertEquals("[1] Android WebView basics\n    URL: ${web.baseUrl}/page/android-webview\n" +
            "    WebView shows web pages inside an Android app and can run JavaScript.\n", result)
    }
}
