/*
 * Posts an Android notification for a tool call. execute reads title, content and an optional
 * channel, and on Android 13+ returns a permission request when POST_NOTIFICATIONS is not held.
 * Otherwise it calls ensureChannel so a high-importance channel exists, then builds and posts a
 * notification whose tap opens the app. The companion's counter is shared by every instance: its
 * current value becomes the PendingIntent request code, and the following getAndIncrement takes
 * the notification id.
 */
package app.tool.notification

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import app.tools3.ExecutionContext
import app.tools3.PermissionRequiredResult
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.R
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * NotificationTool — sends an Android notification to the user.
 * Useful for background tasks, alerts, or reminders.
 */
class NotificationTool(val context: Context) : ToolDefinition2 {
    override val name: String = "send_notification"
    override val id: String? = null
    override val title get() = description
    override val description = "Send an Android notification to the user. Useful for alerts, reminders, or background task completion."

    override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT
    override val isAvailable: Boolean = false
    /**
     * The permission is only listed from API 33 (TIRAMISU), matching the runtime check in execute.
     */
    override val tags: List<String> get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()

    /**
     * JSON Schema for the arguments: title and content are required, channel is optional and falls
     * back in execute.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject {
            put("title", buildJsonObject {
                put("type", "string")
                put("description", "Notification title")
            })
            put("content", buildJsonObject {
                put("type", "string")
                put("description", "Notification body text")
            })
            put("channel", buildJsonObject {
                put("type", "string")
                put("description", "Notification channel ID (default: super_island)")
            })
        })
        put("required", JsonArray(listOf(JsonPrimitive("title"), JsonPrimitive("content"))))
    }

    override suspend fun execute(params: JsonObject, context: ExecutionContext): ToolResult {
        // A missing or JSON-null value fails without throwing, an empty string is accepted, and
        // these reads sit outside the try below.
        val title = params["title"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Missing required parameter: title", false)
        val content = params["content"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Missing required parameter: content", false)
        // The default ID is the one ensureChannel names from a string resource.
        val channelId = params["channel"]?.jsonPrimitive?.contentOrNull ?: "super_island"

        // The check returns before any notification work; below API 33 posting goes ahead without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!context.permissionManager.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                return PermissionRequiredResult(Manifest.permission.POST_NOTIFICATIONS, "Notification permission is required on Android 13+")
            }
        }

        // Any exception from channel setup, intent creation or posting becomes a ToolFailure
        // carrying the exception message.
        return try {
            val notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is ensured first so the ID given to the builder exists when notify runs.
            ensureChannel(notificationManager, channelId)

            // Create intent to open the app when notification is tapped
            val intent = this.context.packageManager.getLaunchIntentForPackage(this.context.packageName)
                ?: Intent().apply {
                    setClassName(this@NotificationTool.context, "com.lorlarix.osbot.MainActivity")
                }
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // reuses an existing instance.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            // The request code is read before getAndIncrement, so a lone call uses the same number
            // for both, e.g. 1000, leaving the counter at 1001.
            val pendingIntent = PendingIntent.getActivity(
                this.context,
                notificationIdCounter.get(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val notification = NotificationCompat.Builder(this.context, channelId)
                .apply {
                    setSmallIcon(android.R.drawable.ic_dialog_info)
                    this.setContentTitle(title)
                    this.setContentText(content)
                    // BigTextStyle shows the full content when expanded instead of a single
                    // truncated line.
                    setStyle(NotificationCompat.BigTextStyle().bigText(content))
                    // Priority and default sound take effect before Android 8; from then on the
                    // channel's importance and sound apply.
                    this.setPriority(NotificationCompat.PRIORITY_HIGH)
                    this.setAutoCancel(true)
                    setContentIntent(pendingIntent)
                    setDefaults(NotificationCompat.DEFAULT_SOUND)
                }
                .build()

            // getAndIncrement is atomic, so concurrent calls still get distinct ids.
            val id = notificationIdCounter.getAndIncrement()
            notificationManager.notify(id, notification)
            ToolSuccess("Notification sent (id=$id): $title")
        } catch (e: Exception) {
            ToolFailure("Failed to send notification: ${e.message}", false)
        }
    }

    fun ensureChannel(notificationManager: NotificationManager, channelId: String) {
        val existing = notificationManager.getNotificationChannel(channelId)
        // Channels created with a lower importance are recreated so notifications pop up
        if (existing != null && existing.importance < NotificationManager.IMPORTANCE_HIGH) {
            // Deletion comes first because createNotificationChannel on an existing ID does not
            // raise its importance.
            notificationManager.deleteNotificationChannel(channelId)
        }
        // Queried again after a possible deletion; a channel already at HIGH or above is left as
        // it is.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // Other IDs are shown with the first letter uppercased, e.g. "alerts" becomes
            // "Alerts".
            val name = if (channelId == "super_island") {
                context.getString(R.string.island_channel_name)
            } else {
                channelId.replaceFirstChar { it.uppercase(Locale.ROOT) }
            }
            val channel = NotificationChannel(
                channelId,
                name,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // No vibration; sound plays the system default notification tone with notification
                // usage attributes.
                enableVibration(false)
                setSound(
                    Settings.System.DEFAULT_NOTIFICATION_URI,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {
        @JvmField
        val notificationIdCounter = AtomicInteger(1000)
    }
}
