/*
 * Stand-in for the OTA server the update check asks (a host these machines lack), on loopback.
 * Releases are published to a channel path; GET <path> answers the newest release of that channel
 * (highest versionCode) as the version JSON the app parses, and 404 for a channel with none.
 * The app reaches it through the endpoint its caller passes to OtaManager.checkForUpdates.
 */
package stub.ota

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class OtaStandInServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val releases = mutableMapOf<String, MutableList<Triple<String, Int, String>>>()

    /** Adds a release (version name, code, change log) to the channel served at [path]. */
    fun publish(path: String, version: String, versionCode: Int, changeLog: String) {
        synchronized(releases) { releases.getOrPut(path) { mutableListOf() } += Triple(version, versionCode, changeLog) }
    }

    /** Starts serving and returns the base URL. */
    fun start(): String {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val newest = synchronized(releases) { releases[path]?.maxByOrNull { it.second } }
            val body = newest?.let { (version, code, log) ->
                """{"version":"$version","versionCode":$code,"url":"${baseUrl()}/apk/$version.apk","changeLog":"$log"}"""
            }
            val bytes = (body ?: "not found").toByteArray()
            exchange.sendResponseHeaders(if (body != null) 200 else 404, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return baseUrl()
    }

    private fun baseUrl() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)
}
