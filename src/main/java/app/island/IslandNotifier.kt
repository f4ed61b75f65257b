package app.island

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.lorlarix.osbot.R

/**
 * The task notification on the `super_island` channel: one notification, shown while a turn runs
 * and replaced by its summary when the turn completes.
 */
class IslandNotifier(val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun showRunning(title: String, text: String) = show(title, text, true)

    fun showExecuting(title: String, text: String) = show(title, text, true)

    fun showCompleted(title: String, text: String) = show(title, text, false)

    fun cancelAll() = manager.cancel(ID)

    /** Reads the island state; the focus check is cached for 30 seconds. */
    fun islandState(): IslandState {
        val isIslandOn = islandOn ?: try {
            val result = Class.forName("android.os.SystemProperties")
                .getDeclaredMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, "persist.sys.feature.island", false)
            result is Boolean && result
        } catch (_: Exception) {
            false
        }.also { islandOn = it }
        val protocol = focusProtocol ?: try {
            Settings.System.getInt(context.contentResolver, "notification_focus_protocol", 0)
        } catch (_: Exception) {
            0
        }.also { focusProtocol = it }
        val now = System.currentTimeMillis()
        val canShow = canShowFocus?.takeIf { now - focusCheckedAt < 30000L } ?: try {
            context.contentResolver.call(
                Uri.parse("content://miui.statusbar.notification.public"), "canShowFocus", null,
                Bundle().apply { putString("package", context.packageName) }
            )?.getBoolean("canShowFocus", false) ?: false
        } catch (e: Exception) {
            false
        }.also { canShowFocus = it; focusCheckedAt = now }
        return IslandState(focusProtocol = protocol, isIslandOn = isIslandOn, canShowFocus = canShow)
    }

    private fun show(title: String, text: String, ongoing: Boolean) {
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.island_channel_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        manager.notify(
            ID,
            NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text).setOngoing(ongoing).build()
        )
    }

    companion object {
        private const val CHANNEL = "super_island"
        private const val ID = 0x15

        /** The widest island text cached per screen width, as (width key, characters). */
        var maxCharsCache: Pair<Any, Int>? = null

        private var islandOn: Boolean? = null
        private var focusProtocol: Int? = null
        private var canShowFocus: Boolean? = null
        private var focusCheckedAt = 0L

        /** Opening the app from the island (its intent names a route) takes the island down. */
        fun executeGraph(context: Context, intent: Intent?) {
            if (intent?.hasExtra("navigate_to") == true) IslandNotifier(context).cancelAll()
        }

        /** The characters the island shows per half of its width: one per 16dp of screen. */
        fun baseChars(context: Context): Int = context.resources.displayMetrics.run { (widthPixels / density / 16).toInt() }
    }
}

/** The system island's capabilities as [IslandNotifier.islandState] reads them. */
data class IslandState(val focusProtocol: Int, val isIslandOn: Boolean, val canShowFocus: Boolean)
