package app.agent2;

import app.chat.EnumEntriesKt;
import md.EnumEntries;

/**
 * Each constant carries a lowercase wire value, such as "miui_vip".
 */
public enum CloudProvider {
    OSBOT_API("osbotapi"),
    MIUI_VIP("miui_vip"),
    XIAOMIIO("xiaomiio"),
    MIJIA("mijia");

    private static final EnumEntries ENTRIES;
    private final String value;

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    CloudProvider(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * Returns the wire value, so string concatenation yields "mijia" rather than "MIJIA".
     */
    @Override
    public String toString() {
        return this.value;
    }
}
