/*
 * Finds services that answer the provider action, reads each provider package's tool list from its
 * assets, and calls those tools through a bound service using JSON-RPC. discoverProviders fills
 * discoveredProviders. loadTools adds the parsed tools and registers one wrapper per tool in
 * toolsCache. callTool then reuses or binds a connection for the package and sends a tools/call
 * request. Both maps are keyed by package name and shared by concurrent callers, so callTool works
 * only for packages that discovery has already recorded.
 */
package app.background

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import app.tools3.ToolRegistry
import com.lorlarix.osbot.mcp.model.JsonRpcRequest
import com.lorlarix.osbot.mcp.model.JsonRpcResponse
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.json.JSONArray

class AppToolManager(private val context: Context) {

    private val json                                   = Json { JsonTextMapper.JSON_CONFIG(this) }
    /**
     * Starts at 1 and is incremented atomically, so each request from this instance gets a
     * distinct id, even under concurrent calls.
     */
    private val requestIdCounter                       = AtomicInteger(1)
    /**
     * Discovery stores entries with an empty tool list, and loadTools replaces them with the
     * parsed tools.
     */
    private val discoveredProviders                    = ConcurrentHashMap<String, DiscoveredProvider>()
    /**
     * Holds one connection per package, reused while its service is set.
     */
    private val connections                            = ConcurrentHashMap<String, AppToolConnection>()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )

    /**
     * Must be set before loadTools for tools to be registered; while it is null, loadTools still
     * records the tools but registers none.
     */
    var toolsCache: ToolRegistry? = null

    /**
     * Any failure, including an unknown package or a missing key in the JSON, is logged and
     * returns an empty list, so one bad field drops every tool of that package.
     */
    fun loadAppTools(packageName: String): List<AppToolDefinition> {
        return try {
            // 从目标 APK 的 assets 读取
            val targetContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
            val json = targetContext.assets.open("app_tools.json")
                .bufferedReader().use { it.readText() }
            parseTools(json)
        } catch (e: FileNotFoundException) {
            Log.w("AppToolManager", "[$packageName] assets 中未找到 app_tools.json")
            emptyList()
        } catch (e: Exception) {
            Log.e("AppToolManager", "[$packageName] 读取 app_tools.json 失败: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * GET_META_DATA makes serviceInfo.metaData available for the optional app_tools_summary. If a
     * package has several matching services, the map keeps the last one, while the returned list
     * keeps them all.
     */
    fun discoverProviders(): List<DiscoveredProvider> {
        val intent = Intent("com.lorlarix.osbot.action.APP_TOOL_PROVIDER")
        val resolveInfos =
            context.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)

        return resolveInfos.mapNotNull { ri ->
            val si = ri.serviceInfo ?: return@mapNotNull null
            val pkg = si.packageName
            val service = si.name
            val summary = si.metaData?.getString("app_tools_summary")
            Log.d("AppToolManager", "  发现: $pkg / $service, summary=$summary")

            DiscoveredProvider(pkg, service, summary, emptyList()).also {
                discoveredProviders[pkg] = it
            }
        }
    }

    /**
     * Every tool needs name, description and params, and every param needs name, type, description
     * and required; a missing key throws. Example: params [{name:q, type:string,
     * description:query, required:true}] give {type:object, properties:{q:{type:string,
     * description:query}}, required:[q]}.
     */
    private fun parseTools(json: String): List<AppToolDefinition> {
        val arr = JSONArray(json)
        return (0 until arr.length()).map { i ->
            val obj = arr.getJSONObject(i)
            val name = obj.getString("name")
            val desc = obj.getString("description")
            val params = obj.getJSONArray("params")

            val schema = buildJsonObject {
                put("type", "object")

                val props = buildJsonObject {
                    (0 until params.length()).forEach { j ->
                        val p = params.getJSONObject(j)
                        val pName = p.getString("name")
                        val pType = p.getString("type")
                        val pDesc = p.getString("description")
                        val pRequired = p.getBoolean("required")

                        // 构建属性内容
                        val propJson = buildJsonObject {
                            put("type", pType)
                            put("description", pDesc)
                        }
                        put(pName, propJson)
                    }
                }
                put("properties", props)

                // A second pass over params collects the required names, and the required key is
                // left out when no param is required.
                val required = buildJsonArray {
                    (0 until params.length()).forEach { j ->
                        val p = params.getJSONObject(j)
                        if (p.getBoolean("required")) add(p.getString("name"))
                    }
                }
                if (required.size > 0) {
                    put("required", required)
                }
            }

            AppToolDefinition(name, desc, schema)

        }
    }

    /**
     * Discovers the providers, reads each one's tools and registers them in toolsCache; one
     * provider's failure skips only that provider.
     */
    suspend fun loadTools() {
        try {
            val providers = discoverProviders()
            Log.i("AppToolManager", "发现 ${providers.size} 个 App 工具提供者")
            for (provider in providers) {
                try {
                    val toolDefs = loadAppTools(provider.packageName)
                    if (toolDefs.isEmpty()) {
                        Log.w("AppToolManager", "[${provider.packageName}] 未读取到工具")
                        continue
                    }
                    val discovered = DiscoveredProvider(provider.packageName, provider.serviceClassName, provider.summary, toolDefs)
                    discoveredProviders[provider.packageName] = discovered
                    // The provider is recorded before this check, so callTool can reach its tools
                    // even when no registry is set.
                    val registry = toolsCache ?: continue
                    for (toolDef in toolDefs) {
                        // The provider summary becomes the label shown next to each tool's
                        // description.
                        val wrapper = AppToolWrapper(this, provider.packageName, toolDef, discovered.summary)
                        registry.register(wrapper)
                        Log.i("AppToolManager", "已注册 App 工具: ${wrapper.name} (${provider.packageName})")
                    }
                } catch (e: Exception) {
                    Log.w("AppToolManager", "[${provider.packageName}] 发现工具失败: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e("AppToolManager", "异步发现失败: ${e.message}", e)
        }
    }

    /**
     * The package must already be in discoveredProviders, or AppToolException is thrown. Bind
     * failures, timeouts and JSON-RPC errors also surface as exceptions.
     */
    suspend fun callTool(
        packageName: String,
        toolName: String,
        arguments: JsonObject
    ): JsonElement {
        val existing = connections[packageName]
        var conn: AppToolConnection
        // A stored connection whose service is null is treated as dead: it is unbound and removed,
        // and a new one is bound.
        if (existing != null && existing.service != null) {
            conn = existing
        } else {
            if (existing != null) {
                Log.w("AppToolManager", "[$packageName] 检测到死连接，重新绑定")
                try { existing.unbind() } catch (_: Exception) {}
                // The two-argument remove deletes the entry only while it still holds this same
                // connection, so a connection stored meanwhile by another caller survives.
                connections.remove(packageName, existing)
            }

            val provider = discoveredProviders[packageName]
                ?: throw AppToolException("[$packageName] 未在已发现列表中")

            val targetPackageName = provider.packageName
            val targetServiceClass = provider.serviceClassName

            conn = AppToolConnection(context, targetPackageName, targetServiceClass)

            val bindIntent = Intent().apply {
                component = ComponentName(targetPackageName, targetServiceClass)
                // Lets the intent reach a provider package that is in the stopped state.
                addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            }
            val bound = try {
                context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE).also {
                    android.util.Log.i("AppToolConnection", "[$targetPackageName] bindService result=$it, target=$targetServiceClass")
                }
            } catch (e: Exception) {
                android.util.Log.e("AppToolConnection", "[$targetPackageName] bindService failed: ${e.message}", e)
                false
            }

            if (!bound) {
                // Releases any binding left by the failed attempt before throwing.
                try { context.unbindService(conn) } catch (_: Exception) {}
                throw AppToolException("[$packageName] bindService 失败")
            }
            // Stored only after bindService reports success; a connection stored meanwhile is kept.
            val prior = connections.putIfAbsent(packageName, conn)
            // When another caller stored a connection first, this new one is unbound and theirs is
            // used, so only one connection per package stays in use.
            if (prior != null) {
                try { conn.unbind() } catch (_: Exception) {}
                conn = prior
            }
        }
        // If the service is not connected yet, waits up to 5000 ms. On a timeout the connection
        // stays stored with a null service, so the next call unbinds it and binds again.
        val service = conn.service
            ?: withTimeoutOrNull(5000L) { conn.awaitService() }
            ?: throw AppToolException("[$packageName] AIDL 连接超时")

        val rpcId = requestIdCounter.getAndIncrement()
        val rpcRequest = JsonRpcRequest(
            id      = rpcId,
            method  = "tools/call",
            params  = buildJsonObject {
                put("name", toolName)
                put("arguments", arguments)
            }
        )


        // The request is encoded to a JSON string and callApp runs on the IO dispatcher. The reply
        // must decode as a JsonRpcResponse, or decoding throws.
        val raw = withContext(Dispatchers.IO){service.callApp(json.encodeToString(JsonRpcRequest.serializer(), rpcRequest))}

        val rpcResponse = json.decodeFromString(JsonRpcResponse.serializer(), raw)
        if (rpcResponse.error != null) {
            // An object error uses its message field, e.g. {code:-32601, message:"no such tool"}
            // gives "no such tool". A non-object error makes jsonObject throw, and the error's
            // text is used instead.
            val msg = try {
                val errBody = rpcResponse.error.jsonObject
                errBody["message"]?.let { it.jsonPrimitive.content } ?: rpcResponse.error.toString()
            } catch (e: Exception) { rpcResponse.error.toString() }
            throw AppToolException("[$packageName] tools/call 错误: $msg")
        }

        // A response with neither error nor result returns JsonNull, which AppToolWrapper cannot
        // read as an object and reports as a failure.
        return rpcResponse.result ?: kotlinx.serialization.json.JsonNull
    }
}
