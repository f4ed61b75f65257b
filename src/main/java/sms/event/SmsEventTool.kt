/*
 * Lets a caller list, add or overwrite, and remove SMS event categories kept in SettingsDataStore.
 * execute reads the "action" parameter and branches on it. The add and remove branches each read
 * the whole category list, change a mutable copy, and write the full list back through
 * persistSmsEventCategories. A category named exactly "ALL" needs no keywords, while every other
 * name must bring at least one keyword. Results are human-readable ToolSuccess text, or
 * ToolFailure carrying false as its second argument.
 */
package sms.event

import app.calls.data.SettingsDataStore
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.event.model.SmsCategory
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class SmsEventTool(
    private val settingsDataStore: SettingsDataStore
) : ToolDefinition2 {

    override val id: String? = null
    override val name: String = "manage_sms_event"
    /**
     * description returns this same text, so it is the only place the caller learns the
     * no-category, "ALL" and keyword rules.
     */
    override val title: String = "Manage SMS event processing with category-based filtering. 支持无分类全部交由大模型处理.\nNo categories → all SMS blocked. Category named \"ALL\" → all SMS pass through. Normal categories → only SMS matching keywords pass through.\nALL类型允许所有短信都转发给大模型，然后执行任务，任务本身可以根据不同分类指定不同处理方式。\nActions:\n- list: Show all SMS event categories.\n- add_category: Add or overwrite a category. Parameter \"name\" defaults to \"ALL\" if omitted. \"keywords\" is space-separated (required for non-ALL categories). \"task\" describes what to do when SMS matches.\n- remove_category: Remove a category. Parameter \"name\" defaults to \"ALL\" if omitted."

    override val description get() = title
    override val loadMode: ToolLoadMode get() = ToolLoadMode.DEFAULT
    override val isAvailable: Boolean get() = false
    override val tags: List<String> get() = emptyList()

    /**
     * The schema marks only "action" as required; the need for "task" on add_category and
     * "keywords" on non-ALL names is checked inside execute.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonArray("required") { add("action") }
        putJsonObject("properties") {
            putJsonObject("action") {
                put("type", "string")
                put("description", "Action to perform")
                putJsonArray("enum") {
                    add("list")
                    add("add_category")
                    add("remove_category")
                }
            }
            putJsonObject("name") {
                put("type", "string")
                put("description", "Category name. Defaults to \"ALL\" if omitted. \"ALL\" means all SMS pass through.")
            }
            putJsonObject("keywords") {
                put("type", "string")
                put("description", "Keywords separated by spaces. Required for non-ALL categories. SMS containing any keyword will match this category.")
            }
            putJsonObject("task") {
                put("type", "string")
                put("description", "Task description for handling matched SMS events (required for add_category)")
            }
        }
    }

    /**
     * A missing "action", or a JSON null, makes contentOrNull yield null, so the call ends in the
     * failure result before any store access.
     */
    override suspend fun execute(parameters: JsonObject, context: ExecutionContext): ToolResult {
        val action = parameters["action"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Missing required parameter: action", false)

        return when (action) {
            "list" -> {
                // Categories are printed in stored order; an empty list is reported as every SMS
                // being blocked.
                val categories = settingsDataStore.getSmsCategories()
                if (categories.isEmpty()) {
                    ToolSuccess("SMS 事件: 无分类（所有短信被拦截）")
                } else {
                    ToolSuccess(buildString {
                        appendLine("SMS 事件分类 (${categories.size} 个):")
                        categories.forEach { cat ->
                            if (cat.name == "ALL") {
                                appendLine("  [ALL] 所有短信通过 → 任务: ${cat.task}")
                            } else {
                                appendLine("  [${cat.name}] 关键字: ${cat.keywords.joinToString(", ")} → 任务: ${cat.task}")
                            }
                        }
                    })
                }
            }

            "add_category" -> {
                // The name check is exact and case-sensitive, so "all" counts as an ordinary
                // category and must have keywords.
                val categoryName = parameters["name"]?.jsonPrimitive?.contentOrNull ?: "ALL"
                val task = parameters["task"]?.jsonPrimitive?.contentOrNull
                    ?: return ToolFailure("Missing required parameter: task", false)

                // Keywords split on single spaces only, then blanks are dropped: "bank  otp "
                // gives ["bank", "", "otp", ""] and becomes ["bank", "otp"]. Input made only of
                // spaces ends up empty, and the return inside also leaves execute with a failure.
                val keywords = if (categoryName != "ALL") {
                    val kw = parameters["keywords"]?.jsonPrimitive?.contentOrNull
                        ?: return ToolFailure("Non-ALL category requires keywords parameter", false)
                    kw.split(" ").map { it.trim() }.filter { it.isNotEmpty() }.also { list ->
                        if (list.isEmpty()) return ToolFailure("Keywords cannot be empty for non-ALL category", false)
                    }
                } else {
                    emptyList() // ALL 类型无需关键字
                }

                // Every entry with the same name is removed before the new one is appended. This
                // makes add an overwrite, and it moves an existing category to the end of the
                // list.
                val currentCategories = settingsDataStore.getSmsCategories().toMutableList()
                currentCategories.removeAll { it.name == categoryName }
                currentCategories.add(
                    SmsCategory(
                        name = categoryName,
                        keywords = keywords,
                        task = task
                    )
                )
                // The whole list is written, not just the changed entry.
                settingsDataStore.persistSmsEventCategories(currentCategories)

                ToolSuccess(buildString {
                    if (categoryName == "ALL") {
                        appendLine("已添加 ALL 分类，所有短信将通过。任务: $task")
                    } else {
                        appendLine("已添加分类 [$categoryName]，关键字: ${keywords.joinToString(", ")}，任务: $task")
                    }
                    // The count is taken after the replacement, so overwriting an existing name
                    // does not raise it.
                    appendLine("当前分类数: ${currentCategories.size}")
                })
            }

            "remove_category" -> {
                // An omitted name removes the "ALL" category, matching the default used by
                // add_category.
                val categoryName = parameters["name"]?.jsonPrimitive?.contentOrNull ?: "ALL"
                val currentCategories = settingsDataStore.getSmsCategories().toMutableList()
                // removeAll drops every entry with that name and returns true if at least one was
                // removed.
                val removed = currentCategories.removeAll { it.name == categoryName }
                // A name that is not present is reported as success, not failure, and nothing is
                // persisted.
                if (!removed) return ToolSuccess("分类 [$categoryName] 不存在。")
                settingsDataStore.persistSmsEventCategories(currentCategories)

                ToolSuccess(buildString {
                    appendLine("已删除分类 [$categoryName]。")
                    // An empty list after removal means all SMS are now blocked, as the list
                    // branch also reports.
                    if (currentCategories.isEmpty()) {
                        append("当前无分类，所有短信将被拦截。")
                    } else {
                        append("剩余分类数: ${currentCategories.size}")
                    }
                })
            }

            else -> ToolFailure("Unknown action: $action. Use list, add_category, or remove_category.", false)
        }
    }
}
