/*
 * Configures a Ktor client with the HttpTimeout plugin, using HttpTimeoutInstaller's 30 s connect
 * and 120 s socket limits, and turns redirect following on.
 */
package app.http

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout

/**
 * HTTP 客户端初始化器
 * 
 * 配置 HttpClient 的插件和行为。
 * 当前配置安装超时插件，启用重定向。
 */
internal object HttpClientInitializer : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(HttpTimeout.Plugin, HttpTimeoutInstaller)
        config.followRedirects = true
    }
}
