package com.xiaomi.cloudkit.dbsync.utils

import android.database.Cursor
import org.sqlite.database.sqlite.SQLiteDatabase

object SQLiteUtil {

    /**
     * Retrieve the field types of a specified database table
     */
    fun getTableFieldTypes(db: SQLiteDatabase, tableName: String): Map<String, String> {
        val fields = mutableMapOf<String, String>()
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("PRAGMA table_info($tableName)", null)
            val fieldNameIndex = cursor.getColumnIndex("name")
            val fieldTypeIndex = cursor.getColumnIndex("type")

            while (cursor.moveToNext()) {
                val fieldName = cursor.getString(fieldNameIndex) // Field name
                val fieldType = cursor.getString(fieldTypeIndex) // Field type
                // The type is the declared text and may be empty for untyped columns, which
                // isFieldTypeCompatible rejects.
                fields[fieldName] = fieldType
            }
        } finally {
            cursor?.close()
        }
        return fields
    }

    /**
     * Check if the database field type is compatible with the type defined in the configuration file
     */
    @Suppress("JoinDeclarationAndAssignment")
    fun isFieldTypeCompatible(dbFieldType: String, configFieldType: String): Boolean {
        // Compare uppercase to avoid case-sensitivity issues
        val dbType = dbFieldType.uppercase()
        // Not uppercased; the comparisons below ignore case instead.
        val configType = configFieldType

        // Mapping SQLite types to common types
        val isCompatible: Boolean
        // Only these exact names match, so "INT" or "VARCHAR(10)" returns false.
        when (dbType) {
            "INTEGER", "LONG" -> isCompatible = configType.equals("long", ignoreCase = true)
            "TEXT" -> isCompatible = configType.equals("string", ignoreCase = true)
            "REAL" -> isCompatible = configType.equals("double", ignoreCase = true)
            "BLOB" -> isCompatible = configType.equals("binary", ignoreCase = true) // Supports binary type
            else -> isCompatible = false // By default, the type is not supported
        }
        return isCompatible
    }

    /**
     * Check if a specified table exists in the database
     */
    fun isTableExists(db: SQLiteDatabase, tableName: String): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                arrayOf(tableName)
            )
            // True when at least one row exists. The name comparison is case-sensitive.
            return cursor.moveToFirst()
        } finally {
            cursor?.close()
        }
    }

    /**
     * Checks if a specified table in the database is a virtual table.
     */
    fun isVirtualTable(db: SQLiteDatabase, tableName: String): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(
                "SELECT sql FROM sqlite_master WHERE type='table' AND name=?",
                arrayOf(tableName)
            )
            if (cursor.moveToFirst()) {
                val createStatement = cursor.getString(0)
                // Virtual tables also have type 'table' in sqlite_master, so the CREATE text is
                // checked.
                return createStatement.contains("VIRTUAL", ignoreCase = true)
            }
        } finally {
            cursor?.close()
        }
        return false
    }

    /**
     * Checks if a specified table in the database is a WITHOUT ROWID table.
     */
    fun isWithoutRowIdTable(db: SQLiteDatabase, tableName: String): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(
                "SELECT sql FROM sqlite_master WHERE type='table' AND name=?",
                arrayOf(tableName)
            )
            if (cursor.moveToFirst()) {
                val createStatement = cursor.getString(0)
                // Check for the WITHOUT ROWID keyword
                return createStatement.contains("WITHOUT ROWID", ignoreCase = true)
            }
        } finally {
            cursor?.close()
        }
        // A missing table returns false.
        return false
    }
}
