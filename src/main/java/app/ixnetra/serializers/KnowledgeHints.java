/*
 * Builds a fixed table that maps numeric topic codes to Chinese descriptions of assistant topics,
 * each followed by sample questions.
 */
package app.ixnetra.serializers;

import java.util.LinkedHashMap;

public abstract class KnowledgeHints {
    /**
     * Keys are sparse (0, 1, 3, 30, 101, 102, 300). Iteration keeps insertion order, and looking
     * up an absent code such as 2 returns null.
     */
    public static final LinkedHashMap<Integer, String> HINTS;

    static {
        kotlin.Pair[] pairs = {
                new kotlin.Pair(0, "设备知识库咨询：查询设备使用方法、功能说明、注意事项等（如「空气净化器滤芯怎么清洗？」「扫地机S10的拖布怎么安装？」）"),
                new kotlin.Pair(1, "设备故障排查：诊断设备异常状态、错误代码、连接问题等（如「扫地机报错18是什么问题？」「空调不制冷怎么办？」）"),
                new kotlin.Pair(3, "设备选购与对比评估：对比不同型号设备参数、推荐适合场景的产品（如「净水器400G和600G哪个好？」「卧室用什么空气净化器合适？」）"),
                new kotlin.Pair(30, "摄像机事件文本问答：查询摄像机检测到的事件记录及文本描述（如「今天门口有没有人来过？」「摄像头最近检测到什么异常？」）"),
                new kotlin.Pair(101, "自动化设备联动场景创建：根据需求创建智能联动场景（如「帮我设置回家自动开灯开空调」「每天早上7点自动打开窗帘」）"),
                new kotlin.Pair(102, "自动化设备联动场景推荐：根据已有设备和使用习惯推荐实用的自动化场景（如「有什么好用的自动化推荐？」「怎么让家里灯光更智能？」）"),
                new kotlin.Pair(300, "摄像机视频事件问答：基于摄像机录制的视频片段进行智能分析和问答（如「摄像头最近发生了什么？」）")
        };
        // linkedMapOf inserts the pairs in array order, so a repeated key would keep its last
        // text.
        HINTS = kotlin.collections.MapsKt.linkedMapOf(pairs);
    }
}
