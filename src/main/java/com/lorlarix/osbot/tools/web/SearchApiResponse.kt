package com.lorlarix.osbot.tools.web

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 搜索 API 响应
 */
@Serializable
@SerialName("com.lorlarix.osbot.tools.web.WebSearchTool.SearchApiResponse")
internal data class SearchApiResponse(
    val results: List<SearchResult>
)
