/*
 * Turns each incoming SMS broadcast into an SMS_RECEIVED OSEvent and starts the foreground task
 * service for it. Dependencies are resolved lazily from the application component before anything
 * else runs. The message parts are then grouped by sender, and each sender's parts are joined into
 * one body. That body is matched against the stored SMS categories to choose a task, and the event
 * is delivered only if eventManager.shouldDeliver accepts it.
 */
package com.lorlarix.osbot.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.util.Log
import app.calls.data.SettingsDataStore
import app.events.SmsFieldExtractor
import app.events.SmsWhitelistFilter
import app.events.TriggerType
import com.lorlarix.osbot.OSbotApplication
import java.util.UUID
import kotlinx.coroutines.runBlocking

class SmsReceiver : BroadcastReceiver() {

    lateinit var eventManager: SmsWhitelistFilter
    lateinit var eventStore: SettingsDataStore

    @Volatile
    var initialized = false
    val initLock = Any()

    /**
     * Double-checked locking: the volatile flag lets later calls skip the lock, and the second
     * check inside the lock stops two concurrent first calls from both resolving the dependencies.
     */
    fun injectDependencies(context: Context, intent: Intent) {
        if (!initialized) {
            synchronized(initLock) {
                if (!initialized) {
                    val appComponent = (context.applicationContext as OSbotApplication).component
                    eventManager = appComponent.pushToken.get() as SmsWhitelistFilter
                    eventStore = appComponent.settingsDataStoreProvider.get() as SettingsDataStore
                    // The flag is set only after both fields are assigned, so a thread that reads
                    // true also sees both fields set.
                    initialized = true
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        injectDependencies(context, intent)

        // Injection has already happened by this point, even for broadcasts with another action,
        // which are ignored.
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        if (messages.isNullOrEmpty()) {
            Log.w("SmsReceiver", "Received SMS broadcast with no messages")
            return
        }

        // Load SMS categories for category matching.
        val categories = runBlocking {
            eventStore.getSmsCategories()
        }

        // Group message parts by sender
        val grouped = messages.groupBy { it.originatingAddress ?: "unknown" }

        // Parts with no originating address all fall under "unknown" and are joined into a single
        // body.
        for ((sender, parts) in grouped) {
            // Concatenate multi-part SMS body
            val fullBody = parts.joinToString("", transform = SmsFieldExtractor.bodyExtractor)
            // Use the first part's timestamp
            val timestamp = parts.first().timestampMillis.toString()

            // Find category with name "ALL" for the default task
            val allCategory = categories.firstOrNull { it.name == "ALL" }

            // Match message body against other categories' keywords (case-insensitive)
            val matchedCategories = categories
                .filter { it.name != "ALL" }
                .filter { category ->
                    category.keywords.any { keyword ->
                        fullBody.contains(keyword, ignoreCase = true)
                    }
                }

            // Determine task: use matched categories' tasks, or fall back to ALL category's task
            val task = if (matchedCategories.isNotEmpty()) {
                // For example, if only a category with keyword "code" matches "Your code 1234",
                // its task is used as is; if two categories match, the task becomes "• A: x; • B:
                // y".
                if (matchedCategories.size == 1) {
                    matchedCategories.first().task
                } else {
                    matchedCategories.joinToString("; ") { "• ${it.name}: ${it.task}" }
                }
            } else {
                // If no category matches, the ALL category's task is used, or the fixed default
                // when there is no ALL category.
                allCategory?.task ?: "处理收到的短信"
            }

            Log.d("SmsReceiver", "SMS received from $sender: ${fullBody.take(50)}...")

            val event = OSEvent(
                id = UUID.randomUUID().toString(),
                type = TriggerType.SMS_RECEIVED,
                conversationId = "__background_tasks__",
                task = task,
                metadata = mapOf(
                    "sender" to sender,
                    "body" to fullBody,
                    "timestamp" to timestamp,
                ),
            )

            val manager = eventManager
            val managerContext = manager.context
            Log.d("OSEventManager", "Received event: ${event.type} for conversation ${event.conversationId}")
            // Start the foreground task service only if the manager accepts the event
            if (manager.shouldDeliver(event)) {
                // The intent is built with the manager's context rather than the context passed to
                // onReceive.
                val serviceIntent = TaskForegroundService.createEventIntent(managerContext, event)
                managerContext.startForegroundService(serviceIntent)
            }
        }
    }
}
