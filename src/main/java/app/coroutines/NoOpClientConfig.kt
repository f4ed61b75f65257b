package app.coroutines

import io.ktor.client.HttpClientConfig

/** Leaves the client's configuration as it is. */
object NoOpClientConfig : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {}
}
