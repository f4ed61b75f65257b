/*
 * Lazily builds one Preferences DataStore per delegate instance, read as a property on any
 * Context. The first read creates the store from the file named by name, the migrations returned
 * by produceMigrations and the given coroutine scope. Later reads return the cached instance, so
 * the Context of the first read fixes what the store is built from.
 */
package app.startup

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

class DataStoreDelegate(
    private val name: String,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val serializer: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    @Volatile
    private var dataStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> =
        dataStore ?: synchronized(lock) {
            // Checked again inside the lock so two threads that both saw null on the unlocked fast
            // path create only one store; @Volatile makes the stored reference visible to that
            // unlocked read.
            if (dataStore == null) {
                // Migrations and the file path get the application context rather than thisRef
                // itself, whichever Context the property is read from.
                val applicationContext = thisRef.applicationContext

                dataStore = PreferenceDataStoreFactory.create(
                    migrations = produceMigrations(applicationContext),
                    scope = serializer
                ) {
                    applicationContext.preferencesDataStoreFile(name)
                }
            }
            dataStore!!
        }
}
