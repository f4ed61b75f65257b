/*
 * Checks how AccountRepository publishes the signed-in account. The account manager is set up with
 * the repository's context. Then either nothing is configured, or a user-name properties file and
 * an account-name system property are written before the account-change broadcast is sent. The
 * repository then publishes the account on accountStateFlow, asynchronously, so the second test
 * polls for it. @After clears the system property so the next test starts signed out.
 */
package app.agent2

import android.content.Intent
import app.account.AccountState
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AccountRepository on the account stand-in: the signed-in account is the one a setting names. */
@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun repository() = AccountRepository(context).also { XiaomiAccountManager.setup(it.context, true) }

    @After
    fun clear() {
        System.clearProperty("xiaomi.account.name")
    }

    @Test
    fun noConfiguredAccountStaysSignedOut() {
        val repository = repository()
        repository.refreshAccount()
        assertFalse(repository.accountStateFlow.value.isLoggedIn)
    }

    @Test
    fun accountNamedBySettingIsReadAfterTheAccountChangeBroadcast() {
        val repository = repository()
        // The properties file and the system property both have to exist before the broadcast,
        // because the repository reads them in response to it.
        File(context.filesDir, "xiaomi_account.properties").writeText("xiaomi.account.acc_user_name=Lin\n")
        System.setProperty("xiaomi.account.name", "1234567")
        context.sendBroadcast(Intent("com.xiaomi.accounts.LOGIN_ACCOUNTS_POST_CHANGED"))
        // idle delivers the broadcast on the main looper. The state is updated off that thread, so
        // the loop below polls for up to five seconds.
        shadowOf(context.mainLooper).idle()
        val deadline = System.currentTimeMillis() + 5000
        while (!repository.accountStateFlow.value.isLoggedIn && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // The expected state takes its id from the system property, its name from the properties
        // file, is logged in, and has an empty last field.
        assertEquals(AccountState("1234567", "Lin", true, ""), repository.accountStateFlow.value)
    }
}
