package com.xiaomi.cloudkit.common.utils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import android.util.Pair
import java.security.SecureRandom
import java.util.UUID
import org.sqlite.database.sqlite.SQLiteDatabase

object CKUtil {
    private const val TAG = "CKUtil"

    /**
     * A new id consists of 2 parts
     * | 3 bits magic number | 61 bits identification content |
     * new id: 3 bits magic number: 001 (the sign bit is always 0)
     */
    private const val MASK_61_BITS: Long = 2305843009213693951L
    /**
     * Together with MASK_61_BITS this fixes the top three bits at 001, so every generated id lies
     * between 2^61 and 2^62 - 1 and is always positive.
     */
    private const val MAGIC_NUMBER: Long = 2305843009213693952L

    private fun checkRelationKeysInConfig(context: Context, relationMap: Map<String, Pair<String, List<Pair<String, String>>>>) {
        // Get the resource ID of ckconfig from the res/xml directory
        val resourceId = context.resources.getIdentifier("ckconfig", "xml", context.packageName)

        // getIdentifier returns 0 when no such resource exists.
        if (resourceId == 0) {
            throw IllegalArgumentException("Resource 'ckconfig' not found in res/xml directory.")
        }

        // Parse ckconfig using the resource ID
        val config = ConfigUtil.parseConfig(context, resourceId)

        // Extract all fields defined in ckconfig into a set
        val configFields = mutableSetOf<Pair<String, String>>()
        // A null config leaves this set empty, so any entry in relationMap then fails; an empty
        // relationMap always passes.
        config?.configuration?.container?.forEach { container ->
            container.recordType.forEach { recordType ->
                recordType.fields.field.forEach { field ->
                    configFields.add(Pair(recordType.name, field.name))
                }
            }
        }

        // Check that the primary table names and primary keys specified in relationMap
        // exist in ckconfig
        for ((tableName, pairInfo) in relationMap) {
            val primaryKey = pairInfo.first // Get the primary key of the table
            // Only the table name and its key column are checked against record types and fields,
            // not the dependent tables.
            val pair = Pair(tableName, primaryKey)
            if (!configFields.contains(pair)) {
                Log.e(TAG, "Missing definition in ckconfig.xml: $pair")
                throw IllegalArgumentException("Missing definition in ckconfig.xml: $pair")
            }
        }
    }

    private val secureRandom = SecureRandom()

    /**
     * Generates a 64-bit number where:
     * - The top 3 bits are always 001 (so the sign bit is always 0)
     * - The remaining 61 bits are generated using a secure random source
     */
    @JvmStatic
    fun generateUniqueID(): Long {
        val uuid = UUID.randomUUID()

        // Combine the most and least significant bits of UUID with SecureRandom
        val random60Bits =
            (uuid.mostSignificantBits xor uuid.leastSignificantBits xor secureRandom.nextLong()) and MASK_61_BITS

        // Ensure the magic number (001) occupies bits 61-63
        return (MAGIC_NUMBER or random60Bits)
    }

    /**
     * Any id whose top three bits are 001 counts as already migrated, including an old id that
     * happens to fall between 2^61 and 2^62 - 1, so reruns leave those rows untouched.
     */
    private fun isNewGeneratedId(id: Long): Boolean {
        // shift the top 3 bits of the 64-bit ID down and mask them
        val magicPart = (id shr 61) and 0x7 // Take first 3 bits and mask to get last 3 bits
        return magicPart == 1L // Check if the first 3 bits are '001'
    }

    /**
     * Handles the migration of primary keys in a relational database, converting IDs in dependent
     * tables to match an updated primary key.
     * <p>This function updates primary keys for tables based on a provided relationMap,
     * ensuring that changes are recorded and dependent foreign key references are updated.
     *
     * <h2>Details:</h2>
     * <ul>
     *   <li>Utilizes a `relationMap` to identify primary key columns and dependent tables requiring updates</li>
     *   <li>Handles ID updates using <code>generateUniqueID()</code> to avoid conflicts</li>
     *   <li>Records the changed ids in `change_table`, assumed to always exist in the database</li>
     *   <li>Relies on <code>SQLiteDatabase.beginTransaction()</code> for atomicity and rollback on failure</li>
     * </ul>
     *
     * @param db The database instance to perform operations on
     * @param relationMap A map containing:
     *                    <ul>
     *                      <li>Key: Table name</li>
     *                      <li>Value: A Pair where:
     *                        <ul>
     *                          <li>First: Primary key column name</li>
     *                          <li>Second: A List of dependent tables and their columns (pairs of table name and column name)</li>
     *                        </ul>
     *                      </li>
     *                    </ul>
     * @param excludedIdsMap Per table, the ids that must not be changed
     *
     * <h2>Note:</h2>
     * The `change_table` table is assumed to already exist in the database.
     */
    @JvmStatic
    fun handlePrimaryKeyMigration(
        db: SQLiteDatabase,
        relationMap: Map<String, Pair<String, List<Pair<String, String>>>>,
        excludedIdsMap: Map<String, Set<Long>> = emptyMap()
    ) {
        Log.d(TAG, "handlePrimaryKeyMigration")
        db.beginTransaction()
        try {
            // Keyed by old id only and shared by all tables in map order, so one old id found in
            // two main tables gets a single new id, and dependent rows resolve through mappings
            // from any table handled so far.
            val idMapping = mutableMapOf<Long, Long>() // Mapping of old IDs to new IDs

            for ((tableName, pair) in relationMap) {
                val primaryKeyColumn = pair.first
                val dependentColumns = pair.second
                val excludedIds = excludedIdsMap[tableName] ?: emptySet()

                // update main table
                val updated = updateMainTable(db, tableName, primaryKeyColumn, idMapping, excludedIds)
                // update dependent tables by order
                if (updated && dependentColumns.isNotEmpty()) {
                    updateDependentTables(db, dependentColumns, idMapping, excludedIds)
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e(TAG, "Error during onUpgrade", e)
            throw e
        } finally {
            db.endTransaction()
        }
    }

    private fun updateDependentTables(
        db: SQLiteDatabase,
        dependentColumns: List<Pair<String, String>>,
        idMapping: Map<Long, Long>,
        excludedIds: Set<Long>
    ) {
        for (dependentPair in dependentColumns) {
            val dependentTable = dependentPair.first
            val dependentColumn = dependentPair.second
            db.query(
                dependentTable,
                arrayOf(dependentColumn),
                null,
                null,
                null,
                null,
                null
            ).use { dependentCursor ->
                val dependentColumnIndex = dependentCursor.getColumnIndex(dependentColumn)
                if (dependentColumnIndex == -1) {
                    Log.e(
                        TAG,
                        "Column $dependentColumn not found in table $dependentTable"
                    )
                    // Leaves only this dependent table; the remaining dependents are still
                    // processed.
                    return@use
                }

                while (dependentCursor.moveToNext()) {
                    val rawOldId = dependentCursor.getLong(dependentColumnIndex)
                    // The main table's excluded ids also apply here, so a reference to an excluded
                    // row keeps its old value.
                    if (!excludedIds.contains(rawOldId) && !isNewGeneratedId(rawOldId)) {
                        val oldId = rawOldId
                        idMapping[oldId]?.let { newId ->
                            // Update foreign key references
                            val values = ContentValues().apply {
                                put(dependentColumn, newId)
                            }
                            // The update matches by value, so the first hit rewrites every row
                            // holding that old id and later repeats of it match nothing.
                            db.update(
                                dependentTable,
                                values,
                                "$dependentColumn = ?",
                                arrayOf(oldId.toString())
                            )
                        }
                    }
                }
            }
        }
    }

    private fun updateMainTable(
        db: SQLiteDatabase,
        tableName: String,
        primaryKeyColumn: String,
        idMapping: MutableMap<Long, Long>,
        excludedIds: Set<Long>
    ): Boolean {
        if (primaryKeyColumn.isBlank()) {
            return false
        }
        // get ids in table
        val cursor = db.query(
            tableName,
            arrayOf(primaryKeyColumn),
            null,
            null,
            null,
            null,
            null
        ) ?: return false

        var hasUpdatedValue = false
        cursor.use {
            val columnIndex = it.getColumnIndex(primaryKeyColumn)
            if (columnIndex == -1) {
                Log.e(TAG, "Column $primaryKeyColumn not found in table $tableName")
                return@updateMainTable false
            }
            while (cursor.moveToNext()) {
                val rawOldId = cursor.getLong(columnIndex)
                if (!excludedIds.contains(rawOldId) && !isNewGeneratedId(rawOldId)) {
                    val oldId = rawOldId
                    // getOrPut reuses a mapping made earlier, keeping this table consistent with
                    // ids already issued.
                    val newId = idMapping.getOrPut(oldId) { generateUniqueID() }

                    // replace the old id
                    db.update(tableName, ContentValues().apply {
                        put(primaryKeyColumn, newId)
                    }, "$primaryKeyColumn = ?", arrayOf(oldId.toString()))

                    // change_table rows are matched on both id and table name, so equal ids
                    // recorded for another entity stay as they are.
                    db.update(
                        "change_table",
                        ContentValues().apply {
                            put("entity_pk", newId)
                        },
                        "entity_pk = ? AND entity_name = ?",
                        arrayOf(oldId.toString(), tableName)
                    )
                    hasUpdatedValue = true
                }
            }
        }
        return hasUpdatedValue
    }

    internal fun getPrimaryKeyColumn(db: SQLiteDatabase, tableName: String): String {
        // use PRAGMA to get table info
        val cursor: Cursor = db.rawQuery("PRAGMA table_info($tableName)", null)
        var primaryKeyColumn = ""
        while (cursor.moveToNext()) {
            val columnName = cursor.getString(cursor.getColumnIndex("name"))
            // pk is the 1-based position within the primary key, so a composite key yields only
            // its first column.
            val isPrimaryKey = cursor.getInt(cursor.getColumnIndex("pk")) == 1

            if (isPrimaryKey) {
                primaryKeyColumn = columnName
                break // if primary key is composited, modify code here
            }
        }

        cursor.close()
        // Empty when the table has no declared primary key.
        return primaryKeyColumn
    }

    /**
     * Adds a sync id column to each table, fills it for rows that have none and
     * rewrites the referencing columns of dependent tables to the new sync ids.
     *
     * @param db database
     * @param relationMap per table: the sync id column and the dependent tables with their columns
     * @param excludedIdsMap per table, primary keys that are reused as their own sync id
     */
    fun handleSyncIdMigration(
        db: SQLiteDatabase,
        relationMap: Map<String, Pair<String, List<Pair<String, String>>>>,
        excludedIdsMap: Map<String, Set<Long>> = emptyMap()
    ) {
        db.beginTransaction()
        try {
            for ((tableName, composite) in relationMap) {
                val relationColumnName = composite.first
                val foreignKeySet = composite.second

                try {
                    // Failure is taken as an existing column and ignored so the migration can be
                    // rerun.
                    db.execSQL("ALTER TABLE $tableName ADD COLUMN $relationColumnName INTEGER;")
                } catch (e: Exception) {
                    Log.w("SQLite", "Column $relationColumnName already exists in $tableName")
                }

                // Get the primary key column name for the table (this assumes the table has a primary key)
                val primaryKeyColumn = getPrimaryKeyColumn(db, tableName)

                // Step 2: For rows in tableName where relationColumnName is NULL (insertion handling)
                val queryNullRows = "SELECT $primaryKeyColumn FROM $tableName WHERE $relationColumnName IS NULL"
                val cursor: Cursor? = db.rawQuery(queryNullRows, null)
                cursor?.use {
                    while (it.moveToNext()) {
                        val primaryKeyValue = it.getLong(it.getColumnIndex(primaryKeyColumn))
                        // If the old primary key is in the exclusion set, use it as the new mapping value.
                        val newSyncId = if (excludedIdsMap[tableName]?.contains(primaryKeyValue) == true) {
                            primaryKeyValue
                        } else {
                            CKUtil.generateUniqueID()
                        }

                        // Update the target table (tableName) with the newSyncId
                        val updateValues = ContentValues().apply {
                            put(relationColumnName, newSyncId)
                        }
                        db.update(tableName, updateValues, "$primaryKeyColumn = ?", arrayOf(primaryKeyValue.toString()))
                    }
                }

                // Step 3: Handle foreignKeySet (references)
                for (foreignKeyPair in foreignKeySet) {
                    val foreignKeyTable = foreignKeyPair.first
                    val foreignKeyColumn = foreignKeyPair.second
                    // Update the foreign key table to match the new sync ID from the target table
                    db.execSQL(
                        """
                        UPDATE $foreignKeyTable 
                        SET $foreignKeyColumn = (
                            SELECT $relationColumnName 
                            FROM $tableName 
                            WHERE $tableName.$primaryKeyColumn = $foreignKeyTable.$foreignKeyColumn
                        ) 
                        WHERE EXISTS (
                            SELECT 1 
                            FROM $tableName 
                            WHERE $tableName.$primaryKeyColumn = $foreignKeyTable.$foreignKeyColumn 
                            AND $tableName.$relationColumnName IS NOT NULL
                        );
                    """.trimIndent()
                    )
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("SQLite", "Error during onUpgrade", e)
            throw e
        } finally {
            db.endTransaction()
        }
    }
}
