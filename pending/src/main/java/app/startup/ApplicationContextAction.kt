/*
 * Supplies a migration factory that ignores its Context and always returns an empty migration
 * list.
 */
package app.startup

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences

object ApplicationContextAction : (Context) -> List<DataMigration<Preferences>> {
    override fun invoke(it: Context): List<DataMigration<Preferences>> {
        return emptyList()
    }
}
