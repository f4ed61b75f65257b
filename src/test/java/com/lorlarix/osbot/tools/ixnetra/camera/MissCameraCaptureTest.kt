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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.mijia.MijiaCloudStandIn

/** A frame from a camera of the Mijia cloud stand-in's home, through the MIStream/TUTK stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PcmH264MediaCodec::class, JpegYuvImage::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MissCameraCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    private val cloud = MijiaCloudStandIn(context)

    @Before
    fun signIn() = runBlocking {
        System.setProperty("xiaomi.account.name", "1234567")
        System.setProperty("xiaomi.account.serviceToken.mijia", "token-1")
        System.setProperty("xiaomi.account.ssecurity.mijia", "c3NlY3VyaXR5LTEyMzQ1Ng==")
        MIoTHttpClient.baseUrl = cloud.start()
        MIoTClientManager.init(context)
        MIoTClientManager.logout()
        MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
    }

    @After
    fun stop() {
        cloud.stop()
        listOf("name", "serviceToken.mijia", "ssecurity.mijia").forEach { System.clearProperty("xiaomi.account.$it") }
    }

    @Test
    fun anOnlineCameraGivesAFrame() = runBlocking {
        PcmH264MediaCodec.register()
        val frame = MissCameraCapture(context, MIoTClientManager.getClient()).captureFrame("stand.camera.c1", "camera.1003", 1)
        val bitmap = frame.getOrThrow()
        assertEquals(128 to 96, bitmap.width to bitmap.height)
    }

    @Test
    fun anOfflineCameraFailsToConnect() = runBlocking {
        val frame = MissCameraCapture(context, MIoTClientManager.getClient()).captureFrame("stand.camera.c1", "camera.1004", 0)
        assertEquals("摄像头连接失败: -90 device camera.1004 offline", frame.exceptionOrNull()?.message)
    }
}
