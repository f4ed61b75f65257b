package com.xiaomi.cloudkit.dbsync.helper

import android.database.Cursor
import android.util.Log

import com.xiaomi.cloudkit.common.utils.CKLogger

import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * Triggers are gated on config_table.enable_trigger, so these switches turn every gated trigger
 * off or on at once without dropping any of them.
 */
object ConfigDataHelper {

    private val additionalConditionSQL = "WHEN (SELECT enable_trigger from config_table) = 1 "
    const val TAG = "ConfigDao"

    private fun getTriggerDefinition(db: SQLiteDatabase, triggerName: String): String {
        val cursor = db.rawQuery(
            "SELECT sql FROM sqlite_master WHERE type='trigger' AND name=?",
            arrayOf(triggerName)
        )
        cursor?.use {
            if (it.moveToFirst()) {
                return it.getString(0)
            }
        }
        // An empty string means no trigger with that name exists.
        return ""
    }

    fun disableTrigger(db: SQLiteDatabase) {
        CKLogger.d(TAG, "disableTrigger")
        db.execSQL("UPDATE config_table SET enable_trigger = 0")
    }

    fun enableTrigger(db: SQLiteDatabase) {
        CKLogger.d(TAG, "enableTrigger")
        db.execSQL("UPDATE config_table SET enable_trigger = 1")
    }

    /**
     * Dynamically add the "when (select enable_trigger from config_table) = 1" SQL filter condition for all triggers
     * associated with tableList.
     */
    fun updateTriggerCondition(
        db: SQLiteDatabase,
        tableList: List<String>
    ) {
        // One "?" per table name, so table names are bound as arguments rather than spliced into
        // the SQL.
        val cursor = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='trigger' AND tbl_name in (${
                tableList.joinToString(separator = ",") { "?" }
            })",
            tableList.toTypedArray()
        )
        cursor?.use {
            while (it.moveToNext()) {
                val triggerName = it.getString(0)
                val triggerDefinition = getTriggerDefinition(db, triggerName)
                // Triggers that already carry the gate are left alone, so repeated calls don't
                // stack the condition.
                if (triggerDefinition.contains(additionalConditionSQL)) {
                    // Skip
                    continue
                }
                // Only the trigger's own WHEN, ahead of its first BEGIN (in any letter case), is
                // changed: "when NEW.a > 0 OR NEW.b > 0 begin" becomes "WHEN (SELECT
                // enable_trigger from config_table) = 1 AND (NEW.a > 0 OR NEW.b > 0) begin". A
                // trigger without one gets the clause placed before BEGIN.
                val begin = Regex("\\bBEGIN\\b", RegexOption.IGNORE_CASE).find(triggerDefinition)!!.range.first
                val head = triggerDefinition.substring(0, begin)
                val whenClause = Regex("\\bWHEN\\b", RegexOption.IGNORE_CASE).find(head)
                val newTriggerDefinition = if (whenClause != null) {
                    head.replaceRange(whenClause.range, "$additionalConditionSQL AND (") + ") " + triggerDefinition.substring(begin)
                } else {
                    "$head $additionalConditionSQL ${triggerDefinition.substring(begin)}"
                }
                Log.i(TAG, "updateTriggerCondition: $newTriggerDefinition")
                // SQLite can't alter a trigger in place, so it is dropped and then recreated from
                // the rewritten text.
                db.execSQL("DROP TRIGGER IF EXISTS $triggerName")
                db.execSQL(newTriggerDefinition)
            }
        }
    }
}
