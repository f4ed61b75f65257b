/*
 * Defines a fixed, ordered list of four experimental feature groups, each pairing an id and
 * Chinese display name and description with the tool names it covers; the react_native description
 * repeats its four tool names.
 */
package app.tools3;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Abstract, so it cannot be instantiated directly; it only carries the static CATEGORIES list.
 */
public abstract class ToolCategories {
    /**
     * Each group has an id, a Chinese name, a description and its tool names; ai_call takes an
     * empty list rather than a literal.
     */
    public static final List<ExperimentalFeatureGroup> CATEGORIES = CollectionsKt.listOf(new ExperimentalFeatureGroup[]{
        new ExperimentalFeatureGroup(
            "ai_call",
            "AI通话",
            "语音通话、来电接管等功能",
            CollectionsKt.emptyList()
        ),
        new ExperimentalFeatureGroup(
            "code_execution",
            "代码执行与沙箱",
            "在云端沙箱中执行 Python/JavaScript/Shell 代码，进行文件传输",
            CollectionsKt.listOf(new String[]{"run_code", "sandbox_file"})
        ),
        new ExperimentalFeatureGroup(
            "react_native",
            "React Native 工具",
            "generate_rn_ui, preview_rn_ui, save_rn_tool, list_rn_tools",
            CollectionsKt.listOf(new String[]{"generate_rn_ui", "preview_rn_ui", "save_rn_tool", "list_rn_tools"})
        ),
        new ExperimentalFeatureGroup(
            "multi_agent",
            "多智能体",
            "管理和启动专业 AI 代理，实现任务协作",
            CollectionsKt.listOf(new String[]{"list_agents", "search_agents", "start_agent"})
        )
    });
}
