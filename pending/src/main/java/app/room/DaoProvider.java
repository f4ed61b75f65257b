/*
 * Interface for types that hand out an n4.e_2 through getDao.
 */
package app.room;

public interface DaoProvider {
    n4.e_2 getDao();
}
