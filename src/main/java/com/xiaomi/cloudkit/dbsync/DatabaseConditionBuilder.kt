package com.xiaomi.cloudkit.dbsync

/**
 * 链式构造查询条件的构造器。
 * 它类似于 SQL 语句的 WHERE 子句，可以通过它快速实现查询条件。
 * ```kotlin
 * val conditions = DatabaseConditionBuilder()
 *                      .notEqual("barcode", "123456789")
 *                      .and()
 *                      .notEqual("name", "商品C")
 *                      .conditionStr
 * ```
 */
class DatabaseConditionBuilder {
    /**
     * Fragments are kept in call order and joined with single spaces; no connector is added
     * automatically, so call and() or or() between conditions.
     */
    private val conditions = mutableListOf<String>()
    /**
     * Doubling each single quote keeps the value inside one quoted literal, e.g. it's becomes
     * 'it''s'.
     */
    private fun sanitize(value: Any): String {
        // 避免恶意 SQL 注入。
        val sanitized = value.toString().replace("'", "''")
        return sanitized
    }

    /** 增加一个新的条件，字段 [field] 等于 [value]。 */
    fun equal(field: String, value: Any) = apply {
        conditions.add("$field = '${sanitize(value)}'")
    }

    /** 增加一个新的条件，字段 [field] 包含在 [values] 的集合之中。 */
    fun inList(field: String, values: List<Any>) = apply {
        // Every element is quoted, so numbers are written as text literals, e.g. [1, 2] gives IN
        // ('1','2').
        val valuesStr = values.joinToString(",") { "'${sanitize(it)}'" }
        conditions.add("$field IN ($valuesStr)")
    }

    /** 增加一个新的条件，字段 [field] 不包含在 [values] 的集合之中。 */
    fun notInList(field: String, values: List<Any>) = apply {
        val valuesStr = values.joinToString(",") { "'${sanitize(it)}'" }
        conditions.add("$field NOT IN ($valuesStr)")
    }

    /** 增加一个新的条件，字段 [field] 不等于 [value]。 */
    fun notEqual(field: String, value: Any) = apply {
        conditions.add("$field != '${sanitize(value)}'")
    }

    /** 增加一个新的条件，字段 [field] 大于 [value]。 */
    fun greaterThan(field: String, value: Any) = apply {
        conditions.add("$field > '${sanitize(value)}'")
    }

    /** 增加一个新的条件，字段 [field] 大于等于 [value]。 */
    fun greaterThanOrEqual(field: String, value: Any) = apply {
        conditions.add("$field >= '${sanitize(value)}'")
    }

    /** 增加一个新的条件，字段 [field] 小于 [value]。 */
    fun lessThan(field: String, value: Any) = apply {
        conditions.add("$field < '${sanitize(value)}'")
    }

    /** 增加一个新的条件，字段 [field] 小于等于 [value]。 */
    fun lessThanOrEqual(field: String, value: Any) = apply {
        conditions.add("$field <= '${sanitize(value)}'")
    }

    /** 增加一个新的条件，字段 [field] 像 [pattern] 表达式一样。 */
    fun like(field: String, pattern: String) = apply {
        // Only quotes are escaped, so % and _ in pattern keep their wildcard meaning.
        conditions.add("$field LIKE '${sanitize(pattern)}'")
    }

    /** 增加一个条件连接符 `AND`。 */
    fun and() = apply {
        conditions.add("AND")
    }

    /** 增加一个条件连接符 `OR`。 */
    fun or() = apply {
        conditions.add("OR")
    }

    /** 增加一个查询条件 [condition]，请注意传入的字符串不会做转义处理，有注入风险，请勿用于任意字符串。 */
    fun custom(condition: String) = apply {
        // The parentheses keep an OR inside condition from grouping with neighbouring AND
        // connectors.
        conditions.add("($condition)")
    }

    /** 增加一个新的条件，字段 [field] 非空。 */
    fun isNotNull(field: String) = apply {
        conditions.add("$field IS NOT NULL")
    }

    /** 增加一个新的条件，字段 [field] 为空。 */
    fun isNull(field: String) = apply {
        conditions.add("$field IS NULL")
    }

    /** 表示构造器生产完毕，直接返回自身。*/
    fun build() = apply {}

    /** 导出构造好的查询语句，可以直接用于一些数据库后端。 */
    val conditionStr: String
        get() = conditions.joinToString(separator = " ")
}
