package call

import android.Manifest
import android.content.Context
import android.telecom.TelecomManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * hangup_phone (DependencyFactory case 43): ends the current call through TelecomManager.endCall.
 */
class HangupPhoneTool(private val context: Context) : ToolDefinition2 {
    override val id: String? = null
    override val name = "hangup_phone"
    override val title get() = description
    override val description = "挂断当前正在进行的电话"
    override val tags = listOf(Manifest.permission.ANSWER_PHONE_CALLS)
    override val loadMode = ToolLoadMode.DEFAULT
    override val isAvailable = true
    override val parameters = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") { }
    }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        val telecom = this.context.getSystemService(TelecomManager::class.java)
            ?: return ToolFailure("TelecomManager 不可用", false)
        return try {
            @Suppress("DEPRECATION")
            if (telecom.endCall()) ToolSuccess("已挂断电话") else ToolFailure("当前没有可挂断的通话", false)
        } catch (e: SecurityException) {
            ToolFailure("挂断失败: ${e.message}", false)
        }
    }
}
