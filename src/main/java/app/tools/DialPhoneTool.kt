/*
 * Exposes phone dialing as an AI tool named dial_phone. Its JSON schema requires phone_number and
 * allows an optional purpose. execute checks the outbound switch in CallSettings, stores the
 * purpose there as the pending call purpose (empty when absent), then starts an ACTION_CALL
 * activity. Without a non-blank purpose it returns at once. With one, it suspends on the
 * CallSummarySource until a summary arrives or five minutes pass, then reports that summary. Every
 * returned failure uses false as its second argument.
 */
package app.tools

import android.content.Context
import android.content.Intent
import android.util.Log
import app.call.settings.CallSettings
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * 拨打电话工具（带来电接管）
 *
 * AI 可以：
 * 1. 直接拨打电话（不调用 AI 对话）
 * 2. 拨打电话 + 设置来电目的 → AI 接管对话
 */
class DialPhoneTool(
    private val context: Context,
    private val callSettings: CallSettings,
    private val callRecordManager: CallSummarySource
) : ToolDefinition2 {

    override val id: String? = null
    override val name: String = "dial_phone"

    override val title: String = "拨打电话。如果提供了 purpose 参数，AI会接管通话并按照目的与对方沟通（阻塞直到通话结束）；如果不提供 purpose，仅拨打电话，不会AI接管。"

    override val description: String
        get() = title

    /**
     * The CALL_PHONE permission is listed as a tag, but startActivity still throws
     * SecurityException when it is not granted, and that case is handled below.
     */
    override val tags: List<String> = listOf(android.Manifest.permission.CALL_PHONE)

    override val isAvailable: Boolean = true

    override val loadMode: ToolLoadMode = ToolLoadMode.ON_DEMAND

    val requiresConfirmation: Boolean = true

    override val parameters: JsonObject = buildJsonObject {
        put("type", JsonPrimitive("object"))
        putJsonArray("required") { add(JsonPrimitive("phone_number")) }
        putJsonObject("properties") {
            putJsonObject("phone_number") {
                put("type", JsonPrimitive("string"))
                put("description", JsonPrimitive("要拨打的电话号码"))
            }
            putJsonObject("purpose") {
                put("type", JsonPrimitive("string"))
                put(
                    "description", JsonPrimitive(
                        "通话目的（可选）。提供后AI会接管通话按此目的沟通（如'告知会议改到4点'）；不提供则仅拨号，不AI接管"
                    )
                )
            }
        }
    }

    override suspend fun execute(input: JsonObject, context: ExecutionContext): ToolResult {
        // 检查外拨功能是否启用
        if (!callSettings.outboundEnabled.first()) {
            // first() reads only the current value of the outbound flag and then stops collecting.
            return ToolFailure("外拨功能未启用，请在设置中开启", false)
        }

        // A missing key or JSON null gives null and ends here. An empty string passes and is
        // dialled as it is.
        val phoneNumber = input["phone_number"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Missing phone_number parameter", false)

        val purpose = input["purpose"]?.jsonPrimitive?.contentOrNull

        Log.i("DialPhoneTool", "📞 拨号: $phoneNumber, 目的: ${purpose ?: "(无，普通拨号)"}")

        // 设置待执行目的（没有目的时传空字符串）
        callSettings.setPendingCallPurpose(purpose ?: "")

        // 拨打电话
        try {
            val intent = Intent(Intent.ACTION_CALL).apply {
                // The number goes into the URI as given, so 12345 becomes tel:12345.
                data = android.net.Uri.parse("tel:$phoneNumber")
                // NEW_TASK lets the call start from a context that is not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            this.context.startActivity(intent)
        } catch (e: SecurityException) {
            return ToolFailure("没有拨号权限: ${e.message}", false)
        } catch (e: Exception) {
            return ToolFailure("拨号失败: ${e.message}", false)
        }

        // 如果没有提供目的，仅拨打电话，不 AI 接管，直接返回
        if (purpose.isNullOrBlank()) {
            // A whitespace-only purpose was still stored as pending above, yet it takes this
            // plain-dial path.
            Log.i("DialPhoneTool", "📞 普通拨号完成（无AI接管）")
            return ToolSuccess(
                "已拨打 $phoneNumber（普通拨号，未启用AI接管）"
            )
        }

        // 阻塞等待通话结束（5分钟超时）
        try {
            // 300_000 ms is five minutes. When it runs out, withTimeout throws
            // TimeoutCancellationException, which the catch below turns into a failure.
            val summary = withTimeout(300_000L) {
                callRecordManager.awaitCallSummary()
            }

            // The summary may be null, and the result then reports 无摘要 in its place.
            Log.i("DialPhoneTool", "✅ AI通话完成: $summary")

            // 返回结果供 AI 对话使用
            return ToolSuccess(
                "通话完成。目的：${purpose}，对象：${phoneNumber}，摘要：${summary ?: "无摘要"}"
            )
        } catch (e: Exception) {
            // Cancellation of the caller is passed on; timeout and any other error end here as a
            // non-recoverable failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Log.e("DialPhoneTool", "通话超时或失败", e)
            return ToolFailure("通话超时或异常: ${e.message}", false)
        }
    }
}
