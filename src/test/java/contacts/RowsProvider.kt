package contacts

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * A provider for tests: a query answers the rows set for the URI's first path segment and records
 * its selection arguments; inserts and deletes are recorded, and a delete finds the ids in [ids].
 */
class RowsProvider : ContentProvider() {
    val rows = mutableMapOf<String, Pair<Array<String>, List<Array<Any?>>>>()
    val queries = mutableListOf<List<String>?>()
    val inserts = mutableListOf<Pair<Uri, ContentValues>>()
    val ids = mutableSetOf<Long>()
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? {
        queries += a?.toList()
        val (cols, data) = rows[uri.pathSegments.first()] ?: return null
        return MatrixCursor(cols).apply { data.forEach { addRow(it) } }
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserts += uri to ContentValues(values)
        return ContentUris.withAppendedId(uri, 100L + inserts.size)
    }
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = if (ids.remove(ContentUris.parseId(uri))) 1 else 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}
