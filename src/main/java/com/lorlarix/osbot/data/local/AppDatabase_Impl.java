/*
 * Concrete Room database for the conversations, messages and timers tables. It registers those
 * tables for change tracking and builds the open helper from a RoomOpenHelper plus OpenDelegate.
 * Each DAO is created lazily on first request and then reused. clearAllTables empties all three
 * tables in one transaction, then checkpoints and vacuums the file.
 */
package com.lorlarix.osbot.data.local;

import app.call.settings.OpenDelegate;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.AppDataAccess;
import app.dao.ConversationQueries;
import app.dao.TimerQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is null until its accessor first runs. Being volatile, a DAO set under the lock
  // is seen fully by readers that skip the lock.
  public volatile AppDataAccess _messageDao;

  public volatile ConversationQueries _conversationDao;

  public volatile TimerQueries _timerDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap _shadowTablesMap = new HashMap(0);
    final HashMap _viewTables = new HashMap(0);
    // Only these three tables notify observers on change; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "conversations", "messages", "timers");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The two hash strings are passed unchanged as RoomOpenHelper's identity and legacy hashes for
    // schema checks.
    final RoomOpenHelper _roomOpenHelper = new RoomOpenHelper(config, new OpenDelegate(this), "fb304fd71b00a4abf1932d6a3f6f8ec5", "c1fb08ca6195b9fe4c0c472952f0ec79");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(config.context, config.name, _roomOpenHelper, false, false);
    // The factory supplied in config chooses the concrete helper.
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
    // The writable database is obtained before the transaction, because the statements below run
    // on it.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together, or all are rolled back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `conversations`");
      _db.execSQL("DELETE FROM `timers`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws. The checkpoint cursor is closed at once.
      // VACUUM runs only when no outer transaction is still open, since SQLite rejects VACUUM
      // inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final List getAutoMigrations(Map autoMigrationSpecs) {
    // No auto migrations, so upgrades depend only on explicitly supplied migrations.
    return new ArrayList<>();
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public final Map getRequiredTypeConverters() {
    // Each DAO maps to an empty list, so none needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConversationQueries.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AppDataAccess.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TimerQueries.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final ConversationQueries conversationDao() {
    // The first check skips the lock once the DAO exists. The second check under the lock keeps
    // concurrent first callers from creating two instances. The same pattern guards the other two
    // accessors.
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ConversationQueries(this);
        }
        return _conversationDao;
      }
    }
  }

  @Override
  public final AppDataAccess messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new AppDataAccess(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public final TimerQueries timerDao() {
    if (_timerDao != null) {
      return _timerDao;
    } else {
      synchronized(this) {
        if(_timerDao == null) {
          _timerDao = new TimerQueries(this);
        }
        return _timerDao;
      }
    }
  }
}
