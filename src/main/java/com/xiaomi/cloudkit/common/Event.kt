/*
 * Sealed event type whose only case, ErrorEvent, carries an error code and message.
 */
package com.xiaomi.cloudkit.common

sealed class Event {
    data class ErrorEvent(val errorCode: Int, val errorMsg: String) : Event()
}
