/*
 * Configures a Ktor client with JSON content negotiation from ContentNegotiationConfigurer and
 * 30-second connect and socket timeouts from LongTimeoutConfigurer, and turns redirect following
 * off.
 */
package app.http

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation

/**
 * HTTP 客户端设置
 * 
 * 配置 Ktor HTTP 客户端的插件和行为。
 * 安装内容协商和超时插件，禁用重定向。
 */
internal object HttpClientSetup : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(ContentNegotiation, ContentNegotiationConfigurer)
        config.install(HttpTimeout, LongTimeoutConfigurer)
        config.followRedirects = false
    }
}
