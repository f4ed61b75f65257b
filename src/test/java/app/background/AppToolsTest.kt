/*
 * Registers a package in Robolectric's package manager whose service matches the provider action
 * and binds to the ToolProviderAppStandIn binder. It then has AppToolManager load that service's
 * tools into a ToolRegistry and runs them through a ToolExecutor built on the same registry and
 * settings. The registry, executor and execution context are fields of the test instance, so
 * discovery and every later call share them. loadTools has to run after the package, service,
 * intent filter and binder are all registered.
 */
package app.background

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import app.calls.data.SettingsDataStore
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolExecutor
import app.tools3.ToolFailure
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolRegistry
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.apptool.ToolProviderAppStandIn

/** Tools of another app's bound service, found by the provider action and called over its binder. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AppToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val settings = SettingsDataStore(context)
    private val registry = ToolRegistry(settings)
    private val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
    private val execution = ExecutionContext("u", "s", PermissionManager(context))

    /** Runs the call off the main thread and lets the main looper deliver onServiceConnected meanwhile. */
    private fun call(tool: String, args: String): ToolResult {
        val result = GlobalScope.async(Dispatchers.IO) { executor.executeTool(tool, Json.parseToJsonElement(args).jsonObject, execution) }
        // Each pass drains the tasks queued on the main looper, such as the service connection
        // callback, then sleeps 5 ms so the IO thread can move on.
        while (!result.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // The deferred has already completed here, so await returns at once, or rethrows what the
        // tool call threw.
        return runBlocking { result.await() }
    }

    @Test
    fun providerToolsAreDiscoveredRegisteredAndCalledOverTheBinder() = runBlocking {
        val app = ToolProviderAppStandIn()
        val component = ComponentName("com.example.notes", "com.example.notes.ToolService")
        val appInfo = ApplicationInfo().apply {
            // writeApk returns the file it wrote into the cache directory, and both source paths
            // point at that one file.
            packageName = component.packageName; sourceDir = app.writeApk(context.cacheDir).path; publicSourceDir = sourceDir
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = component.packageName; applicationInfo = appInfo })
        shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = component.packageName; name = component.className; applicationInfo = appInfo
            // This meta-data value turns up as the "[Notes]" suffix on the registered tool's title
            // checked below.
            metaData = Bundle().apply { putString("app_tools_summary", "Notes") }
        })
        // The service matches the provider action only through this filter.
        shadowOf(context.packageManager).addIntentFilterForService(component, IntentFilter("com.lorlarix.osbot.action.APP_TOOL_PROVIDER"))
        shadowOf(context).setComponentNameAndServiceForBindService(component, app.binder)

        val manager = AppToolManager(context)
        // The cache is set before loadTools, so the discovered tools land in the registry the
        // executor reads. Their names join the package name, dots turned to underscores, to the
        // tool name with a double underscore.
        manager.toolsCache = registry
        manager.loadTools()

        assertEquals("Reverses a text [Notes]", registry.getTool("com_example_notes__reverse")!!.title)
        // "from the app" reversed gives "ppa eht morf". In the next call the double space in "one
        // two three" still counts as 3 words. A call that fails comes back as a ToolFailure, not a
        // thrown exception.
        assertEquals(ToolSuccess("ppa eht morf"), call("com_example_notes__reverse", """{"text": "from the app"}"""))
        assertEquals(ToolSuccess("3"), call("com_example_notes__word_count", """{"text": "one  two three"}"""))
        assertTrue(call("com_example_notes__shout", "{}") is ToolFailure)
    }
}
