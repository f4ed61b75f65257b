/*
 * Supplies the JSON schema fragments that describe browser tool arguments, as reusable objects
 * that fill a kotlinx.serialization builder. Each instance carries a variant code and, when
 * invoked with a builder, writes the fields for that code. Leaf variants write one property's
 * type, description and default, and composite variants nest those leaves under property names
 * with putJsonObject. Array variants add the names of required properties. Because each instance
 * is a function of type (Any) -> Unit, it can be passed wherever a builder lambda is expected,
 * with the caller choosing the object or array builder to match.
 */
package app.browser

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * 所有 Schema 构建 lambda（JsonObjectBuilder / JsonArrayBuilder）的统一实现，按 variant 分派。
 */
internal class ToolSchemaBuilder private constructor(private val variant: Int) : (Any) -> Unit {
    /**
     * builder is cast by variant. Variants 14 and 19, and every code the when does not list (23 and
     * above), expect a JsonArrayBuilder. The rest expect a JsonObjectBuilder. Passing the wrong
     * builder throws ClassCastException.
     */
    override fun invoke(builder: Any) {
        // Variants 3, 8, 13, 18 and 22 reference companion instances, so nesting happens at call
        // time. For example, invoking clickArgsSchema on an object builder produces the keys
        // index, text and selector, each filled by variants 0, 1 and 2.
        when (variant) {
            0 -> with(builder as JsonObjectBuilder) { put("type", "integer"); put("description", "元素索引（从1开始，需先调用 browser_get_interactive_elements 获取）") }
            1 -> with(builder as JsonObjectBuilder) { put("type", "string"); put("description", "元素文本") }
            2 -> with(builder as JsonObjectBuilder) { put("type", "string"); put("description", "CSS Selector") }
            3 -> with(builder as JsonObjectBuilder) { putJsonObject("index", indexSchema); putJsonObject("text", textSchema); putJsonObject("selector", selectorSchema) }
            // Variants 4 and 9 write nothing and leave the builder as given, so the result is
            // whatever empty object the caller started with.
            4 -> {}
            5 -> with(builder as JsonObjectBuilder) { put("type", "string"); put("enum", buildJsonArray { add("markdown"); add("text") }); put("description", "输出格式：markdown（默认）或 text（纯文本）"); put("default", "markdown") }
            6 -> with(builder as JsonObjectBuilder) { put("type", "string"); put("description", "CSS Selector，指定后提取局部区域（跳过 Readability）") }
            7 -> with(builder as JsonObjectBuilder) { put("type", "boolean"); put("description", "是否包含标题/作者/摘要元信息（默认 false）"); put("default", false) }
            8 -> with(builder as JsonObjectBuilder) { putJsonObject("format", formatSchema); putJsonObject("selector", contentSelectorSchema); putJsonObject("include_meta", includeMetaSchema) }
            9 -> {}
            10 -> with(builder as JsonObjectBuilder) { put("type", "string") }
            11 -> with(builder as JsonObjectBuilder) { put("type", "integer"); put("description", "元素索引（从1开始，需先调用 browser_get_interactive_elements 获取）") }
            12 -> with(builder as JsonObjectBuilder) { put("type", "string") }
            13 -> with(builder as JsonObjectBuilder) { putJsonObject("text", textValueSchema); putJsonObject("index", indexValueSchema); putJsonObject("placeholder", placeholderSchema) }
            14 -> with(builder as JsonArrayBuilder) { add("text") }
            15 -> with(builder as JsonObjectBuilder) { put("type", "integer"); put("description", "用户名输入框的元素索引（从1开始，需先调用 browser_get_interactive_elements 获取）") }
            16 -> with(builder as JsonObjectBuilder) { put("type", "integer"); put("description", "密码输入框的元素索引（从1开始，需先调用 browser_get_interactive_elements 获取）") }
            17 -> with(builder as JsonObjectBuilder) { put("type", "boolean"); put("description", "强制重新输入凭据（清除已保存的错误凭据，重新弹窗），默认 false"); put("default", false) }
            18 -> with(builder as JsonObjectBuilder) { putJsonObject("username_index", usernameIndexSchema); putJsonObject("password_index", passwordIndexSchema); putJsonObject("force", forceSchema) }
            // Paired with credentialsSchema, this marks both index fields as required, while force
            // stays optional.
            19 -> with(builder as JsonArrayBuilder) { add("username_index"); add("password_index") }
            20 -> with(builder as JsonObjectBuilder) { put("type", "string"); put("description", "要访问的网页 URL") }
            21 -> with(builder as JsonObjectBuilder) { put("type", "integer"); put("description", "等待页面加载秒数（默认 3 秒）"); put("default", 3) }
            22 -> with(builder as JsonObjectBuilder) { putJsonObject("url", urlSchema); putJsonObject("wait_seconds", waitSecondsSchema) }
            else -> with(builder as JsonArrayBuilder) { add("url") }
        }
    }

    /**
     * The constructor is private, so these shared instances are the only ones created. Each holds
     * no state beyond its variant, so one instance can serve any number of builds.
     */
    companion object {
        // variant codes:
        // 0 indexSchema, 1 textSchema, 2 selectorSchema, 3 clickArgsSchema, 4 noArgsSchema,
        // 5 formatSchema, 6 contentSelectorSchema, 7 includeMetaSchema, 8 extractArgsSchema, 9 plainObjectSchema,
        // 10 textValueSchema, 11 indexValueSchema, 12 placeholderSchema, 13 inputArgsSchema, 14 textArraySchema,
        // 15 usernameIndexSchema, 16 passwordIndexSchema, 17 forceSchema, 18 credentialsSchema, 19 credentialsArraySchema,
        // 20 urlSchema, 21 waitSecondsSchema, 22 urlArgsSchema, 23 urlArraySchema
        val indexSchema = ToolSchemaBuilder(0)
        val textSchema = ToolSchemaBuilder(1)
        val selectorSchema = ToolSchemaBuilder(2)
        val clickArgsSchema = ToolSchemaBuilder(3)
        val noArgsSchema = ToolSchemaBuilder(4)

        val formatSchema = ToolSchemaBuilder(5)
        val contentSelectorSchema = ToolSchemaBuilder(6)
        val includeMetaSchema = ToolSchemaBuilder(7)
        val extractArgsSchema = ToolSchemaBuilder(8)

        val plainObjectSchema = ToolSchemaBuilder(9)
        val textValueSchema = ToolSchemaBuilder(10)
        val indexValueSchema = ToolSchemaBuilder(11)
        val placeholderSchema = ToolSchemaBuilder(12)
        val inputArgsSchema = ToolSchemaBuilder(13)
        val textArraySchema = ToolSchemaBuilder(14)

        val usernameIndexSchema = ToolSchemaBuilder(15)
        val passwordIndexSchema = ToolSchemaBuilder(16)
        val forceSchema = ToolSchemaBuilder(17)
        val credentialsSchema = ToolSchemaBuilder(18)
        val credentialsArraySchema = ToolSchemaBuilder(19)

        val urlSchema = ToolSchemaBuilder(20)
        val waitSecondsSchema = ToolSchemaBuilder(21)
        /**
         * urlArraySchema relies on the else branch, so any code above 23 without its own branch
         * also becomes an array that requires url.
         */
        val urlArgsSchema = ToolSchemaBuilder(22)
        val urlArraySchema = ToolSchemaBuilder(23)
    }
}
