package app.call.settings

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 通话记录
 */
@Entity(tableName = "call_records")
data class CallRecordEntity(
    @PrimaryKey val id: String,
    val phoneNumber: String,
    val contactName: String?,
    val callType: String,
    val startTime: Long,
    val endTime: Long?,
    val duration: Int?,
    val purpose: String?,
    val summary: String?,
    val detailedSummary: String?,
    val actionItems: String?,
    val status: String
)
