package com.lorlarix.osbot.agent.model

import kotlinx.serialization.Serializable

/**
 * Tool call states. getEntries() and ordinals follow this declaration order, so reordering changes
 * both.
 */
@Serializable
enum class ToolStatus {
    PENDING,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED
}
