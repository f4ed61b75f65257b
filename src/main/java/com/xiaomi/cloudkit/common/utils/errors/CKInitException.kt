/*
 * Carries an ErrorCodes value alongside the message for initialisation failures.
 */
package com.xiaomi.cloudkit.common.utils.errors

class CKInitException(val errorCode: ErrorCodes, message: String) : Exception(message)
