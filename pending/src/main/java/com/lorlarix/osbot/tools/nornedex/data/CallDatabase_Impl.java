package com.lorlarix.osbot.tools.nornedex.data;

import app.call.settings.OpenDelegate;
import app.call.settings.TintResourceHelper;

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
public final class CallDatabase_Impl extends CallDatabase {
  public volatile TintResourceHelper _callRecordDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap _shadowTablesMap = new HashMap(0);
    final HashMap _viewTables = new HashMap(0);
    // Tracks "call_records" and "call_messages", with no shadow tables or views. These names must
    // match the schema's tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_records", "call_messages");
  }

  @Override
  public final OpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _roomOpenHelper = new RoomOpenHelper(config, new OpenDelegate(this), "8219d0fe56ea81a7621a77f7edcded9d", "f980e7366e108c3710412ef1e308e62d");
    final OpenHelperConfiguration _sqliteConfig = new OpenHelperConfiguration(config.context, config.name, _roomOpenHelper, false, false);
    final OpenHelper _helper = config.factory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final List createAutoMigrations(Map autoMigrationSpecs) {
    // No automatic migrations, and no specs that they would need.
    return new ArrayList<>();
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public final Map getRequiredTypeConverters() {
    // The single DAO needs no type converters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TintResourceHelper.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final TintResourceHelper callRecordDao() {
    // Double-checked lazy init. The volatile fast path avoids locking, and the recheck under the
    // lock ensures only one DAO is ever built per database instance.
    if (_callRecordDao != null) {
      return _callRecordDao;
    } else {
      synchronized(this) {
        if(_callRecordDao == null) {
          _callRecordDao = new TintResourceHelper(this);
        }
        return _callRecordDao;
      }
    }
  }
}
