package com.lorlarix.osbot.event

import app.events.TriggerType
import kotlinx.serialization.Serializable

@Serializable
data class OSEvent(
    val id: String,
    val type: TriggerType,
    /** Target conversation id for delivery (e.g. "__background_tasks__"). */
    val conversationId: String,
    /** Task description to execute. */
    val task: String,
    /** Extra metadata specific to the event type. */
    val metadata: Map<String, String> = emptyMap(),
) {
    companion object
    fun formatMessage(): String = when (type) {
        TriggerType.TIMER -> "[Timer Event] 定时器 '${metadata["label"] ?: "Timer"}' 触发。执行任务: $task"
        TriggerType.SMS_RECEIVED -> {
            val sender = metadata["sender"] ?: "unknown"
            val body = metadata["body"] ?: ""
            "[SMS Received] 收到来自 '$sender' 的短信。内容: $body。执行任务: $task"
        }
        TriggerType.APP_TOOL_NOTIFICATION -> "[App Tool Notification] 来自应用 '${metadata["package"] ?: "unknown"}' 的通知事件: $task"
    }
}
