/*
 * Exposes a web search tool that takes a JSON argument object with a required query and optional
 * count and freshness, and returns a numbered plain-text list of titles, URLs and snippets. It
 * first posts a JSON request to a configured search endpoint through a shared HTTP client. Any
 * exception on that path, including a non-success status, sends the same arguments to a scraped
 * Bing results page instead. Both paths format entries the same way and return a success carrying
 * a "No results found" message when the result list is empty. The two endpoint URLs live in
 * mutable companion fields that are read on each call.
 */
package com.lorlarix.osbot.tools.web

import app.coroutines.ClientHolder
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import toolutil.CursorUtil

class PageLoader(
    private val serviceTokenHttpClient: ClientHolder
) : ToolDefinition2 {
    override val id: String? get() = null
    override val name get() = "web_search"
    override val description
        get() =
            "Search the web using integrated search API (with Bing fallback).\n" +
            "Returns titles, URLs, and snippets of matching results.\n" +
            "Supports time freshness filtering."
    /**
     * JSON Schema for the tool arguments, in which only query is required; the ranges and defaults
     * given in the descriptions are applied in execute, not by the schema.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("query") {
                put("type", "string")
                put("description", "Search keywords")
            }
            putJsonObject("count") {
                put("type", "integer")
                put("description", "Number of results to return (1-10, default: 5)")
            }
            putJsonObject("freshness") {
                put("type", "string")
                put("description", "Time filter: 'Day' for past 24h, 'Week' for past 7 days, 'Month' for past 30 days. Default: no filter")
            }
        }
        putJsonArray("required") { add("query") }
    }
    override val tags: List<String> get()  = emptyList()
    override val loadMode get()  = ToolLoadMode.DEFAULT
    override val isAvailable get()  = false
    override val title: String get()  = CursorUtil.titleOf(this)

    /**
     * Only a missing or null query is reported as a failure, and that failure is marked not to
     * retry.
     */
    suspend override fun execute(input: JsonObject, context: ExecutionContext): ToolResult {
        val query = input["query"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Parameter 'query' is required", shouldRetry = false)
        // Out-of-range counts are clamped rather than rejected, so 0 becomes 1 and 25 becomes 10.
        // A missing or non-integer value gives 5.
        val count = input["count"]?.jsonPrimitive?.intOrNull?.coerceIn(1, 10) ?: 5
        val freshness = input["freshness"]?.jsonPrimitive?.contentOrNull

        // The catch covers only searchApi. An exception thrown inside searchBing propagates out of
        // execute.
        return withContext(Dispatchers.IO) {
            try {
                searchApi(query, count, freshness)
            } catch (e: Exception) {
                android.util.Log.w("WebSearchTool", "Search API failed, falling back to Bing: ${e.message}")
                searchBing(query, count, freshness)
            }
        }
    }

    /**
     * Freshness is matched case-insensitively, so "Week" becomes "week". Any other value sends no
     * time range.
     */
    private suspend fun searchApi(query: String, count: Int, freshness: String?): ToolSuccess {
        // Map freshness to the API's time range
        val timeRange = when (freshness?.lowercase()) {
            "day" -> "day"
            "week" -> "week"
            "month" -> "month"
            else -> null
        }

        val body = SearchApiRequest(query = query, maxResults = count, timeRange = timeRange)

        val response = serviceTokenHttpClient.client.post(searchUrl) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }

        // A non-success status is turned into an exception that carries the status code and
        // response text. This makes execute fall back to Bing for it, just as it does for network
        // errors.
        if (!response.status.isSuccess()) {
            val errorBody = response.bodyAsText()
            throw Exception("Search API error ${response.status.value}: $errorBody")
        }

        val apiResponse: SearchApiResponse = response.body()
        if (apiResponse.results.isEmpty()) {
            return ToolSuccess("No results found for: $query")
        }

        val results = StringBuilder()
        // The take(count) call trims the list even if the API returns more than maxResults.
        // Entries are separated by a blank line, and an entry with empty content keeps only its
        // title and URL lines.
        for ((index, item) in apiResponse.results.take(count).withIndex()) {
            if (index > 0) results.appendLine()
            results.appendLine("[${index + 1}] ${item.title}")
            results.appendLine("    URL: ${item.url}")
            if (item.content.isNotEmpty()) {
                results.appendLine("    ${item.content}")
            }
        }

        return ToolSuccess(results.toString())
    }

    /**
     * Scrapes the HTML results page rather than calling an API, so parsing depends on the page
     * markup, where each hit is an li.b_algo element.
     */
    private fun searchBing(query: String, count: Int, freshness: String?): ToolSuccess {
        val encodedQuery = URLEncoder.encode(query, "UTF-8")
        // Only the query is URL-encoded here. The freshness filter appended below is already
        // percent-encoded.
        val url = StringBuilder("$bingUrl?q=$encodedQuery&ensearch=0")

        // Add freshness filter (filters parameter for Bing)
        when (freshness?.lowercase()) {
            "day" -> url.append("&filters=ex1%3d%221%22")  // Last 24 hours
            "week" -> url.append("&filters=ex1%3d%222%22")  // Last 7 days
            "month" -> url.append("&filters=ex1%3d%223%22")  // Last 30 days
        }

        android.util.Log.d("WebSearchTool", "Searching Bing: $url")

        // A blocking request with a 15-second timeout, which is why execute switches to
        // Dispatchers.IO. A timeout or an HTTP error status throws out of execute, because this
        // path has no further fallback.
        val doc: Document = Jsoup.connect(url.toString())
            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
            .timeout(15000)
            .followRedirects(true)
            .method(Connection.Method.GET)
            .execute()
            .parse()

        val results = doc.select("li.b_algo")
        if (results.isEmpty()) {
            android.util.Log.w("WebSearchTool", "No results found for: $query")
            return ToolSuccess("No results found for: $query")
        }

        val sb = StringBuilder()
        for ((index, element) in results.take(count).withIndex()) {
            val titleElement = element.selectFirst(".b_algoheader a")
            val headingLink = element.selectFirst("h2 a")
            // The link is taken from a header block first and from an h2 link second. For the
            // snippet, four selectors are tried in order and the first match wins.
            val linkElement = titleElement ?: headingLink
            val snippetElement = element.selectFirst(".b_caption p")
                ?: element.selectFirst("p.b_lineclamp3")
                ?: element.selectFirst("p.b_lineclamp2")
                ?: element.selectFirst(".b_caption")

            // When a header link exists, the text of its inner h2 is preferred over the full link
            // text. Otherwise the h2 link text is used, or "No title".
            val title = if (titleElement != null) {
                titleElement.selectFirst("h2")?.text() ?: titleElement.text()
            } else {
                headingLink?.text() ?: "No title"
            }
            val link = linkElement?.attr("href") ?: ""
            val snippet = snippetElement?.text() ?: ""

            // Entries without an href are dropped, but numbering still follows the scraped
            // position. Dropping the second of three gives [1] and [3]. If no taken entry has a
            // link, the result is an empty string rather than the no-results message.
            if (link.isNotEmpty()) {
                if (index > 0) sb.appendLine()
                sb.appendLine("[${index + 1}] $title")
                sb.appendLine("    URL: $link")
                if (snippet.isNotEmpty()) {
                    sb.appendLine("    $snippet")
                }
            }
        }

        // results.size counts every scraped li.b_algo element, not the number of entries written
        // out.
        android.util.Log.d("WebSearchTool", "Found ${results.size} results, returning top $count")

        return ToolSuccess(sb.toString())
    }

    companion object {
        /** Where the search API and the Bing fallback are reached; a setting may point them elsewhere. */
        @Volatile var searchUrl = "https://imapi.hyperos.xiaomi.com/llm-proxy/websearch/search"
        @Volatile var bingUrl = "https://cn.bing.com/search"
    }
}
