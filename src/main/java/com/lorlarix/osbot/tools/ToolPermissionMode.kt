package com.lorlarix.osbot.tools

import kotlinx.serialization.Serializable

/**
 * Permission modes for tools. Declaration order fixes ordinals and getEntries() order, so add new
 * modes at the end.
 */
@Serializable
enum class ToolPermissionMode {
    ALWAYS_ALLOW,
    ASK_FIRST_TIME,
    ASK_EVERY_TIME
}
