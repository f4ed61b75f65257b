/*
 * Room entity for the call_messages table. Each row belongs to one call_records row through
 * callRecordId. The CASCADE foreign key deletes a call's messages along with its record, and the
 * index on callRecordId speeds up lookups by call.
 */
package app.call.settings

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 通话中的消息记录
 */
@Entity(
    tableName = "call_messages",
    foreignKeys = [
        ForeignKey(
            entity = CallRecordEntity::class,
            parentColumns = ["id"],
            childColumns = ["callRecordId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("callRecordId")]
)
data class CallMessageEntity(
    @PrimaryKey val id: String,
    val callRecordId: String,
    val role: String,
    val content: String,
    val toolName: String?,
    val toolArgs: String?,
    val toolResult: String?,
    val timestamp: Long
)
