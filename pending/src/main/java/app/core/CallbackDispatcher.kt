/*
 * Adapts many callback interfaces to one object, where `kind` and the untyped `target` decide what
 * each override does and what `target` is cast to. The constructor sets both values, and every
 * callback reads them only when it fires. A cast that doesn't match the caller's `target` fails
 * with `ClassCastException` at that moment. The CTA path turns a result code into one of three
 * `NavigationCallback` modes. The account path publishes a `UserInfo` into the repository's state.
 * The node visitor collects text into a `StringBuilder`.
 */
package app.core

import app.agent2.AccountRepository
import android.content.Context
import android.util.Log
import android.view.View
import com.lorlarix.osbot.MainActivity
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo
import com.xiaomi.passport.accountmanager.XiaomiAccountManagerCallback
import com.xiaomi.passport.accountmanager.XiaomiAccountManagerFuture
import k3.i2_2
import kotlinx.coroutines.flow.update
import app.di.NavigationCallback
import miuix.appcompat.widget.PopupMenu
import miuix.flexible.template.TernaryLayoutTemplate
import miuix.flexible.template.level.LevelSupplier
import miuix.internal.util.ViewUtils
import miuix.miuixbasewidget.widget.AlphabetIndexer
import model.UserInfo

/** Single-shape wrapper around many callback interfaces. Call site provides kind + a target object. */
class CallbackDispatcher(
    val kind: Int,
    val target: Any?,
) : e.b_2,
    PopupMenu.OnDismissListener,
    LevelSupplier,
    ViewUtils.OnApplyWindowInsetsListener,
    n4.d_2,
    yf.q_2,
    XiaomiAccountManagerCallback<XiaomiUserCoreInfo> {

    /**
     * Kind 0 forwards the result to whatever function the target state holds at this moment, so
     * replacing that value changes the receiver. Every other kind treats the target as the
     * activity and handles a CTA result code.
     */
    override fun b(output: Any?) {
        when (kind) {
        0 -> {
            val state = target as m0.v0_2
            @Suppress("UNCHECKED_CAST")
            val callback = state.value as (Any?) -> Any?
            callback.invoke(output)
        }
        else -> {
            val activity = target as MainActivity
            val result = output as e.a_2
            val prefs = activity.settingsStore.value
            // The three callbacks differ only in mode 0, 1 or 2. All are built up front, but at
            // most one is invoked for a given code.
            val finishLaunch = NavigationCallback(activity, 0)
            val showPrivacyDialog = NavigationCallback(activity, 1)
            val resumeAfterPrivacy = NavigationCallback(activity, 2)
            val resultCode = result.k
            Log.d("CtaManager", "CTA result: $resultCode")
            // Code 1 saves acceptance, then finishes launch. Codes 666 and unknown codes show the
            // privacy dialog. Code -3 resumes. Codes -2 and -1 only log. For example, code 42
            // takes the else branch, which logs a warning and shows the privacy dialog.
            when (resultCode) {
                1 -> {
                    // Persist the accepted CTA
                    prefs.prefs.edit().putBoolean("cta_accepted", true).apply()
                    Log.d("CtaManager", "CTA accepted, written to SharedPreferences")
                    // `apply()` updates the in-memory preferences at once and writes to disk
                    // later, so reads made during launch already see `cta_accepted` as true.
                    finishLaunch()
                }
                666 -> {
                    Log.d("CtaManager", "User rejected CTA")
                    showPrivacyDialog()
                }
                -3 -> {
                    resumeAfterPrivacy()
                }
                -2, -1 -> {
                    // CTA unavailable: only logged, no follow-up action
                    Log.w("CtaManager", "CTA unavailable (resultCode=$resultCode), skipping")
                }
                else -> {
                    Log.w("CtaManager", "Unknown CTA resultCode: $resultCode")
                    showPrivacyDialog()
                }
            }
        }
        }
    }
    override fun onDismiss(menu: PopupMenu?) {
        @Suppress("UNCHECKED_CAST")
        val onDismissMenu = target as () -> Unit
        // The target must be a no-argument function; the dismissed menu itself is not passed on.
        onDismissMenu()
    }
    override fun getLevel(): Int = TernaryLayoutTemplate.c(target as TernaryLayoutTemplate)

    override fun onApplyWindowInsets(
        view: View?,
        insets: i2_2?,
        padding: ViewUtils.RelativePadding?,
    ): i2_2? {
        return AlphabetIndexer.a(
            target as AlphabetIndexer,
            view,
            insets,
            padding
        )
    }

    /** Removes the first occurrence of the target observer from the shared observer list. */
    fun removeFromRegistry() {
        @Suppress("UNCHECKED_CAST")
        val listener = target as (Any?, Any?) -> Any?
        synchronized(w0.m_2.b) {
            // Kotlin's `Iterable - element` returns a new list without the first equal element and
            // leaves the old list untouched. The lock makes the read and the replacement one step,
            // so two removals can't overwrite each other.
            w0.m_2.g = (w0.m_2.g as Iterable<*>) - listener
        }
    }
    /**
     * An empty or null name is rejected before anything is built. Otherwise the target context,
     * name and callback go to `o4.i_2` with two `true` flags.
     */
    override fun create(configuration: n4.c_2): n4.e_2 {
        val ctx = target as Context
        val name = configuration.b
        val callback = configuration.c
        if (name.isNullOrEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return o4.i_2(ctx, name, callback, true, true)
    }
    override fun run(future: XiaomiAccountManagerFuture<XiaomiUserCoreInfo>) {

        // `future.result` can throw. Any exception is caught below and handled like an empty
        // result.
        val accountState = (target as AccountRepository)._accountState
        try {
            val result: XiaomiUserCoreInfo? = future.result
            // Only a non-empty `userId` counts as signed in. The nick falls back from `nickName`
            // to `userName` to an empty string.
            if (result != null && !result.userId.isNullOrEmpty()) {
                val info = UserInfo(
                    userId = result.userId,
                    nick = result.nickName ?: result.userName ?: "",
                    isLoggedIn = true,
                    headImgUrl = result.avatarAddress ?: ""
                )
                accountState.value = info
                Log.i("AccountRepository", "getUserInfo: userId=${result.userId}, nick=${result.nickName}")
            } else {
                // `update` retries with compare-and-set. A logged-out state is reset to a default
                // `UserInfo`, while a logged-in one stays, so one failed query never signs the
                // user out.
                accountState.update { current ->
                    if (!current.isLoggedIn) UserInfo() else current
                }
                Log.i("AccountRepository", "getUserInfo returned empty, keeping current state")
            }
        } catch (e: Exception) {
            accountState.update { current ->
                if (!current.isLoggedIn) UserInfo() else current
            }
            Log.w("AccountRepository", "getUserInfo callback error", e)
        }
    }

    /** Appends the text of text-bearing nodes to the target builder. */
    override fun a(node: xf.t_2, depth: Int) {
        // Only three node types append their text. Any other node adds nothing.
        val builder = target as StringBuilder
        when (node) {
        is xf.e_2 -> builder.append(node.C())
        is xf.d_2 -> builder.append(node.C())
        is xf.c_2 -> builder.append(node.C())
        }
    }
}
