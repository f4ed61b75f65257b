package app.http

import kotlinx.serialization.json.JsonBuilder

/**
 * JSON 选项配置器
 * 
 * 配置 Ktor HTTP 客户端的 JSON 序列化选项。
 * 设置包括：
 * - 忽略未知键
 * - 宽松模式
 * - 强制输入值转换
 */
internal object JsonOptionsConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        // Unknown keys are skipped, and invalid input values fall back to property defaults.
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
        builder.coerceInputValues = true
    }
}
