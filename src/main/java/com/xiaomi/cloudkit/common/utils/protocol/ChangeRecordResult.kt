/*
 * Holds one page of changed records and whether more pages follow.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.xiaomi.cloudkit.dbsync.protocol.Record

data class ChangeRecordResult(
    val records: List<Record>,
    val hasMore: Boolean
)
