/*
 * Callback contract with one entry point for database change events and another for file change
 * events, so a single implementation can receive both kinds.
 */
package com.xiaomi.cloudkit.common;

import com.xiaomi.cloudkit.dbsync.protocol.DatabaseDataChangeEvent;
import com.xiaomi.cloudkit.filesync.protocol.FileDataChangeEvent;

public abstract interface CloudDataChangeListener
{
  public abstract void onDatabaseDataChanged(DatabaseDataChangeEvent databaseEvent);
  
  public abstract void onFileDataChanged(FileDataChangeEvent fileEvent);
}
