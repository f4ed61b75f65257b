/*
 * Signing in again takes two HTTP calls over one client that never follows redirects. The first is
 * a serviceLogin request carrying the userId and passToken cookies, and its JSON gives a location
 * URL, a nonce and ssecurity. The second is a GET to that location signed with clientSign, and its
 * Set-Cookie headers carry the serviceToken. A refusal or any missing field yields null, while
 * network errors throw from execute.
 */
package miot.spec

import android.util.Base64
import java.net.URLEncoder
import java.security.MessageDigest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** Signs in to the `mijia` service again with the account's passToken (the account server's serviceLogin). */
object XiaomiApiClient {
    /** The account server; a setting may point it elsewhere. */
    @Volatile var accountUrl = "https://account.xiaomi.com"

    /**
     * With redirects off, the serviceToken cookie is read from the location response itself rather
     * than from the end of a redirect chain.
     */
    private val client = OkHttpClient.Builder().followRedirects(false).build()

    /** Returns (serviceToken, ssecurity), or null when the passToken is refused. */
    fun loginWithPassToken(userId: String, passToken: String): Pair<String, String>? {
        val login = Request.Builder().url("$accountUrl/pass/serviceLogin?sid=mijia&_json=true")
            .header("Cookie", "userId=$userId; passToken=$passToken").build()
        val body = client.newCall(login).execute().use { it.body?.string() } ?: return null
        // A literal prefix ahead of the JSON is stripped before parsing.
        val json = JSONObject(body.removePrefix("&&&START&&&"))
        val location = json.optString("location")
        val ssecurity = json.optString("ssecurity")
        if (json.optInt("code", -1) != 0 || location.isEmpty() || ssecurity.isEmpty()) return null
        // clientSign is the Base64 SHA-1 of "nonce=<nonce>&<ssecurity>", URL-encoded because it is
        // appended to the location's query string.
        val sign = MessageDigest.getInstance("SHA-1").digest("nonce=${json.optString("nonce")}&$ssecurity".toByteArray())
        val clientSign = URLEncoder.encode(Base64.encodeToString(sign, Base64.NO_WRAP), "UTF-8")
        val tokenRequest = Request.Builder().url("$location&clientSign=$clientSign").build()
        val serviceToken = client.newCall(tokenRequest).execute().use { response ->
            response.headers("Set-Cookie").firstNotNullOfOrNull { cookie ->
                cookie.substringBefore(';').takeIf { it.startsWith("serviceToken=") }?.substringAfter('=')
            }
        } ?: return null
        return serviceToken to ssecurity
    }
}
