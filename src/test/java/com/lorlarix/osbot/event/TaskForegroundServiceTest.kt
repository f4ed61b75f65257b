/*
 * Drives three event sources end to end under Robolectric: a timer alarm, an SMS broadcast and a
 * binder call into OSbotMessengerService. Each should leave exactly one pending start of
 * TaskForegroundService, which started() captures and run() replays on a service it builds itself.
 * run polls until the service stops itself. The assertions then read the stored conversation and
 * notification 0x15. Each test first writes the LLM settings. The app is created lazily so the
 * cloud component can be declared unbindable before it exists.
 */
package com.lorlarix.osbot.event

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.provider.Telephony
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.agent2.TimerDao
import app.calls.data.SettingsDataStore
import app.conversation.ConversationRunner
import app.events.ConversationFlows
import app.events.SmsWhitelistFilter
import app.storage2.TimerEntity
import app.timer.TimerScheduler
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.event.model.SmsCategory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowBinder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stub.cloudkit.CloudKitServiceStandIn
import stub.llm.LlmStubServer

/** Timers, whitelisted SMS and other apps' notifications reach the agent through the task service and end on the island. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class TaskForegroundServiceTest {
    /**
     * Started in each test through llm(server.start()) and stopped after every test.
     */
    private val server = LlmStubServer()
    /**
     * With LazyLoad.ON the application is created on first access, so the unbindable declaration
     * must come before getApplicationContext; the lazy block keeps that order.
     */
    private val app by lazy {
        // These tests need no cloud sync: the app starts as on a phone without the cloud service.
        ReflectionHelpers.callInstanceMethod<Unit>(
            shadowOf(InstrumentationRegistry.getInstrumentation()), "declareComponentUnbindable",
            ClassParameter.from(ComponentName::class.java, CloudKitServiceStandIn.COMPONENT),
        )
        ApplicationProvider.getApplicationContext<OSbotApplication>()
    }
    private val c by lazy { app.component }
    private val timers by lazy { c.timerRepositoryProvider.get() as TimerDao }

    @After
    fun stop() = server.stop()

    /**
     * Blocks until URL, key and model are stored, so the task the test triggers next already reads
     * them.
     */
    private fun llm(baseUrl: String) = runBlocking {
        val settings = c.settingsDataStoreProvider.get() as SettingsDataStore
        settings.setOpenAiBaseUrl(baseUrl)
        settings.setApiKey("test-key")
        settings.setModelName("stub-model")
    }

    /** Fires the alarm of a timer set a minute ahead and runs the service on the intent it starts. */
    private fun fire(task: String): Intent {
        // Id "0001" is looked up again after firing; the conversation id matches stored()'s
        // default, and the status starts as "pending" so the test can see it become "fired".
        val timer = TimerEntity("0001", "喝水", task, System.currentTimeMillis() + 60_000, "__background_tasks__", "pending", null, 0, null)
        runBlocking { timers.insertTimer(timer) }
        (c.timerSchedulerProvider.get() as TimerScheduler).scheduleTimer(timer)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single() throws unless scheduling left exactly one alarm.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        // Idling delivers the alarm broadcast, whose handler starts the service that started()
        // then finds.
        shadowOf(Looper.getMainLooper()).idle()
        return started()
    }

    /** The one start of the task service among the services started. */
    private fun started() = generateSequence { shadowOf(app).nextStartedService }.single { it.component?.className == TaskForegroundService::class.java.name }

    /** The worker runs each task on the IO dispatcher and stops the service once its queue is empty. */
    private fun run(intent: Intent) {
        // Start id 1 with no flags, as for a first delivery of the intent.
        val service = Robolectric.buildService(TaskForegroundService::class.java, intent).create().startCommand(0, 1).get()
        // The task runs off the main thread, so this polls for up to 200 × 50 ms = 10 s before the
        // assertion gives up.
        for (i in 0 until 200) if (!shadowOf(service).isStoppedBySelf) Thread.sleep(50)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * Null when no notification with that id is posted, which the unreachable-LLM test checks.
     */
    private fun island() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(0x15)
    private fun stored(conversationId: String = "__background_tasks__") = runBlocking { (c.conversationRunnerProvider.get() as ConversationRunner).loadMessages(conversationId) }

    @Test
    fun aFiredTimerRunsItsTaskThroughTheAgentAndShowsTheReplyOnTheIsland() {
        llm(server.start())
        val intent = fire("提醒我喝水")
        run(intent)
        val reply = stored().last().content
        assertTrue(reply, reply.endsWith("\n[Timer Event] 定时器 '喝水' 触发。执行任务: 提醒我喝水"))
        // The island takes the timer's name as title and the first 100 characters of the stored
        // reply as text.
        assertEquals("喝水", island().extras.getString("android.title"))
        assertEquals(reply.take(100), island().extras.getString("android.text"))
        assertEquals("fired", runBlocking { timers.findTimer("0001") }!!.status)
        // A second delivery of the fired timer is ignored.
        run(intent)
        // The first run stored two messages; running the task again would add more.
        assertEquals(2, stored().size)
    }

    @Test
    fun aWhitelistedSmsRunsItsCategorysTask() {
        llm(server.start())
        // One category: a body containing the keyword runs the category's task.
        runBlocking { (c.settingsDataStoreProvider.get() as SettingsDataStore).persistSmsEventCategories(listOf(SmsCategory("快递", listOf("取件码"), "提醒我取件"))) }
        // The container fills the whitelist from the settings on its own thread.
        val filter = c.pushToken.get() as SmsWhitelistFilter
        // Polls for up to 100 × 20 ms = 2 s; single() also throws if the filter holds more than
        // one rule.
        for (i in 0 until 100) if (filter.rules.single().categories.isEmpty()) Thread.sleep(20)
        // The bill matches no category, so only the parcel SMS starts the service.
        for (body in listOf("本月账单", "您的取件码是 1234")) SmsReceiver().onReceive(app, sms("10086", body))
        run(started())
        val reply = stored().last().content
        assertTrue(reply, reply.endsWith("\n[SMS Received] 收到来自 '10086' 的短信。内容: 您的取件码是 1234。执行任务: 提醒我取件"))
        // For an SMS the island title is the category's task, not a timer name.
        assertEquals(listOf("提醒我取件", reply.take(100)), listOf(island().extras.getString("android.title"), island().extras.getString("android.text")))
    }

    @Test
    fun anotherAppsNotificationRunsInTheOpenConversation() {
        llm(server.start())
        (c.conversationFlowsProvider.get() as ConversationFlows).conversationId = "chat-1"
        // Maps the calling uid to a package name, which then appears in the stored event line.
        shadowOf(app.packageManager).setNameForUid(10123, "com.example.delivery")
        val binder = Robolectric.buildService(OSbotMessengerService::class.java).create().get().onBind(Intent("com.lorlarix.apptoolsdk.BIND"))!!
        // Transaction 1 carries the interface token first and the notification text after it, in
        // that order.
        val data = Parcel.obtain().apply { writeInterfaceToken("com.lorlarix.apptoolsdk.aidl.IOSbotMessenger"); writeString("快递已送达") }
        // Set just before transact, so the service reads uid 10123 as the caller.
        ShadowBinder.setCallingUid(10123)
        assertTrue(binder.transact(1, data, Parcel.obtain(), 0))
        run(started())
        val reply = stored("chat-1").last().content
        assertTrue(reply, reply.endsWith("\n[App Tool Notification] 来自应用 'com.example.delivery' 的通知事件: 快递已送达"))
        assertEquals(reply.take(100), island().extras.getString("android.text"))
    }

    @Test
    fun anUnreachableLlmEndsTheTaskWithTheIslandRemovedAndNoReply() {
        // Nothing is expected to listen on port 1 of loopback, so the LLM request fails at
        // connect.
        llm("http://127.0.0.1:1/v1")
        run(fire("提醒我喝水"))
        assertNull(island())
        // Only the user's event message was stored; no assistant reply follows a failed request.
        assertEquals(listOf("user"), stored().map { it.role.name.lowercase() })
    }

    /** An SMS_RECEIVED broadcast carrying one GSM SMS-DELIVER PDU with a UCS-2 body. */
    private fun sms(from: String, body: String): Intent {
        // Swaps each digit pair after padding an odd count with F: "10086" becomes "10086F",
        // giving bytes 0x01, 0x80, 0xF6.
        val digits = (if (from.length % 2 == 1) from + "F" else from).chunked(2).map { ("" + it[1] + it[0]).toInt(16).toByte() }
        val ud = body.toByteArray(Charsets.UTF_16BE)
        // The address length is the digit count (5 for "10086"), not the 3 bytes the packed digits
        // take; the last header byte is the body's byte length, 22 for an 11-character body.
        val pdu = byteArrayOf(0, 4, from.length.toByte(), 0x81.toByte()) + digits + byteArrayOf(0, 8, 0x62, 0x21, 0x71, 0, 0, 0, 0, ud.size.toByte()) + ud
        return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp")
    }
}
