/*
 * Installs kotlinx JSON serialization into a Ktor client's content negotiation, with the Json
 * format built by applying JsonOptionsConfigurer as its builder action.
 */
package app.http

import kotlinx.serialization.json.Json
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

/**
 * 内容协商配置器
 * 
 * 配置 Ktor HTTP 客户端的内容协商插件。
 * 配置 JSON 序列化格式。
 */
internal object ContentNegotiationConfigurer : (ContentNegotiation.Config) -> Unit {
    override fun invoke(config: ContentNegotiation.Config) {
        config.json(Json(builderAction = JsonOptionsConfigurer))
    }
}
