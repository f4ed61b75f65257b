/*
 * Runs one settings action, chosen by kind, each time it is invoked. One kind opens the account
 * settings screen and another starts the system bug report app with this app's package name and
 * title. Others delegate to launchWithContext or open one of two fixed web pages in a viewer.
 * Kinds 0 and 1 do exactly the same thing. Only the launchWithContext branch returns something
 * other than Unit.
 */
package com.lorlarix.osbot.ui.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.launch.launchWithContext
import com.lorlarix.osbot.R
import kotlin.jvm.functions.Function0

internal class SettingsIntentLauncher(
    private val context: Context,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val intent = Intent()
                intent.setClassName(
                    "com.xiaomi.account",
                    "com.xiaomi.account.ui.AccountSettingsActivity"
                )
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the activity start from a
                // Context that is not an Activity.
                intent.setFlags(268435456)
                context.startActivity(intent)
            }
            1 -> {
                val intent = Intent()
                intent.setClassName(
                    "com.xiaomi.account",
                    "com.xiaomi.account.ui.AccountSettingsActivity"
                )
                intent.setFlags(268435456)
                context.startActivity(intent)
            }
            // Feedback: open the system bug report app, or tell the user it is missing.
            2 -> {
                val context = this.context
                val intent = Intent()
                intent.setAction("miui.intent.action.BUGREPORT")
                intent.setPackage("com.miui.bugreport")
                // These extras tell the bug report app which package the feedback is about and
                // what title to show.
                intent.putExtra("packageName", context.packageName)
                intent.putExtra("appTitle", context.getString(R.string.app_name))
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.feedback_app_not_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // This branch returns whatever launchWithContext returns instead of Unit.
            3 -> return launchWithContext(context)
            4 -> {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://terms.vendor.example/doc/eula/zh_CN.html")
                )
                // The VIEW intent goes to whichever installed app resolves the URL.
                context.startActivity(intent)
            }
            else -> {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://privacy.vendor.example/assistant/zh_CN/")
                )
                context.startActivity(intent)
            }
        }
        return Unit
    }
}
