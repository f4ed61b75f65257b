package app.ixnetra.serializers

/** 按 code 查找 LanguageCode 枚举项，找不到时返回 null */
object CodeEnumLookup {
    /**
     * Scans the entries in declaration order and returns the first whose code is exactly equal;
     * the comparison is case-sensitive.
     */
    @JvmStatic
    fun findByCode(code: String): LanguageCode? = LanguageCode.entries.find { it.code == code }
}
