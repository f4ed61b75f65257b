package app.coroutines

import com.xiaomi.passport.servicetoken.ServiceTokenResult
import io.ktor.client.HttpClient
import io.ktor.util.AttributeKey

/** Holds the Ktor client that carries the account's service token. */
class ClientHolder(val client: HttpClient) {
    val httpClient: HttpClient get() = client

    companion object {
        /** The service token a request was sent with. */
        val SERVICE_TOKEN_KEY = AttributeKey<ServiceTokenResult>("ServiceToken")
    }
}
