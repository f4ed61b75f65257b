/*
 * Collects optional conflict, skip-condition and network settings through Builder and hands them
 * to the sync managers only when initCKConfig is called; building alone applies nothing. A setting
 * left unset stays null, and no manager call is made for it. Typical use is builder(), then the
 * needed setters, then build() and initCKConfig().
 */
package com.xiaomi.cloudkit.common.utils

import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.dbsync.DatabaseConditionBuilder
import com.xiaomi.cloudkit.dbsync.DbSyncManager
import com.xiaomi.cloudkit.filesync.FileSyncManager

/**
 * The private constructor means instances can only be made through Builder.
 */
class CKManagerConfig private constructor(
    private val conflictStrategy: ConflictStrategy? = null,
    private var skipConditions: Map<String, DatabaseConditionBuilder>? = null,
    private val netStrategy: NetworkStrategy? = null
) {

    /**
     * One shared ConflictStrategy value is translated into the matching DB and file enums, so both
     * managers receive the same policy.
     */
    private fun setConflictStrategy() {
        when (conflictStrategy) {
            ConflictStrategy.LOCAL_FIRST -> {
                DbSyncManager.setConflictStrategy(DBConflictStrategy.LOCAL_FIRST)
                FileSyncManager.setConflictStrategy(FileConflictStrategy.LOCAL_FIRST)
            }
            ConflictStrategy.CLOUD_FIRST -> {
                DbSyncManager.setConflictStrategy(DBConflictStrategy.CLOUD_FIRST)
                FileSyncManager.setConflictStrategy(FileConflictStrategy.CLOUD_FIRST)
            }
            ConflictStrategy.KEEP_BOTH -> {
                DbSyncManager.setConflictStrategy(DBConflictStrategy.KEEP_BOTH)
                FileSyncManager.setConflictStrategy(FileConflictStrategy.KEEP_BOTH)
            }
            else -> {
            }
        }
    }

    private fun setDatabaseSkipConditions() {
        skipConditions?.let {
            DbSyncManager.setSkipCondition(it)
        }
    }

    private fun setNetworkStrategy() {
        netStrategy?.let {
            CKManager.setNetworkStrategy(it)
        }
    }

    /**
     * Can be called more than once; each call sends the same stored values again in this fixed
     * order.
     */
    fun initCKConfig() {
        setConflictStrategy()
        setDatabaseSkipConditions()
        setNetworkStrategy()
    }

    class Builder {
        private var conflictStrategy: ConflictStrategy? = null
        private var skipConditions: Map<String, DatabaseConditionBuilder>? = null
        private var netStrategy: NetworkStrategy? = null

        fun setConflictStrategy(strategy: ConflictStrategy): Builder {
            conflictStrategy = strategy
            return this
        }

        /**
         * The map is kept by reference, not copied, so changes the caller makes to it before
         * initCKConfig are passed on.
         */
        fun setDatabaseSkipConditions(skipConditions: Map<String, DatabaseConditionBuilder>): Builder {
            this.skipConditions = skipConditions
            return this
        }

        fun setNetworkStrategy(netStrategy: NetworkStrategy): Builder {
            this.netStrategy = netStrategy
            return this
        }

        fun build(): CKManagerConfig {
            return CKManagerConfig(conflictStrategy, skipConditions, netStrategy)
        }
    }

    companion object {
        /**
         * Returns a new, empty Builder, the same as calling Builder() directly.
         */
        fun builder() = Builder()
    }
}
