package com.lorlarix.osbot

import android.content.ComponentName
import android.os.IBinder
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.calls.data.SettingsDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stub.cloudkit.CloudKitServiceStandIn

/**
 * Starts OSbotApplication as a phone would have it: the cloud service (its stand-in) present
 * before the app ([cloud]), the account [account] signed in (none when null), the LLM settings pointed at
 * [llmBaseUrl]. Tests using it run with @LazyApplication(LazyLoad.ON).
 */
fun startApp(
    llmBaseUrl: String,
    account: String? = "1234567",
    cloud: CloudKitServiceStandIn = CloudKitServiceStandIn { ApplicationProvider.getApplicationContext() },
): OSbotApplication {
    if (account != null) System.setProperty("xiaomi.account.name", account) else System.clearProperty("xiaomi.account.name")
    ReflectionHelpers.callInstanceMethod<Unit>(
        shadowOf(InstrumentationRegistry.getInstrumentation()), "setComponentNameAndServiceForBindService",
        ClassParameter.from(ComponentName::class.java, CloudKitServiceStandIn.COMPONENT), ClassParameter.from(IBinder::class.java, cloud),
    )
    val app = ApplicationProvider.getApplicationContext<OSbotApplication>()
    val settings = app.component.settingsDataStoreProvider.get() as SettingsDataStore
    runBlocking {
        settings.setOpenAiBaseUrl(llmBaseUrl)
        settings.setApiKey("test-key")
        settings.setModelName("stub-model")
    }
    return app
}
