/*
 * Implements one two-argument suspend function whose behavior is fixed by the public constructor
 * that built it. The receiver is either a FlowCollector that gets one emitted value, or a Ktor
 * request pipeline context whose Cookie header may be extended. Only the account constructor fills
 * input; every constructor stores its argument or provider in payload, and invoke casts them back
 * according to kind.
 */
@file:Suppress("UNCHECKED_CAST")

package app.auth

import app.browser.BackgroundTask
import app.agent2.AccountRepository
import app.agent2.CloudProvider
import app.coroutines.ClientHolder
import app.coroutines.TokenHttpClients
import app.chat.ui.ComposeUtils
import app.callagent.SuspendTasks
import com.xiaomi.passport.servicetoken.ServiceTokenResult
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import llm.client.LlmConfig

/** Suspend lambda shared by several flow operators and a request interceptor, selected by [kind]. */
class TokenCookieLambda private constructor(
    val kind: Int,
    val input: Any?,
    val payload: Any?,
) : suspend (Any?, Any?) -> Unit {

    constructor(transform: SuspendTasks) : this(0, null, transform)

    constructor(transform: suspend (Any?, Any?) -> Any?) : this(1, null, transform)

    constructor(accounts: AccountRepository, provider: CloudProvider) : this(2, accounts, provider)

    constructor(label: String) : this(3, null, label)

    /**
     * For kind 2 the value argument is ignored. Kinds 1 and 3 need value to be an array with at
     * least two and five elements respectively.
     */
    override suspend fun invoke(receiver: Any?, value: Any?) {
        when (kind) {
            0 -> (receiver as FlowCollector<Any?>).runTask(value)
            1 -> (receiver as FlowCollector<Any?>).runPair(value as Array<Any?>)
            2 -> attachCookie(receiver as PipelineContext<*, HttpRequestBuilder>)
            else -> (receiver as FlowCollector<Any?>).emitConfig(value as Array<Any?>)
        }
    }

    private suspend fun FlowCollector<Any?>.runTask(value: Any?) {
        emit((payload as SuspendTasks).invoke(value))
    }

    private suspend fun FlowCollector<Any?>.runPair(values: Array<Any?>) {
        emit((payload as suspend (Any?, Any?) -> Any?).invoke(values[0], values[1]))
    }

    /**
     * Matches the domain itself or any subdomain, ignoring case. For example, api.accounts.example
     * matches accounts.example, but myaccounts.example does not, because the leading dot is
     * required.
     */
    private fun hostMatches(host: String, domain: String): Boolean =
        host.equals(domain, true) || host.endsWith(".$domain", true)

    // Adds the service token cookie to requests sent to the account service hosts.
    private suspend fun attachCookie(context: PipelineContext<*, HttpRequestBuilder>) {
        val host = context.context.url.host
        if (hostMatches(host, "accounts.example") ||
            hostMatches(host, "osportal.example") ||
            hostMatches(host, "filestore.example") ||
            hostMatches(host, "vendor.example")
        ) {
            // The token lookup runs on the IO dispatcher, and a null result leaves the request
            // untouched.
            val result = withContext(
                Dispatchers.IO, BackgroundTask(input as AccountRepository, payload as CloudProvider, null, 18),
            ) as ServiceTokenResult?
            if (result != null) {
                context.context.attributes.put(ClientHolder.SERVICE_TOKEN_KEY, result)
                val header = TokenHttpClients.cookieHeader(result)
                val existing = context.context.headers.get(HttpHeaders.Cookie)
                val next = if (existing != null) ComposeUtils.concat3(existing, "; ", header) else header
                // Removing the old header before appending leaves a single combined Cookie header
                // rather than two separate entries.
                context.context.headers.remove(HttpHeaders.Cookie)
                context.context.headers.append(HttpHeaders.Cookie, next)
            }
        }
    }

    /**
     * Reads a String and a Double, then three Strings in which an empty value becomes null. The
     * constructor's label fills the final argument.
     */
    private suspend fun FlowCollector<Any?>.emitConfig(args: Array<Any?>) {
        val config = LlmConfig(
            args[0] as String,
            args[1] as Double,
            null,
            (args[2] as String).ifEmpty { null },
            (args[3] as String).ifEmpty { null },
            null,
            (args[4] as String).ifEmpty { null },
            payload as String,
        )
        emit(config)
    }
}
