/*
 * Runs single-object writes: each call creates a statement, has the subclass bind the object into
 * it, executes it as a delete or an insert, and then releases it.
 */
package app.room;

public abstract class EntityWriter extends RoomDatabase {
    public EntityWriter(RoomConfiguration roomConfiguration) {
        super(roomConfiguration);
    }

    /**
     * Subclasses copy obj's fields into the statement; this runs before execution on every write.
     */
    public abstract void bind(n4.h_2 statement, Object obj);

    public void delete(Object obj) {
        n4.h_2 createStatement = createStatement();
        try {
            bind(createStatement, obj);
            createStatement.executeUpdateDelete();
        } finally {
            // Sits in finally so the statement is released even when binding or execution throws.
            releaseStatement(createStatement);
        }
    }

    public void insert(Object obj) {
        n4.h_2 createStatement = createStatement();
        try {
            bind(createStatement, obj);
            createStatement.executeInsert();
        } finally {
            releaseStatement(createStatement);
        }
    }
}
