package app.coroutines

import app.agent2.AccountRepository
import app.agent2.CloudProvider
import app.http.ContentNegotiationConfigurer
import com.xiaomi.passport.servicetoken.ServiceTokenResult
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.http.HttpHeaders
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the Ktor clients that carry the account's service token for a cloud provider. */
object TokenHttpClients {
    /** An engine to use instead of OkHttp (a test engine); null uses OkHttp. */
    @Volatile var engine: HttpClientEngine? = null

    fun createClient(
        provider: CloudProvider,
        accounts: AccountRepository,
        config: (HttpClientConfig<*>) -> Unit,
    ): ClientHolder {
        val setup: HttpClientConfig<*>.() -> Unit = {
            // JSON bodies (the LLM requests) are encoded by the client.
            install(ContentNegotiation, ContentNegotiationConfigurer)
            config(this)
            install("ServiceTokenCookie") {
                requestPipeline.intercept(HttpRequestPipeline.State) { attachCookie(this, accounts, provider) }
            }
        }
        return ClientHolder(engine?.let { HttpClient(it, setup) } ?: HttpClient(OkHttp, setup))
    }

    fun cookieHeader(result: ServiceTokenResult): String =
        "userId=${result.userId}; serviceToken=${result.serviceToken}"

    private fun hostMatches(host: String, domain: String): Boolean =
        host.equals(domain, true) || host.endsWith(".$domain", true)

    // Adds the service token cookie to requests sent to the account service hosts.
    private suspend fun attachCookie(
        context: PipelineContext<*, HttpRequestBuilder>,
        accounts: AccountRepository,
        provider: CloudProvider,
    ) {
        val host = context.context.url.host
        // The suffix match ignores case, so "API.Accounts.example" also qualifies.
        if (hostMatches(host, "accounts.example") ||
            hostMatches(host, "osportal.example") ||
            hostMatches(host, "filestore.example") ||
            hostMatches(host, "vendor.example")
        ) {
            // A null token result leaves the request unchanged.
            val result = withContext(Dispatchers.IO) { accounts.getServiceToken(provider) }
            if (result != null) {
                context.context.attributes.put(ClientHolder.SERVICE_TOKEN_KEY, result)
                val header = cookieHeader(result)
                val existing = context.context.headers.get(HttpHeaders.Cookie)
                // An existing "a=1" becomes "a=1; " followed by the token header.
                val next = if (existing != null) "$existing; $header" else header
                // Removing before appending leaves exactly one Cookie header rather than two.
                context.context.headers.remove(HttpHeaders.Cookie)
                context.context.headers.append(HttpHeaders.Cookie, next)
            }
        }
    }
}
