/*
 * Immutable UI row pairing a tool's name and description with its ToolPermissionMode.
 */
package com.lorlarix.osbot.ui.settings

import com.lorlarix.osbot.tools.ToolPermissionMode

data class ToolUiItem(
    val name: String,
    val description: String,
    val permissionMode: ToolPermissionMode
)
