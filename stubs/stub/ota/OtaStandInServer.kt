/*
 * Stand-in for the OTA server the update check asks (a host these machines lack), on loopback.
 * Releases are published to a channel path; GET <path> answers the newest release of that channel
 * (highest versionCode) as the version JSON the app parses, and 404 for a channel with none. The
 * JSON's url is GET /apk/<version>.apk, which serves the APK published with that release (404 when none was).
 * The app reaches it through the endpoint its caller passes to OtaManager.checkForUpdates.
 */
package stub.ota

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class OtaStandInServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private class Release(val version: String, val versionCode: Int, val changeLog: String, val apk: ByteArray?)

    private val releases = mutableMapOf<String, MutableList<Release>>()

    /** Adds a release (version name, code, change log and its APK) to the channel served at [path]. */
    fun publish(path: String, version: String, versionCode: Int, changeLog: String, apk: ByteArray? = null) {
        synchronized(releases) { releases.getOrPut(path) { mutableListOf() } += Release(version, versionCode, changeLog, apk) }
    }

    /** Starts serving and returns the base URL. */
    fun start(): String {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val bytes = synchronized(releases) {
                if (path.startsWith("/apk/")) {
                    releases.values.flatten().firstOrNull { "/apk/${it.version}.apk" == path }?.apk
                } else {
                    releases[path]?.maxByOrNull { it.versionCode }?.let {
                        """{"version":"${it.version}","versionCode":${it.versionCode},"url":"${baseUrl()}/apk/${it.version}.apk","changeLog":"${it.changeLog}"}""".toByteArray()
                    }
                }
            }
            exchange.sendResponseHeaders(if (bytes != null) 200 else 404, (bytes ?: NOT_FOUND).size.toLong())
            exchange.responseBody.use { it.write(bytes ?: NOT_FOUND) }
        }
        server.start()
        return baseUrl()
    }

    private fun baseUrl() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    private companion object {
        val NOT_FOUND = "not found".toByteArray()
    }
}
