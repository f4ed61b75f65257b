/*
 * A two-step account sign-in screen. signIn posts the phone number and a hex MD5 of the password;
 * on success it stores the identity session and delivery flag and shows the verification panel.
 * sendTicket asks for a code, and verify posts that code and returns the tokens through
 * finishWithResult. Every request goes through postForm, which shares one cookie jar, so cookies
 * set by earlier answers are sent with later posts. Network work runs on Dispatchers.IO in a
 * MainScope that onDestroy cancels, and UI updates and error handling switch back to the main
 * thread.
 */
package com.lorlarix.osbot.ui.settings.ixnetra

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import app.login.coroutine.onSendCodeResult
import app.xiaomi.ui.FocusStrokeListener
import app.xiaomi.ui.LoginColors
import app.xiaomi.ui.LoginErrorCoroutine
import app.xiaomi.ui.LoginResult
import app.xiaomi.ui.MiLoginClickListener
import app.xiaomi.ui.RoundedOutlineLiveInfo
import com.lorlarix.osbot.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miot.spec.XiaomiApiClient
import org.json.JSONObject
import java.net.CookieManager
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Signs in to the Xiaomi account with phone number and password, then verifies the identity with
 * a ticket sent by SMS (or e-mail), and returns the `mijia` service token to the caller. The
 * account server is [XiaomiApiClient.accountUrl].
 */
class MiPassportLoginActivity : Activity() {
    /**
     * Cancelled in onDestroy, so coroutines launched here end with the activity instead of
     * resuming on the main thread against it.
     */
    val scope = MainScope()
    /**
     * An in-memory cookie jar for the whole login: postForm reads from it and fills it, and
     * sendTicket adds the identity_session cookie to it, so all steps must run on this same
     * activity instance.
     */
    val cookieManager = CookieManager()
    /** The identity session of the verification step, set by the password step. */
    var identitySession: String? = null
    /** 4 sends the ticket to the phone, 8 to the e-mail address. */
    var twoFactorFlag = DEFAULT_FLAG
    /**
     * onDestroy cancels it when it is set; null means there is nothing to cancel.
     */
    var countDownTimer: CountDownTimer? = null
    lateinit var themeColors: LoginColors
    lateinit var loginButton: Button
    lateinit var sendSmsButton: Button
    lateinit var verifyButton: Button
    lateinit var statusText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var verifyHintText: TextView
    private lateinit var phoneInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var codeInput: EditText
    private lateinit var verifyPanel: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mi_passport_login)
        // Must be assigned before the loop below, which reads strokeColor and passes these colors
        // to each focus listener.
        themeColors = LoginColors(0xFF3482FF.toInt(), 0xFFD9D9D9.toInt(), 0xFF3482FF.toInt(), 0xFF999999.toInt(), 0xFFE5E5E5.toInt())
        phoneInput = requireViewById(R.id.passport_phone)
        passwordInput = requireViewById(R.id.passport_password)
        codeInput = requireViewById(R.id.passport_code)
        loginButton = requireViewById(R.id.passport_login)
        sendSmsButton = requireViewById(R.id.passport_send_ticket)
        verifyButton = requireViewById(R.id.passport_verify)
        statusText = requireViewById(R.id.passport_status)
        progressBar = requireViewById(R.id.passport_progress)
        verifyHintText = requireViewById(R.id.passport_verify_hint)
        verifyPanel = requireViewById(R.id.passport_verify_panel)
        // Each input gets its own drawable with 8 dp corners and a 1 dp stroke, plus a focus
        // listener that receives the field, the activity and the colors.
        for (field in listOf(phoneInput, passwordInput, codeInput)) {
            field.background = GradientDrawable().apply { cornerRadius = dp(8).toFloat(); setStroke(dp(1), themeColors.strokeColor) }
            field.onFocusChangeListener = FocusStrokeListener(field, this, themeColors)
        }
        sendSmsButton.background = GradientDrawable().apply { cornerRadius = dp(8).toFloat(); setStroke(dp(1), themeColors.accent) }
        // clipToOutline clips the card's children to the outline that RoundedOutlineLiveInfo
        // supplies; without the provider it would have no shape to clip to.
        requireViewById<View>(R.id.passport_card).apply { outlineProvider = RoundedOutlineLiveInfo(this@MiPassportLoginActivity); clipToOutline = true }
        requireViewById<View>(R.id.passport_cancel).setOnClickListener(MiLoginClickListener(this, 0))
        sendSmsButton.setOnClickListener(MiLoginClickListener(this, 1))
        loginButton.setOnClickListener(MiLoginClickListener { signIn() })
        verifyButton.setOnClickListener(MiLoginClickListener { verify() })
    }

    /**
     * The countdown and the coroutine scope are cancelled before super.onDestroy, so no timer tick
     * or pending network result is left running against the finished activity.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Converts dp to pixels by truncating rather than rounding: at density 2.75, dp(8) is 22 and
     * dp(1) is 2; below density 1, dp(1) would be 0.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    fun showStatus(message: String) {
        statusText.text = message
        statusText.visibility = View.VISIBLE
    }

    /**
     * Disables only the given button, so a second tap on it can't start a duplicate request; the
     * single progress bar is shared by both steps.
     */
    fun setLoading(loading: Boolean, button: Button) {
        button.isEnabled = !loading
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Posts a form with the cookies held for the URL and returns the JSON answer. */
    fun postForm(url: String, fields: Map<String, String>): JSONObject {
        // The URI keys the cookie store: cookies are read for it before the post and stored under
        // it afterwards, and the store only returns cookies whose domain and path match the URI.
        val uri = URI(url)
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Joins the pairs with "; "; when the store holds nothing for this URI the string is empty
        // and no Cookie header is sent.
        val cookies = cookieManager.cookieStore.get(uri).joinToString("; ") { "${it.name}=${it.value}" }
        if (cookies.isNotEmpty()) connection.setRequestProperty("Cookie", cookies)
        // Values are URL-encoded as UTF-8 but keys are written as given, so field names must
        // already be form-safe; for example, the value "a b" is sent as "a+b".
        connection.outputStream.use { out ->
            out.write(fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
        }
        // Reading inputStream throws on an HTTP error status, before the cookies below are stored,
        // so a failed post leaves the jar unchanged and reaches callers as an exception.
        val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        // Null keys are dropped because headerFields lists the status line under a null key;
        // CookieManager.put takes the Set-Cookie headers from the rest.
        cookieManager.put(uri, connection.headerFields.filterKeys { it != null })
        // removePrefix leaves the body unchanged when the marker is absent; a body that is still
        // not JSON makes JSONObject throw, and the callers' catch blocks report that.
        return JSONObject(body.removePrefix("&&&START&&&"))
    }

    /** The password step: on success the server opens an identity session to verify by ticket. */
    private fun signIn() {
        statusText.visibility = View.GONE
        setLoading(true, loginButton)
        // The inputs are read on the main thread before the launch, because views must not be
        // touched from the IO dispatcher.
        val user = phoneInput.text.toString()
        // The server gets 32 uppercase hex characters of the MD5 over the password's UTF-8 bytes,
        // not the password text.
        val hash = MessageDigest.getInstance("MD5").digest(passwordInput.text.toString().toByteArray())
            .joinToString("") { "%02X".format(it) }
        scope.launch(Dispatchers.IO) {
            try {
                val json = postForm(XiaomiApiClient.accountUrl + "/pass/serviceLoginAuth2",
                    mapOf("user" to user, "hash" to hash, "sid" to "mijia", "_json" to "true"))
                val session = json.optString("identity_session")
                // Success needs both code 0 and a non-empty identity_session, and a missing code
                // counts as -1; the exception's message is tips, else desc, else null.
                if (json.optInt("code", -1) != 0 || session.isEmpty()) throw Exception(message(json))
                // The session and flag are set on the main thread before the panel appears, so the
                // verification step can read them once the panel is visible.
                withContext(Dispatchers.Main) {
                    identitySession = session
                    // A missing flag falls back to 4; later steps pick the e-mail endpoints only
                    // for 8 and treat any other value as phone.
                    twoFactorFlag = json.optInt("flag", DEFAULT_FLAG)
                    setLoading(false, loginButton)
                    verifyPanel.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // The last argument tells LoginErrorCoroutine which step failed: 0 here, 1 in
                // verify and 2 in sendTicket.
                withContext(Dispatchers.Main) { LoginErrorCoroutine(this@MiPassportLoginActivity, e, 0).run() }
            }
        }
    }

    /** Sends the verification ticket to the phone (or e-mail) of the identity session. */
    suspend fun sendTicket() {
        // Runs in the caller's coroutine context and doesn't switch to IO itself, so a call from
        // the main thread would make the post fail and be reported through the error handler; only
        // the result handling moves to Main.
        try {
            // The session cookie is added only when identitySession is non-null; otherwise
            // the post goes out without it.
            identitySession?.let { session ->
                val uri = URI(XiaomiApiClient.accountUrl)
                val cookie = HttpCookie("identity_session", session)
                // Scoping the cookie to the account host and root path lets the store return it
                // for the ticket endpoints below, which are on the same host.
                cookie.domain = uri.host
                cookie.path = "/"
                cookieManager.cookieStore.add(uri, cookie)
            }
            // A twoFactorFlag of 8 selects the email ticket endpoint; every other value sends
            // a phone ticket.
            val url = XiaomiApiClient.accountUrl + (if (twoFactorFlag == 8) "/identity/auth/sendEmailTicket" else "/identity/auth/sendPhoneTicket")
            // _dc carries the current time in milliseconds, so each request's form differs.
            val obj = postForm(url, mapOf("_flag" to twoFactorFlag.toString(), "_json" to "true", "_dc" to System.currentTimeMillis().toString()))
            // optInt yields -1 when the response has no numeric code, and that value is still
            // passed on to the main-thread handler.
            val code = obj.optInt("code", -1)
            android.util.Log.d("MiPassportLogin", "SendSMS: code=$code, tips=${obj.optString("tips", "")}")
            withContext(Dispatchers.Main) { onSendCodeResult(code, obj) }
        } catch (e: Exception) {
            android.util.Log.e("MiPassportLogin", "SendSMS error", e)
            withContext(Dispatchers.Main) { LoginErrorCoroutine(this@MiPassportLoginActivity, e, 2).run() }
        }
    }

    /** Verifies the ticket; the answer carries the account's tokens. */
    private fun verify() {
        statusText.visibility = View.GONE
        setLoading(true, verifyButton)
        // The code is read on the main thread before the launch and posted as typed, with no local
        // check of its length or content.
        val ticket = codeInput.text.toString()
        scope.launch(Dispatchers.IO) {
            try {
                // Picks its endpoint from the same twoFactorFlag as sendTicket, so the code is
                // checked on the channel it was sent through: 8 for e-mail, anything else for
                // phone.
                val url = XiaomiApiClient.accountUrl + (if (twoFactorFlag == 8) "/identity/auth/verifyEmail" else "/identity/auth/verifyPhone")
                val json = postForm(url, mapOf("ticket" to ticket, "_flag" to twoFactorFlag.toString(), "_json" to "true"))
                if (json.optInt("code", -1) != 0) throw Exception(message(json))
                // getString throws when serviceToken, ssecurity, userId or cUserId is missing, so
                // a code-0 answer without them ends in the catch block; nickname and passToken
                // become null when absent or empty.
                val result = LoginResult(json.getString("serviceToken"), json.getString("ssecurity"), json.getString("userId"),
                    json.getString("cUserId"), json.optString("nickname").ifEmpty { null }, json.optString("passToken").ifEmpty { null })
                withContext(Dispatchers.Main) {
                    // The activity may have been closed while the request ran; in that case no
                    // result is set and it isn't finished a second time.
                    if (!isFinishing && !isDestroyed) finishWithResult(this@MiPassportLoginActivity, result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { LoginErrorCoroutine(this@MiPassportLoginActivity, e, 1).run() }
            }
        }
    }

    /**
     * tips wins over desc, and the result is null when both are empty; for example, {"desc":"x"}
     * gives "x".
     */
    private fun message(json: JSONObject): String? = json.optString("tips").ifEmpty { json.optString("desc") }.ifEmpty { null }

    companion object {
        /**
         * Serves both as the starting value of twoFactorFlag and as the fallback when the password
         * answer has no flag.
         */
        const val DEFAULT_FLAG = 4

        /** Returns the credentials to the caller as the extras its result handler reads. */
        @JvmStatic
        fun finishWithResult(activity: MiPassportLoginActivity, result: LoginResult) {
            // These extra keys are the contract with the caller; nickname and pass_token may be
            // null extras. setResult has to come before finish for the result to reach the caller.
            activity.setResult(RESULT_OK, Intent()
                .putExtra("service_token", result.serviceToken)
                .putExtra("ssecurity", result.ssecurity)
                .putExtra("c_user_id", result.cUserId)
                .putExtra("user_id", result.userId)
                .putExtra("nickname", result.nickname)
                .putExtra("pass_token", result.passToken))
            activity.finish()
        }
    }
}
