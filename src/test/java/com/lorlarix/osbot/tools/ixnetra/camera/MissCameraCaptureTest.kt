/*
 * Signs into the Mijia test cloud and asks MissCameraCapture for one frame. The result must fail
 * during P2P SDK setup. The account system properties are set before each test and cleared after
 * it.
 */
package com.lorlarix.osbot.tools.ixnetra.camera

import app.auth2.MIoTHttpClient
import kotlinx.coroutines.runBlocking
import miot.spec.MIoTClientManager
import miot.spec.fetchServiceToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.mijia.MijiaCloudStandIn

/** A camera of the Mijia cloud stand-in's home, through the MIStream/TUTK stand-in, whose licence check refuses the tree's placeholder key. */
@RunWith(RobolectricTestRunner::class)
class MissCameraCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    private val cloud = MijiaCloudStandIn(context)

    @Before
    fun signIn() = runBlocking {
        // Cleared again in stop, so later tests in the same JVM don't see these values.
        System.setProperty("xiaomi.account.name", "1234567")
        System.setProperty("xiaomi.account.serviceToken.mijia", "token-1")
        System.setProperty("xiaomi.account.ssecurity.mijia", "c3NlY3VyaXR5LTEyMzQ1Ng==")
        MIoTHttpClient.baseUrl = cloud.start()
        MIoTClientManager.init(context)
        // Logs out before storing a fresh service token, so the stored info is the one fetched
        // here from the local cloud.
        MIoTClientManager.logout()
        // The !! fails the setup when no service token comes back.
        MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
    }

    @After
    fun stop() {
        cloud.stop()
        listOf("name", "serviceToken.mijia", "ssecurity.mijia").forEach { System.clearProperty("xiaomi.account.$it") }
    }

    @Test
    fun withoutALicenceKeyTheCaptureStopsAtTheSdkSetup() = runBlocking {
        val frame = MissCameraCapture(context, MIoTClientManager.getClient()).captureFrame("stand.camera.c1", "camera.1003", 1)
        // captureFrame returns a Result; the failure's message shows where the capture stopped.
        assertEquals("P2P SDK initialization failed", frame.exceptionOrNull()?.message)
    }
}
