/*
 * Lists the supported interface languages, pairing each locale tag with the language's name
 * written in that language.
 */
package app.ixnetra.serializers;

public enum LanguageCode {
    DE("de", "Deutsch"),
    EN("en", "English"),
    ES("es", "Español"),
    FR("fr", "Français"),
    IT("it", "Italiano"),
    JA("ja", "日本語"),
    RU("ru", "Русский"),
    ZH_HANS("zh-Hans", "简体中文"),
    ZH_HANT("zh-Hant", "繁體中文");

    /**
     * Built once from values(), so getEntries() yields the constants in declaration order, with DE
     * first and ZH_HANT last.
     */
    private static final kotlin.enums.EnumEntries<LanguageCode> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final CodeEnumLookup Companion = CodeEnumLookup.INSTANCE;
    /**
     * The default is ZH_HANS (tag zh-Hans), not the first declared constant DE, so ordinal 0 is
     * not the default.
     */
    public static final LanguageCode DEFAULT = ZH_HANS;
    private final String code;
    private final String description;

    /**
     * code is a hyphenated tag such as zh-Hant, which differs from the constant name ZH_HANT.
     */
    LanguageCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public static kotlin.enums.EnumEntries<LanguageCode> getEntries() {
        return $ENTRIES;
    }

    public final String getCode() {
        return code;
    }

    public final String getDescription() {
        return description;
    }
}
