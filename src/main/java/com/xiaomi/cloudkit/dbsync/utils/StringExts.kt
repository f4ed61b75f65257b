/*
 * Hashes the string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex digits.
 */
package com.xiaomi.cloudkit.dbsync.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Throws(NoSuchAlgorithmException::class)
internal fun String.toMd5(): String {
    // BigInteger drops leading zeros, so a digest starting 0x0A gives 31 digits and padStart
    // restores 32.
    return MessageDigest.getInstance("MD5")
        .digest(toByteArray())
        .let { BigInteger(1, it) }
        .toString(16)
        .padStart(32, '0')
}
