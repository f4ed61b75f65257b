/*
 * One idle state and three listening variants, with getEntries returning a list cached from
 * values() at class load.
 */
package app.settings;

public enum VoiceState {
    IDLE,
    LISTENING_NORMAL,
    LISTENING_CANCEL_ARMED,
    LISTENING_EDIT_ARMED;

    public static kotlin.enums.EnumEntries<VoiceState> getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries<VoiceState> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
};
