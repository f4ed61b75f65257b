/*
 * Holds a set of state holders, the save, reset and change callbacks for the MCP and SubAgent
 * configs, and a SettingsViewModel, and renders them by passing them to SettingsContent whenever
 * the instance is invoked from a composable.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composable

// ─── 配置编辑屏 ─────────────────────────────────

/**
 * 配置编辑屏 —— 以持有的状态与回调渲染 SettingsContent。
 */
class ConfigEditorScreen(
    private val mcpConfigState: q8.g_2,
    private val subAgentConfigState: q8.g_2,
    private val mcpErrorState: q8.g_2,
    private val subAgentErrorState: q8.g_2,
    private val resetState: q8.g_2,
    private val savedState: q8.g_2,
    private val onMcpSave: () -> Unit,
    private val onMcpReset: () -> Unit,
    private val onSubAgentSave: () -> Unit,
    private val onSubAgentReset: () -> Unit,
    private val onMcpChange: () -> Unit,
    private val onSubAgentChange: () -> Unit,
    private val viewModel: SettingsViewModel,
    changed: Int
) {
    /**
     * As an operator invoke, an instance is called like a composable function, screen(), from
     * inside another composable.
     */
    @Composable
    operator fun invoke() {
        // Arguments go by position, so their order must match SettingsContent's parameters;
        // swapping two of the same-typed states would still compile but wire them wrongly.
        SettingsContent(
            mcpConfigState,
            subAgentConfigState,
            mcpErrorState,
            subAgentErrorState,
            resetState,
            savedState,
            onMcpSave,
            onMcpReset,
            onSubAgentSave,
            onSubAgentReset,
            onMcpChange,
            onSubAgentChange,
            viewModel
        )
    }
}
