/*
 * Runs one of eleven unrelated background tasks, picked by an integer kind, against a target
 * object that each branch casts to the type it needs. The tasks register app tools, bump a
 * view-model value, tear down a WebView, run a Callable, restart recognition, fetch a signed
 * strategy config, decode a Base64 image, take power locks, read the clipboard, probe island
 * display state, or refresh account state. Most branches wrap their work in try/catch and turn
 * failures into a log line plus a fallback value such as Unit, null, an empty map, false or a
 * failure result. Every cast happens before any try, so a mismatched target throws to the caller.
 * Apart from the targets they mutate, only the island branch keeps state between runs, using b_2
 * fields as caches.
 */
package app.background

import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.util.Log

import app.agent.chat.ChatResourceManager
import app.agent2.AccountRepository
import app.browser.BrowserSession
import app.data.SessionHelper
import app.island.IslandNotifier
import app.island.IslandState
import app.timer.CommonUtils
import app.tools3.ToolResult
import app.wifi.DeviceTool
import app.ixnetra.AccountVisibleCallback
import app.ixnetra.serializers.KnowledgeHints
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import com.lorlarix.osbot.ui.settings.ToolManagementViewModel
import com.facebook.imagepipeline.nativecode.b_2
import com.xiaomi.passport.accountmanager.XiaomiAccountManager

import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.concurrent.Callable

import app.security.FormBody
import okhttp3.Request

import org.json.JSONObject

/**
 * kind selects the branch in invoke, and target must match the type that branch casts to. Any kind
 * outside 0–9, including negatives, reaches the account-refresh branch.
 */
class BackgroundJob(val kind: Int, val target: Any?) {
    /**
     * As an operator, a job runs as job(). The result type depends on kind, so callers that use
     * the value must know which kind they started: kind 6 yields a Bitmap or null and kind 9 an
     * IslandState. Kind 5 uses OkHttp's blocking execute, so the caller's dispatcher decides which
     * thread waits on the network.
     */
    suspend operator fun invoke(): Any? = when (kind) {
                    // Discovers app tool providers and registers their tools.
                    0 -> {
                        val manager = target as AppToolManager
                        try {
                            // If discoverProviders throws, the outer catch ends the whole scan.
                            // Each provider below has its own try, so a failing package only skips
                            // that package.
                            val providers = manager.discoverProviders()
                            Log.i(
                                "AppToolManager",
                                "发现 ${providers.size} 个 App 工具提供者",
                            )
                            for (provider in providers) {
                                try {
                                    val toolDefs = manager.loadAppTools(provider.packageName)
                                    // A provider that yields no tool definitions is logged and
                                    // left out of discoveredProviders by this pass.
                                    if (toolDefs.isEmpty()) {
                                        Log.w("AppToolManager", "[${provider.packageName}] 未读取到工具")
                                        continue
                                    }

                                    val discovered =
                                        DiscoveredProvider(
                                            provider.packageName,
                                            provider.serviceClassName,
                                            provider.summary,
                                            toolDefs,
                                        )
                                    // The provider is recorded before the registry check. When
                                    // toolsCache is null, the provider is still listed here, but
                                    // none of its tools are registered.
                                    manager.discoveredProviders[provider.packageName] = discovered

                                    val registry = manager.toolsCache ?: continue
                                    for (toolDef in toolDefs) {
                                        val wrapper =
                                            AppToolWrapper(
                                                toolDef = toolDef,
                                                manager = manager,
                                                packageName = provider.packageName,
                                                appSummary = discovered.summary,
                                            )
                                        // Each definition is wrapped and registered separately. If
                                        // register throws, the rest of this provider's definitions
                                        // are skipped and the per-provider catch logs the failure.
                                        registry.register(wrapper)
                                        Log.i(
                                            "AppToolManager",
                                            "已注册 App 工具: ${wrapper.examples} (${provider.packageName})",
                                        )
                                    }
                                } catch (e: Exception) {
                                    Log.w(
                                        "AppToolManager",
                                        "[${provider.packageName}] 发现工具失败: ${e.message}",
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // Errors from discovery itself are logged and swallowed, and the
                            // branch still evaluates to Unit.
                            CommonUtils.logError(
                                "异步发现失败: ",
                                e.message,
                                "AppToolManager",
                                e,
                            )
                        }
                        Unit
                    }

                    // Increments the view model's counter state.
                    1 -> {
                        val viewModel = target as ToolManagementViewModel
                        val count = viewModel.mutableToolFilter
                        // This is a read-modify-write on the state value, so a stored 4 becomes 5.
                        // The value is cast to Number, so a non-numeric value throws
                        // ClassCastException out of invoke.
                        count.value = (count.value as Number).toInt() + 1
                        Unit
                    }

                    // Destroys the session's WebView, if any.
                    2 -> {
                        val bs = target as BrowserSession
                        val wv = bs.webView
                        if (wv != null) {
                            wv.destroy()
                            // Clearing the reference after destroy means a second run of this
                            // branch takes the null path instead of destroying the same WebView
                            // twice.
                            bs.webView = null
                            Log.d("BrowserSessionManager", "WebView closed")
                        } else {
                            // With no WebView the branch evaluates to that null, so invoke returns
                            // null.
                            wv
                        }
                    }

                    // Runs the wrapped callable.
                    3 -> {
                        val callable = target as Callable<*>
                        // The callable's return value becomes invoke's result. Anything it throws
                        // propagates unchanged, because this branch has no catch.
                        callable.call()
                    }

                    // Releases the current client and restarts recognition.
                    4 -> {
                        val service = target as OsbotInCallService
                        val existingClient = service.asrClient
                        if (existingClient != null) {
                            // The old client is released only when one is set. asrClient itself is
                            // not reset here, and startRecognition runs in both cases.
                            existingClient.release()
                        }
                        service.startRecognition()
                        Unit
                    }

                    // Fetches the strategy config and keeps only the hints whose codes the server returned.
                    5 -> {
                        val client = target as SessionHelper
                        val uid = client.userId
                        // result stays an empty map until the last step of the try. Every error
                        // path returns that empty map, including a JSONException thrown by a body
                        // that is not JSON.
                        var result: Map<Int, String> = emptyMap()
                        try {
                            // A TreeMap iterates its keys in sorted order, so any code that walks
                            // this map sees a stable key order.
                            val dataMap =
                                TreeMap<String, String>().apply {
                                    put("uid", uid)
                                }

                            val nonce = client.generateNonce()
                            val ssecurity = client.hashWithSsecurity(nonce)
                            // Flag 0 is Base64.DEFAULT, which ends the output with a newline. trim
                            // strips it so the signed string has no whitespace at its ends.
                            val sss = Base64.encodeToString(ssecurity, 0)
                            val sssHashPart = sss.trim()
                            val dataJson = client.mapToJson(dataMap)

                            val apiUrl = "/miclaw/llm/api/mihome/config/strategy"
                            // The signed string joins the path, the encoded hash, the nonce and
                            // data=<json> with ampersands. The nonce and JSON signed here are the
                            // same values sent below as _nonce and data in the form body.
                            val stringToSign = "$apiUrl&$sssHashPart&$nonce&data=$dataJson"
                            val signature = client.hmacSha256Base64(ssecurity, stringToSign)

                            val formBody =
                                FormBody.Builder()
                                    .add("signature", signature)
                                    .add("_nonce", nonce)
                                    .add("data", dataJson)
                                    .build()

                            // The user id and service token travel in the Cookie header, separate
                            // from the signature carried in the body.
                            val cookie = "userId=$uid; serviceToken=${client.serviceToken}"
                            val request =
                                Request.Builder()
                                    .url(
                                        "https://stream.api.example/app$apiUrl",
                                    ).method("POST", formBody)
                                    .header("User-Agent", client.sessionExtra)
                                    .header("Cookie", cookie)
                                    .header("Content-Type", "application/x-www-form-urlencoded")
                                    .header("x-xiaomi-protocal-flag-cli", "PROTOCAL-HTTP2")
                                    .build()

                            Log.d(
                                "MiJiaAssistantClient",
                                "getStrategyConfig: POST https://stream.api.example/app$apiUrl",
                            )
                            val call = client.client.newCall(request)
                            // execute is synchronous and can throw IOException. That exception
                            // lands in the catch below and leaves the empty map as the result.
                            val response = call.execute()
                            val code = response.code
                            // A missing body becomes an empty string. On a 2xx response that
                            // string fails JSONObject parsing, and the catch returns the empty
                            // map. Only the first 500 characters are logged.
                            val responseBody = response.body?.string() ?: ""
                            Log.d(
                                "MiJiaAssistantClient",
                                "getStrategyConfig: HTTP $code, body=${responseBody.take(500)}",
                            )

                            val body =
                                if (!response.isSuccessful) {
                                    Log.w("MiJiaAssistantClient", "getStrategyConfig: HTTP $code error")
                                    result
                                } else {
                                    val root = JSONObject(responseBody)
                                    // A missing or non-numeric code reads as -1 and fails the
                                    // check below. Only 0 and 200 count as success.
                                    val apiCode =
                                        root.optInt(
                                            "code",
                                            -1,
                                        )
                                    if (
                                        apiCode != 0 &&
                                        apiCode !=
                                        200
                                    ) {
                                        Log.w(
                                            "MiJiaAssistantClient",
                                            "getStrategyConfig: API error code=${apiCode}, msg=${root.optString(
                                                "msg",
                                            )}",
                                        )
                                        result
                                    } else {
                                        // optJSONArray returns null when data is absent or is not
                                        // an array, and an empty array takes the same warning
                                        // path.
                                        val data = root.optJSONArray("data")
                                        if (data ==
                                            null ||
                                            data.length() ==
                                            0
                                        ) {
                                            Log.w(
                                                "MiJiaAssistantClient",
                                                "getStrategyConfig: missing or empty data in response",
                                            )
                                            result
                                        } else {
                                            // The LinkedHashSet drops duplicate codes and keeps
                                            // first-seen order for the log line.
                                            val serverCodes = LinkedHashSet<Int>()
                                            for (i in 0 until data.length()) {
                                                serverCodes.add(
                                                    data.optInt(
                                                        i,
                                                        -1,
                                                    ),
                                                )
                                            }
                                            // optInt gives -1 for entries it cannot read as an
                                            // integer, and removing -1 discards them. For example,
                                            // [3, "x", 3, 7] ends up as {3, 7}. A code of -1 sent
                                            // by the server is discarded as well.
                                            serverCodes.remove(-1)
                                            if (serverCodes.isEmpty()) {
                                                Log.w("MiJiaAssistantClient", "getStrategyConfig: empty server response")
                                                result
                                            } else {
                                                Log.d(
                                                    "MiJiaAssistantClient",
                                                    "getStrategyConfig: server returned ${serverCodes.size} codes: $serverCodes",
                                                )
                                                // Only hint entries whose integer keys appear in the
                                                // server set survive. With codes {3, 7} the result
                                                // holds at most the entries keyed 3 and 7, and codes
                                                // with no local hint add nothing.
                                                KnowledgeHints.HINTS
                                                    .filterKeys {
                                                        it in serverCodes
                                                    }
                                            }
                                        }
                                    }
                                }

                            result = body
                        } catch (e: Exception) {
                            CommonUtils.logError(
                                "getStrategyConfig failed: ",
                                e.message,
                                "MiJiaAssistantClient",
                                e,
                            )
                        }
                        result
                    }

                    // Decodes a Base64 string into a bitmap, or null on failure.
                    6 -> {
                        val base64 = target as String
                        try {
                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // which the catch logs before returning null. decodeByteArray returns
                            // null instead of throwing when the bytes are not a decodable image,
                            // so both failures yield null but only the first is logged.
                            val bytes = Base64.decode(base64, 0)
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        } catch (e: Exception) {
                            Log.w("Base64Image", "Failed to decode image", e)
                            null
                        }
                    }

                    // Acquires the CPU wake lock (5 minutes) and the Wi-Fi lock if not held.
                    7 -> {
                        val manager = target as ChatResourceManager
                        // The CPU wake lock is taken with a 300000 ms timeout (5 × 60 × 1000),
                        // after which the system releases it. Checking isHeld first keeps repeated
                        // runs from stacking acquisitions on a reference-counted lock.
                        if (!manager.cpuWakeLock.isHeld) {
                            manager.cpuWakeLock.acquire(5L * 60 * 1000)
                        }
                        // The Wi-Fi lock is acquired with no timeout, so it stays held until a
                        // release call is made on it.
                        if (!manager.wifiLock.isHeld) {
                            manager.wifiLock.acquire()
                        }
                        Unit
                    }

                    // Reads the first clipboard item as text.
                    8 -> {
                        val tool = target as DeviceTool
                        val context = tool.context
                        try {
                            // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                            val clipboard = context.getSystemService("clipboard") as ClipboardManager
                            val clip = clipboard.primaryClip
                            // A missing clip and a clip with zero items both produce a success
                            // result with the same message, so callers get an empty clipboard as a
                            // normal outcome rather than a failure.
                            if (clip ==
                                null ||
                                clip.itemCount ==
                                0
                            ) {
                                ToolResult
                                    .ToolSuccess(
                                        toolCallId = 6,
                                        content =
                                            "Clipboard is empty.",
                                        null,
                                        null,
                                    )
                            } else {
                                // Only the first item is read. coerceToText turns non-text items,
                                // such as URIs or intents, into text, so content is always a
                                // string.
                                val content =
                                    clip
                                        .getItemAt(0)
                                        .coerceToText(context)
                                        .toString()
                                // Whitespace-only text counts as empty and produces the same
                                // message as a missing clip.
                                if (content.isBlank()) {
                                    ToolResult
                                        .ToolSuccess(
                                            toolCallId = 6,
                                            content =
                                                "Clipboard is empty.",
                                            null,
                                            null,
                                        )
                                } else {
                                    ToolResult
                                        .ToolSuccess(
                                            toolCallId = 6,
                                            content =
                                                content,
                                            null,
                                            null,
                                        )
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception becomes a failure result that carries the exception's
                            // message, with false passed as ToolFailure's second argument.
                            ToolResult
                                .ToolFailure(
                                    error =
                                        "Failed to read clipboard: " +
                                            e.message,
                                    false,
                                )
                        }
                    }

                    // Reads the island state; the focus check is cached for 30 seconds.
                    9 -> {
                        val context = (target as IslandNotifier).context

                        // Once the island flag is stored in b_2.h, every later run of this branch
                        // reuses it, and nothing here clears it.
                        val isIslandOn =
                            b_2.h ?: run {
                                try {
                                    val clazz =
                                        Class
                                            .forName("android.os.SystemProperties")
                                    val method =
                                        clazz.getDeclaredMethod(
                                            "getBoolean",
                                            String::class.java,
                                            Boolean::class.javaPrimitiveType,
                                        )
                                    // The receiver is null because getBoolean is static. A
                                    // non-Boolean return counts as false. A reflection failure
                                    // also falls back to false, and that false is cached like a
                                    // real answer.
                                    val result = method.invoke(null, "persist.sys.feature.island", false)
                                    result is Boolean && result
                                } catch (_: Exception) {
                                    false
                                }.also { b_2.h = it }
                            }

                        // The focus protocol setting is read once and cached in b_2.i the same
                        // way. A missing setting or a lookup error gives 0, and that 0 is cached
                        // too.
                        val focusProtocol =
                            b_2.i ?: run {
                                try {
                                    Settings.System.getInt(
                                        context.contentResolver,
                                        "notification_focus_protocol",
                                        0,
                                    )
                                } catch (_: Exception) {
                                    0
                                }.also { b_2.i = it }
                            }

                        val now = System.currentTimeMillis()
                        // The focus query is refreshed when no answer is cached or when 30000 ms
                        // have passed since b_2.k. If the last check was at 10000, a run at 35000
                        // sees a gap of 25000 and reuses the cached value, while a run at 40000
                        // reaches 30000 and queries again.
                        val canShowFocus =
                            if (b_2.j_2 ==
                                null ||
                                now -
                                b_2.k >=
                                30000L
                            ) {
                                val result =
                                    try {
                                        val uri =
                                            Uri.parse(
                                                "content://miui.statusbar.notification.public",
                                            )
                                        val bundle =
                                            Bundle().apply {
                                                putString(
                                                    "package",
                                                    context.packageName,
                                                )
                                            }
                                        // A null bundle from the provider, an absent key and any
                                        // exception all yield false.
                                        context.contentResolver
                                            .call(
                                                uri,
                                                "canShowFocus",
                                                null,
                                                bundle,
                                            )?.getBoolean(
                                                "canShowFocus",
                                                false,
                                            ) ?: false
                                    } catch (e: Exception) {
                                        false
                                    }
                                // Failures are cached like successes, so an unavailable provider
                                // is queried by this branch at most once per 30 seconds.
                                b_2.j_2 = result
                                b_2.k = now
                                result
                            } else {
                                // This path is reached only when b_2.j_2 was non-null in the check
                                // above.
                                b_2.j_2!!
                            }

                        // The returned state combines two values cached without expiry and one
                        // refreshed every 30 seconds.
                        IslandState(
                            focusProtocol = focusProtocol,
                            isIslandOn = isIslandOn,
                            canShowFocus = canShowFocus,
                        )
                    }

                    // Refreshes the Xiaomi account state.
                    else -> {
                        val repository = target as AccountRepository
                        try {
                            val manager =
                                XiaomiAccountManager.get(
                                    repository.context,
                                )
                            val account = manager.getXiaomiAccount()
                            // A visible account updates the state directly. Otherwise
                            // makeAccountVisible gets a callback holding the repository and
                            // manager, so any follow-up happens in that callback and not in this
                            // branch.
                            if (account != null) {
                                repository
                                    .updateAccountState(
                                        manager,
                                        account,
                                    )
                            } else {
                                Log.i("AccountRepository", "No visible account, trying makeAccountVisible + getUserInfo")
                                manager.makeAccountVisible(
                                    AccountVisibleCallback(repository, manager),
                                    null,
                                )
                            }
                        } catch (e: Exception) {
                            Log.e("AccountRepository", "Failed to refresh account state", e)
                            // Any exception, whether from getting the manager, reading the account
                            // or updateAccountState, is logged and then falls back to
                            // refreshUserInfo.
                            repository.refreshUserInfo()
                        }
                        Unit
                    }
                }
}
