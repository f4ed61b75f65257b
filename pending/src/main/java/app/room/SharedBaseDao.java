/*
 * Abstract type joining n4.e_2 and DaoProvider, with no members of its own.
 */
package app.room;

public abstract class SharedBaseDao implements n4.e_2, DaoProvider {
}
