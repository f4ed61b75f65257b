/*
 * Writes a JSON object as UTF-8 bytes into the storage's miot_specs area while holding the storage
 * mutex. It also saves a capability selection through the strategy store, then reloads runtime
 * capabilities and updates the editor's Compose state.
 */
package app.daldelix

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.runtime.AgentRuntime
import app.strategy.StrategyRepository
import app.ixnetra.MIoTStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

// The members of SuspendTask whose classes are not built yet; runAgent is in src/main.
class SuspendTask {

    // === MIoT 规格缓存写入 ===
    suspend fun saveJsonObject(storage: MIoTStorage, name: String, jsonObject: JsonObject): Boolean =
        storage.mutex.withLock {
            // The file is resolved and written under the same lock, so concurrent saves to one
            // storage do not interleave.
            val file = storage.resolveFile("miot_specs", name, "dict")
            var saved = false
            try {
                val bytes = storage.json.encodeToString(JsonObject.serializer(), jsonObject)
                    .toByteArray(Charsets.UTF_8)
                // Serialization errors and exceptions from the write both land in the catch and
                // leave saved false; otherwise the result is whatever writeBytes returns.
                saved = storage.writeBytes(file, bytes)
            } catch (e: Exception) {
                Log.e("MIoTStorage", "saveJsonObject serialize error: " + e.message, e)
            }
            saved
        }

    // === 能力配置保存 ===
    suspend fun saveStrategyConfig(
        context: Context,
        onSaved: () -> Unit,
        capabilities: State<Map<String, *>>,
        selected: MutableState<Set<String>>,
        showEditor: MutableState<Boolean>,
        savedSelection: MutableState<Set<String>>,
        isSaving: MutableState<Boolean>
    ) {
        try {
            // 全部选中时保存为空集合
            val allKeys = capabilities.value.keys
            // For keys {a, b}, selecting {a, b} saves the empty set, while selecting {a} saves
            // {a}.
            val toSave = if (selected.value.containsAll(allKeys)) emptySet() else selected.value
            val store = StrategyRepository.store()
            // The state changes and the success toast follow only after both the save and the
            // reload return; if either throws, the editor stays open and savedSelection keeps its
            // old value.
            withContext(Dispatchers.IO) { store.save(toSave) }
            AgentRuntime.capabilitySync.reload(context)
            showEditor.value = false
            savedSelection.value = toSave
            Toast.makeText(context, "能力配置已保存", Toast.LENGTH_SHORT).show()
            onSaved()
        } catch (e: Exception) {
            Log.e("StrategyConfigScreen", "Save error", e)
            Toast.makeText(context, "保存失败: " + e.message, Toast.LENGTH_SHORT).show()
        } finally {
            // This is cleared on success and on failure alike.
            isSaving.value = false
        }
    }
}
