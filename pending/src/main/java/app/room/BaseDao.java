/*
 * Abstract type that combines n4.e_2 with DaoProvider and declares no members of its own.
 */
package app.room;

public abstract class BaseDao implements n4.e_2, DaoProvider {
}
