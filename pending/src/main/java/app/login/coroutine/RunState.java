package app.login.coroutine;

/**
 * Reordering constants changes ordinals, which index RunStateMapping's table.
 */
public enum RunState {
    IDLE,
    RUNNING,
    SUCCESS,
    ERROR;

    private static final md.a_2 entries = bg.e_2.V(values());

    public static md.a_2 getEntries() {
        return entries;
    }
}
