/*
 * Checks that MIoTSpecParser downloads a device SPEC from the test SPEC site and parses its
 * services, properties, actions and zh-Hans descriptions. It also checks that the parser keeps the
 * parsed result in MIoTStorage. Each test builds fresh parsers over one shared storage, so a
 * second load that adds no entry to site.instanceRequests shows the result came from storage.
 * SpecStdLib's URLs are global. They are pointed at the site when the test instance is built, so a
 * test that points them elsewhere must set them back itself.
 */
package miot.spec

import app.storage.MIoTStorage
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.miotspec.MiotSpecStandIn
import stub.miotspec.StandInUrns

/** SPEC download, 14-day cache and parsing against the SPEC site stand-in. */
@RunWith(RobolectricTestRunner::class)
class MIoTSpecParserTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both specUrl and cdnUrl are aimed at the site as this field is initialized, before any
     * parser exists. JUnit builds a new instance for each test, so every test starts against the
     * site.
     */
    private val site = MiotSpecStandIn().also { SpecStdLib.specUrl = it.baseUrl; SpecStdLib.cdnUrl = it.baseUrl }
    private val storage = MIoTStorage(context)

    /**
     * Each call makes a new parser that shares only context and storage, so a second call tests
     * what storage keeps between parsers.
     */
    private fun parser() = MIoTSpecParser(context, storage, "zh-Hans", HttpClient(OkHttp))

    @After
    fun stop() = site.close()

    @Test
    fun aSpecDownloadsOnceAndASecondLoadReadsTheCache() = runBlocking {
        val lamp = parser().getSpecDevice(StandInUrns.LAMP)!!
        val light = lamp.services.single()
        assertEquals("light", light.name)
        assertEquals(listOf("on", "brightness"), light.properties.map { it.name })
        val (on, brightness) = light.properties
        assertEquals("开关", on.descriptionTrans)
        assertEquals(MIoTSpecTypeLevel.REQUIRED, on.typeLevel)
        assertEquals(MIoTSpecTypeLevel.OPTIONAL, brightness.typeLevel)
        assertEquals(100.0, brightness.valueRange!!.max, 0.0)
        assertEquals("toggle", light.actions.single().name)

        // The fresh parser returns an equal device, while instanceRequests still lists LAMP once,
        // so this load made no download.
        assertEquals(lamp, parser().getSpecDevice(StandInUrns.LAMP))
        assertEquals(listOf(StandInUrns.LAMP), site.instanceRequests)
    }

    @Test
    fun aCacheOlderThanFourteenDaysIsFetchedAgain() = runBlocking {
        parser().getSpecDevice(StandInUrns.PLUG)!!
        // Storage key as the test builds it: the URN's colons become underscores and the language
        // is appended, so "a:b" would give "a_b_zh-Hans".
        val name = StandInUrns.PLUG.replace(":", "_") + "_zh-Hans"
        val cached = storage.read(name)!!
        // The cached ts is in seconds; 15 days is 15 × 86400 = 1,296,000 s before now, one day
        // beyond the 14-day limit the test name gives.
        val staleTs = System.currentTimeMillis() / 1000 - 15 * 86400
        storage.saveJsonObject(name, JsonObject(cached + ("ts" to JsonPrimitive(staleTs))))

        assertEquals("switch", parser().getSpecDevice(StandInUrns.PLUG)!!.services.single().name)
        // PLUG appears twice because the stale entry forced a second download.
        assertEquals(listOf(StandInUrns.PLUG, StandInUrns.PLUG), site.instanceRequests)
    }

    @Test
    fun namesLoadOnceTheSiteAnswersAfterAFirstLoadOffline() = runBlocking {
        // Port 1 on loopback has nothing listening, so the first load fails and returns null
        // instead of throwing.
        SpecStdLib.specUrl = "http://127.0.0.1:1"; SpecStdLib.cdnUrl = "http://127.0.0.1:1"
        assertEquals(null, parser().getSpecDevice(StandInUrns.LAMP))
        SpecStdLib.specUrl = site.baseUrl; SpecStdLib.cdnUrl = site.baseUrl
        // A new parser succeeds once the URLs point back at the site, so the failed load left
        // nothing cached that blocks a retry.
        assertEquals("开关", parser().getSpecDevice(StandInUrns.LAMP)!!.services.single().properties.first().descriptionTrans)
    }
}
