/*
 * Runs one of several activity actions chosen by index: rebuilding the Compose content, finishing,
 * requesting consent, creating preferences, recording acceptance, or clearing the navigation
 * target.
 */
package app.di

import android.util.Log
import com.lorlarix.osbot.MainActivity
import kotlin.jvm.internal.Lambda
import storage.CtaPrefs

class NavigationCallback(private val activity: MainActivity, private val index: Int) : Lambda<Any>(0), () -> Any {
    override operator fun invoke(): Any {
        return when (index) {
            0 -> activity.setupComposeContent()
            1 -> activity.finish()
            2 -> activity.requestCtaConsent()
            // Initializer for the activity's lazily created CTA preferences
            3 -> CtaPrefs(activity)
            4 -> {
                // The accepted flag is stored before the content is rebuilt, and apply() writes it
                // to disk asynchronously.
                activity.ctaPrefs.prefs.edit().putBoolean("cta_accepted", true).apply()
                Log.d("CtaManager", "CTA accepted, written to SharedPreferences")
                activity.setupComposeContent()
            }
            else -> {
                Log.d("MainActivity", "Navigation consumed")
                // Setting navigateTo to null marks the pending navigation as handled.
                activity.navigateTo.value = null
                Unit
            }
        }
    }
}
