/*
 * Checks, on the app Robolectric builds from the manifest, that the parts other code looks up are
 * present: the launcher activity, the SMS receiver, the notification listener service, the consent
 * logo with its FileProvider authority, the ckconfig XML resource, and the JSON, prompt and script
 * assets. The asset helper reads each asset whole, and the JSON ones are decoded with a Json that
 * ignores unknown keys, so the models only need to cover the fields they declare.
 */
package com.lorlarix.osbot

import android.content.Intent
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.lorlarix.osbot.mcp.model.McpServerConfig
import com.lorlarix.osbot.subagent.model.SubAgentsConfig
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** What the app's start, consent dialog, SMS events, notification listener and agent setup take from the manifest, res/ and assets/. */
@RunWith(RobolectricTestRunner::class)
class ManifestAndAssetsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Opens the file from assets/ and closes the reader once the whole text is read.
     */
    private fun asset(name: String) = context.assets.open(name).bufferedReader().use { it.readText() }

    @Test
    fun launcherSmsAndCtaIconResolveThroughTheManifest() {
        // The launch intent resolves only if the manifest declares an activity with the launcher
        // category.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals("com.lorlarix.osbot.MainActivity", launch.component!!.className)
        val sms = context.packageManager.queryBroadcastReceivers(
            Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).setPackage(context.packageName), 0)
        // single() also fails if more than one receiver in the package takes SMS_RECEIVED.
        assertEquals("com.lorlarix.osbot.event.SmsReceiver", sms.single().activityInfo.name)
        // MainActivity draws this logo into cache/cta.png and hands it over through ctaProvider.
        val logo = ContextCompat.getDrawable(context, R.drawable.ic_welcome_logo)!!
        // Both sizes must be above zero, so the logo can be drawn at its own size.
        assertTrue(logo.intrinsicWidth > 0 && logo.intrinsicHeight > 0)
        // One byte is enough, because getUriForFile only maps the path into the provider's roots.
        val icon = File(context.cacheDir, "cta.png").apply { writeBytes(byteArrayOf(1)) }
        // FileProvider keeps each authority's roots for the process; an earlier test's app had other directories.
        org.robolectric.util.ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.ctaProvider", icon)
        assertEquals("${context.packageName}.ctaProvider", uri.authority)
        // getIdentifier returns 0 when no such resource exists.
        assertTrue(context.resources.getIdentifier("ckconfig", "xml", context.packageName) != 0)
    }

    @Test
    fun theSystemFindsAndStartsTheNotificationListener() {
        val listener = context.packageManager.queryIntentServices(
            Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(context.packageName), 0).single().serviceInfo
        // The service must require the bind permission, which the platform expects of notification
        // listeners.
        assertEquals(android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(listener.name) as Class<NotificationListenerService>).create().get()
        service.onListenerConnected()
    }

    @Test
    fun agentAndMcpAssetsParseIntoTheirModels() {
        val subAgents = json.decodeFromString(SubAgentsConfig.serializer(), asset("agents/sub_agents_config.json"))
        assertTrue(subAgents.agents.isNotEmpty() && subAgents.agents.all { it.name.isNotBlank() && it.tools.isNotEmpty() })
        // The placeholder is replaced with a local URL so that resolvedUrl can be compared
        // exactly.
        val text = asset("mcp/mcp_servers.json").replace("\${MCP_SERVER_URL}", "http://127.0.0.1:1/mcp")
        // The server list sits under a servers key; that subtree is turned back into text and
        // decoded as a list.
        val servers = json.decodeFromString(ListSerializer(McpServerConfig.serializer()), json.parseToJsonElement(text).jsonObject["servers"].toString())
        assertEquals("http://127.0.0.1:1/mcp", servers.single().resolvedUrl)
        assertTrue(asset("prompts/osagent_prompt.txt").isNotBlank() && asset("js/Readability.js").contains("function Readability"))
    }
}
