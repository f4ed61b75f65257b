/*
 * Holds one serializable LLM configuration: provider, API key, model, optional endpoint overrides,
 * sampling temperature, and creation and update timestamps.
 */
package com.lorlarix.osbot.profile

import kotlinx.serialization.Serializable

/**
 * Fields with defaults (the base URLs, provider id and temperature 0.7) may be missing when
 * decoding; all other fields must be present.
 */
@Serializable
data class Profile(
    val id: String,
    val name: String,
    val llmProvider: String,
    val apiKey: String,
    val modelName: String,
    val openaiBaseUrl: String = "",
    val anthropicBaseUrl: String = "",
    val modelProviderId: String = "",
    val temperature: Double = 0.7,
    val createdAt: Long,
    val updatedAt: Long
)
