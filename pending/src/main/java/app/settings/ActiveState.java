package app.settings;

public final class ActiveState extends LoadIfNeededContinuation {
    public static final ActiveState INSTANCE;

    static {
        // Made once when the class loads; use INSTANCE everywhere.
        ActiveState activeState = new ActiveState();
        INSTANCE = activeState;
    }
}
