/*
 * Holds a sync position made of a sync time, the current ETag and the highest ignored ETag value.
 */
package com.xiaomi.cloudkit.dbsync.protocol

data class SyncToken(val syncTime: Long, val curETag: String, val maxIgnoreETag: Long) {

    /**
     * Combines the three constructor fields in order with multiplier 31.
     */
    override fun hashCode(): Int {
        var result = syncTime.hashCode()
        result = 31 * result + curETag.hashCode()
        result = 31 * result + maxIgnoreETag.hashCode()
        return result
    }
}
