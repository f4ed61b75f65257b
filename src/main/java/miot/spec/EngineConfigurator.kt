/*
 * One function class serves as several configuration lambdas, chosen by kind: kind 0 sets OkHttp
 * connect and read timeouts, kind 1 installs androidEngine as the client engine, and every other
 * kind makes a Json builder ignore unknown keys. The companion holds one instance per kind, with
 * kinds 2, 3 and 4 behaving the same. Each branch casts its receiver, so passing the wrong builder
 * type for a kind throws ClassCastException.
 */
package miot.spec

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonBuilder
import kotlin.jvm.internal.Lambda

class EngineConfigurator(arity: Int, private val kind: Int)
    : Lambda<Unit>(arity),
    (Any?) -> Unit
{
    companion object {
        val androidEngine = EngineConfigurator(1, 0)
        val httpClientConfig = EngineConfigurator(1, 1)
        val jsonConfigA = EngineConfigurator(1, 2)
        val jsonConfigB = EngineConfigurator(1, 3)
        val jsonConfigLazy = EngineConfigurator(1, 4)
    }

    override fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                val b = receiver as OkHttpConfig
                // Each timeout is 30 seconds.
                b.config { connectTimeout(30, TimeUnit.SECONDS); readTimeout(30, TimeUnit.SECONDS) }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val b = receiver as HttpClientConfig<OkHttpConfig>
                b.engine(androidEngine)
            }
            else -> {
                val b = receiver as JsonBuilder
                // Lets decoding skip JSON fields that the target classes do not declare.
                b.ignoreUnknownKeys = true
            }
        }
    }
}
