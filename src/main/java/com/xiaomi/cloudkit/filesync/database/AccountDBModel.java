/*
 * Keeps accounts in a single SQLite table keyed by a string account key, and maps each key to an
 * account name and type. Creating and upgrading the schema happens in SQLiteOpenHelper callbacks.
 * The static query and update helpers take a database that is already open, so the caller owns the
 * connection. An update replaces any existing row that has the same key.
 */
package com.xiaomi.cloudkit.filesync.database;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.cloudkit.filesync.util.AutoClose;

public class AccountDBModel
  extends SQLiteOpenHelper
{
  private static final String TABLE_ACCOUNT_INFO = "account_info";
  private static final String COLUMN_STR_ACCOUNT_KEY = "account_key";
  private static final String COLUMN_STR_ACCOUNT_NAME = "account_name";
  private static final String COLUMN_STR_ACCOUNT_TYPE = "account_type";
  
  public AccountDBModel(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    createLocalTable(db);
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Any version change drops the table first, so the stored accounts are lost, not migrated.
    dropLocalTable(db);
    createLocalTable(db);
  }
  
  private void createLocalTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE account_info ( account_key TEXT PRIMARY KEY, account_name TEXT, account_type TEXT );");
  }
  
  private void dropLocalTable(SQLiteDatabase db)
  {
    db.execSQL("DROP TABLE IF EXISTS account_info");
  }
  
  public static Account queryAccountOrNull(SQLiteDatabase db, String accountKey)
  {
    // A null projection returns every column, and the key is bound as a selection argument.
    Cursor cursor = db.query(TABLE_ACCOUNT_INFO, null, "account_key=?", new String[] { accountKey }, null, null, null);
    try
    {
      String name;
      String type;
      // A missing key returns null; because account_key is the primary key, at most one row can
      // match.
      if (!cursor.moveToNext()) {
        return null;
      }
      name = cursor.getString(cursor.getColumnIndex(COLUMN_STR_ACCOUNT_NAME));
      
      type = cursor.getString(cursor.getColumnIndex(COLUMN_STR_ACCOUNT_TYPE));
      
      return new Account(name, type);
    }
    finally
    {
      // Runs on every path, including the early null return, so the cursor is closed even when no
      // row is found.
      AutoClose.closeQuietlyAllowNull(cursor);
    }
  }
  
  public static long updateAccount(SQLiteDatabase db, String accountKey, Account account)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_STR_ACCOUNT_KEY, accountKey);
    values.put(COLUMN_STR_ACCOUNT_NAME, account.name);
    values.put(COLUMN_STR_ACCOUNT_TYPE, account.type);
    
    // CONFLICT_REPLACE turns the insert into an upsert on account_key. The call returns the new
    // row id, or -1 if the insert fails.
    return db.insertWithOnConflict(TABLE_ACCOUNT_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
}
