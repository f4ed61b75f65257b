package com.xiaomi.cloudkit.common

import com.xiaomi.cloudkit.common.utils.CKManagerConfig
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.ConflictStrategy
import com.xiaomi.cloudkit.common.utils.NetworkStrategy
import com.xiaomi.cloudkit.common.utils.errors.ErrorCodes
import com.xiaomi.cloudkit.dbsync.helper.AccountHelper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.cloudkit.CloudKitServiceStandIn

/**
 * CKManager.init as OSbotApplication calls it, against the cloud-service stand-in: the config is
 * parsed from res/xml/ckconfig, the service bound, the account stored; sync requests reach the
 * service only once the CTA is agreed. CKManager is a process-wide object, so one test runs it.
 */
@RunWith(RobolectricTestRunner::class)
// Its own instrumentation gives this test its own class loader, so a CKManager another test's app
// start initialised does not carry over.
@Config(instrumentedPackages = ["com.xiaomi.cloudkit.common"])
class CKManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun clear() {
        System.clearProperty("xiaomi.account.name")
    }

    @Test
    fun initBindsTheServiceAndSyncRequestsReachItAfterCtaAgreement() {
        System.setProperty("xiaomi.account.name", "1234567")
        val service = CloudKitServiceStandIn { app }
        shadowOf(app).setComponentNameAndServiceForBindService(CloudKitServiceStandIn.COMPONENT, service)
        val done = CountDownLatch(1)
        val failures = CopyOnWriteArrayList<String>()
        val events = CopyOnWriteArrayList<Event>()
        val config = CKManagerConfig.builder()
            .setNetworkStrategy(NetworkStrategy.ALL_NETWORK)
            .setConflictStrategy(ConflictStrategy.CLOUD_FIRST)
            .build()
        CKManager.init(app, config, object : InitializationListener {
            override fun onInitSuccess() = done.countDown()
            override fun onInitFail(code: Int, msg: String) { failures += "$code $msg"; done.countDown() }
        }, object : EventListener {
            override fun onEvent(event: Event) { events += event }
        })
        shadowOf(app.mainLooper).idle()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(emptyList<String>(), failures)
        assertTrue(CKManager.isManagerInitialized)

        // What init left: the parsed config saved, the synced folder made, the account stored.
        val saved = ConfigUtil.loadConfigFromFile(app)!!.configuration
        assertEquals(listOf("memory"), saved.container.single().fileType!!.external.path)
        assertTrue(File(app.getExternalFilesDir(null)!!.parentFile, "memory").isDirectory)
        assertEquals("1234567", AccountHelper.getStoredAccount())
        // Without the CTA agreement nothing is sent.
        assertTrue(events.any { it is Event.ErrorEvent && it.errorCode == ErrorCodes.CTA_ERROR.code })
        assertEquals(0, service.syncRequests.size)

        CKManager.setCTAAgreed(true)
        CKManager.setNetworkStrategy(NetworkStrategy.WIFI_ONLY)
        // The agreement's full sync; a push of the files init scanned may come beside it.
        val request = service.syncRequests.first { it.options?.getString("sync_mode") == "PULL_PUSH" }
        assertEquals(app.packageName, request.pkg)
        assertEquals(listOf("1#CK#default_scope"), request.fileZones)
        assertEquals(NetworkStrategy.WIFI_ONLY.value, service.networkStrategies[app.packageName])
    }
}
