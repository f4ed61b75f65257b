package com.lorlarix.osbot.tools.web

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 单条搜索结果
 */
@Serializable
@SerialName("com.lorlarix.osbot.tools.web.WebSearchTool.SearchResult")
internal data class SearchResult(
    val title: String,
    val url: String,
    val content: String
)
