/*
 * Plain exception type used to signal database sync failures.
 */
package com.xiaomi.cloudkit.common.utils.errors

class DbSyncException(message: String) : Exception(message)
