package app.coroutines

import io.ktor.client.HttpClient

/** Holds the Ktor client that carries the account's service token. */
class ClientHolder(val client: HttpClient) {
    val httpClient: HttpClient get() = client
}
