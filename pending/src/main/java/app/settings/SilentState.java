package app.settings;

public final class SilentState extends LoadIfNeededContinuation {
    public static final SilentState INSTANCE;

    static {
        // Created once at class load; callers share INSTANCE.
        SilentState silentState = new SilentState();
        INSTANCE = silentState;
    }
}
