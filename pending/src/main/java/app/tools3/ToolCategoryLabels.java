package app.tools3;

import ed.g_2;
import fd.z_2;

public abstract class ToolCategoryLabels {
    /**
     * Each pair links a category key to its Chinese display label; the field is typed Object, so
     * callers must cast it.
     */
    public static final Object CATEGORY_NAMES = z_2.O(
            new g_2("system", "系统"),
            new g_2("file", "文件"),
            new g_2("calendar", "日历"),
            new g_2("web", "网络"),
            new g_2("weather", "天气"),
            new g_2("timer", "定时器"),
            new g_2("event", "事件"),
            new g_2("utility", "通用"),
            new g_2("ixnetra", "小米智能家居"),
            new g_2("device", "设备"),
            new g_2("browser", "浏览器"),
            new g_2("history", "历史记录"),
            new g_2("memory", "记忆")
    );
}
