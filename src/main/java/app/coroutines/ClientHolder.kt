package app.coroutines

import io.ktor.client.HttpClient

/**
 * Holds one configured Ktor client, so several services share its engine and settings.
 */
class ClientHolder(val client: HttpClient) {
    val httpClient: HttpClient get() = client
}
