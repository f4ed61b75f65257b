package miot.spec

import app.auth2.MIoTHttpClient
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stub.mijia.MijiaCloudStandIn

/** The account stand-in's account with a `mijia` token, and the client signed out and pointed at a started Mijia cloud stand-in. */
class MijiaCloudSignIn : ExternalResource() {
    val context = RuntimeEnvironment.getApplication()
    val cloud = MijiaCloudStandIn(context)

    override fun before() {
        System.setProperty("xiaomi.account.name", "1234567")
        System.setProperty("xiaomi.account.serviceToken.mijia", "token-1")
        System.setProperty("xiaomi.account.ssecurity.mijia", "c3NlY3VyaXR5LTEyMzQ1Ng==")
        MIoTHttpClient.baseUrl = cloud.start()
        MIoTClientManager.init(context)
        runBlocking { MIoTClientManager.logout() }
    }

    override fun after() {
        cloud.stop()
        listOf("name", "serviceToken.mijia", "ssecurity.mijia").forEach { System.clearProperty("xiaomi.account.$it") }
    }
}
