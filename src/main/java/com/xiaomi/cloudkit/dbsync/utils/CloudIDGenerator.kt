/*
 * Produces 64-bit IDs from the current millisecond, a random value and a per-millisecond sequence,
 * returned as URL-safe base64 text. The shared lastTimeStamp and sequence fields carry state
 * between calls, and @Synchronized keeps concurrent callers from taking the same time slice and
 * sequence.
 */
package com.xiaomi.cloudkit.dbsync.utils

import android.util.Base64
import java.nio.ByteBuffer
import java.util.Random

internal object CloudIDGenerator {

    private val random = Random()

    private var lastTimeStamp: Long = 0

    private var sequence: Int = 0

    @Synchronized
    fun generate(): String {
        // Current time in millisecond
        var nowTimeStamp = System.currentTimeMillis()
        // A clock behind the last stamp throws, with the gap in milliseconds, so no ID is built
        // from an earlier time.
        if (nowTimeStamp < lastTimeStamp) {
            throw InvalidSystemClockException(
                "Clock moved backwards.  Refusing to generate id for ${lastTimeStamp - nowTimeStamp} milliseconds"
            )
        }
        if (nowTimeStamp == lastTimeStamp) {
            // Within the time slice
            sequence = (sequence + 1) and ((1 shl SEQUENCE_LENGTH) - 1)
            if (sequence == 0) {
                // Sequence exhausted for this millisecond; wait for the next one
                while (nowTimeStamp <= lastTimeStamp) {
                    nowTimeStamp = System.currentTimeMillis()
                }
                lastTimeStamp = nowTimeStamp
            }
        } else {
            // New time slice
            lastTimeStamp = nowTimeStamp
            sequence = 0
        }
        // The timestamp starts at bit 23, the random value (0..1023) at bit 10, and the sequence
        // fills bits 0-9.
        val timestamp = nowTimeStamp shl (RANDOM_LENGTH + SEQUENCE_LENGTH)
        val random = random.nextInt(RANDOM_BOUND).toLong() shl SEQUENCE_LENGTH
        val res = timestamp or random or sequence.toLong()
        // The 8 big-endian bytes encode to 12 characters ending in one '=' pad, with no line
        // break.
        return Base64.encodeToString(
            ByteBuffer.allocate(Long.SIZE_BYTES).putLong(res).array(),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
    }

    private const val TIMESTAMP_LENGTH = 41
    private const val RANDOM_LENGTH = 13
    private const val SEQUENCE_LENGTH = 10
    private const val RANDOM_BOUND = 1024
}
