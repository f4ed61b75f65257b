package com.lorlarix.osbot.mcp.model

import kotlinx.serialization.Serializable

/**
 * MCP Server yapılandırması
 */
@Serializable
data class McpServerConfig(
    val name: String,
    val url: String = "",
    val config: McpServerConnectionConfig? = null,
    val type: String = "sse",
    val description: String = "",
    val enabled: Boolean = true,
    val headers: Map<String, String> = emptyMap(),
    val timeout: Long? = null,
    val timeoutSeconds: Int = 30,
    val toolPrefix: Boolean = true,
    val reconnect: Boolean = false,
    val providers: List<String> = emptyList(),
    /** Transport protokolü */
    val transport: String = "http"
) {
    /** Executor için url'yi çözümle: url alanı boşsa config.url kullan, yoksa url alanı */
    val resolvedUrl: String get() {
        // A whitespace-only url counts as empty; with no config either, the result is an empty
        // string.
        return if (url.isBlank()) {
            config?.url ?: ""
        } else {
            url
        }
    }

    /** Headers'ı çözümle: config.headers varsa onu merge et */
    val resolvedHeaders: Map<String, String> get() {
        return if (config?.headers.isNullOrEmpty()) {
            headers
        } else {
            // On a duplicate key the config.headers value replaces the top-level one, because Map
            // plus keeps the right-hand entry.
            headers + (config?.headers ?: emptyMap())
        }
    }
}
