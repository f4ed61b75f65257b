/*
 * Bundles several agent tools in one class and picks behaviour by an integer kind. Kinds 0 to 4
 * drive a background browser page through a BrowserSession. Any other kind, such as the 5 set by
 * the callback constructor, speaks a reply to a phone caller. The name, description, parameter
 * schema and execute branch each switch on the same kind, so a new tool needs a matching case in
 * every one. Browser kinds read their arguments and check that a locator is present, then run the
 * page call inside session.withPage, and any exception becomes a ToolFailure carrying its message.
 */
package app.browser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolLoadMode
import app.tools3.ToolFailure
import app.tools3.ToolResult
import app.tools3.ToolSuccess

/**
 * 浏览器交互工具
 */
class BrowserTool private constructor(
    private val kind: Int,
    private val session: BrowserSession? = null,
    private val onSpeak: ((String) -> Unit)? = null,
    private val onHangup: (suspend (String) -> Unit)? = null
) : ToolDefinition2 {

    /**
     * Leaves onSpeak and onHangup null, and execute reads them only for kinds outside 0 to 4, so
     * callers of this constructor pass a kind from 0 to 4.
     */
    constructor(session: BrowserSession, kind: Int) : this(kind, session)

    /**
     * Fixes kind at 5, which lands in the else branch of every switch, and leaves session null,
     * which that branch never reads.
     */
    constructor(
        onHangup: suspend (String) -> Unit,
        onSpeak: (String) -> Unit
    ) : this(5, onSpeak = onSpeak, onHangup = onHangup)

    /**
     * Any kind outside 0 to 4 maps to reply_to_caller, matching the else branches in description,
     * parameters and execute.
     */
    override val name: String get() = when (kind) {
        0 -> "browser_click"
        1 -> "browser_close"
        2 -> "browser_extract"
        3 -> "browser_get_interactive_elements"
        4 -> "browser_input"
        else -> "reply_to_caller"
    }

    override val id: String? get() = null
    /**
     * Reuses description, so the title is the full multi-line text for the kind.
     */
    override val title: String get() = description
    override val isAvailable: Boolean get() = false

    override val description: String get() = when (kind) {
        0 -> "点击后台浏览器中的页面元素（用户不可见）。支持三种定位方式：\n" +
                "1. 索引（推荐）: index=3（需先调用 browser_get_interactive_elements）\n" +
                "2. 文本匹配: text=\"登录\"\n" +
                "3. CSS Selector: selector=\"#btn\""
        1 -> "关闭后台浏览器并释放资源"
        2 -> "提取后台浏览器中的页面正文（用户看不到浏览器，必须用此工具提取内容后展示给用户）。\n" +
                "基于 Mozilla Readability 自动去除导航栏/广告/侧边栏。\n" +
                "- 默认返回 Markdown 格式\n" +
                "- 指定 selector 时提取局部区域（不经过 Readability）\n" +
                "- include_meta=true 时返回标题/作者/摘要"
        3 -> "获取后台浏览器页面中所有可交互元素列表（用户不可见）。\n" +
                "每个元素带索引编号，可用于 browser_click、browser_input。"
        4 -> "在后台浏览器的输入框中输入文本（用户不可见，支持索引/占位符）"
        else -> "回复电话对方。文字会通过TTS播报给对方听到。每次说1-3句话，口语化、简短自然。不要提及'工具'、'系统'等技术概念。"
    }

    /**
     * Built once when the object is constructed, from kind. Only kind 4 and the reply kind list
     * required fields, because the one-of locator rules are enforced in execute instead.
     */
    override val parameters: JsonObject = buildJsonObject {
        when (kind) {
            0 -> {
                put("type", "object")
                putJsonObject("properties") {
                    putJsonObject("index") {
                        put("type", "integer")
                        put("description", "元素索引（从 browser_get_interactive_elements 获取，推荐使用）")
                    }
                    putJsonObject("selector") { put("type", "string"); put("description", "CSS Selector（如 '#btn', '.nav-item'）") }
                    putJsonObject("text") { put("type", "string"); put("description", "按钮/链接文本（如 '登录', '提交'）") }
                }
            }

            1 -> {
                put("type", "object")
                putJsonObject("properties") {}
            }

            2 -> {
                put("type", "object")
                putJsonObject("properties") {
                    putJsonObject("format") { put("type", "string"); put("description", "输出格式: markdown（默认）/ html"); put("default", "markdown") }
                    putJsonObject("selector") { put("type", "string"); put("description", "CSS Selector 提取特定区域") }
                    putJsonObject("include_meta") { put("type", "boolean"); put("description", "是否返回元数据（标题、摘要、作者）"); put("default", false) }
                }
            }

            3 -> {
                put("type", "object")
                putJsonObject("properties") {}
            }

            4 -> {
                put("type", "object")
                putJsonObject("properties") {
                    putJsonObject("index") { put("type", "integer"); put("description", "元素索引（从 browser_get_interactive_elements 获取）") }
                    putJsonObject("placeholder") { put("type", "string"); put("description", "输入框占位符文本（如：手机号、邮箱）") }
                    putJsonObject("text") { put("type", "string"); put("description", "要输入的文本") }
                }
                // Only text is required here; the rule that index or placeholder must be given is
                // checked in execute.
                putJsonArray("required") { add("text") }
            }

            else -> {
                put("type", "object")
                putJsonArray("required") { add("message") }
                putJsonObject("properties") {
                    putJsonObject("message") { put("type", "string"); put("description", "要对电话对方说的话（简短口语化）") }
                }
            }
        }
    }

    override val tags: List<String> get() = emptyList()
    override val loadMode: ToolLoadMode get() = ToolLoadMode.ON_DEMAND

    override suspend fun execute(
        arguments: JsonObject,
        context: ExecutionContext
    ): ToolResult {
        return when (kind) {
            0 -> {
                // content gives the raw text of a string or a number, so "3" and 3 both become 3,
                // while a value like "abc" becomes null and counts as absent.
                val index = arguments["index"]?.jsonPrimitive?.content?.toIntOrNull()
                val selector = arguments["selector"]?.jsonPrimitive?.content
                val text = arguments["text"]?.jsonPrimitive?.content
                // Fails before touching the session when no locator survives parsing, for example
                // index "abc" with no text or selector.
                if (index == null && text == null && selector == null) {
                    return ToolFailure("必须提供 index、text 或 selector 之一", false)
                }
                try {
                    // The branch result is whatever withPage yields from page.click, and any
                    // exception from either becomes a ToolFailure with its message.
                    session!!.withPage { page ->
                        page.click(index, selector, text)
                    }
                } catch (e: Exception) {
                    ToolFailure("点击失败: ${e.message}", false)
                }
            }

            1 -> {
                try {
                    // 浏览器需在主线程关闭
                    withContext(Dispatchers.Main) {
                        // The success result is returned only after close finishes on the main
                        // dispatcher without throwing.
                        session!!.close()
                    }
                    ToolSuccess("已关闭浏览器")
                } catch (e: Exception) {
                    ToolFailure("关闭失败: ${e.message}", false)
                }
            }

            2 -> {
                // A missing format defaults to markdown, and any other string is passed to extract
                // as given.
                val format = arguments["format"]?.jsonPrimitive?.content ?: "markdown"
                val selector = arguments["selector"]?.jsonPrimitive?.content
                // A missing include_meta, or one that is not a boolean literal, yields false.
                val includeMeta = arguments["include_meta"]?.jsonPrimitive?.booleanOrNull ?: false
                try {
                    session!!.withPage { page ->
                        page.extract(selector, format, includeMeta)
                    }
                } catch (e: Exception) {
                    ToolFailure("提取失败: ${e.message}", false)
                }
            }

            3 -> {
                try {
                    // Takes no arguments, and the index numbers it reports are what kinds 0 and 4
                    // accept as index.
                    session!!.withPage { page ->
                        page.getInteractiveElements()
                    }
                } catch (e: Exception) {
                    ToolFailure("获取元素失败: ${e.message}", false)
                }
            }

            4 -> {
                // text is checked first, so a call missing both text and every locator reports
                // Missing text.
                val text = arguments["text"]?.jsonPrimitive?.content
                    ?: return ToolFailure("Missing text", false)
                val index = arguments["index"]?.jsonPrimitive?.content?.toIntOrNull()
                val placeholder = arguments["placeholder"]?.jsonPrimitive?.content
                // For example, index "x" with no placeholder parses to null and null and fails
                // here.
                if (index == null && placeholder == null) {
                    return ToolFailure("必须提供 index 或 placeholder", false)
                }
                try {
                    session!!.withPage { page ->
                        page.input(index, placeholder, text)
                    }
                } catch (e: Exception) {
                    ToolFailure("输入失败: ${e.message}", false)
                }
            }

            else -> {
                val message = arguments["message"]?.jsonPrimitive?.content
                    ?: return ToolFailure("Missing message parameter", false)
                // Speaks the message first and then suspends in onHangup with the same text. An
                // exception from either is not caught here and propagates out of execute.
                onSpeak!!.invoke(message)
                onHangup!!.invoke(message)
                // Echoes the spoken text back, so the caller sees exactly what was played.
                ToolSuccess("已播报: $message")
            }
        }
    }
}
