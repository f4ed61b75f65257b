package browser

import android.content.Context
import android.net.Uri
import app.browser.BrowserSession
import app.browser.CredentialManager
import app.browser.CredentialStore
import app.browser.ToolSchemaBuilder
import app.cloud.client.SandboxManager
import app.files.ErrorResult
import app.files.ExternalPathChecker
import app.files.OkResult
import app.rn.RNAppRepository
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Tools that share one class; the constructor picks [kind]:
 * 0 browser_fill_credentials (the saved login of the open page's site, or one the user enters in
 * the credential prompt, typed into the page's username and password inputs),
 * 1 sandbox_file (files between the phone and the cloud sandbox),
 * 2 save_rn_tool (code generate_rn_ui wrote, saved as a React Native mini app).
 */
class AgentTool private constructor(private val kind: Int, private val deps: List<Any>) : ToolDefinition2 {

    constructor(browserSession: BrowserSession, credentialStore: CredentialStore, credentialManager: CredentialManager) :
        this(0, listOf(browserSession, credentialStore, credentialManager))

    constructor(context: Context, sandboxManager: SandboxManager) : this(1, listOf(context, sandboxManager))

    constructor(rnAppRepository: RNAppRepository) : this(2, listOf(rnAppRepository))

    override val id: String? = null

    override val name: String = when (kind) {
        0 -> "browser_fill_credentials"
        1 -> "sandbox_file"
        else -> "save_rn_tool"
    }

    override val description: String = when (kind) {
        0 -> "在后台浏览器的登录表单中填入当前网站的账号密码（用户不可见）。有保存的凭据时直接使用，否则弹窗请用户输入并加密保存；" +
            "密码不会返回给你。填好后用 browser_click 点击登录"
        1 -> "在手机和云端沙箱之间传输文件。action=upload 把手机文件上传到沙箱，action=download 把沙箱文件下载到手机。" +
            "手机路径为应用存储目录下的相对路径或 /sdcard/Download 等允许的目录"
        else -> "把 generate_rn_ui 生成的代码保存为可复用的 React Native 小程序（list_rn_tools 可列出）"
    }

    override val title: String get() = description
    override val tags: List<String> = emptyList()
    override val isAvailable: Boolean = true
    override val loadMode: ToolLoadMode = ToolLoadMode.ON_DEMAND

    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            when (kind) {
                0 -> {
                    putJsonObject("username_index", ToolSchemaBuilder.usernameIndexSchema)
                    putJsonObject("password_index", ToolSchemaBuilder.passwordIndexSchema)
                    putJsonObject("force", ToolSchemaBuilder.forceSchema)
                }
                1 -> {
                    putJsonObject("action") { put("type", "string"); put("description", "upload 或 download") }
                    putJsonObject("local_path") { put("type", "string"); put("description", "手机上的文件路径") }
                    putJsonObject("sandbox_path") { put("type", "string"); put("description", "沙箱中的文件路径，如 /home/user/data.csv") }
                }
                else -> {
                    putJsonObject("name") { put("type", "string"); put("description", "小程序名（字母、数字、下划线或短横线）") }
                    putJsonObject("code_path") { put("type", "string"); put("description", "generate_rn_ui 给出的代码路径") }
                    putJsonObject("description") { put("type", "string"); put("description", "小程序说明") }
                }
            }
        }
        if (kind == 0) putJsonArray("required", ToolSchemaBuilder.credentialsArraySchema)
        else putJsonArray("required") {
            (if (kind == 1) listOf("action", "local_path", "sandbox_path") else listOf("name", "code_path")).forEach { add(JsonPrimitive(it)) }
        }
    }

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult = when (kind) {
        0 -> fillCredentials(arguments)
        1 -> transfer(arguments, context)
        else -> saveRnTool(arguments)
    }

    private suspend fun fillCredentials(args: JsonObject): ToolResult {
        val session = deps[0] as BrowserSession
        val store = deps[1] as CredentialStore
        val userIndex = args["username_index"]?.jsonPrimitive?.content?.toIntOrNull()
        val passIndex = args["password_index"]?.jsonPrimitive?.content?.toIntOrNull()
        if (userIndex == null || passIndex == null) return ToolFailure("必须提供 username_index 和 password_index", false)
        val force = args["force"]?.jsonPrimitive?.booleanOrNull ?: false
        return try {
            session.withPage { page ->
                val domain = session.webView?.url?.let { Uri.parse(it).host }
                    ?: return@withPage ToolFailure("无法确定当前网页的域名", false)
                val saved = store.getCredential(domain)
                // force drops the saved (wrong) login and asks again, showing it for correction.
                if (force && saved != null) store.preferences.edit().remove(domain).apply()
                val credential = saved?.takeUnless { force }
                    ?: (deps[2] as CredentialManager).requestCredential(domain, saved)?.also { store.saveCredential(domain, it) }
                    ?: return@withPage ToolFailure("用户未提供 $domain 的凭据", false)
                val user = page.input(userIndex, null, credential.username)
                if (user is ToolFailure) return@withPage user
                val pass = page.input(passIndex, null, credential.password)
                if (pass is ToolFailure) return@withPage pass
                ToolSuccess("已填入 $domain 的${if (saved != null && !force) "已保存" else "新输入"}凭据，请用 browser_click 提交登录")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ToolFailure("填写凭据失败: ${e.message}", false)
        }
    }

    private suspend fun transfer(args: JsonObject, execution: ExecutionContext): ToolResult {
        val sandbox = deps[1] as SandboxManager
        val action = args.str("action")
        val local = args.str("local_path") ?: return ToolFailure("Missing local_path", false)
        val remote = args.str("sandbox_path") ?: return ToolFailure("Missing sandbox_path", false)
        if (action != "upload" && action != "download") return ToolFailure("action 必须是 upload 或 download", false)
        val file = when (val r = ExternalPathChecker(deps[0] as Context).resolveFile(local, "local_path", writable = action == "download")) {
            is OkResult -> r.file
            is ErrorResult -> return r.failure
        }
        return try {
            if (action == "upload") {
                if (!file.isFile) return ToolFailure("文件不存在: $local", false)
                val bytes = file.readBytes()
                sandbox.writeFile(execution.sessionId, remote, bytes)
                ToolSuccess("已上传 $local 到沙箱 $remote（${bytes.size} 字节）")
            } else {
                val bytes = sandbox.execute(execution.sessionId, remote)
                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
                ToolSuccess("已下载沙箱 $remote 到 ${file.path}（${bytes.size} 字节）")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ToolFailure("沙箱文件传输失败: ${e.message}", true)
        }
    }

    private fun saveRnTool(args: JsonObject): ToolResult {
        val repository = deps[0] as RNAppRepository
        val appName = args.str("name") ?: return ToolFailure("Missing 'name'", false)
        val path = args.str("code_path") ?: return ToolFailure("Missing 'code_path'", false)
        if (!Regex("[A-Za-z0-9_-]+").matches(appName)) return ToolFailure("Invalid name: $appName（只能用字母、数字、下划线和短横线）", false)
        val file = File(path)
        // Only code the app wrote itself is saved, as preview_rn_ui builds only that.
        if (!file.canonicalPath.startsWith(repository.application.filesDir.canonicalPath) || !file.isFile) {
            return ToolFailure("Code not found: $path", false)
        }
        repository.createApp(appName, args.str("description") ?: appName, file.readText())
        return ToolSuccess("已保存小程序 $appName，代码：${File(repository.getAppsDir(), "$appName/index.js").absolutePath}")
    }
}
