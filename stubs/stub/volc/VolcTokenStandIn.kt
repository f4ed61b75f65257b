/*
 * Stand-in for the token endpoint that hands out Volcengine speech tokens (GET
 * .../identified/token/refresh-v2), on loopback. Each request gets a new HS256 JWT for the app id,
 * signed with a key of this server and valid for [lifetimeMillis] from the moment it is issued;
 * the answer is {"code":0,"message":"ok","data":{"app_id","jwt_token","expires_at" (epoch ms)}}.
 * While [outage] holds a message the service answers {"code":50001,"message":<outage>} instead.
 * The app reaches it through VolcTokenProvider.tokenUrl.
 */
package stub.volc

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class VolcTokenStandIn(val appId: String = "stand-in-app") : AutoCloseable {
    @Volatile var lifetimeMillis = 10 * 60_000L
    @Volatile var outage: String? = null
    /** How many tokens this server has issued. */
    val issued = AtomicInteger()

    private val key = UUID.randomUUID().toString().toByteArray()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val tokenUrl: String get() = "http://127.0.0.1:${server.address.port}/api/v1/identified/token/refresh-v2"

    init {
        server.createContext("/api/v1/identified/token/refresh-v2") { exchange ->
            val down = outage
            val body = if (down != null) {
                buildJsonObject { put("code", 50001); put("message", down) }
            } else {
                val expiresAt = System.currentTimeMillis() + lifetimeMillis
                buildJsonObject {
                    put("code", 0)
                    put("message", "ok")
                    put("data", buildJsonObject {
                        put("app_id", appId)
                        put("jwt_token", jwt(expiresAt))
                        put("expires_at", expiresAt)
                    })
                }.also { issued.incrementAndGet() }
            }
            val bytes = body.toString().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun jwt(expiresAt: Long): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val header = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = buildJsonObject { put("appid", appId); put("exp", expiresAt / 1000); put("jti", UUID.randomUUID().toString()) }
        val payload = b64.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
        return "$header.$payload." + b64.encodeToString(mac.doFinal("$header.$payload".toByteArray()))
    }

    override fun close() = server.stop(0)
}
