/*
 * Runs one loopback HTTP server on a free port with four handlers; the search API and the Bing
 * page share one word-count ranking, and every result link points back to this server's /page/
 * handler, so the reader can resolve the same links.
 */
package stub.web

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Stand-in for the web search API (POST llm-proxy/websearch/search), the Bing result page (GET
 * /search?q=), the pages they link to (GET /page/<slug>) and the page-reader service url_fetch
 * calls (GET /reader/<page url>, which answers the page as Markdown), on loopback. It searches its own
 * small page set: a page matches when its title or text holds a query word, ranked by how many
 * words it holds; time_range/filters keep only pages younger than a day, week or month.
 */
class WebSearchStandIn(private val pages: List<Page> = DEFAULT_PAGES) : AutoCloseable {
    data class Page(val slug: String, val title: String, val text: String, val ageDays: Int)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/llm-proxy/websearch/search") { ex -> api(ex) }
        server.createContext("/search") { ex -> bing(ex) }
        server.createContext("/page/") { ex -> page(ex) }
        server.createContext("/reader/") { ex -> reader(ex) }
        server.start()
    }

    private fun search(query: String, maxAge: Int?): List<Page> {
        val words = query.lowercase().split(Regex("\\W+")).filter { it.isNotBlank() }
        return pages.filter { maxAge == null || it.ageDays <= maxAge }
            .map { p -> p to words.count { w -> "${p.title} ${p.text}".lowercase().contains(w) } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
    }

    private fun api(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return reply(ex, 405, "text/plain", "POST only")
        val req = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val query = req["query"]?.jsonPrimitive?.contentOrNull ?: return reply(ex, 400, "text/plain", "query missing")
        val max = req["max_results"]?.jsonPrimitive?.intOrNull ?: 5
        val age = when (req["time_range"]?.jsonPrimitive?.contentOrNull) { "day" -> 1; "week" -> 7; "month" -> 30; else -> null }
        val body = buildJsonObject {
            putJsonArray("results") {
                search(query, age).take(max).forEach { p ->
                    addJsonObject { put("title", p.title); put("url", "$baseUrl/page/${p.slug}"); put("content", p.text) }
                }
            }
        }
        reply(ex, 200, "application/json", body.toString())
    }

    private fun bing(ex: HttpExchange) {
        val params = (ex.requestURI.rawQuery ?: "").split("&").mapNotNull {
            val kv = it.split("=", limit = 2); if (kv.size == 2) kv[0] to URLDecoder.decode(kv[1], "UTF-8") else null
        }.toMap()
        val age = when (params["filters"]) { "ex1=\"1\"" -> 1; "ex1=\"2\"" -> 7; "ex1=\"3\"" -> 30; else -> null }
        val items = search(params["q"] ?: "", age).joinToString("") { p ->
            "<li class=\"b_algo\"><h2><a href=\"$baseUrl/page/${p.slug}\">${p.title}</a></h2><div class=\"b_caption\"><p>${p.text}</p></div></li>"
        }
        reply(ex, 200, "text/html", "<html><body><ol id=\"b_results\">$items</ol></body></html>")
    }

    private fun page(ex: HttpExchange) {
        val p = pages.firstOrNull { it.slug == ex.requestURI.path.removePrefix("/page/") }
            ?: return reply(ex, 404, "text/plain", "no such page")
        reply(ex, 200, "text/html", "<html><head><title>${p.title}</title></head><body><h1>${p.title}</h1><p>${p.text}</p></body></html>")
    }

    private fun reader(ex: HttpExchange) {
        val url = ex.requestURI.rawPath.removePrefix("/reader/")
        // Only links to this server's own pages can be read; any other URL gets 422, whereas a
        // real reader service fetches the page from the web.
        val p = pages.firstOrNull { "$baseUrl/page/${it.slug}" == url }
            ?: return reply(ex, 422, "text/plain", "cannot read $url")
        reply(ex, 200, "text/plain", "Title: ${p.title}\nURL Source: $url\n\nMarkdown Content:\n# ${p.title}\n\n${p.text}\n")
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        val DEFAULT_PAGES = listOf(
            Page("kotlin-coroutines", "Kotlin coroutines guide", "Coroutines are light-weight threads for asynchronous code in Kotlin.", 3),
            Page("android-webview", "Android WebView basics", "WebView shows web pages inside an Android app and can run JavaScript.", 40),
            Page("mcp-intro", "Model Context Protocol", "MCP lets an assistant call tools on servers over JSON-RPC.", 0),
            Page("tea-brewing", "Brewing green tea", "Green tea brews best below boiling, for two to three minutes.", 200),
        )
    }
}
