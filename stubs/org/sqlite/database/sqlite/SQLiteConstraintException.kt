/* Stand-in for the SQLite Android bindings' constraint error: Android's own, which the calls handed on throw. */
package org.sqlite.database.sqlite

typealias SQLiteConstraintException = android.database.sqlite.SQLiteConstraintException
