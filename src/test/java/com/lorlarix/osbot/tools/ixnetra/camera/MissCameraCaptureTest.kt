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

/** A frame from a camera of the Mijia cloud stand-in's home, through the MIStream/TUTK stand-in. */
@RunWith(RobolectricTestRunner::class)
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

    /**
     * The camera connects and streams its key frames into HeadlessVideoDecoder; Robolectric's
     * MediaCodec decodes no H.264 (README), so no frame becomes a Bitmap and the capture ends with
     * the stream's end.
     */
    @Test
    fun anOnlineCameraStreamsIntoTheDecoder() = runBlocking {
        val frame = MissCameraCapture(context, MIoTClientManager.getClient()).captureFrame("stand.camera.c1", "camera.1003", 1)
        assertEquals("摄像头意外断开: reason=1", frame.exceptionOrNull()?.message)
    }

    @Test
    fun anOfflineCameraFailsToConnect() = runBlocking {
        val frame = MissCameraCapture(context, MIoTClientManager.getClient()).captureFrame("stand.camera.c1", "camera.1004", 0)
        assertEquals("摄像头连接失败: -90 device camera.1004 offline", frame.exceptionOrNull()?.message)
    }
}
