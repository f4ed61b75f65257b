package com.lorlarix.osbot.data.local;

import app.call.settings.OpenDelegate;

import app.data.MessageDao;
import app.data.ObjectBuilder;
import app.data.SessionHelper;

import app.room.DatabaseConfiguration;
import app.room.InvalidationTracker;
import app.room.RoomOpenHelper;

import app.sqlite.OpenHelper;
import app.sqlite.OpenHelperConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  public volatile MessageDao _messageDao;

  public volatile ObjectBuilder _conversationDao;

  public volatile SessionHelper _timerDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap _shadowTablesMap = new HashMap(0);
    final HashMap _viewTables = new HashMap(0);
    // Changes to "conversations", "messages" and "timers" are tracked, with no shadow tables or
    // views. A renamed table must be renamed here too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "conversations", "messages", "timers");
  }

  @Override
  public final OpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _roomOpenHelper = new RoomOpenHelper(config, new OpenDelegate(this), "fb304fd71b00a4abf1932d6a3f6f8ec5", "c1fb08ca6195b9fe4c0c472952f0ec79");
    final OpenHelperConfiguration _sqliteConfig = new OpenHelperConfiguration(config.context, config.name, _roomOpenHelper, false, false);
    final OpenHelper _helper = config.factory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final List createAutoMigrations(Map autoMigrationSpecs) {
    // No automatic migrations are supplied, and none needs a spec.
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
    _typeConvertersMap.put(ObjectBuilder.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(MessageDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SessionHelper.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final ObjectBuilder conversationDao() {
    // Double-checked lazy init. The volatile read skips the lock once the DAO is set. The second
    // check under the lock stops two threads from building two DAOs, so each database instance
    // gets at most one.
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ObjectBuilder(this);
        }
        return _conversationDao;
      }
    }
  }

  @Override
  public final MessageDao messageDao() {
    // Same double-checked pattern as conversationDao().
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public final SessionHelper timerDao() {
    // Same double-checked pattern as conversationDao().
    if (_timerDao != null) {
      return _timerDao;
    } else {
      synchronized(this) {
        if(_timerDao == null) {
          _timerDao = new SessionHelper(this);
        }
        return _timerDao;
      }
    }
  }
}
