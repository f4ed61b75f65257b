/*
 * Sets up database sync from an exported schema: `init` groups each container's record types by
 * database name and matches each name to a supplied SQLiteOpenHelper. It then checks every table
 * against its record type and prepares the database through `initDatabase`. That preparation adds
 * a one-row config table and triggers, registers the sync tables with a per-zone sync key, and
 * hooks a data-change callback that asks CKManager to sync every registered key. Shared state
 * lives in this singleton's maps and lists, which later calls and the change callback read.
 * Conflict strategy, skip conditions and cloud-change listeners are stored here through separate
 * setters.
 */
package com.xiaomi.cloudkit.dbsync

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.DBConflictStrategy
import com.xiaomi.cloudkit.common.utils.StrategyType
import com.xiaomi.cloudkit.common.utils.errors.CKInitException
import com.xiaomi.cloudkit.common.utils.errors.ErrorCodes
import com.xiaomi.cloudkit.common.utils.protocol.RecordTypeExport
import com.xiaomi.cloudkit.common.utils.protocol.SchemaExportResponse
import com.xiaomi.cloudkit.dbsync.helper.ConfigDataHelper
import com.xiaomi.cloudkit.dbsync.helper.ConflictHandler
import com.xiaomi.cloudkit.dbsync.helper.SyncTokenHelper
import com.xiaomi.cloudkit.dbsync.protocol.DbCloudDataChangeListener
import com.xiaomi.cloudkit.dbsync.utils.SQLiteUtil


import org.json.JSONArray
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

/**
 *  DbSyncManager 负责数据库相关同步的管理
 */
object DbSyncManager {
    private const val TAG = "DbSyncManager"
    // 用于跟踪已初始化的数据库，避免重复初始化
    private val dbHelperMap = mutableMapOf<String, SQLiteOpenHelper>()
    private val strategyMap: MutableMap<StrategyType, Int> = mutableMapOf()
    /**
     * Record type name to the helper of its database; a later record type with the same name
     * overwrites the earlier entry.
     */
    internal val recordTypeToHelperMap: MutableMap<String, SQLiteOpenHelper> = mutableMapOf()
    internal val subscribers = mutableListOf<DbCloudDataChangeListener>()
    /**
     * Starts as LOCAL_FIRST and can only be changed through setConflictStrategy, since the setter
     * is private.
     */
    internal var conflictStrategy: DBConflictStrategy = DBConflictStrategy.LOCAL_FIRST
        private set

    // 自定义冲突处理器（用于完全自定义冲突处理逻辑）
    private var conflictHandler: ConflictHandler? = null

    /**
     * Assigned in init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context

    // 配置表信息
    private const val INSERT_CONFIG_TABLE_SQL = "INSERT INTO config_table VALUES(1)"
    private val createConfigTableSQL = """
        CREATE TABLE IF NOT EXISTS config_table (
            enable_trigger INTEGER NOT NULL DEFAULT 1
        )
    """.trimIndent()

    /**
     * Must run after validation on the same writable database, because it installs triggers and
     * callbacks for the tables of dbName.
     */
    private fun initDatabase(ob : SQLiteDatabase, dbName: String, config: DbSyncConfig, syncExtra: String) {
        CKLogger.d(TAG, "initDatabase  $dbName")
        // 创建配置表
        ob.execSQL(createConfigTableSQL)
        val cursor = ob.rawQuery("SELECT * FROM config_table", null)
        // `use` closes the cursor after counting, so no cursor is left open on the database.
        val hasRecord = cursor.use { it.count > 0 }
        // Keeps config_table at a single row: the insert runs only when the table is empty, so
        // repeated init does not add rows.
        if(!hasRecord){
            ob.execSQL(INSERT_CONFIG_TABLE_SQL)
        }
        // 创建触发器
        ConfigDataHelper.updateTriggerCondition(ob, config.syncTables)

        // Every sync table of this database gets the same zone key; duplicate table names collapse
        // into one map entry.
        val map = mutableMapOf<String, String>()
        for (table in config.syncTables) {
            map[table] = syncExtra
        }
        val syncJsonStr = tableExtraMapToJson(map)
        CKLogger.d(TAG, "sqlCallBack syncTables ${config.syncTables}   syncExtraJson: ${syncJsonStr}")
        // 同步表信息
        ob.sqlCallBack(config.syncTables, syncJsonStr)
        // The lambda reads syncExtraList when a change fires, so keys added by later init calls
        // are included in every sync request.
        ob.onDataChange { changeCount ->
            CKLogger.d(TAG, "onDataChange callback change count $changeCount  ${Thread.currentThread().name} syncExtra: " + syncExtraList)
            val bundle = Bundle()
            // 当没有同步 token 的时候代表首次同步，需要先拉取全量数据
            for (s in syncExtraList) {
                // If any key has no sync token yet, that zone has never synced, so the whole
                // request uses PULL_PUSH; otherwise the bundle stays empty.
                if (TextUtils.isEmpty(SyncTokenHelper.getSyncToken(s))) {
                    bundle.putString("sync_mode", "PULL_PUSH")
                    break
                }
            }
            CKManager.requestSyncInner(syncExtraList, arrayListOf(), bundle)
        }
    }

    /**
     * Strategy and handler are replaced together, so calling this without a handler clears any
     * handler set before.
     */
    internal fun setConflictStrategy(strategy: DBConflictStrategy, conflictHandler: ConflictHandler? = null) {
        this.conflictStrategy = strategy
        this.conflictHandler = conflictHandler
    }

    /**
     * Example: {"notes" to "z1#CK#default_scope"} gives a "tables" array with one object whose
     * tableName is "notes" and whose syncExtra is "z1#CK#default_scope".
     */
    private fun tableExtraMapToJson(tableMap: Map<String, String>): String {
        val tablesArray = JSONArray()
        for ((tableName, syncExtra) in tableMap) {
            val tableObject = JSONObject().apply {
                put("tableName", tableName)
                put("syncExtra", syncExtra)
            }
            tablesArray.put(tableObject)
        }

        return JSONObject().apply {
            put("tables", tablesArray)
        }.toString()
    }

    /**
     * Checks run in a fixed order: table exists, not virtual, has a rowid, then each declared
     * field. The first failure throws, so later checks are skipped.
     */
    private fun validateDbSchema(db: SQLiteDatabase, record: RecordTypeExport) {
        CKLogger.d(TAG, "validateDbSchema")
        val tableName = record.name

        // Check if table exists
        if (!SQLiteUtil.isTableExists(db, tableName)) {
            throw CKInitException(
                ErrorCodes.NO_SUCH_TABLE,
                "No such table. Table: $tableName in database: ${record.databaseName}"
            )
        }

        // Check virtual table
        if (SQLiteUtil.isVirtualTable(db, tableName)) {
            throw CKInitException(
                ErrorCodes.UNSUPPORTED_VIRTUAL_TABLE,
                "Not support virtual table. Table: " + tableName
            )
        }

        // Check without rowId table
        if (SQLiteUtil.isWithoutRowIdTable(db, tableName)) {
            throw CKInitException(
                ErrorCodes.UNSUPPORTED_WITHOUT_ROWID_TABLE,
                "Not support without rowId table. Table: " + tableName
            )
        }

        // Only fields declared in the record are checked; extra table columns not in the record
        // pass without error.
        val fieldTypeMap = SQLiteUtil.getTableFieldTypes(db, tableName)

        // Validate fields
        for (field in record.fields.field) {
            val actualFieldType = fieldTypeMap[field.name]

            if (actualFieldType == null) {
                throw CKInitException(
                    ErrorCodes.NO_SUCH_FIELD,
                    "No such field. Field: ${field.name} in table: $tableName"
                )
            } else {
                CKLogger.d(TAG, "validateDbSchema field: ${field.name}  fieldType: ${field.type} fieldType: $actualFieldType")

                // The BLOB test runs after the compatibility test, so a BLOB column rejects the
                // record even when its declared type is compatible.
                if (!SQLiteUtil.isFieldTypeCompatible(actualFieldType, field.type)) {
                    throw CKInitException(
                        ErrorCodes.FIELD_TYPE_MISMATCH,
                        "Field type mismatch. Field: ${field.name}, type: ${field.type}, Found: $actualFieldType in table: $tableName"
                    )
                }

                // Check blob type
                if (actualFieldType.equals("BLOB", ignoreCase = true)) {
                    throw CKInitException(
                        ErrorCodes.BLOB_TYPE_NOT_SUPPORTED,
                        "Blob type not supported. Field: " + field.name + " in table: " + tableName
                    )
                }
            }
        }
    }
    /**
     * Null until setSkipCondition is called, and replaced as a whole map by each call.
     */
    private var skipConditions: Map<String, DatabaseConditionBuilder>? = null
    internal fun getSkipConditionStr(tableName: String):String? {
        // Returns null when no conditions are set or the table has no entry.
        return skipConditions?.get(tableName)?.conditionStr
    }

    /**
     * Zone keys in the order containers were processed; each init call appends, so repeated calls
     * can add the same key again.
     */
    internal val syncExtraList = mutableListOf<String>()
    /*SQLiteOpenHelper内部会管理database的创建、打开、路径选择和关闭，所以这里传入这一个对象*/
    internal fun init(
        context: Context,
        schemaExport: SchemaExportResponse?,
        helpers: List<SQLiteOpenHelper> = arrayListOf()
    ) {
        CKLogger.d(TAG, "init DbSyncManager")
        applicationContext = context.applicationContext
        // Get all data model configs
        val dataModels = schemaExport?.configuration?.container
        // A null schema, configuration or container list leaves init with nothing to do beyond
        // storing the context.
        dataModels?.forEach { dataModel ->
            var container = dataModel
            // Filter the data model's recordType by database name to group them
            if (container.recordType.isNotEmpty()) {
                val dbGroups = mutableMapOf<String, MutableSet<RecordTypeExport>>()
                // Example: recordZoneId "zoneA" gives the key "zoneA#CK#default_scope", shared by
                // all databases of that container.
                val syncExtra = "${container.recordZoneId}#CK#default_scope"
                CKLogger.d(TAG, "initDatabase syncExtra: $syncExtra")
                syncExtraList.add(syncExtra)
                container.recordType.forEach { recordType ->
                    val dbName = recordType.databaseName
                    if (!dbGroups.containsKey(dbName)) {
                        dbGroups[dbName] = mutableSetOf()
                    }
                    dbGroups[dbName]?.add(recordType)
                }

                dbGroups.forEach { (dbName, records) ->
                    // Get or create the corresponding SQLiteOpenHelper based on database name
                    var helper = dbHelperMap[dbName]
                    if (helper == null) {
                        // Match SQLiteOpenHelper from the passed helpers list
                        helper = helpers.firstOrNull { dbHelper ->
                            dbHelper.databaseName == dbName ||
                                dbHelper.databaseName.endsWith("/$dbName", ignoreCase = false)
                        }

                        if (helper == null) {
                            throw CKInitException(
                                ErrorCodes.INVALID_DATABASE_PATH,
                                "No matching SQLiteOpenHelper found for database: $dbName"
                            )
                        }
                        dbHelperMap[dbName] = helper
                    }

                    // Opens or creates the database file, so validation reads the real on-disk
                    // schema. A throw from a later group leaves earlier groups already set up.
                    val db = helper.writableDatabase

                    // Validate each record's schema
                    records.forEach { record ->
                        validateDbSchema(db, record)
                        // Each mapping is recorded only after that record passes validation.
                        recordTypeToHelperMap[record.name] = helper
                    }
                    // 获取所有同步表
                    val recordTypes: MutableList<String> = ConfigUtil.getRecordTypesByDbName(dbName)

                    val config =DbSyncConfig(recordTypes)
                    initDatabase(db, dbName, config,syncExtra)
                }
            }
        }
    }

    internal fun setSkipCondition(skipConditions: Map<String, DatabaseConditionBuilder>){
        this.skipConditions = skipConditions
    }
    /**
     * Appends without checking for duplicates, so one listener added twice is stored twice.
     */
    internal fun subscribeCloudDataChange(listener: DbCloudDataChangeListener) {
        subscribers.add(listener)
    }
}
