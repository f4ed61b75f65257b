/*
 * Sets a 30,000 ms connect timeout and a 120,000 ms socket timeout, so a connection may sit idle
 * up to two minutes between packets.
 */
package app.http

import io.ktor.client.plugins.HttpTimeout

/**
 * HTTP Timeout 安装器
 * 
 * 配置 HTTP 请求超时设置。
 */
internal object HttpTimeoutInstaller : (HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit {
    override fun invoke(config: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        config.connectTimeoutMillis = 30000
        config.socketTimeoutMillis = 120000
    }
}
