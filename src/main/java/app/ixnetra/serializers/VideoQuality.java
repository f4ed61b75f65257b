/*
 * Enumerates video quality choices, each with a numeric value and a Chinese display label.
 */
package app.ixnetra.serializers;

public enum VideoQuality {
    AUTO(0, "自动"),
    FHD(1, "全高清 (1080p)"),
    SD(5, "标清 (480p)"),
    UHD(7, "超高清 (2K)");

    private static final kotlin.enums.EnumEntries<VideoQuality> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * The default is AUTO, whose value is 0.
     */
    public static final VideoQuality DEFAULT = AUTO;
    private final String displayName;
    /**
     * value is not the ordinal. SD has ordinal 2 but value 5, so any numeric conversion must use
     * getValue().
     */
    private final int value;

    VideoQuality(int value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public final int getValue() {
        return value;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public static kotlin.enums.EnumEntries<VideoQuality> getEntries() {
        return $ENTRIES;
    }
}
