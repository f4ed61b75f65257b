package com.lorlarix.osbot.tools.cloud.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── 沙箱 ──

@Serializable
data class CreateSandboxRequest(
    @SerialName("templateID") val templateId: String = "base",
    val timeout: Int = 300
)
