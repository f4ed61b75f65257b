/*
 * Four states in declaration order, whose ordinals RunStateMapping turns into case numbers 1 to 4;
 * getEntries returns a list built once from values().
 */
package app.login.coroutine;

public enum RunState {
    IDLE,
    RUNNING,
    SUCCESS,
    ERROR;

    private static final kotlin.enums.EnumEntries<RunState> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<RunState> getEntries() {
        return entries;
    }
}
