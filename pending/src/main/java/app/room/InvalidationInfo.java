/*
 * Immutable pair of a table name and a remote flag; the two constructors take the same values in
 * either argument order.
 */
package app.room;

public final class InvalidationInfo {
    public final boolean remote;
    public final String tableName;

    public InvalidationInfo(boolean remote, String tableName) {
        this.remote = remote;
        this.tableName = tableName;
    }

    public InvalidationInfo(String tableName, boolean remote) {
        this.tableName = tableName;
        this.remote = remote;
    }
}
