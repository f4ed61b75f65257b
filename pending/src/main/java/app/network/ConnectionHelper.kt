/*
 * Packs many unrelated callbacks into one class with two untyped slots, state and extra. Their
 * runtime types are set by whichever constructor or caller filled them, and each method casts them
 * to the types it needs, so an instance only works in the role it was built for. Mode 13 of the
 * Int constructor makes an AES session key plus an RSA-wrapped copy, which aesEncrypt and
 * aesDecrypt then use. executeHttpRequest can route a request over cellular through
 * waitForCellularNetwork and releases that network request afterwards. Other members relay voice
 * output, WebSocket handshakes, popup placement, window insets, WorkManager queries, font results
 * and compose node walks.
 */
package app.network

import app.callagent.AudioStreamPlayer
import app.callagent.SpeechCallback
import app.callagent.VoiceOutputManager
import android.content.Context
import android.database.Cursor
import android.graphics.Rect
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.c0_2
import androidx.lifecycle.d0_2
import androidx.work.impl.WorkDatabase_Impl
import be.u_2
import app.security.l0_2
import app.security.r0_2
import com.xiaomi.account.privacy_data.lib.PermissionChecker
import com.xiaomi.account.privacy_data.master.PrivacyDataMaster
import com.xiaomi.account.privacy_data.master.PrivacyDataType
import com.xiaomi.accountsdk.utils.AccountLogger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.net.HttpURLConnection
import java.net.URL
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import k3.a0_2
import k3.b1_2
import k3.i2_2
import app.task.coroutine.g2_2
import app.chat.ui.AnchorState
import app.chat.ui.LogHelper
import se.m1_2
import t.a1_2
import t1.b0_2
import t1.r1_2
import app.auth3.o0_2
import v4.y_2
import v4.z_2

class ConnectionHelper : SpeechCallback, a0_2, g9.a_2, o0_2, r2.t_2, bf.l_2, m1_2, z_2 {
    /**
     * Primary slot. Each method casts it to its own type, so calling a method on an instance built
     * for another role fails with ClassCastException.
     */
    @JvmField
    var state: Any? = null

    /**
     * Secondary slot with the same rule; in mode 13, for example, it holds the RSA-wrapped key
     * string while the AES key sits in state.
     */
    @JvmField
    var extra: Any? = null

    /**
     * Leaves both slots null, so callers must assign state and extra before using any method that
     * casts them.
     */
    constructor()

    /**
     * Prepares c(): state holds the factory that builds entries, and extra holds an empty
     * concurrent cache.
     */
    constructor(factory: sd.c_2) {
        state = factory as kotlin.jvm.internal.j
        extra = ConcurrentHashMap<Any, Any>()
    }

    constructor(tables: Array<String>, channel: fe.g_2) {
        extra = channel
        this.state = tables
    }

    constructor(state: Any?, extra: Any?) {
        this.state = state
        this.extra = extra
    }

    /**
     * Picks a setup by code: 13, 18, 19, 20 and 22 have their own branches, and every other value
     * takes the default branch.
     */
    constructor(i: Int) {
        when (i) {
            13 -> {
                val secretKey: Key = try {
                    // Makes a fresh 128-bit AES key; if no AES provider exists, the
                    // NoSuchAlgorithmException is rethrown wrapped in nc.b_2.
                    val keyGenerator = KeyGenerator.getInstance("AES")
                    SecureRandom()
                    keyGenerator.init(128)
                    keyGenerator.generateKey()
                } catch (e: NoSuchAlgorithmException) {
                    throw nc.b_2(e)
                }
                state = secretKey
                // Flag 10 combines Base64.URL_SAFE and Base64.NO_WRAP, so the 16 key bytes become
                // one 24-character line with '-' and '_' in place of '+' and '/'.
                val encodeToString = Base64.encodeToString(
                    secretKey.encoded,
                    10
                )
                // The certificate's public key is parsed only while cachedPublicKey is null, and
                // the stored key is reused by later instances.
                var publicKey = cachedPublicKey
                if (publicKey == null) {
                    try {
                        cachedPublicKey = (CertificateFactory.getInstance("X.509")
                            .generateCertificate(
                                ByteArrayInputStream(PEM_CERTIFICATE.toByteArray(Charsets.UTF_8))
                            ) as X509Certificate).publicKey
                        publicKey = cachedPublicKey
                    } catch (e: CertificateException) {
                        throw nc.b_2(e)
                    }
                }
                // Encrypts the base64 key string with the certificate key and base64-encodes the
                // result again with the same flags; aesEncrypt attaches this string to each cipher
                // text.
                extra = (if (TextUtils.isEmpty(encodeToString)) "" else String(
                    Base64.encode(
                        rsaEncrypt(
                            encodeToString.toByteArray(Charsets.UTF_8),
                            publicKey
                        ), 10
                    ),
                    Charsets.UTF_8
                ))
            }

            // Fills both slots with separate l_2 instances, the shape that addOrRemoveNode and
            // hasPendingItems cast to.
            18 -> {
                state = l_2(14)
                extra = l_2(14)
            }

            19 -> {
                state = o0.f_2(arrayOfNulls<androidx.compose.ui.node.a_2>(16))
            }

            20 -> {
                state = o0.f_2(arrayOfNulls<Reference<*>>(16))
                extra = ReferenceQueue<Any>()
            }

            22 -> {
                state = d0_2()
                extra = g5.k_2()
                // Must run after both assignments, because dispatchResult casts state to d0_2 and
                // extra to g5.k_2.
                dispatchResult(z_2.j)
            }

            else -> {
                // Default branch for every code not listed above.
                state = ha.o()
                extra = f2.b_2(16)
            }
        }
    }

    /**
     * Ends a voice output on success. It stops the player and clears the active callback before
     * resuming the waiting continuation with ed.w_2.a, and it resumes only when extra's v()
     * returns true.
     */
    override fun onComplete() {
        Log.i("VoiceOutputManager", "TTS complete")
        (state as VoiceOutputManager).player.stop()
        (state as VoiceOutputManager).activeCallback = null
        if ((extra as de.k_2).v()) {
            val continuation = extra as de.k_2
            continuation.resumeWith(ed.i_2(ed.w_2.a))
        }
    }

    /**
     * Forwards to extra's b with the target wrapped in a5.h_2 bound to this instance. The
     * COROUTINE_SUSPENDED marker is returned as is so the caller suspends; any other result is
     * replaced by ed.w_2.a.
     */
    override fun b(source: a1_2, target: g2_2, continuation: u.f_2): Any? {
        val result = (extra as j0.w_2).b(source, a5.h_2(this, target, null), continuation)
        if (result === kd.a_2.COROUTINE_SUSPENDED) {
            return result
        }
        return ed.w_2.a
    }

    /**
     * Returns the value cached under the Java class that bc.e_2.m derives from kClass. On a miss,
     * the entry is built by the factory in state.
     */
    override fun c(kClass: zd.c_2): oe.b_2 {
        val cache = extra as ConcurrentHashMap<Any, Any>
        val javaClass = bc.e_2.m(kClass)
        var entry = cache.get(javaClass)
        if (entry == null) {
            entry = se.j((state as sd.c_2).invoke(kClass) as oe.b_2)
            // Two threads may both build an entry for the same class. putIfAbsent keeps the first
            // one stored and the losing thread returns that one instead of its own.
            val previous = cache.putIfAbsent(javaClass, entry)
            if (previous != null) {
                entry = previous
            }
        }
        return (entry as se.j).a
    }

    // Centers the popup horizontally on the anchor and places it above the anchor, clamped to the window.
    override fun d(anchorBounds: n2.j, windowSize: Long, layoutDirection: n2.l_2, popupContentSize: Long): Long {
        // Example: bounds a 100 and c 300 give centerX 200, so a popup 120 wide starts at x 140;
        // in a window 1080 wide maxX is 960, so 140 stays. Width is read from the high 32 bits of
        // the packed size and height from the low 32 bits.
        val offset = (state as n2.b_2).e0(8)
        val bounds = (extra as AnchorState).bounds
        val centerX = ((bounds.a + bounds.c) / 2).toInt()
        val popupWidth = (popupContentSize shr 32).toInt()
        val x = centerX - popupWidth / 2
        // Example: anchor top 500 and popup height 80 give y = 420 - offset; a negative result
        // becomes 0.
        val y = bounds.b.toInt() - (popupContentSize and 0xffffffffL).toInt() - offset
        // When the popup is wider than the window, maxX is negative, so the upper bound passed to
        // f_2.i is raised to 0.
        val maxX = (windowSize shr 32).toInt() - popupWidth
        return rc.a_2.d(f_2.i(x, 0, if (maxX < 0) 0 else maxX), if (y < 0) 0 else y)
    }

    /**
     * Adds the file to the state list as a d9.a_2 carrying fileInfo.c. This happens only when
     * extra's d9.d_2 returns info whose b is ".cnt"; files with null info are skipped.
     */
    override fun e(file: File) {
        val fileInfo = d9.d_2.h(extra as d9.d_2, file)
        if (fileInfo != null && fileInfo.b === ".cnt") {
            (state as ArrayList<Any>).add(d9.a_2(file, fileInfo.c))
        }
    }

    /**
     * Writes each chunk of synthesized audio straight into the player's AudioTrack. A null track
     * means nothing is playing, so the chunk's size is logged and the chunk dropped.
     */
    override fun onAudioData(data: ByteArray) {
        val player: AudioStreamPlayer = (state as VoiceOutputManager).player
        val audioTrack = player.audioTrack
        if (audioTrack == null) {
            LogHelper.logWithCount(data.size, "write() dropped ", "B: AudioTrack not active", "AudioStreamPlayer")
            return
        }
        try {
            audioTrack.write(data, 0, data.size)
        } catch (e: IllegalStateException) {
            Log.w("AudioStreamPlayer", "write() failed: AudioTrack already stopped", e)
        }
    }

    override fun g(file: File) {}

    /**
     * With flag set, the node is passed to state's d. Otherwise it goes to extra's d, but only
     * when state's m does not already contain it.
     */
    fun addOrRemoveNode(node: androidx.compose.ui.node.a_2, flag: Boolean) {
        val first = state as l_2
        if (flag) {
            first.d(node)
            return
        }
        if (!(first.m as r1_2).contains(node)) {
            (extra as l_2).d(node)
        }
    }

    override fun i(file: File) {}

    /**
     * Decodes data as standard base64 (flag 2 is Base64.NO_WRAP) and decrypts it with a coder
     * built from the AES key in state. Any failure, including bad base64, is rethrown as nc.b_2
     * wrapping nc.a_2.
     */
    @Throws(nc.b_2::class)
    fun aesDecrypt(data: String?): String? {
        val secretKey: Key = state as SecretKey
        val coder = a1.b_2(secretKey.encoded)
        // Null input is logged and yields null instead of an exception.
        if (data == null) {
            AccountLogger.log("AESCoder", "decrypt failed for empty data")
            return null
        }
        try {
            val bytes = coder.h(
                Base64.decode(
                    data,
                    2
                )
            )
            return String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            throw nc.b_2(nc.a_2("fail to decrypt by aescoder", e))
        }
    }

    /**
     * Returns the coder's cipher text in k, paired in l with the RSA-wrapped key from extra, so
     * both travel together.
     */
    @Throws(nc.b_2::class)
    fun aesEncrypt(data: String?): com.facebook.soloader.t_2 {
        val encrypted = com.facebook.soloader.t_2()
        val secretKey: Key = state as SecretKey
        val coder = a1.b_2(secretKey.encoded)
        val cipherText: String? = try {
            coder.i(data)
        } catch (e: nc.a_2) {
            throw nc.b_2(e)
        }
        encrypted.k = cipherText
        encrypted.l = extra as String?
        return encrypted
    }

    @Throws(IOException::class)
    fun executeHttpRequest(request: bf.g_2): hc.c_2 {
        val startUptime = SystemClock.uptimeMillis()
        val client: hc.e_2 = extra as ic.b_2
        val holder = client.h
        val context = client.i
        val connectivityManager = context.applicationContext
            .getSystemService("connectivity") as ConnectivityManager
        // A non-negative l is passed as a SIM slot index and turns on the cellular checks; a
        // negative l goes straight to the default route.
        val simIndex = (state as hc.a_2).l
        var reader: BufferedReader? = null
        val networkPair: Pair<Network, hc.d_2>?
        if (simIndex >= 0) {
            val type = PrivacyDataType.MOBILE_DATA_ENABLE
            // The mobile data flag read for this slot must be true, otherwise no connection is
            // opened.
            if (!java.lang.Boolean.parseBoolean(PrivacyDataMaster.forceGet(holder.a, type, simIndex.toString()))) {
                return fc.b_2.DATA_NOT_ENABLED.result()
            }
            // When the flag read without a slot index is false, the request is forced onto a
            // cellular network, which needs CHANGE_NETWORK_STATE. When that flag is true, the
            // default route is used.
            if (!java.lang.Boolean.parseBoolean(PrivacyDataMaster.forceGet(holder.a, type))) {
                if (!PermissionChecker.hasPermission(context, "android.permission.CHANGE_NETWORK_STATE")) {
                    return fc.b_2.NO_CHANGE_NETWORK_STATE_PERMISSION.result()
                }
                // Waits up to five seconds. Interruption, timeout and a null result all end in
                // CELLULAR_NETWORK_NOT_AVAILABLE.
                networkPair = try {
                    waitForCellularNetwork(context)
                } catch (e: InterruptedException) {
                    AccountLogger.log("HttpUrlConnClient", "waitForCellular", e)
                    null
                } catch (e: TimeoutException) {
                    AccountLogger.log("HttpUrlConnClient", "waitForCellular Timeout 5000", e)
                    null
                }
                if (networkPair == null) {
                    return fc.b_2.CELLULAR_NETWORK_NOT_AVAILABLE.result()
                }
            } else {
                networkPair = null
            }
        } else {
            networkPair = null
        }
        val url = request.b as String
        val network: Network? = if (networkPair == null) null else networkPair.first
        // Opening through the Network binds the connection to that cellular network instead of the
        // current default.
        val httpURLConnection: HttpURLConnection = if (network != null) {
            network.openConnection(URL(url)) as HttpURLConnection
        } else {
            URL(url).openConnection() as HttpURLConnection
        }
        val response: hc.b_2
        try {
            // Sets a connect limit of 10 seconds and a read limit of 15 seconds.
            httpURLConnection.connectTimeout = 10000
            httpURLConnection.readTimeout = 15000
            val body = request.e as HashMap<Any?, Any?>?
            if (body != null) {
                httpURLConnection.doInput = true
                httpURLConnection.doOutput = true
                httpURLConnection.requestMethod = "POST"
            } else {
                httpURLConnection.requestMethod = "GET"
            }
            httpURLConnection.instanceFollowRedirects = request.a
            val headers = request.d as HashMap<Any?, Any?>?
            if (headers != null) {
                for (entry in headers.entries) {
                    httpURLConnection.setRequestProperty(
                        entry.key as String?,
                        entry.value as String?
                    )
                }
            }
            // Connects first and writes the body afterwards; the body is serialized by vf.g_2.B
            // and written as UTF-8.
            httpURLConnection.connect()
            if (body != null) {
                val outputStream = httpURLConnection.outputStream
                val bufferedWriter = BufferedWriter(
                    OutputStreamWriter(outputStream, "UTF-8")
                )
                bufferedWriter.write(vf.g_2.B(body))
                bufferedWriter.flush()
                bufferedWriter.close()
                outputStream.close()
            }
            val responseCode = httpURLConnection.responseCode
            response = hc.b_2()
            response.b = responseCode
            response.e = httpURLConnection.getHeaderField("Location")
            response.d = httpURLConnection.getHeaderField("Set-Cookie")
            response.a = httpURLConnection.headerFields
            // Only a 200 response has its body read. Other codes leave c unset but still carry the
            // code, Location, Set-Cookie and header fields.
            if (responseCode == 200) {
                try {
                    reader = BufferedReader(InputStreamReader(httpURLConnection.inputStream), 1024)
                    val builder = StringBuilder()
                    // readLine strips line endings and they are not added back, so a body "a\nb"
                    // is stored as "ab".
                    while (true) {
                        val line = reader.readLine() ?: break
                        builder.append(line)
                    }
                    response.c = builder.toString()
                } finally {
                    reader?.close()
                }
            }
        } finally {
            // Runs even when the exchange throws; in that case no response is returned and the
            // exception propagates after cleanup.
            httpURLConnection.disconnect()
            // This releases the cellular request made by waitForCellularNetwork, also when the
            // exchange throws. The returned callback is owned by this method from then on.
            if (networkPair != null) {
                connectivityManager.unregisterNetworkCallback(networkPair.second)
            }
        }
        // The elapsed time uses uptimeMillis, so wall-clock changes do not affect it, and it
        // includes the cellular wait as well as the exchange.
        response.f = SystemClock.uptimeMillis() - startUptime
        return hc.c_2(response)
    }

    /**
     * Returns the work_spec_id values whose dependency row names prerequisiteId. A null id binds
     * SQL NULL, and '=' against NULL matches no rows.
     */
    fun getWorkSpecIdsByPrerequisite(prerequisiteId: String?): ArrayList<String?> {
        val workDatabase: i4.p_2 = state as WorkDatabase_Impl
        val roomSQLiteQuery = i4.s_2.k(
            1,
            "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?"
        )
        if (prerequisiteId == null) {
            roomSQLiteQuery.bindNull(1)
        } else {
            roomSQLiteQuery.bindString(1, prerequisiteId)
        }
        workDatabase.b()
        val query: Cursor = ua.e_2.I(workDatabase, roomSQLiteQuery)
        return try {
            // The list is sized from the cursor count, and a NULL column value is kept as a null
            // entry.
            val arrayList = ArrayList<String?>(query.count)
            while (query.moveToNext()) {
                arrayList.add(if (query.isNull(0)) null else query.getString(0))
            }
            arrayList
        } finally {
            // The cursor is closed and the query's l() called even when reading throws.
            query.close()
            roomSQLiteQuery.l()
        }
    }

    /**
     * Applies the insets to view, then passes the result to every child of the pager in extra. It
     * returns the insets reduced to the smallest value each side reached among the children.
     */
    override fun onApplyWindowInsets(view: View, insets: i2_2): i2_2 {
        val pager: ViewGroup = extra as androidx.viewpager.widget.k_2
        val applied = b1_2.h(view, insets)
        // When applied.a.n() is true, the insets are returned without visiting the children.
        if (applied.a.n()) {
            return applied
        }
        val rect = state as Rect
        rect.left = applied.b()
        rect.top = applied.d()
        rect.right = applied.c()
        rect.bottom = applied.a()
        val childCount = pager.childCount
        // Example: applied top 48, with one child returning top 0 and another 48, ends with top 0.
        // Each side is reduced on its own, and the Rect in state is reused across calls.
        for (i in 0 until childCount) {
            val childInsets = b1_2.b(pager.getChildAt(i), applied)
            rect.left = Math.min(childInsets.b(), rect.left)
            rect.top = Math.min(childInsets.d(), rect.top)
            rect.right = Math.min(childInsets.c(), rect.right)
            rect.bottom = Math.min(childInsets.a(), rect.bottom)
        }
        return applied.f(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Does the same cleanup as onComplete, but resumes the continuation with a failure holding
     * message as an Exception.
     */
    override fun onError(message: String) {
        Log.e("VoiceOutputManager", "TTS error: " + message)
        (state as VoiceOutputManager).player.stop()
        (state as VoiceOutputManager).activeCallback = null
        if ((extra as de.k_2).v()) {
            val continuation = extra as de.k_2
            val failure = sa.a_2.l(Exception(message))
            continuation.resumeWith(ed.i_2(failure))
        }
    }

    /**
     * Reports the transport failure to the socket in state, with no response.
     */
    override fun onFailure(call: bf.k_2, e: IOException) {
        (state as rf.g_2).d(e, null)
    }

    /**
     * Completes a WebSocket handshake: state checks the response and the exchange yields streams,
     * the extension header is parsed, then the socket is started and its listener told it opened.
     */
    override fun onResponse(call: bf.k_2, response: r0_2) {
        val exchange = response.w
        val streams = try {
            (state as rf.g_2).b(response, exchange)
            exchange.c()
        } catch (e: IOException) {
            (state as rf.g_2).d(e, response)
            cf.c_2.c(response)
            if (exchange != null) {
                exchange.a(true, true, null)
            }
            return
        }
        // Parses the permessage-deflate parameters of the Sec-WebSocket-Extensions headers.
        val headers = response.p
        val size = headers.size()
        // Each flag records one parameter. unknownValues is set for repeats, unexpected values,
        // unknown names and any extension other than permessage-deflate.
        var perMessageDeflate = false
        var clientNoContextTakeover = false
        var serverNoContextTakeover = false
        var unknownValues = false
        var clientMaxWindowBits: Int? = null
        var serverMaxWindowBits: Int? = null
        for (i in 0 until size) {
            // Header names match case-insensitively, and every matching header feeds the same
            // flags, so a parameter repeated across two headers also sets unknownValues.
            if (u_2.O(headers.f(i), "Sec-WebSocket-Extensions", true)) {
                val header = headers.k(i)
                var pos = 0
                while (pos < header.length) {
                    // The ',' and ';' scans give extensionEnd for the current extension and
                    // extensionTokenEnd for its name; next starts one past the name's end.
                    val extensionEnd = cf.c_2.g(header, ',', pos, 0, 4)
                    val extensionTokenEnd = cf.c_2.e(header, ';', pos, extensionEnd)
                    val extensionToken = cf.c_2.y(pos, extensionTokenEnd, header)
                    var next = extensionTokenEnd + 1
                    if (extensionToken.equals("permessage-deflate", ignoreCase = true)) {
                        // A second permessage-deflate entry is flagged but still parsed, and its
                        // parameters overwrite the values from the first.
                        if (perMessageDeflate) {
                            unknownValues = true
                        }
                        parameters@ while (true) {
                            pos = next
                            while (pos < extensionEnd) {
                                next = cf.c_2.e(header, ';', pos, extensionEnd)
                                var equalsIndex = cf.c_2.e(header, '=', pos, next)
                                val name = cf.c_2.y(pos, equalsIndex, header)
                                val value: String?
                                if (equalsIndex < next) {
                                    equalsIndex++
                                    value = be.m_2.s0(cf.c_2.y(equalsIndex, next, header), "\"")
                                } else {
                                    value = null
                                }
                                next++
                                if (name.equals("client_max_window_bits", ignoreCase = true)) {
                                    if (clientMaxWindowBits != null) {
                                        unknownValues = true
                                    }
                                    clientMaxWindowBits = if (value != null) be.t_2.J(value) else null
                                    if (clientMaxWindowBits != null) {
                                        continue@parameters
                                    }
                                } else {
                                    // The no_context_takeover flags take no value; a value or a
                                    // repeat only marks unknownValues, and the flag is still set.
                                    if (name.equals("client_no_context_takeover", ignoreCase = true)) {
                                        if (clientNoContextTakeover) {
                                            unknownValues = true
                                        }
                                        if (value != null) {
                                            unknownValues = true
                                        }
                                        pos = next
                                        clientNoContextTakeover = true
                                        continue
                                    }
                                    if (name.equals("server_max_window_bits", ignoreCase = true)) {
                                        if (serverMaxWindowBits != null) {
                                            unknownValues = true
                                        }
                                        serverMaxWindowBits = if (value != null) be.t_2.J(value) else null
                                        if (serverMaxWindowBits != null) {
                                            continue@parameters
                                        }
                                    } else if (name.equals("server_no_context_takeover", ignoreCase = true)) {
                                        if (serverNoContextTakeover) {
                                            unknownValues = true
                                        }
                                        if (value != null) {
                                            unknownValues = true
                                        }
                                        pos = next
                                        serverNoContextTakeover = true
                                        continue
                                    }
                                }
                                pos = next
                                unknownValues = true
                            }
                            // Reached once the parameters run out, so a bare "permessage-deflate"
                            // with no parameters still enables deflate.
                            perMessageDeflate = true
                            break
                        }
                    } else {
                        // Any other extension name is skipped and marks unknownValues.
                        pos = next
                        unknownValues = true
                    }
                }
            }
        }
        val extensions = rf.h_2(
            perMessageDeflate,
            clientMaxWindowBits,
            clientNoContextTakeover,
            serverMaxWindowBits,
            serverNoContextTakeover,
            unknownValues
        )
        (state as rf.g_2).d = extensions
        // Closes with code 1010 on any unknown value, on any parsed client_max_window_bits, or on
        // a serverMaxWindowBits that fails the contains check built from 8 and 15. Example:
        // "client_max_window_bits=15" closes whether J accepts 15 or not, and execution then still
        // continues below.
        if (unknownValues || (clientMaxWindowBits != null || serverMaxWindowBits != null && !yd.g_2(8, 15, 1).contains(serverMaxWindowBits))) {
            val webSocket = state as rf.g_2
            // Clearing o and closing happen together while holding the socket's lock.
            synchronized(webSocket) {
                webSocket.o.clear()
                webSocket.c(1010, "unexpected Sec-WebSocket-Extensions in response header")
            }
        }
        try {
            // Builds the name from cf.c_2.g, " WebSocket " and extra's a.f(). state's e receives
            // it with the streams before the listener's onOpen, and f() runs last.
            val name = cf.c_2.g + " WebSocket " + (extra as l0_2).a.f()
            (state as rf.g_2).e(name, streams)
            val webSocket = state as rf.g_2
            webSocket.a.onOpen(webSocket, response)
            (state as rf.g_2).f()
        } catch (e: Exception) {
            (state as rf.g_2).d(e, null)
        }
    }

    /**
     * Returns true while either m collection, in extra or in state, still has entries.
     */
    fun hasPendingItems(): Boolean {
        return !(((extra as l_2).m as r1_2).isEmpty() && ((state as l_2).m as r1_2).isEmpty())
    }

    /**
     * Stores newState in f under the live data's lock. It posts liveData.j to the main thread only
     * when f held the c0_2.k marker before the call; calls made while f holds another value just
     * replace it.
     */
    fun dispatchResult(newState: sa.a_2) {
        val liveData: c0_2 = state as d0_2
        val postTask = synchronized(liveData.a) {
            val pending = liveData.f === c0_2.k
            liveData.f = newState
            pending
        }
        if (postTask) {
            m.a_2.a().postToMainThread(liveData.j)
        }
        // A y_2 state goes to extra's i, and a v4.w_2 state sends its d to extra's j; any other
        // state is only stored and posted.
        if (newState is y_2) {
            (extra as g5.k_2).i(newState)
            return
        }
        if (newState is v4.w_2) {
            (extra as g5.k_2).j(newState.d)
        }
    }

    /**
     * Turns a font fetch result into a callback run through the Handler in extra. Status 0 posts
     * the typeface; any other status posts that status instead.
     */
    fun onFontRetrieved(result: h3.e_2) {
        val handler = extra as Handler
        val callback = state as a1.b_2
        val status = result.b
        if (status == 0) {
            val typeface: Typeface = result.a
            handler.post(a8.f_2(8, callback, typeface))
            return
        }
        handler.post(androidx.viewpager2.widget.r_2(status, 2, callback))
    }

    companion object {
        private const val PEM_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n" +
                "MIICDzCCAXigAwIBAgIEWMX4OjANBgkqhkiG9w0BAQUFADBMMQswCQYDVQQGEwJD\n" +
                "TjEPMA0GA1UEChMGeGlhb21pMQ8wDQYDVQQLEwZ4aWFvbWkxGzAZBgNVBAMTEmFj\n" +
                "Y291bnQueGlhb21pLmNvbTAeFw0xNzAzMTMwMTM5MDZaFw0xODAzMTMwMTM5MDZa\n" +
                "MEwxCzAJBgNVBAYTAkNOMQ8wDQYDVQQKEwZ4aWFvbWkxDzANBgNVBAsTBnhpYW9t\n" +
                "aTEbMBkGA1UEAxMSYWNjb3VudC54aWFvbWkuY29tMIGfMA0GCSqGSIb3DQEBAQUA\n" +
                "A4GNADCBiQKBgQCRDQSxAwWUmA57Isfphgl7H+QHgw9qObsvZM0Xx1YeDzKYVB62\n" +
                "ypGPcPfxnvD0+EfpdhbsMQYeO495BPPzFk+TsFJl4aR47k9sstxrIu7AFeFbdvGg\n" +
                "ubcEu3y/cAk7CcFE7aqKaW7+WFJzLaPVTj6tn0IUe7lFpHXnBFkpzZMVxwIDAQAB\n" +
                "MA0GCSqGSIb3DQEBBQUAA4GBAICkoEOZ9OtLeZDSQpTqzq8GfU19C/aJCD6Ex7sl\n" +
                "YqqXVn/p6AozxihEyvIilM56hyaKlLzNJdxPVRYUim6nv6r+kOwE8i7yDRAfcaZD\n" +
                "nbBeTATPI7E3iKXLF64gjm3Syq8Pw30Yi2azEdB9U+57GBRa0cxAU6wfhn5GSXM6\n" +
                "W+j0\n" +
                "-----END CERTIFICATE-----\n"

        @Volatile
        @JvmField
        var cachedPublicKey: PublicKey? = null

        // Walks the node chain for nodes of kind 0x100, clears the node's flag and recurses into the children.
        @JvmStatic
        fun updateNodeTree(root: androidx.compose.ui.node.a_2) {
            val layoutDelegate = root.J
            // The chain walk runs only when the layout state is Idle, e, d and R are false, and
            // D() is true.
            if (layoutDelegate.c == b0_2.Idle && !layoutDelegate.e && !layoutDelegate.d && !root.R && root.D()) {
                var current: y0.n_2? = root.I.f as y0.n_2
                // Skips the walk entirely when the head node's n lacks bit 0x100.
                if ((current.n and 0x100) != 0) {
                    while (current != null) {
                        if ((current.m and 0x100) != 0) {
                            var target: y0.n_2? = current
                            var stack: o0.f_2? = null
                            while (target != null) {
                                // A t1.p_2 node is passed t1.f_2.x(target, 256), where 256 is the
                                // same 0x100 bit.
                                if (target is t1.p_2) {
                                    target.P(t1.f_2.x(target, 256))
                                } else if ((target.m and 0x100) != 0 && target is t1.m_2) {
                                    // Scans the children. With a single match the walk descends
                                    // into it directly; only from a second match on are the
                                    // earlier target and the matches pushed on a stack created
                                    // with capacity 16.
                                    var child = target.y
                                    var count = 0
                                    while (child != null) {
                                        if ((child.m and 0x100) != 0) {
                                            count++
                                            if (count == 1) {
                                                target = child
                                            } else {
                                                if (stack == null) {
                                                    stack = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                                }
                                                if (target != null) {
                                                    stack.c(target)
                                                    target = null
                                                }
                                                stack.c(child)
                                            }
                                        }
                                        child = child.p
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // The next target comes from t1.f_2.f(stack), and a null result
                                // ends the inner walk.
                                target = t1.f_2.f(stack)
                            }
                        }
                        if ((current.n and 0x100) == 0) {
                            break
                        }
                        current = current.p
                    }
                }
            }
            // Q is cleared even when the guard skipped the walk, and the recursion then visits
            // every child, so one call covers the whole subtree.
            root.Q = false
            val children = root.u()
            val size = children.m
            if (size > 0) {
                val content = children.k
                var index = 0
                // Recursion depth equals the tree's depth; children.m gives the count and
                // children.k the backing array.
                do {
                    updateNodeTree(content[index] as androidx.compose.ui.node.a_2)
                } while (++index < size)
            }
        }

        @JvmStatic
        @Throws(nc.b_2::class)
        fun rsaEncrypt(bytes: ByteArray, publicKey: PublicKey?): ByteArray {
            // Uses RSA with PKCS#1 v1.5 padding (mode 1 is Cipher.ENCRYPT_MODE), so input may be
            // at most the key size in bytes minus 11. The 24-character key string from mode 13
            // fits any key of 512 bits or more. Each of the five checked failures is rethrown as
            // nc.b_2.
            try {
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                cipher.init(1, publicKey)
                return cipher.doFinal(bytes)
            } catch (e: IllegalBlockSizeException) {
                throw nc.b_2(e)
            } catch (e: BadPaddingException) {
                throw nc.b_2(e)
            } catch (e: NoSuchAlgorithmException) {
                throw nc.b_2(e)
            } catch (e: NoSuchPaddingException) {
                throw nc.b_2(e)
            } catch (e: InvalidKeyException) {
                throw nc.b_2(e)
            }
        }

        @JvmStatic
        @Throws(InterruptedException::class, TimeoutException::class)
        fun waitForCellularNetwork(context: Context): Pair<Network, hc.d_2>? {
            val connectivityManager = context.applicationContext
                .getSystemService("connectivity") as ConnectivityManager
            val atomicReference = AtomicReference<Any?>(null)
            val countDownLatch = CountDownLatch(1)
            // Capability 12 is NET_CAPABILITY_INTERNET and transport 0 is TRANSPORT_CELLULAR. The
            // callback gets the reference and latch, and this thread blocks until the latch opens
            // or five seconds pass.
            val build = NetworkRequest.Builder().addCapability(12).addTransportType(0).build()
            val networkCallback = hc.d_2(connectivityManager, atomicReference, countDownLatch)
            connectivityManager.requestNetwork(build, networkCallback)
            if (!countDownLatch.await(
                    5000L,
                    TimeUnit.MILLISECONDS
                )
            ) {
                // On timeout, the request is withdrawn before TimeoutException is thrown, so no
                // callback stays registered.
                connectivityManager.unregisterNetworkCallback(networkCallback)
                throw TimeoutException()
            }
            val network = atomicReference.get() as Network?
            if (network == null) {
                // If the latch opened but no Network was stored, the request is withdrawn and null
                // returned.
                connectivityManager.unregisterNetworkCallback(networkCallback)
                return null
            }
            // On success the callback stays registered, which keeps the cellular request alive;
            // the caller must unregister it, as executeHttpRequest does in its finally block.
            return Pair(network, networkCallback)
        }
    }
}
