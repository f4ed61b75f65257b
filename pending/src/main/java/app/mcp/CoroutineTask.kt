/*
 * Runs many unrelated bodies from one lambda class: screen capture through a media projection,
 * binder and HTTP calls to tool servers, an SSE reader, login and chat state updates, navigation,
 * preference writes and a service-token refresh. A caller builds an instance with the captured
 * values and a case number. invoke calls create to get a fresh copy, which for some cases takes
 * the lambda parameter as firstArg, and then runs invokeSuspend on that copy directly. No body
 * suspends, so each call finishes on the calling thread, and sleeps, socket reads and binder
 * transactions block that thread. invoke passes the body's result back only for cases 0, 1, 2, 6
 * and 11; the other cases yield Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package app.mcp

import app.agent2.AccountRepository
import app.agent2.CloudProvider
import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Parcel
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.navigation.NavController
import androidx.navigation.navOptions
import apptool.AppToolBinder
import chat.ChatService
import com.lorlarix.osbot.R
import com.lorlarix.osbot.mcp.model.JsonRpcRequest
import com.lorlarix.osbot.tools.ToolHeatData
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.lorlarix.osbot.ui.settings.FallbackLoginState
import com.lorlarix.osbot.ui.settings.LoginErrorState
import com.lorlarix.osbot.ui.settings.LoginState
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import com.xiaomi.passport.servicetoken.ServiceTokenResult
import app.chat2.ListStateHolder
import app.mcp2.McpClient
import app.component.NavTransitions
import app.tools3.ToolHeatStore
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

// Suspend lambda whose body is selected by [case]; the three args hold the captured values.
class CoroutineTask : SuspendLambda, Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * Fixed at construction and copied by create, so a task keeps the same branch every time it
     * runs.
     */
    val case: Int
    /**
     * Mutable because create assigns the lambda parameter here after construction for cases 0, 1,
     * 5, 10 and the fallback case.
     */
    var firstArg: Any?
    val secondArg: Any?
    val thirdArg: Any?

    constructor(
        firstArg: Any?,
        secondArg: Any?,
        thirdArg: Any?,
        completion: Continuation<Any?>?,
        case: Int
    ) : super(2, completion) {
        // Arity 2 passed to super matches Function2: one lambda parameter plus the continuation.
        this.case = case
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    /**
     * Leaves firstArg null so that create can fill it from the lambda parameter right after
     * building the copy.
     */
    constructor(
        secondArg: Any?,
        thirdArg: Any?,
        completion: Continuation<Any?>?,
        case: Int
    ) : super(2, completion) {
        this.case = case
        this.firstArg = null
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    /**
     * Always selects case 9, which navigates to the given route and then runs the callback.
     */
    constructor(
        route: String?,
        navController: NavController,
        onNavigated: () -> Unit,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        this.case = 9
        this.firstArg = route
        this.secondArg = navController
        this.thirdArg = onNavigated
    }

    /**
     * Case 6 sends a JSON message to an endpoint without reading the response body. It returns the
     * HTTP status, or the exception from connect or write propagates to the caller.
     */
    private fun postRequest(): Int {
        val the_client = secondArg as McpClient
        // Despite its name, this value is the client's server config, which supplies the headers,
        // the timeout and the name used in logs.
        val postUrl = the_client.serverConfig
        val postEndpoint = firstArg as String
        val message = thirdArg as String
        val conn = URL(postEndpoint).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        // Config headers are applied after Content-Type, so a config header with the same name
        // replaces the JSON content type.
        for ((key, value) in postUrl.resolvedHeaders) {
            conn.setRequestProperty(key, value)
        }
        // The config timeout is in seconds, so 30 becomes 30000 ms for both connect and read.
        conn.connectTimeout = postUrl.timeoutSeconds * 1000
        conn.readTimeout = postUrl.timeoutSeconds * 1000
        try {
            conn.outputStream.use { it.write(message.toByteArray()) }

            val code = conn.responseCode
            // Codes below 400, including redirects, are only logged at debug level and are not
            // treated as failures.
            if (code < 400) {
                Log.d("McpClient", "[${postUrl.name}] POST $code (fire-and-forget)")
            } else {
                // Reading the error body is best effort: a missing stream or a read failure leaves
                // null, and the log line then shows "null".
                val error = try {
                    conn.errorStream?.bufferedReader()?.use { it.readText() }
                } catch (e: Exception) {
                    null
                }
                // The error body is cut to 500 characters so that a large error page does not
                // flood the log.
                Log.w("McpClient", "[${postUrl.name}] POST $code, error: ${error?.take(500)}")
            }
            return code
        } finally {
            // The disconnect runs even when the write or responseCode throws, so the connection is
            // released on every path.
            conn.disconnect()
        }
    }

    /**
     * Cases 0, 1, 5, 10 and every unknown case take the lambda argument as firstArg. Unknown cases
     * are rewritten to 12, which runs the tool heat-data write. The other cases copy all three
     * captured values unchanged.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val task = when (case) {
            0, 1, 5, 10 -> CoroutineTask(secondArg, thirdArg, continuation, case).also { it.firstArg = value }
            2, 3, 4, 6, 7, 8, 11 -> CoroutineTask(firstArg, secondArg, thirdArg, continuation, case)
            // Case 9 is rebuilt through its typed constructor, so a wrong captured type fails here
            // with a cast error.
            9 -> CoroutineTask(firstArg as String?, secondArg as NavController, thirdArg as () -> Unit, continuation)
            else -> CoroutineTask(secondArg, thirdArg, continuation, 12).also { it.firstArg = value }
        }
        // Each run works on this new instance, so the shared template instance is never mutated by
        // a run.
        return task as Continuation<Unit>
    }

    /**
     * For cases 0, 1, 2, 6 and 11 the body's value is returned to the caller. All other cases run
     * their body for side effects and report Unit.
     */
    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
        val task = create(p1, p2) as CoroutineTask
        return when (case) {
            0, 1, 2, 6, 11 -> task.invokeSuspend(Result.success(Unit))
            else -> {
                task.invokeSuspend(Result.success(Unit))
                Unit
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows any failure passed in on resumption before a branch runs.
        result.getOrThrow()
        when (case) {
            // Captures one frame of the screen into a bitmap by routing a virtual display into an
            // image reader.
            0 -> {
                val projection = secondArg as Context
                val wm = projection.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                wm.defaultDisplay.getMetrics(metrics)
                val screenWidth = metrics.widthPixels
                val screenHeight = metrics.heightPixels
                val screenDensity = metrics.densityDpi
                // The reader holds at most 2 images, which is enough for acquireLatestImage to
                // drop stale frames.
                val imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2)

                var virtualDisplay: VirtualDisplay? = null
                try {
                    virtualDisplay = (thirdArg as MediaProjection).createVirtualDisplay(
                        "ScreenCapture", screenWidth, screenHeight, screenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.surface, null, null
                    )
                    // A frame needs time to reach the reader after the display is created. The
                    // wait is 150 ms, then one more 150 ms wait and a retry, so up to 300 ms in
                    // total before failing.
                    Thread.sleep(150)
                    val image = imageReader.acquireLatestImage()
                    val result = if (image != null) {
                        val resultBitmap = ScreenCaptureHolder.convert(image)
                        // The image is closed once it is converted, which frees its buffer in the
                        // two-image reader.
                        image.close()
                        resultBitmap
                    } else {
                        Thread.sleep(150) // 首帧可能延迟
                        val retryImage = imageReader.acquireLatestImage()
                        if (retryImage != null) {
                            val resultBitmap = ScreenCaptureHolder.convert(retryImage)
                            retryImage.close()
                            resultBitmap
                        } else {
                            // When both attempts return no frame, the error carries a localized
                            // message taken from the context's resources.
                            throw Exception(projection.getString(R.string.screenshot_error_no_frame))
                        }
                    }
                    return result
                } finally {
                    // The display is released before the reader is closed, and both happen on
                    // success and on failure.
                    virtualDisplay?.release()
                    imageReader.close()
                }
            }

            // Starts two jobs in the given scope from c0.q0_2 with the modes 1 and 2 and returns
            // the second job. UNDISPATCHED runs each job at once on this thread until its first
            // suspension, so job 1 starts before job 2 is launched.
            1 -> {
                val scope = firstArg as CoroutineScope
                val owner = secondArg as o1.f0
                val state = thirdArg as c0.l1_2
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = c0.q0_2(owner, state, null, 1) as suspend CoroutineScope.() -> Unit
                )
                return scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = c0.q0_2(owner, state, null, 2) as suspend CoroutineScope.() -> Unit
                )
            }

            // Sends a JSON-RPC request across a binder and returns the reply string, or null if
            // the reply holds none.
            2 -> {
                val remoteBinder = firstArg as AppToolBinder
                val claudeService = secondArg as ChatService
                val rpcRequest = thirdArg as JsonRpcRequest

                val requestJson = claudeService.json.encodeToString(JsonRpcRequest.serializer(), rpcRequest)
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken("com.lorlarix.apptoolsdk.aidl.IAppToolProvider")
                    data.writeString(requestJson)
                    // Transaction code 1 with flags 0 is a two-way call, so this thread blocks
                    // until the remote side replies.
                    remoteBinder.remote.transact(1, data, reply, 0)
                    // A remote exception written into the reply is rethrown here, before the
                    // string is read.
                    reply.readException()
                    val `val` = reply.readString()
                    return `val`
                } finally {
                    // Both parcels go back to the pool in finally, after the string has been
                    // copied out of the reply.
                    reply.recycle()
                    data.recycle()
                }
            }

            3 -> {
                val result = (firstArg as MutableState<LoginState>).value
                val showFallbackLogin = secondArg as MutableState<Boolean>
                val savedUsername = thirdArg as MutableState<String?>

                // A fallback state opens the fallback login and clears savedUsername. An error
                // state puts the error message into savedUsername and hides the fallback. Any
                // other state leaves both values as they are.
                when (val current = result) {
                    is FallbackLoginState -> {
                        showFallbackLogin.value = true
                        savedUsername.value = null
                    }
                    is LoginErrorState -> {
                        savedUsername.value = current.message
                        showFallbackLogin.value = false
                    }
                    else -> {}
                }
                return Unit
            }

            4 -> {
                val isCheckedState = firstArg as MutableState<Set<e4.k_2>>
                val isUnloadedState: e4.l0_2 = secondArg as f4.m_2
                val result = thirdArg as w0.q_2

                // Items that are in neither the list value nor the third collection are passed to
                // b. An item found in either one is skipped.
                for (childEntry in isCheckedState.value) {
                    val predicate = (isUnloadedState.b().e.k.value as List<*>).contains(childEntry)
                    if (!predicate && !result.contains(childEntry)) {
                        isUnloadedState.b().b(childEntry)
                    }
                }
                return Unit
            }

            // Reads a Server-Sent Events stream for the MCP client and completes the deferred with
            // the message URL once the endpoint event arrives.
            5 -> {
                val the_scope = firstArg as CoroutineScope
                val the_mcp_client = secondArg as McpClient
                val the_deferred = thirdArg as CompletableDeferred<String>
                var connection: HttpURLConnection? = null
                try {
                    val the_url = URL(the_mcp_client.serverConfig.resolvedUrl)
                    val conn = the_url.openConnection() as HttpURLConnection
                    conn.requestMethod = "GET"
                    conn.setRequestProperty("Accept", "text/event-stream")
                    for ((key, value) in the_mcp_client.serverConfig.resolvedHeaders) {
                        conn.setRequestProperty(key, value)
                    }
                    conn.connectTimeout = the_mcp_client.serverConfig.timeoutSeconds * 1000
                    // A read timeout of 0 waits forever, because the stream can be idle for long
                    // spells between events.
                    conn.readTimeout = 0 // SSE 长连接，禁用读取超时
                    connection = conn

                    // InputStream.reader() decodes as UTF-8. The stream is read one character at a
                    // time so that each event is handled as soon as its blank line arrives.
                    val reader = conn.inputStream.reader()
                    var buffer = StringBuilder()
                    var lineBuffer = StringBuilder()
                    var eventType: String = ""

                    // The scope is checked only between characters, so a cancelled scope exits
                    // after the next read returns or the stream closes.
                    while (the_scope.isActive) {
                        val charCode = reader.read()
                        if (charCode == -1) break

                        val char = charCode.toChar()

                        // Lines end at '\n', and '\r' characters are dropped, so CRLF streams
                        // parse the same way. Lines with any other prefix, such as comments or
                        // "id:", are ignored.
                        if (char == '\n') {
                            val line = lineBuffer.toString()
                            lineBuffer.setLength(0)

                            when {
                                line.startsWith("event:") -> {
                                    eventType = line.removePrefix("event:").trim()
                                }
                                line.startsWith("data:") -> {
                                    // Several data lines are joined with newlines. For example,
                                    // "data: a" and then "data: b" give "a\nb".
                                    if (buffer.isNotEmpty()) buffer.append("\n")
                                    buffer.append(line.removePrefix("data:").trim())
                                }
                                // A blank line closes an event only when data was collected. An
                                // event line with no data keeps its type until a later event is
                                // dispatched.
                                line.isEmpty() && buffer.isNotEmpty() -> {
                                    // 事件结束，处理累积的 data
                                    val data = buffer.toString()
                                    // For example, "event: endpoint", then "data: /messages", then
                                    // a blank line resolves "/messages" against the client, stores
                                    // it as the message URL, marks the client connected and
                                    // completes the deferred.
                                    when (eventType) {
                                        "endpoint" -> {
                                            val resolvedUrl = McpClient.resolveUrl(the_mcp_client, data)
                                            the_mcp_client.sseMessageUrl = resolvedUrl
                                            the_mcp_client.connected = true
                                            Log.i("McpClient", "[${the_mcp_client.serverConfig.name}] SSE endpoint received")
                                            // complete has effect only the first time. A later
                                            // endpoint event still replaces the message URL but
                                            // does not change the deferred.
                                            the_deferred.complete(resolvedUrl)
                                        }
                                        "message", "" -> {
                                            // Events with no type are handled as "message" events.
                                            McpClient.handleSseMessage(the_mcp_client, data)
                                        }
                                        else -> {
                                            Log.d("McpClient", "[${the_mcp_client.serverConfig.name}] SSE unknown event: $eventType")
                                        }
                                    }
                                    // The buffer and the event type are reset so that the next
                                    // event starts empty.
                                    buffer = StringBuilder()
                                    eventType = ""
                                }
                            }
                        } else if (char != '\r') {
                            lineBuffer.append(char)
                        }
                    }
                    // When the stream ends normally, the client is marked disconnected. Any caller
                    // still waiting for the endpoint then gets an exception instead of hanging.
                    the_mcp_client.connected = false
                    Log.w("McpClient", "[${the_mcp_client.serverConfig.name}] SSE stream ended")
                    if (!the_deferred.isCompleted) {
                        the_deferred.completeExceptionally(IllegalStateException("SSE stream ended before endpoint event"))
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that it propagates instead of being logged as a
                    // stream error and stored in the deferred.
                    throw e
                } catch (e: Exception) {
                    the_mcp_client.connected = false
                    Log.e("McpClient", "[${the_mcp_client.serverConfig.name}] SSE stream error: ${e.message}", e)
                    if (!the_deferred.isCompleted) {
                        the_deferred.completeExceptionally(e)
                    }
                } finally {
                    // connection stays null if opening failed, so disconnect runs only for a
                    // connection that was actually opened.
                    connection?.disconnect()
                }
                return Unit
            }

            6 -> {
                return postRequest()
            }

            // Restores a chat's processing flag after the view model comes back, and stores the
            // restored agent id.
            7 -> {
                val viewModel = firstArg as ChatViewModel
                val conversationId = secondArg as String
                val agentId = thirdArg as String
                viewModel.restoredAgentId = agentId
                // The flag is cleared first and set again below only if this conversation still
                // has an active job, so a finished job does not leave the chat looking busy.
                viewModel.updateProcessing(conversationId, false)
                val job = viewModel.agentExecutor.jobs[conversationId]
                if (job != null && job.isActive) {
                    val state = viewModel.stateFlow
                    // Retries until a copy with isProcessing set replaces the exact value read. A
                    // write by another thread between the read and the swap causes one more round.
                    while (true) {
                        val current = state.value
                        val updated = current.copy(isProcessing = true)
                        if (state.compareAndSet(current, updated)) break
                    }
                    Log.d("ChatViewModel", "Restored agent conversation background execution state")
                }
                return Unit
            }

            8 -> {
                // c1.f_2.a runs only when the check on the first value is true and the holder's
                // flag is false.
                if ((firstArg as x.u_2).i.a() && !(secondArg as ListStateHolder).flagState.value) {
                    c1.f_2.a(thirdArg as c1.f_2)
                }
                return Unit
            }

            9 -> {
                val initialValue = firstArg as String?
                val inputData = secondArg as NavController
                val clusterEndIndex = thirdArg as () -> Unit
                // A null route does nothing: there is no navigation and the callback is not run.
                if (initialValue != null) {
                    inputData.navigate(initialValue, navOptions(NavTransitions.fadeIn))
                    clusterEndIndex()
                }
                return Unit
            }

            // Writes one string preference. The preferences object is the lambda argument placed
            // in firstArg by create.
            10 -> {
                val preferences = firstArg as MutablePreferences
                val key = secondArg as Preferences.Key<String>
                val value = thirdArg as String
                preferences[key] = value
                return Unit
            }

            // Refreshes the service token for the signed-in account and returns the validated
            // result.
            11 -> {
                val t = firstArg as AccountRepository
                try {
                    val xiaomiAccount = XiaomiAccountManager.get(t.context)
                    val account = xiaomiAccount.xiaomiAccount
                    if (account != null) {
                        // get() blocks until the refresh finishes. The provider's value selects
                        // the service, and the previous token result is passed along.
                        val serviceToken: ServiceTokenResult = xiaomiAccount.refreshServiceToken(
                            account,
                            (secondArg as CloudProvider).value,
                            thirdArg as ServiceTokenResult,
                            null
                        ).get()
                        return AccountRepository.validateServiceToken(t, serviceToken)
                    } else {
                        // With no signed-in account the result is null, the same as when the
                        // refresh fails.
                        return null
                    }
                } catch (e: Exception) {
                    Log.e("AccountRepository", "Failed to refresh service token", e)
                    return null
                }
            }

            else -> {
                // Stores the tool heat map as one JSON string under a single preference key.
                val t = firstArg as MutablePreferences
                val jsonString: String = (secondArg as ToolHeatStore).json.encodeToString(
                    MapSerializer(String.serializer(), ToolHeatData.serializer()),
                    thirdArg as LinkedHashMap<String, ToolHeatData>
                )
                t[ToolHeatStore.heatDataKey] = jsonString
                return Unit
            }
        }
    }
}
