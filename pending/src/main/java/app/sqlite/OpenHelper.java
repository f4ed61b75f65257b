/*
 * Closeable database helper with a write-ahead-logging switch and a getter for a writable
 * SupportDatabase.
 */
package app.sqlite;

import java.io.Closeable;

public interface OpenHelper extends Closeable
{
	void setWriteAheadLoggingEnabled(boolean enabled);

	SupportDatabase getWritableDatabase();
}
