package com.lorlarix.osbot.tools.web

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 搜索 API 请求体
 */
@Serializable
@SerialName("com.lorlarix.osbot.tools.web.WebSearchTool.SearchApiRequest")
internal data class SearchApiRequest(
    val query: String,
    @SerialName("max_results")
    val maxResults: Int,
    @SerialName("search_depth")
    val searchDepth: String = "basic",
    @SerialName("time_range")
    val timeRange: String? = null
)
