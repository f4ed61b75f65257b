/*
 * Builds outgoing binary frames and parses incoming ones for the speech WebSocket protocol.
 * encodeFrame writes a fixed 4-byte header, then a big-endian event number, an optional
 * length-prefixed connect or session id and an optional length-prefixed payload. decodeMessage
 * reverses this for server frames and picks the layout from the message-type nibble. For types 9
 * and 15 it gunzips bodies when the compression nibble is 1. Which id a frame carries depends on
 * connectionEvents: events in that set use the connect id, and all others use the session id.
 * Every length and integer is 4 bytes big-endian, written by intToBytes and read back by
 * ByteBuffer.
 */
package app.callagent

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.GZIPInputStream

/**
 * 连接级事件：携带 connect_id，其余事件携带 session_id
 */
val connectionEvents = setOf(1, 2, 50, 51, 52)

/**
 * 编码帧
 */
fun encodeFrame(
    event: Int,
    payload: ByteArray = ByteArray(0),
    connectIdStr: String? = null,
    sessionId: String? = null
): ByteArray {
    // Worked size: event 102 with a 36-character session id and payload "{}" gives 4 header + 4
    // event + 4 + 36 id + 4 + 2 payload = 54 bytes.
    val baos = ByteArrayOutputStream()
    
    // Header 4 bytes: version+headerSize, msgType+flags, serialization+compression, reserved
    baos.write(0x11)    // [0x11] version=1, headerSize=1
    // The low nibble 4 is the same flag decodeMessage tests to know that an event number follows
    // the header.
    baos.write(0x14)    // [0x14] msgType=1, flags=4（携带 event）
    baos.write(0x10)    // [0x10] serialization=1, compression=0
    baos.write(0x00)    // [0x00] reserved
    
    // Event
    baos.write(intToBytes(event))
    
    // 根据 event 类型处理 ID
    if (event in connectionEvents) {
        // A connection event with no connect id writes nothing here, so the payload follows the
        // event directly; event 2 with a null id and no payload is only 8 bytes.
        if (connectIdStr != null) {
            val idBytes = connectIdStr.toByteArray(Charsets.UTF_8)
            baos.write(intToBytes(idBytes.size))
            baos.write(idBytes)
        }
    } else if (sessionId != null) {
        // A non-connection event with a null session id likewise omits both the id and its length
        // field.
        val idBytes = sessionId.toByteArray(Charsets.UTF_8)
        baos.write(intToBytes(idBytes.size))
        baos.write(idBytes)
    }
    
    // Payload
    if (payload.isNotEmpty()) {
        // An empty payload writes no length field at all, not a zero length, so the frame simply
        // ends after the id.
        baos.write(intToBytes(payload.size))
        baos.write(payload)
    }
    
    return baos.toByteArray()
}

/**
 * Example: 200 becomes the bytes 00 00 00 C8, most significant byte first.
 */
fun intToBytes(value: Int): ByteArray {
    return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(value).array()
}

/**
 * Both null compares equal, and exactly one null compares unequal; otherwise the contents are
 * compared element by element rather than by reference.
 */
fun ByteArray?.contentEqualsNullable(other: ByteArray?): Boolean {
    if (this === other) return true
    if (this == null || other == null) return this == other
    return contentEquals(other)
}

/**
 * Null hashes to 0, which matches contentEqualsNullable treating two nulls as equal.
 */
fun ByteArray?.contentHashCodeNullable(): Int {
    return this?.contentHashCode() ?: 0
}

/**
 * Reads the whole decompressed stream into memory; input that is not valid gzip makes
 * GZIPInputStream throw an IOException, which propagates to decodeMessage's caller.
 */
fun gunzip(data: ByteArray): ByteArray {
    return GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }
}

// ========== 解码器 ==========

fun decodeMessage(data: ByteArray): ServerMessage {
    // Fewer than 4 bytes cannot hold the header, so an error message with type and event 0 is
    // returned instead of throwing.
    if (data.size < 4) {
        return ServerMessage(0, 0, error = "Data too short: ${data.size} bytes")
    }
    
    val buf = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)
    // Masking with 0xFF turns the signed byte into 0..255 before the nibbles are split.
    val b0 = buf.get().toInt() and 0xFF
    val b1 = buf.get().toInt() and 0xFF
    val b2 = buf.get().toInt() and 0xFF
    
    // headerSize counts 4-byte words; the version nibble of byte 0 and the serialization nibble of
    // byte 2 are ignored.
    val headerSize = b0 and 0x0F
    val msgType = (b1 shr 4) and 0x0F
    val msgFlags = b1 and 0x0F
    val compression = b2 and 0x0F
    
    // 跳过头部剩余部分（已读 3 字节）
    val extRemaining = headerSize * 4 - 3
    // With headerSize 1 this skips one byte, the reserved one, leaving buf at offset 4; headerSize
    // 0 gives -3, which is clamped to no skip. A headerSize larger than the data makes buf.get
    // throw BufferUnderflowException.
    for (i in 0 until (if (extRemaining < 0) 0 else extRemaining)) {
        buf.get()
    }
    
    return when (msgType) {
        15 -> {
            var event = 0
            var errCode = 0
            var errMsg: ByteArray? = null
            // Error frames carry an event number only when the flags are 4; otherwise the first
            // int after the header is taken as the error code.
            if (msgFlags == 4 && buf.remaining() >= 4) {
                event = buf.int
            }
            if (buf.remaining() >= 4) {
                errCode = buf.int  // 读取实际错误码
            }
            if (buf.remaining() >= 4) {
                val msgSize = buf.int
                // A size of zero, a negative size or one larger than the remaining bytes leaves
                // errMsg null, so the text falls back to "Unknown error".
                if (msgSize > 0 && buf.remaining() >= msgSize) {
                    errMsg = ByteArray(msgSize)
                    buf.get(errMsg)
                    if (compression == 1) {
                        errMsg = gunzip(errMsg)
                    }
                }
            }
            val errMsgStr = errMsg?.toString(Charsets.UTF_8) ?: "Unknown error"
            ServerMessage(
                msgType = msgType, event = event,
                errCode = errCode, error = "Error $errCode: $errMsgStr"
            )
        }
        
        11 -> {
            var seq = 0
            var sessionId: String? = null
            var audio: ByteArray? = null
            var isLast = false
            var event = 0
            
            // Flags 1 and 3 carry a sequence number, and 3 also marks the last chunk; flags 4
            // carry an event and, unless it is a connection event, a session id.
            when (msgFlags) {
                1 -> {
                    if (buf.remaining() >= 4) {
                        seq = buf.int
                    }
                }
                3 -> {
                    isLast = true
                    if (buf.remaining() >= 4) {
                        seq = buf.int
                    }
                }
                4 -> {
                    if (buf.remaining() >= 4) {
                        event = buf.int
                    }
                    // has session_id
                    if (event !in connectionEvents && buf.remaining() >= 4) {
                        val sidSize = buf.int
                        if (sidSize > 0 && buf.remaining() >= sidSize) {
                            val sidBytes = ByteArray(sidSize)
                            buf.get(sidBytes)
                            sessionId = sidBytes.toString(Charsets.UTF_8)
                        }
                    }
                }
                else -> {
                    // For any other flags, bit 1 of the flags nibble marks the last chunk: flags 2
                    // gives last = true and flags 0 gives false.
                    isLast = (b1 and 2) != 0
                }
            }
            
            // 读取 audio
            if (buf.remaining() >= 4) {
                val payloadSize = buf.int
                // Audio bytes are never gunzipped here, unlike the bodies of types 9 and 15.
                if (payloadSize > 0 && buf.remaining() >= payloadSize) {
                    audio = ByteArray(payloadSize)
                    buf.get(audio)
                }
            }
            
            ServerMessage(
                msgType = msgType, event = event, seq = seq,
                sessionId = sessionId,
                audio = audio, last = isLast
            )
        }
        
        9 -> {
            var event = 0
            var sessionId: String? = null
            var connectId: String? = null
            var payload: ByteArray? = null
            
            if (msgFlags == 4) {
                if (buf.remaining() >= 4) {
                    event = buf.int
                }
                // A connection event's id is read as connectId; for other events a session id is
                // read only when an event number was actually present.
                if (event in connectionEvents) {
                    if (buf.remaining() >= 4) {
                        val sizeOrCode = buf.int
                        if (sizeOrCode > 0 && buf.remaining() >= sizeOrCode) {
                            val cidBytes = ByteArray(sizeOrCode)
                            buf.get(cidBytes)
                            connectId = cidBytes.toString(Charsets.UTF_8)
                        }
                    }
                } else {
                    if (event != 0 && buf.remaining() >= 4) {
                        val sidSize = buf.int
                        if (sidSize > 0 && buf.remaining() >= sidSize) {
                            val sidBytes = ByteArray(sidSize)
                            buf.get(sidBytes)
                            sessionId = sidBytes.toString(Charsets.UTF_8)
                        }
                    }
                }
            }
            
            // 读取 payload
            if (buf.remaining() >= 4) {
                val payloadSize = buf.int
                if (payloadSize > 0 && buf.remaining() >= payloadSize) {
                    var payloadData = ByteArray(payloadSize)
                    buf.get(payloadData)
                    
                    if (compression == 1) {
                        payloadData = gunzip(payloadData)
                    }
                    
                    payload = payloadData
                }
            }
            
            ServerMessage(
                msgType = msgType, event = event,
                sessionId = sessionId, connectId = connectId,
                payload = payload
            )
        }
        
        else -> {
            // Any other message type is reported through error instead of being parsed further.
            ServerMessage(msgType = msgType, event = 0,
                error = "Unknown msgType: $msgType")
        }
    }
}
