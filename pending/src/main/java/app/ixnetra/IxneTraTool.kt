/*
 * Collects small helpers for one class: a companion builds a Chinese home/room text block from the
 * signed-in MIoT client, and turns image request URIs, HTTP responses, protocol lists,
 * Content-Range headers and header names into the values callers need. Instance methods fill the
 * implemented interfaces: they create a Mac, load a native library, size a decoded image, log
 * ProfileInstaller results and build image cache keys. The two reload methods load SettingsPrefs
 * credentials on the IO dispatcher before handing SettingsPrefs.subSolsaNex to
 * SubAgentHelper.updateAgent, so the update sees freshly loaded values.
 */
package app.ixnetra

import android.content.Context
import android.util.Log
import androidx.customview.widget.d_2
import androidx.profileinstaller.ProfileInstaller
import appcontext.ContextUtils
import bytes.ByteBuffer2
import cachekey.PostprocessorCacheKey
import cachekey.UriCacheKey
import com.facebook.imagepipeline.request.ImageRequest
import component.AppComponent
import decode.DecodedImage
import di.AppComponentImpl
import diagnostics.DiagnosticLogger
import entrypoints.EntryPointResolver
import factory.DequeFactory
import app.continuation.SettingsPrefs
import http.HttpProtocol
import app.security.HttpResponse2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.GeneralUtils
import miot.spec.MIoTClientManager
import nativelib.LibraryLoader
import range.ContentRange
import app.size.SizeCalculator
import sizing.EncodedSizer
import app.subagent.SubAgentHelper
import app.subagent.SubAgentManager
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.ArrayDeque
import javax.crypto.Mac

/**
 * Implements six unrelated interfaces, so one instance can be passed wherever any of them is
 * expected.
 */
class IxneTraTool : d_2, EncodedSizer, ResultListener, DiagnosticLogger, DequeFactory, LibraryLoader {
    companion object {
        @JvmField
        var instance: IxneTraTool? = null

        @JvmField
        var sharedInstance: IxneTraTool? = null

        /**
         * 构建当前用户的家庭/房间信息板块。
         * 若未登录、没有家庭或出错，则返回空字符串。
         */
        @JvmStatic
        suspend fun buildHomeRoomSection(): String {
            // Any exception while fetching homes or filters is logged and turned into an empty
            // string, the same result as being signed out or having no homes.
            return try {
                if (!MIoTClientManager.isAuthenticated()) return ""
                val miotClient = MIoTClientManager.getClient()
                // The value read from MIoTClientManager.tokenStore is passed straight to
                // refreshHomes.
                val freshHomes = miotClient.refreshHomes(MIoTClientManager.tokenStore.fetch())
                if (freshHomes.isEmpty()) return ""
                val filterConfig = MIoTClientManager.lastDeviceFilterConfig()
                val sb = StringBuilder()
                sb.appendLine("## 用户家庭与房间信息")
                sb.appendLine("以下为当前用户的家庭和房间信息，可直接使用对应 ID 进行操作：")
                // Each home gives a line such as "- 我的家（共享） (home_id: 123)" when its name is empty
                // and it is shared; its rooms follow, indented two spaces. Skipping a home also
                // skips all of its rooms.
                for ((homeId, home) in freshHomes) {
                    // 启用了设备过滤时，跳过过滤配置不允许的家庭
                    if (filterConfig != null && !filterConfig.isAreaAllowed(homeId)) continue
                    val homeName = home.homeName.ifEmpty { "我的家" }
                    val shareTag = if (home.shareHome) "（共享）" else ""
                    sb.appendLine("- $homeName$shareTag (home_id: $homeId)")
                    for ((roomId, room) in home.roomList) {
                        // 跳过过滤配置不允许的房间和没有设备的房间
                        if (filterConfig != null && !filterConfig.isAreaAllowed(roomId)) continue
                        if (room.dids.isEmpty()) continue
                        sb.appendLine("  - ${room.roomName} (room_id: $roomId)")
                    }
                }
                // Trim drops the newline left by the last appendLine; if the filter drops every
                // home, only the two header lines remain.
                sb.toString().trim()
            } catch (e: Exception) {
                GeneralUtils.logWarning("Failed to build home/room section: ", e.message, "IxneTraTool")
                ""
            }
        }

        /**
         * Reads the URI path as a number after its leading character, e.g. "/7" gives 7; a null
         * path throws IllegalStateException and a non-numeric path throws NumberFormatException.
         */
        @JvmStatic
        fun parseUriIndex(request: ImageRequest): Int = checkNotNull(request.sourceUri
            .path)
            .substring(1)
            .toInt()

        @JvmStatic
        fun stripRequestBody(response: HttpResponse2?): HttpResponse2? {
            // A response is rebuilt only when it has a body; a null response or one without a body
            // is returned as it is.
            if (response?.body != null) {
                val builder = response.toBuilder()
                builder.body = null
                return builder.build()
            }
            return response
        }

        @JvmStatic
        fun formatIntOrEmpty(value: Int): String {
            // Int.MAX_VALUE marks an open end, the same value parseContentRange uses for a range
            // that runs to the last byte.
            return if (value == Int.MAX_VALUE) ""
            else value.toString()
        }

        @JvmStatic
        fun filterProtocolNames(protocols: List<HttpProtocol>): List<String> {
            // HTTP_1_0 is compared by identity and dropped; the other protocols keep their
            // toString names.
            return protocols
                .filter { it !== HttpProtocol.HTTP_1_0 }
                .map { it.toString() }
        }

        @JvmStatic
        fun encodeProtocols(protocols: List<HttpProtocol>): ByteArray {
            // Each name is written as one length byte followed by its UTF-8 text, e.g. "h2"
            // becomes 0x02 'h' '2'.
            val buffer = ByteBuffer2()
            for (protocol in filterProtocolNames(protocols)) {
                buffer.writeByte(protocol.length)
                buffer.writeUtf8(protocol)
            }
            return buffer.readByteArray(buffer.size)
        }

        @JvmStatic
        fun parseContentRange(contentRange: String?): ContentRange? {
            // A missing header gives null rather than an exception.
            if (contentRange == null) return null
            return try {
                // The regex split must yield exactly unit, first, last and total: parts "bytes",
                // "0", "99", "200" give ContentRange(0, 99), while total 100 makes last the final
                // byte, so the result is ContentRange(0, Int.MAX_VALUE).
                val parts = ContentRange.headerParsingRegEx.value.split(contentRange)
                if (parts.size != 4) throw IllegalArgumentException()
                if (parts[0] != "bytes") throw IllegalArgumentException()
                val first = parts[1].toInt()
                val last = parts[2].toInt()
                val total = parts[3].toInt()
                // The range must satisfy first < last < total, so a one-byte range with last equal
                // to first is rejected.
                if (last <= first) throw IllegalArgumentException()
                if (total <= last) throw IllegalArgumentException()
                if (last < total - 1) ContentRange(first, last)
                else ContentRange(first, Int.MAX_VALUE)
            } catch (e: IllegalArgumentException) {
                // NumberFormatException is an IllegalArgumentException, so bad numbers are
                // rewrapped here too, with the header text in the message.
                throw IllegalArgumentException(String.format(null, "Invalid Content-Range header value: \"%s\"", contentRange), e)
            }
        }

        @JvmStatic
        fun isDalvikVm(): Boolean = "Dalvik" == System.getProperty("java.vm.name")

        @JvmStatic
        fun isEndToEndHeader(header: String?): Boolean {
            // Returns false for these eight hop-by-hop names in any letter case; a null header
            // matches none of them and so counts as end-to-end.
            return !"Connection".equals(header, ignoreCase = true)
                    && !"Keep-Alive".equals(header, ignoreCase = true)
                    && !"Proxy-Authenticate".equals(header, ignoreCase = true)
                    && !"Proxy-Authorization".equals(header, ignoreCase = true)
                    && !"TE".equals(header, ignoreCase = true)
                    && !"Trailers".equals(header, ignoreCase = true)
                    && !"Transfer-Encoding".equals(header, ignoreCase = true)
                    && !"Upgrade".equals(header, ignoreCase = true)
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun b(algorithm: String?, provider: Provider?): Any {
        // With no provider, the first registered provider that supports the algorithm is used.
        return if (provider == null) Mac.getInstance(algorithm)
        else Mac.getInstance(algorithm, provider)
    }

    override fun loadNativeLibrary(name: String): Boolean {
        // Always returns true; a library that cannot be loaded surfaces as an error thrown by
        // System.loadLibrary.
        System.loadLibrary(name)
        return true
    }

    override fun getEncodedSize(value: Any?): Int {
        // The cast expects a DecodedImage; any other value throws ClassCastException.
        return SizeCalculator.getSizeInBytes((value as DecodedImage).image)
    }

    override fun logCompressedDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun createDequeBuffer(): Any {
        // A new empty deque is made on each call.
        return ArrayDeque<Any>()
    }

    override fun logInstallResult(resultCode: Int, exception: Any?) {
        // Known result codes map to their constant names; an unknown code logs an empty message.
        val msg = when (resultCode) {
            ProfileInstaller.RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            ProfileInstaller.RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            ProfileInstaller.RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            ProfileInstaller.RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            ProfileInstaller.RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only the three failure codes are logged at error level with the exception, which must
        // then be a Throwable or null; all other codes log at debug and the exception is ignored.
        if (resultCode == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND ||
            resultCode == ProfileInstaller.RESULT_IO_EXCEPTION ||
            resultCode == ProfileInstaller.RESULT_PARSE_EXCEPTION
        ) {
            Log.e("ProfileInstaller", msg, exception as Throwable?)
        } else {
            Log.d("ProfileInstaller", msg)
        }
    }

    /**
     * The last two arguments are null because no postprocessor takes part; callerContext is set
     * after construction.
     */
    fun buildEncodedCacheKey(request: ImageRequest, callerContext: Any?): RequestCacheKey {
        return RequestCacheKey(
            request.sourceUri.toString(),
            request.resizeOptions,
            request.rotationOptions,
            request.imageDecodeOptions,
            null,
            null
        ).apply {
            this.callerContext = callerContext
        }
    }

    fun buildUriCacheKey(request: ImageRequest, callerContext: Any?): UriCacheKey {
        // The key holds only the URI string, so requests that differ in resize, rotation or decode
        // options share it; callerContext is not used.
        return UriCacheKey(request.sourceUri.toString())
    }

    /**
     * The postprocessor's own cache key and class name are added, so one URI with different
     * postprocessors gives distinct keys.
     */
    fun buildPostprocessedCacheKey(request: ImageRequest, callerContext: Any?): RequestCacheKey {
        var opKey: PostprocessorCacheKey? = null
        var className: String? = null
        val postprocessor = request.postprocessor
        if (postprocessor != null) {
            opKey = postprocessor.postprocessorCacheKey
            className = postprocessor.javaClass.name
        }
        return RequestCacheKey(
            request.sourceUri.toString(),
            request.resizeOptions,
            request.rotationOptions,
            request.imageDecodeOptions,
            opKey,
            className
        ).apply {
            this.callerContext = callerContext
        }
    }

    suspend fun applySubAgentReload(subAgentManager: SubAgentManager, context: Context) {
        // 先在 IO 线程完成加载，再更新 SubAgent
        withContext(Dispatchers.IO) { SettingsPrefs.loadCredentials(context) }
        // Runs only after the IO load has returned, so subSolsaNex is read from freshly loaded
        // settings.
        SubAgentHelper.updateAgent(subAgentManager, SettingsPrefs.subSolsaNex)
    }

    /**
     * Resolves the SubAgentManager from the application's AppComponent; the credential load stays
     * outside the try, so its failures reach the caller, while resolution or update failures are
     * only logged.
     */
    suspend fun reloadSubAgent(context: Context) {
        withContext(Dispatchers.IO) { SettingsPrefs.loadCredentials(context) }
        try {
            val applicationContext = context.applicationContext
            val appComponent = EntryPointResolver.get(
                AppComponent::class.java,
                ContextUtils.getApplication(applicationContext.applicationContext)
            )
            val subAgentManager =
                (appComponent as AppComponentImpl).subAgentManagerProvider.get() as SubAgentManager
            SubAgentHelper.updateAgent(subAgentManager, SettingsPrefs.subSolsaNex)
        } catch (e: Exception) {
            Log.e("IxneTraTool", "Failed to reload SubAgent", e)
        }
    }
}
