package app.ota2

import androidx.datastore.preferences.core.Preferences
import app.auth.FlowCollector2
import fd.SetConstants

/**
 * 收集 Flow 發射的 `Set<String>` 並發射 `.contains(element)` 的 Boolean 結果。
 * 當 [kind] == 0 時，從 Preferences 取出對應 key 的 Set（可為 null）。
 * 當 [kind] != 0 時，value 已是 Set 型別。
 */
class SetContainsCollector(
    private val downstream: FlowCollector2,
    private val element: String,
    private val kind: Int
) : FlowCollector2 {

    override suspend fun emit(value: Any?) {
        val set: Set<String?> = when (kind) {
            0 -> {
                val prefs = value as Preferences
                // A missing key is treated as an empty set, so the collector emits false instead
                // of failing.
                prefs[PreferenceKeys.ignoredVersionsKey] ?: SetConstants.EMPTY
            }
            else -> value as Set<String>
        }
        downstream.emit(set.contains(element))
    }
}
