/*
 * Holds the DataStore, the Json instance and the key through which the tool heat map is persisted
 * as a single JSON string, and loads that map back.
 */
package app.tools3

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.lorlarix.osbot.tools.ToolHeatData
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ToolHeatStore(val context: Context) {
    companion object {
        // 存储 Map<String, ToolHeatData> 类型的 JSON 字符串
        val HEAT_DATA_KEY = stringPreferencesKey("heat_data_map")
    }

    /**
     * Because this is a Context extension declared inside the class, callers must use this store
     * as receiver to reach it.
     */
    val Context.toolHeatDataStore by preferencesDataStore("tool_heat_data")

    val json = Json(builderAction = ToolHeatJsonConfigurer)

    /**
     * 获取所有 ToolHeatData 的 Map
     */
    suspend fun loadHeatMap(): Map<String, ToolHeatData> {
        val prefs = context.toolHeatDataStore.data.first()

        val jsonString = prefs[HEAT_DATA_KEY] ?: return emptyMap()
        return try {
            json.decodeFromString(
                MapSerializer(String.serializer(), ToolHeatData.serializer()),
                jsonString
            )
        } catch (e: Exception) {
            // A missing key and a string that fails to decode both yield an empty map.
            emptyMap()
        }
    }
}
