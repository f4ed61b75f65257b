/*
 * Scheduled timer record tied to a conversation, with trigger time, status text, optional cron and
 * nullable fire time.
 */
package app.storage2

data class TimerEntity(
    val id: String,
    val label: String,
    val task: String,
    val triggerTimeMillis: Long,
    val conversationId: String,
    val status: String,
    val cron: String?,
    val createdAt: Long,
    val firedAt: Long?
)
