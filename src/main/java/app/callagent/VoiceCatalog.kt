/*
 * Holds a fixed in-memory list of selectable TTS voices and looks voices up either by exact id or
 * by a loose, case-insensitive name match, returning null when nothing matches.
 */
package app.callagent

/**
 * 音色目录
 */
object VoiceCatalog {
    val VOICES: List<TtsVoice> = listOf(
        // 通用音色
        TtsVoice("zh_female_vv_uranus_bigtts", "Vivi 2.0", "女", "通用", "多语种"),
        TtsVoice("zh_female_xiaohe_uranus_bigtts", "小何 2.0", "女", "通用", "中文"),
        TtsVoice("zh_male_m191_uranus_bigtts", "云舟 2.0", "男", "通用", "中文"),
        TtsVoice("zh_male_taocheng_uranus_bigtts", "小天 2.0", "男", "通用", "中文"),
        // 角色扮演
        TtsVoice("saturn_zh_female_keainvsheng_tob", "可爱女生", "女", "角色扮演", "中文"),
        TtsVoice("saturn_zh_female_tiaopigongzhu_tob", "调皮公主", "女", "角色扮演", "中文"),
        TtsVoice("saturn_zh_male_shuanglangshaonian_tob", "爽朗少年", "男", "角色扮演", "中文"),
        TtsVoice("saturn_zh_male_tiancaitongzhuo_tob", "天才同桌", "男", "角色扮演", "中文"),
        TtsVoice("saturn_zh_female_cancan_tob", "知性灿灿", "女", "角色扮演", "中文"),
    )

    fun findVoiceById(id: String): TtsVoice? = VOICES.find { it.id == id }

    // 先找名称包含输入的音色，再找输入中包含其名称的音色
    fun findVoiceByName(name: String): TtsVoice? {
        // Example: the input "小何" is found in "小何 2.0" on the first pass, while "用小何 2.0 说" fails
        // the first pass and matches on the second. In each pass the earliest list entry wins.
        return VOICES.find { it.name.contains(name, ignoreCase = true) }
            ?: VOICES.find { name.contains(it.name, ignoreCase = true) }
    }
}
