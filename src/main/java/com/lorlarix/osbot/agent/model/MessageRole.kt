package com.lorlarix.osbot.agent.model

import kotlinx.serialization.Serializable

/**
 * Chat message roles. Declaration order fixes ordinals and getEntries() order.
 */
@Serializable
enum class MessageRole {
    USER,
    ASSISTANT,
    TOOL
}
