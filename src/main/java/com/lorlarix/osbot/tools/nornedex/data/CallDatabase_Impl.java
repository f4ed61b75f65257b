/*
 * Concrete Room database for the call_records and call_messages tables. It registers both tables
 * for change tracking and builds the open helper from a RoomOpenHelper plus OpenDelegate. The DAO
 * is created lazily on first request and then reused. clearAllTables empties both tables in one
 * transaction, then checkpoints and vacuums.
 */
package com.lorlarix.osbot.tools.nornedex.data;

import app.call.settings.OpenDelegate;
import app.call.settings.CallRecordDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallDatabase_Impl extends CallDatabase {
  // Null until callRecordDao first runs. volatile lets readers that skip the lock see a fully
  // built DAO.
  public volatile CallRecordDao _callRecordDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap _shadowTablesMap = new HashMap(0);
    final HashMap _viewTables = new HashMap(0);
    // Changes to only these two tables notify observers; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_records", "call_messages");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The two hash strings go unchanged to RoomOpenHelper as its identity and legacy hashes.
    final RoomOpenHelper _roomOpenHelper = new RoomOpenHelper(config, new OpenDelegate(this), "8219d0fe56ea81a7621a77f7edcded9d", "f980e7366e108c3710412ef1e308e62d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(config.context, config.name, _roomOpenHelper, false, false);
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Called by the schema delegate when the database opens: marks it open and starts invalidation
   * tracking.
   */
  public final void onOpened(SupportSQLiteDatabase db) {
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // call_messages is cleared before call_records, and both deletes commit or roll back
      // together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `call_messages`");
      _db.execSQL("DELETE FROM `call_records`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failed delete. VACUUM is skipped while an outer
      // transaction remains open, because SQLite refuses to vacuum inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final List getAutoMigrations(Map autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The single DAO needs no type converters.
    _typeConvertersMap.put(CallRecordDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final CallRecordDao callRecordDao() {
    // Unlocked fast path first, then a recheck under the lock, so concurrent first callers share
    // one instance.
    if (_callRecordDao != null) {
      return _callRecordDao;
    } else {
      synchronized(this) {
        if(_callRecordDao == null) {
          _callRecordDao = new CallRecordDao(this);
        }
        return _callRecordDao;
      }
    }
  }
}
