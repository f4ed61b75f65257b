/*
 * Signs in through MiPassportLoginActivity with phone and password and then an SMS ticket, against
 * a local passport server whose URL replaces XiaomiApiClient.accountUrl for each test. ticketSent
 * brings the activity to the point where one ticket has been sent. The first test enters the
 * recorded ticket, checks the activity's result extras, then stores them as a token and lists
 * homes through MIoTClientManager. The second enters a wrong ticket and expects an error with the
 * activity still open.
 */
package com.lorlarix.osbot.ui.settings.ixnetra

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import kotlinx.coroutines.runBlocking
import miot.spec.MIoTClientManager
import miot.spec.MijiaCloudSignIn
import miot.spec.XiaomiApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.passport.PassportStandIn

/** Password and ticket sign-in against the passport stand-in; the issued token reaches the Mijia cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class MiPassportLoginActivityTest {
    /**
     * The rule's context is the one the passport is built with.
     */
    @get:Rule
    val signedIn = MijiaCloudSignIn()
    /**
     * The form in ticketSent types this same phone and password.
     */
    private val passport = PassportStandIn(signedIn.context, "13800001234", "pw-5678")
    /**
     * Read when the instance is built, before start replaces it, so stop can put the earlier value
     * back.
     */
    private val accountUrl = XiaomiApiClient.accountUrl

    @Before
    fun start() {
        // start returns the local server's address, which the activity's account calls then use.
        XiaomiApiClient.accountUrl = passport.start()
    }

    @After
    fun stop() {
        // Stops the server, then restores the URL so later tests in the same process see the saved
        // value.
        passport.stop()
        XiaomiApiClient.accountUrl = accountUrl
    }

    @Test
    fun phonePasswordAndTicketSignInGivesATokenTheCloudAccepts() {
        val activity = ticketSent()
        // single() also asserts exactly one ticket was sent; the pair's second element is the
        // ticket text.
        activity.requireViewById<EditText>(R.id.passport_code).setText(passport.sent.single().second)
        activity.verifyButton.performClick()
        // The activity finishing marks the end of a successful sign-in, after which its result can
        // be read.
        waitFor { activity.isFinishing }
        val data = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1234567", data.getStringExtra("user_id"))
        assertNotEquals("token-1", data.getStringExtra("service_token"))
        runBlocking {
            // The five extras go in the constructor's order: service_token, ssecurity, c_user_id,
            // user_id, pass_token; each !! fails the test if that extra is missing.
            MIoTClientManager.getTokenStorage().storeInfo(MiServiceTokenInfo(data.getStringExtra("service_token")!!,
                data.getStringExtra("ssecurity")!!, data.getStringExtra("c_user_id")!!, data.getStringExtra("user_id")!!,
                data.getStringExtra("pass_token")!!))
            // refreshHomes must succeed with the stored token and list exactly one home, 我的家.
            assertEquals(listOf("我的家"), MIoTClientManager.getClient().refreshHomes(false).values.map { it.homeName })
        }
    }

    @Test
    fun aWrongTicketShowsTheAnswersMessageAndStays() {
        val activity = ticketSent()
        val ticket = passport.sent.single().second
        // Changes only the last digit by adding one modulo 10, so a ticket ending in 5 ends in 6
        // and one ending in 9 ends in 0; the rest stays the same.
        activity.requireViewById<EditText>(R.id.passport_code).setText(ticket.dropLast(1) + (ticket.last() - '0' + 1) % 10)
        activity.verifyButton.performClick()
        // The verify button is enabled again once the answer has been handled, so the status text
        // can be checked then.
        waitFor { activity.verifyButton.isEnabled }
        assertEquals("验证码错误", activity.statusText.text.toString())
        assertFalse(activity.isFinishing)
    }

    /**
     * Both tests start here, so each sends exactly one ticket, which their single() calls rely on.
     */
    private fun ticketSent(): MiPassportLoginActivity {
        val activity = Robolectric.buildActivity(MiPassportLoginActivity::class.java).setup().get()
        activity.requireViewById<EditText>(R.id.passport_phone).setText("13800001234")
        activity.requireViewById<EditText>(R.id.passport_password).setText("pw-5678")
        activity.loginButton.performClick()
        // Waiting for isShown keeps the click from happening before the login step has shown the
        // button.
        waitFor { activity.sendSmsButton.isShown }
        activity.sendSmsButton.performClick()
        waitFor { activity.verifyHintText.text.toString() == "验证码已发送至账号绑定的手机号" }
        return activity
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper before each sleep; once the
     * deadline passes, check throws IllegalStateException with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
