/*
 * Builds an HttpClient on the Android engine, configured through
 * EngineConfigurator.httpClientConfig, and logs a debug line each time it is invoked;
 * clientFactory holds one instance.
 */
package miot.spec

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import kotlin.jvm.internal.Lambda

class SharedClientFactory(arity: Int) : Lambda<HttpClient>(arity), () -> HttpClient {
    override fun invoke(): HttpClient {
        val client = HttpClient(Android, EngineConfigurator.httpClientConfig)
        Log.d("MIoTClientManager", "Created shared HttpClient")
        return client
    }

    companion object {
        val clientFactory = SharedClientFactory(0)
    }
}
