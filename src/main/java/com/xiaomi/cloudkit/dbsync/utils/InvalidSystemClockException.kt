/*
 * Unchecked exception that CloudIDGenerator throws when the system clock moves backwards.
 */
package com.xiaomi.cloudkit.dbsync.utils

class InvalidSystemClockException(message: String) : RuntimeException(message)
