/*
 * Conversation record with creation and update times; withUpdatedAt copies it, changing only the
 * update time.
 */
package app.storage2

data class ConversationEntity(
    val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long
) {
    fun withUpdatedAt(updatedAt: Long) = copy(updatedAt = updatedAt)
}
