/*
 * Tracks an exponentially decaying usage score per tool and turns it into a DEFAULT or ON_DEMAND
 * load mode. Callers add counts to pendingCallCounts, and refreshHeat drains them and folds them
 * into the in-memory state. It then persists the whole map through ToolHeatStore and reports,
 * through onPolicyChanged, each tool whose hot or cold classification flipped. reloadState and
 * initializeDefaults seed the state, getHeat and isHot read it, and applyTo pushes the resulting
 * modes into a ToolRegistry.
 */
package app.tools3

import android.util.Log
import androidx.datastore.preferences.core.edit
import com.lorlarix.osbot.tools.ToolHeatData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.exp
import kotlin.math.ln

class ToolHeatPolicy(
    private val toolHeatStore: ToolHeatStore,
) {
    /**
     * The rate is ln 2 / 864,000,000 per millisecond. A heat of 8.0 left untouched reads 4.0 after
     * 10 days and 2.0 after 20 days.
     */
    companion object {
        // 半衰期：10 天
        private val DECAY_RATE = ln(2.0) / (10L * 24 * 60 * 60 * 1000)
    }

    // 各 tool 的待累积调用次数
    val pendingCallCounts: MutableMap<String, Int> = ConcurrentHashMap()

    // 内存中的热度状态
    private val _heatState = MutableStateFlow<Map<String, ToolHeatData>>(emptyMap())

    var onPolicyChanged: ((String, ToolLoadMode) -> Unit)? = null

    /**
     * 刷新热度数据
     */
    suspend fun refreshHeat() {
        val now = System.currentTimeMillis()
        val oldState = _heatState.value
        val newHeatMap = mutableMapOf<String, ToolHeatData>()

        // 取出并清空临时调用计数
        val callCounts = mutableMapOf<String, Int>()
        // Each key is removed on its own, so its count is taken in one step. Counts added after a
        // key's removal, or under keys that appear after the snapshot, stay in the map for the
        // next refresh.
        pendingCallCounts.keys.toList().forEach { key ->
            pendingCallCounts.remove(key)?.let { callCounts[key] = it }
        }

        // 使用增量更新算法
        val allTools = (oldState.keys + callCounts.keys).toSet()
        allTools.forEach { toolName ->
            val old = oldState[toolName]
            val callCount = callCounts[toolName] ?: 0

            // Every tool, called or not, has its decayed value rebased to now, so a stored
            // hotValue always means the heat at lastAccessTime, which is the point getHeat decays
            // from. Example: an old heat of 8.0 refreshed 10 days ago plus 3 new calls gives 4.0 +
            // 3 = 7.0.
            val newHeat = if (old != null) {
                // 增量更新：热度 = 旧热度 * 衰减 + 新增调用
                val timeDelta = now - old.lastAccessTime
                val decayed = old.hotValue * exp(-DECAY_RATE * timeDelta)
                ToolHeatData(
                    toolName = toolName,
                    hotValue = decayed + callCount.toDouble(),
                    lastAccessTime = now,
                    totalCalls = old.totalCalls + callCount
                )
            } else {
                // 首次记录
                ToolHeatData(
                    toolName = toolName,
                    hotValue = callCount.toDouble(),
                    lastAccessTime = now,
                    totalCalls = callCount.toLong()
                )
            }
            newHeatMap[toolName] = newHeat
        }

        // 检查是否有工具的热度变化导致策略变化
        val policyChanges = mutableListOf<Pair<String, ToolLoadMode>>()
        // 更新内存状态
        _heatState.value = newHeatMap
        allTools.forEach { toolName ->
            // 分别在旧状态和新状态下判断是否为热
            _heatState.value = oldState
            val wasHot = isHot(toolName)
            _heatState.value = newHeatMap
            val nowHot = isHot(toolName)

            if (wasHot != nowHot) {
                val newMode = if (nowHot) ToolLoadMode.DEFAULT else ToolLoadMode.ON_DEMAND
                policyChanges.add(toolName to newMode)
            }
        }

        // 更新 ToolHeatStore
        with(toolHeatStore) {
            // toolHeatDataStore is an extension declared inside ToolHeatStore, so it is reachable
            // only within this with block. Persisting comes before the callbacks, so if the edit
            // throws, no change is reported.
            context.toolHeatDataStore.edit { prefs ->
                prefs[ToolHeatStore.HEAT_DATA_KEY] = json.encodeToString(
                    MapSerializer(String.serializer(), ToolHeatData.serializer()),
                    newHeatMap
                )
            }
        }

        // 通知策略变化
        policyChanges.forEach { (toolName, mode) ->
            val heat = newHeatMap[toolName]
            Log.i("ToolHeatPolicy", "Tool '$toolName' policy changed: $mode (heat: ${heat?.hotValue})")
            onPolicyChanged?.invoke(toolName, mode)
        }

        val hotCount = newHeatMap.keys.count { isHot(it) }
        val coldCount = newHeatMap.size - hotCount
        Log.d("ToolHeatPolicy", "Heat updated: $hotCount DEFAULT, $coldCount ON_DEMAND (policy changes: ${policyChanges.size})")
    }

    /**
     * 获取指定工具的当前热度
     */
    fun getHeat(toolName: String): Double {
        // A tool with no record reads 0.0, and since it is also absent from the ranking, isHot
        // returns false for it.
        val data = _heatState.value[toolName] ?: return 0.0
        val now = System.currentTimeMillis()
        val timeDelta = now - data.lastAccessTime
        return data.hotValue * exp(-DECAY_RATE * timeDelta)
    }

    /**
     * 从存储中重新加载热度状态
     */
    suspend fun reloadState() {
        _heatState.value = toolHeatStore.loadHeatMap()
    }

    /**
     * 按热度设置注册表中工具的加载模式：热的为 DEFAULT，其余有热度记录的为 ON_DEMAND
     */
    fun applyTo(registry: ToolRegistry) {
        val known = _heatState.value.keys
        // Tools without a heat record keep whatever override the registry already holds.
        registry.getAllTools().filter { it.name in known }.forEach { tool ->
            registry.setModeOverride(tool.name, if (isHot(tool.name)) ToolLoadMode.DEFAULT else ToolLoadMode.ON_DEMAND)
        }
    }

    /**
     * 为新工具添加初始热度配额
     */
    suspend fun initializeDefaults(defaultTools: ArrayList<String>) {
        val now = System.currentTimeMillis()
        val currentState = _heatState.value.toMutableMap()
        var added = 0

        // Tools already in the state are left as they are, so repeated calls never restore their
        // quota. A quota of 10.0 decays to the 5.0 threshold after ten days without calls.
        defaultTools.forEach { toolName ->
            if (!currentState.containsKey(toolName)) {
                // 初始热度配额 10.0
                currentState[toolName] = ToolHeatData(
                    toolName = toolName,
                    hotValue = 10.0,
                    lastAccessTime = now,
                    totalCalls = 0L
                )
                added++
            }
        }

        // Nothing is published or written when every listed tool was already known.
        if (added > 0) {
            _heatState.value = currentState
            with(toolHeatStore) {
                context.toolHeatDataStore.edit { prefs ->
                    prefs[ToolHeatStore.HEAT_DATA_KEY] = json.encodeToString(
                        MapSerializer(String.serializer(), ToolHeatData.serializer()),
                        currentState
                    )
                }
            }
            Log.i("ToolHeatPolicy", "Initialized $added default tools with heat quota 10.0")
        }
    }

    /**
     * 判断工具是否为"热（DEFAULT）"
     * 阈值：
     * 1. 热度 >= 5.0 → DEFAULT（高频使用）
     * 2. 热度排名前 10 → DEFAULT（保活策略）
     * 3. 其他 → ON_DEMAND（低频）
     */
    fun isHot(toolName: String): Boolean {
        val heat = getHeat(toolName)

        // 策略 1：热度 >= 5.0
        if (heat >= 5.0) return true

        // 策略 2：排名前 10
        val sortedByHeat = _heatState.value.keys
            .map { it to getHeat(it) }
            .sortedByDescending { it.second }
            .take(10)
            .map { it.first }

        // The ranking covers every tracked tool, so while ten or fewer tools are tracked, each of
        // them is hot whatever its heat.
        return toolName in sortedByHeat
    }
}
