package com.lorlarix.osbot.event

import app.agent.ChatAgentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import app.callagent.SuspendTasks
import com.lorlarix.osbot.R
import app.events.ConversationFlows
import app.di.HolderComponent
import app.agent.event.AgentEvent
import app.agent.event.Completed
import app.agent.event.Error
import app.events.EventMessage
import app.events.PlaceholderBase
import app.events.SmsWhitelistFilter
import app.events.TimerEvent
import app.events.TriggerType
import app.island.IslandNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.agent2.TimerDao
import app.timer.TimerScheduler
import com.lorlarix.osbot.OSbotApplication
import java.util.UUID
import javax.inject.Inject

/**
 * Unified foreground service that processes both timer executions
 * and OS events.
 *
 * All tasks are trickled through a Channel-based queue (one at a time).
 * The service stays alive until the Channel is drained.
 *
 * Timer events go through osEventManager.shouldDeliver() for filtering
 * before agent execution.
 */
class TaskForegroundService : Service() {

    @Inject lateinit var timerRepository: TimerDao
    @Inject lateinit var timerScheduler: TimerScheduler
    @Inject lateinit var mainRunner: ChatAgentService
    @Inject lateinit var eventNotifier: ConversationFlows
    @Inject lateinit var osEventManager: SmsWhitelistFilter
    @Inject lateinit var islandNotifier: IslandNotifier
    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so the worker launched on it
     * is not torn down by a sibling's failure.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unlimited capacity means trySend only fails once the channel is closed in onDestroy; a
     * command that arrives after that is dropped without notice.
     */
    private val taskChannel = Channel<PlaceholderBase>(Channel.UNLIMITED)
    @Volatile
    private var started = false
    /** The latest start this service has taken; stopSelf(id) is refused once a later start came. */
    @Volatile
    private var lastStartId = 0
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        HolderComponent((application as OSbotApplication).component).injectTaskForegroundService(this)
        super.onCreate()
        createNotificationChannel()
        // startForeground runs in onCreate so it happens promptly after every start of a new
        // instance.
        val notification = buildNotification(getString(R.string.service_executing_background))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Acquire wake lock and wifi lock for background task execution.
        // The wake lock has a timeout so the CPU is not held awake indefinitely.
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        // The timeout releases the CPU after 5 minutes (300000 ms) even if tasks are still queued.
        // Tasks after that point run without the wake lock.
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "OSbot:TimerExecution"
        ).apply { acquire(300_000L) } // 5 min
        Log.d("TaskForegroundService", "WakeLock acquired (timeout: 300000ms)")

        val wm = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // Acquired without a timeout, so the wifi lock is held until onDestroy.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "OSbot:TaskNetwork").apply {
            acquire()
        }
        Log.d("TaskForegroundService", "WifiLock acquired")

        // onCreate runs once per service instance, so only one worker reads the channel and tasks
        // never overlap.
        if (!started) {
            started = true
            coroutineScope.launchWorker()
        }
        Log.d("TaskForegroundService", "Service created")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If both extras are present, only timer_id is used.
        val timerId = intent?.getStringExtra("timer_id")
        val eventJson = intent?.getStringExtra("event_json")

        when {
            timerId != null -> {
                Log.d("TaskForegroundService", "Enqueuing timer: $timerId")
                taskChannel.trySend(TimerEvent(timerId))
            }
            eventJson != null -> {
                try {
                    val event = Json.decodeFromString(OSEvent.serializer(), eventJson)
                    Log.d("TaskForegroundService", "Enqueuing event: ${event.type} for conversation ${event.conversationId}")
                    taskChannel.trySend(EventMessage(event))
                } catch (e: Exception) {
                    Log.e("TaskForegroundService", "Failed to deserialize event JSON", e)
                }
            }
            else -> {
                Log.w("TaskForegroundService", "No timer_id or event_json in intent, stopping")
                // A bare start stops the service only when nothing is queued, so queued work keeps
                // running.
                stopIfIdle(startId)
            }
        }
        lastStartId = startId
        // A killed service is not restarted, so anything still queued is lost.
        return START_NOT_STICKY
    }

    /**
     * Stop the foreground service if the channel is drained.
     */
    private fun stopIfIdle(startId: Int = lastStartId) {
        // The worker has already taken the current message off the channel, so this is empty while
        // the final task is still running. The start id is read before the check: a start that
        // queues a task after it makes stopSelfResult refuse, and the service stays in the
        // foreground for that task.
        if (taskChannel.isEmpty) {
            Log.d("TaskForegroundService", "No pending tasks, stopping service")
            if (stopSelfResult(startId)) stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    override fun onDestroy() {
        Log.d("TaskForegroundService", "Service destroyed")
        taskChannel.close()
        islandNotifier.cancelAll()
        wifiLock?.let {
            if (it.isHeld) {
                it.release()
                Log.d("TaskForegroundService", "WifiLock released")
            }
        }
        wifiLock = null
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
                Log.d("TaskForegroundService", "WakeLock released")
            }
        }
        wakeLock = null
        coroutineScope.cancel()
        super.onDestroy()
    }

    /**
     * Launch a single worker coroutine that processes all messages
     * from the channel one at a time.
     */
    private fun CoroutineScope.launchWorker() {
        launch {
            // The loop runs one message at a time and suspends while the channel is empty. It ends
            // only when onDestroy closes the channel.
            for (msg in taskChannel) {
                when (msg) {
                    is TimerEvent -> handleTimer(msg.timerId)
                    is EventMessage -> executeEvent(msg.event)
                }
                // Checked after every message, so the service stops once the last queued task has
                // finished, not while one is still running.
                stopIfIdle()
            }
        }
    }

    private suspend fun handleTimer(timerId: String) {
        val timer = timerRepository.findTimer(timerId)
        // A one-shot timer is marked "fired" before it runs, so a second delivery of the same id
        // is ignored here.
        if (timer == null || timer.status != "pending") {
            Log.w("TaskForegroundService", "Timer $timerId not found or not pending, ignoring")
            return
        }

        // The status changes before the filter check below, so a filtered timer still counts as
        // fired or rescheduled.
        if (timer.cron != null) {
            timerScheduler.rescheduleRecurring(timer)
        } else {
            timerRepository.updateStatus(timerId, "fired", System.currentTimeMillis())
        }

        val eventId = UUID.randomUUID().toString()

        val ruleMetadata = buildMap {
            put("timer_id", timer.id)
            put("label", timer.label)
            val cron = timer.cron
            if (cron != null) {
                put("cron", cron)
            }
        }

        val event = OSEvent(
            id = eventId,
            type = TriggerType.TIMER,
            conversationId = "__background_tasks__",
            task = timer.task,
            metadata = ruleMetadata,
        )

        if (!osEventManager.shouldDeliver(event)) {
            Log.d("TaskForegroundService", "Timer $timerId event filtered, skipping")
            return
        }

        val notification = buildNotification(getString(R.string.service_executing_task, timer.label))
        val nm = getSystemService(NotificationManager::class.java)!!
        // Reusing NOTIFICATION_ID replaces the foreground notification text instead of posting a
        // second notification.
        nm.notify(NOTIFICATION_ID, notification)

        Log.d("TaskForegroundService", "Timer $timerId: executing event and waiting for agent to complete...")
        executeEvent(event)
        Log.d("TaskForegroundService", "Timer $timerId: agent execution completed")
    }

    /**
     * Execute an OSEvent by running it through the agent and collecting
     * its output. Shows an island notification during execution with
     * the event label.
     */
    private suspend fun executeEvent(event: OSEvent) {
        val type = event.type
        val conversationId = event.conversationId

        Log.d("TaskForegroundService", "Executing event: $type for conversation $conversationId")
        eventNotifier.sendEvent(conversationId, true)

        // Build a human-readable label from the event metadata
        val eventLabel = event.metadata["label"]
            ?: event.task.take(50)
        val rawLabel = eventLabel.ifBlank { getString(R.string.island_small_executing) }

        // Show island notification during event execution
        islandNotifier.showExecuting(rawLabel, rawLabel)

        try {
            val runner = SuspendTasks(
                event = event,
                mainRunner = mainRunner,
            )

            val flow = runner.invoke()
            // Collect the agent's output with a collector that carries the event label
            flow.collect { handleTaskEvent(event, rawLabel, it) }
        } catch (e: Exception) {
            Log.e("TaskForegroundService", "Failed to execute event ${event.id}", e)
            islandNotifier.cancelAll()
            // On failure, this sends false for the conversation that was marked true before
            // execution.
            eventNotifier.sendEvent(conversationId, false)
            eventNotifier.emitMessage(conversationId)
        }
    }

    /**
     * Every event is emitted with its conversation id before any terminal handling, so collectors
     * also see the final Completed or Error event.
     */
    private suspend fun handleTaskEvent(osEvent: OSEvent, label: String, event: AgentEvent) {
        eventNotifier.eventFlow.emit(Pair(osEvent.conversationId, event))
        if (event is Completed) {
            Log.d("TaskForegroundService", "Event ${osEvent.id} completed for conversation ${osEvent.conversationId}")
            // An empty summary falls back to the default string resource.
            val summary = event.result.finalMessage.content.take(100).ifEmpty { getString(R.string.island_default_summary) }
            islandNotifier.showCompleted(label, summary)
        } else if (event is Error) {
            Log.e("TaskForegroundService", "Event ${osEvent.id} error: ${event.message}")
            islandNotifier.cancelAll()
        } else {
            return
        }
        // Only Completed and Error reach this point; the conversation is marked inactive and
        // released.
        eventNotifier.sendEvent(osEvent.conversationId, false)
        eventNotifier.emitMessage(osEvent.conversationId)
    }

    private fun buildNotification(message: String): Notification {
        val intent = Intent(this, com.lorlarix.osbot.MainActivity::class.java).apply {
            putExtra("navigate_to", "background_tasks")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent. FLAG_IMMUTABLE
        // is required on API 31 and later.
        val pendingIntent = PendingIntent.getActivity(
            this, NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(message)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.service_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.service_channel_description)
            setShowBadge(false)
        }
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(channel)
    }

    companion object {
        private const val CHANNEL_ID = "timer_execution"
        private const val NOTIFICATION_ID = 5523789

        fun createEventIntent(context: Context, event: OSEvent): Intent =
            Intent(context, TaskForegroundService::class.java).putExtra("event_json", Json.encodeToString(OSEvent.serializer(), event))
    }
}
