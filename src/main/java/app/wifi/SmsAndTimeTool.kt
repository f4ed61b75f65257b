/*
 * One class implements two tools, and variant chooses between them: 0 sends an SMS and any other
 * value reports the current time. The init block builds the JSON parameter schema once. The name,
 * tags, description and isAvailable getters branch on the same field. execute sends each call to
 * executeSms or executeTime, and each of these catches its own exceptions and returns a
 * ToolFailure with the message instead of throwing.
 */
package app.wifi

import android.telephony.SmsManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * 发送短信与获取当前时间的工具
 */
class SmsAndTimeTool(
    private val variant: Int
) : ToolDefinition2 {
    /**
     * Assigned exactly once, in whichever branch of the init block's when runs, so it can stay a
     * val with no initializer.
     */
    override val parameters: JsonObject

    init {
        // Only variant 1 gets the time schema; every other value, including 0, gets the SMS
        // schema.
        when (variant) {
            1 -> {
                parameters = buildJsonObject {
                    put("type", "object")
                    put("properties", buildJsonObject {
                        put("format", buildJsonObject {
                            put("type", "string")
                            // These four names are the only formats executeTime matches; any other
                            // string falls to its else branch and gives the same output as 'full'.
                            put("description", "Time format: 'full' (default), 'date', 'time', 'timestamp'")
                            put(
                                "enum",
                                JsonArray(listOf(
                                    JsonPrimitive("full"),
                                    JsonPrimitive("date"),
                                    JsonPrimitive("time"),
                                    JsonPrimitive("timestamp")
                                ))
                            )
                        })
                        put("timezone", buildJsonObject {
                            put("type", "string")
                            put("description", "Timezone (optional, defaults to device timezone)")
                        })
                    })
                }
            }
            else -> {
                parameters = buildJsonObject {
                    put("type", "object")
                    put("properties", buildJsonObject {
                        put("phone_number", buildJsonObject {
                            put("type", "string")
                            put("description", "Phone number to send SMS to (with country code)")
                        })
                        put("message", buildJsonObject {
                            put("type", "string")
                            put("description", "Message content")
                        })
                    })
                    // Both SMS fields are listed as required, and executeSms also rejects missing,
                    // null or empty values itself.
                    put(
                        "required",
                        JsonArray(listOf(JsonPrimitive("phone_number"), JsonPrimitive("message")))
                    )
                }
            }
        }
    }

    override val id: String?
        get() = null

    override val loadMode: ToolLoadMode
        get() = ToolLoadMode.DEFAULT

    /**
     * True only for the SMS variant, so the time variant reports itself unavailable.
     */
    override val isAvailable: Boolean
        get() = variant == 0

    override val name: String
        get() = when (variant) {
            0 -> "send_sms"
            else -> "get_current_time"
        }

    override val tags: List<String>
        get() = when (variant) {
            // Carries the Android permission string that sending through SmsManager needs.
            0 -> listOf("android.permission.SEND_SMS")
            else -> emptyList()
        }

    override val title: String
        get() = description

    override val description: String
        get() = when (variant) {
            0 -> "Send an SMS message to a phone number,  短信内容要少于70字，如果发送消息过长需要先精简一下。"
            else -> "Get the current date and time in various formats"
        }

    override suspend fun execute(
        input: JsonObject,
        context: ExecutionContext
    ): ToolResult {
        return when (variant) {
            0 -> executeSms(input)
            else -> executeTime(input)
        }
    }


    private fun executeSms(input: JsonObject): ToolResult {
        // A missing key and a JSON null both become the empty string here, so the single length
        // check below covers absent, null and empty values in the same way.
        val phoneNumber = input["phone_number"]?.let { it.jsonPrimitive.contentOrNull } ?: ""
        val message = input["message"]?.let { it.jsonPrimitive.contentOrNull } ?: ""
        if (phoneNumber.length == 0 || message.length == 0) {
            return ToolFailure("Phone number and message are required", false)
        }
        try {
            // No sent or delivery PendingIntent is passed, so the ToolSuccess below means only
            // that the call returned without throwing, not that the message arrived.
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null)
            return ToolSuccess("SMS sent to $phoneNumber: $message")
        } catch (e: Exception) {
            return ToolFailure("Failed to send SMS: ${e.message}", false)
        }
    }

    private fun executeTime(input: JsonObject): ToolResult {
        try {
            // content, unlike contentOrNull, turns a JSON null into the text "null". For format
            // that text reaches the else branch, which is 'full'. For timezone it is filtered out
            // below.
            val format = input["format"]?.let { it.jsonPrimitive.content } ?: "full"
            val timezone = input["timezone"]?.let { it.jsonPrimitive.content }

            val calendar = Calendar.getInstance().apply {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise instead of
                // throwing, so a value such as "Mars/Base" gives GMT output rather than the device
                // zone.
                if (timezone != null && timezone != "null") {
                    try {
                        this.timeZone = TimeZone.getTimeZone(timezone)
                    } catch (e: Exception) {
                    }
                }
            }

            val locale = Locale.getDefault()

            // The timestamp output is epoch milliseconds and does not depend on the time zone. The
            // other three formats use the calendar's zone, for example "2024-01-05 09:30:00" for
            // full.
            val result = when (format) {
                "timestamp" -> calendar.timeInMillis.toString()
                "time" -> {
                    // SimpleDateFormat uses the default zone unless told otherwise, so the
                    // calendar's zone is copied in so that the requested timezone takes effect.
                    val fmt = java.text.SimpleDateFormat("HH:mm:ss", locale).apply { timeZone = calendar.timeZone }
                    fmt.format(calendar.time)
                }
                "date" -> {
                    val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", locale).apply { timeZone = calendar.timeZone }
                    fmt.format(calendar.time)
                }
                else -> {
                    val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).apply { timeZone = calendar.timeZone }
                    fmt.format(calendar.time)
                }
            }

            return ToolSuccess(result)
        } catch (e: Exception) {
            return ToolFailure("Failed to get time: ${e.message}", false)
        }
    }
}
