/*
 * Stand-in for the Xiaomi account passport's sign-in (a host these machines lack), on loopback.
 * It holds one account: the one the account stand-in names (xiaomi.account.name), reached with the
 * phone number and password given here. Form POSTs, JSON answers `{code, tips, desc, ...}`:
 *   /pass/serviceLoginAuth2     user, hash (MD5 of the password, upper hex): a new identity
 *                               session and its flag (4, phone ticket), or 70016 for a wrong pair
 *   /identity/auth/sendPhoneTicket, sendEmailTicket   with the identity_session cookie: sends a
 *                               6-digit ticket (kept in [sent], the SMS a user would read);
 *                               70016 for an unknown session
 *   /identity/auth/verifyPhone, verifyEmail   ticket: the account's tokens, or 70016 for an unknown
 *                               session or a wrong ticket. The service token and ssecurity are a
 *                               new `mijia` pair of the account stand-in (refreshServiceToken), so
 *                               the Mijia cloud stand-in accepts them.
 * XiaomiApiClient.accountUrl points the app at it.
 */
package stub.passport

import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import org.json.JSONObject

class PassportStandIn(private val context: Context, private val phone: String, private val password: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** Identity sessions issued by the password step, with the ticket last sent for each. */
    private val sessions = mutableMapOf<String, String?>()
    /** The tickets sent: (phone number, ticket). */
    val sent = mutableListOf<Pair<String, String>>()

    /** Starts serving and returns the base URL. */
    fun start(): String {
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val session = (exchange.requestHeaders.getFirst("Cookie") ?: "").split(";")
                .map { it.trim() }.firstOrNull { it.startsWith("identity_session=") }?.substringAfter("=")
            val answer = synchronized(this) { answer(exchange.requestURI.path, form, session) }
            val bytes = ("&&&START&&&" + answer).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() = server.stop(0)

    private fun answer(path: String, form: Map<String, String>, session: String?): JSONObject = when (path) {
        "/pass/serviceLoginAuth2" ->
            if (form["user"] != phone || form["hash"] != hex(MessageDigest.getInstance("MD5").digest(password.toByteArray())).uppercase()) {
                refuse("账号或密码错误")
            } else {
                val id = hex(MessageDigest.getInstance("SHA-256").digest("$phone:${form["hash"]}:${sessions.size}".toByteArray()))
                sessions[id] = null
                JSONObject().put("code", 0).put("identity_session", id).put("flag", 4)
            }
        "/identity/auth/sendPhoneTicket", "/identity/auth/sendEmailTicket" ->
            if (session == null || session !in sessions) refuse("") else {
                val digest = MessageDigest.getInstance("SHA-256").digest("$session:${form["_dc"]}".toByteArray())
                val ticket = ((digest.take(4).fold(0L) { acc, b -> acc * 256 + (b.toInt() and 0xff) }) % 1_000_000).toString().padStart(6, '0')
                sessions[session] = ticket
                sent += phone to ticket
                JSONObject().put("code", 0)
            }
        "/identity/auth/verifyPhone", "/identity/auth/verifyEmail" ->
            if (session == null || sessions[session] == null) refuse("") else if (form["ticket"] != sessions[session]) refuse("验证码错误") else {
                sessions.remove(session)
                tokens()
            }
        else -> JSONObject().put("code", -1).put("desc", "unknown path $path")
    }

    /** A new `mijia` token pair of the account stand-in's account, with that account's ids. */
    private fun tokens(): JSONObject {
        val am = XiaomiAccountManager.get(context)
        val account = am.getXiaomiAccount() ?: return JSONObject().put("code", -1).put("desc", "no account")
        val issued = am.refreshServiceToken(account, "mijia", am.getServiceToken(account, "mijia", null).get(), null).get()
        val passToken = hex(MessageDigest.getInstance("SHA-256").digest("${account.name}:${issued.serviceToken}".toByteArray()))
        return JSONObject().put("code", 0).put("userId", account.name).put("cUserId", "c" + passToken.take(16))
            .put("nickname", am.getUserData(account, "acc_user_name") ?: account.name)
            .put("passToken", "V1:$passToken").put("serviceToken", issued.serviceToken).put("ssecurity", issued.security)
    }

    private fun refuse(tips: String) = JSONObject().put("code", 70016).put("tips", tips).put("desc", "refused")

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
