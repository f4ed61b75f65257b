/*
 * Holds a fixed table that pairs each listed country code with a Chinese display name and the
 * MiServer region it is served from.
 */
package app.ixnetra.serializers

/**
 * 国家信息
 */
data class MiCountry(
    val countryCode: String,    // 国家代码
    val displayName: String,    // 显示名称
    val server: MiServer        // 所属服务器
) {
    /**
     * Each instance shares the list, which is created once with the companion object.
     */
    companion object {
        /**
         * Entries are grouped by server with CN first. Only the CN, SG, US, DE, I2 and RU servers
         * are used, so PV, AT and ST never appear. No country code is listed twice. The country
         * code AT maps to MiServer.DE, not to the enum constant MiServer.AT, so a lookup must
         * compare countryCode and not treat it as a server name.
         */
        val countries = listOf(
            // CN 服务器
            MiCountry("CN", "中国大陆", MiServer.CN),

            // SG 服务器 (亚太地区)
            MiCountry("TW", "中国台湾", MiServer.SG),
            MiCountry("HK", "中国香港", MiServer.SG),
            MiCountry("SG", "新加坡", MiServer.SG),
            MiCountry("KR", "韩国", MiServer.SG),
            MiCountry("JP", "日本", MiServer.SG),
            MiCountry("TH", "泰国", MiServer.SG),
            MiCountry("MY", "马来西亚", MiServer.SG),
            MiCountry("ID", "印度尼西亚", MiServer.SG),
            MiCountry("PH", "菲律宾", MiServer.SG),
            MiCountry("VN", "越南", MiServer.SG),

            // US 服务器 (美洲)
            MiCountry("US", "美国", MiServer.US),
            MiCountry("MX", "墨西哥", MiServer.US),
            MiCountry("CA", "加拿大", MiServer.US),
            MiCountry("BR", "巴西", MiServer.US),

            // DE 服务器 (欧洲)
            MiCountry("DE", "德国", MiServer.DE),
            MiCountry("FR", "法国", MiServer.DE),
            MiCountry("ES", "西班牙", MiServer.DE),
            MiCountry("IT", "意大利", MiServer.DE),
            MiCountry("GB", "英国", MiServer.DE),
            MiCountry("NL", "荷兰", MiServer.DE),
            MiCountry("PL", "波兰", MiServer.DE),
            MiCountry("TR", "土耳其", MiServer.DE),
            MiCountry("PT", "葡萄牙", MiServer.DE),
            MiCountry("SE", "瑞典", MiServer.DE),
            MiCountry("AT", "奥地利", MiServer.DE),
            MiCountry("BE", "比利时", MiServer.DE),
            MiCountry("CZ", "捷克", MiServer.DE),
            MiCountry("DK", "丹麦", MiServer.DE),
            MiCountry("FI", "芬兰", MiServer.DE),
            MiCountry("GR", "希腊", MiServer.DE),
            MiCountry("HU", "匈牙利", MiServer.DE),
            MiCountry("IE", "爱尔兰", MiServer.DE),
            MiCountry("RO", "罗马尼亚", MiServer.DE),
            MiCountry("CH", "瑞士", MiServer.DE),
            MiCountry("IL", "以色列", MiServer.DE),

            // I2 服务器 (印度)
            MiCountry("IN", "印度", MiServer.I2),

            // RU 服务器 (俄罗斯)
            MiCountry("RU", "俄罗斯", MiServer.RU)
        )
    }
}
