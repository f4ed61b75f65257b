/*
 * Lists API servers, each with a code, a Chinese display name and a domain prefix; only PV, AT and
 * ST set a non-empty prefix.
 */
package app.ixnetra.serializers

/**
 * 米家 API 服务器
 */
enum class MiServer(
    val code: String,           // API 代码
    val displayName: String,    // 显示名称
    val domainPrefix: String = ""  // 域名前缀
) {
    CN("cn", "中国大陆"),
    DE("de", "欧洲"),
    I2("i2", "印度"),
    RU("ru", "俄罗斯"),
    SG("sg", "新加坡"),
    US("us", "美国"),
    PV("pv", "PV 环境", "pv."),
    AT("at", "AT 环境", "at."),
    ST("st", "ST 环境", "st.");

    companion object
}
