/*
 * Holds one decoded server frame; decodeMessage fills only the fields its message type carries and
 * leaves the rest at their defaults. equals and hashCode are written out so the array fields are
 * compared by content. Both leave out error, so two messages that differ only in error text are
 * equal.
 */
package app.callagent

/**
 * 解析后的服务端消息（错误代码报告或响应）
 */
data class ServerMessage(
    val msgType: Int,
    val event: Int,
    val seq: Int = 0,
    val sessionId: String? = null,
    val connectId: String? = null,
    val payload: ByteArray? = null,
    val audio: ByteArray? = null,
    val last: Boolean = false,
    val errCode: Int = 0,
    val error: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerMessage) return false
        return msgType == other.msgType &&
               event == other.event &&
               seq == other.seq &&
               sessionId == other.sessionId &&
               connectId == other.connectId &&
               payload.contentEqualsNullable(other.payload) &&
               audio.contentEqualsNullable(other.audio) &&
               last == other.last &&
               errCode == other.errCode
    }
    
    override fun hashCode(): Int {
        // Uses exactly the fields equals compares, so equal messages get equal hashes.
        var result = msgType
        result = 31 * result + event
        result = 31 * result + seq
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + (connectId?.hashCode() ?: 0)
        result = 31 * result + payload.contentHashCodeNullable()
        result = 31 * result + audio.contentHashCodeNullable()
        result = 31 * result + last.hashCode()
        result = 31 * result + errCode
        return result
    }

    override fun toString(): String {
        // Example: msgType 11 prints as msgType=0xb. Ids are cut to their first 8 characters and
        // arrays are shown only by size, so the string never holds a full id or any audio bytes.
        val parts = mutableListOf("msgType=0x${msgType.toString(16)}", "event=$event")
        if (seq != 0) {
            parts.add("seq=$seq")
        }
        if (sessionId != null) {
            parts.add("sid=${sessionId.take(8)}...")
        }
        if (connectId != null) {
            parts.add("cid=${connectId.take(8)}...")
        }
        if (payload != null) {
            parts.add("payload=${payload.size}B")
        }
        if (audio != null) {
            parts.add("audio=${audio.size}B")
        }
        if (last) {
            parts.add("LAST")
        }
        if (errCode != 0) {
            parts.add("errCode=$errCode")
        }
        if (error != null) {
            parts.add("err=$error")
        }
        return "ServerMessage(${parts.joinToString(", ")})"
    }
}
