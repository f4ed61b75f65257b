/*
 * Supplies Room with open helpers by building a CustomOpenHelper from the configuration's context,
 * database name and callback.
 */
package com.xiaomi.cloudkit.dbsync.room

import androidx.sqlite.db.SupportSQLiteOpenHelper

object SQLiteOrgOpenHelperFactory : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return CustomOpenHelper(configuration.context, configuration.name, configuration.callback)
    }
}
