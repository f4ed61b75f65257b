/*
 * Serializable sandbox record read by plain property names; sandboxId, templateId and clientId are
 * required, the others default to null.
 */
package com.lorlarix.osbot.tools.cloud.model

import kotlinx.serialization.Serializable

@Serializable
data class SandboxDetail(
    val sandboxId: String,
    val templateId: String,
    val alias: String? = null,
    val clientId: String,
    val startedAt: String? = null,
    val endAt: String? = null,
    val envdVersion: String? = null
)
