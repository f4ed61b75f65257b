/*
 * Compiled statement that adds update-or-delete execution, returning an int, and insert execution,
 * returning a long.
 */
package app.sqlite;

public interface SupportStatement extends SupportProgram
{
	int executeUpdateDelete();

	long executeInsert();
}
