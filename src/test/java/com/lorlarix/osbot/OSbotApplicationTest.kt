package com.lorlarix.osbot

import android.app.NotificationManager
import android.content.ComponentName
import android.os.IBinder
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.agent.event.UserInput
import app.agent2.LlmSettingsRepository
import app.calls.data.SettingsDataStore
import app.component.ToolRegistryEntryPoint
import app.conversation.ConversationRunner
import app.conversation.RunMode
import com.xiaomi.cloudkit.common.CKManager
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stub.cloudkit.CloudKitServiceStandIn
import stub.llm.LlmStubServer

/** Robolectric starts OSbotApplication from the manifest, with the cloud service's stand-in bound. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class OSbotApplicationTest {
    private val server = LlmStubServer()

    @After
    fun stop() {
        server.stop()
        System.clearProperty("xiaomi.account.name")
    }

    @Test
    fun onCreateBuildsTheContainerAndStartsTheAppsBackgroundParts() = runBlocking {
        System.setProperty("xiaomi.account.name", "1234567")
        val cloud = CloudKitServiceStandIn { ApplicationProvider.getApplicationContext() }
        // Bound before the application exists, as the service is present before the app starts.
        ReflectionHelpers.callInstanceMethod<Unit>(
            shadowOf(InstrumentationRegistry.getInstrumentation()), "setComponentNameAndServiceForBindService",
            ClassParameter.from(ComponentName::class.java, CloudKitServiceStandIn.COMPONENT), ClassParameter.from(IBinder::class.java, cloud),
        )
        val app = ApplicationProvider.getApplicationContext<OSbotApplication>()
        shadowOf(Looper.getMainLooper()).idle()

        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("super_island")
        assertEquals(app.getString(R.string.island_channel_name), channel.name)
        assertEquals(app.getString(R.string.island_channel_description), channel.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("memory_archive").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // CloudKit initialises on its own threads once the service is connected.
        for (i in 0 until 100) if (!CKManager.isManagerInitialized) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(CKManager.isManagerInitialized)

        // The container behind the entry points holds the registered tools and runs a turn.
        val registry = EntryPointAccessors.fromApplication(app, ToolRegistryEntryPoint::class.java).toolRegistry()
        // AgentManager registers its tools on IO as the app starts.
        for (i in 0 until 100) if (registry.getTool("list_agents") == null) Thread.sleep(50)
        for (name in listOf("send_sms", "timer", "read_file", "web_search", "run_code", "browser_open", "call_tool", "send_message", "list_agents"))
            assertTrue(name, registry.getTool(name) != null)
        val settings = app.component.settingsDataStoreProvider.get() as SettingsDataStore
        settings.setOpenAiBaseUrl(server.start())
        settings.setApiKey("test-key")
        settings.setModelName("stub-model")
        val llmSettings = app.component.llmSettingsRepositoryProvider.get() as LlmSettingsRepository
        val config = llmSettings.observeConfig(llmSettings.selectedModelId.first()).first()
        val runner = app.component.conversationRunnerProvider.get() as ConversationRunner
        assertEquals("你说：你好", runner.run(UserInput("你好", "conv-1"), config).toList().single().content)
    }
}
