/*
 * Defines the SQLite schema for one table that tracks each synced file or folder, pairing
 * cloud-side metadata with local-side metadata and pending target values. The column name
 * constants are public so that other code can build queries against the table. The schema is at
 * version 1; any upgrade drops and recreates the table and loses its rows, while deleteTable
 * empties the table but keeps its structure. createTable also builds the lookup indexes, two of
 * which enforce uniqueness.
 */
package com.xiaomi.cloudkit.filesync.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.cloudkit.common.utils.CKLogger;

public class SyncFileFoldersDBModel
  extends SQLiteOpenHelper
{
  public static final String TABLE_NAME = "sync_file_info";
  public static final String COLUMN_INT_ID = "id";
  public static final String COLUMN_INT_JUST_IN_LOCAL = "just_in_local";
  public static final String COLUMN_INT_AUTO_DOWNLOAD = "auto_download";
  public static final String COLUMN_INT_LOCAL_DELETE_ONLY = "local_delete_only";
  public static final String COLUMN_TEXT_TASK_ID = "task_id";
  public static final String COLUMN_TEXT_CONTAINER_ID = "container_id";
  public static final String COLUMN_TEXT_GROUP_ID = "group_id";
  public static final String COLUMN_TEXT_CLOUD_FILE_ID = "cloud_file_id";
  public static final String COLUMN_TEXT_CLOUD_FILE_NAME = "cloud_file_name";
  /**
   * createTable declares every BIGINT column DEFAULT 0 NOT NULL, so sizes and times that an insert
   * leaves out read back as 0, not null.
   */
  public static final String COLUMN_BIGINT_CLOUD_FILE_SIZE = "cloud_file_size";
  public static final String COLUMN_TEXT_CLOUD_PARENT_ID = "cloud_parent_id";
  public static final String COLUMN_TEXT_CLOUD_REVISION = "cloud_revision";
  public static final String COLUMN_TEXT_CLOUD_SHA1 = "cloud_sha1";
  public static final String COLUMN_TEXT_CLOUD_TYPE = "cloud_type";
  public static final String COLUMN_TEXT_CLOUD_LABEL = "cloud_label";
  public static final String COLUMN_BIGINT_CLOUD_CREATE_TIME = "cloud_create_time";
  public static final String COLUMN_BIGINT_CLOUD_MODIFY_TIME = "cloud_modify_time";
  public static final String COLUMN_BIGINT_CLOUD_LOCAL_CREATE_TIME = "cloud_local_create_time";
  public static final String COLUMN_BIGINT_CLOUD_LOCAL_MODIFY_TIME = "cloud_local_modify_time";
  public static final String COLUMN_TEXT_CLOUD_STATUS = "cloud_status";
  public static final String COLUMN_TEXT_CLOUD_PRIVACY_STATUS = "cloud_privacy_status";
  public static final String COLUMN_TEXT_LOCAL_STATUS = "local_status";
  public static final String COLUMN_TEXT_LOCAL_FILE_ID = "local_file_id";
  public static final String COLUMN_TEXT_LOCAL_PARENT_ID = "local_parent_id";
  public static final String COLUMN_BIGINT_LOCAL_MODIFY_TIME = "local_modify_time";
  public static final String COLUMN_TEXT_LOCAL_FILE_PATH = "local_file_path";
  public static final String COLUMN_TEXT_LOCAL_FILE_NAME = "local_file_name";
  public static final String COLUMN_TEXT_LOCAL_TYPE = "local_type";
  public static final String COLUMN_BIGINT_LOCAL_FILE_SIZE = "local_file_size";
  public static final String COLUMN_TEXT_LOCAL_SHA1 = "local_sha1";
  public static final String COLUMN_BIGINT_LOCAL_VERSION = "local_version";
  public static final String COLUMN_TEXT_TARGET_REVISION = "target_revision";
  public static final String COLUMN_TEXT_TARGET_SYNC_PARENT_ID = "target_sync_parent_id";
  public static final String COLUMN_TEXT_TARGET_SYNC_FILE_NAME = "target_sync_file_name";
  public static final String COLUMN_TEXT_TARGET_SYNC_SHA1 = "target_sync_sha1";
  /**
   * The constructor passes the literal 1, not this constant, so changing only the constant does
   * not change the version SQLiteOpenHelper sees.
   */
  private static final int DATABASE_VERSION = 1;
  
  public SyncFileFoldersDBModel(Context context, String name)
  {
    // A null cursor factory selects the default cursor implementation.
    super(context, name, null, 1);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    createTable(db);
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    CKLogger.i("SyncFileFoldersDBModel", "DB upgrade from " + oldVersion + " to " + newVersion);
    // The drop has to come first because createTable uses plain CREATE TABLE and CREATE INDEX
    // without IF NOT EXISTS, and those statements fail if the table or index already exists.
    dropTable(db);
    createTable(db);
  }
  
  public void dropTable(SQLiteDatabase db)
  {
    // Dropping the table also removes every index built on it.
    db.execSQL("DROP TABLE IF EXISTS sync_file_info");
  }
  
  /**
   * Removes all rows but keeps the columns and indexes. With AUTOINCREMENT, new ids keep counting
   * up from the highest id used before, because sqlite_sequence is not reset.
   */
  public void deleteTable(SQLiteDatabase db)
  {
    db.execSQL("DELETE FROM sync_file_info");
  }
  
  private void createTable(SQLiteDatabase db)
  {
    // local_file_path is UNIQUE, so two rows cannot share a local path, although SQLite still
    // allows several rows whose path is NULL.
    db.execSQL("CREATE TABLE sync_file_info ( id INTEGER PRIMARY KEY AUTOINCREMENT, just_in_local INTEGER, auto_download INTEGER, cloud_file_id TEXT, cloud_file_name TEXT, cloud_file_size BIGINT DEFAULT 0 NOT NULL, cloud_parent_id TEXT, cloud_revision TEXT, cloud_sha1 TEXT, cloud_type TEXT, cloud_label TEXT, cloud_create_time BIGINT DEFAULT 0 NOT NULL, cloud_modify_time BIGINT DEFAULT 0 NOT NULL, cloud_local_create_time BIGINT DEFAULT 0 NOT NULL, cloud_local_modify_time BIGINT DEFAULT 0 NOT NULL, cloud_status TEXT, cloud_privacy_status TEXT, local_delete_only INTEGER, local_file_id TEXT, local_parent_id TEXT, local_file_path TEXT UNIQUE, local_file_name TEXT, local_type TEXT, local_file_size BIGINT DEFAULT 0 NOT NULL, local_modify_time BIGINT DEFAULT 0 NOT NULL, local_sha1 TEXT, local_version BIGINT DEFAULT 0 NOT NULL, local_status TEXT, target_revision TEXT, target_sync_parent_id TEXT, target_sync_file_name TEXT, target_sync_sha1 TEXT, task_id TEXT, container_id TEXT, group_id TEXT );");
    
    // A second row with the same cloud_file_id is rejected, but any number of rows whose cloud id
    // is NULL can coexist.
    db.execSQL("CREATE UNIQUE INDEX cloud_file_id_idx ON sync_file_info (cloud_file_id);");
    
    // This index and the ones after it are non-unique; they speed up lookups by parent ids, local
    // file id, status, task and group without restricting the values.
    db.execSQL("CREATE INDEX cloud_parent_id_idx ON sync_file_info (cloud_parent_id);");
    
    db.execSQL("CREATE INDEX local_file_id_idx ON sync_file_info (local_file_id);");
    
    db.execSQL("CREATE INDEX local_parent_id_idx ON sync_file_info (local_parent_id);");
    
    db.execSQL("CREATE INDEX local_status_idx ON sync_file_info (local_status);");
    
    // The index name transfer_id_idx does not match its column task_id, so use this exact name
    // when referring to or dropping the index.
    db.execSQL("CREATE INDEX transfer_id_idx ON sync_file_info (task_id);");
    
    db.execSQL("CREATE INDEX group_id_idx ON sync_file_info (group_id);");
  }
}
