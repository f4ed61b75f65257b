/*
 * Bundles a kind-switched object source, a key pair generator lookup, and two static helpers: a
 * binary search that finds the line in a sorted, newline-separated byte list equal to a sequence
 * of labels joined by dots, and a shortener for displaying URIs. The companion members hold no
 * state besides the nullable instance slot.
 */
package app.util2

import android.net.Uri
import androidx.customview.widget.c_2
import g4.e_2
import jd.h_2
import qb.l_2
import ub.m_2
import ub.n_2
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.LinkedHashSet

/**
 * Simple object factory
 */
class ObjectFactory(val kind: Int) : c_2, e_2, h_2, le.a_2, l_2, n_2 {

    /**
     * Each call builds a new object: kind 13 gives an empty insertion-ordered set, any other kind
     * gives m_2(true).
     */
    override fun j(): Any? = when (kind) {
        13 -> LinkedHashSet<Any?>()
        else -> m_2(true)
    }

    override fun l(index: Int, value: Any?) {}

    override fun i() {}

    /**
     * With a non-null provider the lookup is limited to that provider; otherwise the default
     * lookup is used. An unknown algorithm throws NoSuchAlgorithmException in both cases.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun b(algorithm: String, provider: Provider?): Any =
        provider?.let { KeyPairGenerator.getInstance(algorithm, it) }
            ?: KeyPairGenerator.getInstance(algorithm)

    companion object {
        // Starts as null, so readers must handle the null case.
        @JvmField
        var instance: ObjectFactory? = null

        /**
         * Binary search over newline-separated rules in [bytes] for the rule
         * equal to the labels starting at [labelIndex], joined by dots.
         */
        @JvmStatic
        fun searchSuffixRule(
            bytes: ByteArray,
            labels: Array<ByteArray>,
            labelIndex: Int
        ): String? {
            // The range [low, high) holds byte offsets, not line indexes, so each probe can land
            // mid-line.
            var high = bytes.size
            var low = 0
            while (low < high) {
                var mid = (low + high) / 2
                // Backs up to the newline before the probe; in the first line mid ends at -1, so
                // start is 0.
                while (mid > -1 && bytes[mid] != '\n'.code.toByte()) {
                    mid--
                }
                val start = mid + 1
                var offset = 1
                // Needs bytes to end with a newline, and assumes each line holds at least one
                // byte.
                while (bytes[start + offset] != '\n'.code.toByte()) {
                    offset++
                }
                val end = start + offset
                val entryLength = end - start
                var currentLabel = labelIndex
                var expectDot = false
                var labelByteIndex = 0
                var entryByteIndex = 0
                var compareResult = 0
                // Compares the labels joined with '.' against the line byte by byte as unsigned
                // values; after a dot, labelByteIndex of -1 is raised to 0 by the increment below.
                while (true) {
                    val labelByte: Int
                    if (expectDot) {
                        labelByte = '.'.code
                        expectDot = false
                    } else {
                        labelByte = labels[currentLabel][labelByteIndex].toInt() and 0xff
                    }
                    compareResult = labelByte - (bytes[start + entryByteIndex].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    entryByteIndex++
                    labelByteIndex++
                    if (entryByteIndex == entryLength) {
                        // The line is a prefix of the query, or equal to it; this is settled by
                        // the length check below.
                        break
                    }
                    if (labels[currentLabel].size == labelByteIndex) {
                        if (currentLabel == labels.size - 1) {
                            // The query ran out first. For example, labels ["a"] against the line
                            // "ab" stop here with one line byte left.
                            break
                        }
                        currentLabel++
                        labelByteIndex = -1
                        expectDot = true
                    }
                }
                if (compareResult < 0) {
                    high = mid
                } else if (compareResult > 0) {
                    low = end + 1
                } else {
                    // One side is a prefix of the other, so the side with more bytes left sorts
                    // later. In the ["a"] against "ab" case, 0 is less than 1, so high moves to
                    // mid.
                    val entryBytesLeft = entryLength - entryByteIndex
                    var labelBytesLeft = labels[currentLabel].size - labelByteIndex
                    for (index in currentLabel + 1 until labels.size) {
                        labelBytesLeft += labels[index].size
                    }
                    if (labelBytesLeft < entryBytesLeft) {
                        high = mid
                    } else if (labelBytesLeft > entryBytesLeft) {
                        low = end + 1
                    } else {
                        return String(bytes, start, entryLength, StandardCharsets.UTF_8)
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun truncateUri(uri: Uri): String {
            val s = uri.toString()
            // Keeps the first 30 characters plus "...", so a 40-character URI becomes 33
            // characters.
            return if (s.length > 30) s.substring(0, 30) + "..." else s
        }
    }

    /**
     * The no-argument form uses kind 6, so j returns m_2(true).
     */
    constructor() : this(6) {
        LinkedHashSet<Any?>(20)
    }

}
