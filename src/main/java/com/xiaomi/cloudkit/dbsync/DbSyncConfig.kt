package com.xiaomi.cloudkit.dbsync

/**
 * 此类用于设置要同步的数据表。
 * @param syncTables 一个字符串列表，指定需要同步的数据表名称。
 */
data class DbSyncConfig(
    val syncTables: List<String>
)
