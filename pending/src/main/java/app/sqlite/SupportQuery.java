/*
 * Query that supplies its SQL text and binds its own arguments to a SupportProgram.
 */
package app.sqlite;

public interface SupportQuery
{
	void bindTo(SupportProgram supportProgram);

	String getSql();
}
