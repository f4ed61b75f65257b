/*
 * Maps thirteen tool category keys to their Chinese display labels.
 */
package app.tools3;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class ToolCategoryLabels {
    /**
     * Declared as Object, so callers must cast to a Map before lookup; mapOf with several pairs
     * keeps insertion order.
     */
    public static final Object CATEGORY_NAMES = MapsKt.mapOf(
            new Pair("system", "系统"),
            new Pair("file", "文件"),
            new Pair("calendar", "日历"),
            new Pair("web", "网络"),
            new Pair("weather", "天气"),
            new Pair("timer", "定时器"),
            new Pair("event", "事件"),
            new Pair("utility", "通用"),
            new Pair("ixnetra", "小米智能家居"),
            new Pair("device", "设备"),
            new Pair("browser", "浏览器"),
            new Pair("history", "历史记录"),
            new Pair("memory", "记忆")
    );
}
