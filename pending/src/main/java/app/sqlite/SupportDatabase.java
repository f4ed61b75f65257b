/*
 * Closeable handle over SQLite-style operations. It covers exclusive and non-exclusive
 * transactions, raw SQL with or without bound arguments, compiled statements, queries that return
 * Android cursors, and updates. Callers work only through this interface and never through a
 * concrete database.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Closeable;

public interface SupportDatabase extends Closeable
{
	void beginTransaction();

	void beginTransactionNonExclusive();

	SupportStatement compileStatement(String str);

	void endTransaction();

	void execSQL(String str);

	void execSQL(String str, Object[] objArr);

	boolean isOpen();

	boolean inTransaction();

	boolean isWriteAheadLoggingEnabled();

	Cursor query(String str);

	Cursor query(SupportQuery supportSQLiteQuery);

	void setTransactionSuccessful();

	int update(String str, int i, ContentValues contentValues, String str2, Object[] objArr);
}
