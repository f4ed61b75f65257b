package app.http

import io.ktor.client.plugins.HttpTimeout

/**
 * 超时配置器
 * 
 * 配置 Ktor HTTP 客户端的超时设置。
 * 设置连接超时和 Socket 超时。
 */
internal val LongTimeoutConfigurer: (HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit = {
    val timeout = 30000L
    it.connectTimeoutMillis = timeout
    it.socketTimeoutMillis = timeout
}
